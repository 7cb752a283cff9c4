/*
 * Robolectric tests that call the GarvitiaSDKWarper entry points Lua uses, work the screens they
 * open by view id, then check the requests the test server recorded and the string passed back to
 * Lua for the given function number. The private helpers wrap login, the Facebook or Google
 * sign-in result, and lookups of views, popup text and Lua answers; each test starts from
 * TestSupport.reset with a fresh game activity.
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
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.garvitia.android.R;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.standin.StandInServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import garvitia.src.GarviTiaMgameAppActivity;
import garvitia.src.GarvitiaSDKWarper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import support.TestSupport;

/** Login by each channel, binding, the profile with logout, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Both storage permissions, granted where a test should not stop at the permission request.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private StandInServer mServer;
    private GarviTiaMgameAppActivity mGame;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server();
        TestSupport.reset();
        mGame = TestSupport.game();
    }

    @Test
    public void loginByEachChannelReachesLua() throws Exception {
        shadowOf(mGame.getApplication()).grantPermissions(STORAGE);
        // 1 is the Lua function number the answer comes back to; the Play Now answer marks
        // isPlayNow.
        String playNow = login(1, R.id.play_now_button);
        assertTrue(playNow, playNow.contains("isPlayNow='1'"));
        assertEquals("1", mServer.lastParams("v2.0/auth").get("pn"));
        // The banner follows a successful login; back closes it.
        assertEquals(RequestFactory.BANNER_URL + StringResourceReader.getGameId(mGame),
                shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl());
        back(mGame);
        assertNull(view(R.id.web_view));

        // Bind the Play Now account to a Garvitia name, then log in with it.
        GarvitiaSDKWarper.bindGarvitiaAccount();
        // idle runs the main looper's pending tasks so the screen is there to be typed into.
        TestSupport.idle();
        type(R.id.username_edit_text, "hero");
        type(R.id.password_edit_text, "secret");
        type(R.id.email_edit_text, "hero@example.com");
        click(mGame, R.id.bind_garvitia_button);
        // Polls until the success popup shows.
        TestSupport.waitFor("bound", () -> popup() != null);
        assertEquals(mGame.getString(R.string.garvitia_bind_successful), popup());
        Map<String, String> bind = mServer.lastParams("v2.0/bindGarvitia");
        assertEquals(SharedPreferencesManager.getInstance(mGame).getLastUserId(), bind.get("i"));
        assertEquals(SharedPreferencesManager.getInstance(mGame).getLastToken(), bind.get("tk"));
        click(mGame, R.id.popup_ok_button);
        // Once the popup is dismissed the bind screen is closed.
        assertNull(view(R.id.bind_garvitia_button));

        GarvitiaSDKWarper.garviTiaLogin(2);
        TestSupport.idle();
        type(R.id.username_edit_text, "hero");
        type(R.id.password_edit_text, "secret");
        String garvitia = login(2, R.id.login_button);
        // The login answer now carries the bound name and isBoundToGarvitia.
        assertTrue(garvitia, garvitia.contains("username='hero'") && garvitia.contains("isBoundToGarvitia='1'"));
        back(mGame);

        String facebook = login(3, R.id.facebook_button);
        // The user id fb-1 from signIn's Facebook answer is sent as ai.
        assertEquals("fb-1", mServer.lastParams("v2.0/auth").get("ai"));
        assertTrue(facebook, facebook.contains("isBoundToFacebook='1'"));
        back(mGame);

        String google = login(4, R.id.google_button);
        // a=3 on the auth request for a Google login; the Facebook bind below sends a=2.
        assertEquals("3", mServer.lastParams("v2.0/auth").get("a"));
        assertTrue(google, google.contains("isBoundToGoogle='1'"));
    }

    @Test
    public void loginAsksForStorageFirstShowsErrorsAndReportsClose() throws Exception {
        GarvitiaSDKWarper.garviTiaLogin(5);
        TestSupport.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(mGame).getLastRequestedPermission();
        // Without granted storage permissions the login screen is not shown until the request with
        // code 1101 is answered.
        assertEquals(1101, asked.requestCode);
        assertNull(view(R.id.play_now_button));

        // Denied: the login screen opens all the same, and nothing is asked again.
        mGame.onRequestPermissionsResult(1101, STORAGE, new int[] {-1, -1});
        TestSupport.idle();
        // The same request object is still the last one, so no second request was made.
        assertSame(asked, shadowOf(mGame).getLastRequestedPermission());
        type(R.id.username_edit_text, "hero");
        click(mGame, R.id.login_button);
        // Only the username is filled: the screen checks locally and sends no login request.
        assertEquals(mGame.getString(R.string.garvitia_empty_username_password), popup());
        assertEquals(0, mServer.count("v2.0/auth/login"));
        click(mGame, R.id.popup_ok_button);

        type(R.id.password_edit_text, "wrong");
        click(mGame, R.id.login_button);
        TestSupport.waitFor("the server's error", () -> popup() != null);
        // The server's error text is shown as it is in the popup.
        assertEquals("Account not found", popup());
        click(mGame, R.id.popup_ok_button);
        assertNull(popup());
        // Dismissing an error leaves the login screen open for another try.
        assertNotNull(view(R.id.login_button));

        click(mGame, R.id.x_button);
        TestSupport.waitFor("Lua", () -> answer(5) != null);
        // Closing the screen with x reports {result='-2'} to Lua and removes the screen.
        assertEquals("{result='-2'}", answer(5));
        assertNull(view(R.id.login_button));
    }

    @Test
    public void bindToFacebookStoresItAndAFailedBindShowsWhy() throws Exception {
        shadowOf(mGame.getApplication()).grantPermissions(STORAGE);
        login(1, R.id.play_now_button);
        back(mGame);
        GarvitiaSDKWarper.bindGarvitiaAccount();
        TestSupport.idle();
        click(mGame, R.id.bind_facebook_button);
        signIn();
        TestSupport.waitFor("bound", () -> popup() != null);
        // The bind request goes with a=2 for Facebook, and the account's Facebook flag is stored.
        assertEquals("2", mServer.lastParams("v2.0/user/bind").get("a"));
        assertTrue(SharedPreferencesManager.getInstance(mGame).isLastUserBoundWithFacebook());
        click(mGame, R.id.popup_ok_button);

        // failNext makes the next bind request fail, which shows connection_failed, leaves the
        // Google flag unset and keeps the bind screen.
        mServer.failNext("v2.0/user/bind");
        GarvitiaSDKWarper.bindGarvitiaAccount();
        TestSupport.idle();
        click(mGame, R.id.bind_google_button);
        signIn();
        TestSupport.waitFor("the error", () -> popup() != null);
        assertEquals(mGame.getString(R.string.connection_failed), popup());
        assertFalse(SharedPreferencesManager.getInstance(mGame).isLastUserBoundWithGoogle());
        click(mGame, R.id.popup_ok_button);
        assertNotNull(view(R.id.bind_google_button));
    }

    @Test
    public void profileShowsTheAccountAndLogoutClearsIt() throws Exception {
        shadowOf(mGame.getApplication()).grantPermissions(STORAGE);
        login(1, R.id.facebook_button);
        back(mGame);
        GarvitiaSDKWarper.openGarvitiaProfile();
        // Polls until the profile's user read has filled the bound channels.
        TestSupport.waitFor("the profile", () -> text(R.id.profile_bound_channels).length() > 0);
        assertEquals("Bound to: Facebook", text(R.id.profile_bound_channels));
        assertEquals(SharedPreferencesManager.getInstance(mGame).getLastUserId(),
                mServer.lastParams("v2.0/user/read").get("i"));

        click(mGame, R.id.logout_button);
        TestSupport.waitFor("logged out", () -> view(R.id.logout_button) == null);
        assertEquals(1, mServer.count("v2.0/auth/logout"));
        assertFalse(SharedPreferencesManager.getInstance(mGame).isUserLoggedIn());
        // Once logged out, opening the profile shows nothing.
        GarvitiaSDKWarper.openGarvitiaProfile();
        TestSupport.idle();
        assertNull(view(R.id.logout_button));
    }

    /** Opens the login screen unless it is shown, presses the channel's button, signs in and returns Lua's answer. */
    private String login(int function, int button) throws Exception {
        // Reuses the login screen when the button is already showing, as when the test opened it
        // first to type credentials.
        if (view(button) == null) {
            GarvitiaSDKWarper.garviTiaLogin(function);
            TestSupport.idle();
        }
        click(mGame, button);
        // Only the Facebook and Google buttons start a sign-in activity that needs answering.
        if (button == R.id.facebook_button || button == R.id.google_button) {
            signIn();
        }
        TestSupport.waitFor("Lua", () -> answer(function) != null);
        String answer = answer(function);
        // Fails the test unless the answer holds result='1'.
        assertTrue(answer, answer.contains("result='1'"));
        return answer;
    }

    /**
     * Answers the sign-in activity that was started, as Facebook or Google would for a signed-in user. The game
     * also hands the result to SDKWarp, before any initGooglePay here: nothing may throw.
     */
    private void signIn() {
        // Takes the next activity started for a result off Robolectric's queue.
        ShadowActivity.IntentForResult started = shadowOf(mGame).getNextStartedActivityForResult();
        // A Facebook start is answered with token fb-token for user fb-1; any other start is
        // treated as Google's sign-in hub with account gg-1.
        Intent data = started.intent.getComponent().getClassName().equals(FacebookActivity.class.getName())
                ? new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, new AccessToken("fb-token", "fb-1"))
                : new Intent().putExtra(SignInHubActivity.EXTRA_ACCOUNT,
                        new GoogleSignInAccount("gg-1", "gg-token", "Gina", "gina@example.com"));
        // Delivers the result to the game's onActivityResult as if the user had signed in.
        shadowOf(mGame).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private String answer(int function) {
        String prefix = "callLuaFunctionWithString " + function + " ";
        for (String call : TestSupport.lua()) {
            // Returns the first recorded call for the function: with "callLuaFunctionWithString 5
            // {result='-2'}" recorded, answer(5) is "{result='-2'}"; null when none is recorded.
            if (call.startsWith(prefix)) {
                return call.substring(prefix.length());
            }
        }
        return null;
    }

    private View view(int id) {
        return mGame.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String popup() {
        // null while no popup is open, so it can serve as a waitFor condition.
        return view(R.id.popup_message) == null ? null : text(R.id.popup_message);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }
}
