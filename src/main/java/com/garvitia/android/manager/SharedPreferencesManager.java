/*
 * Stores the signed-in account, one pending store purchase, a log switch and push data as
 * key-value pairs in a private SharedPreferences file. When the write-storage permission is
 * granted, most values are also copied into a JSON text that Util keeps on external storage. One
 * instance, built from the first Activity passed to getInstance, sends every instance getter and
 * setter through the private load, save and remove helpers, which choose between the two stores.
 * Reads try the JSON copy before the preferences file, and writes update the JSON copy before the
 * preferences file. The static push and FCM methods take any Context and use only the preferences
 * file.
 */
package com.garvitia.android.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesManager {

    /**
     * Name of the preferences file; it is also passed to Util as the name of the external JSON
     * copy, so both stores are addressed by the same string.
     */
    private static final String PREFERENCES_NAME = "shared.preferences.garvitia";
    /**
     * Prefix of every key. For example, the last user id key becomes
     * shared_preferences.garvitia.last_user_id.
     */
    private static final String BASE_KEY = "shared_preferences.garvitia.";
    private static final String KEY_FCM_TOKEN = BASE_KEY + "fcm_token";
    private static final String KEY_LAST_PUSH_ADS_ID = BASE_KEY + "last_push_ads_id";
    private static final String KEY_LAST_PUSH_IMAGE_URL = BASE_KEY + "last_push_image_url";

    /**
     * Created once by getInstance and then reused, together with the Activity it was built from.
     */
    private static SharedPreferencesManager mSingletonInstance;

    /**
     * These instance keys are set in the constructor from BASE_KEY, so they are reachable only
     * through the singleton, unlike the static push keys above.
     */
    private final String TAG;
    private final String KEY_LOG_ENABLED;
    private final String KEY_LAST_USER_ID;
    private final String KEY_LAST_USERNAME;
    private final String KEY_LAST_PASSWORD;
    private final String KEY_LAST_TOKEN;
    private final String KEY_LAST_SECURITY_TOKEN;
    private final String KEY_LAST_IS_PLAYNOW;
    private final String KEY_LAST_PLAYNOW_TOKEN;
    private final String KEY_LAST_PLAYNOW_USER_ID;
    private final String KEY_LAST_IS_BOUND_WITH_GARVITIA;
    private final String KEY_LAST_IS_BOUND_WITH_FACEBOOK;
    private final String KEY_LAST_IS_BOUND_WITH_GOOGLE;
    private final String KEY_UNCONSUMED_PAYMENT_VENDOR_ID;
    private final String KEY_UNCONSUMED_PAYMENT_USER_ID;
    private final String KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID;
    private final String KEY_UNCONSUMED_PAYMENT_SERVER_ID;
    private final String KEY_UNCONSUMED_PAYMENT_SERVER_NAME;
    private final String KEY_UNCONSUMED_PAYMENT_CHARACTER_ID;
    private final String KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME;
    private final String KEY_UNCONSUMED_PAYMENT_GOODS_ID;
    private final String KEY_UNCONSUMED_PAYMENT_GOODS_NAME;
    private final String KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS;
    private final String KEY_UNCONSUMED_PAYMENT_SKU;
    private final String KEY_UNCONSUMED_PAYMENT_ORDER_ID;
    private final String KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN;
    private final String KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME;

    /**
     * Serves as the Context for both stores and for the permission check, and it is assigned only
     * in the constructor.
     */
    private Activity mActivity;

    private SharedPreferencesManager(Activity activity) {
        TAG = "Indo.SPM";
        KEY_LOG_ENABLED = BASE_KEY + "key_enabled";
        KEY_LAST_USER_ID = BASE_KEY + "last_user_id";
        KEY_LAST_USERNAME = BASE_KEY + "last_username";
        KEY_LAST_PASSWORD = BASE_KEY + "last_password";
        KEY_LAST_TOKEN = BASE_KEY + "last_token";
        KEY_LAST_SECURITY_TOKEN = BASE_KEY + "last_security_token";
        KEY_LAST_IS_PLAYNOW = BASE_KEY + "last_user_is_playnow";
        KEY_LAST_PLAYNOW_TOKEN = BASE_KEY + "last_play_now_token";
        KEY_LAST_PLAYNOW_USER_ID = BASE_KEY + "last_play_now_user_id";
        KEY_LAST_IS_BOUND_WITH_GARVITIA = BASE_KEY + "last_user_is_binded_with_garvitia";
        KEY_LAST_IS_BOUND_WITH_FACEBOOK = BASE_KEY + "last_user_is_binded_with_facebook";
        KEY_LAST_IS_BOUND_WITH_GOOGLE = BASE_KEY + "last_user_is_binded_with_google";
        KEY_UNCONSUMED_PAYMENT_VENDOR_ID = BASE_KEY + "ut_vendor_id";
        KEY_UNCONSUMED_PAYMENT_USER_ID = BASE_KEY + "ut_user_id";
        KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID = BASE_KEY + "ut_game_order_id";
        KEY_UNCONSUMED_PAYMENT_SERVER_ID = BASE_KEY + "ut_server_id";
        KEY_UNCONSUMED_PAYMENT_SERVER_NAME = BASE_KEY + "ut_server_name";
        KEY_UNCONSUMED_PAYMENT_CHARACTER_ID = BASE_KEY + "ut_character_id";
        KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME = BASE_KEY + "ut_in_game_name";
        KEY_UNCONSUMED_PAYMENT_GOODS_ID = BASE_KEY + "ut_goods_id";
        KEY_UNCONSUMED_PAYMENT_GOODS_NAME = BASE_KEY + "ut_goods_name";
        KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS = BASE_KEY + "ut_custom_parameters";
        KEY_UNCONSUMED_PAYMENT_SKU = BASE_KEY + "ut_sku";
        KEY_UNCONSUMED_PAYMENT_ORDER_ID = BASE_KEY + "ut_order_id";
        KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN = BASE_KEY + "ut_purchase_token";
        KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME = BASE_KEY + "ut_purchase_name";
        mActivity = activity;
    }

    /**
     * The Activity argument matters only on the first call. Later calls get the instance bound to
     * that first Activity, even when they pass a different one.
     */
    public static SharedPreferencesManager getInstance(Activity activity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new SharedPreferencesManager(activity);
        }
        return mSingletonInstance;
    }

    /**
     * Saved as a boolean in both stores. When nothing was ever saved, isLogEnabled falls back to
     * false.
     */
    public void setLogEnabled(boolean isLogEnabled) {
        saveBooleanData(KEY_LOG_ENABLED, isLogEnabled);
    }

    public boolean isLogEnabled() {
        return loadBooleanData(KEY_LOG_ENABLED);
    }

    public void setLastUserId(String userId) {
        saveStringData(KEY_LAST_USER_ID, userId);
    }

    public String getLastUserId() {
        return loadStringData(KEY_LAST_USER_ID);
    }

    public void setLastUsername(String username) {
        saveStringData(KEY_LAST_USERNAME, username);
    }

    public String getLastUsername() {
        return loadStringData(KEY_LAST_USERNAME);
    }

    public void setLastPassword(String password) {
        saveStringData(KEY_LAST_PASSWORD, password);
    }

    public String getLastPassword() {
        return loadStringData(KEY_LAST_PASSWORD);
    }

    public void setLastToken(String token) {
        saveStringData(KEY_LAST_TOKEN, token);
    }

    public String getLastToken() {
        return loadStringData(KEY_LAST_TOKEN);
    }

    public void setLastSecurityToken(String securityToken) {
        saveStringData(KEY_LAST_SECURITY_TOKEN, securityToken);
    }

    public String getLastSecurityToken() {
        return loadStringData(KEY_LAST_SECURITY_TOKEN);
    }

    public void setLastPlayNowToken(String token) {
        saveStringData(KEY_LAST_PLAYNOW_TOKEN, token);
    }

    public String getLastPlayNowToken() {
        return loadStringData(KEY_LAST_PLAYNOW_TOKEN);
    }

    public void setLastPlayNowUserId(String userId) {
        saveStringData(KEY_LAST_PLAYNOW_USER_ID, userId);
    }

    public String getLastPlayNowUserId() {
        return loadStringData(KEY_LAST_PLAYNOW_USER_ID);
    }

    /**
     * Read back by isLastUserPlayNow, and rewritten by setLastAccount on every call.
     */
    public void setLastUserIsPlayNow(boolean isPlayNow) {
        saveBooleanData(KEY_LAST_IS_PLAYNOW, isPlayNow);
    }

    /**
     * Rebuilds the saved purchase one field at a time. Only sku, order id and purchase token
     * decide whether a Payment is returned; the other fields are copied as loaded and may be null.
     */
    public Payment getUnconsumedPayment() {
        String vendorId;
        String userId;
        String gameOrderId;
        String serverId;
        String serverName;
        String characterId;
        String inGameName;
        String goodsId;
        String goodsName;
        String customParameters;
        String sku;
        String orderId;
        String purchaseToken;
        String purchaseTime;
        Payment payment = null;

        vendorId = loadStringData(KEY_UNCONSUMED_PAYMENT_VENDOR_ID);
        userId = loadStringData(KEY_UNCONSUMED_PAYMENT_USER_ID);
        gameOrderId = loadStringData(KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID);
        serverId = loadStringData(KEY_UNCONSUMED_PAYMENT_SERVER_ID);
        serverName = loadStringData(KEY_UNCONSUMED_PAYMENT_SERVER_NAME);
        characterId = loadStringData(KEY_UNCONSUMED_PAYMENT_CHARACTER_ID);
        inGameName = loadStringData(KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME);
        goodsId = loadStringData(KEY_UNCONSUMED_PAYMENT_GOODS_ID);
        goodsName = loadStringData(KEY_UNCONSUMED_PAYMENT_GOODS_NAME);
        customParameters = loadStringData(KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS);
        sku = loadStringData(KEY_UNCONSUMED_PAYMENT_SKU);
        orderId = loadStringData(KEY_UNCONSUMED_PAYMENT_ORDER_ID);
        purchaseToken = loadStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN);
        purchaseTime = loadStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME);

        // The result is null unless all three fields are non-null and non-empty. For example, sku
        // "a", order id "" and token "t" fails the second check, so the method returns null, as it
        // also does after clearUnconsumedPayment.
        if (sku != null && orderId != null && purchaseToken != null) {
            if (!sku.isEmpty() && !orderId.isEmpty() && !purchaseToken.isEmpty()) {
                payment = new Payment();
                payment.setVendorId(vendorId);
                payment.setUserId(userId);
                payment.setGameOrderId(gameOrderId);
                payment.setServerId(serverId);
                payment.setServerName(serverName);
                payment.setCharacterId(characterId);
                payment.setInGameName(inGameName);
                payment.setGoodsId(goodsId);
                payment.setGoodsName(goodsName);
                payment.setCustomParameters(customParameters);
                payment.setSku(sku);
                payment.setOrderId(orderId);
                payment.setPurchaseToken(purchaseToken);
                payment.setPurchaseDate(purchaseTime);
            }
        }

        return payment;
    }

    /**
     * payment must be non-null. Each field goes through its own save call, which means fourteen
     * separate apply calls and, when permission is granted, fourteen read-modify-write passes over
     * the external JSON text.
     */
    public void setUnconsumedPayment(Payment payment) {
        saveStringData(KEY_UNCONSUMED_PAYMENT_VENDOR_ID, payment.getVendorId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_USER_ID, payment.getUserId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID, payment.getGameOrderId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_SERVER_ID, payment.getServerId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_SERVER_NAME, payment.getServerName());
        saveStringData(KEY_UNCONSUMED_PAYMENT_CHARACTER_ID, payment.getCharacterId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME, payment.getInGameName());
        saveStringData(KEY_UNCONSUMED_PAYMENT_GOODS_ID, payment.getGoodsId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_GOODS_NAME, payment.getGoodsName());
        saveStringData(KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS, payment.getCustomParameters());
        saveStringData(KEY_UNCONSUMED_PAYMENT_SKU, payment.getSku());
        saveStringData(KEY_UNCONSUMED_PAYMENT_ORDER_ID, payment.getOrderId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN, payment.getPurchaseToken());
        saveStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME, payment.getPurchaseDate());
    }

    /**
     * Removes all fourteen keys that setUnconsumedPayment writes, from both stores, after which
     * getUnconsumedPayment returns null.
     */
    public void clearUnconsumedPayment() {
        removeData(KEY_UNCONSUMED_PAYMENT_VENDOR_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_USER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_SERVER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_SERVER_NAME);
        removeData(KEY_UNCONSUMED_PAYMENT_CHARACTER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME);
        removeData(KEY_UNCONSUMED_PAYMENT_GOODS_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_GOODS_NAME);
        removeData(KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS);
        removeData(KEY_UNCONSUMED_PAYMENT_SKU);
        removeData(KEY_UNCONSUMED_PAYMENT_ORDER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN);
        removeData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME);
    }

    public boolean isLastUserPlayNow() {
        return loadBooleanData(KEY_LAST_IS_PLAYNOW);
    }

    public void setLastUserIsBoundWithGarvitia(boolean isBoundWithGarvitia) {
        saveBooleanData(KEY_LAST_IS_BOUND_WITH_GARVITIA, isBoundWithGarvitia);
    }

    public boolean isLastUserBoundWithGarvitia() {
        return loadBooleanData(KEY_LAST_IS_BOUND_WITH_GARVITIA);
    }

    public void setLastUserIsBoundWithFacebook(boolean isBoundWithFacebook) {
        saveBooleanData(KEY_LAST_IS_BOUND_WITH_FACEBOOK, isBoundWithFacebook);
    }

    public boolean isLastUserBoundWithFacebook() {
        return loadBooleanData(KEY_LAST_IS_BOUND_WITH_FACEBOOK);
    }

    public void setLastUserIsBoundWithGoogle(boolean isBoundWithGoogle) {
        saveBooleanData(KEY_LAST_IS_BOUND_WITH_GOOGLE, isBoundWithGoogle);
    }

    public boolean isLastUserBoundWithGoogle() {
        return loadBooleanData(KEY_LAST_IS_BOUND_WITH_GOOGLE);
    }

    /**
     * An account counts as Play Now when getIsPlayNow is anything other than 0. For such accounts
     * the token is saved under both the Play Now and the general token key, and the id is saved as
     * the Play Now user id; username and password are left as they were. For other accounts,
     * username and token are saved.
     */
    public void setLastAccount(Account account) {
        // is it Play Now account ?
        if (account.getIsPlayNow() == 0) {
            setLastUserIsPlayNow(false);
            setLastUsername(account.getUsername());
            // A null or empty password leaves any earlier saved password in place, so
            // getLastAccount can return an old password alongside a new username.
            if (account.getPassword() != null && !account.getPassword().isEmpty()) {
                setLastPassword(account.getPassword());
            }
            setLastToken(account.getToken());
        } else {
            setLastUserIsPlayNow(true);
            setLastPlayNowToken(account.getToken());
            setLastToken(account.getToken());
            setLastPlayNowUserId(account.getId());
        }
        // Saved on both paths. isUserLoggedIn depends on this id alone.
        setLastUserId(account.getId());
        setLastSecurityToken(account.getSecurityToken());
        // Only the value 1 maps to true. A bound value of 2 is saved as false, and getLastAccount
        // later turns it into 0.
        setLastUserIsBoundWithGarvitia(account.getIsBoundToGarvitia() == 1);
        setLastUserIsBoundWithFacebook(account.getIsBoundToFacebook() == 1);
        setLastUserIsBoundWithGoogle(account.getIsBoundToGoogle() == 1);
    }

    /**
     * Returns null when no user id is stored. Otherwise it fills an Account from the general keys
     * only, so the Play Now token and Play Now user id are never read back, and each boolean
     * becomes 1 or 0.
     */
    public Account getLastAccount() {
        if (isUserLoggedIn()) {
            Account account = new Account();
            account.setUsername(getLastUsername());
            account.setPassword(getLastPassword());
            account.setToken(getLastToken());
            account.setSecurityToken(getLastSecurityToken());
            account.setId(getLastUserId());
            account.setIsPlayNow(isLastUserPlayNow() ? 1 : 0);
            account.setIsBoundToGarvitia(isLastUserBoundWithGarvitia() ? 1 : 0);
            account.setIsBoundToFacebook(isLastUserBoundWithFacebook() ? 1 : 0);
            account.setIsBoundToGoogle(isLastUserBoundWithGoogle() ? 1 : 0);
            return account;
        }
        return null;
    }

    /**
     * Only a null id counts as logged out. Because the lookup goes through loadStringData, a
     * readable external copy is consulted first.
     */
    public boolean isUserLoggedIn() {
        return getLastUserId() != null;
    }

    /**
     * Removes the general account keys from both stores. The Play Now token and user id, the log
     * flag and any pending payment are kept.
     */
    public void clearUserData() {
        removeData(KEY_LAST_USER_ID);
        removeData(KEY_LAST_USERNAME);
        removeData(KEY_LAST_PASSWORD);
        removeData(KEY_LAST_TOKEN);
        removeData(KEY_LAST_SECURITY_TOKEN);
        removeData(KEY_LAST_IS_PLAYNOW);
        removeData(KEY_LAST_IS_BOUND_WITH_GARVITIA);
        removeData(KEY_LAST_IS_BOUND_WITH_FACEBOOK);
        removeData(KEY_LAST_IS_BOUND_WITH_GOOGLE);
    }

    /**
     * Being static, this works before getInstance has been called. It writes only to the
     * preferences file and never to the external copy.
     */
    public static void setFCMToken(Context context, String token) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_FCM_TOKEN, token);
        editor.apply();
    }

    /**
     * Returns null when no token has been saved.
     */
    public static String getFCMToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_FCM_TOKEN, null);
    }

    public static void setLastPushAdsId(Context context, String adsId) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_LAST_PUSH_ADS_ID, adsId);
        editor.apply();
    }

    public static String getLastPushAdsId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_LAST_PUSH_ADS_ID, null);
    }

    public static void setLastPushImageUrl(Context context, String imageUrl) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_LAST_PUSH_IMAGE_URL, imageUrl);
        editor.apply();
    }

    public static String getLastPushImageUrl(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(KEY_LAST_PUSH_IMAGE_URL, null);
    }

    /**
     * Removes both push keys with one editor and one apply call; the FCM token is kept.
     */
    public static void clearLastPushData(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(KEY_LAST_PUSH_IMAGE_URL);
        editor.remove(KEY_LAST_PUSH_ADS_ID);
        editor.apply();
    }

    // Values are mirrored to a JSON file on external storage when permitted; that copy is read first.
    // Passwords and tokens are kept out of it: other apps can read and write that file.
    private boolean isMirrored(String key) {
        // Returns false for exactly four keys. Of the helpers, only loadStringData and
        // saveStringData call this check.
        return !key.equals(KEY_LAST_PASSWORD) && !key.equals(KEY_LAST_TOKEN)
                && !key.equals(KEY_LAST_SECURITY_TOKEN) && !key.equals(KEY_LAST_PLAYNOW_TOKEN);
    }

    /**
     * When permission is granted and the key is mirrored, the whole external text is parsed on
     * every call, and a non-empty value found there is returned. A missing key makes getString
     * throw JSONException, which is logged; that case, unparsable text and an empty value all fall
     * through to the preferences file.
     */
    private String loadStringData(String key) {
        String value;
        if (isMirrored(key) && Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String savedData = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);
            if (savedData != null && !savedData.isEmpty()) {
                try {
                    JSONObject savedJson = new JSONObject(savedData);
                    value = savedJson.getString(key);
                    // For example, if the external copy holds "" for the username, the value from
                    // the preferences file is returned instead.
                    if (value != null && !value.isEmpty()) {
                        return value;
                    }
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }
        SharedPreferences sharedPref =
                mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Reached when permission is missing, when the key is not mirrored, or when the external
        // copy gave no usable value. Returns null when the key is absent here too.
        value = sharedPref.getString(key, null);
        return value;
    }

    /**
     * Follows the same order as loadStringData but checks no key list. getBoolean throws when the
     * key is missing or its value cannot be read as a boolean, and that ends in the preferences
     * lookup with a default of false.
     */
    private boolean loadBooleanData(String key) {
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String savedData = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);
            if (savedData != null && !savedData.isEmpty()) {
                try {
                    JSONObject savedJson = new JSONObject(savedData);
                    return savedJson.getBoolean(key);
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }
        SharedPreferences sharedPref =
                mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, false);
    }

    /**
     * The external copy is written first and the preferences file second, so when permission is
     * granted both hold the same value afterwards.
     */
    private void saveStringData(String key, String value) {
        if (isMirrored(key) && Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String savedData = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);
            // Starts from an empty object when the external text is missing or empty, so a string
            // write can create the external copy.
            JSONObject savedJson = new JSONObject();
            try {
                if (savedData != null && !savedData.isEmpty()) {
                    savedJson = new JSONObject(savedData);
                }
                // With a null value, JSONObject.put removes the name instead of storing it, so
                // saving a null field drops it from the external copy.
                savedJson.put(key, value);
                Util.saveToExternalStorage(mActivity, PREFERENCES_NAME, savedJson.toString(), false);
            } catch (JSONException e) {
                ILog.e(TAG, "Convert saved data to JSONObject exception raised");
            }
        }
        SharedPreferences sharedPref =
                mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // apply changes the in-memory map immediately and writes to disk in the background, so a
        // load right after this call already sees the new value.
        editor.apply();
    }

    /**
     * Unlike saveStringData, this touches the external copy only when it already contains text, so
     * saving a boolean alone never creates that copy.
     */
    private void saveBooleanData(String key, boolean value) {
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String savedData = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);
            if (savedData != null && !savedData.isEmpty()) {
                try {
                    JSONObject savedJson = new JSONObject(savedData);
                    savedJson.put(key, value);
                    Util.saveToExternalStorage(mActivity, PREFERENCES_NAME, savedJson.toString(), false);
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }
        SharedPreferences sharedPref =
                mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Removes the key from the external copy when that copy has text, then from the preferences
     * file. Removing a key that is absent leaves both stores unchanged.
     */
    private void removeData(String key) {
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String savedData = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);
            if (savedData != null && !savedData.isEmpty()) {
                try {
                    JSONObject savedJson = new JSONObject(savedData);
                    savedJson.remove(key);
                    Util.saveToExternalStorage(mActivity, PREFERENCES_NAME, savedJson.toString(), false);
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }
        SharedPreferences sharedPref =
                mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.apply();
    }
}
