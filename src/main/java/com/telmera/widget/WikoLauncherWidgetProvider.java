/*
 * Draws the home-screen widget: a date line and, when WeatherManager reports an installed weather
 * app, a temperature and an icon with a drop shadow. Taps are wired to
 * WikoLauncherWidgetPendingIntentReceiver. Every broadcast passes through onReceive, which lets
 * the base class dispatch it, then installs a weather callback and opens WeatherManager. Callbacks
 * and the delayed refresh call updateWidget(Context), which feeds all widget ids to onUpdate and
 * from there to the per-widget updateWidget. That per-widget method also advances a first-display
 * tracking sequence kept in shared preferences, and onDisabled closes WeatherManager.
 */
package com.telmera.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.launcher3.Utilities;
import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.util.HashMap;

public class WikoLauncherWidgetProvider extends AppWidgetProvider {
    private static final String TAG = WikoLauncherWidgetProvider.class.getSimpleName();

    /**
     * This is 24 hours in milliseconds (24 × 60 × 60 × 1000 = 86,400,000): how long after the
     * first recorded update the first-display event waits.
     */
    private static final long FIRST_DISPLAY_DELAY = 24 * 60 * 60 * 1000;
    /**
     * The FirstDisplayAlreadyTracked preference holds one of three kinds of value. 0 (this
     * constant, also the read default) means no update yet, a positive timestamp marks the first
     * update, and -1 means the first-display event has been logged.
     */
    private static final long FIRST_DISPLAY_ALREADY_TRACKED_VALUE_NOT_DONE = 0;
    private static final long FIRST_DISPLAY_ALREADY_TRACKED_VALUE_DONE = -1;
    private static final String FIRST_DISPLAY_ALREADY_TRACKED = "FirstDisplayAlreadyTracked";
    /**
     * Set when the first-display event went out without a weather app or an icon, so that a later
     * update can report when weather finally appears.
     */
    private static final String NEED_TO_TRACK_FIRST_DISPLAY_WHEN_HAPPEN = "NeedToTrackFirstDisplayWhenHappen";

