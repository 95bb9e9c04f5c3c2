package com.telmera.wikotracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.telmera.launcher.R;

import java.util.Map;
import java.util.Random;

/**
 *
 * Firebase Remote Config used to manage the remote configuration of firebase analytics.
 * Firebase analytics collection is enabled or disabled through the ratio parameter
 * (analytics_ratio).
 *
 * Use firebase dashboard to manage ratio.
 *
 */

class RemoteConfig {

    private static final String TAG = RemoteConfig.class.getName();
    static final String FETCH_FREQUENCY = "fetch_frequency";
    static final String ANALYTICS_RATIO = "analytics_ratio";
    static final String ORDER_TYPE = "ORDER_TYPE";
    static final String JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH = "job-initialfetch-firebase-remote-config";

    private static final String JOB_FETCH_FIREBASE_REMOTE_CONFIG = "job-fetch-firebase-remote-config";
    private static boolean activatedLogs = true;

    private static int frequency = 24 ;
    private static int ratio = 100 ;
    static boolean isEnabled;

    private static RemoteConfig mInstance;
    private static FirebaseJobDispatcher sDispatcher;
    private FirebaseRemoteConfig sFirebaseRemoteConfig;

    static int getFrequency(){
        return frequency;
    }

    private void init(){
        try {
            Log.d(TAG,"initializing RemoteConfig ");
            sFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(TrackingUtils.mIsDebug)
                    .build();
            sFirebaseRemoteConfig.setConfigSettings(configSettings);
        } catch (Exception e){
            Log.w(TAG," trouble with firebase RemoteConfig: "+e.getMessage());
        }
    }

    private RemoteConfig(Context context){
        // The dispatcher is static, yet it is replaced each time an instance is constructed.
        sDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        init();

    }

    static int getRatio(){
        return ratio;
    }

    /**
     * This is a lazy singleton with no synchronization. Only the first context passed is used to
     * build the dispatcher.
     */
    static RemoteConfig getInstance(Context context){
        if(mInstance == null){
            mInstance = new RemoteConfig(context);
        }
        return mInstance;
    }

    public FirebaseRemoteConfig getFireBaseRemoteConfig(){
        return sFirebaseRemoteConfig;
    }

    static boolean setRatio(int ratio){
        // An unchanged value returns false before the range check, so "false" means either "no
        // change" or "rejected".
        if(RemoteConfig.ratio == ratio) return false;
        // Only 0 to 100 is accepted; anything outside leaves the previous ratio in place.
        if(ratio < 0 || ratio > 100){
            return false;
        }
        RemoteConfig.ratio = ratio;
        return true;
    }

    static boolean isActivatedLogs() {
        return activatedLogs;
    }

    private void setActivatedLogs(boolean activatedLogs) {
        RemoteConfig.activatedLogs = activatedLogs;
    }

    /**
     * Set to true to enable firebase event.
     * this method enable/disable firebase dispatching, it used by TrackingUtils object.
     * also enable firebase anlytics collection data.
     * @param activatedEvent true / false
     */
    private void setFirebaseEventActivated(boolean activatedEvent){
        setActivatedLogs(activatedEvent);
        // The log flag is updated even when the analytics instance has not been created yet.
        if(TrackingUtils.mFirebaseAnalytics == null) return;
        TrackingUtils.mFirebaseAnalytics.setAnalyticsCollectionEnabled(activatedEvent);
    }

    void initRemote(Context context){
        initRemote(context, null);
    }

    /**
     * Defaults come from the XML resource unless a map is given. They must be set before
     * updateConstantStrategy reads ANALYTICS_RATIO and FETCH_FREQUENCY.
     */
    void initRemote(Context context, Map cloudParams){
        if(cloudParams == null){
            sFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        } else {
            sFirebaseRemoteConfig.setDefaults(cloudParams);
        }
        // Constants are refreshed first so that the periodic window below uses the current
        // frequency.
        getInstance(context).updateConstantStrategy();
        orderInitialfetch();
        orderPeriodicFetch();
    }

