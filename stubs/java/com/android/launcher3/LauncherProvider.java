/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.launcher3.LauncherSettings.Favorites;
import com.telmera.variant.VariantManager;

import org.xmlpull.v1.XmlPullParser;

/** The host's workspace database: one favorites table, reached through LauncherSettings. */
public class LauncherProvider extends ContentProvider {
    private static final String EMPTY_DB_CREATED = "EMPTY_DATABASE_CREATED";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Launcher3's database helper has a far higher schema version and migrates old tables on
        // upgrade; this stub stays at version 1, and its empty onUpgrade leaves an existing table
        // as it is.
        mOpenHelper = new SQLiteOpenHelper(getContext(), "launcher.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " (" + Favorites._ID + " INTEGER PRIMARY KEY,"
                        + Favorites.TITLE + " TEXT," + Favorites.INTENT + " TEXT," + Favorites.CONTAINER + " INTEGER,"
                        + Favorites.SCREEN + " INTEGER," + Favorites.CELLX + " INTEGER," + Favorites.CELLY + " INTEGER,"
                        + Favorites.SPANX + " INTEGER," + Favorites.SPANY + " INTEGER," + Favorites.ITEM_TYPE + " INTEGER,"
                        + Favorites.APPWIDGET_ID + " INTEGER NOT NULL DEFAULT -1," + Favorites.APPWIDGET_PROVIDER + " TEXT,"
                        + Favorites.PROFILE_ID + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Launcher3 takes the table and any row id from the URI; this stub ignores the URI and
        // always queries the favorites table.
        return mOpenHelper.getReadableDatabase().query(Favorites.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Launcher3 returns a MIME type for its content URIs; this stub always returns null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Launcher3 gives the item a new id when the values lack one and notifies listeners of the
        // change; this stub leaves the id to SQLite and sends no notification.
        long id = mOpenHelper.getWritableDatabase().insert(Favorites.TABLE_NAME, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(Favorites.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(Favorites.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(Favorites.TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Launcher3 answers these calls only from its own process uid; this stub makes no check of
        // the caller.
        switch (method) {
            case LauncherSettings.Settings.METHOD_CREATE_EMPTY_DB:
            case LauncherSettings.Settings.METHOD_DELETE_DB:
                deleteDatabase();
                break;
            case LauncherSettings.Settings.METHOD_LOAD_DEFAULT_FAVORITES:
                loadDefaultFavoritesIfNecessary();
                break;
            case LauncherSettings.Settings.METHOD_CLEAR_EMPTY_DB_FLAG:
                Utilities.getPrefs(getContext()).edit().remove(EMPTY_DB_CREATED).commit();
                break;
        }
        return null;
    }

    /** Empties the workspace and marks it to be filled again with the default favorites. */
    public void deleteDatabase() {
        mOpenHelper.getWritableDatabase().delete(Favorites.TABLE_NAME, null, null);
        Utilities.getPrefs(getContext()).edit().putBoolean(EMPTY_DB_CREATED, true).commit();
    }

    /**
     * Fills an emptied workspace from the SIM variant's default layout: each resolve takes the
     * first of its favorites that is an installed activity. Folders and widgets are skipped here.
     */
    public void loadDefaultFavoritesIfNecessary() {
        XmlResourceParser parser = Utilities.getPrefs(getContext()).getBoolean(EMPTY_DB_CREATED, false)
                ? VariantManager.getInstance(getContext()).getLayout() : null;
        Utilities.getPrefs(getContext()).edit().remove(EMPTY_DB_CREATED).commit();
        if (parser == null) {
            return;
        }
        try {
            ContentValues resolve = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "resolve".equals(parser.getName())) {
                    resolve = new ContentValues();
                    String container = attribute(parser, "container");
                    resolve.put(Favorites.CONTAINER, container == null ? Favorites.CONTAINER_DESKTOP : Integer.parseInt(container));
                    resolve.put(Favorites.SCREEN, Integer.parseInt(attribute(parser, "screen")));
                    resolve.put(Favorites.CELLX, Integer.parseInt(attribute(parser, "x")));
                    resolve.put(Favorites.CELLY, Integer.parseInt(attribute(parser, "y")));
                } else if (type == XmlPullParser.START_TAG && "favorite".equals(parser.getName()) && resolve != null) {
                    ActivityInfo activity = installedActivity(parser);
                    if (activity != null) {
                        resolve.put(Favorites.TITLE, String.valueOf(activity.loadLabel(getContext().getPackageManager())));
                        resolve.put(Favorites.INTENT, AppInfo.makeLaunchIntent(
                                new ComponentName(activity.packageName, activity.name)).toUri(0));
                        resolve.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_APPLICATION);
                        resolve.put(Favorites.SPANX, 1);
                        resolve.put(Favorites.SPANY, 1);
                        insert(Favorites.CONTENT_URI, resolve);
                        resolve = null;
                    }
                } else if (type == XmlPullParser.END_TAG && "resolve".equals(parser.getName())) {
                    resolve = null;
                }
            }
        } catch (Exception e) {
            Log.e("LauncherProvider", "Default layout not loaded", e);
        }
    }

    /** The activity a favorite names, by class or by intent URI, when it is installed. */
    private ActivityInfo installedActivity(XmlResourceParser parser) throws Exception {
        String uri = attribute(parser, "uri");
        Intent intent = uri != null ? Intent.parseUri(uri, 0)
                : new Intent().setClassName(attribute(parser, "packageName"), attribute(parser, "className"));
        ResolveInfo info = getContext().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo;
    }

    /** An attribute by its name without the launcher: prefix, or null. */
    private static String attribute(XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attribute = parser.getAttributeName(i);
            if (attribute.substring(attribute.indexOf(':') + 1).equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

}
