/*
 * Queries the Graph API for the signed-in user's ids in apps of the same business and hands them
 * back as BusinessAppInfo entries. The call is asynchronous: reqIdsForBusiness returns at once,
 * and its listener is called exactly once, either right away when there is no access token or from
 * the request's completion callback.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class FacebookWarp {
    protected static final String TAG = "FacebookWarp";

    public interface OnReqIdsFinishedListener {
        void onReqFinished(ArrayList<BusinessAppInfo> ids);
    }

    /**
     * user_id is empty when an entry has no id; app_name and app_id stay null when the entry has
     * no app object.
     */
    public static class BusinessAppInfo {
        public String user_id;
        public String app_name;
        public String app_id;
    }

    // Asks the Graph API for the user's ids in the apps of the same business; the listener gets an
    // empty list when nobody is signed in or the request fails.
    public static void reqIdsForBusiness(final OnReqIdsFinishedListener listener) {
        // Final so the callback can fill it; it is passed to the listener even when empty.
        final ArrayList<BusinessAppInfo> ids = new ArrayList<>();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            Log.d(TAG, "reqIdsForBusiness: no access token");
            listener.onReqFinished(ids);
            return;
        }
        new GraphRequest(token, "me/ids_for_business", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                // A failed request and a body that is not a JSON object both end with the empty
                // list.
                if (response.getError() != null || json == null) {
                    Log.e(TAG, "reqIdsForBusiness failed: " + response.getError());
                } else {
                    JSONArray data = json.optJSONArray("data");
                    // A missing data array counts as zero entries, so the loop body never runs.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject entry = data.optJSONObject(i);
                        JSONObject app = entry.optJSONObject("app");
                        BusinessAppInfo info = new BusinessAppInfo();
                        // optString returns an empty string, not null, when the key is absent.
                        info.user_id = entry.optString("id");
                        if (app != null) {
                            info.app_name = app.optString("name");
                            info.app_id = app.optString("id");
                        }
                        ids.add(info);
                    }
                }
                listener.onReqFinished(ids);
            }
        }).executeAsync();
    }
}
