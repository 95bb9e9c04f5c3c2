/*
 * Resolves a color resource through the application context and applies it as the activity
 * window's status bar color, using the theme-aware lookup on API 23 and later and the older lookup
 * below that.
 */
package com.telmera.utils;

import android.app.Activity;
import android.content.Context;

public class StatusBarUtils {
    private static final String TAG = "StatusBarUtils";

	
	@SuppressWarnings("deprecation")
	public static void setStatusBarColor(Activity activity, int androidColorid) {
		Context context = activity.getApplicationContext();
		int colorResource = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			colorResource = context.getResources().getColor(androidColorid,
					context.getTheme());
		} else {
			colorResource = context.getResources().getColor(androidColorid);
		}
		activity.getWindow().setStatusBarColor(colorResource);

	}
}