    /**
     * Job on start when app is launched for the first time
     */
    private static void orderInitialfetch() {
        // This method is static but uses sDispatcher, so the instance constructor must have run
        // first.
        Log.w(TAG, "send request job scheduled"+ JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH);
        Bundle UpdateExtras = new Bundle();
        UpdateExtras.putString(ORDER_TYPE, JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH);

        // This is a one-off job with no trigger and no recurrence. The ORDER_TYPE extra tells
        // RemoteConfigFetch to bypass the cache.
        Job job = sDispatcher.newJobBuilder()
                .setExtras(UpdateExtras)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setReplaceCurrent(true)
                .setService(RemoteConfigFetch.class)
                .setTag(JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH)
                .build();

        //Schedule Job
        int result = sDispatcher.schedule(job);
        if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
            Log.d(TAG, "Remote Config Job Scheduled Error, result code : " + result);
        }
    }

    /**
     * Job periodic dispatching.
     * don't keep a late run,
     * if connected activate the job.
     */
    private void orderPeriodicFetch(){

        Bundle UpdateExtras = new Bundle();
        UpdateExtras.putString(ORDER_TYPE, JOB_FETCH_FIREBASE_REMOTE_CONFIG);

        int startSeconds = 0;
        int endSeconds = 0;
        Log.d(TAG, "send request job scheduled"+ JOB_FETCH_FIREBASE_REMOTE_CONFIG);

        // check if we are in debug set frequency at min time.
        if(TrackingUtils.mIsDebug){
            // In debug builds the window is fixed at 15 to 28 seconds, whatever the remote
            // frequency is.
            startSeconds =15;
            endSeconds = 28;
        } else {
            startSeconds = 3600 * frequency;
            // Example: frequency 24 gives a window from 86400 to 172799 seconds, so a run falls
            // between one and two periods after the last one.
            endSeconds = (3600 * frequency*2) - 1;
        }

        // Without a dispatcher nothing is scheduled; the extras and window computed above are
        // simply dropped.
        if(sDispatcher == null) return;
        Job  job = sDispatcher.newJobBuilder()
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(UpdateExtras)
                .setRecurring(true) // keep operating until you cancel
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(startSeconds, endSeconds))
                .setService(RemoteConfigFetch.class)
                .setLifetime(Lifetime.FOREVER)
                .setTag(JOB_FETCH_FIREBASE_REMOTE_CONFIG)
                .build();

        //Schedule Job
        int result = sDispatcher.schedule(job);
        if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
            Log.d(TAG, "Remote Config Job Scheduled Error, result code : " + result);
        }

    }

    boolean updateConstantStrategy(){
        // Remote values are read as long and cast to int, and both setters are always called, so
        // ratio and frequency are each checked on every call.
        boolean ratioSet  = setRatio((int)getFireBaseRemoteConfig().getLong(ANALYTICS_RATIO));
        boolean frequencySet  = setFrequency((int)getFireBaseRemoteConfig().getLong(FETCH_FREQUENCY));
        // The periodic job is rebuilt only when the frequency changed, because its execution
        // window is derived from that frequency.
        if (frequencySet)
        {
            // cancelAll cancels every job of this dispatcher, including the initial-fetch job,
            // before the periodic one is scheduled again.
            clearPeriodic();
            orderPeriodicFetch();
        }
        // True when either value changed; the caller uses this to decide whether to rerun the
        // activation draw.
        if (frequencySet || ratioSet)
        {
            return true;
        }
        return false;
    }

    private static boolean setFrequency(int frequency){
        // Values of 1 or less are ignored and the previous frequency, 24 hours by default, is
        // kept.
        if(RemoteConfig.frequency == frequency) return false;
        if (frequency<=1)
        {
            return false;
        }
        RemoteConfig.frequency = frequency;
        return true;
    }

    /** start analytic strategy to (de)activate the analytics collect through Firebase
     * If the saved ratio is 0, firebase analytics is disabled.
     * Otherwise firebase analytics is enabled according to a random draw against the ratio.
     * @return false if ratio is 0, otherwise the result of the random activation
     */
    boolean startStrategy(Context context){
        Log.d(TAG, "startStrategy with ratio " + ratio);
        // A ratio of 0 always disables collection with no random draw.
        if(ratio == 0){
            if(context != null) getInstance(context).setFirebaseEventActivated(false);
            return false;
        }
        return randomActivate(context);
    }

    /**
     * Generate a random number between 0 (inclusive) and 100 (exclusive).
     * Get firebase saved ratio.
     * Set firebase analytics enabled according ratio.
     * log in debug to verify the result.
     * @return true if logs are activated, false otherwise
     */
    private boolean randomActivate(Context context){
        // cursor is in 0..99. With ratio 100 collection is always enabled; with ratio 50, cursors
        // 0 to 49 (50 values) enable it.
        int cursor = (new Random()).nextInt(100);
        // If context is null, activatedLogs is not updated and keeps its previous value, which is
        // what gets returned.
        if(context != null) setFirebaseEventActivated(cursor < ratio);
        Log.d(TAG, "reandom result => ratio :" + ratio + " // activated : " + activatedLogs);
        return activatedLogs;
    }

    void clearPeriodic(){
        Log.d(TAG, "clear periodic fetching");
        if(sDispatcher != null) sDispatcher.cancelAll();
    }
}
