/*
 * SQLite helper for "notification.db" at version 3, holding two tables with the same columns,
 * notification and push, plus an apps table. When the file is first created, the apps table is
 * seeded from the bundled "gp_app_rank.json". The seeding records the time in "Launcher"
 * preferences and then parses and inserts the "data" array on a background thread. Any version
 * change drops all three tables and recreates them, so stored notification and push rows are lost
 * and the apps seed runs again. insertApps writes a list of App rows inside one transaction.
 */
package com.telmera.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenHelper extends SQLiteOpenHelper {
    private static final int version = 3;
    private static final String name = "notification.db";
    private Context mContext;

    public NotificationOpenHelper(Context context) {
        super(context, name, null, version);
        mContext = context;
    }

    /**
     * Runs only when the database file does not exist yet, and its last step starts the apps seed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //通知数据
        String sql = "CREATE TABLE notification (" +
                     "id_notif INTEGER PRIMARY KEY," +
                     "title TEXT," +
                     "redirect_url TEXT," +
                     "display_url TEXT," +
                     "postback_url TEXT," +
                     "channel_id TEXT," +
                     "lockscreen_display TEXT," +
                     "segmentation_gender TEXT," +
                     "segmentation_age_min TEXT," +
                     "segmentation_age_max TEXT," +
                     "triggered_condition INTEGER," +
                     "notification_type TEXT," +
                     "start_date TEXT," +
                     "end_date TEXT," +
                     "frequency INTEGER," +
                     "wait_time INTEGER," +
                     "sub_type TEXT," +
                     "effective_days TEXT," +
                     "app_type TEXT," +
                     "messages TEXT," +
                     "status_code INTEGER," +
                     "status TEXT," +
                     "package_name TEXT" +
                     ")";
        // The notification and push tables share every column, and id_notif is the integer primary
        // key, so inserting an existing id into either table fails.
        db.execSQL(sql);

        //push数据
        String sql1 = "CREATE TABLE push (" +
                      "id_notif INTEGER PRIMARY KEY," +
                      "title TEXT," +
                      "redirect_url TEXT," +
                      "display_url TEXT," +
                      "postback_url TEXT," +
                      "channel_id TEXT," +
                      "lockscreen_display TEXT," +
                      "segmentation_gender TEXT," +
                      "segmentation_age_min TEXT," +
                      "segmentation_age_max TEXT," +
                      "triggered_condition INTEGER," +
                      "notification_type TEXT," +
                      "start_date TEXT," +
                      "end_date TEXT," +
                      "frequency INTEGER," +
                      "wait_time INTEGER," +
                      "sub_type TEXT," +
                      "effective_days TEXT," +
                      "app_type TEXT," +
                      "messages TEXT," +
                      "status_code INTEGER," +
                      "status TEXT," +
                      "package_name TEXT" +
                      ")";
        db.execSQL(sql1);

        //应用数据
        String sql2 = "create table apps(" +
                "id integer primary key ," +
                "appType integer ," +
                "packageName text" +
                ")";
        db.execSQL(sql2);
        // The seed runs on its own thread after the apps table exists; its inserts go through
        // insertApps.
        initAppData();
    }

    /**
     * Handles every version change the same way, for example from 1 or 2 up to 3: drop all three
     * tables and rebuild through onCreate, which also reseeds apps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String messageSql = "DROP TABLE IF EXISTS notification";
        String pushSql = "DROP TABLE IF EXISTS push";
        String appsSql = "DROP TABLE IF EXISTS apps";
        db.execSQL(messageSql);
        db.execSQL(pushSql);
        db.execSQL(appsSql);
        onCreate(db);
    }

    /**
     * Writes "getAppInfoTime" with commit(), a synchronous write, before starting the thread, so
     * the time is saved even if the parse later fails.
     */
    private void initAppData() {
        SharedPreferences settings = mContext.getSharedPreferences("Launcher", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("getAppInfoTime", System.currentTimeMillis());
        editor.commit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = CommonUtils.getJson("gp_app_rank.json", mContext);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The JSON root must hold a "data" member whose text fastjson parses as an
                    // array of App; org.json errors are only logged, and nothing is inserted.
                    List<App> list = JSON.parseArray(jsonObject.get("data").toString(), App.class);
                    insertApps(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Inserts all rows or none. The first insert that returns a negative id stops the loop, and
     * the transaction then ends without being marked successful.
     */
    public boolean insertApps(List<App> apps) {
        if (apps != null && apps.size() > 0) {
            SQLiteDatabase db = null;
            try {
                if ((db = getWritableDatabase()) != null) {
                    boolean success = true;
                    db.beginTransaction();
                    for (App app : apps) {
                        if (db.insert("apps", null, app.toContentValues()) < 0) {
                            success = false;
                            break;
                        }
                    }
                    if (success) {
                        db.setTransactionSuccessful();
                    }
                    // False when an insert failed and the transaction was rolled back.
                    return success;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        // The helper's database stays open: the caller whose open ran onCreate
                        // is still using it.
                        db.endTransaction();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } else {
            // A null or empty list counts as success, since there is nothing to insert.
            return true;
        }
        // Reached when an exception was thrown or no writable database was returned.
        return false;
    }
}
