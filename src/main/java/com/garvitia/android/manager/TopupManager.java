/*
 * Drives in-game top-ups through Google Play Billing and a backend server, and loads vendor and
 * in-app item lists with their icons. loadVendor and loadInApp each post a request and check the
 * reply. They then fill each item's icon from internal storage or download it, and report to the
 * listener once every icon is settled. topup resends a stored unconsumed payment, resends a
 * purchase billing already delivered, or starts a new purchase flow; billing results come back
 * through the GoogleWalletManager callbacks. processPayment saves the payment, posts it to the
 * server and, on success, consumes the purchase, and onConsumeFinished clears the saved payment.
 * paymentState and mPayment are shared across these steps, and finishPayment returns the state to
 * idle.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.garvitia.android.R;
import com.garvitia.android.common.Constants;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadInAppListener;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.BaseResponse;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoadInAppResponse;
import com.garvitia.android.manager.net.response.LoadVendorResponse;
import com.garvitia.android.manager.util.GoogleWalletManager;
import com.garvitia.android.model.InApp;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import java.util.List;

public class TopupManager implements GoogleWalletManager.GoogleWalletManagerListener {

    private final String TAG = "Indo.TM";

    /**
     * Created by the first getInstance call and reused afterwards, so the Activity passed to later
     * getInstance calls is not used to build anything.
     */
    private static TopupManager mSingletonInstance;

    /**
     * Set only inside topup's idle branch, so processPayment and the billing callbacks use the
     * Activity from the most recent topup that started or resumed a payment.
     */
    private Activity mActivity;

    //Start topup variables
    public static final int PAYMENT_STATE_IDLE = 0;
    /**
     * Both non-idle states make topup do nothing but replace the listener, and make
     * onPurchasesUpdated copy purchases into mPayment. REPROCESSING marks a payment that comes
     * from storage or from an earlier purchase rather than from a new purchase flow.
     */
    public static final int PAYMENT_STATE_PROCESSING_TRANSACTION = 1;
    public static final int PAYMENT_STATE_REPROCESSING_TRANSACTION = 2;

    /**
     * Returns to IDLE only through finishPayment; until then every topup call is ignored apart
     * from its listener.
     */
    private int paymentState = PAYMENT_STATE_IDLE;
    /**
     * Built with this manager as its listener, so purchase and consume results arrive in the
     * callbacks at the end of this class.
     */
    private GoogleWalletManager mBillingManager;
    /**
     * The payment in progress. It is built in topup or loaded from storage, then completed with
     * order id, token, SKU and date from a billing purchase.
     */
    private Payment mPayment;
    /**
     * Purchases from the last OK onPurchasesUpdated. They are kept until a consumption succeeds,
     * so a later topup can send the first one again.
     */
    private List<Purchase> mPurchaseList;
    /**
     * Receives one result per topup; finishPayment drops it after calling it.
     */
    private GoogleWalletTopupListener mListener;


    private TopupManager(Activity aActivity) {
        mBillingManager = GoogleWalletManager.getInstance(aActivity, this);
    }

    public static TopupManager getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new TopupManager(aActivity);
        }

        return mSingletonInstance;
    }

    /**
     * Counts vendor icons settled in the current loadVendor call, whether found in storage or
     * downloaded, successfully or not. It is one field on the singleton and is reset at the start
     * of each load.
     */
    private int mDownloadedImageCount = 0;
    /**
     * Same role as the vendor counter, for loadInApp.
     */
    private int mDownloadedInAppImageCount = 0;
    /**
     * Reports to the listener exactly one error, or success with the vendor list once every vendor
     * has had an image set. Each image is either cached, downloaded, or null after a failed
     * download.
     */
    public void loadVendor(String aGoodsId, String aCharacterLevel, final Activity aActivity, final LoadVendorListener aListener){
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postLoadVendorRequest(userId, aGoodsId, aCharacterLevel, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                ILog.d(TAG, "OnComplete - loadVendor");

                // A non-null message means the HTTP reply failed validation; that message becomes
                // the error text passed to the listener.
                String vValidationMsg = Util.validateResponse(aActivity, aStatusCode, aResponse);
                if (vValidationMsg != null) {
                    aListener.onLoadVendorComplete(Constants.ECError, vValidationMsg, null);
                    return;
                }

                final LoadVendorResponse loadVendorResponse = ResponseParser.ToResponse(aResponse, LoadVendorResponse.class);
                if(loadVendorResponse == null) {
                    ILog.d(TAG, "loadVendorResponse is null");
                    aListener.onLoadVendorComplete(Constants.ECError, aActivity.getString(R.string.connection_failed), null);
                    return;
                }

                ILog.d(TAG, "loadVendorResponse::OnComplete - status: " + loadVendorResponse.getStatus());
                // Status 0 is the server's failure flag. Its error message is used when present,
                // otherwise the generic connection-failed text.
                if(loadVendorResponse.getStatus() == 0) {
                    ErrorDataResponse err = loadVendorResponse.getErrorDataResponse();
                    if(err == null) {
                        aListener.onLoadVendorComplete(Constants.ECError, aActivity.getString(R.string.connection_failed), null);
                    }else{
                        aListener.onLoadVendorComplete(Constants.ECError, err.getMessage(), null);
                    }
                    return;
                }

                final List<Vendor> vendorList = loadVendorResponse.getVendorList();
                if(vendorList == null) {
                    aListener.onLoadVendorComplete(Constants.ECError, aActivity.getString(R.string.connection_failed), null);
                    return;
                }

                ILog.d(TAG, "loadVendorResponse::OnComplete - downloading images...");

                // Reset before counting. Cached icons are counted inside the loop, and downloads
                // are counted when their callbacks run.
                mDownloadedImageCount = 0;
                for (final Vendor vendor : vendorList) {
                    final String imageFilename = Util.getFileNameFromUrl(vendor.getIconUrl());
                    // Looked up under the file name taken from the icon URL, the same name the
                    // download callback saves under.
                    final Bitmap vImageBitmap = Util.loadImageFromStorage(aActivity, imageFilename);
                    if(vImageBitmap != null){
                        ILog.d(TAG, "Image exist on internal storage. Skip download.");
                        vendor.setImgBitmap(vImageBitmap);
                        mDownloadedImageCount++;
                        continue;
                    }

                    ILog.d(TAG, "Image not exist on internal storage. proceed to download...");
                    RequestFactory.getInstance(aActivity).getImageRequestPckg(vendor.getIconUrl(), new RequestFactory.MOkHttpListener() {
                        @Override
                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                            // The bytes are decoded and written to storage under the file name
                            // taken from the icon URL, so the next load finds the image there and
                            // skips the download. A failed download or undecodable data leaves the
                            // vendor without an image and still counts as finished.
                            Bitmap image = Util.validateResponse(aActivity, aStatusCode, aResponse) == null
                                    ? BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length) : null;
                            if (image != null) {
                                Util.saveToInternalStorage(aActivity, imageFilename, image);
                            }
                            vendor.setImgBitmap(image);

                            mDownloadedImageCount++;
                            // Completion fires from the callback that brings the count up to the
                            // list size. Example: with three vendors of which two are cached, the
                            // loop leaves the count at 2, the check after the loop does not fire,
                            // and the single download callback raises it to 3 and reports success.
                            if (mDownloadedImageCount == vendorList.size()) { //finish downloading
                                aListener.onLoadVendorComplete(Constants.ECSuccess, null, vendorList);
                            }
                        }
                    });
                }

                // Covers the case where no download was started: every icon was cached, or the
                // list is empty (size 0 equals the reset count 0). Success is then reported here
                // at once.
                if(mDownloadedImageCount == vendorList.size()){
                    ILog.d(TAG, "loadVendorResponse::All image has been downloaded");
                    ILog.d(TAG, "loadVendorResponse::OnComplete - finishing");
                    aListener.onLoadVendorComplete(Constants.ECSuccess, null, vendorList);
                }

            }
        });
    }

    /**
     * Same flow and error handling as loadVendor, for the in-app items of one vendor, with its own
     * counter.
     */
    public void loadInApp(final Activity aActivity, String aVendorId, final LoadInAppListener aListener){
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postLoadInAppRequest(userId, aVendorId, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                ILog.d(TAG, "OnComplete - loadInApp");

                String vValidationMsg = Util.validateResponse(aActivity, aStatusCode, aResponse);
                if (vValidationMsg != null) {
                    aListener.onLoadInAppComplete(Constants.ECError, vValidationMsg, null);
                    return;
                }

                final LoadInAppResponse loadInAppResponse = ResponseParser.ToResponse(aResponse, LoadInAppResponse.class);
                if(loadInAppResponse == null) {
                    ILog.d(TAG, "loadInAppResponse is null");
                    aListener.onLoadInAppComplete(Constants.ECError, aActivity.getString(R.string.connection_failed), null);
                    return;
                }

                ILog.d(TAG, "loadInAppResponse::OnComplete - status: " + loadInAppResponse.getStatus());
                if(loadInAppResponse.getStatus() == 0) {
                    ErrorDataResponse err = loadInAppResponse.getErrorDataResponse();
                    if(err == null) {
                        aListener.onLoadInAppComplete(Constants.ECError, aActivity.getString(R.string.connection_failed), null);
                    }else{
                        aListener.onLoadInAppComplete(Constants.ECError, err.getMessage(), null);
                    }
                    return;
                }
                final List<InApp> inAppList = loadInAppResponse.getInAppList();
                if(inAppList == null) {
                    aListener.onLoadInAppComplete(Constants.ECError, aActivity.getString(R.string.connection_failed), null);
                    return;
                }

                ILog.d(TAG, "loadInAppResponse::OnComplete - downloading images...");

                mDownloadedInAppImageCount = 0;
                for (final InApp inApp : inAppList) {
                    final String imageFilename = Util.getFileNameFromUrl(inApp.getIconUrl());
                    // Cached icons skip the request entirely and count toward completion
                    // immediately.
                    final Bitmap vImageBitmap = Util.loadImageFromStorage(aActivity, imageFilename);
                    if(vImageBitmap != null){
                        ILog.d(TAG, "Image exist on internal storage. Skip download.");
                        inApp.setImgBitmap(vImageBitmap);
                        mDownloadedInAppImageCount++;
                        continue;
                    }

                    ILog.d(TAG, "Image not exist on internal storage. proceed to download...");
                    RequestFactory.getInstance(aActivity).getImageRequestPckg(inApp.getIconUrl(), new RequestFactory.MOkHttpListener() {
                        @Override
                        public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                            ILog.d(TAG, "loadInAppResponse::Download image " + inApp.getIconUrl() + " finished");
                            ILog.d(TAG, "image.length: " + aResponse.length);
                            // A failed or undecodable download leaves the item without an image
                            // but still counts, so one bad icon cannot hold back the list.
                            Bitmap image = Util.validateResponse(aActivity, aStatusCode, aResponse) == null
                                    ? BitmapFactory.decodeByteArray(aResponse, 0, aResponse.length) : null;
                            if (image != null) {
                                Util.saveToInternalStorage(aActivity, imageFilename, image);
                            }
                            inApp.setImgBitmap(image);

                            mDownloadedInAppImageCount++;

                            if (mDownloadedInAppImageCount == inAppList.size()) {
                                ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                                ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                                aListener.onLoadInAppComplete(Constants.ECSuccess, null, inAppList);
                            }

                        }
                    });
                }

                // As in loadVendor, reports success at once when every icon came from storage or
                // the list is empty.
                if(mDownloadedInAppImageCount == inAppList.size()){
                    ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                    ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                    aListener.onLoadInAppComplete(Constants.ECSuccess, null, inAppList);
                }

            }
        });
    }

    /**
     * Acts only when idle. The listener is replaced first, so a call made while a payment is in
     * progress changes who receives that payment's result but starts nothing new.
     */
    public void topup(Activity aActivity,
                      String aSku, String aVendorId, String aUserId,
                      String aOrderId, String aServerId, String aServerName,
                      String aCharacterLevel, String aCharacterId, String aInGameName,
                      String aGoodsId, String aGoodsName, String aCustomParameters,
                      GoogleWalletTopupListener aListener){

        ILog.d(TAG, "Topup::SKU: " + aSku + ", paymentState: " + paymentState);

        mListener = aListener;

        if(paymentState == PAYMENT_STATE_IDLE) {

            // A payment saved by processPayment and not yet cleared by a successful consumption
            // takes priority. It is resent, and all of this call's arguments except the Activity
            // and listener are discarded.
            final Payment pendingPayment = SharedPreferencesManager.getInstance(aActivity).getUnconsumedPayment();
            ILog.d(TAG, "Topup::Pending Payment: " + pendingPayment);

            if (pendingPayment != null) {
                ILog.d(TAG, "Execute pending transaction: " + pendingPayment.getSku());
                paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                mActivity = aActivity;
                mPayment = pendingPayment;
                processPayment();
                return;
            }

            mActivity = aActivity;

            // A new payment built from this call's game data; the SKU may still be replaced below
            // by a purchase billing already delivered.
            mPayment = new Payment();
            mPayment.setVendorId(aVendorId);
            mPayment.setUserId(aUserId);
            mPayment.setGameOrderId(aOrderId);
            mPayment.setServerId(aServerId);
            mPayment.setServerName(aServerName);
            mPayment.setCharacterLevel(aCharacterLevel);
            mPayment.setCharacterId(aCharacterId);
            mPayment.setInGameName(aInGameName);
            mPayment.setGoodsId(aGoodsId);
            mPayment.setGoodsName(aGoodsName);
            mPayment.setCustomParameters(aCustomParameters);

            mPayment.setSku(aSku);

            // A purchase received earlier and not yet consumed is sent instead of starting a new
            // flow. Only the first in the list is used, and its SKU overrides aSku.
            if (mPurchaseList != null && mPurchaseList.size() > 0) {
                Purchase pendingPurchase = mPurchaseList.get(0);
                mPayment.setSku(pendingPurchase.getSku());
                mPayment.setOrderId(pendingPurchase.getOrderId());
                mPayment.setPurchaseToken(pendingPurchase.getPurchaseToken());
                mPayment.setPurchaseDate("" + pendingPurchase.getPurchaseTime());
                paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                processPayment();
                return;
            }

            // The purchase result arrives later in onPurchasesUpdated, which fills mPayment and
            // calls processPayment.
            paymentState = PAYMENT_STATE_PROCESSING_TRANSACTION;
            mBillingManager.initiatePurchaseFlow(aSku);
        }
    }

    /**
     * Every error and success path of a topup ends here. The listener is nulled after the call, so
     * a second finish for the same topup reaches nobody.
     */
    private void finishPayment(int aError, String aMessage, Payment aPayment){
        paymentState = PAYMENT_STATE_IDLE;
        if(mListener != null) {
            mListener.onTopupComplete(aError, aMessage, aPayment);
            mListener = null;
        }
    }

    private void processPayment(){
        // Saved before the request, so a payment whose server call or consumption does not succeed
        // is found again and resent by the next topup or by an idle onPurchasesUpdated.
        SharedPreferencesManager.getInstance(mActivity).setUnconsumedPayment(mPayment);

        RequestFactory.getInstance(mActivity).postPaymentRequest(mPayment.getUserId(), mPayment.getGameOrderId(), mPayment.getServerId(), mPayment.getServerName(),
                mPayment.getCharacterLevel(), mPayment.getCharacterId(), mPayment.getInGameName(),
                mPayment.getGoodsId(), mPayment.getGoodsName(), mPayment.getCustomParameters(),
                mPayment.getVendorId(), mPayment.getSku(), mPayment.getOrderId(), mPayment.getPurchaseToken(),
                mPayment.getPurchaseDate(), new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        ILog.d(TAG, "OnComplete - processPayment");

                        // Each failure below ends the topup with an error but leaves the saved
                        // payment in storage.
                        String vValidationMsg = Util.validateResponse(mActivity, aStatusCode, aResponse);
                        if (vValidationMsg != null) {
                            finishPayment(Constants.ECError, vValidationMsg, null);
                            return;
                        }

                        // Only the status and error data of the reply are read, so the generic
                        // base response type is enough.
                        BaseResponse paymentResponse = ResponseParser.ToResponse(aResponse, BaseResponse.class);
                        if(paymentResponse == null) {
                            ILog.d(TAG, "paymentResponse is null");
                            finishPayment(Constants.ECError, mActivity.getString(R.string.connection_failed), null);
                            return;
                        }

                        ILog.d(TAG, "paymentResponse::OnComplete - status: " + paymentResponse.getStatus());
                        if(paymentResponse.getStatus() == 0) {
                            ErrorDataResponse err = paymentResponse.getErrorDataResponse();
                            if(err == null) {
                                finishPayment(Constants.ECError, mActivity.getString(R.string.connection_failed), null);
                            }else{
                                finishPayment(Constants.ECError, err.getMessage(), null);
                            }
                            return;
                        }

                        ILog.d(TAG, "paymentResponse::OnComplete - finishing");
                        ILog.d(TAG, "paymentResponse::OnComplete - proceed to consume");
                        // Consumption runs only after the server has accepted the payment; its
                        // result comes back in onConsumeFinished.
                        mBillingManager.consumeAsync(mPayment.getPurchaseToken());
                    }
                });
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    /**
     * Ends the topup that processPayment started. The token and result are only logged and
     * compared, not checked against mPayment.
     */
    @Override
    public void onConsumeFinished(String token, int result) {
        ILog.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
        // OK is the only result that clears the stored payment and the cached purchase list;
        // any other result keeps both, so the same purchase is resent on the next topup().
        if (result == BillingResponse.OK) {
            ILog.d(TAG, "Consumption successful. Provisioning.");
            SharedPreferencesManager.getInstance(mActivity).clearUnconsumedPayment();
            mPurchaseList = null;
            // Only success carries the payment.
            finishPayment(Constants.ECSuccess, "", mPayment);
        } else {
            ILog.d(TAG, "Consumption failed.");
            // The consumption-failure code lets the caller tell this apart from a server error;
            // the stored payment is still there for a retry.
            finishPayment(Constants.ECConsumptionFail, "Google Wallet consumption failed", null);
        }
        ILog.d(TAG, "End consumption flow.");
    }

    @Override
    public void onPurchasesUpdated(int aBillingResultCode, List<Purchase> purchaseList) {
        ILog.d(TAG, "On purchases updated, aBillingResultCode: " + aBillingResultCode);
        if (aBillingResultCode == BillingResponse.OK) {
            ILog.d(TAG, "Topup exist, purchaseList.size: " + purchaseList.size());
            // Stored before processing, so a later topup can send the first purchase again if this
            // one is not consumed.
            mPurchaseList = purchaseList;
            for (Purchase purchase : purchaseList) {
                ILog.d(TAG, "Buying: " + purchase.getSku() + " with purchaseToken: " + purchase.getPurchaseToken() + " and /n original jsonData: " + purchase.getOriginalJson());
                // When no topup is running, a stored unconsumed payment is resent if one exists.
                // Either way the method returns after the first purchase, leaving the rest only in
                // mPurchaseList.
                if (paymentState == PAYMENT_STATE_IDLE) {
                    Payment pendingPayment = SharedPreferencesManager.getInstance(mActivity).getUnconsumedPayment();
                    if(pendingPayment != null) {
                        ILog.d(TAG, "Execute pending transaction: " + pendingPayment.getSku());
                        paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                        mPayment = pendingPayment;
                        processPayment();
                    }
                    return;
                }

                // During a topup, each purchase's details are copied into the same mPayment and
                // sent. With a single purchase, this sends exactly the payment topup built, now
                // carrying its token.
                mPayment.setOrderId(purchase.getOrderId());
                mPayment.setSku(purchase.getSku());
                mPayment.setPurchaseDate("" + purchase.getPurchaseTime());
                mPayment.setPurchaseToken(purchase.getPurchaseToken());

                processPayment();
            }
        } else if (aBillingResultCode == BillingResponse.USER_CANCELED) {
            // Cancellation has its own code and an empty message.
            finishPayment(Constants.ECCancel, "", null);
        } else if(aBillingResultCode == BillingResponse.ITEM_UNAVAILABLE) {
            // The message uses the SKU held in mPayment, which topup set before starting the
            // purchase flow.
            finishPayment(Constants.ECError, "Item " + mPayment.getSku() + " is not available for purchase.", null);
        } else if(aBillingResultCode == BillingResponse.DEVELOPER_ERROR) {
            finishPayment(Constants.ECError, "Developer error. Please contact customer service", null);
        } else if(aBillingResultCode == BillingResponse.ITEM_ALREADY_OWNED) {
            finishPayment(Constants.ECError, "Item " + mPayment.getSku() + " has been purchased before", null);
        }else{
            // Any other billing code falls through to a generic failure message.
            finishPayment(Constants.ECError, "Transaction failed", null);
        }
    }
}
