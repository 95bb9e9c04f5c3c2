/* Replacement for the Firebase JobDispatcher (not served): runs each job by starting its JobService. */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts a job's service when its trigger window opens (at once for Trigger.NOW). A job whose
 * window has not opened yet is pending: cancel drops it.
 */
public class GooglePlayDriver implements Driver {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_RECURRING_DELAY = "com.firebase.jobdispatcher.RECURRING_DELAY";
    static final String EXTRA_BACKOFF = "com.firebase.jobdispatcher.BACKOFF";

    /**
     * Pending starts live only in this process's main-thread queue, so a process death loses them,
     * unlike the real driver, where Google Play services keeps scheduled jobs.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sPendingTags = new HashSet<>();

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        // An earlier job with the same tag is always replaced here; the real dispatcher keeps it
        // unless the job sets replaceCurrent.
        cancel(job.tag);
        Intent intent = new Intent(ACTION_EXECUTE).setClass(mContext, job.service)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_BACKOFF, job.retryStrategy.initialBackoffSeconds);
        if (job.extras != null) {
            intent.putExtras(job.extras);
        }
        if (job.recurring) {
            intent.putExtra(EXTRA_RECURRING_DELAY, Math.max(1, job.trigger.windowStart));
        }
        startLater(mContext, intent, job.tag, job.trigger.windowStart);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    static void startLater(Context context, Intent intent, String tag, int delaySeconds) {
        if (delaySeconds <= 0) {
            context.startService(intent);
            return;
        }
        synchronized (sPendingTags) {
            sPendingTags.add(tag);
        }
        sHandler.postAtTime(() -> {
            synchronized (sPendingTags) {
                sPendingTags.remove(tag);
            }
            context.startService(intent);
        }, tag, SystemClock.uptimeMillis() + delaySeconds * 1000L);
    }

    @Override
    public int cancel(String tag) {
        sHandler.removeCallbacksAndMessages(tag);
        synchronized (sPendingTags) {
            sPendingTags.remove(tag);
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    @Override
    public int cancelAll() {
        synchronized (sPendingTags) {
            for (String tag : sPendingTags) {
                sHandler.removeCallbacksAndMessages(tag);
            }
            sPendingTags.clear();
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
