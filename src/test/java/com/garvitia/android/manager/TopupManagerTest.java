/*
 * Checks TopupManager's vendor and in-app item loading and its Play Billing top-up against a local
 * test server, with every test starting from a logged-in play-now account. Each listener reply is
 * added to the shared mResults list as an Object array. The helpers wait on the list's size to
 * know a reply has arrived, so each call must be awaited before the next one is made. Server
 * request counts and parameters, files under the app's images folder and BillingClient log lines
 * then show what happened behind each reply.
 */
package com.garvitia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.garvitia.android.R;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.AccountResponse;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;
import com.garvitia.standin.StandInServer;

import garvitia.src.GarviTiaMgameAppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.TestSupport;

/** TopupManager against the stand-in server and the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopupManagerTest {
    /**
     * Request counts, last parameters and one-shot failures per path come from this server.
     */
    private StandInServer mServer;
    private GarviTiaMgameAppActivity mGame;
    /**
     * Holds one entry per listener reply, in arrival order; in every listener used here, index 0
     * is the result code.
     */
    private final List<Object[]> mResults = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        TestSupport.reset();
        mGame = TestSupport.game();
        // Every test needs a logged-in account, and topup reads its user id from the stored last
        // account.
        playNow(mGame);
    }

    /**
     * Registers a play-now account and blocks until it is stored as the last account, so
     * getLastUserId works afterwards; it takes the activity as a parameter rather than using this
     * test's fields.
     */
    public static void playNow(final GarviTiaMgameAppActivity aGame) throws Exception {
        RequestFactory.getInstance(aGame).postRegisterPlayNowRequest((code, body) -> SharedPreferencesManager
                .getInstance(aGame).setLastAccount(ResponseParser.ToResponse(body, AccountResponse.class).getAccount()));
        // The request answers asynchronously; isUserLoggedIn turns true once the listener has
        // stored the parsed account.
        TestSupport.waitFor("play now", () -> SharedPreferencesManager.getInstance(aGame).isUserLoggedIn());
    }

    @Test
    public void vendorsAndInAppItemsGetTheirIconsDownloadedOnceThenFromStorage() throws Exception {
        // There are two rounds: the first downloads every icon, and the second must find them in
        // storage, which the once-per-icon server counts below prove.
        for (int i = 1; i <= 2; i++) {
            TopupManager.getInstance(mGame).loadVendor("gems", "10", mGame, (code, msg, list) -> mResults.add(
                    new Object[] {code, list.get(0).getImgBitmap() != null && list.get(1).getImgBitmap() != null}));
            // Replies alternate vendor then in-app, so an odd size means this round's vendor reply
            // arrived (1, then 3) and an even size means its in-app reply arrived (2, then 4).
            TestSupport.waitFor("vendors", () -> mResults.size() % 2 == 1);
            TopupManager.getInstance(mGame).loadInApp(mGame, "1", (code, msg, list) -> mResults.add(
                    new Object[] {code, list.size()}));
            TestSupport.waitFor("in-app items", () -> mResults.size() % 2 == 0);
        }
        for (Object[] result : mResults) {
            assertEquals(1, result[0]);
        }
        // The first vendor reply had bitmaps on both of its first two vendors, and the first
        // in-app reply held two items.
        assertEquals(true, mResults.get(0)[1]);
        assertEquals(2, mResults.get(1)[1]);
        // The first argument of loadVendor is sent as the gi parameter.
        assertEquals("gems", mServer.lastParams("v2.0/payment/vendors/load").get("gi"));
        for (String icon : new String[] {"google", "web", "gems_60", "gems_300"}) {
            // Four icons over two rounds, each fetched exactly once and saved as
            // images/<icon>.png.
            assertEquals(1, mServer.count("icons/" + icon + ".png"));
            assertTrue(new File(mGame.getFilesDir(), "images/" + icon + ".png").isFile());
        }
    }

    @Test
    public void vendorListErrorsReachTheListener() throws Exception {
        // A failed icon download leaves that icon out and the list still loads.
        mServer.failNext("icons/google.png");
        // failNext makes only the next request to that path fail.
        loadVendor();
        mServer.failNext("icons/gems_60.png");
        TopupManager.getInstance(mGame).loadInApp(mGame, "1", (code, msg, list) -> mResults.add(
                new Object[] {code, list.size()}));
        TestSupport.waitFor("in-app items", () -> mResults.size() == 2);
        // Both loads still report code 1 and the in-app list keeps its two items; only the failed
        // icons are missing from storage.
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(mResults.get(0)[0], mResults.get(1)[0], mResults.get(1)[1]));
        assertFalse(new File(mGame.getFilesDir(), "images/google.png").exists());
        assertFalse(new File(mGame.getFilesDir(), "images/gems_60.png").exists());

        mServer.failNext("v2.0/payment/vendors/load");
        loadVendor();
        SharedPreferencesManager.getInstance(mGame).clearUserData();
        loadVendor();
        // The helper records the message at index 1: a failed vendors request gives -1 with the
        // connection_failed string, and with user data cleared the reply is -1 with "Unknown
        // account".
        assertEquals(-1, mResults.get(2)[0]);
        assertEquals(mGame.getString(R.string.connection_failed), mResults.get(2)[1]);
        assertEquals(-1, mResults.get(3)[0]);
        assertEquals("Unknown account", mResults.get(3)[1]);
    }

    @Test
    public void anUnpaidPurchaseEndsCancelled() throws Exception {
        topup("gems");
        // No purchase is paid, so the billing flow is launched for gems but the listener gets -2
        // and no transaction is posted.
        assertEquals(-2, mResults.get(0)[0]);
        assertEquals(0, mServer.count("v2.0/transaction/sdk"));
        assertTrue(billingLog().contains("launchBillingFlow inapp gems"));
    }

    @Test
    public void aPaidPurchaseWhosePostFailedIsPostedAndConsumedOnTheNextTopup() throws Exception {
        // The price is in micros: 1990000 / 1,000,000 = 1.99.
        BillingClient.addTestProduct("gems", "$1.99", 1990000);
        BillingClient.payNextPurchase();
        // The purchase is paid but its server post fails, so the listener gets -1 and the payment
        // is kept unconsumed.
        mServer.failNext("v2.0/transaction/sdk");
        topup("gems");
        assertEquals(-1, mResults.get(0)[0]);
        Payment kept = SharedPreferencesManager.getInstance(mGame).getUnconsumedPayment();
        assertEquals("gems", kept.getSku());

        // The next topup, for another sku, posts the kept gems purchase: the reply carries its
        // token, and the post carries its token, its sku and the first topup's order id (order-1).
        topup("gold");
        assertEquals(1, mResults.get(1)[0]);
        assertEquals(kept.getPurchaseToken(), ((Payment) mResults.get(1)[2]).getPurchaseToken());
        // Two posts in all: the failed one and the retry.
        assertEquals(2, mServer.count("v2.0/transaction/sdk"));
        assertEquals(kept.getPurchaseToken(), mServer.lastParams("v2.0/transaction/sdk").get("pt"));
        assertEquals("gems", mServer.lastParams("v2.0/transaction/sdk").get("gc"));
        assertEquals("order-1", mServer.lastParams("v2.0/transaction/sdk").get("oi"));
        // After the retry, the purchase is consumed with response code 0 and the kept payment is
        // cleared.
        assertTrue(billingLog().contains("consumeAsync " + kept.getPurchaseToken() + " -> 0"));
        assertNull(SharedPreferencesManager.getInstance(mGame).getUnconsumedPayment());
    }

    private void loadVendor() throws Exception {
        // n is the size this call's reply brings the list to, so the wait ends on exactly one new
        // reply.
        final int n = mResults.size() + 1;
        TopupManager.getInstance(mGame).loadVendor("gems", "10", mGame, (code, msg, list) -> mResults.add(
                new Object[] {code, msg}));
        TestSupport.waitFor("vendors", () -> mResults.size() == n);
    }

    private void topup(String aSku) throws Exception {
        final int n = mResults.size() + 1;
        String user = SharedPreferencesManager.getInstance(mGame).getLastUserId();
        // The order id is "order-" plus n, so a test's first topup sends order-1 and its second
        // sends order-2.
        TopupManager.getInstance(mGame).topup(mGame, aSku, "google", user, "order-" + n, "s1", "Server 1", "10", "c1",
                "Hero", "gems", "Gems", "", (code, msg, payment) -> mResults.add(new Object[] {code, msg, payment}));
        TestSupport.waitFor("topup", () -> mResults.size() == n);
    }

    private static List<String> billingLog() {
        List<String> log = new ArrayList<String>();
        // Lines logged under the BillingClient tag record billing calls such as launchBillingFlow
        // and consumeAsync.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            log.add(item.msg);
        }
        return log;
    }
}
