/*
 * Turns a dispatched job's extras into a notification via MGameAlarmManager.showNotification,
 * opening the app's launch activity on tap.
 */
package org.cocos2dx.lua.fcm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import org.cocos2dx.utils.MGameAlarmManager;

/**
 * Runs the local-notification jobs SDKWarp schedules: shows the job's notification, whose tap opens the game.
 */
public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Bundle extras = job.getExtras();
        // The tag must be a decimal integer, or parseInt throws; it becomes the notification id,
        // so a later job with the same tag replaces the one shown.
        String tag = extras.getString("tag");
        Log.d(TAG, "onStartJob " + tag);
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        MGameAlarmManager.showNotification(this, Integer.parseInt(tag), extras.getString("content"),
                extras.getString("title"), extras.getString("content"), open);
        // false: the job's work is already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
