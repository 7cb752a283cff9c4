/*
 * Robolectric tests that open the web pages, the topup and the floating action through
 * GarvitiaSDKWarper, then check the URLs loaded, the vendor screen and the view stack that back
 * unwinds. The test server's vendor answer is switched per case with vendors(...), and playNow
 * logs in first where a topup needs a user. Helpers read the loaded URL after idling the looper.
 */
package com.garvitia.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.back;
import static support.TestSupport.click;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.garvitia.android.R;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.standin.StandInServer;

import garvitia.src.GarviTiaMgameAppActivity;
import garvitia.src.GarvitiaSDKWarper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestSupport;

/** The web pages, the topup screen and the floating action, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class GarvitiaPagesTest {
    private StandInServer mServer;
    private GarviTiaMgameAppActivity mGame;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        TestSupport.reset();
        mGame = TestSupport.game();
        shadowOf(mGame.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void customerServiceEventAndEulaLoadTheirPagesAndBackClosesThem() throws Exception {
        String game = StringResourceReader.getGameId(mGame);
        GarvitiaSDKWarper.openGarvitiaCS();
        // Each page is its RequestFactory base URL with the game id appended.
        assertEquals(RequestFactory.CUSTOMER_SERVICE_URL + game, page());
        back(mGame);
        assertNull(view(R.id.web_view));
        GarvitiaSDKWarper.openGarvitiaEvent();
        assertEquals(RequestFactory.EVENT_URL + game, page());
        // The x button closes a page just as back does.
        click(mGame, R.id.x_button);
        assertNull(view(R.id.web_view));
        GarvitiaSDKWarper.openGarvitiaEula();
        assertEquals(RequestFactory.EULA_URL + game, page());

        // An outside link that no app on the device takes is left to the page.
        shadowOf(mGame.getApplication()).checkActivities(true);
        WebView web = (WebView) view(R.id.web_view);
        // false leaves the WebView to load the link itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
    }

    @Test
    public void severalVendorsShowAsButtonsAndAWebVendorOpensThePaymentPage() throws Exception {
        playNow();
        topup(8);
        // The vendor list loads after a request that sends the goods id gems as gi; two vendors
        // give two buttons.
        TestSupport.waitFor("vendor buttons", () -> vendors() != null && vendors().getChildCount() == 2);
        assertEquals("gems", mServer.lastParams("v2.0/payment/vendors/load").get("gi"));
        // The second button is the web vendor, which opens the payment page in a web view.
        vendors().getChildAt(1).performClick();
        assertTrue(page(), page().startsWith(RequestFactory.WEB_PAYMENT_URL + "?g="));
        // The query holds the order id, server id and URL-encoded server name, "Server 1" as
        // Server%201, and ends with the vendor id 2.
        assertTrue(page(), page().contains("&oi=order-8&si=s1&sn=Server%201&") && page().endsWith("&vi=2"));
        back(mGame);
        // Back returns from the payment page to the vendor list; x then closes it.
        assertNotNull(vendors());
        click(mGame, R.id.x_button);
        assertNull(vendors());

        // With a single web vendor the list is skipped and the page opens at once.
        mServer.vendors("web");
        topup(9);
        TestSupport.waitFor("the payment page", () -> view(R.id.web_view) != null);
        assertTrue(page(), page().endsWith("&vi=2"));
        back(mGame);
        click(mGame, R.id.x_button);

        // No vendor for the goods: the screen says so and closes.
        mServer.vendors("none");
        topup(10);
        TestSupport.waitFor("the popup", () -> view(R.id.popup_message) != null);
        assertEquals(mGame.getString(R.string.garvitia_no_vendor),
                ((TextView) view(R.id.popup_message)).getText().toString());
        click(mGame, R.id.popup_ok_button);
        assertNull(vendors());
    }

    @Test
    public void aGoogleVendorBuysThroughPlayBillingAndReportsToLua() throws Exception {
        playNow();
        mServer.vendors("google");
        BillingClient.addTestProduct("gems", "$1.99", 1990000);
        // The next purchase in the test billing client succeeds, so the flow goes on to the server
        // report.
        BillingClient.payNextPurchase();
        topup(7);
        TestSupport.waitFor("the topup popup", () -> view(R.id.popup_message) != null);
        assertFalse(mServer.lastParams("v2.0/transaction/sdk").get("pt").isEmpty());
        click(mGame, R.id.popup_ok_button);
        TestSupport.waitFor("Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 7 {result='1'}"));
    }

    @Test
    public void floatingActionOpensItsMenuAndBackClosesIt() throws Exception {
        GarvitiaSDKWarper.openGarvitiaCS();
        // Opened while a page is already on screen, to check where the button is placed.
        GarvitiaSDKWarper.ShowGarvitiaFloatingAction();
        TestSupport.idle();
        ArrayList<View> found = new ArrayList<View>();
        mGame.getWindow().getDecorView().findViewsWithText(found, mGame.getString(R.string.garvitia_floating_action),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View button = found.get(0);
        // The button lies just above the game's view, under the open screen.
        ViewGroup content = mGame.findViewById(android.R.id.content);
        assertSame(content.getChildAt(1), button.getParent());
        // The open page is the last child of the content view, above the button.
        assertNotNull(content.getChildAt(content.getChildCount() - 1).findViewById(R.id.web_view));
        button.performClick();
        assertNotNull(view(R.id.menu_event_button));
        // Back closes what is on top: the screen, then the menu.
        back(mGame);
        assertNull(view(R.id.web_view));
        assertNotNull(view(R.id.menu_event_button));
        back(mGame);
        assertNull(view(R.id.menu_event_button));
        // Closing the menu with back does not finish the activity.
        assertFalse(mGame.isFinishing());

        button.performClick();
        click(mGame, R.id.menu_event_button);
        assertEquals(RequestFactory.EVENT_URL + StringResourceReader.getGameId(mGame), page());
        back(mGame);

        // Turned to a low landscape screen, the button moves up to stay on it.
        RuntimeEnvironment.setQualifiers("w480dp-h240dp-land");
        // Passing the new configuration lets the game place the button again for the new size.
        mGame.onConfigurationChanged(mGame.getResources().getConfiguration());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        // The button's bottom edge, topMargin plus height, must fit inside the display height.
        assertTrue(params.topMargin + params.height <= mGame.getResources().getDisplayMetrics().heightPixels);

        back(mGame);
        // With nothing left open, back finishes the game activity.
        assertTrue(mGame.isFinishing());
    }

    private void playNow() throws Exception {
        GarvitiaSDKWarper.garviTiaLogin(1);
        TestSupport.idle();
        click(mGame, R.id.play_now_button);
        // A successful login opens the banner page; waiting for it shows login is done, and back
        // closes it.
        TestSupport.waitFor("login", () -> view(R.id.web_view) != null);
        back(mGame);
    }

    private void topup(int function) {
        // The order id is "order-" plus the function number, so order-8 for function 8; s1 and
        // "Server 1" are the server id and name, and gems is the goods id sent as gi.
        GarvitiaSDKWarper.garviTiaTopup("order-" + function, "s1", "Server 1", "c1", "Hero", "10", "gems", "Gems", "",
                function);
    }

    private ViewGroup vendors() {
        return (ViewGroup) view(R.id.vendor_list_layout);
    }

    private String page() {
        // idle first so a pending page load is applied before the URL is read.
        TestSupport.idle();
        return shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl();
    }

    private View view(int id) {
        return mGame.findViewById(id);
    }
}
