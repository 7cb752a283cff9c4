// Stand-in for Google Play services' GoogleSignInResult: successful when it holds an account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    private final GoogleSignInAccount mSignInAccount;

    public GoogleSignInResult(GoogleSignInAccount signInAccount) {
        mSignInAccount = signInAccount;
    }

    /**
     * Success here means an account is present; Play services checks the result's status.
     */
    public boolean isSuccess() {
        return mSignInAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