    /**
     * Runs on every instantiation of the provider. When demo mode is on, DemoOneTown overwrites
     * the DemoMode singleton's fields with its fixed values each time.
     */
    public WikoLauncherWidgetProvider() {
        super();
        LogUtil.d(TAG, "WikoLauncherWidgetProvider()");

        // Setting up App in demo mode if .nr_files folder is existed
        DemoMode demoMode = DemoMode.getInstance();
        if (demoMode.isEnabled()) {
            DemoOneTown.setDemo();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogUtil.d(TAG, "onUpdate()");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds the complete RemoteViews for one widget, then advances the first-display tracking.
     * The weather values read here also decide the tracking outcome.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId) {
        LogUtil.d(TAG, "updateWidget(), appWidgetId = " + appWidgetId);

        // get weather info
        String temperature = "--\u00b0";
        int iconWeatherResId = 0;

        WeatherManager.Weather weather = WeatherManager.getInstance(context).getWeather();

        LogUtil.d(TAG, "weather = " + weather);
        // With no weather object, the temperature stays "--°" and the icon id stays 0.
        if (weather != null) {
            int temp = weather.getTemperature();
            LogUtil.d(TAG, "temperature = " + temp);
            if (temp != Integer.MAX_VALUE) { // Integer.MAX_VALUE keeps the placeholder value
                // add degree " circle icon to show it's temperature symbol
                temperature = String.valueOf(temp) + "°";
            }
            iconWeatherResId = weather.getIconResId();

            LogUtil.d(TAG, "iconWeatherResId = " + iconWeatherResId);
            // The not-available icon is handled like no icon at all: it hides the icon layout
            // below and counts as an empty value for tracking.
            if (iconWeatherResId == R.drawable.ic_cell_weather_na) {
                iconWeatherResId = 0; // get icon from CACHE
                LogUtil.d(TAG, "get icon from CACHE = " + iconWeatherResId);
            }
            LogUtil.d(TAG, "iconResId = " + iconWeatherResId);
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_wiko);

        String packageNameWeatherApp = WeatherManager.getInstance(
                context).getPackageNameWeatherInstalled();
        // With no weather app the date uses the full weekday name ("EEEE"), which is the same case
        // in which the weather block is hidden below; otherwise it uses the abbreviation ("EEE").
        // getBestDateTimePattern adapts the skeleton to the first configured locale.
        String dateFormat = packageNameWeatherApp == null ? "EEEE, MMM d" : "EEE, MMM d";
        String bestFormat = DateFormat.getBestDateTimePattern(
                context.getResources().getConfiguration().getLocales().get(0),
                dateFormat);

        // Giving the 24-hour and 12-hour formats the same pattern makes the date line look
        // identical whichever clock mode the device uses.
        remoteViews.setCharSequence(R.id.wiko_widget_day, "setFormat24Hour", bestFormat);
        remoteViews.setCharSequence(R.id.wiko_widget_day, "setFormat12Hour", bestFormat);

        remoteViews.setViewVisibility(R.id.wiko_widget_layout_calendar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.wiko_widget_layout_loading, View.GONE);

        if (TextUtils.isEmpty(temperature) && iconWeatherResId == 0) {
            remoteViews.setViewVisibility(R.id.wiko_widget_layout_weather, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.wiko_widget_layout_weather, View.VISIBLE);

            if (TextUtils.isEmpty(temperature)) {
                remoteViews.setViewVisibility(R.id.wiko_widget_weather, View.GONE);
            } else {
                remoteViews.setTextViewText(R.id.wiko_widget_weather, temperature);
                remoteViews.setViewVisibility(R.id.wiko_widget_weather, View.VISIBLE);
            }

            if (iconWeatherResId == 0) {
                remoteViews.setViewVisibility(R.id.wiko_widget_icon_weather_layout, View.GONE);
            } else {
                // The icon view gets the plain resource, while the shadow view gets a rendered
                // bitmap of the same drawable with a blurred, offset shadow behind it.
                Bitmap bitmapShadow = drawableToBitmapWithShadow(
                        context.getDrawable(iconWeatherResId));
                remoteViews.setImageViewResource(R.id.wiko_widget_icon_weather,
                        iconWeatherResId);
                remoteViews.setImageViewBitmap(R.id.wiko_widget_icon_weather_shadow,
                        bitmapShadow);

                remoteViews.setViewVisibility(R.id.wiko_widget_icon_weather_layout, View.VISIBLE);
            }

            Intent launchCalendarIntent = new Intent(context,
                    WikoLauncherWidgetPendingIntentReceiver.class);
            launchCalendarIntent.setAction(
                    WikoLauncherWidgetPendingIntentReceiver.ACTION_LAUNCH_CALENDAR);
            // Request code 0 and flags 0 are shared with the weather PendingIntent; the two stay
            // distinct because their intents carry different actions.
            PendingIntent pendingIntentCalendar = PendingIntent.getBroadcast(context, 0,
                    launchCalendarIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.wiko_widget_layout_calendar,
                    pendingIntentCalendar);

            if (packageNameWeatherApp != null) {
                Intent launchWeatherIntent = new Intent(context,
                        WikoLauncherWidgetPendingIntentReceiver.class);
                launchWeatherIntent.setAction(
                        WikoLauncherWidgetPendingIntentReceiver.ACTION_LAUNCH_WEATHER);
                PendingIntent pendingIntentWeather = PendingIntent.getBroadcast(context, 0,
                        launchWeatherIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.wiko_widget_layout_weather,
                        pendingIntentWeather);
            } else {
                // With no weather app to open, the whole weather block is hidden even though a
                // temperature string was computed.
                remoteViews.setViewVisibility(R.id.wiko_widget_layout_weather, View.GONE);
            }
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        // Tracking
        SharedPreferences prefs = Utilities.getPrefs(context);
        long firstDisplayAlreadyTracked = prefs.getLong(FIRST_DISPLAY_ALREADY_TRACKED, 0);
        long currentTimeMillis = System.currentTimeMillis();
        // Example: the first update at time T stores T, and updates before T + 24 h do nothing
        // here. The first update after that logs the first-display event and stores -1. If the
        // flag was set then, a later update showing both a weather app and an icon logs the
        // delayed event once.
        if (firstDisplayAlreadyTracked == FIRST_DISPLAY_ALREADY_TRACKED_VALUE_NOT_DONE) {
            prefs.edit().putLong(FIRST_DISPLAY_ALREADY_TRACKED, currentTimeMillis).apply();
        } else if (firstDisplayAlreadyTracked != FIRST_DISPLAY_ALREADY_TRACKED_VALUE_DONE
                && currentTimeMillis - firstDisplayAlreadyTracked > FIRST_DISPLAY_DELAY) {
            // No weather app takes precedence over an empty icon, which takes precedence over
            // weather displayed. The package name is added whenever a weather app exists.
            HashMap<Integer, String> params = new HashMap<>();
            params.put(R.string.firebase_launcher_widget_first_display,
                    packageNameWeatherApp == null
                            ? context.getString(R.string.firebase_launcher_widget_first_display_text_no_weather_app)
                            : iconWeatherResId == 0
                                ? context.getString(R.string.firebase_launcher_widget_first_display_text_weather_empty_value)
                                : context.getString(R.string.firebase_launcher_widget_first_display_text_weather_displayed));
            if (packageNameWeatherApp != null) {
                params.put(R.string.firebase_launcher_widget_package_name, packageNameWeatherApp);
            }
            TrackingUtils.getInstance().logEventCustom(new TrackingUtils.CustomEvent(
                    R.string.firebase_launcher_widget_first_display, params), context);

            // Writing -1 closes this branch for good. The flag records that weather was still
            // missing, so the third branch can catch its later arrival.
            SharedPreferences.Editor editor = prefs.edit()
                    .putLong(FIRST_DISPLAY_ALREADY_TRACKED, FIRST_DISPLAY_ALREADY_TRACKED_VALUE_DONE);
            if (iconWeatherResId == 0 || packageNameWeatherApp == null) {
                editor.putBoolean(NEED_TO_TRACK_FIRST_DISPLAY_WHEN_HAPPEN, true);
            }
            editor.apply();
        } else if (prefs.getBoolean(NEED_TO_TRACK_FIRST_DISPLAY_WHEN_HAPPEN, false)
                && packageNameWeatherApp != null && iconWeatherResId != 0) {
            // Logs the delayed-weather event and removes the flag, so this fires at most once for
            // each time the flag is set.
            HashMap<Integer, String> params = new HashMap<>();
            params.put(R.string.firebase_launcher_widget_package_name, packageNameWeatherApp);
            TrackingUtils.getInstance().logEventCustom(new TrackingUtils.CustomEvent(
                    R.string.firebase_launcher_widget_first_weather_delayed, params), context);
            prefs.edit().remove(NEED_TO_TRACK_FIRST_DISPLAY_WHEN_HAPPEN).apply();
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtil.d(TAG, "onDisabled(), close()");
        // Called once the last widget instance is removed; it closes the weather source that
        // onReceive opens.
        WeatherManager.getInstance(context).close();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the broadcast to onUpdate, onDisabled and the other callbacks
        // before the weather wiring below runs.
        super.onReceive(context, intent);
        // The last widget is gone: onDisabled has closed the weather source, which stays closed.
        if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
            return;
        }

        LogUtil.d(TAG, "onReceive() : WeatherManager.getInstance(context).getCallback() = "
                + WeatherManager.getInstance(context).getCallback());
        // When WeatherManager has no callback yet, a redraw of all widgets is scheduled 10 seconds
        // (10 × 1000 ms) later. It runs on a Handler bound to the current thread's Looper,
        // regardless of whether any weather update arrives.
        if (WeatherManager.getInstance(context).getCallback() == null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWidget(context);
                }
            }, 10 * 1000);
        }

