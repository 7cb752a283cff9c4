// Stand-in for the Firebase JobDispatcher's Job and Job.Builder: the description of a job to schedule.
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.util.Log;

public final class Job {
    private static final String TAG = "Job";
    private Class<? extends JobService> mService;
    private String mTag;
    private boolean mRecurring;
    /**
     * Zero unless set; the library defaults to Lifetime.UNTIL_NEXT_BOOT.
     */
    private int mLifetime;
    private Trigger mTrigger;
    private boolean mReplaceCurrent;
    private Bundle mExtras;

    private Job() {
    }

    public Class<? extends JobService> getService() {
        return mService;
    }

    public String getTag() {
        return mTag;
    }

    public Trigger getTrigger() {
        return mTrigger;
    }

    public boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public String toString() {
        return "Job{tag=" + mTag + ", service=" + (mService == null ? null : mService.getName())
                + ", recurring=" + mRecurring + ", lifetime=" + mLifetime + ", trigger=" + mTrigger
                + ", replaceCurrent=" + mReplaceCurrent + ", extras=" + mExtras + "}";
    }

    public static final class Builder {
        private final Job mJob = new Job();

        public Builder setService(Class<? extends JobService> service) {
            mJob.mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mJob.mTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mJob.mRecurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mJob.mLifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mJob.mTrigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mJob.mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mJob.mExtras = extras;
            return this;
        }

        /**
         * Validates nothing and hands out the same Job on each call, unlike the library, whose
         * build() checks the service and tag and builds a new Job.
         */
        public Job build() {
            Log.d(TAG, "build " + mJob);
            return mJob;
        }
    }
}
