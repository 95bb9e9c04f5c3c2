package com.telmera.firebase;

import android.content.ContentValues;

/**
 * A row of the apps table: which app type a package belongs to. Triggered pushes are stored by
 * app type.
 */
public class App {
    private int id;
    private int appType;
    private String packageName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Keys are the table's column names. id is put even when 0, and a null packageName is stored
     * as null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("appType", appType);
        values.put("packageName", packageName);
        return values;
    }
}
