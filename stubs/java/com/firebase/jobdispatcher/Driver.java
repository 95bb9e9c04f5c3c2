/* Replacement for the Firebase JobDispatcher (not served): runs each job by starting its JobService. */
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);

    int cancelAll();
}
