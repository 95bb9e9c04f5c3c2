/*
 * Tests the calendar and weather widget against weather apps faked by installed packages and a
 * content provider whose answers the test sets per path. The WeatherManager singleton is cleared
 * and the provider's rows emptied before each test, so each builds its weather state anew.
 * Updating a created widget, reading weather through WeatherManager, and sending the weather and
 * calendar tap actions to the widget's pending-intent receiver are each checked for what they show
 * or start.
 */
package com.telmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmera.launcher.R;
import com.telmera.widget.WeatherManager;
import com.telmera.widget.WikoLauncherWidgetPendingIntentReceiver;
import com.telmera.widget.WikoLauncherWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The calendar and weather widget, with the weather apps' providers stood in for by the test. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /** A weather app's provider: answers each path with the rows the test put there. */
    public static class WeatherProvider extends QueryProvider {
        /**
         * Static map from authority plus path to a prepared cursor, shared by every registered
         * instance; a path with no entry gets null.
         */
        static final Map<String, MatrixCursor> ROWS = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = ROWS.get(uri.getAuthority() + uri.getPath());
            // The same cursor object is handed out on every query, so it is rewound to before its
            // first row; without this a second reader would start past the rows an earlier one
            // read.
            if (rows != null) rows.moveToPosition(-1);
            return rows;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the sWeatherManager singleton by reflection so no weather app found in an earlier
        // test is kept.
        Field instance = WeatherManager.class.getDeclaredField("sWeatherManager");
        instance.setAccessible(true);
        instance.set(null, null);
        WeatherProvider.ROWS.clear();
    }

    /**
     * Installs a package of the given version with a DetailActivity answering MAIN and LAUNCHER,
     * the class the weather tap test expects to be started.
     */
    private void installApp(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".DetailActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * A one-row cursor; the values must match the column count.
     */
    private static MatrixCursor rows(String[] columns, Object... values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(values);
        return cursor;
    }

    @Test
    public void updateShowsTheTemperatureAndIconOfTheWeatherApp() {
        // A weather app with its provider on the package's own authority, serving one /widgets
        // row: current city, 21 °C, Heavy Rain.
        installApp("com.bravimex.weather", 1);
        Robolectric.setupContentProvider(WeatherProvider.class, "com.bravimex.weather");
        WeatherProvider.ROWS.put("com.bravimex.weather/widgets",
                rows(new String[]{"isCurrentCity", "tempC", "condition"}, 1, 21, "Heavy Rain"));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Creating the widget runs the provider's update; the view then shows "21°", the weather
        // layout and the heavy-rain icon.
        int id = shadowOf(manager).createWidget(WikoLauncherWidgetProvider.class, R.layout.widget_wiko);
        View widget = shadowOf(manager).getViewFor(id);

        assertEquals("21\u00b0", ((TextView) widget.findViewById(R.id.wiko_widget_weather)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.wiko_widget_layout_weather).getVisibility());
        assertEquals(R.drawable.ic_cell_weather_heavy_rain,
                shadowOf(((ImageView) widget.findViewById(R.id.wiko_widget_icon_weather)).getDrawable())
                        .getCreatedFromResId());
    }

    @Test
    public void conditionCodesMapToIconsAndFahrenheitIsConverted() {
        installApp("com.bravimex.weather3", 1);
        Robolectric.setupContentProvider(WeatherProvider.class, "com.bravimex.weather3.provider");
        Robolectric.setupContentProvider(WeatherProvider.class, "com.bravimex.weather3.settings.provider");
        // Rows chain by id: current_city 7 finds city _id 7, whose weather_id 3 finds weather _id
        // 3 with condition code "16" and temp 20.
        WeatherProvider.ROWS.put("com.bravimex.weather3.provider/city_flags", rows(new String[]{"current_city"}, 7));
        WeatherProvider.ROWS.put("com.bravimex.weather3.provider/city",
                rows(new String[]{"_id", "a", "b", "c", "weather_id"}, 7, "", "", "", 3));
        WeatherProvider.ROWS.put("com.bravimex.weather3.provider/weather",
                rows(new String[]{"_id", "a", "b", "c", "condition", "temp"}, 3, "", "", "", "16", 20));
        // The test expects unit 1 to select Fahrenheit: 20 × 9 / 5 + 32 = 68.
        WeatherProvider.ROWS.put("com.bravimex.weather3.settings.provider/settings", rows(new String[]{"temp_unit"}, 1));

        WeatherManager.Weather weather = WeatherManager.getInstance(context).getWeather();
        assertEquals(R.drawable.ic_cell_weather_heavy_snow, weather.getIconResId());
        assertEquals(68, weather.getTemperature());
    }

    @Test
    public void withoutAWeatherAppTheWeatherTapRefreshesTheWidgets() {
        // No weather package is installed, so none is found; the tap then sends APPWIDGET_UPDATE
        // as the first broadcast and starts no activity.
        assertNull(WeatherManager.getInstance(context).getPackageNameWeatherInstalled());
        new WikoLauncherWidgetPendingIntentReceiver().onReceive(context,
                new Intent("com.telmera.widget.weather"));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weatherTapOpensTheWeatherAppsDetailScreen() {
        // With a weather app installed, the tap starts its DetailActivity instead.
        installApp("com.bravimex.weather", 1);
        new WikoLauncherWidgetPendingIntentReceiver().onReceive(context,
                new Intent("com.telmera.widget.weather"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.bravimex.weather.DetailActivity", started.getComponent().getClassName());
    }

    @Test
    public void theDateTapOpensTheCalendar() {
        ComponentName calendar = new ComponentName("com.example.calendar", "com.example.calendar.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(calendar);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_CALENDAR);
        // DEFAULT is added because implicit activity intents need it to match; the started intent
        // must carry the calendar category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(calendar, filter);
        new WikoLauncherWidgetPendingIntentReceiver().onReceive(context, new Intent("com.telmera.widget.calendar"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.CATEGORY_APP_CALENDAR, started.getCategories().iterator().next());
    }
}
