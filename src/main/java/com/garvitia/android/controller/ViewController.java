package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.AccountResponse;
import com.garvitia.android.model.Account;

/**
 * One screen of the SDK. init builds mView; the NavigationController that shows it is set when it
 * is pushed.
 */
public abstract class ViewController {

    protected Activity mActivity;
    protected FrameLayout mView;
    protected NavigationController mNavigation;

    public ViewController(Activity aActivity) {
        mActivity = aActivity;
    }

    public abstract void init();

    public void onPush() {
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
    }

    /**
     * By default back pops this screen.
     */
    public boolean onBackPressed() {
        // mNavigation is null until setNavigationController runs, so this relies on the screen
        // having been pushed.
        mNavigation.popViewController();
        return true;
    }

    public void setNavigationController(NavigationController aNavigation) {
        mNavigation = aNavigation;
    }

    /**
     * A Facebook or Google sign-in for a screen: a failed one shows its message; a cancelled one
     * (null message) shows nothing.
     */
    protected abstract class SignInListener implements AccountManager.SignInListener {
        @Override
        public void onSignInFailed(String aMessage) {
            ILog.d("Indo.VC", "sign-in failed: " + aMessage);
            // AccountManager passes null on a cancel, and a cancel shows no popup.
            if (aMessage != null) {
                mNavigation.showStatusPopup(aMessage, null);
            }
        }
    }

    /**
     * The account of a login, bind or read-user answer. When there is none, the reason is shown in
     * a status popup that calls aErrorListener when closed, and null is returned.
     */
    protected Account parseAccount(int aStatusCode, byte[] aResponse, PopupViewListener aErrorListener) {
        // A null message means the status code and body passed validateResponse, so only then is
        // the body parsed.
        String message = Util.validateResponse(mActivity, aStatusCode, aResponse);
        if (message == null) {
            AccountResponse accountResponse = ResponseParser.ToResponse(aResponse, AccountResponse.class);
            // Only status 1 with an account counts as success; status 1 without data falls through
            // to the error message.
            if (accountResponse != null && accountResponse.getStatus() == 1 && accountResponse.getAccount() != null) {
                return accountResponse.getAccount();
            }
            // If the body did not parse or carries no error object, the generic connection message
            // is shown.
            message = mActivity.getString(R.string.connection_failed);
            if (accountResponse != null && accountResponse.getErrorDataResponse() != null) {
                message = accountResponse.getErrorDataResponse().getMessage();
            }
        }
        // Reached both when validation failed and when parsing gave no account; callers get null
        // and must stop there.
        mNavigation.showStatusPopup(message, aErrorListener);
        return null;
    }
}
