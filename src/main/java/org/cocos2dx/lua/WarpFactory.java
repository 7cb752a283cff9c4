package org.cocos2dx.lua;

import android.util.Log;

/**
 * Makes the SDK wrappers by the class names the game activity registers.
 */
public class WarpFactory {
    private static final String TAG = "WarpFactory";
    private static WarpFactory sInstance = null;

    public static WarpFactory Instance() {
        if (sInstance == null) {
            sInstance = new WarpFactory();
        }
        return sInstance;
    }

    private String mGooglePayClassName = null;

    public void setGooglePayClassName(String className) {
        mGooglePayClassName = className;
    }

    // Null when no class is registered or it can't be made.
    public IGooglePayWarp GetGooglePayWarp() {
        // Makes a new instance on every call, so the class needs a public no-argument constructor.
        // A null name also ends in the catch.
        try {
            return (IGooglePayWarp) Class.forName(mGooglePayClassName).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "GetGooglePayWarp " + mGooglePayClassName + ": " + e);
            return null;
        }
    }
}
