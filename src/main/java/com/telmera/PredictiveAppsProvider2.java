/*
 * Records app launches in a local SQLite database and turns them into a short list of predicted
 * apps for the launcher. Each launch reported through updateComponentCount is appended to
 * table_log and at once refreshes that app's hourly score in table_summary. A recurring background
 * job then recomputes daily scores from the last 48 hours of log, zeroes stale scores, prunes
 * empty summary rows and deletes old log entries. getPredictionsAsync merges up to two top daily
 * apps, the top hourly apps and the stored default apps into the shared static list that
 * getPredictions returns. The database handle, helper, job dispatcher and prediction list are
 * static, so every instance and the job service share them, while background work started through
 * one instance is serialized on that instance's lock.
 */
package com.telmera;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.ComponentKeyMapper;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.telmera.settings.Settings;
import com.telmera.settings.SettingsActivity;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * When the system instantiates this as a content provider it uses the no-argument constructor and
 * then onCreate, which opens the shared database; instances built with the two-argument
 * constructor rely on that static database instead of opening their own.
 */
public class PredictiveAppsProvider2 extends ContentProvider {


    public static final String TAG = "PredictiveAppsProvider2";

    /**
     * Bundle key under which call("setDefaultPredictive") expects an ArrayList of component
     * strings in "package class" form, the form buildComponentKey later splits.
     */
    public static final String DEFAULT_APPS = "defaultApps";
    // **********************URI matching  ************************
    private static final int TABLE_LOG_ = 1;
    private static final int TABLE_SUMMARY_ = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final String AUTHORITY = "com.telmera.launcher.provider.predictive";


    // **********************Table Log ************************
    private static final String TABLE_LOG = "table_log";
    /**
     * Launch time stored as text in yyyy-MM-dd HH:mm:ss form; every time-window query compares
     * these strings against bounds formatted the same way, which orders like time because each
     * field is zero-padded and fixed-width.
     */
    private static final String TIMESTAMP = "timestamp";
    /**
     * Value of Calendar.DAY_OF_WEEK at launch, 1 for Sunday through 7 for Saturday.
     */
    private static final String DAYWEEK = "dayweek";
    /**
     * Component identifier in "package class" form from buildComponentString; the key shared by
     * all three tables.
     */
    private static final String ID_APP = "id_app";

    // **********************Table Summary *********************
    private static final String TABLE_SUMMARY = "table_summary";
    /**
     * Launch count over the 48 hours before a daily job run, written by reviseScoringDays and
     * zeroed once TIMESTAMP_SCORING_DAY is more than 24 hours old.
     */
    private static final String SCORING_DAY = "scoring_day";
    /**
     * Launch count in the hour before the app's latest logged launch, written by updateHourSummary
     * and reset to 0 by the job once that launch is more than an hour old.
     */
    private static final String SCORING_HOUR = "scoring_hour";
    private static final String TIMESTAMP_SCORING_DAY = "timestamp_day";
    private static final String TIMESTAMP_SCORING_HOUR = "timestamp_hour";

    private static final String TABLE_DEFAULT_APPS = "default_apps";

    /**
     * SQLite gives a DATETIME column NUMERIC affinity, so the formatted timestamp strings, which
     * are not numbers, stay stored as text.
     */
    private static final String TYPE_DATE = " DATETIME";

    /**
     * One row per launch; the AUTOINCREMENT key lets the same app appear any number of times.
     */
    private static final String SQL_CREATE_TABLE_LOG = "CREATE TABLE " + TABLE_LOG
            + "" +
            "" +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + ID_APP
            + " TEXT," + TIMESTAMP + TYPE_DATE + "," + DAYWEEK + " INTEGER)";
    /**
     * One row per app keyed by id_app, so the update-then-insert steps below keep at most one
     * score pair per component.
     */
    private static final String SQL_CREATE_TABLE_SUMMARY = "CREATE TABLE " + TABLE_SUMMARY
            + " (" + ID_APP
            + " TEXT PRIMARY KEY," + SCORING_DAY + " INTEGER," + SCORING_HOUR + " INTEGER," + TIMESTAMP_SCORING_DAY + TYPE_DATE + "," + TIMESTAMP_SCORING_HOUR + TYPE_DATE + ")";

