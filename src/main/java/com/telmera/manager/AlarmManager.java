/*
 * Keeps named periodic tasks in one process-wide instance, mapped by tag. Each Alarm stores its
 * last run time under LAST_RUN in a SharedPreferences file named after its tag, so the timing
 * survives process restarts. Nothing here schedules work: callers register with newAlarm and later
 * poll tryRun or tryRunAll, and a task runs only when polled after its delay has passed.
 * getInstance creates the instance lazily without synchronization.
 */
package com.telmera.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmera.utils.LogUtil;

import java.util.Collection;
import java.util.HashMap;

public class AlarmManager {

    private static final String TAG = "AlarmManager";

    private static final String LAST_RUN = "LAST_RUN";

    /**
     * Holds the Context given on the first getInstance call; contexts passed later are ignored.
     */
    private static AlarmManager mInstance;
    private Context mContext;
    private HashMap<String,Alarm> mAlarms;

    public static AlarmManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AlarmManager(context);
        }
        return mInstance;
    }

    public Alarm newAlarm(String tag, long delay, Runnable runnable) {

        // 添加到Hashmap
        Alarm alarm;
        // Registering a tag that already exists returns the existing alarm and ignores the new
        // delay and runnable; setAlarmDelay is the way to change a delay.
        if (mAlarms.containsKey(tag)) {
            alarm = mAlarms.get(tag);
        } else {
            alarm = new Alarm(mContext, tag, delay, runnable);
            mAlarms.put(tag,alarm);

            LogUtil.i(TAG, "Alarm \'" + tag + "\' enabled with cycle: " + delay + "ms");
        }
        return alarm;
    }

    private AlarmManager(Context context) {
            mContext = context;
            mAlarms = new HashMap<>();
    }

    /**
     * An unknown tag is ignored and no alarm is created.
     */
    public void setAlarmDelay(String tag, long delay) {
        if (mAlarms.containsKey(tag)) {
            mAlarms.get(tag).setDelay(delay);
        }
    }

    public void tryRunAll() {
        tryRun(null);
    }

    public void tryRun(String tag) {
        if (mAlarms == null || mAlarms.size() <= 0) return;
        // A null tag means every registered alarm is polled.
        if (tag != null) {
            Alarm alarm = mAlarms.get(tag);
            if (alarm != null) {
                alarm.tryRun();
            }
        } else {
            Collection<Alarm> values = mAlarms.values();
            for (Alarm a : values) {
                a.tryRun();
            }
        }
    }

    public class Alarm {

        private long mDelay;
        private Context mContext;
        private Runnable mRunnable;
        private String mTag;

        public Alarm(Context context, String tag, long delay, Runnable runnable) {
            mContext = context;
            mTag = tag;
            mDelay = delay;
            mRunnable = runnable;
            // A new alarm stamps the current time, so the first run waits a full delay instead of
            // firing right away; a time stored by an earlier process is kept.
            if (mContext != null && mTag != null && mContext.getSharedPreferences(mTag, 0).getLong(LAST_RUN, 0) == 0) {
                saveLastRun();
            }
        }

        public void setDelay(long delay) {
            mDelay = delay;
        }

        /**
         * The time is saved only after run() returns, so if the runnable throws, the alarm stays
         * due and is retried on the next poll.
         */
        public void tryRun() {
            if (mRunnable != null && isRunnable()) {
                mRunnable.run();
                saveLastRun();
                LogUtil.i(TAG, "Alarm \'" + mTag + "\' run...");
            }
        }

        /**
         * Due when no time is stored or when the elapsed time is strictly greater than the delay.
         * Example: delay 60000 ms, last run 60000 ms ago, so not due; at 60001 ms it is due.
         * Because the constructor stamps a time, lastRun is 0 only if the file was cleared.
         */
        private boolean isRunnable() {
            boolean isRun = false;
            if (mContext != null && mTag != null) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mTag, 0);
                long lastRun = sharedPreferences.getLong(LAST_RUN, 0);
                long time = System.currentTimeMillis() - lastRun;
                if (lastRun == 0 || time > mDelay) {
                    isRun = true;
                }
            }
            return isRun;
        }

        private void saveLastRun() {
            if (mContext != null && mTag != null) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mTag, 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(LAST_RUN, System.currentTimeMillis());
                // commit() writes synchronously, so the stamp is on disk before tryRun logs the
                // run.
                editor.commit();
            }
        }
    }
}
