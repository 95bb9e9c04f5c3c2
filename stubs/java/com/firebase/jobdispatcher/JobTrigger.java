/* Replacement for the Firebase JobDispatcher (not served): runs each job by starting its JobService. */
package com.firebase.jobdispatcher;

public class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
