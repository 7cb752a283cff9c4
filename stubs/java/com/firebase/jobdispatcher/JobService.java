// Stand-in for the Firebase JobDispatcher's JobService: a Service; starting it with a job's tag and extras (as
// GooglePlayDriver's alarm does) hands the job to onStartJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class JobService extends Service {
    private static final String TAG = "JobService";
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    public abstract boolean onStartJob(JobParameters job);

    /**
     * Never called in this stub; the JobDispatcher calls it when a running job must stop.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
            JobParameters job = new JobParameters(intent.getStringExtra(EXTRA_TAG), extras);
            Log.d(TAG, "onStartJob " + job.getTag() + " " + getClass().getName());
            if (!onStartJob(job)) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
