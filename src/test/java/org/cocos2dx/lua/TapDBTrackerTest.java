/*
 * Checks that game events reach the tracker, observed as the messages logged under the
 * TyrantdbGameTracker tag and collected by tracker(). One test drives GarvitiaSDKWarper's typed
 * calls after the game activity is up and Google Pay has cached a price. The other feeds event
 * names and JSON straight to TapDB_SDKWarper.logEvent and checks which ones it accepts.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.renlalia.tabdb_sdk.TapDB_SDKWarper;

import garvitia.src.GarvitiaSDKWarper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.TestSupport;

/** Game data reaching the TapDB tracker: GarvitiaSDKWarper's log calls, TapDB_SDKWarper's JSON. */
@RunWith(RobolectricTestRunner.class)
public class TapDBTrackerTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void garvitiaLogCallsReachTheTracker() throws Exception {
        // The product must be known before initGooglePay queries it. The 199 in the expected
        // charge request comes from this cached price, because logChargeRequest is given no such
        // amount.
        BillingClient.addTestProduct("gems", "NT$60", 1990000L);
        TestSupport.game();
        SDKWarp.initGooglePay("gems");
        // Waits until the asynchronous product query has filled the price cache, so
        // logChargeRequest can read it.
        TestSupport.waitFor("the price cache", () -> SDKWarp.getProductPriceAmountMicros("gems") == 1990000L);
        // Drops the log lines written during start-up, so tracker() sees only the calls below.
        ShadowLog.clear();

        GarvitiaSDKWarper.logEvent("set_player_server", "{\"serverId\":\"s7\"}");
        GarvitiaSDKWarper.logChargeRequest("o1", "gems", "TWD", 60, "google");
        GarvitiaSDKWarper.logChargeSuccess("o1");
        GarvitiaSDKWarper.logChargeFail("o2", "canceled");
        GarvitiaSDKWarper.logChargeOnlySuccess("o3", "gems", 199, "TWD", 60, "web");
        // Runs the posted work, so every tracker call is logged before it is read.
        TestSupport.idle();
        assertEquals(Arrays.asList("setServer s7", "onChargeRequest o1 gems 199 TWD 60 google", "onChargeSuccess o1",
                "onChargeFail o2 canceled", "onChargeOnlySuccess o3 gems 199 TWD 60 web"), tracker());
    }

    @Test
    public void jsonEntryPointsRefuseUnknownNamesAndBadJson() {
        // The upper-case name, the malformed JSON and the on_click_charge event all give false and
        // log nothing; only account_login is accepted.
        assertFalse(TapDB_SDKWarper.logEvent("SET_PLAYER_LEVEL", "{\"level\":3}"));
        assertFalse(TapDB_SDKWarper.logEvent("set_player_level", "{level"));
        assertFalse(TapDB_SDKWarper.logEvent("on_click_charge", "{\"orderId\":\"o1\",\"amount\":199}"));
        assertTrue(TapDB_SDKWarper.logEvent("account_login",
                "{\"userId\":\"u1\",\"userType\":1,\"userSex\":5,\"userAge\":30,\"userName\":\"Ann\"}"));
        // userType 1 shows as TGTTypeRegistered and userSex 5 as TGTSexUnknown.
        assertEquals(Arrays.asList("setUser u1 TGTTypeRegistered TGTSexUnknown 30 Ann"), tracker());
    }

    /**
     * Collects, in logging order, the messages written under the tracker's tag.
     */
    private static List<String> tracker() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TyrantdbGameTracker")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
