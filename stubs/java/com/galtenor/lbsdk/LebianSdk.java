// Stand-in for the Lebian SDK's LebianSdk: no Lebian resource server can be had here, so a request
// for the full resources is only logged (tag "LebianSdk").
package com.galtenor.lbsdk;

import android.app.Activity;
import android.util.Log;

public class LebianSdk {
    private static final String TAG = "LebianSdk";

    public static void downloadFullRes(Activity aActivity) {
        Log.i(TAG, "downloadFullRes " + aActivity.getClass().getName());
    }
}
