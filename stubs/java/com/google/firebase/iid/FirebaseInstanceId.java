// Stand-in for Firebase Instance ID's FirebaseInstanceId: no Firebase project can issue a token here, so
// getToken() gives null.
package com.google.firebase.iid;

import android.util.Log;

public class FirebaseInstanceId {
    private static final String TAG = "FirebaseInstanceId";
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        Log.d(TAG, "getToken: no token can be issued here");
        return null;
    }
}
