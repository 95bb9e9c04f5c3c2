/*
 * Wraps one SQLite database, opened through NotificationOpenHelper, that holds three tables. The
 * notification and push tables share one column layout and store NotificationContent rows; the
 * apps table maps package names to app types. Callers create tables with the create methods and
 * write through the insert methods. Queries turn each cursor row back into a NotificationContent
 * or a string. Every read method closes its cursor in a finally block, returns null rather than an
 * empty list when no row matches, and prints and swallows exceptions. A shared instance comes from
 * getInstance, which uses only the first Context it receives.
 */
package com.telmera.firebase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseService {

    /**
     * Set by the first getInstance call and never cleared, so every later call returns this same
     * object whatever Context is passed.
     */
    private static DatabaseService instance = null;
    private NotificationOpenHelper dbOpenHelper;

    /**
     * Public, so callers can also build separate instances, each with its own helper. Asking for a
     * writable database here makes the helper create or open the file at construction, so failures
     * surface now rather than on the first query.
     */
    public DatabaseService(Context context) {
        dbOpenHelper = new NotificationOpenHelper(context);
        dbOpenHelper.getWritableDatabase();
    }

    /**
     * Builds the shared instance lazily; the context argument matters only on the first call.
     */
    public static final DatabaseService getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseService(context);
        }
        return instance;
    }

    public void dropTable(String tableName) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // IF EXISTS makes dropping a missing table a no-op; the name goes into the SQL text
        // unbound, so it must be a bare table name such as "push".
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
    }

    public void closeDatabase(String databaseName) {
        dbOpenHelper.getWritableDatabase().close();
    }

    /**
     * Uses plain CREATE TABLE, so execSQL throws an SQLException if the table already exists. Its
     * column list is identical to the push table's, so the same NotificationContent can be written
     * by insertNotification or insertPush and read back by the same cursor constructor.
     */
    public void createNotificationTable() {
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

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Same schema and the same rule as the notification table: a second call without dropping the
     * table first throws.
     */
    public void createPushTable() {
        String sql = "CREATE TABLE push (" +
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

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Column names here are camelCase (appType, packageName), unlike the snake_case columns of the
     * other two tables, and the apps queries below use these exact names.
     */
    public void createAppsTable() {
        StringBuffer appsDb = new StringBuffer();
        appsDb.append("create table apps");
        appsDb.append("(id integer primary key ,");
        appsDb.append("appType integer ,");
        appsDb.append("packageName text");
        appsDb.append(")");

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL(appsDb.toString());

    }

    public void insertNotification(NotificationContent notification) {
        // A notification missing its type or sub-type is skipped silently. SQLiteDatabase.insert
        // returns -1 instead of throwing on a constraint failure, such as a second row with the
        // same id_notif, and that result is ignored.
        if (notification != null && notification.getNotificationType() != null && notification.getSubType() != null) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.insert("notification", null, notification.toContentValues());
        }
    }

    public void insertPush(NotificationContent notification) {
        // Same guard and silent handling of a failed insert as insertNotification, writing to push
        // instead.
        if (notification != null && notification.getNotificationType() != null && notification.getSubType() != null) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.insert("push", null, notification.toContentValues());
        }
    }

    private void deletePushByAppType (String appType) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        String whereClause = "app_type = ?";
        db.delete("push", whereClause, new String[] { String.valueOf(appType) } );
    }


    /**
     * Inserts all apps in one transaction, all or nothing. A null or empty list counts as success
     * and touches nothing. With three apps where the second insert returns -1, the loop stops and
     * setTransactionSuccessful is never called, so endTransaction rolls back the first row and
     * false is returned.
     */
    public boolean insertApps(List<App> appList) {
        SQLiteDatabase db = null;
        if (appList == null ||appList.size() <= 0)
        {
            return true;
        }

        try {
            db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            boolean check = true;

            for (App app : appList) {
                if (db.insert("apps", null, app.toContentValues()) < 0) {
                    check = false;
                    break;
                }
            }
            if (check) {
                db.setTransactionSuccessful();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after any path that obtained db, including the return true; endTransaction
            // commits only when the transaction was marked successful. The handle is then closed,
            // so the next call gets the database from the helper again.
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Reached only when a row failed and the transaction was rolled back.
        return false;
    }

    /**
     * Collects the appType of each apps row whose packageName equals the argument, as strings in
     * cursor order; two rows with appType 3 and 7 give ["3", "7"]. No match gives null, and an
     * exception mid-loop returns the rows read so far.
     */
    public List<String> getAppTypeByPackageName(String userName) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            cursor = db.query("apps", null, "packageName = ?", new String[]{String.valueOf(userName)}, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String userId = cursor.getString(cursor.getColumnIndex("appType"));
                list.add(userId);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public String getAppTypeLastId() {
        String appId = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            // The orderBy string also carries a LIMIT clause, which SQLite applies after ORDER BY,
            // so only the row with the largest id comes back. Its id is returned as text, or null
            // for an empty table or on error.
            cursor = db.query("apps", null, null, null , null, null, "id desc limit 0,1");

            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            appId = cursor.getString(cursor.getColumnIndex("id"));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appId;
    }

    /**
     * Returns null, not an empty list, when no push row has the given app_type; an exception
     * returns whatever rows were read before it.
     */
    public List<NotificationContent> getPushListByType(String appType) {
        Cursor cursor = null;
        List<NotificationContent> notificationList = new ArrayList<NotificationContent>();
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            String whereClause = "app_type = ?";
            // "id_notif desc" puts the highest ids first. moveToNext from the cursor's initial
            // position before the first row visits every row, so no moveToFirst is needed.
            cursor = db.query("push", null, whereClause, new String[]{String.valueOf(appType)}, null, null, "id_notif desc");
            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            while (cursor.moveToNext()) {
                NotificationContent notification = new NotificationContent(cursor);
                notificationList.add(notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notificationList;
    }

    /**
     * Like getPushListByType but over all push rows in the order SQLite returns them; null when
     * the table is empty.
     */
    public List<NotificationContent> getPushList() {
        List<NotificationContent> mDownloadsList = new ArrayList<NotificationContent>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            cursor = db.query("push", null, null, null, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            while (cursor.moveToNext()) {
                NotificationContent notification = new NotificationContent(cursor);
                mDownloadsList.add(notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mDownloadsList;
    }

    public NotificationContent getPushById(Integer id) {
        NotificationContent notiContent = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            // The id is placed in the where text inside quotes; because id_notif is an INTEGER
            // PRIMARY KEY, SQLite converts '5' to 5 before comparing, so the row still matches. A
            // null id becomes the text 'null', matches nothing, and the method returns null.
            cursor = db.query("push", null, "id_notif = '" + id + "'", null, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            // Only the first row is read; id_notif is the primary key, so at most one row can
            // match.
            notiContent = new NotificationContent(cursor);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notiContent;
    }

    public NotificationContent getNotificationById(Integer id) {
        NotificationContent notiContent = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            // Same quoted lookup and the same null results as getPushById, against the
            // notification table.
            cursor = db.query("notification", null, "id_notif = '" + id + "'", null, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            notiContent = new NotificationContent(cursor);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notiContent;
    }

    public void removeNotificationById (int Id) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Deletes the row with this id_notif if there is one; an unknown id deletes nothing and
        // raises no error.
        db.delete("notification", "id_notif = ?", new String[] { String.valueOf(Id) } );
    }

    public void removePushById (int Id) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        db.delete("push", "id_notif = ?", new String[] { String.valueOf(Id) } );
    }

    public void removeApps () {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // A null where clause deletes every row but keeps the table, so insertApps can run again
        // without createAppsTable.
        db.delete("apps", null, null );
    }
}
