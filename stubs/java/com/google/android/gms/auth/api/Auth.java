// Stand-in for Google Play services' Auth: the sign-in API and its entry points. The sign-in intent
// starts the stand-in SignInHubActivity; a result holds the account a test put under
// SignInHubActivity.EXTRA_ACCOUNT, or none.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    private static final String TAG = "Auth";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Log.d(TAG, "getSignInIntent");
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = data == null ? null
                    : (GoogleSignInAccount) data.getSerializableExtra(SignInHubActivity.EXTRA_ACCOUNT);
            Log.d(TAG, "getSignInResultFromIntent " + (account == null ? "no account" : account.getId()));
            return new GoogleSignInResult(account);
        }
    };

    private Auth() {}
}
