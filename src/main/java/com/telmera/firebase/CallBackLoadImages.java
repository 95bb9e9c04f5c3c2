/*
 * Reports either the loaded bitmaps or the exception with a reschedule flag.
 */
package com.telmera.firebase;

import android.graphics.Bitmap;

import java.util.List;

public interface CallBackLoadImages {
    void onSuccess(List<Bitmap> bitmapList);

    void onFailed(Exception ex, boolean needReschedule);
}
