/* Replacement for the Firebase JobDispatcher (not served): runs each job by starting its JobService. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns each start by the driver into onStartJob; the service stops once every job it runs has
 * finished. A job finished with needsReschedule runs again after its backoff.
 */
public abstract class JobService extends Service {
    private final Map<JobParameters, Intent> mRunning = new HashMap<>();
    private int mLastStartId;

    public abstract boolean onStartJob(JobParameters job);

    /**
     * Nothing here ever calls onStopJob, so a running job is not stopped early; the real
     * JobService calls it when a job is cancelled or its constraints stop holding.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        if (intent == null || !GooglePlayDriver.ACTION_EXECUTE.equals(intent.getAction())) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        final String tag = intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
        Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        extras.remove(GooglePlayDriver.EXTRA_TAG);
        extras.remove(GooglePlayDriver.EXTRA_RECURRING_DELAY);
        extras.remove(GooglePlayDriver.EXTRA_BACKOFF);
        final Bundle jobExtras = extras;
        JobParameters params = new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public Bundle getExtras() {
                return jobExtras;
            }
        };
        synchronized (mRunning) {
            mRunning.put(params, intent);
        }
        if (!onStartJob(params)) {
            jobFinished(params, false);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Intent intent;
        synchronized (mRunning) {
            intent = mRunning.remove(job);
        }
        if (intent == null) {
            return;
        }
        int recurringDelay = intent.getIntExtra(GooglePlayDriver.EXTRA_RECURRING_DELAY, 0);
        // A retry always waits the initial backoff, which never grows over repeated failures,
        // unlike the exponential strategy in the real library.
        if (needsReschedule) {
            GooglePlayDriver.startLater(getApplicationContext(), intent, job.getTag(),
                    intent.getIntExtra(GooglePlayDriver.EXTRA_BACKOFF, 30));
        } else if (recurringDelay > 0) {
            GooglePlayDriver.startLater(getApplicationContext(), intent, job.getTag(), recurringDelay);
        }
        stopIfIdle();
    }

    private void stopIfIdle() {
        synchronized (mRunning) {
            if (mRunning.isEmpty()) {
                stopSelf(mLastStartId);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
