/* Replacement for the Firebase JobDispatcher (not served): runs each job by starting its JobService. */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    /**
     * Both strategies only keep a 30-second wait, with no growth or cap, so every retry waits 30
     * seconds.
     */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(30);

    final int initialBackoffSeconds;

    private RetryStrategy(int initialBackoffSeconds) {
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
