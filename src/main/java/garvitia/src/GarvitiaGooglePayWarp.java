/*
 * Supplies Google Play product prices to the game. init starts a BillingClient on a new looper
 * thread, connects, queries the given SKUs as in-app products, and caches each price string and
 * SkuDetails in synchronized maps. getProductPrice and getProductPriceAmountMicros only read those
 * caches. They return an empty string or 0 until the asynchronous query has answered, and also for
 * any SKU the query did not return.
 */
package garvitia.src;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.IABUtil.IabHelper;
import org.cocos2dx.lua.IGooglePayWarp;

public class GarvitiaGooglePayWarp implements IGooglePayWarp, PurchasesUpdatedListener {

    // Debug tag, for logging
    static final String TAG = "GarvitiaGooglePayWarp";
    static final int RC_REQUEST = 10001;
    // The helper object
    IabHelper mHelper;
    Activity mContext = null;
    private BillingClient mBillingClient ;
    /**
     * Fixed-size list view over the array given to init; it is both logged and sent as the query's
     * SKU list.
     */
    List<String> sku_list = null;
    // Filled on the billing thread and read from the game's thread.
    Map<String,String> mSkuPrices = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Full details per SKU, kept for the micro-unit amount; unlike mSkuPrices it is never cleared,
     * only overwritten entry by entry.
     */
    Map<String,SkuDetails> mSkuDetails = Collections.synchronizedMap(new HashMap<String, SkuDetails>());

    @Override
    public void init(Activity context, String[] skus) {
        mContext = context;

        // With a null activity nothing is set up, and both caches stay empty.
        if(mContext != null ){
            sku_list = Arrays.asList(skus);
            for(String sku : sku_list) {
                Log.d(TAG, "GarvitiaGooglePayWarp.init sku " + sku);
            }

            // The builder is filled here and built only inside the setup callback, once the
            // connection is ready.
            SkuDetailsParams.Builder param = SkuDetailsParams.newBuilder();
            param.setSkusList(sku_list).setType(BillingClient.SkuType.INAPP);

            // Billing client is created and queried on its own looper thread
            Runnable r=new Runnable(){
                public void run() {
                    mBillingClient = BillingClient.newBuilder(context).setListener(GarvitiaGooglePayWarp.this).build();
                    mBillingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
                            Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                            // The query is made only when setup reports OK; on any other code the
                            // prices stay unset.
                            if(billingResponseCode == BillingResponse.OK){
                                mBillingClient.querySkuDetailsAsync(param.build(), new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(@BillingResponse int responseCode, List<SkuDetails> skuDetailsList) {
                                            Log.d(TAG, "GarvitiaGooglePayWarp.init sku return code " + responseCode);
                                            if (responseCode == BillingResponse.OK && skuDetailsList != null) {
                                                // Clearing first drops the prices of SKUs that are
                                                // missing from this answer.
                                                mSkuPrices.clear();
                                                for (SkuDetails skud : skuDetailsList) {
                                                    Log.d(TAG, "GarvitiaGooglePayWarp.init sku " + skud.getPrice());
                                                    mSkuPrices.put(skud.getSku(), skud.getPrice());
                                                    mSkuDetails.put(skud.getSku(), skud);
                                                }
                                            }
                                        }
                                    });
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                        }
                    }); 
                }
            }; 

            // Looper.prepare gives the new thread a message queue, and the Handler created next
            // binds to it. loop() then runs the posted runnable and keeps the thread waiting for
            // further messages; no code here ever quits it.
            new Thread(){
                public void run() {
                    Looper.prepare();
                    new Handler().post(r);
                    Looper.loop();
                }
            }.start();
        }
    }

    @Override
    public void onPurchasesUpdated(@BillingResponse int responseCode, @Nullable List<Purchase> purchases) {

    }

    @Override
    public boolean queryAllInventory(OnQueryFinishedListener listener) {
        return false;
    }


    @Override
    public void pay(String sku, OnPayFinishedListener payListener, String orderid) {
    }

    @Override
    public String getProductPrice(String sku) {
        String ret = mSkuPrices.get(sku);
        // Example: before the query answers, or for an SKU not in init's list, the map has no
        // entry and the caller gets "".
        if(ret == null) {
            ret = "";
        }
        return ret;
    }

    @Override
    public long getProductPriceAmountMicros(String sku) {
        // The amount is in millionths of the currency unit, as the billing library reports it, so
        // a price of 0.99 comes back as 990000.
        SkuDetails skuDetails = mSkuDetails.get(sku);
        if(skuDetails != null) {
            return skuDetails.getPriceAmountMicros();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
