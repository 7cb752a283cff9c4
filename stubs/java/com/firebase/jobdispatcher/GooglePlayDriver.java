// Stand-in for the Firebase JobDispatcher's GooglePlayDriver: no Play services scheduler exists here, so a job
// becomes an AlarmManager alarm at the start of its execution window that starts the job's service with the job's
// tag and extras (JobService hands them to onStartJob). cancel(tag) cancels that alarm.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class GooglePlayDriver implements Driver {
    private static final String TAG = "GooglePlayDriver";
    // Alarms by job tag, so that cancel(tag) finds the one to cancel.
    private static final HashMap<String, PendingIntent> sScheduled = new HashMap<String, PendingIntent>();
    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void schedule(Job job) {
        Log.d(TAG, "schedule " + job.getTag() + " in " + job.getTrigger().getWindowStart() + " s");
        Intent intent = new Intent(mContext, job.getService());
        intent.setAction(JobService.ACTION_EXECUTE);
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        intent.putExtra(JobService.EXTRA_EXTRAS, job.getExtras());
        PendingIntent operation = PendingIntent.getService(mContext, job.getTag().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        synchronized (sScheduled) {
            PendingIntent old = sScheduled.get(job.getTag());
            if (old != null && job.shouldReplaceCurrent()) {
                alarmManager.cancel(old);
            }
            // Fires once at the window start; window end, recurrence and lifetime are ignored,
            // unlike Play services' scheduler.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + job.getTrigger().getWindowStart() * 1000L, operation);
            sScheduled.put(job.getTag(), operation);
        }
    }

    @Override
    public void cancel(String tag) {
        Log.d(TAG, "cancel " + tag);
        PendingIntent operation;
        synchronized (sScheduled) {
            operation = sScheduled.remove(tag);
        }
        if (operation != null) {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(operation);
        }
    }
}
