/*
 * Schedules two local notifications through SDKWarp, removes one, then follows the remaining alarm
 * into MyJobService and checks the notification it posts. AlarmManager holds the schedule, and
 * firing the alarm starts MyJobService. The service's start command builds the notification, so
 * the test creates and starts the service by hand for the notification to appear.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garvitia.android.DH.MainActivity;
import com.welvalia.legendheroes.tw.R;

import org.cocos2dx.lua.fcm.MyJobService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import support.TestSupport;

/** SDKWarp's local notifications through the job dispatcher up to MyJobService's notification. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.game();
    }

    @Test
    public void scheduledJobShowsItsNotificationAndARemovedOneNever() {
        Application app = RuntimeEnvironment.getApplication();
        // The third argument is the delay in seconds, and the fourth is the id the posted
        // notification later carries.
        assertTrue(SDKWarp.addLocalNotification("Energy", "Your energy is full", 60, 7, 0));
        assertTrue(SDKWarp.addLocalNotification("Gift", "A gift waits", 120, 8, 0));
        // Removing id 8 cancels its alarm, so only the 60-second one is left.
        assertTrue(SDKWarp.removeLocalNotification(8));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay becomes elapsed-realtime milliseconds: 60 s gives now + 60000.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), start.getComponent().getClassName());
        // Robolectric doesn't run a started service on its own; building it and calling
        // startCommand runs the job.
        Robolectric.buildService(MyJobService.class, start).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The notification is posted under the id given to addLocalNotification (7).
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.game_notification_icon, n.getSmallIcon().getResId());
        // A channel exists for the notification's channel id, which Android 8 and later require.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
