/*
 * onPush shows loading and requests the user data with the stored user id and token. The answer
 * fills one text line per field, or on failure shows a popup whose OK closes the whole layer.
 * Logout sends the stored id and token, then clears the stored user data and dismisses the layer
 * once any answer arrives. Each text line comes from a format string with the value substituted
 * in, and the bound-channels line is built from three flags.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;

/**
 * Shows the logged-in account as the server has it, with a Logout button.
 */
public class ProfileViewController extends ViewController {

    private final String TAG = "Indo.PVC";

    public ProfileViewController(Activity aActivity) {
        super(aActivity);
    }

    @Override
    public void init() {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.profile_layout, null);

        mView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Pops just this screen; the layer is dismissed only when this was the last one.
                mNavigation.popViewController();
            }
        });

        mView.findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mNavigation.showLoading();
                SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(mActivity);
                // The account is logged out on this device whatever the server answers.
                RequestFactory.getInstance(mActivity).postLogoutRequest(preferences.getLastUserId(), preferences.getLastToken(),
                        new RequestFactory.MOkHttpListener() {
                            @Override
                            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                                // The status is only logged; success and failure take the same
                                // path.
                                ILog.d(TAG, "logout: " + aStatusCode);
                                mNavigation.closeLoading();
                                // Cleared before dismissing, so nothing that reads the preferences
                                // afterwards finds the old account.
                                SharedPreferencesManager.getInstance(mActivity).clearUserData();
                                mNavigation.dismissView();
                            }
                        });
            }
        });
    }

    @Override
    public void onPush() {
        // Runs from pushViewController after the view is added and the navigation is set, so
        // mNavigation is usable here.
        mNavigation.showLoading();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(mActivity);
        RequestFactory.getInstance(mActivity).postReadUserDataRequest(preferences.getLastUserId(), preferences.getLastToken(),
                new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        mNavigation.closeLoading();

                        // Without the account there is nothing to show, so the popup closes the screen.
                        Account account = parseAccount(aStatusCode, aResponse, new PopupViewListener() {
                            @Override
                            public void onCallback() {
                                mNavigation.dismissView();
                            }
                        });
                        if (account != null) {
                            // A null account leaves the text lines unset while the popup is up.
                            showAccount(account);
                        }
                    }
                });
    }

    private void showAccount(Account aAccount) {
        setText(R.id.profile_username, R.string.garvitia_profile_username, aAccount.getUsername());
        setText(R.id.profile_name, R.string.garvitia_profile_name, aAccount.getName());
        setText(R.id.profile_email, R.string.garvitia_profile_email, aAccount.getEmail());
        setText(R.id.profile_phone_number, R.string.garvitia_profile_phone_number, aAccount.getPhoneNumber());
        setText(R.id.profile_country, R.string.garvitia_profile_country, aAccount.getCountry());
        setText(R.id.profile_gender, R.string.garvitia_profile_gender, aAccount.getGender());
        setText(R.id.profile_birthdate, R.string.garvitia_profile_birthdate, aAccount.getBirthdate());

        StringBuilder channels = new StringBuilder();
        // A flag counts only when it is exactly 1; any other value means unbound. Example: flags
        // 1, 0, 1 give the first channel's name, then ", " and the third's.
        if (aAccount.getIsBoundToGarvitia() == 1) {
            channels.append(mActivity.getString(R.string.garvitia_channel_garvitia));
        }
        if (aAccount.getIsBoundToFacebook() == 1) {
            // The separator is added only when something comes before it, so the list never starts
            // with a comma.
            channels.append(channels.length() > 0 ? ", " : "").append(mActivity.getString(R.string.garvitia_channel_facebook));
        }
        if (aAccount.getIsBoundToGoogle() == 1) {
            channels.append(channels.length() > 0 ? ", " : "").append(mActivity.getString(R.string.garvitia_channel_google));
        }
        if (channels.length() == 0) {
            // Used only when no flag is 1.
            channels.append(mActivity.getString(R.string.garvitia_channel_none));
        }
        setText(R.id.profile_bound_channels, R.string.garvitia_profile_bound_channels, channels.toString());
    }

    /**
     * Puts aValue into the format string's argument; null becomes an empty string so the line
     * never reads "null".
     */
    private void setText(int aViewId, int aFormatId, String aValue) {
        ((TextView) mView.findViewById(aViewId)).setText(mActivity.getString(aFormatId, aValue == null ? "" : aValue));
    }
}
