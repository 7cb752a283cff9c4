/*
 * Drives Play Billing for topups through one BillingClient that starts connecting when the single
 * instance is built. Purchase and consume calls are wrapped as Runnables: they run at once when
 * connected, and otherwise wait in a queue that is run in order and emptied when setup succeeds.
 * Purchase outcomes arrive at onPurchasesUpdated and consume outcomes at the consume callback, and
 * both go unchanged to the one listener given at creation.
 */
package com.garvitia.android.manager.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.garvitia.android.common.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps Play Billing's BillingClient for the topup: connects on creation, opens purchase flows,
 * consumes purchases and passes the client's answers to its listener.
 */
public class GoogleWalletManager implements PurchasesUpdatedListener {

    private static final String TAG = "Indo.GWM";

    private static GoogleWalletManager mSingletonInstance;

    public interface GoogleWalletManagerListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(int aBillingResultCode, List<Purchase> purchaseList);
    }

    private Activity mActivity;
    private GoogleWalletManagerListener mListener;
    private BillingClient mBillingClient;
    /**
     * True only between a successful setup and a disconnect; it decides whether a request runs now
     * or is queued.
     */
    private boolean mIsServiceConnected;
    // Requests made before the connection is set up run once it is.
    private List<Runnable> mPendingRequests = new ArrayList<Runnable>();

    private GoogleWalletManager(Activity aActivity, GoogleWalletManagerListener aListener) {
        mActivity = aActivity;
        mListener = aListener;
        // This object is the purchases listener, so every purchase result from the client reaches
        // onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(aActivity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int aBillingResponseCode) {
                ILog.d(TAG, "Setup finished. Response code: " + aBillingResponseCode);
                // Any other setup code leaves the flag false and the queued requests waiting.
                if (aBillingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    // The listener is told first, then the queued requests run in the order they
                    // were added.
                    mListener.onBillingClientSetupFinished();
                    for (Runnable request : mPendingRequests) {
                        request.run();
                    }
                    // Cleared only after the loop; while connected, executeServiceRequest runs
                    // requests directly, so the loop never sees the list grow.
                    mPendingRequests.clear();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, new requests are queued again until a later successful setup
                // runs the queue.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * The activity and listener of the first call are kept.
     */
    public static GoogleWalletManager getInstance(Activity aActivity, GoogleWalletManagerListener aListener) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new GoogleWalletManager(aActivity, aListener);
        }
        return mSingletonInstance;
    }

    /**
     * Either runs the request now or queues it; there is no timeout, so a queued request waits
     * until setup succeeds.
     */
    private void executeServiceRequest(Runnable aRequest) {
        if (mIsServiceConnected) {
            aRequest.run();
        } else {
            mPendingRequests.add(aRequest);
        }
    }

    /**
     * The outcome comes to the listener's onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final String aSku) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ILog.d(TAG, "Launching in-app purchase flow for " + aSku);
                // Builds a one-time in-app item flow for the SKU and opens it on the activity
                // given at creation.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(aSku).setType(BillingClient.SkuType.INAPP).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    /**
     * Consumes a purchase by its token so the same item can be bought again; the outcome reaches
     * onConsumeFinished.
     */
    public void consumeAsync(final String aPurchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(aPurchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int aResponseCode, String aToken) {
                        // The argument order swaps here: the client gives code then token, while
                        // the listener takes token then code.
                        mListener.onConsumeFinished(aToken, aResponseCode);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int aResponseCode, List<Purchase> aPurchases) {
        // Code and list are passed through as given; Play Billing can give a null list when the
        // code is not OK.
        mListener.onPurchasesUpdated(aResponseCode, aPurchases);
    }
}
