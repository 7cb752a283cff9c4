// Stand-in for Play Billing 1.x's SkuDetails: a product a test gave the BillingClient stand-in.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;

    SkuDetails(String sku, String price, long priceAmountMicros) {
        mSku = sku;
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
