/* Replacement for the Firebase JobDispatcher (not served): runs each job by starting its JobService. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;
    final Bundle extras;
    final JobTrigger trigger;
    final boolean recurring;
    final RetryStrategy retryStrategy;

    private Job(Builder b) {
        service = b.mService;
        tag = b.mTag;
        extras = b.mExtras;
        trigger = b.mTrigger;
        recurring = b.mRecurring;
        retryStrategy = b.mRetryStrategy;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private final FirebaseJobDispatcher mDispatcher;
        private Class<? extends JobService> mService;
        private String mTag;
        private Bundle mExtras;
        private JobTrigger mTrigger = Trigger.NOW;
        private boolean mRecurring;
        private RetryStrategy mRetryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

        Builder(FirebaseJobDispatcher dispatcher) {
            mDispatcher = dispatcher;
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            mRetryStrategy = retryStrategy;
            return this;
        }

        /**
         * Lifetime, replace-current and constraints are ignored in this stub, so a job runs at
         * windowStart whether or not the device is charging or on a network; the real library
         * waits until the constraints hold.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Job build() {
            if (mService == null || mTag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
