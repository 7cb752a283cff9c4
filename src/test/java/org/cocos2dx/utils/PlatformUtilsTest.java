/*
 * Exercises PlatformUtils' static entry points with a game activity started by TestSupport. Their
 * effects are read through Robolectric shadows rather than from return values alone: toasts,
 * started intents, scheduled alarms, posted notifications and killed processes. Each test first
 * clears shared statics with TestSupport.reset() and then brings up the activity. The tests cover
 * device info, a tip toast and a store link that falls back to a web URL; local notifications that
 * fire once or repeat and are then removed; and three ways of ending the app.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;

import com.garvitia.android.DH.MainActivity;

import garvitia.src.GarviTiaMgameAppActivity;

import java.security.Permission;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import support.TestSupport;

/** PlatformUtils as Lua calls it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {
    private GarviTiaMgameAppActivity mGame;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        mGame = TestSupport.game();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deviceInfoTipsAndOpenAppFallingBackToTheSecondUrl() {
        // The UID must be a lower-case UUID string of 8-4-4-4-12 hex digits.
        assertTrue(PlatformUtils.getUID().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals("1.0", PlatformUtils.getVersionName());

        // The toast is read only after idle(), which runs any work posted to the main looper.
        assertEquals(1, PlatformUtils.showSystemTips("Server busy"));
        TestSupport.idle();
        assertEquals("Server busy", ShadowToast.getTextOfLatestToast());

        // Only a browser is there: the store link has no handler.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Web");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // The market: link then fails, and openApp has to try the second URL.
        shadowOf(mApp).checkActivities(true);
        PlatformUtils.openApp("market://details?id=com.example.game", "https://store.example/game");
        // The started intent carries the https URL, so the fallback was taken.
        assertEquals(Uri.parse("https://store.example/game"), shadowOf(mGame).getNextStartedActivity().getData());
    }

    @Test
    public void notificationsOnceAndRepeatingAndRemoved() {
        // Going by the assertions below, the arguments are the title, the text, the delay in
        // seconds, the notification id and the repeat interval in ms, with 0 meaning once. For
        // example, Raid gets a trigger at elapsedRealtime() + 30000 and id 3.
        assertTrue(PlatformUtils.addLocalNotification("Raid", "The raid opens", 30, 3, 0));
        assertTrue(PlatformUtils.addLocalNotification("Daily", "Daily reward", 10, 4, 3600000));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            boolean daily = alarm.getIntervalMs() != 0;
            // The trigger time is elapsed realtime plus the delay. Daily's 10 s gives +10000 and
            // Raid's 30 s gives +30000. No clock time is advanced between scheduling and this
            // check.
            assertEquals(SystemClock.elapsedRealtime() + (daily ? 10000 : 30000), alarm.getTriggerAtMs());
            assertEquals(daily ? 3600000 : 0, alarm.getIntervalMs());
            // Firing delivers each alarm's intent; the notifications are read once idle() has run
            // the resulting work.
            alarms.fireAlarm(alarm);
        }
        TestSupport.idle();
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the id given as the fourth argument.
        Notification raid = shadowOf(nm).getNotification(3);
        assertEquals("Raid", raid.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The raid opens", raid.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(raid.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Daily reward", shadowOf(nm).getNotification(4).extras.getString(Notification.EXTRA_TEXT));

        // The once alarm is done; the daily one stays until it is removed.
        assertEquals(3600000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // Only the repeating alarm is left after both have fired.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Removing by id cancels both the shown notification and its repeating alarm.
        assertTrue(PlatformUtils.removeLocalNotification(4));
        assertNull(shadowOf(nm).getNotification(4));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    @SuppressWarnings("removal")
    public void restartCloseGameAndExitEndTheApp() {
        // Relaunches MainActivity in a new task and kills the process. Under Robolectric the kill
        // is only recorded, so the test goes on.
        assertEquals(1, PlatformUtils.restartApplication());
        Intent launch = shadowOf(mGame).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the recorded kill, so that the kill made by closeGame can be told apart.
        ShadowProcess.clearKilledProcesses();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        PlatformUtils.closeGame();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // exitApplication finishes the activity and exits; the exit is refused here so that the test run goes on.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only the exit is refused.
            @Override
            public void checkPermission(Permission aPermission) {
            }

            @Override
            public void checkExit(int aStatus) {
                // Throwing here turns System.exit into an exception that carries the status.
                throw new SecurityException("exit " + aStatus);
            }
        });
        try {
            PlatformUtils.exitApplication();
            fail("exitApplication returned");
        } catch (SecurityException e) {
            // The message shows the status, so exitApplication called System.exit(0).
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in every case; otherwise later tests would run under this manager.
            System.setSecurityManager(null);
        }
        // The activity was finished before the exit was attempted.
        assertTrue(mGame.isFinishing());
    }
}
