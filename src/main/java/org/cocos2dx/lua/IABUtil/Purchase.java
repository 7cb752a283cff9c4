/*
 * Parses the purchase JSON once in the constructor and keeps the raw text beside the fields read
 * from it; toString shows that raw text.
 */
package org.cocos2dx.lua.IABUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase, read from the purchase JSON the store gives.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mDeveloperPayload;
    String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        // Takes "token" when present, else "purchaseToken"; optString yields "" for a missing key,
        // so with neither key the token is empty.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
