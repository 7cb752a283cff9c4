// Stand-in for the Facebook SDK's GraphRequest. The Graph API can't be reached here, so
// executeAsync logs the request and completes, on the main looper, with an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public void executeAsync() {
        Log.d("GraphRequest", "executeAsync " + mHttpMethod + " " + mGraphPath
                + " token " + (mAccessToken == null ? "null" : mAccessToken.getUserId()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(new GraphResponse(null,
                            new FacebookRequestError("The Graph API can't be reached here")));
                }
            }
        });
    }
}
