/*
 * Holds launcher UI helpers: toggling immersive system UI flags, deriving hotseat, search bar and
 * suggested-app heights from a DeviceProfile, finding the first branching ViewGroup, and rendering
 * a view into a white alpha mask. getBitmapFromViewAlpha passes its alpha-only bitmap to
 * changeBitmapColor. The other methods are independent.
 */
package com.telmera.wikoutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.DeviceProfile;

public class UiUtils {

	private static final int SYSTEM_UI_FLAG_LIGHT_NAV_BAR = 16;

	/**
	 * Sets or clears the same four flags, leaving all other visibility bits as they were.
	 */
	public static void activateFullScreen(Activity activity, boolean fullscreen) {
			int oldFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
			int newFlags = oldFlags;
			if(fullscreen) {
				newFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				newFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				newFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				newFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			else {
				newFlags &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				newFlags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				newFlags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				newFlags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			// Skips the call when nothing changed, so repeated calls with the same argument cost
			// nothing.
			if(newFlags != oldFlags) {
				activity.getWindow().getDecorView().setSystemUiVisibility(newFlags);
			}
	}

	public static int getHotseatHeight(DeviceProfile deviceProfile) {
		int hotseatHeight = 0;

		// Adds a fixed 36 px to the profile's hotseat cell height.
		hotseatHeight = deviceProfile.hotseatCellHeightPx + 36; // fixed extra offset in px
		return hotseatHeight;
	}

	public static int getQSBHeight(DeviceProfile deviceProfile) {
		int qsbHeight = 0;

		// For example, a 200 px bar with 20 and 30 px padding gives 150, and 150 plus (int) 22.5
		// gives 172.
		qsbHeight = (deviceProfile.hotseatBarSizePx - deviceProfile.hotseatBarTopPaddingPx - deviceProfile.hotseatBarBottomPaddingPx);
		qsbHeight += (int) (qsbHeight*0.15);
		return qsbHeight;
	}

	public static int getSuggestedAppsHeight(DeviceProfile deviceProfile) {
		int suggestedAppsHeight = 0;

		suggestedAppsHeight = deviceProfile.allAppsCellHeightPx;
		return suggestedAppsHeight;
	}

	public static ViewGroup getChildViewGroup(ViewGroup parent) {
		// Walks down while each group has exactly one child that is itself a ViewGroup. It stops
		// at a group with zero or several children, or whose single child is a plain View.
		while(parent.getChildCount() == 1 && parent.getChildAt(0) instanceof ViewGroup) {
			parent = (ViewGroup) parent.getChildAt(0);
		}
		return parent;
	}

	public static Bitmap getBitmapFromViewAlpha(View view) {

		// Returns null for a null view or for one that has not been measured yet.
		if(view != null && view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
			// ALPHA_8 keeps only coverage, so the background and the view collapse into a shape
			// mask.
			Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ALPHA_8);
			Canvas c = new Canvas(b);
			Drawable bgDrawable =view.getBackground();
			if (bgDrawable!=null) bgDrawable.draw(c);
			else  c.drawColor(Color.TRANSPARENT);
			view.draw(c);
			return changeBitmapColor(b, Color.WHITE);
		}
		return null;
	}

	public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {

		// The source bitmap is left untouched; the tint is drawn onto a new blank bitmap.
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

		Paint paint = new Paint();
		// The filter multiplies each channel by the color and adds 1 to the low (blue) byte. With
		// an ALPHA_8 source, only the alpha is kept in the result.
		ColorFilter filter = new LightingColorFilter(color, 1);
		paint.setColorFilter(filter);

		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, paint);

		return resultBitmap;
	}
}
