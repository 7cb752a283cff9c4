/*
 * Offers three binding paths, and all of them send the stored user id and token with the new
 * credentials: typed fields go straight into a request, while Facebook and Google first sign in
 * through AccountManager and send what the sign-in returns. All three answers go to
 * BindRequestListener, which on success stores the returned account and shows a popup whose OK
 * closes the whole navigation layer. The close button pops only this screen.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;

/**
 * Binds the logged-in account (its stored user id and token) to a Garvitia username, password and
 * email, to Facebook or to Google.
 */
public class ChooseBindAccountViewController extends ViewController {

    private final String TAG = "Indo.CBAVC";

    public ChooseBindAccountViewController(Activity aActivity) {
        super(aActivity);
    }

    @Override
    public void init() {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_bind_account_layout, null);

        final EditText usernameText = mView.findViewById(R.id.username_edit_text);
        final EditText passwordText = mView.findViewById(R.id.password_edit_text);
        final EditText emailText = mView.findViewById(R.id.email_edit_text);

        mView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Pops only this screen, showing the one below, or dismissing the layer when it
                // was the last.
                mNavigation.popViewController();
            }
        });

        mView.findViewById(R.id.bind_garvitia_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mNavigation.showLoading();
                // The fields are sent as typed; this screen does no empty check.
                RequestFactory.getInstance(mActivity).postBindGarvitiaRequest(getUserId(), getToken(),
                        usernameText.getText().toString(), passwordText.getText().toString(),
                        emailText.getText().toString(), new BindRequestListener());
            }
        });

        mView.findViewById(R.id.bind_facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                AccountManager.getInstance().loginFacebook(mActivity, new SignInListener() {
                    @Override
                    public void onSignIn(String aId, String aToken, String aName, String aEmail) {
                        // Loading starts only once sign-in calls back, so a sign-in that never
                        // answers leaves the screen as it was.
                        mNavigation.showLoading();
                        RequestFactory.getInstance(mActivity).postBindFacebookRequest(getUserId(), getToken(),
                                aId, aToken, aName, aEmail, new BindRequestListener());
                    }
                });
            }
        });

        mView.findViewById(R.id.bind_google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                AccountManager.getInstance().loginGoogle(mActivity, new SignInListener() {
                    @Override
                    public void onSignIn(String aId, String aToken, String aName, String aEmail) {
                        mNavigation.showLoading();
                        RequestFactory.getInstance(mActivity).postBindGoogleRequest(getUserId(), getToken(),
                                aId, aToken, aName, aEmail, new BindRequestListener());
                    }
                });
            }
        });
    }

    private String getUserId() {
        // Read at click time, so each request uses whatever account is stored at that moment.
        return SharedPreferencesManager.getInstance(mActivity).getLastUserId();
    }

    private String getToken() {
        return SharedPreferencesManager.getInstance(mActivity).getLastToken();
    }

    /**
     * One listener type serves all three channels; each request gets a fresh instance.
     */
    private class BindRequestListener implements RequestFactory.MOkHttpListener {
        @Override
        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
            // Closed before parsing, so the loading view goes away on every answer.
            mNavigation.closeLoading();

            Account account = parseAccount(aStatusCode, aResponse, null);
            // No account means the request failed; the screen stays open for another try.
            if (account == null) {
                return;
            }

            ILog.d(TAG, "bound: " + account.getId());
            // The server's account replaces the stored one, so later requests use its id and
            // token.
            SharedPreferencesManager.getInstance(mActivity).setLastAccount(account);
            mNavigation.showStatusPopup(mActivity.getString(R.string.garvitia_bind_successful), new PopupViewListener() {
                @Override
                public void onCallback() {
                    // dismissView removes the whole navigation layer, not just this screen.
                    mNavigation.dismissView();
                }
            });
        }
    }
}
