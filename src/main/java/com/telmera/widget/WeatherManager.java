/*
 * Reads the current weather from whichever supported weather app is installed and reports it as a
 * drawable id plus a temperature. checkVersion probes the installed packages and picks a source.
 * The weather2 app is read from its widgets provider and watched through an update broadcast. The
 * weather3, weathergo and weatherlive apps share the weather3 providers, which are watched by one
 * ContentObserver. getWeather re-probes on every call, open and close attach and detach the
 * watchers for the chosen source, and both watchers push changes to the single callback set
 * through setCallback.
 */
package com.telmera.widget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.telmera.launcher.R;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.util.Calendar;
import java.util.regex.Pattern;

public class WeatherManager {

    /**
     * Sentinel meaning no temperature was read; Weather starts with it, and it is passed on
     * unchanged to the callback when a provider has no row.
     */
    public static final int INVALID_TEMPERATURE = Integer.MAX_VALUE;
    public static final int INVALID_ICONRES = -1;

    private static final String TAG = WeatherManager.class.getName();
    /**
     * Each install bit is set or cleared by checkVersion; the weather3, weathergo and weatherlive
     * apps all share the bit at position 4, so the switch there sees at most these two bits.
     */
    private static final int MASK_WEATHER_2 = (1 << 0);
    private static final int MASK_WEATHER_3 = (1 << 4);
    private static final int MASK_WEATHER_ALL = (MASK_WEATHER_2 | MASK_WEATHER_3);
    /**
     * Debounce window in milliseconds for weather2 broadcasts; a second broadcast arriving within
     * one second of the last handled one is dropped.
     */
    private static final long WEATHER_UPDATE_DELAY = 1000L;

