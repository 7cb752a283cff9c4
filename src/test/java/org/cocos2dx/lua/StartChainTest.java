/*
 * Walks the start chain. A splash screen waits, then starts the downloader when the OBB expansion
 * file is missing or the game activity when it is present. The downloader fetches the OBB from the
 * test server, offers a retry after a failure, and then starts the game. The game activity
 * initializes its SDKs and passes lifecycle calls on, which the test reads back from log tags.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvitia.android.DH.MainActivity;
import com.garvitia.standin.StandInServer;
import com.welvalia.legendheroes.tw.R;

import garvitia.src.GarviTiaMgameAppActivity;
import garvitia.src.GarvitiaDownloaderActivity;
import garvitia.src.GarvitiaGooglePayWarp;
import garvitia.src.GarvitiaSplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.MGameUtils.MgameUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.TestSupport;

/** Launch, download and the game activity. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /**
     * The OBB file name the splash looks for and the downloader fetches under obb/.
     */
    private static final String OBB = "main.1.com.garvitia.android.DH.obb";
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        TestSupport.reset();
        // The nanoTime suffix gives each test its own external directory name.
        ShadowEnvironment.addExternalDir("sdcard" + System.nanoTime());
    }

    private static String afterSplash(Class<? extends Activity> splashClass) {
        // setup runs create through resume; the splash must show its image and start nothing yet.
        Activity splash = Robolectric.buildActivity(splashClass).setup().get();
        assertNotNull(splash.findViewById(R.id.game_splash_image));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // After one second of main-looper time, the splash has started the next activity and
        // finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashStartsTheDownloaderWithoutTheObbAndTheGameWithIt() throws Exception {
        String downloader = GarvitiaDownloaderActivity.class.getName();
        // Both launch activities make the same choice.
        assertEquals(downloader, afterSplash(MainActivity.class));
        assertEquals(downloader, afterSplash(GarvitiaSplashScreen.class));

        File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), OBB);
        obb.getParentFile().mkdirs();
        // An empty file is enough, because the splash only needs the OBB to exist.
        new FileOutputStream(obb).close();
        String game = GarviTiaMgameAppActivity.class.getName();
        assertEquals(game, afterSplash(MainActivity.class));
        assertEquals(game, afterSplash(GarvitiaSplashScreen.class));
    }

    @Test
    public void failedDownloadShowsWhyAndRetryFetchesTheObbThenTheGameStarts() throws Exception {
        // Only the first OBB request fails, with HTTP 500, as the status text shows.
        mServer.failNext("obb/" + OBB);
        final GarvitiaDownloaderActivity dl = Robolectric.buildActivity(GarvitiaDownloaderActivity.class).setup().get();
        final View retry = dl.findViewById(R.id.game_download_retry);
        TextView status = dl.findViewById(R.id.game_download_status);
        TestSupport.waitFor("retry button", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Download failed: HTTP 500", status.getText().toString());
        File obb = new File(dl.getObbDir(), OBB);
        // A failed download leaves no partial file behind.
        assertFalse(obb.exists());

        retry.performClick();
        // The retry button hides as soon as it is clicked.
        assertEquals(View.GONE, retry.getVisibility());
        TestSupport.waitFor("game start", dl::isFinishing);
        assertEquals(GarviTiaMgameAppActivity.class.getName(),
                shadowOf(dl).getNextStartedActivity().getComponent().getClassName());
        assertTrue(obb.length() > 0);
        // Only the finished OBB is in the OBB folder, with no leftover file, and the progress bar
        // ends at 100.
        assertEquals(Arrays.asList(OBB), Arrays.asList(dl.getObbDir().list()));
        assertEquals(100, ((ProgressBar) dl.findViewById(R.id.game_download_progress)).getProgress());
        // Two requests: the failed one and the retry.
        assertEquals(2, mServer.count("obb/" + OBB));
    }

    @Test
    public void gameActivityInitsTheSdksAndForwardsItsLifecycle() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), GarviTiaMgameAppActivity.class)
                .putExtra("url", "event.example/push");
        ActivityController<GarviTiaMgameAppActivity> c =
                Robolectric.buildActivity(GarviTiaMgameAppActivity.class, push).setup();
        GarviTiaMgameAppActivity game = c.get();
        assertTrue(WarpFactory.Instance().GetGooglePayWarp() instanceof GarvitiaGooglePayWarp);
        assertTrue(SDKWarp.initGooglePay("gem1|gem2"));
        // The game activity's application is the one MgameUtils hands out.
        assertSame(game.getApplication(), MgameUtils.getApplication());
        // Garvitia.onCreate logged the push open and opened its page.
        assertEquals(Uri.parse("http://event.example/push"), shadowOf(game).getNextStartedActivity().getData());

        game.onBackPressed();
        game.onRequestPermissionsResult(9, new String[0], new int[0]);
        game.onActivityResult(77, Activity.RESULT_CANCELED, null);
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(landscape);
        // A configuration change keeps the same activity instance, so the activity is not
        // recreated.
        assertSame(game, c.get());
        c.pause().stop().destroy();

        // The Garvitia log lines that start with "on" record each forwarded callback in order;
        // onResume and onPause are not among them.
        assertEquals(Arrays.asList("onCreate", "onStart", "onBackPressed", "onRequestPermissionsResult::requestCode: 9",
                "onStop", "onDestroy"), logs("Garvitia", "on"));
        // The tracker logs its init line, then resume, the permission result with empty arrays,
        // and stop.
        assertEquals(Arrays.asList("init YOUR_TAPDB_APP_ID garvitia_android null true", "onResume",
                "onRequestPermissionsResult 9 [] []", "onStop"), logs("TyrantdbGameTracker", ""));
        // The activity result is passed on with request code 77 and result code 0, which is
        // RESULT_CANCELED.
        assertEquals(Arrays.asList("onActivityResult::requestCode: 77, resultCode: 0"), logs("Indo.AM", "onActivityResult"));
    }

    private static List<String> logs(String tag, String prefix) {
        // An empty prefix keeps every line of the tag.
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
