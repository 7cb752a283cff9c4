// Stand-in for the Facebook SDK's AppEventsLogger: SDKWarp makes one; no events are sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        Log.d("AppEventsLogger", "newLogger");
        return new AppEventsLogger();
    }
}
