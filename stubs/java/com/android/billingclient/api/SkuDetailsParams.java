// Stand-in for Play Billing 1.x's SkuDetailsParams: the SKUs and type of a details query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> mSkusList;
    private String mSkuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private List<String> mSkusList;
        private String mSkuType;

        private Builder() {}

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<String>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.mSkusList = mSkusList;
            params.mSkuType = mSkuType;
            return params;
        }
    }
}
