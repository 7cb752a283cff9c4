package com.garvitia.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garvitia.android.R;

/**
 * The game's identity for the Garvitia API: game id and SDK key from the app's strings, version
 * from its package info.
 */
public class StringResourceReader {

    /**
     * Read from the app's string resources, so each game supplies its own values.
     */
    public static String getGameId(Context aContext) {
        return aContext.getString(R.string.garvitia_game_id);
    }

    public static String getSdkKey(Context aContext) {
        return aContext.getString(R.string.garvitia_sdk_key);
    }

    public static String getGameVersionName(Context aContext) {
        return getPackageInfo(aContext).versionName;
    }

    public static int getGameVersionCode(Context aContext) {
        return getPackageInfo(aContext).versionCode;
    }

    /**
     * Flags 0 asks for the basic fields only, which is all versionName and versionCode need.
     */
    private static PackageInfo getPackageInfo(Context aContext) {
        try {
            return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
