// Stand-in for Play Billing 1.x's Purchase: a purchase the BillingClient stand-in made for a test
// that paid; getOriginalJson is the purchase data in Play's JSON keys.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mPurchaseToken;
    private final String mOriginalJson;

    /**
     * No signature is made, unlike Play's Purchase, which carries one for its JSON.
     */
    Purchase(String orderId, String packageName, String sku, long purchaseTime, String purchaseToken) {
        mOrderId = orderId;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseToken = purchaseToken;
        try {
            mOriginalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", purchaseTime).put("purchaseToken", purchaseToken)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
