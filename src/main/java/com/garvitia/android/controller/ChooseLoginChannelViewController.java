/*
 * Four ways in lead to four server requests, all answered by AccountRequestListener: Play Now
 * needs no input, the username login needs both fields filled, and Facebook and Google first sign
 * in through AccountManager and pass on what it returns. mListener, set beforehand, hears
 * ECSuccess with the account or ECCancel with null. The close button and back both go through
 * cancel. A failed request calls no listener, so the caller hears nothing until a later success or
 * cancel.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.Constants;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;

/**
 * Login screen: Play Now, Garvitia username and password, Facebook or Google. A successful login
 * stores the account, closes the screen and reports it; a server error stays on the screen.
 */
public class ChooseLoginChannelViewController extends ViewController {

    private final String TAG = "Indo.CLCVC";

    /**
     * May be null; a login is then stored and the screen closed, but nobody is told.
     */
    private AuthenticationListener mListener;

    public ChooseLoginChannelViewController(Activity aActivity) {
        super(aActivity);
    }

    public void setAuthenticationListener(AuthenticationListener aListener) {
        mListener = aListener;
    }

    @Override
    public void init() {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_login_channel_layout, null);

        final EditText usernameText = mView.findViewById(R.id.username_edit_text);
        final EditText passwordText = mView.findViewById(R.id.password_edit_text);

        mView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The close button counts as a cancel rather than a pop, so the caller gets
                // ECCancel.
                cancel();
            }
        });

        mView.findViewById(R.id.play_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mNavigation.showLoading();
                RequestFactory.getInstance(mActivity).postRegisterPlayNowRequest(new AccountRequestListener());
            }
        });

        mView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                String username = usernameText.getText().toString();
                String password = passwordText.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    // With a null listener the popup only closes itself, leaving this screen under
                    // it.
                    mNavigation.showStatusPopup(mActivity.getString(R.string.garvitia_empty_username_password), null);
                    return;
                }
                // Loading is shown only after the fields pass, so an empty field never starts a
                // request.
                mNavigation.showLoading();
                RequestFactory.getInstance(mActivity).postGuestLoginRequest(username, password, new AccountRequestListener());
            }
        });

        mView.findViewById(R.id.facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                AccountManager.getInstance().loginFacebook(mActivity, new SignInListener() {
                    @Override
                    public void onSignIn(String aId, String aToken, String aName, String aEmail) {
                        mNavigation.showLoading();
                        RequestFactory.getInstance(mActivity).postFacebookLoginRequest(aId, aToken, aName, aEmail, new AccountRequestListener());
                    }
                });
            }
        });

        mView.findViewById(R.id.google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                AccountManager.getInstance().loginGoogle(mActivity, new SignInListener() {
                    @Override
                    public void onSignIn(String aId, String aToken, String aName, String aEmail) {
                        mNavigation.showLoading();
                        RequestFactory.getInstance(mActivity).postGoogleLoginRequest(aId, aToken, aName, aEmail, new AccountRequestListener());
                    }
                });
            }
        });
    }

    /**
     * Back closes the screen as the close button does, so the caller always gets an answer.
     */
    @Override
    public boolean onBackPressed() {
        cancel();
        return true;
    }

    private void cancel() {
        // Dismissed first, so the listener runs after this screen and the whole layer are gone.
        mNavigation.dismissView();
        if (mListener != null) {
            mListener.onAuthenticated(Constants.ECCancel, null);
        }
    }

    private class AccountRequestListener implements RequestFactory.MOkHttpListener {
        @Override
        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
            // Closed before parsing, so the loading view is gone on both success and failure.
            mNavigation.closeLoading();

            Account account = parseAccount(aStatusCode, aResponse, null);
            // A failure returns with the screen still open for another try, and mListener is not
            // called.
            if (account == null) {
                return;
            }

            ILog.d(TAG, "logged in: " + account.getId());
            // Stored before the listener is told, so a listener that reads the preferences already
            // sees this account.
            SharedPreferencesManager.getInstance(mActivity).setLastAccount(account);
            // Closes the whole layer, including any screen under this one.
            mNavigation.dismissView();
            if (mListener != null) {
                mListener.onAuthenticated(Constants.ECSuccess, account);
            }
        }
    }
}
