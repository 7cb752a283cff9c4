// Stand-in for Play Billing 1.x's BillingFlowParams: the SKU and type of a purchase flow.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mSku;
    private String mSkuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {}

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
