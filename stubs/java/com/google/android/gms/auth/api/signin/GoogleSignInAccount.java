// Stand-in for Google Play services' GoogleSignInAccount: the signed-in Google user. Nobody is
// signed in unless a test puts one into the sign-in result intent
// (SignInHubActivity.EXTRA_ACCOUNT).
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public final class GoogleSignInAccount implements Serializable {
    private final String mId;
    private final String mIdToken;
    private final String mDisplayName;
    private final String mEmail;

    public GoogleSignInAccount(String id, String idToken, String displayName, String email) {
        mId = id;
        mIdToken = idToken;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }
}
