// Stand-in for the Facebook SDK's GraphRequest. The Graph API can't be reached here, so
// executeAsync logs the request and completes, on the main looper, with the JSON that a test gave
// for its graph path (setTestAnswer), else with an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    // Test-only answers by graph path (null = none), cleared between tests.
    private static Map<String, JSONObject> sTestAnswers;

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    /**
     * The parameters are ignored here, unlike the Facebook SDK, which sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    /** Test only: the Graph API answers this graph path with this JSON. */
    public static synchronized void setTestAnswer(String graphPath, JSONObject answer) {
        if (sTestAnswers == null) {
            sTestAnswers = new HashMap<String, JSONObject>();
        }
        sTestAnswers.put(graphPath, answer);
    }

    public void executeAsync() {
        Log.d("GraphRequest", "executeAsync " + mHttpMethod + " " + mGraphPath
                + " token " + (mAccessToken == null ? "null" : mAccessToken.getUserId()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) {
                    return;
                }
                JSONObject answer = sTestAnswers == null ? null : sTestAnswers.get(mGraphPath);
                mCallback.onCompleted(answer != null ? new GraphResponse(answer, null)
                        : new GraphResponse(null, new FacebookRequestError("The Graph API can't be reached here")));
            }
        });
    }
}
