// Stand-in for the Facebook SDK's FacebookSdk: only the debug switch the Garvitia SDK sets.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {}

    /**
     * Only logs here; the Facebook SDK keeps the flag.
     */
    public static void setIsDebugEnabled(boolean enabled) {
        Log.d("FacebookSdk", "setIsDebugEnabled " + enabled);
    }
}
