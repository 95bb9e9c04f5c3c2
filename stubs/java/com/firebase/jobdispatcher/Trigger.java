/* Replacement for the Firebase JobDispatcher (not served): runs each job by starting its JobService. */
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final JobTrigger NOW = new JobTrigger(0, 0);

    /** Runs the job once windowStart seconds have passed (and before windowEnd). */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        // windowEnd is kept but never read, so the stub driver starts the job once windowStart has
        // passed.
        return new JobTrigger(windowStart, windowEnd);
    }
}
