/*
 * Drives SDKWarp's Facebook calls the way Lua makes them, each with a numeric Lua function id, and
 * reads the outcome from TestSupport.lua(), a record of callLuaFunctionWithString and
 * releaseLuaFunction calls. Login, invite and share start FacebookActivity for result. started()
 * finds that start and finish() feeds the result back through the game activity, so the two must
 * be called in that order. Graph API replies are fixed beforehand with GraphRequest.setTestAnswer,
 * and logout goes through an AlertDialog whose buttons decide the outcome.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import garvitia.src.GarviTiaMgameAppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import support.TestSupport;

/** Facebook login / logout and invite, picture, share, as Lua calls them, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * The game activity that starts the Facebook activity and receives its result.
     */
    private GarviTiaMgameAppActivity mGame;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // No initGooglePay: results reach SDKWarp before Lua asked for the pay wrapper.
        mGame = TestSupport.game();
    }

    /** The Facebook activity started for result. */
    private IntentForResult started() {
        // Runs pending main-looper work so the queued start-for-result has been recorded.
        TestSupport.idle();
        IntentForResult started = shadowOf(mGame).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Ends the started Facebook activity; Android hands its result to the game activity. */
    private void finish(IntentForResult started, int resultCode, Intent data) {
        shadowOf(mGame).receiveResult(started.intent, resultCode, data);
    }

    private AlertDialog logoutDialog(int functionId, String message) {
        // logout must accept the call; the dialog appears only after pending main-looper work has
        // run.
        assertTrue(SDKWarp.logout(functionId));
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void loginThenLogoutDialog() throws Exception {
        // Two business ids, one with app details and one bare; both end up in the open id list, in
        // this order.
        GraphRequest.setTestAnswer("me/ids_for_business",
                new JSONObject("{\"data\":[{\"id\":\"biz-1\",\"app\":{\"name\":\"A\",\"id\":\"1\"}},{\"id\":\"biz-2\"}]}"));
        assertTrue(SDKWarp.login(7));
        finish(started(), Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, new AccessToken("tk-1", "fb-1")));
        // Lua is called with SUCCESS and its function is released.
        TestSupport.waitFor("login reaches Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 7 SUCCESS"));
        assertTrue(TestSupport.lua().contains("releaseLuaFunction 7"));
        assertTrue(SDKWarp.isLogined());
        // The token's user id is account property 0 and the token string is property 2.
        assertEquals("fb-1", SDKWarp.getAccountProperty(0));
        assertEquals("tk-1", SDKWarp.getAccountProperty(2));
        // The list is a Lua chunk in which each id is quoted and followed by ", ", so the last id
        // leaves a trailing separator before the closing brace.
        assertEquals("do local ret = { \"biz-1\", \"biz-2\",  } return ret end", SDKWarp.getOpenIdList());

        // Cancel only releases the Lua function, on the GL thread; the user stays logged in.
        logoutDialog(8, "Logged in using Facebook").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // One main-looper task runs the click but not the release, which needs further posted work
        // before Lua sees it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(TestSupport.lua().contains("releaseLuaFunction 8"));
        TestSupport.idle();
        assertTrue(TestSupport.lua().contains("releaseLuaFunction 8"));
        // The cancelled dialog never calls function 8, and the login is kept.
        assertFalse(TestSupport.lua().contains("callLuaFunctionWithString 8 "));
        assertTrue(SDKWarp.isLogined());
        // Back closes the dialog the same way.
        logoutDialog(12, "Logged in using Facebook").cancel();
        TestSupport.idle();
        assertTrue(TestSupport.lua().contains("releaseLuaFunction 12"));

        // With a current profile, the dialog names the user instead of the login provider.
        Profile.setCurrentProfile(new Profile("Ann Lee"));
        logoutDialog(9, "Logged in as: Ann Lee").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("logout reaches Lua", () -> TestSupport.lua().contains("releaseLuaFunction 9"));
        // Confirming calls function 9 with an empty string, releases it, and clears the login and
        // the current access token.
        assertTrue(TestSupport.lua().contains("callLuaFunctionWithString 9 "));
        assertFalse(SDKWarp.isLogined());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledLoginReportsCancel() throws Exception {
        assertTrue(SDKWarp.login(10));
        // While login 10 is pending, another login is refused.
        assertFalse(SDKWarp.login(11));
        finish(started(), Activity.RESULT_CANCELED, null);
        // A cancelled Facebook activity reaches Lua as CANCEL and leaves no access token.
        TestSupport.waitFor("cancel reaches Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 10 CANCEL"));
        assertFalse(SDKWarp.isLogined());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue("the Lua function is free again", SDKWarp.login(11));
    }

    @Test
    public void inviteFriendsUserPictureAndShareLink() throws Exception {
        // A current token is set, and only the 64 by 64 request for user fb-1 has an answer.
        AccessToken.setCurrentAccessToken(new AccessToken("tk-1", "fb-1"));
        GraphRequest.setTestAnswer("fb-1/picture?width=64&height=64&redirect=0",
                new JSONObject("{\"data\":{\"url\":\"https://pic.example/fb-1.png\"}}"));
        SDKWarp.getUserPicture(22, 64, 64, "fb-1");
        SDKWarp.getUserPicture(24, 32, 32, "fb-1");
        TestSupport.waitFor("picture reaches Lua",
                () -> TestSupport.lua().contains("callLuaFunctionWithString 22 https://pic.example/fb-1.png"));
        // No answer for another size: the function is released without a call.
        TestSupport.waitFor("error answered", () -> TestSupport.lua().contains("releaseLuaFunction 24"));
        assertFalse(TestSupport.lua().toString().contains("callLuaFunctionWithString 24"));

        SDKWarp.inviteFriends(21);
        // A cancelled invite reaches Lua as FAIL, while a cancelled login gives CANCEL.
        finish(started(), Activity.RESULT_CANCELED, null);
        TestSupport.waitFor("invite reaches Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 21 FAIL"));

        SDKWarp.shareLink(23, "img", "title", "desc", "url");
        IntentForResult share = started();
        // The first ShareDialog log line records what the dialog showed: a link and the mode
        // AUTOMATIC.
        assertEquals("show https://app.example/share AUTOMATIC", ShadowLog.getLogsForTag("ShareDialog").get(0).msg);
        finish(share, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor("share reaches Lua", () -> TestSupport.lua().contains("callLuaFunctionWithString 23 SUCCESS"));
    }
}
