// Stand-in for Play Billing 1.x's BillingClient: no Play Store here, so it answers unpaid. A purchase
// flow ends USER_CANCELED and no products are known, unless a test adds a product (addTestProduct) or
// lets the next purchase of a known product be paid (payNextPurchase). Consume accepts only a token it
// issued. Listener calls are posted to the main looper, as Play Billing does; each request is logged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingClient";

    // Test-only state (null / false = none), cleared between tests.
    private static Map<String, SkuDetails> sTestProducts;
    private static boolean sPayNextPurchase;
    // Tokens of purchases made and not consumed yet; they outlive a client, as Play's do.
    private static Set<String> sIssuedTokens;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test only: Play knows this in-app product. */
    public static synchronized void addTestProduct(String sku, String price, long priceAmountMicros) {
        if (sTestProducts == null) {
            sTestProducts = new HashMap<String, SkuDetails>();
        }
        sTestProducts.put(sku, new SkuDetails(sku, price, priceAmountMicros));
    }

    /** Test only: the next purchase flow of a known product is paid. */
    public static synchronized void payNextPurchase() {
        sPayNextPurchase = true;
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Setup is always reported OK without any connection being made, and
                // onBillingServiceDisconnected is never called. Play Billing binds to the Play
                // Store service instead, and can report a failure such as BILLING_UNAVAILABLE.
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.i(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + params.getSkusList());
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            if (SkuType.INAPP.equals(params.getSkuType()) && sTestProducts != null) {
                for (String sku : params.getSkusList()) {
                    if (sTestProducts.containsKey(sku)) {
                        found.add(sTestProducts.get(sku));
                    }
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /** The flow's outcome goes to the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.getSkuType() + " " + params.getSku());
        final int code;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            boolean known = sTestProducts != null && sTestProducts.containsKey(params.getSku());
            if (!sPayNextPurchase) {
                code = BillingResponse.USER_CANCELED;
            } else if (!known) {
                code = BillingResponse.ITEM_UNAVAILABLE;
            } else {
                sPayNextPurchase = false;
                String token = UUID.randomUUID().toString();
                if (sIssuedTokens == null) {
                    sIssuedTokens = new HashSet<String>();
                }
                sIssuedTokens.add(token);
                purchases = Collections.singletonList(new Purchase("GPA." + UUID.randomUUID(),
                        mContext.getPackageName(), params.getSku(), System.currentTimeMillis(), token));
                code = BillingResponse.OK;
            }
        }
        final List<Purchase> result = purchases;
        Log.i(TAG, "launchBillingFlow ends " + code);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(code, result);
            }
        });
        // Always OK, even when the flow ends canceled or unavailable. In Play Billing this return
        // value is the launch result, and a failed launch returns its error code.
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code;
        synchronized (BillingClient.class) {
            code = sIssuedTokens != null && sIssuedTokens.remove(purchaseToken)
                    ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        }
        Log.i(TAG, "consumeAsync " + purchaseToken + " -> " + code);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }
}
