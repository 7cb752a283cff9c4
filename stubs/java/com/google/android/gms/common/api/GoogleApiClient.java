// Stand-in for Google Play services' GoogleApiClient: built with its APIs, connected and
// disconnected by its owner. Each call is logged.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final Context mContext;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only logs; Play services would connect and call back.
     */
    public void connect() {
        Log.d(TAG, "connect");
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
    }

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            Log.d(TAG, "addApi " + api.getName());
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext);
        }
    }
}
