// Stand-in for the Facebook SDK's AccessToken: a user id and its token. Nobody is signed in
// (no current token) unless a test sets one, or a login result intent carries one
// (FacebookActivity.EXTRA_ACCESS_TOKEN).
package com.facebook;

import android.util.Log;

import java.io.Serializable;

public final class AccessToken implements Serializable {
    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        Log.d("AccessToken", "setCurrentAccessToken " + (token == null ? "null" : token.mUserId));
        sCurrentAccessToken = token;
    }
}
