// Stand-in for the TapDB SDK's TyrantdbGameTracker: no TapDB service can be had here, so each call
// TapDB_SDKWarper makes is logged in order with its values (tag "TyrantdbGameTracker").
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Unlike the real SDK, which reports these events to its analytics service, every method here only
 * writes one log line of its arguments; nothing is sent, stored or checked, and aActivity is
 * ignored.
 */
public class TyrantdbGameTracker {
    private static final String TAG = "TyrantdbGameTracker";

    public enum TGTUserSex {
        TGTSexMale(0),
        TGTSexFemale(1),
        TGTSexUnknown(2);

        private final int mNumber;

        TGTUserSex(int aNumber) {
            mNumber = aNumber;
        }

        public int getNumber() {
            return mNumber;
        }
    }

    public enum TGTUserType {
        TGTTypeAnonymous(0),
        TGTTypeRegistered(1);

        private final int mNumber;

        TGTUserType(int aNumber) {
            mNumber = aNumber;
        }

        public int getNumber() {
            return mNumber;
        }
    }

    public static void init(Activity aActivity, String aAppId, String aChannel, String aVersion, boolean aRequestPermission) {
        Log.i(TAG, "init " + aAppId + " " + aChannel + " " + aVersion + " " + aRequestPermission);
    }

    public static void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + aRequestCode + " " + Arrays.toString(aPermissions) + " " + Arrays.toString(aGrantResults));
    }

    public static void onResume(Activity aActivity) {
        Log.i(TAG, "onResume");
    }

    public static void onStop(Activity aActivity) {
        Log.i(TAG, "onStop");
    }

    public static void setUser(String aUserId, TGTUserType aUserType, TGTUserSex aUserSex, int aUserAge, String aUserName) {
        Log.i(TAG, "setUser " + aUserId + " " + aUserType + " " + aUserSex + " " + aUserAge + " " + aUserName);
    }

    public static void setLevel(int aLevel) {
        Log.i(TAG, "setLevel " + aLevel);
    }

    public static void setServer(String aServer) {
        Log.i(TAG, "setServer " + aServer);
    }

    public static void onChargeRequest(String aOrderId, String aProduct, long aAmount, String aCurrencyType, long aVirtualCurrencyAmount, String aPayment) {
        Log.i(TAG, "onChargeRequest " + aOrderId + " " + aProduct + " " + aAmount + " " + aCurrencyType + " " + aVirtualCurrencyAmount + " " + aPayment);
    }

    public static void onChargeSuccess(String aOrderId) {
        Log.i(TAG, "onChargeSuccess " + aOrderId);
    }

    public static void onChargeFail(String aOrderId, String aReason) {
        Log.i(TAG, "onChargeFail " + aOrderId + " " + aReason);
    }

    public static void onChargeOnlySuccess(String aOrderId, String aProduct, long aAmount, String aCurrencyType, long aVirtualCurrencyAmount, String aPayment) {
        Log.i(TAG, "onChargeOnlySuccess " + aOrderId + " " + aProduct + " " + aAmount + " " + aCurrencyType + " " + aVirtualCurrencyAmount + " " + aPayment);
    }
}
