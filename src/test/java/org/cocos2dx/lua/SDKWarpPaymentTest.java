/*
 * Covers SDKWarp's inventory query, its pay call with the net log it posts, and the resubmit list
 * for failed submits, against the test server. Each test first starts a game activity and
 * initializes Google Pay with the gems product. A pending query makes a second query fail until
 * Lua has been answered. Failed submits are written to submit_list.dat and retried by a timer
 * started during game init, which drops entries past their expiry.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvitia.standin.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.utils.NetLogUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

/** SDKWarp's inventory query, pay with its net log, and the submit list. */
@RunWith(RobolectricTestRunner.class)
public class SDKWarpPaymentTest {
    /**
     * Server path that net log entries are posted to.
     */
    private static final String NET_LOG = "Back/Racharge/record";
    /**
     * Server path that a submit posts to.
     */
    private static final String SUBMIT = "recharge.cgi";
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        TestSupport.reset();
        TestSupport.game();
        SDKWarp.initGooglePay("gems");
    }

    @Test
    public void queryAllInventoryCallsLuaBackAndRefusesASecondCallMeanwhile() throws Exception {
        assertTrue(SDKWarp.queryAllInventory(5));
        // A second query is refused while the first is pending.
        assertFalse(SDKWarp.queryAllInventory(6));
        TestSupport.waitFor("the Lua callback", () -> TestSupport.lua().contains("releaseLuaFunction 5"));
        // The query answers Lua with an empty string and releases the function, and nothing else
        // reaches Lua in between.
        assertEquals(Arrays.asList("callLuaFunctionWithString 5 ", "releaseLuaFunction 5"), TestSupport.lua());
        assertTrue(SDKWarp.queryAllInventory(6));
        TestSupport.waitFor("the second callback", () -> TestSupport.lua().contains("releaseLuaFunction 6"));

        // Without Google Play services Lua is called back at once, and the next call is taken.
        SDKWarp.sGooglePlayServicesAvailable = false;
        // Without Google Play services the query still returns true and answers Lua once the main
        // looper runs, leaving no query pending, so query 8 is accepted at once.
        assertTrue(SDKWarp.queryAllInventory(7));
        TestSupport.idle();
        assertTrue(TestSupport.lua().contains("callLuaFunctionWithString 7 "));
        assertTrue(SDKWarp.queryAllInventory(8));
    }

    @Test
    public void payInDebugPostsTheNetLogAndTheCallersFieldsWin() throws Exception {
        // The arguments are Lua function 9, order o1, product gems, name Gems, price 1.99, user
        // u1, channel c1 and, as the ninth argument, mode 2.
        assertTrue(SDKWarp.pay(9, "o1", "gems", "Gems", 1.99f, "u1", "c1", "", "2", "1", "", "", ""));
        TestSupport.waitFor("the net log", () -> mServer.count(NET_LOG) == 1);
        Map<String, String> log = mServer.lastParams(NET_LOG);
        // The pay call logs the step "Start Pay" with the caller's user, order, channel, product
        // and mode.
        assertEquals("Start Pay", log.get("step"));
        assertEquals(Arrays.asList("u1", "o1", "c1", "gems", "2"), Arrays.asList(log.get("UID"),
                log.get("OrderID"), log.get("ChannelID"), log.get("ProductID"), log.get("mode")));

        HashMap<String, String> own = new HashMap<>();
        own.put("UID", "u2");
        // A later log with its own UID keeps the fields the pay call stored (order o1, product
        // gems), and the caller's map wins for the keys it sets.
        NetLogUtil.log("Own step", own);
        TestSupport.waitFor("the second net log", () -> mServer.count(NET_LOG) == 2);
        log = mServer.lastParams(NET_LOG);
        assertEquals(Arrays.asList("Own step", "u2", "o1", "gems"),
                Arrays.asList(log.get("step"), log.get("UID"), log.get("OrderID"), log.get("ProductID")));
    }

    @Test
    public void failedSubmitIsKeptUntilTheTimerResubmitsItAndAnExpiredOneIsDropped() throws Exception {
        mServer.failNext(SUBMIT);
        // A failed submit is written to submit_list.dat; the wait reads the file, not the
        // in-memory list.
        SDKWarp.submit("old", true);
        TestSupport.waitFor("old kept", () -> kept().containsKey("old"));
        // An entry expires a day after its failed submit: back-date "old" instead of waiting a day. The timer's
        // work runs on the main looper, so no resubmit can come between the record and this.
        SDKWarp.sSubmitList.get("old").put("expired", String.valueOf(System.currentTimeMillis() / 1000 - 1));
        mServer.failNext(SUBMIT);
        SDKWarp.submit("new", true);

        // SDKWarp.initSDK (in the game activity) started the timer: its first run is 10 s later.
        Thread.sleep(5000);
        // Three submit requests: the two failed ones and one resubmit of new, because old is
        // dropped without a request.
        TestSupport.waitFor("resubmitted list emptied", () -> kept().isEmpty() && mServer.count(SUBMIT) == 3);
        Map<String, String> resubmit = mServer.lastParams(SUBMIT);
        assertEquals("new", resubmit.get("OrderID"));
        assertEquals("true", resubmit.get("isResubmit"));
    }

    /**
     * Reads the saved map back with Java serialization; if there is no file, nothing is kept.
     */
    private static Map<?, ?> kept() throws Exception {
        File file = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "submit_list.dat");
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Map<?, ?>) in.readObject();
        }
    }
}
