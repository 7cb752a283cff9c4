// Stand-in for the Firebase JobDispatcher's JobParameters: the tag and extras of the job being run.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    private final String mTag;
    private final Bundle mExtras;

    JobParameters(String tag, Bundle extras) {
        mTag = tag;
        mExtras = extras;
    }

    public String getTag() {
        return mTag;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
