package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;

import garvitia.src.GarviTiaMgameAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import support.TestSupport;

/** Facebook login / logout (job 15) and invite, picture, share (job 19), as Lua calls them, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    private GarviTiaMgameAppActivity mGame;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        mGame = TestSupport.game();
        SDKWarp.initGooglePay("gems_1");
    }

    /** The login activity started for result; its result goes to SDKWarp as the game hands it. */
    private IntentForResult started() {
        TestSupport.idle();
        IntentForResult started = shadowOf(mGame).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private AlertDialog logoutDialog(int functionId, String message) {
        assertTrue(SDKWarp.logout(functionId));
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void loginThenLogoutDialog() throws Exception {
        assertTrue(SDKWarp.login(7));
        IntentForResult login = started();
        SDKWarp.onActivityResult(login.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, new AccessToken("tk-1", "fb-1")));
        TestSupport.waitFor("login reaches Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 7 SUCCESS"));
        assertTrue(TestSupport.lua().contains("releaseLuaFunction 7"));
        assertTrue(SDKWarp.isLogined());
        assertEquals("fb-1", SDKWarp.getAccountProperty(0));
        assertEquals("tk-1", SDKWarp.getAccountProperty(2));

        // Cancel only releases the Lua function; the user stays logged in.
        logoutDialog(8, "Logged in using Facebook").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.lua().contains("releaseLuaFunction 8"));
        assertFalse(TestSupport.lua().contains("callLuaFunctionWithString 8 "));
        assertTrue(SDKWarp.isLogined());

        Profile.setCurrentProfile(new Profile("Ann Lee"));
        logoutDialog(9, "Logged in as: Ann Lee").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("logout reaches Lua", () -> TestSupport.lua().contains("releaseLuaFunction 9"));
        assertTrue(TestSupport.lua().contains("callLuaFunctionWithString 9 "));
        assertFalse(SDKWarp.isLogined());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledLoginReportsCancel() throws Exception {
        assertTrue(SDKWarp.login(10));
        assertFalse(SDKWarp.login(11));
        SDKWarp.onActivityResult(started().requestCode, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor("cancel reaches Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 10 CANCEL"));
        assertFalse(SDKWarp.isLogined());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void inviteFriendsUserPictureAndShareLink() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("tk-1", "fb-1"));
        SDKWarp.inviteFriends(21);
        SDKWarp.getUserPicture(22, 64, 64, "fb-1");
        SDKWarp.shareLink(23, "img", "title", "desc", "url");
        // The Graph API can't be reached: the picture's function is released without a call.
        TestSupport.waitFor("picture answered", () -> TestSupport.lua().contains("releaseLuaFunction 22"));
        assertEquals("executeAsync GET fb-1/picture?width=64&height=64&redirect=0 token fb-1",
                ShadowLog.getLogsForTag("GraphRequest").get(0).msg);
        // Only the share starts an activity: app invites can't be shown, so Lua hears nothing of 21.
        IntentForResult share = started();
        assertNull(shadowOf(mGame).getNextStartedActivityForResult());
        assertEquals("show https://app.example/share AUTOMATIC", ShadowLog.getLogsForTag("ShareDialog").get(0).msg);
        SDKWarp.onActivityResult(share.requestCode, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor("share reaches Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 23 SUCCESS"));
        for (String call : TestSupport.lua()) {
            assertFalse(call, call.startsWith("callLuaFunctionWithString 22") || call.endsWith(" 21") || call.contains(" 21 "));
        }
    }
}
