/*
 * Robolectric tests that drive the game activity and check what reaches the test server: tracking
 * and transaction logs, the external JSON mirror of the account preferences, and prices loaded
 * through SDKWarp from the test billing client. Results that arrive later are polled with
 * TestSupport.waitFor.
 */
package com.garvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.android.billingclient.api.BillingClient;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.TopupManagerTest;
import com.garvitia.standin.StandInServer;

import garvitia.src.GarviTiaMgameAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.cocos2dx.lua.SDKWarp;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestSupport;

/** The Garvitia logs, the preferences' external mirror and the Google Pay prices. */
@RunWith(RobolectricTestRunner.class)
public class GarvitiaCoreTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        TestSupport.reset();
    }

    @Test
    public void transactionLogAndPushNotificationOpenReachTheServer() throws Exception {
        SharedPreferencesManager.setFCMToken(RuntimeEnvironment.getApplication(), "fcm-1");
        // Launching the game with these extras acts as opening it from a push notification.
        Intent push = new Intent().putExtra("im", "ads-7").putExtra("ia", "http://img.example/7.png")
                .putExtra("url", "promo.example/7");
        GarviTiaMgameAppActivity game = Robolectric.buildActivity(GarviTiaMgameAppActivity.class, push).setup().get();
        TestSupport.waitFor("push log", () -> mServer.count("v2.0/ads/tracking") == 1);
        Map<String, String> ads = mServer.lastParams("v2.0/ads/tracking");
        // As asserted, the im extra arrives as ia and ia as im, and the token stored above goes as
        // f.
        assertEquals("ads-7", ads.get("ia"));
        assertEquals("http://img.example/7.png", ads.get("im"));
        assertEquals("fcm-1", ads.get("f"));
        assertEquals("http://promo.example/7", shadowOf(game).getNextStartedActivity().getDataString());

        // Logs in as Play Now, which gives the last user id the transaction log sends as i.
        TopupManagerTest.playNow(game);
        Garvitia.getInstance(game).logTransaction(game, "2024-05-06 07:08:09", "google", "USD", "s1", "Hero",
                "order-3", "1.99");
        TestSupport.waitFor("transaction log", () -> mServer.count("v2.0/transaction/log") == 1);
        Map<String, String> log = mServer.lastParams("v2.0/transaction/log");
        assertEquals(SharedPreferencesManager.getInstance(game).getLastUserId(), log.get("i"));
        assertEquals("order-3", log.get("oi"));
        assertEquals("1.99", log.get("ta"));
        assertEquals("google", log.get("gt"));
    }

    @Test
    public void preferencesAreMirroredOnExternalStorageAndOutliveTheAppData() throws Exception {
        GarviTiaMgameAppActivity game = TestSupport.game();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TopupManagerTest.playNow(game);
        String user = SharedPreferencesManager.getInstance(game).getLastUserId();
        // The mirror sits under the external storage root, outside the app's data, which is why it
        // survives the clear below.
        File mirror = new File(Environment.getExternalStorageDirectory(), "garvitia/shared.preferences.garvitia");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(mirror.toPath()), "UTF-8"));
        assertEquals(user, json.getString("shared_preferences.garvitia.last_user_id"));
        // Tokens stay out of the shared file; the play-now flag comes back with the account.
        assertFalse(json.toString().contains(SharedPreferencesManager.getInstance(game).getLastToken()));
        assertEquals(1, SharedPreferencesManager.getInstance(game).getLastAccount().getIsPlayNow());

        // The app's data is cleared; the mirror still knows the user.
        game.getSharedPreferences("shared.preferences.garvitia", 0).edit().clear().commit();
        // Read back from the mirror, since the app's own preferences were just emptied.
        assertEquals(user, SharedPreferencesManager.getInstance(game).getLastUserId());
        SharedPreferencesManager.getInstance(game).clearUserData();
        // clearUserData drops the key from the mirror too, so the user is gone from both places.
        assertFalse(new String(Files.readAllBytes(mirror.toPath()), "UTF-8").contains("last_user_id"));
        assertNull(SharedPreferencesManager.getInstance(game).getLastUserId());
    }

    @Test
    public void googlePayPricesComeFromPlayBilling() throws Exception {
        BillingClient.addTestProduct("gems", "$1.99", 1990000);
        TestSupport.game();
        // A null product list gives false; otherwise ids are joined with "|".
        assertFalse(SDKWarp.initGooglePay(null));
        assertTrue(SDKWarp.initGooglePay("gems|gold"));
        // Prices arrive after an asynchronous query, so the test polls instead of reading at once.
        TestSupport.waitFor("prices", () -> "$1.99".equals(SDKWarp.getProductPrice("gems")));
        assertEquals(1990000, SDKWarp.getProductPriceAmountMicros("gems"));
        // "gold" was never registered: it gives an empty price and 0 micros, not null.
        assertEquals("", SDKWarp.getProductPrice("gold"));
        assertEquals(0, SDKWarp.getProductPriceAmountMicros("gold"));
    }
}
