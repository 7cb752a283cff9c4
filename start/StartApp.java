import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garvitia.android.DH.MainActivity;
import com.garvitia.standin.StandInServer;

import garvitia.src.GarviTiaMgameAppActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: launches the app's launcher activity under Robolectric against the stand-in server on 127.0.0.1,
 * follows each activity it starts until the game activity is up, and prints each activity reached.
 * Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("Stand-in server: " + server.url());
        // Gives code that looks for external storage a directory to find.
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Reached " + activity.getClass().getName());
        // A 60-second wall-clock limit for the whole chain of activities.
        long end = System.currentTimeMillis() + 60000;
        while (!(activity instanceof GarviTiaMgameAppActivity)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game activity was not reached");
            }
            // Runs posted work, so that the current activity can start the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // Nothing started yet, so background work gets time before the next round.
                Thread.sleep(50);
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the started intent keeps its extras for the next activity.
            activity = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("Reached " + activity.getClass().getName());
        }
    }
}
