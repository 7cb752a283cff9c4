/*
 * Declares what a Google Pay wrapper must offer: set-up with an activity and product ids, an
 * inventory query, a purchase, price lookups, teardown and activity-result forwarding. Query and
 * purchase outcomes come back through the two nested listener types.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lua.IABUtil.IabResult;
import org.cocos2dx.lua.IABUtil.Purchase;

/**
 * The Google Pay wrapper SDKWarp talks to; WarpFactory makes the class registered by the game activity.
 */
public interface IGooglePayWarp {
    interface OnQueryFinishedListener {
        void onQueryFinished();
    }

    interface OnPayFinishedListener {
        void onPayFinished(IabResult result, Purchase purchase);
    }

    void init(Activity context, String[] skus);

    boolean queryAllInventory(OnQueryFinishedListener listener);

    void pay(String sku, OnPayFinishedListener payListener, String orderid);

    String getProductPrice(String sku);

    long getProductPriceAmountMicros(String sku);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
