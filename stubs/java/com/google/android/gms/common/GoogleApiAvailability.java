// Stand-in for Google Play services' GoogleApiAvailability: the stand-ins of the Play services APIs are always
// present, so the check answers ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {
    private static final String TAG = "GoogleApiAvailability";
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        Log.d(TAG, "isGooglePlayServicesAvailable " + context.getPackageName());
        return ConnectionResult.SUCCESS;
    }
}
