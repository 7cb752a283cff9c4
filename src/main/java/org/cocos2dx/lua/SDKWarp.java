/*
 * Connects a Cocos2d-x Lua game to Facebook login, sharing and invites, Google Play billing, a
 * payment-server receipt poster and Firebase job scheduling. Lua calls the static entry points
 * with a Lua function id. Most platform work is posted to the Android main thread, and each result
 * goes back to Lua on the GL thread through Cocos2dxLuaJavaBridge, which then releases the
 * function. Login, logout, inventory query and pay share one pending slot, sFunctionId, so each
 * refuses a new call while another of them holds it. Purchases not handed to Lua are posted to a
 * server, and failed posts are saved to a file and retried by a timer until they succeed or
 * expire. initSDK must run first, since it sets the context, handler and callback manager the
 * other methods use.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.R;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.IABUtil.IabResult;
import org.cocos2dx.lua.IABUtil.Purchase;
import org.cocos2dx.lua.fcm.MyJobService;
import org.cocos2dx.lua.utils.NetLogUtil;
import org.cocos2dx.lua.utils.RUtil;

/**
 * Holds only static state and methods, so one session-wide state serves every Lua call.
 */
public class SDKWarp {
    protected static final String TAG = "SDKWarp";
    /**
     * Receipt endpoint used when a submit carries no "url"; it can be overridden with the system
     * property "sdkwarp.pay.submit.url".
     */
    protected static final String PAY_SUBMIT_URL = System.getProperty("sdkwarp.pay.submit.url", "http://pay.example/recharge.cgi");
    /**
     * File name, under the Cocos2d-x writable path, that holds the serialized resubmit queue.
     */
    protected static final String SUBMIT_LIST_NAME = "submit_list.dat";
    protected static boolean sIsLogined = false;
    protected static Handler sMainThreadHandler = null;
    protected static Activity sContext = null;
    /**
     * Lua function id of the single pending login, logout, inventory or pay request; 0 means no
     * request is pending and a new one may start.
     */
    protected static int sFunctionId = 0;
    protected static boolean sPayDebug = false;

    /**
     * Set on login success to {userId, "", accessToken}; set to null after a failed or cancelled
     * login.
     */
    protected static String[] sAccountProperties;
    /**
     * Set only for mode "1" purchases, to {packageName, sku, purchaseToken}.
     */
    protected static String[] sPayProperties;

    protected static CallbackManager sCallbackManager;
    /**
     * User ids from the business-app lookup done after each successful login; cleared and refilled
     * on every success.
     */
    protected static ArrayList<String> sOpenIdList = new ArrayList<>();
    protected static String sAdvertId = "";

    protected static boolean sGooglePlayServicesAvailable = false;

    protected static IGooglePayWarp sGooglePayWarp;

    /**
     * Pending receipt posts keyed by OrderID; each value is the full POST parameter map plus its
     * "expired" time in epoch seconds.
     */
    protected static HashMap<String, HashMap<String, String>> sSubmitList;

    protected static AppEventsLogger sFacebookLogger;

    /**
     * Created only when Google Play services are available, which is why the notification methods
     * check that flag before using it.
     */
    protected static FirebaseJobDispatcher sDispatcher;

    /**
     * Outcome names passed to Lua as strings through toString, for example "SUCCESS" or "CANCEL".
     */
    private static enum STATE_ENUM {
        SUCCESS,
        FIELD,
        CANCEL,
        UNKNOWN,
    }

