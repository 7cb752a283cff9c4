// Stand-in for the Facebook SDK's LoginManager: starts the (stand-in) Facebook activity for result
// under LOGIN_REQUEST_CODE. A RESULT_OK intent carrying an AccessToken under
// FacebookActivity.EXTRA_ACCESS_TOKEN makes it current and gives onSuccess; a cancelled result gives
// onCancel; an OK result without a token gives onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final String TAG = "LoginManager";
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                AccessToken token = data == null ? null
                        : (AccessToken) data.getSerializableExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
                if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login result carries no access token"));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Permissions are only logged here; the SDK throws a FacebookException when a publish
        // permission is passed.
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
