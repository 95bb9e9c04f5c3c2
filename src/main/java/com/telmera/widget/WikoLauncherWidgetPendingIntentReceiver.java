/*
 * Handles taps forwarded from the widget's PendingIntents. The calendar action starts an activity
 * in the calendar app category, but only if one resolves. The weather action asks WeatherManager
 * for the installed weather package and opens its DetailActivity. When there is no such package,
 * it instead broadcasts a widget update to WikoLauncherWidgetProvider and stops. The calendar path
 * and the weather-launch path then log a custom tracking event; any other action falls through
 * with no effect.
 */
package com.telmera.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmera.launcher.R;
import com.telmera.wikotracking.TrackingUtils;

import java.util.HashMap;
import java.util.List;

public class WikoLauncherWidgetPendingIntentReceiver extends BroadcastReceiver {

    static final String ACTION_LAUNCH_CALENDAR = "com.telmera.widget.calendar";
    static final String ACTION_LAUNCH_WEATHER = "com.telmera.widget.weather";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String eventName = null;
            String packageNameWeatherApp = null;

            String action = intent.getAction();
            Intent launchIntent = new Intent();
            if (ACTION_LAUNCH_CALENDAR.equals(action)) {
                eventName = context.getString(R.string.firebase_launcher_widget_text_open_calendar_app);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                // Checking first keeps startActivity from throwing ActivityNotFoundException when
                // no calendar app resolves; the tracking event below is logged either way.
                if (isIntentAvailable(context, launchIntent)) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            } else if (ACTION_LAUNCH_WEATHER.equals(action)) {
                eventName = context.getString(R.string.firebase_launcher_widget_text_open_weather_app);
                packageNameWeatherApp = WeatherManager.getInstance(
                        context.getApplicationContext()).getPackageNameWeatherInstalled();
                if (packageNameWeatherApp == null) {
                    // No weather app: just refresh the widgets, nothing is tracked
                    Intent updateIntent = new Intent(context, WikoLauncherWidgetProvider.class);
                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Bundle bundle = new Bundle();
                    // The update targets every widget instance of the provider, so the provider's
                    // onUpdate redraws all of them rather than a single one.
                    bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                            appWidgetManager.getAppWidgetIds(new ComponentName(context,
                                    WikoLauncherWidgetProvider.class)));
                    updateIntent.putExtras(bundle);
                    context.sendBroadcast(updateIntent);
                    return;
                } else {
                    launchIntent = new Intent();
                    // The activity class name is the package name plus ".DetailActivity": a
                    // package "a.b" gives the component a.b/a.b.DetailActivity.
                    String weatherAppComponent = packageNameWeatherApp + ".DetailActivity";
                    launchIntent.setComponent(new ComponentName(packageNameWeatherApp, weatherAppComponent));
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            }

            // Only the two recognised actions set eventName, so unknown actions log nothing.
            // Parameters are keyed by string resource ids, and the package name is added only on
            // the weather path.
            if (eventName != null) {
                HashMap<Integer, String> params = new HashMap<>();
                params.put(R.string.firebase_launcher_widget_action, eventName);
                if (packageNameWeatherApp != null) {
                    params.put(R.string.firebase_launcher_widget_package_name, packageNameWeatherApp);
                }
                TrackingUtils.getInstance().logEventCustom(
                        new TrackingUtils.CustomEvent(R.string.firebase_launcher_widget, params), context);
            }
        }
    }

    /**
     * Returns true when the package manager resolves at least one activity for the intent; a null
     * or empty result counts as unavailable.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        return list != null && list.size() > 0;
    }
}
