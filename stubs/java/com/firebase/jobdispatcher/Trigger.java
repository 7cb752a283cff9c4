// Stand-in for the Firebase JobDispatcher's Trigger: an execution window in seconds from now.
package com.firebase.jobdispatcher;

import android.util.Log;

public final class Trigger {
    private static final String TAG = "Trigger";
    private final int mWindowStart;
    private final int mWindowEnd;

    private Trigger(int windowStart, int windowEnd) {
        mWindowStart = windowStart;
        mWindowEnd = windowEnd;
    }

    /**
     * Unchecked here; the library rejects a negative start or an end before the start.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        Log.d(TAG, "executionWindow " + windowStart + " " + windowEnd);
        return new Trigger(windowStart, windowEnd);
    }

    public int getWindowStart() {
        return mWindowStart;
    }

    @Override
    public String toString() {
        return "window[" + mWindowStart + "," + mWindowEnd + "]";
    }
}
