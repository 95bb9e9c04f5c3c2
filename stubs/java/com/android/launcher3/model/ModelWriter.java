/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.model;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppWidgetInfo;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.util.ItemInfoMatcher;

import java.util.ArrayList;
import java.util.List;

/** Writes workspace items to the favorites table and tells the launcher that they changed. */
public class ModelWriter {
    private final ContentResolver mResolver;
    private final Runnable mOnChange;
    private final List<ItemInfo> mBoundItems;

    public ModelWriter(ContentResolver resolver, List<ItemInfo> boundItems, Runnable onChange) {
        mResolver = resolver;
        mBoundItems = boundItems;
        mOnChange = onChange;
    }

    /**
     * The row is written at once on the calling thread, and the id comes from the returned row;
     * Launcher3's ModelWriter queues database writes on its model thread instead.
     */
    public void addItemToDatabase(ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put(Favorites.TITLE, item.title == null ? null : item.title.toString());
        values.put(Favorites.INTENT, item.getIntent() == null ? null : item.getIntent().toUri(0));
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, screenId);
        values.put(Favorites.CELLX, cellX);
        values.put(Favorites.CELLY, cellY);
        values.put(Favorites.SPANX, item.spanX);
        values.put(Favorites.SPANY, item.spanY);
        values.put(Favorites.ITEM_TYPE, item.itemType);
        if (item instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
            values.put(Favorites.APPWIDGET_ID, widget.appWidgetId);
            values.put(Favorites.APPWIDGET_PROVIDER,
                    widget.providerName == null ? null : widget.providerName.flattenToString());
        }
        Uri uri = mResolver.insert(Favorites.CONTENT_URI, values);
        if (uri != null) {
            item.id = ContentUris.parseId(uri);
        }
        mOnChange.run();
    }

    public void deleteItemsFromDatabase(ItemInfoMatcher matcher) {
        ArrayList<ItemInfo> matched = new ArrayList<>();
        synchronized (mBoundItems) {
            for (ItemInfo item : mBoundItems) {
                ComponentName cn = item.getTargetComponent();
                if (cn != null && matcher.matches(item, cn)) {
                    matched.add(item);
                }
            }
        }
        for (ItemInfo item : matched) {
            mResolver.delete(Favorites.CONTENT_URI, Favorites._ID + "=?", new String[]{String.valueOf(item.id)});
        }
        mOnChange.run();
    }
}
