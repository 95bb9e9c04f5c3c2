/*
 * Fetches Firebase Remote Config in a scheduled background job and applies the new values.
 * onStartJob picks a cache expiration from developer mode and the job's ORDER_TYPE extra, then
 * starts a thread that calls fetch and returns at once. The listeners call jobFinished with no
 * reschedule. On success, activateFetched runs before updateConstantStrategy so the strategy reads
 * the fetched values rather than the old ones, and startStrategy re-draws analytics activation
 * only when a value changed and TrackingUtils reports Firebase enabled.
 */
package com.telmera.wikotracking;

import android.support.annotation.NonNull;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigFetch extends JobService {
    private static final String TAG = "RemoteConfigFetch";

    @Override
    public boolean onStartJob(final JobParameters job) {

        long cacheExpirationSecond = 0;

        Log.d(TAG, "start job RemoteConfigFetch");

        String orderType = null;
        // A job with no extras, or no ORDER_TYPE, leaves orderType null, so only developer mode
        // can force a zero cache expiration.
        if(job.getExtras() != null && job.getExtras().getString(RemoteConfig.ORDER_TYPE) != null){
            orderType = job.getExtras().getString(RemoteConfig.ORDER_TYPE);
            Log.d(TAG, orderType);
        }

        // If in developer mode cacheExpiration is set to 0 otherwise it's set to frequency * 3600
        // or if its the first time the app is launched
        if(RemoteConfig.getInstance(this).getFireBaseRemoteConfig().getInfo().getConfigSettings().isDeveloperModeEnabled() ||
                RemoteConfig.JOB_FETCH_FIREBASE_REMOTE_CONFIG_INITIAL_FETCH.equals(orderType)){
            // A zero expiration makes fetch ignore cached values and go to the network, which the
            // first-launch job needs because no values have been fetched yet.
            cacheExpirationSecond = 0;
        } else {
            // With the default frequency of 24 this gives 86400 seconds, so values fetched less
            // than one period ago are served from the cache.
            cacheExpirationSecond = RemoteConfig.getFrequency() * 3600;
        }

        Log.d(TAG, "cache expiration : " + cacheExpirationSecond);

        // The anonymous Runnable can only capture an effectively final local, so the computed
        // value is copied here.
        final long finalCacheExpiration = cacheExpirationSecond;
        Thread t =new Thread(new Runnable() {
            @Override
            public void run() {
                final FirebaseRemoteConfig firebaseRemoteConfig = RemoteConfig.getInstance(RemoteConfigFetch.this).getFireBaseRemoteConfig();
                firebaseRemoteConfig.fetch(finalCacheExpiration)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                TrackingUtils.getInstance().logException(exception);
                                if(exception.getMessage() != null){
                                    Log.e(TAG,  exception.getMessage());
                                }
                                else
                                {
                                    Log.e(TAG,  "exception sans message");
                                }
                                jobFinished(job, false);
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.d(TAG,"fetch return success : "+task.isSuccessful());
                                if(task.isSuccessful()){
                                    firebaseRemoteConfig.activateFetched();
                                    // Returns true only if ratio or frequency actually changed; a
                                    // frequency change also cancels and reschedules the periodic
                                    // job inside that call.
                                    if(RemoteConfig.getInstance(RemoteConfigFetch.this).updateConstantStrategy())
                                    {
                                        if(TrackingUtils.isFirebaseEnabled())
                                        {
                                            RemoteConfig.getInstance(RemoteConfigFetch.this).startStrategy(RemoteConfigFetch.this);
                                        }
                                    }
                                }
                                else {
                                    Log.d(TAG,"fetch failed ");
                                    if(task.getException() != null){
                                        TrackingUtils.getInstance().logException(task.getException());
                                        if(task.getException().getMessage() != null){
                                            Log.e(TAG,  task.getException().getMessage());
                                        }
                                        else
                                        {
                                            Log.e(TAG,  "exception sans message");
                                        }
                                    }
                                }
                                // Called on both outcomes so the dispatcher releases the job;
                                // false asks for no retry.
                                jobFinished(job, false);
                            }
                        });
            }
        });
        t.start();
        // Returning true tells the dispatcher the work goes on asynchronously until jobFinished is
        // called.
        return true; // Work will continue
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False means a job stopped before finishing is not rescheduled.
        return false;
    }
}
