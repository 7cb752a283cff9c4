/*
 * Starts Facebook or Google sign-in for a screen and reports the outcome to that screen's
 * SignInListener. Each provider keeps one pending listener: loginFacebook or loginGoogle stores
 * it, and the result path clears it before calling it, so a repeated result is dropped and a new
 * login replaces an unanswered one. The Google client is built lazily from the first activity that
 * needs it, connected in onStart and disconnected in onStop. The activity must forward
 * onActivityResult here, where the Google request code is handled directly and every other code
 * goes to the Facebook callback manager.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.common.Constants;
import com.garvitia.android.common.ILog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

/**
 * Signs the user in with Facebook or Google and hands the screens the signed-in id, token, name
 * and email. Results come back through onActivityResult, which the SDK forwards from the activity.
 */
public class AccountManager {

    private final String TAG = "Indo.AM";

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static AccountManager mSingletonInstance;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Registered with LoginManager in the constructor and fed activity results from
     * onActivityResult.
     */
    private CallbackManager mCallbackManager;
    /**
     * Listener of the Facebook request in flight, cleared by takeFacebookListener when its result
     * arrives.
     */
    private SignInListener mFacebookListener;
    /**
     * Listener of the Google request in flight, cleared in onActivityResult before it is called.
     */
    private SignInListener mGoogleListener;

    public interface SignInListener {
        void onSignIn(String aId, String aToken, String aName, String aEmail);

        /** aMessage is null when the user cancelled. */
        void onSignInFailed(String aMessage);
    }

    public static AccountManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new AccountManager();
        }

        return mSingletonInstance;
    }

    private AccountManager() {
        mCallbackManager = CallbackManager.Factory.create();
        // Registering once here means every Facebook login result, from any screen, goes through
        // these three methods to whichever listener is pending at that moment.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult aResult) {
                AccessToken _token = aResult.getAccessToken();
                // The Graph API is not asked for the email; the profile gives the name when known.
                Profile _profile = Profile.getCurrentProfile();
                // Falls back to an empty name when no current profile or no profile name is
                // available yet.
                String _name = _profile != null && _profile.getName() != null ? _profile.getName() : "";
                ILog.d(TAG, "Facebook sign-in: " + _token.getUserId());
                // Taking the listener clears it, so a result with no pending request is logged and
                // dropped.
                SignInListener _listener = takeFacebookListener();
                if (_listener != null) {
                    _listener.onSignIn(_token.getUserId(), _token.getToken(), _name, "");
                }
            }

            @Override
            public void onCancel() {
                ILog.d(TAG, "Facebook sign-in cancelled");
                SignInListener _listener = takeFacebookListener();
                if (_listener != null) {
                    // A null message marks a cancel, so the screen's listener shows nothing.
                    _listener.onSignInFailed(null);
                }
            }

            @Override
            public void onError(FacebookException aError) {
                ILog.e(TAG, "Facebook sign-in failed: " + aError.getMessage());
                SignInListener _listener = takeFacebookListener();
                if (_listener != null) {
                    _listener.onSignInFailed(aError.getMessage());
                }
            }
        });
    }

    /**
     * Returns the pending Facebook listener and clears the field, so each request is answered at
     * most once.
     */
    private SignInListener takeFacebookListener() {
        SignInListener _listener = mFacebookListener;
        mFacebookListener = null;
        return _listener;
    }

    /**
     * The first activity passed builds the client, which is then kept and reused for later
     * activities.
     */
    private GoogleApiClient getGoogleApiClient(Activity aActivity) {
        if (mGoogleApiClient == null) {
            // Asking for the email lets getEmail on the signed-in account return it in
            // onActivityResult.
            GoogleSignInOptions _options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            mGoogleApiClient = new GoogleApiClient.Builder(aActivity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, _options)
                    .build();
        }

        return mGoogleApiClient;
    }

    public void onStart(Activity aActivity) {
        getGoogleApiClient(aActivity).connect();
    }

    public void onStop(Activity aActivity) {
        // The null check covers onStop arriving before onStart or loginGoogle built the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    public void loginFacebook(Activity aActivity, SignInListener aListener) {
        ILog.d(TAG, "loginFacebook");
        // Overwrites any pending listener, so a late result of an earlier unanswered request goes
        // to this new one.
        mFacebookListener = aListener;
        LoginManager.getInstance().logInWithReadPermissions(aActivity, Arrays.asList("public_profile", "email"));
    }

    public void loginGoogle(Activity aActivity, SignInListener aListener) {
        ILog.d(TAG, "loginGoogle");
        mGoogleListener = aListener;
        Intent _intent = Auth.GoogleSignInApi.getSignInIntent(getGoogleApiClient(aActivity));
        // The result comes back through the activity to onActivityResult with the RC_GG_SIGN_IN
        // request code.
        aActivity.startActivityForResult(_intent, Constants.RC_GG_SIGN_IN);
    }

    public void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
        ILog.d(TAG, "onActivityResult::requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Every request code other than the Google one is handed to the Facebook callback manager,
        // which decides whether it is its own.
        if (requestCode != Constants.RC_GG_SIGN_IN) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Clearing before use means a repeated result, or one with no pending login, returns
        // without calling anyone.
        SignInListener _listener = mGoogleListener;
        mGoogleListener = null;
        if (_listener == null) {
            return;
        }
        GoogleSignInResult _result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (_result.isSuccess()) {
            GoogleSignInAccount _account = _result.getSignInAccount();
            ILog.d(TAG, "Google sign-in: " + _account.getId());
            _listener.onSignIn(_account.getId(), _account.getIdToken(), _account.getDisplayName(), _account.getEmail());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            ILog.d(TAG, "Google sign-in cancelled");
            _listener.onSignInFailed(null);
        } else {
            ILog.e(TAG, "Google sign-in failed");
            _listener.onSignInFailed("Google sign-in failed");
        }
    }
}
