// Stand-in for the Facebook SDK's GraphResponse: the JSON answer or the error of a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    public GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