        // Each broadcast replaces the callback with one bound to this call's context, so every
        // weather update redraws all widgets. open() runs only after the callback is in place.
        WeatherManager.getInstance(context).setCallback(new WeatherManager.IWeatherCallbacks() {
            @Override
            public void onWeatherUpdate(int iconRes, int temperature) {
                LogUtil.d(TAG, "onWeatherUpdate, temperature = " + temperature);
                updateWidget(context);
            }
        });
        WeatherManager.getInstance(context).open();
    }

    /**
     * Fetches every widget id of this provider and routes them through onUpdate, so one call
     * redraws all instances.
     */
    private final void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                new ComponentName(context, WikoLauncherWidgetProvider.class)));
    }

    /**
     * Returns null for a null drawable. A BitmapDrawable that has a bitmap returns that bitmap as
     * is, without a shadow. Anything else is rasterized and passed to addShadow with black, blur
     * radius 10 and an offset of 2 by 2 pixels.
     */
    private static Bitmap drawableToBitmapWithShadow(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as plain colors, get a 1×1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return addShadow(bitmap, bitmap.getHeight(), bitmap.getWidth(), Color.BLACK, 10, 2, 2);
    }

    private static final Bitmap addShadow(Bitmap src, int height, int width, int color, int size,
                                          float dx, float dy) {

        // create mask (alpha) from input.
        // color is irrelevant, but
        // dimensions are expanded.

        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

        Matrix scaleToFit = new Matrix();

        RectF src1 = new RectF(0, 0, src.getWidth(), src.getHeight());
        // The source is scaled into a box shrunk by the offset and centered, leaving room for the
        // shifted shadow. For example, a 48×48 source with dx = dy = 2 fits into 46×46, scaled by
        // 46/48.
        RectF dst1 = new RectF(0, 0, width - dx, height - dy);

        scaleToFit.setRectToRect(src1, dst1, Matrix.ScaleToFit.CENTER);

        Matrix dropShadow = new Matrix(scaleToFit);
        dropShadow.postTranslate(dx, dy);

        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // enhance with ANTI_ALIAS.
        maskCanvas.drawBitmap(src, scaleToFit, paint);

        // SRC_OUT keeps the shifted copy only where the unshifted alpha is absent, so the mask
        // becomes the rim of shadow that sticks out from under the icon.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        maskCanvas.drawBitmap(src, dropShadow, paint);

        // Drawing the alpha-only mask with this paint fills it with the given color and blurs its
        // edges by the given radius.
        BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setMaskFilter(filter);
        paint.setFilterBitmap(true);

        final Bitmap toFill = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas toFillCanvas = new Canvas(toFill);
        toFillCanvas.drawBitmap(mask, 0, 0, paint);

        // The scaled original is drawn on top of the blurred shadow. The temporary mask is then
        // recycled, since only toFill is returned.
        toFillCanvas.drawBitmap(src, scaleToFit, null);

        mask.recycle();

        return toFill;
    }
}