    /**
     * Queues the runnable on the Cocos2d-x GL thread; every Lua call and every reset of
     * sFunctionId in this class goes through here, so it runs on the thread that owns the Lua
     * state.
     */
    public static void runOnGLThread(Runnable r) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
    }

    /**
     * Posts the runnable with a 300 ms delay on the handler created in initSDK; before initSDK the
     * handler is null and the runnable is dropped without running.
     */
    public static void runOnMainThread(Runnable r) {
        if (sMainThreadHandler != null) {
            sMainThreadHandler.postDelayed(r, 300);
        }
    }

    /**
     * Must be called before any other method; it always returns true.
     */
    public static boolean initSDK(Activity context) {
        sContext = context;
        if (sMainThreadHandler == null) {
            // A Handler built without a Looper binds to the calling thread, so the "main thread"
            // used later is whichever thread ran the first initSDK.
            sMainThreadHandler = new Handler();
        }

        // This callback manager is shared by login, share and invite callbacks, and
        // onActivityResult feeds it.
        sCallbackManager = CallbackManager.Factory.create();
        // This one login callback serves every login started by login(); results arrive only after
        // onActivityResult forwards the activity result into sCallbackManager.
        LoginManager.getInstance().registerCallback(sCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult result) {
                        // Lua is not answered until the business-id lookup finishes, so
                        // sOpenIdList is already filled when Lua learns of the success.
                        FacebookWarp.reqIdsForBusiness(new FacebookWarp.OnReqIdsFinishedListener() {
                            @Override
                            public void onReqFinished(ArrayList<FacebookWarp.BusinessAppInfo> ids) {
                                AccessToken token = result.getAccessToken();
                                // Index 1 is left empty; getAccountProperty(0) gives the user id
                                // and getAccountProperty(2) the access token.
                                final String[] properties = {token.getUserId(), "", token.getToken()};
                                sOpenIdList.clear();
                                for (FacebookWarp.BusinessAppInfo info : ids) {
                                    sOpenIdList.add(info.user_id);
                                }
                                loginFinish(STATE_ENUM.SUCCESS, properties);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        loginFinish(STATE_ENUM.CANCEL, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(sContext, error.toString() + " please try login again!", Toast.LENGTH_LONG).show();
                        Log.e(TAG, error.toString());
                        // Clears any stale session so the next login attempt starts fresh.
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                        loginFinish(STATE_ENUM.FIELD, null);
                    }
                });

        //  Check google play service
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Only ConnectionResult.SUCCESS counts as available; any other code disables billing, FCM
        // tokens and notifications for the session.
        final int result = googleAPI.isGooglePlayServicesAvailable(sContext);
        if (result == ConnectionResult.SUCCESS) {
            sGooglePlayServicesAvailable = true;
        } else {
            sGooglePlayServicesAvailable = false;
        }

        // Created regardless of Play services, unlike the job dispatcher below.
        sFacebookLogger = AppEventsLogger.newLogger(sContext);
        if (sGooglePlayServicesAvailable) {
            sDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(sContext));
        }

        // Loads the saved resubmit queue and starts the retry timer.
        initTimer();
        return true;
    }

    /**
     * Returns false, without creating the billing wrapper, when the SKU string is null or Play
     * services are unavailable.
     */
    public static boolean initGooglePay(String sku_desc) {
        if (sku_desc == null) {
            AsyncHttpClient.log.d(TAG, "Init Google pay fail, invalid sku");
            return false;
        }
        if (!sGooglePlayServicesAvailable) {
            AsyncHttpClient.log.d(TAG, "Init Google pay fail, google play service unavailable");
            return false;
        }
        // split takes a regex, so the pipe is escaped; "gold_1|gold_2" becomes {"gold_1",
        // "gold_2"}.
        String[] sku_list = sku_desc.split("\\|");
        sGooglePayWarp = WarpFactory.Instance().GetGooglePayWarp();
        sGooglePayWarp.init(sContext, sku_list);
        return true;
    }


    public static String getProductConfigName() {
        // Reads the "product_config_name" string resource through RUtil, so sContext must already
        // be set by initSDK.
        String ret = sContext.getString(RUtil.getResourceId("string", "product_config_name"));
        AsyncHttpClient.log.d(TAG, "getProductConfigName: " + ret);
        return ret;
    }

    /**
     * Lua gets an empty string when the query completes, or at once when billing is unavailable or
     * the wrapper reports that no query started; returns false if another request holds the slot.
     */
    public static boolean queryAllInventory(int functionId) {
        if (sFunctionId != 0) {
            return false;
        }
        sFunctionId = functionId;
        if (sGooglePlayServicesAvailable) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A false return means no asynchronous query was started, so
                        // sQueryFinishedListener will not fire and Lua must be answered here.
                        if (!sGooglePayWarp.queryAllInventory(sQueryFinishedListener)) {
                            callLuaFunc();
                        }
                    } catch (Exception e) {
                        AsyncHttpClient.log.d(TAG, "QueryAllInventory error");
                        e.printStackTrace();
                        // On an exception the Lua function is released without being called.
                        releaseGlobalFunctionId();
                    }
                }
            });
        } else {
            callLuaFunc();
        }
        return true;
    }

    /**
     * Shared listener for every inventory query; it answers whichever request holds sFunctionId.
     */
    static IGooglePayWarp.OnQueryFinishedListener sQueryFinishedListener = new IGooglePayWarp.OnQueryFinishedListener() {
        @Override
        public void onQueryFinished() {
            callLuaFunc();
        }
    };

    /**
     * Returns "unknown" when Play services are unavailable; otherwise relies on initGooglePay
     * having created sGooglePayWarp.
     */
    public static String getProductPrice(String sku) {
        return sGooglePlayServicesAvailable ? sGooglePayWarp.getProductPrice(sku) : "unknown";
    }

    /**
     * Returns 0 when Play services are unavailable; otherwise the amount in micros as the billing
     * wrapper reports it.
     */
    public static long getProductPriceAmountMicros(String sku) {
        return sGooglePlayServicesAvailable ? sGooglePayWarp.getProductPriceAmountMicros(sku) : 0;
    }

    /**
     * Returns a Lua chunk that builds a table of the open ids; for ids "a" and "b" the result is
     * do local ret = { "a", "b",  } return ret end, and an empty list gives an empty table.
     */
    public static String getOpenIdList() {
        String ret = "do local ret = { ";
        for (String openId : sOpenIdList) {
            ret += String.format("\"%s\", ", openId);
        }
        ret += " } return ret end";
        return ret;
    }

    public static String getAppsFlyerBingInfo() {
        return "";
    }

    /**
     * Starts Facebook login with the public_profile and user_friends read permissions; the answer
     * reaches Lua through loginFinish via the callback registered in initSDK.
     */
    public static boolean login(final int functionId) {
        if (sFunctionId != 0) {
            return false;
        }
        sFunctionId = functionId;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(sContext, Arrays.asList("public_profile", "user_friends"));
            }
        });
        return true;
    }

    /**
     * Shows a confirmation dialog; confirming logs out and calls Lua with an empty string, while
     * cancelling by button or by dismissing only releases the Lua function without calling it.
     */
    public static boolean logout(final int functionId) {
        if (sFunctionId != 0) {
            return false;
        }
        sFunctionId = functionId;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String logout = sContext.getResources()
                        .getString(R.string.com_facebook_loginview_log_out_action);
                String cancel = sContext.getResources()
                        .getString(R.string.com_facebook_loginview_cancel_action);
                Profile profile = Profile.getCurrentProfile();
                String message;
                // Uses the "logged in as" text with the profile name when a name is known, and the
                // generic Facebook text otherwise.
                if (profile != null && profile.getName() != null) {
                    message = String.format(sContext.getResources()
                                    .getString(R.string.com_facebook_loginview_logged_in_as),
                            profile.getName());
                } else {
                    message = sContext.getResources()
                            .getString(R.string.com_facebook_loginview_logged_in_using_facebook);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
                builder.setMessage(message)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                releaseGlobalFunctionId();
                            }
                        })
                        .setPositiveButton(logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginManager.getInstance().logOut();
                                logoutFinish();
                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                releaseGlobalFunctionId();
                            }});

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        return true;
    }

    /**
     * Receives the billing result started by pay(); because one shared instance is used, each pay
     * call replaces the map set by the previous one.
     */
    static class PayFinishedListener implements IGooglePayWarp.OnPayFinishedListener {
        protected HashMap<String, String> mPostParams;

        public void setPostParams(HashMap<String, String> params) {
            mPostParams = params;
        }

        @Override
        public void onPayFinished(IabResult result, Purchase purchase) {
            // NetLogUtil is switched on or off by pay() according to its debug flag.
            NetLogUtil.log("PayFinishedListener", mPostParams);
            if (mPostParams != null && result != null && purchase != null
                    && result.isSuccess()) {
                // Mode "1" hands the purchase data to Lua directly; any other mode posts it to the
                // payment server instead.
                if (mPostParams.get("mode").equals("1")) {
                    sPayProperties = new String[]{sContext.getPackageName(), purchase.getSku(), purchase.getToken()};
                    payFinish(STATE_ENUM.SUCCESS);
                } else {
                    // Submit the purchase to the payment server
                    SDKWarp.releaseGlobalFunctionId();
                    // The Lua function was released just above without a call, so in server mode
                    // Lua gets no purchase result from this class; OrderID is read back from the
                    // purchase's developer payload rather than from pay()'s arguments.
                    mPostParams.put("Param1", sContext.getPackageName());
                    mPostParams.put("Param2", purchase.getSku());
                    mPostParams.put("Param3", purchase.getToken());
                    mPostParams.put("OrderID", purchase.getDeveloperPayload());
                    mPostParams.put("Param5", "");
                    // need_record is true, so a failed post is queued for the retry timer.
                    submit(mPostParams, true);
                }
            } else {
                // On failure or missing data the Lua function is released uncalled, and the result
                // and purchase text are added to the map only for the network log.
                SDKWarp.releaseGlobalFunctionId();
                if (result != null) {
                    mPostParams.put("Result", result.toString());
                    mPostParams.put("PurchaseSuccess", String.valueOf(result.isSuccess()));
                } else {
                    mPostParams.put("Result", "null");
                }
                if (purchase != null) {
                    mPostParams.put("Purchase", purchase.toString());
                } else {
                    mPostParams.put("Purchase", "null");
                }
                NetLogUtil.log("PayFinishedListener null", mPostParams);
            }
        }
    }

    static PayFinishedListener sPayFinishedListener = new PayFinishedListener();

    /**
     * Writes obj with Java serialization into the Cocos2d-x writable directory, replacing any
     * earlier file; errors are printed and otherwise ignored.
     */
    protected static void ser(Serializable obj, String file_name) {
        try {
            String dir = Cocos2dxHelper.getCocos2dxWritablePath();
            String full_name = String.format("%s/%s", dir, file_name);
            FileOutputStream fs = new FileOutputStream(full_name);
            ObjectOutputStream oo = new ObjectOutputStream(fs);
            oo.writeObject(obj);
            oo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is absent or cannot be read, so callers must accept a null queue.
     */
    protected static Serializable unser(String file_name) {
        Serializable result = null;
        try {
            String dir = Cocos2dxHelper.getCocos2dxWritablePath();
            String full_name = String.format("%s/%s", dir, file_name);
            FileInputStream fi = new FileInputStream(full_name);
            try {
                ObjectInputStream oi = new ObjectInputStream(fi);
                result = (Serializable)oi.readObject();
            } finally {
                fi.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected static void initTimer() {
        // Null when nothing has been saved yet; recordForResubmit creates the map on first use.
        sSubmitList = (HashMap)unser(SUBMIT_LIST_NAME);
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        // First run after 10 seconds, then every 600 seconds on a background thread; the scan
        // itself is posted to the main thread.
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (sSubmitList != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean need_save = false;
                            Iterator<Map.Entry<String, HashMap<String, String>>> it = sSubmitList.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, HashMap<String, String>> item = it.next();
                                HashMap<String, String> params = item.getValue();
                                // Example: an entry recorded at 1000 has expired 87400, so it is
                                // retried on each tick while now is below 87400 and removed on the
                                // first tick at or after it.
                                long now = System.currentTimeMillis() / 1000;
                                String expired_str = params.get("expired");
                                long expired = Long.parseLong(expired_str);
                                if (now < expired) {
                                    // need_record is false, so a failed retry leaves the entry as
                                    // it is instead of re-recording it and moving its expiry
                                    // further out.
                                    submit(params, false);
                                } else {
                                    it.remove();
                                    need_save = true;
                                }
                            }
                            // The file is rewritten only when an expired entry was removed; a
                            // successful retry saves through removeSubmitByOrderId instead.
                            if (need_save) {
                                ser(sSubmitList, SUBMIT_LIST_NAME);
                            }
                        }
                    });
                }
            }
        }, 10, 10 *60, TimeUnit.SECONDS);
    }

    /**
     * Called after a successful post; removing an id that is not queued still rewrites the file.
     */
    protected static void removeSubmitByOrderId(String order_id) {
        if (sSubmitList != null) {
            sSubmitList.remove(order_id);
            ser(sSubmitList, SUBMIT_LIST_NAME);
        }
    }

    /**
     * Adds or replaces the queue entry keyed by OrderID, so a repeated failure for the same order
     * resets its 24-hour expiry.
     */
    protected static void recordForResubmit(HashMap<String, String> params) {
        if (sSubmitList == null) {
            sSubmitList = new HashMap<>();
        }
        long sec = System.currentTimeMillis() / 1000;
        String order_id = params.get("OrderID");
        sec += 24 * 60 * 60;
        params.put("expired", String.valueOf(sec));
        // These keys live in the same map, so later retries also send "expired" and "isResubmit"
        // to the server with the purchase fields.
        params.put("isResubmit", "true");
        sSubmitList.put(order_id, params);
        ser(sSubmitList, SUBMIT_LIST_NAME);
    }

    /**
     * Posts a receipt that carries only OrderID to PAY_SUBMIT_URL.
     */
    public static void submit(String order_id, boolean need_record) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", PAY_SUBMIT_URL);
        params.put("OrderID", order_id);
        submit(params, need_record);
    }

    /**
     * Every entry of params, including "url" and "mode", is sent as a POST form field.
     */
    protected static void submit(final HashMap<String, String> params, final boolean need_record) {
        NetLogUtil.log("Start submit", params);
        String url = params.get("url");
        if (url == null || url.length() == 0) {
            url = PAY_SUBMIT_URL;
        }
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams reqParams = new RequestParams(params);
        asyncHttpClient.post(url, reqParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Success needs HTTP 200 and a body that is exactly "true" after UTF-8
                        // decoding; any other status, body or decoding error falls through to the
                        // failure path below.
                        if (statusCode == 200) {
                            try {
                                String result = new String(responseBody, "utf-8");
                                if (result.equals("true")) {
                                    NetLogUtil.log("Submit success", params);
                                    Log.d(TAG, "Http post success!");
                                    String order_id = params.get("OrderID");
                                    removeSubmitByOrderId(order_id);
                                    return;
                                } else {
                                    Log.e(TAG, String.format("Http post failed result:%s", result));
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        NetLogUtil.log("Submit failed1", params);
                        Log.e(TAG, String.format("Http post failed statusCode:%d", statusCode));
                        if (need_record) {
                            recordForResubmit(params);
                        }
                    }

                    // Transport errors and error HTTP statuses arrive here and are handled like a
                    // rejected post.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        NetLogUtil.log("Submit failed2", params);
                        Log.e(TAG, String.format("Http post failed %s", error.toString()));
                        if (need_record) {
                            recordForResubmit(params);
                        }
                    }
                });
    }

    /**
     * Returns false if another request holds the slot; otherwise the result comes later through
     * PayFinishedListener. debug must not be null, and "1" turns on network logging tagged with
     * this order's ids.
     */
    public static boolean pay(int functionId, final String order_id, final String product_id, final String product_name, final float price,
                              final String uid, final String channel_id, final String url, final String mode, final String debug,
                              final String param1, final String param2, final String param3) {
        if (sFunctionId != 0) {
            return false;
        }
        sFunctionId = functionId;
        sPayDebug = debug.equals("1");
        // The listener later adds the package name, SKU, token and payload-derived OrderID to this
        // map before posting it.
        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("UID", uid);
        postParams.put("ChannelID", channel_id);
        postParams.put("url", url);
        postParams.put("mode", mode);
        postParams.put("OrderID", order_id);
        sPayFinishedListener.setPostParams(postParams);
        if (sPayDebug) {
            NetLogUtil.setEnabled(true);
            NetLogUtil.setUid(uid);
            NetLogUtil.setOrderId(order_id);
            NetLogUtil.setChannelId(channel_id);
            NetLogUtil.setProductId(product_id);
            NetLogUtil.log("Start Pay", postParams);
        } else {
            NetLogUtil.setEnabled(false);
        }

        if (sGooglePlayServicesAvailable) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread; the billing wrapper reports back through the shared
                    // sPayFinishedListener.
                    sGooglePayWarp.pay(product_id, sPayFinishedListener, order_id);
                }
            });
        } else {
            NetLogUtil.log("pay sGooglePlayServicesAvailable false", null);
            // Without Play services the Lua function is released uncalled, so Lua gets no pay
            // result.
            releaseGlobalFunctionId();
        }

        return true;
    }

    public static boolean openUserCenter() {
        return true;
    }

    public static boolean isLogined() {
        return sIsLogined;
    }

    /**
     * sAccountProperties is null until a login succeeds; valid indexes are 0 to 2.
     */
    public static String getAccountProperty(int index) {
        return sAccountProperties[index];
    }

    /**
     * Filled only after a mode "1" purchase succeeded; indexes 0 to 2 give package name, SKU and
     * token.
     */
    public static String getPayProperty(int index) {
        return sPayProperties[index];
    }

    /**
     * Returns the Firebase instance-id token, or "unknown" when Play services are unavailable or
     * no token has been issued yet.
     */
    public static String getDeviceToken() {
        if (!sGooglePlayServicesAvailable) {
            return "unknown";
        }
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            token = "unknown";
        }
        return token;
    }

    public static boolean onStart() {
        return true;
    }

    public static boolean onStop() {
        return true;
    }

    public static boolean onResume() {
        return true;
    }

    public static boolean onPause() {
        return true;
    }

    /**
     * Lets the billing wrapper free its resources when Play services were available.
     */
    public static boolean onDestroy() {
        if (sGooglePlayServicesAvailable) {
            sGooglePayWarp.onDestroy();
        }
        return true;
    }

    public static boolean onExit() {
        return true;
    }

    /**
     * Must be forwarded from the activity: Facebook login, share and invite callbacks, and the
     * billing flow complete only through this method. Needs sCallbackManager, so initSDK must have
     * run.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        sCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (sGooglePlayServicesAvailable) {
            if (sGooglePayWarp != null) {
                sGooglePayWarp.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            NetLogUtil.log("onActivityResult sGooglePlayServicesAvailable false", null);
        }
        return true;
    }

    public static boolean logEvent(String eventType, String paramName1, String param1, String paramName2, String param2,
                                   String paramName3, String param3) {
        return true;
    }

    /**
     * Runs on the GL thread so login state and the Lua reply change together; Lua receives the
     * outcome name, for example "SUCCESS".
     */
    private static void loginFinish(final STATE_ENUM result, final String[] args) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                switch (result) {
                    case SUCCESS:
                        sIsLogined = true;
                        sAccountProperties = args;
                        break;
                    case FIELD:
                        sIsLogined = false;
                        sAccountProperties = null;
                        break;
                    case CANCEL:
                        sIsLogined = false;
                        sAccountProperties = null;
                        break;
                    default:
                        Log.i(TAG, String.format("loginFinish error result:%s", result.toString()));
                        break;
                }
                // A zero slot means no Lua function is waiting, so state is still updated but
                // nothing is called.
                if (sFunctionId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sFunctionId, result.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(sFunctionId);
                    sFunctionId = 0;
                }
            }
        });
    }

    /**
     * Marks the user logged out and calls the pending Lua function with an empty string;
     * sAccountProperties keeps its last value.
     */
    public static void logoutFinish() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                sIsLogined = false;
                if (sFunctionId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sFunctionId, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(sFunctionId);
                    sFunctionId = 0;
                }
            }
        });
    }

    /**
     * Answers a pending pay request with the outcome name; it is reached from mode "1" purchases.
     */
    public static void payFinish(final STATE_ENUM result) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (sFunctionId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sFunctionId, result.toString());
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(sFunctionId);
                    sFunctionId = 0;
                }
            }
        });
    }

    /**
     * Frees the pending Lua function without calling it and reopens the slot; used when a request
     * ends with no result for Lua.
     */
    public static void releaseGlobalFunctionId() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(sFunctionId);
                sFunctionId = 0;
            }
        });
    }

    public static void userCenterFinish() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (sFunctionId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sFunctionId, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(sFunctionId);
                    sFunctionId = 0;
                }
            }
        });
    }

    /**
     * Answers the pending request with an empty string; used for inventory queries.
     */
    public static void callLuaFunc() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (sFunctionId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(sFunctionId, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(sFunctionId);
                    sFunctionId = 0;
                }
            }
        });
    }

    /**
     * Unlike the methods above, works on a function id passed in rather than sFunctionId, so
     * share, invite and picture requests neither block nor get blocked by the shared slot.
     */
    protected static void callFuncOnGLThread(final int functionId, final String s) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (functionId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, s);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
                }
            }
        });
    }

    /**
     * Releases a per-call function id without calling it, for requests that fail before they
     * produce a value.
     */
    protected static void releaseFuncOnGLThread(final int functionId) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (functionId > 0) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
                }
            }
        });
    }

    /**
     * The app link is read from the "app_link_url" string resource on the calling thread; when the
     * invite dialog can be shown, Lua receives "SUCCESS" on success and "FAIL" on cancel or error.
     */
    public static boolean inviteFriends(final int functionId) {
        String appLinkUrl = sContext.getString(RUtil.getResourceId("string", "app_link_url"));
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl("http://www.promo.example/Public/Home/images/PromotionalImages.jpg")
                            .build();
                    AppInviteDialog appInviteDialog = new AppInviteDialog(sContext);
                    appInviteDialog.registerCallback(sCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            callFuncOnGLThread(functionId, "SUCCESS");
                        }
                        @Override
                        public void onCancel() {
                            callFuncOnGLThread(functionId, "FAIL");
                        }
                        @Override
                        public void onError(FacebookException error) {
                            callFuncOnGLThread(functionId, "FAIL");
                        }
                    });
                    AppInviteDialog.show(sContext, content);
                }
            }
        });
        return true;
    }

    /**
     * Asks the Graph API for the picture URL without following the redirect; for user "123", width
     * 100.7 and height 50 the path is "123/picture?width=100&height=50&redirect=0", since the
     * casts truncate.
     */
    public static boolean getUserPicture(final int functionId, float width, float height, String userId) {
        final String apiPath = String.format("%s/picture?width=%d&height=%d&redirect=0",
                userId, (int)width, (int)height);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        apiPath,
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                try {
                                    // Reads data.url from the JSON reply; a missing field, null
                                    // JSON or any other exception releases the Lua function
                                    // uncalled.
                                    String picture_url = response.getJSONObject().getJSONObject("data").getString("url");
                                    callFuncOnGLThread(functionId, picture_url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    releaseFuncOnGLThread(functionId);
                                }
                            }
                        }
                ).executeAsync();
            }
        });

        return true;
    }

    /**
     * Shares the link taken from the "share_link" string resource; Lua receives "SUCCESS" on
     * success and "FAIL" on cancel or error.
     */
    public static boolean shareLink(final int functionId, String image, String title, String desc, String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareDialog shareDialog = new ShareDialog(sContext);
                shareDialog.registerCallback(sCallbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                callFuncOnGLThread(functionId, "SUCCESS");
                            }
                            @Override
                            public void onCancel() {
                                callFuncOnGLThread(functionId, "FAIL");
                            }
                            @Override
                            public void onError(FacebookException error) {
                                callFuncOnGLThread(functionId, "FAIL");
                            }
                        });
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(sContext.getString(RUtil.getResourceId("string", "share_link"))))
                        .build();
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });
        return true;
    }

    /**
     * Schedules a one-shot job run by MyJobService with tag, title and content in its extras;
     * delalt is both start and end of the execution window in seconds, and key is the job tag, so
     * scheduling the same key again replaces the earlier job. Returns false without Play services.
     */
    public static boolean addLocalNotification(
            String title, String content, int delalt, int key, int repeatTime) {
        if (!sGooglePlayServicesAvailable) {
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putString("tag", String.valueOf(key));
        bundle.putString("title", title);
        bundle.putString("content", content);

        //定义任务调度
        Job myJob = sDispatcher.newJobBuilder()
                //指定由我们创建的JobService处理这项工作
                .setService(MyJobService.class)
                //设置JobService唯一标签
                .setTag(String.valueOf(key))
                .setRecurring(false)
                .setLifetime(Lifetime.FOREVER)
                //设置执行窗口
                .setTrigger(Trigger.executionWindow(delalt, delalt))
                .setReplaceCurrent(true)
                .setExtras(bundle)
                .build();

        //最后，调度该工作
        sDispatcher.mustSchedule(myJob);

        return true;
    }

    /**
     * Cancels the job whose tag is the key given to addLocalNotification; returns false without
     * Play services.
     */
    public static boolean removeLocalNotification(int key) {
        if (!sGooglePlayServicesAvailable) {
            return false;
        }
        sDispatcher.cancel(String.valueOf(key));
        return true;
    }
}