    /**
     * Default apps keyed by id_app; insertDefaultApps checks for an existing row first, so sending
     * the same list again adds nothing.
     */
    private static final String SQL_CREATE_TABLE_DEFAULT =
            "CREATE TABLE " + TABLE_DEFAULT_APPS
                    + " (" + ID_APP +
                    " TEXT PRIMARY KEY)";

    /**
     * Latest prediction list, replaced wholesale by setDefaultApps or by the thread in
     * getPredictionsAsync; readers get whichever list was assigned last, or null before any
     * assignment.
     */
    private static List<ComponentKeyMapper<AppInfo>> sPredictedApps;
    /**
     * Set by createDb; static so DailyScoringUpdate and instances not created by the system reach
     * the same database.
     */
    private static PredictiveAppDbHelper mDBHelper;
    private static SQLiteDatabase mDataBase;

    /**
     * Serializes the background writes and the prediction reads started through this instance.
     */
    private final Object myLock = new Object();

    private static final String JOB_DAILY_PREDICTIVE_UPDATE = "JOB_DAILY_PREDICTIVE_UPDATE";
    private static FirebaseJobDispatcher sDispatcher;

    /**
     * Does not open the database; when openDatabase is true it only posts the job-tuning call to
     * the calling thread's Looper, which new Handler() requires that thread to have, to run 60000
     * ms later.
     */
    public PredictiveAppsProvider2(Context context, boolean openDatabase) {
        Handler mUpdateHandler = new Handler();

        if (openDatabase)
            mUpdateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // schedule or cancel the predictive job after one minute
                    SettingsActivity.Settingsfragment.tunePredictiveJob(context, true);
                }
            }, 60 * 1000);
    }


    /**
     * Used when the system instantiates the provider; all setup happens in onCreate.
     */
    public PredictiveAppsProvider2() {
    }
    /**
     * Lazily creates one dispatcher backed by Google Play services and reuses it for every later
     * schedule or cancel.
     */
    public static  FirebaseJobDispatcher getJobDispatcher(Context context) {
        if (sDispatcher == null) {
            sDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return sDispatcher;
    }
    /**
     * Schedules the recurring DailyScoringUpdate job. The execution window of 3600 to 7199 seconds
     * lets it run between one and just under two hours after each scheduling, setReplaceCurrent
     * swaps out any job with the same tag, and Lifetime.FOREVER keeps it across device reboots.
     */
    public static  void startDailyUpdate(Context context) {
        LogUtil.d(TAG, "order job daily  recurrent job");
        Job job = getJobDispatcher(context).newJobBuilder()
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(60 * 60, 2 * 60 * 60 - 1))
                .setReplaceCurrent(true)
                .setLifetime(Lifetime.FOREVER)
                .setService(DailyScoringUpdate.class)
                .setTag(JOB_DAILY_PREDICTIVE_UPDATE)
                .build();
        // getJobDispatcher above has just set sDispatcher, so the static field is non-null here.
        sDispatcher.schedule(job);
    }
    /**
     * cancelAll cancels every job of this dispatcher, not only the one tagged
     * JOB_DAILY_PREDICTIVE_UPDATE.
     */
    public static  void stopDailyUpdate(Context context) {
        getJobDispatcher(context).cancelAll();
    }


   /**
    * Opens predictive_app.db at version 2 and creates the three tables the first time the file is
    * created.
    */
   private  class PredictiveAppDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "predictive_app.db";
        private static final int DATABASE_VERSION = 2;

        public PredictiveAppDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failing statement is only printed, so the tables after it in this block are not
            // created and the database still opens.
            try {
                db.execSQL(SQL_CREATE_TABLE_LOG);
                db.execSQL(SQL_CREATE_TABLE_SUMMARY);
                db.execSQL(SQL_CREATE_TABLE_DEFAULT);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // no schema migration
        }
    }

    /**
     * Replaces the shared prediction list directly with the given apps in order, without touching
     * the database; each becomes a key for the current user through buildComponentKey.
     */
    public static void setDefaultApps(List<PredictedApp> apps){
        List<ComponentKeyMapper<AppInfo> > defaultApps = new ArrayList<>();
        for(PredictedApp app: apps){
            ComponentKeyMapper<AppInfo> comp= new ComponentKeyMapper<>(buildComponentKey(app.component));
            defaultApps.add(comp);
        }
        sPredictedApps=defaultApps;
    }
    /**
     * Only when no list has been set or it is empty does it issue the "load_predictive" call
     * through the launcher settings helper; otherwise it does nothing.
     */
    public static void checkDefaultApps(ContentResolver resolver){
        if(sPredictedApps ==null || sPredictedApps.size()==0) {
            LauncherSettings.Settings.call( resolver, "load_predictive" );
        }
    }

    /**
     * Initializes the content provider when it is created.
     */
    @Override
    public boolean onCreate() {
        LogUtil.setBuildConfigDebug(false);
        final Context context = getContext();
        LogUtil.d(TAG,"initProvider");
        // Opens the shared database as the provider is created, so the job service and later calls
        // find mDBHelper and mDataBase set; onCreate then reports success by whether a handle was
        // obtained.
        createDb(context);
        return mDataBase!=null ;
    }

    /**
     * getWritableDatabase creates the file and runs the helper's onCreate on first use;
     * write-ahead logging lets prediction reads proceed while another thread writes. It replaces
     * the static fields, so it affects every instance.
     */
    private void createDb(Context context) {
        mDBHelper = new PredictiveAppDbHelper(context);
        mDataBase = mDBHelper.getWritableDatabase();
        mDataBase.enableWriteAheadLogging();
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;


    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Handles the "setDefaultPredictive" call, which stores the default predictive apps
     * in the database when suggested apps are enabled.
     * @param method, is the call name method
     * @param commande, not used
     * @param bundle, holds the list of default apps
     * @return null
     */
    @Override
    @Nullable
    public Bundle call(String method, String commande, Bundle bundle) {

        // Any other method name, or suggested apps being disabled, makes the call return null
        // without storing the bundle.
        if (Settings.isSuggestedAppEnabled(getContext()) && method.equals("setDefaultPredictive")) {
            // Reopens the shared database when a static handle is missing, before the insert is
            // queued.
            if (mDBHelper == null || mDataBase == null) {
                createDb(getContext());
            }
            // insertDefaultApps works on its own thread, so call returns before any row is
            // written.
            insertDefaultApps(bundle);
        }
        return null;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }


    /**
     * manage delete table when a app uninstalled
     * @param componentName
     */
    public void deleteDataWhenUninstallApp(final  ComponentName componentName) {
        // With no open database nothing is deleted; default_apps rows for the component are left
        // in place in every case.
        if (mDataBase == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread but waits for this instance's lock, so it cannot interleave
                // with a launch being logged or predictions being read through the same instance.
                synchronized (myLock) {
                    if (componentName != null) {
                        // Log and summary rows use the same "package class" key, so one identifier
                        // clears both tables.
                        String componentIdentifier = buildComponentString(componentName);
                        int deletedLogs = mDataBase.delete(TABLE_LOG, ID_APP + " = ?", new String[]{componentIdentifier});
                        int deletedSummaries = mDataBase.delete(TABLE_SUMMARY, ID_APP + " = ?", new String[]{componentIdentifier});
                        LogUtil.d(TAG, "deleteLog :" + deletedLogs + "  deleteSummary :" + deletedSummaries);
                    }
                }
            }
        }).start();

    }

    @Override

    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }



    /**
     * Logs one launch of the component on a background thread: appends a row with the current
     * local time and day of week, then recomputes its hourly score. A null component is ignored.
     */
    public void updateComponentCount(Context context, ComponentName componentName) {
        new Thread(new Runnable() {
          @Override
          public void run() {
              synchronized (myLock) {
                  if (componentName != null) {
                      SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                      Calendar calendar = Calendar.getInstance();
                      int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
                      String id_app = buildComponentString(componentName);
                      ContentValues contentValues = new ContentValues();
                      contentValues.put(TIMESTAMP, dataFormat.format(calendar.getTime()));
                      contentValues.put(DAYWEEK, dayWeek);
                      contentValues.put(ID_APP, id_app);

                      // insert returns the new row id, or -1 when SQLite rejects the row; the
                      // hourly update runs in both cases.
                      long rowId = mDataBase.insert(TABLE_LOG, null, contentValues);
                          LogUtil.d(TAG, "table_log rowId insert :" + String.valueOf(rowId));
                          // Runs after the insert and inside the same lock, so the count it reads
                          // includes this launch.
                          updateHourSummary(componentName);

                  }
              }
          }
        }).start();
    }


    /**
     * insertDefaultApps
     * inserts the default apps of the bundle into table default_apps of dataBase predictive_app.db
     * and then refreshes the predictions
     *
     * @param bundle
     */
    public void insertDefaultApps(final Bundle bundle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (myLock) {
                    // A missing bundle, missing key or empty list makes the thread end without
                    // recomputing predictions.
                    if(bundle !=null  && bundle.get(DEFAULT_APPS)!=null) {
                        ArrayList<String> defaultApps = bundle.getStringArrayList(DEFAULT_APPS);
                        if(defaultApps != null && defaultApps.size()!=0) {

                            ContentValues contentValues = null;
                            for (String app : defaultApps) {
                                contentValues = new ContentValues();
                                contentValues.put(ID_APP, app);
                                Cursor cursorIdApp = null;
                                try {
                                    // id_app is the primary key, so this existence check keeps an
                                    // already stored default from hitting a constraint failure on
                                    // insert.
                                    cursorIdApp = mDataBase.query(TABLE_DEFAULT_APPS, null, "" + ID_APP + " = ? ", new String[]{app},
                                            null, null, null);
                                    if (!cursorIdApp.moveToFirst()) {
                                        mDataBase.insert(TABLE_DEFAULT_APPS, null, contentValues);
                                        LogUtil.d(TAG, TABLE_DEFAULT_APPS + " defaultApps insert :" + app);
                                    }

                                } catch (Exception e) {
                                    // A failure on one app is reported and the loop goes on with
                                    // the next one.
                                    TrackingUtils.getInstance().logException(e);
                                }
                                finally {
                                    if(cursorIdApp!=null)
                                    cursorIdApp.close();
                                }
                            }
                            // Predictions are recomputed once after all inserts; the new thread
                            // must take this same lock to read, so it waits until these inserts
                            // are done and sees the new defaults.
                            getPredictionsAsync(null);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * updateHourSummary() of table table_summary of dataBase predictive_app.db
     * sets the hourly scoring of the app to its number of launches during the last hour
     *
     * @param componentName
     */
    public void updateHourSummary(ComponentName componentName) {

        // Counts this app's log rows newer than one hour before now and upserts that count with
        // the current time as its hourly timestamp. Example: at 14:20 with launches logged at
        // 13:10, 13:30 and 14:20, the limit is 13:20 and scoring_hour becomes 2.
        if (componentName == null) return;
        String id_app = buildComponentString(componentName);
        Calendar calendar = Calendar.getInstance();
        // Keeps the unshifted time for the hourly timestamp, since calendar is moved back an hour
        // next.
        Calendar calendarInitial = (Calendar) calendar.clone();
        calendar.add(Calendar.HOUR, -1);

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeLimit = dataFormat.format(calendar.getTime());
        Cursor cursor = null;

        try {
            cursor = mDataBase.query(TABLE_LOG, null, ID_APP + " = ? AND " + TIMESTAMP + " > ?", new String[]{id_app, timeLimit}, null, null, null);
            LogUtil.d(TAG, "From " + TABLE_LOG + " count within hour " + id_app + " : " + String.valueOf(cursor.getCount()));
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID_APP, id_app);
            contentValues.put(SCORING_HOUR, cursor.getCount());
            contentValues.put(TIMESTAMP_SCORING_HOUR, dataFormat.format(calendarInitial.getTime()));
            String[] id_args = {id_app};
            String Where_id_app = ID_APP + "= ?";
            // Do an "update (row)" then check if the number of rows affected > 0.else do a "insert (row)"
            if (mDataBase.update(TABLE_SUMMARY, contentValues, Where_id_app, id_args) == 0) {
                // A newly inserted row gets only the hourly columns; its scoring_day and
                // timestamp_day stay NULL until the daily job counts the app.
                mDataBase.insertWithOnConflict(TABLE_SUMMARY, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            LogUtil.d(TAG, "update " + TABLE_SUMMARY + " counter scoring");

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            // Rethrows after logging, so a failure propagates out of the launch-logging thread.
            throw e;
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
    }


    /**
     * deletes the entries of table_log older than the computed limit: the start of the 48-hour
     * window that reviseScoringDays counts
     */
    private static void clearOld() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, -48);
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeLimit = dataFormat.format(calendar.getTime());
        int row_affected_summary = -1;

        try {
            // Runs after updateDaySummary in the job, so the 48-hour count has already been taken;
            // a row exactly at the limit is kept because the comparison is strict.
            row_affected_summary = mDataBase.delete(TABLE_LOG, TIMESTAMP + " < ?", new String[]{timeLimit});
            LogUtil.d(TAG, "clear old entries  : " + row_affected_summary);
        } catch (Exception e) {
            // Failures are logged and reported but not rethrown, so the job still completes.
            LogUtil.e(TAG, e.getMessage());
            TrackingUtils.getInstance().logException(e);

        }

    }

    /**
     * Uses one captured time for all three steps, and their order matters. reviseScoringDays first
     * stamps every app launched in the last 48 hours with the current time, so the later reset,
     * which only touches day timestamps more than 24 hours old, hits only rows no run has
     * refreshed in that time; the final delete then drops rows whose day and hour scores are both
     * zero.
     */
    private static void updateDaySummary() {
        LogUtil.d(TAG, "updateDailyPredictive");
        Calendar calendar = Calendar.getInstance();
        reviseScoringDays(calendar);
        reviseOldScoringHours(calendar);

        reviseOldScoringDaysOthers(calendar);

    }


    /**
     * Zeroes the hourly score of every app whose latest logged launch was more than an hour before
     * the given time, leaving its timestamp as it was. Example: with a job at 14:00, an app last
     * launched at 12:45 is reset to 0, while one launched at 13:15 keeps its count.
     */
    private static void reviseOldScoringHours(Calendar calendarInit) {
        LogUtil.d(TAG, "ScoringHours");
        int row_affected_log;
        Calendar calendar = (Calendar) calendarInit.clone();
        Calendar calendarInitial = (Calendar) calendarInit.clone();
        calendarInitial.add(Calendar.HOUR, -1);
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeLimit = dataFormat.format(calendarInitial.getTime());
        ContentValues contentValues = new ContentValues();
        contentValues.put(SCORING_HOUR, 0);
        try {
            row_affected_log = mDataBase.update(TABLE_SUMMARY, contentValues, TIMESTAMP_SCORING_HOUR + " < ?", new String[]{timeLimit});
            LogUtil.d(TAG, "old HOUR SUMMARY entries reset (O count)  : " + row_affected_log);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            TrackingUtils.getInstance().logException(e);
        }
    }

    /**
     * Zeroes the daily score and moves its timestamp to the given time for rows whose day
     * timestamp is more than 24 hours old, then deletes every row with both scores at 0. A row
     * whose scoring_hour is still above 0 survives with a zero day score, and rows with NULL
     * scores match neither statement because comparisons with NULL are never true in SQL.
     */
    private static void reviseOldScoringDaysOthers(Calendar calendarInit) {
        Calendar calendar = (Calendar) calendarInit.clone();
        Calendar calendarInitial = (Calendar) calendarInit.clone();
        calendarInitial.add(Calendar.HOUR, -24);
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeLimit = dataFormat.format(calendarInitial.getTime());
        ContentValues contentValues = new ContentValues();
        contentValues.put(SCORING_DAY, 0);
        contentValues.put(TIMESTAMP_SCORING_DAY, dataFormat.format(calendar.getTime()));

        try {
            mDataBase.update(TABLE_SUMMARY, contentValues, TIMESTAMP_SCORING_DAY + " < ? ", new String[]{timeLimit});
            int deletedNonDefaults = mDataBase.delete(TABLE_SUMMARY, "scoring_day = 0 AND scoring_hour = 0 ", null);
            LogUtil.d(TAG, "nb deleted from TABLE SUMMARY : " + deletedNonDefaults);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            TrackingUtils.getInstance().logException(e);
        }
    }

    /**
     * Counts each app's log rows strictly between 48 hours before the given time (two one-day
     * steps back) and that time, and upserts each count with the given time as its day timestamp.
     * Example: at 14:00, an app logged three times since 14:00 two days earlier gets scoring_day
     * 3; apps with no rows in the window are not touched here.
     */
    private static void reviseScoringDays(Calendar calendarInitial) {
        LogUtil.d(TAG, "ScoringDays");
        Calendar calendar = (Calendar) calendarInitial.clone();
        Calendar calendarDeb = (Calendar) calendarInitial.clone();
        calendarDeb.add(Calendar.HOUR, 0);

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String endHour = dataFormat.format(calendarDeb.getTime());
        calendarDeb.add(Calendar.DAY_OF_YEAR, -1);
        calendarDeb.add(Calendar.DAY_OF_YEAR, -1);
        String startDay = dataFormat.format(calendarDeb.getTime());
        Cursor cursor = null;
        String SQL = "SELECT " + ID_APP + "," + "COUNT(*) FROM " + TABLE_LOG + " WHERE " +
                TIMESTAMP + " > ?" +
                " AND " +
                TIMESTAMP + " < ?" +
                " GROUP BY " + ID_APP +
                " ORDER BY COUNT(*) DESC";

        try {
            cursor = mDataBase.rawQuery(SQL, new String[]{startDay, endHour});
            ContentValues contentValues = null;

            while (cursor.moveToNext()) {

                LogUtil.d(TAG, "Daily count :" + cursor.getString(0) + " : " + cursor.getString(1));
                contentValues = new ContentValues();
                String[] id_args = {cursor.getString(0)};
                contentValues.put(ID_APP, id_args[0]);
                // The count arrives as a string; the INTEGER column's affinity stores it as a
                // number, so ORDER BY scoring_day sorts numerically.
                contentValues.put(SCORING_DAY, cursor.getString(1));
                contentValues.put(TIMESTAMP_SCORING_DAY, dataFormat.format(calendar.getTime()));

                String Where_id_app = ID_APP + " = ?";
                if (mDataBase.update(TABLE_SUMMARY, contentValues, Where_id_app, id_args) == 0) {
                    mDataBase.insertWithOnConflict(TABLE_SUMMARY, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            TrackingUtils.getInstance().logException(e);
            // Rethrows after reporting, which ends updateDaySummary before the hourly and
            // stale-day resets run.
            throw e;
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
    }

    /**
     * Returns the list stored now, not the one being computed: when alreadyLoaded is true a
     * background recomputation with the given exclusions starts, and its result is visible only to
     * later callers. With alreadyLoaded false nothing is computed and the result may be null.
     */
    public List<ComponentKeyMapper<AppInfo>> getPredictions(boolean alreadyLoaded,
                                                            @Nullable List<ComponentKeyMapper<AppInfo>> excledKeyFromPref) {
        if (alreadyLoaded  ) {
            getPredictionsAsync(excledKeyFromPref);
        }
        return sPredictedApps;
    }

    /**
     * Same as the two-argument form with no exclusions.
     */
    public List<ComponentKeyMapper<AppInfo>> getPredictions(boolean alreadyLoaded) {
        if (alreadyLoaded ) {
            getPredictions(true, null);
        }
        return sPredictedApps;
    }


    /**
     * getPredictionsAsync
     * computes in background the predicted apps from the daily, hourly and default apps
     *
     * @param excldKey apps to leave out of the daily and hourly predictions
     */
    private void getPredictionsAsync(List<ComponentKeyMapper<AppInfo>> excldKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
               List<ComponentKeyMapper<AppInfo>> predictedApps = new ArrayList<ComponentKeyMapper<AppInfo>>();
               // The call order sets priority: up to two daily picks first, then hourly picks up
               // to five, then defaults fill what is left. Example: daily gives A and B, hourly
               // rows are A and C, defaults are D, E and A; A is skipped as already listed and the
               // list ends as A, B, C, D, E.
               getDayPrediction(predictedApps, 2,excldKey);
               getHourPrediction(predictedApps, excldKey);
               // Defaults are compared only with apps already chosen, not with the exclusion list.
               getDefaultApps(predictedApps);
               // The list is built privately and published in one assignment, so readers never see
               // a half-filled list.
               sPredictedApps = predictedApps;
            }
        }).start();
    }

    /**
     * getDayPrediction
     * from table table_summary of dataBase predictive_app.db
     *
     * @param listApps to consider
     * @param max      number of apps  to be consider
     */
    public List<ComponentKeyMapper<AppInfo>> getDayPrediction(@NonNull List<ComponentKeyMapper<AppInfo>> listApps, final int max,@Nullable List<ComponentKeyMapper<AppInfo>> excldKey) {

        // Without an open database the list comes back unchanged.
        if (mDataBase == null) return listApps;

        synchronized (myLock) {
            Cursor cursor = null;
            String app_predict;
            ArrayList<String> alreadyConsid = new ArrayList<>();
            // Excluded apps become "package class" strings so they can be compared with id_app
            // values.
            addComponentKeyMapperToPredictiveKey(alreadyConsid, excldKey);
            try {
                // SELECT *FROM table_summary ORDER BY scoring_day DESC LIMIT 5;
                cursor = mDataBase.query(TABLE_SUMMARY, null, null, null, null, null, SCORING_DAY +" DESC", "5");
                // Only the top five rows are read, so an excluded row still uses up one of them;
                // max is compared with the whole list, so entries already in listApps count toward
                // it. SQLite orders NULL below every value, so rows whose scoring_day is still
                // NULL come last.
                while (cursor.moveToNext()) {
                    app_predict = cursor.getString(cursor.getColumnIndex(ID_APP));
                        if (!alreadyConsid.contains(app_predict)) {
                            listApps.add(new ComponentKeyMapper<>(buildComponentKey(cursor.getString(cursor.getColumnIndex(ID_APP)))));
                        }
                    if (listApps.size() >= max) {
                        LogUtil.d(TAG, "Daily : found " + max + " apps" );
                        break;
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            finally {
                if(cursor!=null)
                cursor.close();
            }
            return listApps;
        }
    }

    /**
     * getDefaultApps
     * from table default_apps of dataBase predictive_app.db
     *
     * @param listApps = to consider
     */
    public void getDefaultApps(@NonNull List<ComponentKeyMapper<AppInfo>> listApps) {
        // Appends stored defaults in the table's row order, skipping apps already in the list, and
        // stops after a row once the list holds five or more. Returns without change when the
        // helper was never created.
        if (mDBHelper == null) return;
        final int max=5;
        ArrayList<String> alreadyConsid = new ArrayList<>();
        addComponentKeyMapperToPredictiveKey(alreadyConsid, listApps);
        synchronized (myLock) {
            // The helper hands back the database it already opened in createDb rather than a new
            // connection.
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            Cursor cursor;
            String app_predict;
            cursor = null;
            try {
                cursor = db.query(TABLE_DEFAULT_APPS, null, null, null, null, null, null);
                while (cursor.moveToNext()) {

                    app_predict = cursor.getString(cursor.getColumnIndex(ID_APP));
                        if (!alreadyConsid.contains(app_predict))
                            listApps.add(new ComponentKeyMapper<>(buildComponentKey(cursor.getString(cursor.getColumnIndex(ID_APP)))));

                    if (listApps.size() >= max) {
                        LogUtil.d(TAG, "Daily : found " + max + " apps - default Apps included ");
                        break;
                    }
                }
            } catch (Exception e) {
                throw e;
            }
            finally {
                if(cursor!=null)
                    cursor.close();
            }
        }
    }

    /**
     * getHourPrediction
     * from table table_summary of dataBase predictive_app.db
     * adds the apps with the best hourly scoring until 5 apps are in the list
     */
    public void getHourPrediction(List<ComponentKeyMapper<AppInfo>> listApps, @Nullable List<ComponentKeyMapper<AppInfo>> excldKey) {
        // Reads the ten best hourly scores and appends those not already listed or excluded,
        // stopping after a row once the list holds five or more. Returns without change when the
        // helper was never created.
        if (mDBHelper == null) return;
        final int max=5;
        ArrayList<String> alreadyConsid = new ArrayList<>();
        addComponentKeyMapperToPredictiveKey(alreadyConsid, listApps);
        addComponentKeyMapperToPredictiveKey(alreadyConsid, excldKey);
        synchronized (myLock) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            Cursor cursor = null;
            String app_predict;
            try {
                cursor = db.query(TABLE_SUMMARY, null, null, null, null, null, SCORING_HOUR +" DESC", "10");

                while (cursor.moveToNext()) {
                    app_predict = cursor.getString(cursor.getColumnIndex(ID_APP));
                        if (!alreadyConsid.contains(app_predict))
                            listApps.add(new ComponentKeyMapper<>(buildComponentKey(cursor.getString(cursor.getColumnIndex(ID_APP)))));

                    if (listApps.size() >= max) {
                        LogUtil.d(TAG, "Hourly : found " + max + " apps ");
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                throw e;
            }
            finally {
                if(cursor!=null)
                cursor.close();
            }
        }
    }

    /**
     * adds "package class" of each app to the list of keys
     * @param alreadyConsid
     * @param listApps
     */
    private void addComponentKeyMapperToPredictiveKey(@NonNull ArrayList<String> alreadyConsid, @Nullable List<ComponentKeyMapper<AppInfo>> listApps) {
        // A null list adds nothing, so callers may pass a missing exclusion list.
        if(listApps==null) return;
        for (ComponentKeyMapper<AppInfo> app : listApps) {
            // Joined with a single space like buildComponentString, so the result can match stored
            // id_app values.
            String componentString = app.getPackage() + " " + app.getComponentClass();
            alreadyConsid.add(componentString);
        }
    }

// ************ Helpers method builder ComponentKey

    public String buildStringFromAppList(List<PredictedApp> listApps) {
        String allPredictions = "";
        for (PredictedApp app : listApps) {
            allPredictions += buildComponentString(app.component) + "\n";
        }
        if (allPredictions.length() != 0) {
            allPredictions = allPredictions.substring(0, allPredictions.length() - 1);
        }
        return allPredictions;
    }

    /**
     * The key format used in every table: package and class separated by one space.
     */
    public static String buildComponentString(ComponentName componentName) {
        return componentName.getPackageName() + " " + componentName.getClassName();
    }

    /**
     * Reverses buildComponentString by splitting on spaces and using the first two parts, so a
     * string with no space throws ArrayIndexOutOfBoundsException.
     */
    private static ComponentName buildComponentFromString(String componentSA) {

        String[] componentStr = componentSA.split(" ");
        ComponentName componentName = new ComponentName(componentStr[0], componentStr[1]);
        return componentName;
    }

    public static ComponentKey buildComponentKey(String componentSA) {
        ComponentName componentName = buildComponentFromString(componentSA);
        return buildComponentKey(componentName);

    }

    /**
     * Ties the component to the user the current process runs as.
     */
    public static ComponentKey buildComponentKey(ComponentName componentName) {
        return new ComponentKey(componentName, android.os.Process.myUserHandle());
    }

    public PredictedApp createPredictedApp(ComponentName component, long lastTimeUsed) {
        return new PredictedApp(component);
    }

    //****************************  helpers for job
    public static class DailyScoringUpdate extends JobService {
        /**
         * Runs the daily recomputation and then prunes old log rows only when the provider has
         * created the shared helper in this process; otherwise it only logs. Returning false tells
         * the dispatcher that no work continues after this method.
         */
        @Override
        public boolean onStartJob(JobParameters params) {
            if (mDBHelper != null) {
                PredictiveAppsProvider2.updateDaySummary();
                PredictiveAppsProvider2.clearOld();
                jobFinished(params, false);
            } else {
                LogUtil.d(TAG, "debhelper is null - job cancelled  ");
            }
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters job) {
            // Returning false asks the dispatcher not to retry an interrupted run.
            return false;
        }
    }

    /**
     * Inner class, so each instance is tied to a provider instance; it carries only the component.
     */
    public class PredictedApp {

        public ComponentName component;

        public PredictedApp(ComponentName componentName) {
            component = componentName;
        }
    }

}
