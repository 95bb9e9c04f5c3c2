/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import com.android.launcher3.LauncherSettings.Favorites;

/** The host's workspace database: one favorites table, reached through LauncherSettings. */
public class LauncherProvider extends ContentProvider {
    private static final String EMPTY_DB_CREATED = "EMPTY_DATABASE_CREATED";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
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
        return mOpenHelper.getReadableDatabase().query(Favorites.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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

    /** The host has no default layout of its own here: this only clears the empty flag. */
    public void loadDefaultFavoritesIfNecessary() {
        Utilities.getPrefs(getContext()).edit().remove(EMPTY_DB_CREATED).commit();
    }

}
