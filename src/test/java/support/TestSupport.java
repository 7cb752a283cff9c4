/*
 * Shared test scaffolding. Each test calls reset() first, which resets StandInServer and uses
 * reflection to null or zero the static fields that would otherwise carry one test's state into
 * the next. game() then brings up the game activity through Robolectric. idle(), waitFor(),
 * click() and back() drive the main looper, so posted work runs before assertions. lua() reads Lua
 * bridge calls back from the log under the Cocos2dxLuaJavaBridge tag.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garvitia.standin.StandInServer;

import garvitia.src.GarviTiaMgameAppActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What every test of the app shares: the stand-in server, the reset of singletons, and waiting for posted work. */
public final class TestSupport {
    /**
     * Classes that keep their own instance in a static field of their own type. reset() nulls
     * every such field, whatever it is named, so no instance survives into the next test.
     */
    private static final String[] SINGLETONS = {
            "com.garvitia.android.Garvitia", "com.garvitia.android.manager.net.RequestFactory",
            "com.garvitia.android.manager.SharedPreferencesManager", "com.garvitia.android.manager.TopupManager",
            "com.garvitia.android.manager.util.GoogleWalletManager", "com.garvitia.android.manager.AccountManager",
            "com.garvitia.android.manager.LogManager", "org.cocos2dx.lua.WarpFactory", "garvitia.src.GarvitiaSDKWarper"};

    private TestSupport() {}

    /** The stand-in server, started once with the URL properties pointing at it; reset() calls it first. */
    public static StandInServer server() {
        return StandInServer.start();
    }

    /** Clears what outlives one test: the app's singletons and statics, the stand-ins' state and the server's. */
    public static void reset() throws Exception {
        server().reset();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared here; other statics of
                // these classes are left as they are.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    set(c, f.getName(), null);
                }
            }
        }
        set(Class.forName("org.cocos2dx.lua.MGameUtils.LuaFunction"), "mFunctionId", 0,
                get("garvitia.src.GarvitiaSDKWarper", "sLuaFunction"));
        // Fields are cleared by name. If one of them is renamed, getDeclaredField throws
        // NoSuchFieldException, and every test then fails in setUp.
        clear("org.cocos2dx.lua.SDKWarp", "sIsLogined", "sMainThreadHandler", "sContext", "sFunctionId", "sPayDebug",
                "sAccountProperties", "sPayProperties", "sCallbackManager", "sGooglePlayServicesAvailable",
                "sGooglePayWarp", "sSubmitList", "sFacebookLogger", "sDispatcher");
        ((List<?>) get("org.cocos2dx.lua.SDKWarp", "sOpenIdList")).clear();
        clear("org.cocos2dx.lua.MGameUtils.MgameUtils", "sApp", "sMainThreadHandler");
        clear("org.cocos2dx.utils.PlatformUtils", "sContext", "sMainThreadHandler");
        clear("org.cocos2dx.lua.utils.NetLogUtil", "sEnabled", "sUid", "sOrderId", "sChannelId", "sProductId");
        clear("org.cocos2dx.lib.Cocos2dxActivity", "sContext");
        clear("org.cocos2dx.lib.Cocos2dxGLSurfaceView", "sInstance");
        // Static state that tests may set in the library stubs, listed in STUB_STATICS, is cleared
        // the same way.
        for (String[] stub : STUB_STATICS) {
            clear(stub[0], java.util.Arrays.copyOfRange(stub, 1, stub.length));
        }
    }

    /** Stand-in statics that a test may set (a signed-in user, a Graph answer, a paid purchase, a product). */
    private static final String[][] STUB_STATICS = {
            {"com.facebook.AccessToken", "sCurrentAccessToken"}, {"com.facebook.Profile", "sCurrentProfile"},
            {"com.facebook.GraphRequest", "sTestAnswers"},
            {"com.android.billingclient.api.BillingClient", "sTestProducts", "sPayNextPurchase", "sIssuedTokens"}};

    public static void idle() {
        // Runs the main looper's due tasks and advances its clock by 500 ms, so work posted with a
        // delay of up to 500 ms runs as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper (and its delayed work) until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        // Real wall-clock time bounds the wait, because the condition may depend on other threads
        // that the looper's clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.call()) {
                return;
            }
            // Gives other threads real time between checks.
            Thread.sleep(20);
        }
        // Reached only if the condition never held within the ten seconds; the message names what
        // was awaited.
        fail("timed out waiting for " + what);
    }

    public static List<String> lua() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** The game activity as the app starts it: created, started and resumed, with its SDK init. */
    public static GarviTiaMgameAppActivity game() {
        return Robolectric.buildActivity(GarviTiaMgameAppActivity.class).setup().get();
    }

    public static void click(Activity aActivity, int aId) {
        // performClick returns false when the view has no click listener, so a view that does
        // nothing fails the test.
        assertTrue(aActivity.findViewById(aId).performClick());
        idle();
    }

    public static void back(Activity aActivity) {
        // Lets any work posted in response to the back press run before the caller asserts.
        aActivity.onBackPressed();
        idle();
    }

    /**
     * Sets each field to its type's default: false for boolean, 0 for int, otherwise null.
     * Field.set with null on a primitive field would throw, so only boolean, int and reference
     * fields may be listed.
     */
    private static void clear(String className, String... fields) throws Exception {
        Class<?> c = Class.forName(className);
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            Class<?> t = f.getType();
            set(c, name, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
        }
    }

    private static Object get(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        // A null argument to get reads the static value.
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        set(c, name, value, null);
    }

    private static void set(Class<?> c, String name, Object value, Object target) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target sets a static field. The four-argument form with a target sets an instance
        // field, as reset() does for LuaFunction.mFunctionId on the object held in
        // GarvitiaSDKWarper.sLuaFunction.
        f.set(target, value);
    }
}
