/*
 * Passes a tag and message straight to Android's Log, at debug or error level.
 */
package com.garvitia.android.common;

import android.util.Log;

public class ILog {

    public static void d(String aTag, String aMessage) {
        Log.d(aTag, aMessage);
    }

    public static void e(String aTag, String aMessage) {
        Log.e(aTag, aMessage);
    }
}
