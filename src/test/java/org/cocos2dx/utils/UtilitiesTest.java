/*
 * Covers several small helpers on a running game activity: a progress dialog's lifecycle, the
 * Lebian full-resource download, calls into Lua with their retain and release bookkeeping,
 * main-thread dispatch, resource lookup by name and billing result messages. Lua calls and Lebian
 * requests are observed as log messages under their tags rather than through a real runtime.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.galtenor.open.LebianSDKWarp;
import com.garvitia.android.DH.R;

import garvitia.src.GarviTiaMgameAppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.IABUtil.IabHelper;
import org.cocos2dx.lua.IABUtil.IabResult;
import org.cocos2dx.lua.MGameUtils.LuaFunction;
import org.cocos2dx.lua.MGameUtils.MgameUtils;
import org.cocos2dx.lua.utils.RUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.TestSupport;

/** ProgressUtil (22), LebianSDKWarp (24), MgameUtils and LuaFunction (25), RUtil and IabResult (26). */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private GarviTiaMgameAppActivity mGame;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        mGame = TestSupport.game();
    }

    @Test
    public void progressShowsTakesNewTextAndDismisses() {
        ProgressDialog pd = ProgressUtil.show(mGame, "Loading", "Please wait");
        assertTrue(pd.isShowing());
        // A null title leaves the old title in place; only the message changes.
        ProgressUtil.setText(pd, null, "Almost done");
        assertEquals("Loading", shadowOf(pd).getTitle().toString());
        assertEquals("Almost done", shadowOf(pd).getMessage().toString());
        ProgressUtil.dismiss(pd);
        assertFalse(pd.isShowing());
        // A second dismiss of an already dismissed dialog must not throw.
        ProgressUtil.dismiss(pd);
    }

    @Test
    public void downloadFullResReachesLebian() {
        assertTrue(LebianSDKWarp.downloadFullRes());
        TestSupport.idle();
        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LebianSdk")) {
            asked.add(item.msg);
        }
        // One request, naming the game activity's class.
        assertEquals(Arrays.asList("downloadFullRes " + GarviTiaMgameAppActivity.class.getName()), asked);
    }

    @Test
    public void luaFunctionsAreCalledAndReleasedOnce() throws Exception {
        // Both calls are queued rather than run at once. The call without a flag releases function
        // 7 after calling it; passing false keeps function 8.
        MgameUtils.callLuaFunction(7, "a");
        MgameUtils.callLuaFunction(8, "b", false);
        assertTrue("Lua is called only from the GL view's queue", TestSupport.lua().isEmpty());
        LuaFunction fn = new LuaFunction();
        // Setting a new id retains it and releases the previous one, so 3 is retained and then
        // released when 4 replaces it.
        fn.setFunctionId(3);
        fn.setFunctionId(4);
        TestSupport.idle();
        // The first call calls function 4, releases it and returns 1. The id is then cleared, so
        // the second call returns 0 and reaches Lua no more.
        assertEquals(1, fn.callAndRelease("c"));
        TestSupport.idle();
        assertEquals(0, fn.callAndRelease("d"));
        TestSupport.idle();
        assertEquals(Arrays.asList("callLuaFunctionWithString 7 a", "releaseLuaFunction 7",
                "callLuaFunctionWithString 8 b", "retainLuaFunction 3", "releaseLuaFunction 3", "retainLuaFunction 4",
                "callLuaFunctionWithString 4 c", "releaseLuaFunction 4"), TestSupport.lua());

        // Work handed to the main thread from another thread runs on the main thread.
        List<Boolean> ran = new ArrayList<>();
        // runOnMainThread is called from a worker thread. The work runs only when idle() drives
        // the main looper, and it records whether it ran on the main looper.
        Thread worker = new Thread(() -> MgameUtils.runOnMainThread(() -> ran.add(Looper.myLooper() == Looper.getMainLooper())));
        worker.start();
        worker.join();
        TestSupport.idle();
        assertEquals(Arrays.asList(true), ran);
    }

    @Test
    public void resourceIdsAndBillingResultMessages() {
        assertEquals(R.string.share_link, RUtil.getResourceId("string", "share_link"));
        // An unknown resource name gives 0.
        assertEquals(0, RUtil.getResourceId("string", "no_such_string"));

        // With a blank message, getMessage equals IabHelper's description of the code.
        IabResult failed = new IabResult(6, " ");
        assertEquals(IabHelper.getResponseDesc(6), failed.getMessage());
        assertTrue(failed.isFailure());
        IabResult ok = new IabResult(0, "Setup successful.");
        // A non-blank message is kept as given and is what toString returns.
        assertEquals("Setup successful.", ok.toString());
        assertTrue(ok.isSuccess());
    }
}