    /**
     * weather2 variables define
     */
    private static final String PACKAGENAME_WEATHER_2 = "com.bravimex.weather";
    private static final String PACKAGENAME_WEATHER_3 = "com.bravimex.weather3";
    private static final String ACTION_WEATHER2_UPDATE_APP = "com.bravimex.weather.UPDATE_APP";
    private static final String CURRENTCITY = "isCurrentCity";
    private static final String TEMPERATURE = "tempC";
    private static final String CONDITION = "condition";
    private static final Uri WEATHER2_CONTENT_URI = Uri.parse("content://com.bravimex.weather/widgets");
    /**
     * The patterns are tried in the fixed order coded in getWeather2Icon, not in declaration
     * order; each uses find, so a keyword anywhere in the condition text matches.
     */
    private static final Pattern sIconStorm = Pattern.compile("(thunder|tstms)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconSnow = Pattern.compile("(snow|ice|frost|flurries)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconShower = Pattern.compile("(showers)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconSun = Pattern.compile("(sunny|breezy|clear|Fair)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconClouds = Pattern.compile("(cloud|overcast)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconPartlyCloudy = Pattern.compile("(partly cloudy|mostly sunny)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconMostCloudy = Pattern.compile("(mostly cloudy)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconLightrain = Pattern.compile("(light rain|drizzle)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconChanceOfRain = Pattern.compile("(chance of rain|showers)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconHeavyrain = Pattern.compile("(heavy rain)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconRain = Pattern.compile("(rain|storm)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconHaze = Pattern.compile("(haze|Mist)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconFog = Pattern.compile("(fog|Fog)", Pattern.CASE_INSENSITIVE);

    /**
     * weather3 variables define
     */
    /** From this version code on, the city_view and weather_new tables are used */
    private static final int WEATHER3_NEW_PROVIDER_SUPPORT_VERSION_CODE = 602208;
    private static final Uri WEATHER3_CONTENT_URI_CITYFLAGS = Uri.parse("content://com.bravimex.weather3.provider/city_flags");
    private static final Uri WEATHER3_CONTENT_URI_WEATHER = Uri.parse("content://com.bravimex.weather3.provider/weather");
    private static final Uri WEATHER3_CONTENT_URI_CITY = Uri.parse("content://com.bravimex.weather3.provider/city");
    private static final Uri WEATHER3_CONTENT_URI_CITY_VIEW = Uri.parse("content://com.bravimex.weather3.provider/city_view");
    private static final Uri WEATHER3_CONTENT_URI_WEATHER_NEW = Uri.parse("content://com.bravimex.weather3.provider/weather_new");
    private static final Uri WEATHER3_CONTENT_URI_SETTINGS = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");
    private static final String PACKAGENAME_WEATHER_GO = "com.bravimex.weathergo";
    private static final String PACKAGENAME_WEATHER_LIVE = "com.bravimex.weatherlive";

    /**
     * Created lazily by getInstance and kept for the life of the process, together with the first
     * Context passed in.
     */
    private static WeatherManager sWeatherManager = null;
    private PackageManager mPackageManager;
    /**
     * Null until checkVersion first runs, so getVersion returns null before any call to open,
     * getWeather or getPackageNameWeatherInstalled.
     */
    private VERSION mVersion;
    /**
     * Version code of the last weather3-provider app found; when none is found it keeps its
     * previous value, and it starts at 0, which selects the legacy provider path.
     */
    private int mWeatherVersion = 0;
    /**
     * Package name of the last app found in probe order (weather2, weather3, weathergo,
     * weatherlive), or null when none has a launch intent.
     */
    private String mInstalledVersion;

    /**
     * Mutable bit set shared by each checkVersion call; it persists between calls, but every call
     * rewrites both bits before the switch reads them.
     */
    private int WEATHER_MASK = 0;

    private Context mContext;
    /**
     * One listener only; setCallback replaces any earlier one, and both the weather2 receiver and
     * the weather3 observer deliver through it.
     */
    private IWeatherCallbacks mCallback;

    /**
     * Kept after destoryWeather3 so a later initWeather3 or destoryWeather3 can unregister the
     * shared observer again.
     */
    private ContentResolver mResolver;
    private Weather2Receiver mWeather2Receiver;

    /**
     * Indexed directly by the numeric condition code of the weather3 providers, so the position of
     * each drawable is its code; inserting or reordering entries shifts every mapping after that
     * point.
     */
    private int[] WEATHER3_ICON = {
            R.drawable.ic_cell_weather_na,
            R.drawable.ic_cell_weather_tornado,
            R.drawable.ic_cell_weather_tropical_storm,
            R.drawable.ic_cell_weather_hurricane,
            R.drawable.ic_cell_weather_blustery,
            R.drawable.ic_cell_weather_light_rain,
            R.drawable.ic_cell_weather_rain,
            R.drawable.ic_cell_weather_heavy_rain,
            R.drawable.ic_cell_weather_showers,
            R.drawable.ic_cell_weather_thundershowers,
            R.drawable.ic_cell_weather_thunderstorms,
            R.drawable.ic_cell_weather_severe_thunderstorms,
            R.drawable.ic_cell_weather_rain_and_snow,
            R.drawable.ic_cell_weather_rain_and_hail,
            R.drawable.ic_cell_weather_light_snow,
            R.drawable.ic_cell_weather_snow,
            R.drawable.ic_cell_weather_heavy_snow,
            R.drawable.ic_cell_weather_snow_showers,
            R.drawable.ic_cell_weather_snow_and_hail,
            R.drawable.ic_cell_weather_hail,
            R.drawable.ic_cell_weather_dust,
            R.drawable.ic_cell_weather_foggy,
            R.drawable.ic_cell_weather_haze,
            R.drawable.ic_cell_weather_sunny,
            R.drawable.ic_cell_weather_sunny_night,
            R.drawable.ic_cell_weather_cloudy,
            R.drawable.ic_cell_weather_cloudy_night
    };

    private int[] WEATHER2_ICON = {
            R.drawable.ic_cell_weather_na,
            R.drawable.ic_cell_weather_light_rain,
            R.drawable.ic_cell_weather_rain,
            R.drawable.ic_cell_weather_heavy_rain,
            R.drawable.ic_cell_weather_showers,
            R.drawable.ic_cell_weather_thunderstorms,
            R.drawable.ic_cell_weather_heavy_snow,
            R.drawable.ic_cell_weather_foggy,
            R.drawable.ic_cell_weather_haze,
            R.drawable.ic_cell_weather_sunny,
            R.drawable.ic_cell_weather_sunny_night,
            R.drawable.ic_cell_weather_cloudy,
            R.drawable.ic_cell_weather_cloudy_night
    };

    /**
     * Both bounds are inclusive in isDaytime, so hours 6 through 18 count as day.
     */
    private static final int DAYTIME_BEGIN_HOUR = 6;
    private static final int DAYTIME_END_HOUR = 18;

    private WeatherManager(Context context) {
        mContext = context;
        initialize();
    }

    /**
     * The Context is captured only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static WeatherManager getInstance(Context context) {
        if (sWeatherManager == null) {
            sWeatherManager = new WeatherManager(context);
        }
        return sWeatherManager;
    }

    /**
     * Re-probes installed apps and attaches a watcher only when exactly one kind of source is
     * present; with both kinds or none, nothing is registered and no callback will fire.
     */
    public void open() {
        checkVersion();

        if (mVersion == VERSION.WEATHER2) {
            initWeather2();
        } else if (mVersion == VERSION.WEATHER3) {
            initWeather3();
        } else if (mVersion == VERSION.BOTH) {
            LogUtil.i(TAG, "====>more than one WEATHER APP installed<====");
        } else {
            LogUtil.i(TAG, "====>WEATHER APP uninstalled<====");
        }
    }

    /**
     * Tears down both sources, since getWeather may have detected another install state since
     * open(); each teardown does nothing when its source is not registered.
     */
    public void close() {
        destoryWeather2();
        destoryWeather3();
    }

    /**
     * Always re-runs checkVersion first, so the result follows installs and removals since the
     * last call; in the BOTH and NONE cases the returned Weather holds icon 0 and
     * INVALID_TEMPERATURE.
     */
    public Weather getWeather() {
        Weather weather = null;

        checkVersion();

        if (mVersion == VERSION.WEATHER2) {
            weather = getWeather2Info();
        } else if (mVersion == VERSION.WEATHER3) {
            weather = getWeather3Info();
        } else if (mVersion == VERSION.BOTH) {
            weather = new Weather();
            LogUtil.i(TAG, "====>more than one WEATHER APP installed<====");
        } else {
            weather = new Weather();
            LogUtil.i(TAG, "====>WEATHER APP uninstalled<====");
        }

        return weather;
    }

    public void setCallback(IWeatherCallbacks callback) {
        mCallback = callback;
    }

    public IWeatherCallbacks getCallback() {
        return mCallback;
    }

    /**
     * Plain value holder; icon and text ids default to 0 and the temperature to
     * INVALID_TEMPERATURE until a reader fills them in.
     */
    public static class Weather {
        private int iconResId = 0;
        private int textResId = 0;
        private int temperature = INVALID_TEMPERATURE;

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getTemperature() {
            return temperature;
        }

        public void setTemperature(int temperature) {
            this.temperature = temperature;
        }

        public int getTextResId() {
            return textResId;
        }

        public void setTextResId(int textResId) {
            this.textResId = textResId;
        }
    }

    public interface IWeatherCallbacks {
        /**
         * Called from the weather2 receiver or the weather3 observer; temperature may be
         * INVALID_TEMPERATURE when no current-city row was found.
         */
        void onWeatherUpdate(int iconRes, int temperature);
    }

    /**
     * BOTH means weather2 plus at least one weather3-provider app; weathergo and weatherlive
     * report as WEATHER3.
     */
    public enum VERSION {
        WEATHER2,
        WEATHER3,
        BOTH,
        NONE,
    }

    private void initialize() {
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Probe order matters. The weather3 check clears bit 4 when that app is absent, and only then
     * can weathergo or weatherlive set it again; their checks have no else branch, so moving them
     * before the weather3 check would let it erase their bit. For example, with weather2 and
     * weatherlive installed the mask is 1 | 16, giving BOTH, and mInstalledVersion ends as the
     * weatherlive package.
     */
    private void checkVersion() {
        mInstalledVersion = null;

        Intent intent = mPackageManager.getLaunchIntentForPackage(PACKAGENAME_WEATHER_2);

        if (intent != null) {
            mInstalledVersion = PACKAGENAME_WEATHER_2;
            WEATHER_MASK |= MASK_WEATHER_2;
            LogUtil.i(TAG, "[checkVersion]PackageName:" + PACKAGENAME_WEATHER_2 + " exist");
        } else {
            WEATHER_MASK &= ~MASK_WEATHER_2;
            LogUtil.i(TAG, "[checkVersion]PackageName:" + PACKAGENAME_WEATHER_2 + " not exist");
        }

        intent = mPackageManager.getLaunchIntentForPackage(PACKAGENAME_WEATHER_3);

        if (intent != null) {
            mInstalledVersion = PACKAGENAME_WEATHER_3;
            WEATHER_MASK |= MASK_WEATHER_3;
            mWeatherVersion = getWeather3VersionCode();
            LogUtil.i(TAG, "[checkVersion]PackageName:" + PACKAGENAME_WEATHER_3 + " exist");
        } else {
            WEATHER_MASK &= ~MASK_WEATHER_3;
            LogUtil.i(TAG, "[checkVersion]PackageName:" + PACKAGENAME_WEATHER_3 + " not exist");
        }

        // weathergo and weatherlive use the weather3 provider
        intent = mPackageManager.getLaunchIntentForPackage(PACKAGENAME_WEATHER_GO);
        if (intent != null) {
            mInstalledVersion = PACKAGENAME_WEATHER_GO;
            WEATHER_MASK |= MASK_WEATHER_3;
            mWeatherVersion = getWeatherGoVersionCode();
            LogUtil.i(TAG, "[checkVersion]PackageName:" + PACKAGENAME_WEATHER_GO + " exist");
        }

        intent = mPackageManager.getLaunchIntentForPackage(PACKAGENAME_WEATHER_LIVE);
        if (intent != null) {
            mInstalledVersion = PACKAGENAME_WEATHER_LIVE;
            WEATHER_MASK |= MASK_WEATHER_3;
            mWeatherVersion = getWeatherLiveVersionCode();
            LogUtil.i(TAG, "[checkVersion]PackageName:" + PACKAGENAME_WEATHER_LIVE + " exist");
        }

        switch (WEATHER_MASK) {
            case MASK_WEATHER_2:
                mVersion = VERSION.WEATHER2;
                break;
            case MASK_WEATHER_3:
                mVersion = VERSION.WEATHER3;
                break;
            case MASK_WEATHER_ALL:
                mVersion = VERSION.BOTH;
                break;
            default:
                mVersion = VERSION.NONE;
                break;
        }
    }

    public VERSION getVersion() {
        return mVersion;
    }

    /**
     * Unregisters any earlier receiver first so repeated open calls do not stack registrations;
     * because that nulls the field, a fresh receiver is created here and its debounce time starts
     * at zero.
     */
    private void initWeather2() {
        LogUtil.i(TAG, "[initWeather2]");
        destoryWeather2();
        if (mWeather2Receiver == null) {
            mWeather2Receiver = new Weather2Receiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WEATHER2_UPDATE_APP);
        mContext.registerReceiver(mWeather2Receiver, intentFilter);
    }

    /**
     * Takes the first provider row whose isCurrentCity column equals 1. If no row matches, the
     * query fails or the cursor is null, the condition stays null, and the result gets the na icon
     * and INVALID_TEMPERATURE.
     */
    private Weather getWeather2Info() {
        Weather weather = new Weather();
        String condition = null;
        int tempC = INVALID_TEMPERATURE;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(WEATHER2_CONTENT_URI, null, null,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(cursor.getColumnIndex(CURRENTCITY)) == 1) {
                        tempC = cursor.getInt(cursor.getColumnIndex(TEMPERATURE));
                        condition = cursor.getString(cursor.getColumnIndex(CONDITION));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        weather.setIconResId(getWeather2Icon(condition));
        weather.setTemperature(tempC);

        return weather;
    }

    /**
     * Nulling the field after unregistering makes a second call a no-op, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private void destoryWeather2() {
        LogUtil.i(TAG, "[destoryWeather2]");
        if (mWeather2Receiver != null) {
            mContext.unregisterReceiver(mWeather2Receiver);
            mWeather2Receiver = null;
        }
    }

    /**
     * Reads temperature and condition straight from the broadcast extras rather than querying the
     * provider, so no database access happens on receipt.
     */
    private class Weather2Receiver extends BroadcastReceiver {
        private long lastUpdateTime;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "[Weather2Receiver.onReceive]Action:" + intent.getAction());
            long current = System.currentTimeMillis();
            if (ACTION_WEATHER2_UPDATE_APP.equals(intent.getAction())
                    && mCallback != null ) {
                // Math.abs also drops a broadcast when the wall clock has moved backward by less
                // than a second; lastUpdateTime is 0 at first, so the first broadcast always
                // passes.
                if (Math.abs(current - lastUpdateTime)
                        < WEATHER_UPDATE_DELAY) {
                    return;
                }

                int tempC = intent.getIntExtra("tempc", INVALID_TEMPERATURE);
                String condition = intent.getStringExtra("condition");
                int iconRes = getWeather2Icon(condition);
                mCallback.onWeatherUpdate(iconRes, tempC);
                // Stamped only after a delivered update, so broadcasts that arrive while no
                // callback is set do not start the debounce window.
                lastUpdateTime = current;
            }
        }
    }

    /**
     * Uses the device's local time zone; at 18:45 the hour is 18, which still counts as day, while
     * 19:00 counts as night.
     */
    public boolean isDaytime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= DAYTIME_BEGIN_HOUR && hour <= DAYTIME_END_HOUR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * First match wins, so the order of the checks decides overlapping texts. Thunderstorms and
     * snow gives the thunderstorm icon, Light rain showers gives light rain, and Mostly Sunny
     * matches the partly-cloudy pattern before the sun pattern and gives the cloudy icon. A null
     * or unmatched condition gives the na icon.
     */
    private int getWeather2Icon(String condition) {
        int drawable = 0;
        if (condition != null) {
            if (sIconStorm.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_thunderstorms;
            } else if (sIconSnow.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_heavy_snow;
            } else if (sIconLightrain.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_light_rain;
            } else if (sIconShower.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_showers;
            } else if (sIconPartlyCloudy.matcher(condition).find() || sIconMostCloudy.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_cloudy;
            } else if (sIconSun.matcher(condition).find()) {
                // Only the plain sunny branch depends on the clock; the cloudy branches use a
                // single drawable day or night.
                drawable = isDaytime() ? R.drawable.ic_cell_weather_sunny : R.drawable.ic_cell_weather_sunny_night;
            } else if (sIconClouds.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_cloudy;
            } else if (sIconHeavyrain.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_heavy_rain;
            } else if (sIconRain.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_rain;
            } else if (sIconHaze.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_haze;
            } else if (sIconFog.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_foggy;
            } else if (sIconChanceOfRain.matcher(condition).find()) {
                drawable = R.drawable.ic_cell_weather_rain;
            } else {
                drawable = R.drawable.ic_cell_weather_na;
            }
        } else {
            drawable = R.drawable.ic_cell_weather_na;
        }
        return drawable;
    }

    /**
     * The same observer is registered on all six URIs with notifyForDescendants true, so a change
     * anywhere under them triggers one full re-read through onChange.
     */
    private void initWeather3() {
        destoryWeather3();
        LogUtil.i(TAG, "[initWeather3]");
        mResolver = mContext.getContentResolver();
        mResolver.registerContentObserver(WEATHER3_CONTENT_URI_CITYFLAGS, true, mWeather3Observer);
        mResolver.registerContentObserver(WEATHER3_CONTENT_URI_WEATHER, true, mWeather3Observer);
        mResolver.registerContentObserver(WEATHER3_CONTENT_URI_CITY, true, mWeather3Observer);
        mResolver.registerContentObserver(WEATHER3_CONTENT_URI_CITY_VIEW, true, mWeather3Observer);
        mResolver.registerContentObserver(WEATHER3_CONTENT_URI_WEATHER_NEW, true, mWeather3Observer);
        mResolver.registerContentObserver(WEATHER3_CONTENT_URI_SETTINGS, true, mWeather3Observer);
    }

    /**
     * unregisterContentObserver detaches the observer from every URI it was registered on, so a
     * single call undoes all six registrations from initWeather3.
     */
    public void destoryWeather3() {
        LogUtil.i(TAG, "[destoryWeather3]");
        if (mResolver != null) {
            mResolver.unregisterContentObserver(mWeather3Observer);
        }
    }

    /**
     * Apps at or above the threshold version are read through city_view and weather_new; older
     * ones go through city_flags, city and weather. For example, a version code of 602207, or 0
     * when the package lookup failed, takes the legacy path.
     */
    private Weather getWeather3Info() {
        if (mWeatherVersion >= WEATHER3_NEW_PROVIDER_SUPPORT_VERSION_CODE) {
            String cityId = getCurrentCityEx();
            return getCityWeatherEx(cityId);
        } else {
            String cityId = getCurrentCity();
            return getCityWeather(cityId);
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper, and onChange runs on that thread.
     */
    private ContentObserver mWeather3Observer = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            String cityId = "";
            Weather weather = null;
            // The version check is repeated here rather than cached in a flag, so the path follows
            // the mWeatherVersion set by the latest checkVersion call.
            if (mWeatherVersion >= WEATHER3_NEW_PROVIDER_SUPPORT_VERSION_CODE) {
                cityId = getCurrentCityEx();
                weather = getCityWeatherEx(cityId);
            } else {
                cityId = getCurrentCity();
                weather = getCityWeather(cityId);
            }
            if (mCallback != null) {
                mCallback.onWeatherUpdate(weather.getIconResId(), weather.getTemperature());
            }
        }
    };

    /**
     * Returns null when the table is empty, the query fails, or current_city is 0; otherwise the
     * id as a string, so a current_city of 7 gives "7".
     */
    private String getCurrentCity() {
        Cursor cursor = null;
        String cityId = null;
        try {
            cursor = mContext.getContentResolver().query(WEATHER3_CONTENT_URI_CITYFLAGS, new String[]{"current_city"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int currentId = cursor.getInt(0);
                if (currentId != 0) {
                    cityId = String.valueOf(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityId;
    }

    /**
     * Demo mode short-circuits the provider and passes its temperature through without Fahrenheit
     * conversion. Otherwise the city row points to a weather row, whose column 4 is the condition
     * code and column 5 the Celsius temperature. A null cityId leaves the na icon and
     * INVALID_TEMPERATURE.
     */
    private Weather getCityWeather(String cityId) {
        Weather weather = new Weather();
        if (DemoMode.getInstance().isEnabled()) {
            int temperature = DemoMode.getInstance().temperatureAtLocation;
            String weatherCondition = DemoMode.getInstance().weather_conditions;
            weather.setIconResId(getWeather3Icon(weatherCondition));
            weather.setTextResId(getWeather3Text(weatherCondition));
            weather.setTemperature(temperature);
            return weather;
        }

        String weatherCondition = null;
        int temperature = INVALID_TEMPERATURE;
        Cursor cityCursor = null;
        Cursor weatherCursor = null;
        if (cityId != null) {
            try {
                ContentResolver resolver = mContext.getContentResolver();
                cityCursor = resolver.query(WEATHER3_CONTENT_URI_CITY, null, "_id=?", new String[]{cityId}, null);
                if (cityCursor != null && cityCursor.getCount() > 0 && cityCursor.moveToFirst()) {
                    // column 4 of the city row holds the id of its weather row
                    int weatherId = cityCursor.getInt(4);

                    weatherCursor = resolver.query(WEATHER3_CONTENT_URI_WEATHER, null, "_id=?", new String[]{String.valueOf(weatherId)}, null);
                    if (weatherCursor != null && weatherCursor.getCount() > 0 && weatherCursor.moveToFirst()) {
                        weatherCondition = weatherCursor.getString(4);
                        temperature = weatherCursor.getInt(5);
                        if (!isCelsius()) {
                            temperature = celsiusToFahrenheit(temperature);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the lookup; the values read before it are kept, and the rest
                // stay at their defaults.
                TrackingUtils.getInstance().logException(e);
            } finally {
                if (cityCursor != null) {
                    cityCursor.close();
                }
                if (weatherCursor != null) {
                    weatherCursor.close();
                }
            }
        }
        weather.setIconResId(getWeather3Icon(weatherCondition));
        weather.setTextResId(getWeather3Text(weatherCondition));
        weather.setTemperature(temperature);

        return weather;
    }

    /**
     * The condition must be a decimal string from 0 to 26 to index the 27 drawables; for example
     * "6" gives the rain icon and null gives index 0, the na icon.
     */
    private int getWeather3Icon(String weatherCondition) {

        int weatherId = 0;
        if (weatherCondition != null) {
            weatherId = Integer.valueOf(weatherCondition).intValue();
        }
        return WEATHER3_ICON[weatherId];
    }

    private int getWeather3Text(String weatherCondition) {

        int weatherId = 0;
        if (weatherCondition != null) {
            weatherId = Integer.valueOf(weatherCondition).intValue();
        }

        return 0;
    }

    /**
     * Takes city_id from the first city_view row whose current_city is positive; it returns null
     * when no row qualifies or the query fails, which getCityWeatherEx treats as no data.
     */
    private String getCurrentCityEx() {
        Cursor cursor = null;
        String cityId = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(WEATHER3_CONTENT_URI_CITY_VIEW,
                    null, "current_city>0", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cityId = cursor.getString(cursor.getColumnIndex("city_id"));
            }
            LogUtil.i(TAG, "nthpower[getCurrentCityEx]cityId: " + cityId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityId;
    }

    /**
     * Reads city_view whatever the installed version code, and returns an empty string rather than
     * null when no current city is found.
     */
    public String getCurrentCityName() {
        if (DemoMode.getInstance().isEnabled()) {
            return DemoMode.getInstance().defaultCityLocation;
        }
        String cityName = "";
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(WEATHER3_CONTENT_URI_CITY_VIEW, null,
                    "current_city>0", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cityName = cursor.getString(cursor.getColumnIndex("name"));
            }
            LogUtil.d(TAG, "City name: " + cityName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityName;
    }

    /**
     * Unlike getCityWeather, this reads columns by name from the first weather_new row for the
     * city, so column order in that table does not matter. Demo mode returns early without
     * Fahrenheit conversion.
     */
    private Weather getCityWeatherEx(String cityId) {
        Weather weather = new Weather();
        if (DemoMode.getInstance().isEnabled()) {
            int temperature = DemoMode.getInstance().temperatureAtLocation;
            String weatherCondition = DemoMode.getInstance().weather_conditions;
            weather.setIconResId(getWeather3Icon(weatherCondition));
            weather.setTextResId(getWeather3Text(weatherCondition));
            weather.setTemperature(temperature);
            return weather;
        }

        String weatherCondition = null;
        int temperature = INVALID_TEMPERATURE;
        Cursor cursor = null;
        if (cityId != null) {
            try {
                ContentResolver resolver = mContext.getContentResolver();
                cursor = resolver.query(WEATHER3_CONTENT_URI_WEATHER_NEW,
                        null, "city_id=?",
                        new String[]{cityId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The stored temperature is taken as Celsius; the conversion below applies
                    // only when the settings provider reports another unit.
                    temperature = cursor.getInt(cursor.getColumnIndex("temperature"));
                    weatherCondition = cursor.getString(cursor.getColumnIndex("condition"));
                    if (!isCelsius()) {
                        temperature = celsiusToFahrenheit(temperature);
                    }
                }
                LogUtil.i(TAG, "nthpower[getCityWeatherEx]temperature: " + temperature);
                LogUtil.i(TAG, "nthpower[getCityWeatherEx]condition: " + weatherCondition);
            } catch (Exception e) {
                TrackingUtils.getInstance().logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        weather.setIconResId(getWeather3Icon(weatherCondition));
        weather.setTextResId(getWeather3Text(weatherCondition));
        weather.setTemperature(temperature);
        return weather;
    }

    /**
     * Defaults to Celsius when the settings table is empty, missing or the query fails; any
     * temp_unit other than 0, such as 1, is treated as Fahrenheit.
     */
    private boolean isCelsius() {
        boolean isCelsius = true;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(WEATHER3_CONTENT_URI_SETTINGS,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int tempUnit = cursor.getInt(cursor.getColumnIndex("temp_unit"));
                LogUtil.d(TAG, "TempUnit = " + tempUnit);
                // a temp_unit of 0 means Celsius
                isCelsius = (tempUnit == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isCelsius;
    }

    /**
     * Re-probes installs before answering, so the result reflects the current state; for example,
     * with weather3 and weathergo both installed it returns the weathergo package.
     */
    public final String getPackageNameWeatherInstalled() {
        checkVersion();
        return mInstalledVersion;
    }

    /**
     * Returns 0 when the package is not found, which keeps the caller on the legacy provider path.
     */
    private int getWeather3VersionCode() {
        int versionCode = 0;
        try {
            final PackageInfo packageInfo = mPackageManager.getPackageInfo(PACKAGENAME_WEATHER_3,
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "nthpower[getWeather3VersionCode]versionCode: " + versionCode);
        return versionCode;
    }

    private int getWeatherGoVersionCode() {
        int versionCode = 0;
        try {
            final PackageInfo packageInfo = mPackageManager.getPackageInfo(PACKAGENAME_WEATHER_GO,
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "nthpower[getWeather3VersionCode]versionCode: " + versionCode);
        return versionCode;
    }

    private int getWeatherLiveVersionCode() {
        int versionCode = 0;
        try {
            final PackageInfo packageInfo = mPackageManager.getPackageInfo(PACKAGENAME_WEATHER_LIVE,
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "nthpower[getWeather3VersionCode]versionCode: " + versionCode);
        return versionCode;
    }

    /**
     * The product is truncated toward zero before 32 is added: 21 gives 37.8, then 37, then 69,
     * and -5 gives -9 then 23.
     */
    private final int celsiusToFahrenheit(int celsius) {
        return (int) (celsius * 1.8) + 32;
    }
}
