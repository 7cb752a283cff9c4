// Stand-in for the Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and hands scheduling and
// cancelling to its Driver (GooglePlayDriver's stand-in works through AlarmManager).
package com.firebase.jobdispatcher;

import android.util.Log;

public class FirebaseJobDispatcher {
    private static final String TAG = "FirebaseJobDispatcher";
    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        Log.d(TAG, "mustSchedule " + job);
        mDriver.schedule(job);
    }

    public void cancel(String tag) {
        Log.d(TAG, "cancel " + tag);
        mDriver.cancel(tag);
    }
}
