/*
 * Builds form-encoded HTTP requests for the SDK backend's account, payment and logging endpoints,
 * and delivers each reply to a listener on the main thread. Each public post method fills a
 * LinkedHashMap in a fixed key order, lets signParams append the SDK key and game id, and passes
 * it through okHttpPost to okHttp. okHttp builds the form body and a checksum over the same
 * entries, attaches device and stored-token headers, and enqueues the call on a client configured
 * per request. One shared instance holds the Activity used for resources and preferences. Static
 * helpers build browser URLs that carry the game id.
 */
package com.garvitia.android.manager.net;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garvitia.android.common.Constants;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.SharedPreferencesManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the Activity and a base OkHttpClient; every request method is asynchronous and returns the
 * enqueued Call, or null if building the request threw.
 */
public class RequestFactory {

    private static final String TAG = "Indo.RF";

    /**
     * Every endpoint constant below is built from this root at class initialisation. A system
     * property overrides the root, so it must be set before the class is first touched.
     */
    private static final String BASE_URL = System.getProperty("garvitia.api.url", "https://api.gamesdk.example/");
    private static final String API_VERSION = "v2.0/";

    /**
     * Carries the semicolon-separated app and device description built by constructVersionHeader.
     */
    private static final String VERSION_HEADER_NAME = "IF-SDK";

    /**
     * These paths are appended to BASE_URL plus API_VERSION, so they must not start with a slash.
     * The web-link paths at the bottom of the class follow the same rule.
     */
    private static final String REGISTER_URL = BASE_URL + API_VERSION + "auth";
    private static final String LOGIN_URL = BASE_URL + API_VERSION + "auth/login";
    private static final String READ_USER_DATA = BASE_URL + API_VERSION + "user/read";
    private static final String LOGOUT_URL = BASE_URL + API_VERSION + "auth/logout";
    private static final String CHANGE_PASSWORD_URL = BASE_URL + API_VERSION + "user/change_password";
    private static final String FORGOT_PASSWORD_URL = BASE_URL + API_VERSION + "user/forgot-password";
    private static final String UPDATE_PROFILE_URL = BASE_URL + API_VERSION + "user/update_profile";
    private static final String BIND_ACCOUNT_URL = BASE_URL + API_VERSION + "user/bind";
    private static final String BIND_GARVITIA_ACCOUNT_URL = BASE_URL + API_VERSION + "bindGarvitia";
    private static final String DEVICE_UPDATE_URL = BASE_URL + API_VERSION + "user/update/device";
    private static final String LOG_TRANSACTION_URL = BASE_URL + API_VERSION + "transaction/log";
    private static final String LOG_ADS_TRACKING_URL = BASE_URL + API_VERSION + "ads/tracking";

    /**
     * Payment endpoints; they are posted through the same okHttp path as the account endpoints.
     */
    private static final String LOAD_VENDOR_URL = BASE_URL + API_VERSION + "payment/vendors/load";
    private static final String LOAD_IN_APP_URL = BASE_URL + API_VERSION + "payment/gems/load";
    private static final String PAYMENT_URL = BASE_URL + API_VERSION + "transaction/sdk";

    /**
     * Short header names the server reads: "sk" and "tk" come from stored preferences, and "vr"
     * holds the body checksum.
     */
    private static final String SECURITY_TOKEN_HEADER_NAME = "sk";
    private static final String TOKEN_HEADER_NAME = "tk";
    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_VALUE = "application/x-www-form-urlencoded";
    private static final String CACHE_CONTROL = "Cache-Control";
    private static final String CHECKSUM_HEADER_NAME = "vr";

    /**
     * Created lazily by getInstance; it keeps whichever Activity it was first built with.
     */
    private static RequestFactory mSingletonInstance;

    private Activity mActivity;
    private OkHttpClient mOkHttpClient;

    /**
     * Private so that instances come only from getInstance. The base client created here supplies
     * the connection pool that getClient derives from.
     */
    private RequestFactory(Activity aActivity) {
        mActivity = aActivity;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Lazy and unsynchronised. Only the Activity from the first call is kept, and later arguments
     * are ignored. For example, a second call from another screen still resolves resources and
     * preferences through the first Activity.
     */
    public static RequestFactory getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new RequestFactory(aActivity);
        }
        return mSingletonInstance;
    }

    /**
     * Appends the game id directly to the path, which ends in a slash, so an id "12" gives
     * ".../url/eula/12". getEventUrl and getCustomerServiceUrl build their URLs the same way.
     */
    public static final String getEulaUrl(Activity aActivity) {

        StringBuilder builder = new StringBuilder(EULA_URL);
        builder.append(StringResourceReader.getGameId(aActivity));
        return builder.toString();
    }

    public static final String getEventUrl(Activity aActivity) {

        StringBuilder builder = new StringBuilder(EVENT_URL);
        builder.append(StringResourceReader.getGameId(aActivity));
        return builder.toString();
    }
    public static final String getCustomerServiceUrl(Activity aActivity) {

        StringBuilder builder = new StringBuilder(CUSTOMER_SERVICE_URL);
        builder.append(StringResourceReader.getGameId(aActivity));
        return builder.toString();
    }

    /**
     * Builds a GET URL for a browser-based payment page. Each value is percent-encoded with
     * Uri.encode, so a server name "A & B" becomes "A%20%26%20B" and cannot break the query. The
     * user id is read from stored preferences rather than taken as a parameter, and the short keys
     * match those that postPaymentRequest sends in its form body.
     */
    public static final String getWebPaymentUrl(final Activity aActivity, final String aOrderId, final String aServerId, final String aServerName,
                                                final String aCharacterLevel, final String aCharacterId, final String aCharacterName,
                                                final String aGoodsId, final String aGoodsName, final String aCustomParameters, final String aVendorId) {

        StringBuilder builder = new StringBuilder(WEB_PAYMENT_URL);
        builder
                .append("?").append("g=" + Uri.encode(StringResourceReader.getGameId(aActivity))).append("&")
                .append("i=" + Uri.encode(SharedPreferencesManager.getInstance(aActivity).getLastUserId())).append("&")
                .append("oi=" + Uri.encode(aOrderId)).append("&")
                .append("si=" + Uri.encode(aServerId)).append("&")
                .append("sn=" + Uri.encode(aServerName)).append("&")
                .append("cl=" + Uri.encode(aCharacterLevel)).append("&")
                .append("ci=" + Uri.encode(aCharacterId)).append("&")
                .append("ig=" + Uri.encode(aCharacterName)).append("&")
                .append("gi=" + Uri.encode(aGoodsId)).append("&")
                .append("gn=" + Uri.encode(aGoodsName)).append("&")
                .append("cp=" + Uri.encode(aCustomParameters)).append("&")
                .append("vi=" + Uri.encode(aVendorId));
        return builder.toString();
    }

    /**
     * Collects the app version, game id, country and device fields into a single "key=value;"
     * string with no trailing semicolon. Any exception is logged and yields null, and getHeaders
     * passes that result straight into the header builder.
     */
    private String constructVersionHeader() {

        String lResult = null;
        try {
            // The returned instance is discarded; the call only makes sure the preferences
            // singleton exists before the reads below.
            SharedPreferencesManager.getInstance(mActivity);
            String lVersionName = StringResourceReader.getGameVersionName(mActivity);
            int lVersionCode = StringResourceReader.getGameVersionCode(mActivity);
            String lGameId = StringResourceReader.getGameId(mActivity);

            // Only the country part of the default locale is sent, so en_US gives "US" and a
            // locale without a country gives an empty value.
            String lCountry = Locale.getDefault().getCountry();
            String lManufacturer = Build.MANUFACTURER;
            String lModel = Build.MODEL;
            String lBrand = Build.BRAND;
            String lProduct = Build.PRODUCT;
            String lOSVersionName = "";
            // Finds the constant name for the running API level by reflection over the public int
            // fields of VERSION_CODES. On API 30 this gives "R". If no field matches, as on a
            // level newer than the class knows, the name stays empty. When several fields match,
            // the last one wins.
            for (Field lField : Build.VERSION_CODES.class.getFields()) {
                if (lField.getType() == int.class && lField.getInt(null) == Build.VERSION.SDK_INT) {
                    lOSVersionName = lField.getName();
                }
            }
            String lOSVersionCode = String.valueOf(Build.VERSION.SDK_INT);

            // Fixed field order, for example
            // "versionName=1.2;versionCode=12;gameId=..;...;osVersionCode=30".
            StringBuilder tempBuilder = new StringBuilder();
            tempBuilder.append("versionName=").append(lVersionName).append(";");
            tempBuilder.append("versionCode=").append(lVersionCode).append(";");
            tempBuilder.append("gameId=").append(lGameId).append(";");
            tempBuilder.append("locale=").append(lCountry).append(";");
            tempBuilder.append("manufacturer=").append(lManufacturer).append(";");
            tempBuilder.append("model=").append(lModel).append(";");
            tempBuilder.append("brand=").append(lBrand).append(";");
            tempBuilder.append("product=").append(lProduct).append(";");
            tempBuilder.append("osVersionName=").append(lOSVersionName).append(";");
            tempBuilder.append("osVersionCode=").append(lOSVersionCode);
            lResult = tempBuilder.toString();

        } catch (Exception e) {
            ILog.e(TAG, "Failed to extract version from manifest.\n" + e.getMessage());
            lResult = null;
        }
        return lResult;
    }

    /**
     * Every request gets form content type, the version header and no-cache. The two token headers
     * are added only when preferences hold non-empty values, and the checksum only for a non-empty
     * query. A first login therefore sends neither "tk" nor "sk".
     */
    private Headers getHeaders(final String aQueryString) {

        String lVersionHeader = constructVersionHeader();
        Headers.Builder headerBuilder = new Headers.Builder()
                .add(CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_HEADER_VALUE)
                .add(VERSION_HEADER_NAME, lVersionHeader)
                .add(CACHE_CONTROL, "no-cache");

        // Tokens are read from preferences on every request, so a token stored after login applies
        // to the very next call without rebuilding anything.
        String lToken = SharedPreferencesManager.getInstance(mActivity).getLastToken();
        String lSecurityToken = SharedPreferencesManager.getInstance(mActivity).getLastSecurityToken();

        if (lToken != null && !lToken.isEmpty()) {
            headerBuilder.add(TOKEN_HEADER_NAME, lToken);
        }

        if (lSecurityToken != null && !lSecurityToken.isEmpty()) {
            headerBuilder.add(SECURITY_TOKEN_HEADER_NAME, lSecurityToken);
        }

        // The checksum is the MD5 of the unencoded "k=v&k=v" string that okHttp builds. GET
        // requests arrive here with an empty string and so carry no "vr" header.
        if (aQueryString != null && !aQueryString.isEmpty()) {
            headerBuilder.add(CHECKSUM_HEADER_NAME, Util.MD5(aQueryString));
        }

        return headerBuilder.build();
    }

    /**
     * Derives a fresh client per request that shares the base client's connection pool and
     * dispatcher while applying the timeouts declared below: 15 s connect, 20 s read and 10 s
     * write. Passing null to cache turns off response caching for these calls.
     */
    private OkHttpClient getClient() {

        return mOkHttpClient.newBuilder()
                .connectTimeout(HttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(HttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }

    /**
     * Callback for every request; it runs on the main thread for network results. A transport
     * failure or a build exception reports code -1 with a one-byte array instead of a real body.
     */
    public interface MOkHttpListener {
        // arguments 1 is http code
        // arguments 2 is bytes returned from server

        void OnOkComplete(int aHttpCode, byte[] aHttpBody);
    }


    /**
     * Only POST attaches a body; GET relies on the URL already carrying its query.
     */
    private enum HttpMethod {
        GET,
        POST
    }

    /**
     * GET entry point: it passes null params, so neither a form body nor a checksum header is
     * produced.
     */
    private Call okHttp(final HttpMethod aMethod, final String aUrl, final String aLastUpdate, final Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener) {
        return okHttp(aMethod, aUrl, null, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Central send path. It builds the body and checksum from the same map, then headers, then
     * enqueues. A network outcome reaches the listener through the main-thread handler. An
     * exception while building is caught, and the listener is then called directly on the caller's
     * thread.
     */
    private Call okHttp(final HttpMethod aMethod, final String aUrl, final Map<String, String> aParams, final String aLastUpdate, final Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener) {
        try {

            Request.Builder req = new Request.Builder();
            // Null keys or values are skipped, so a null email in a login map sends no "e" field
            // at all.
            if (aMethod == HttpMethod.POST) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                // LinkedHashMap callers keep insertion order, so the form body and the checksum
                // string list the fields in the same order.
                for (Map.Entry<String, String> param : aParams.entrySet()) {
                    if (param != null && param.getKey() != null && param.getValue() != null) {
                        formBodyBuilder.add(param.getKey(), param.getValue());
                    }
                }
                req.post(formBodyBuilder.build());
            }

            // The skip rule and iteration order match the form loop exactly. If a filter is added
            // to only one of the two loops, the server's checksum comparison sees different data.
            // Example: {a=1, i=42, s=K, g=7} yields "a=1&i=42&s=K&g=7".
            StringBuilder query = new StringBuilder();
            // for computing checksum, over the same entries as the form body
            if (aParams != null) {
                for (Map.Entry<String, String> param : aParams.entrySet()) {
                    if (param.getKey() == null || param.getValue() == null) {
                        continue;
                    }
                    if (query.length() > 0) {
                        query.append("&");
                    }
                    query.append(param.getKey()).append("=").append(param.getValue());
                }
            }

            // For GET the URL already has its query appended by okHttpGet.
            req.url(aUrl);
            // Only header names are logged, so token and checksum values stay out of the log.
            final Headers header = getHeaders(query.toString());
            ILog.d(TAG, "req.headers: " + header.names());
            req.headers(header);

            // Together with the no-cache header and the null cache in getClient, this makes each
            // request go to the server.
            req.cacheControl(CacheControl.FORCE_NETWORK);

            final Request request = req.build();

            final long startTime = System.currentTimeMillis();

            // The client is built per call from getClient, so timeout changes take effect on the
            // next request.
            final Call call = getClient().newCall(request);

            // OkHttp invokes this callback on one of its worker threads, which is why both
            // outcomes hop to the main looper before touching the listener.
            call.enqueue(new Callback() {

                // One handler per request, bound to the main looper so listener code can update UI
                // directly.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                // Covers transport-level problems such as a timeout or a refused connection. HTTP
                // error statuses do not arrive here; they go to onResponse with their code.
                @Override
                public void onFailure(Call call, IOException e) {

                    long endTime = System.currentTimeMillis();

                    ILog.d(TAG, "response time: " + (endTime - startTime));
                    ILog.d(TAG, "onFailure: " + aUrl);
                    ILog.d(TAG, "IOException: " + e.toString());
                    e.printStackTrace();

                    if (aListener != null) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The -1 code is the only failure signal; the one-byte array lets
                                // listeners handle the body without a null check.
                                aListener.OnOkComplete(-1, new byte[1]);
                            }

                        });
                    }
                }
                // Runs for any HTTP status, including 4xx and 5xx; callers must inspect aHttpCode
                // themselves.
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    long endTime = System.currentTimeMillis();

                    ILog.d(TAG, "response time: " + (endTime-startTime));
                    ILog.d(TAG, "onResponse: " + aUrl);
                    ILog.d(TAG, "statusCode: " + response.code());
                    ILog.d(TAG, "isSuccessful: " + response.isSuccessful());
                    ILog.d(TAG, "message: " + response.message());
                    ILog.d(TAG, "header: ");
                    // Response headers are logged one line per name, with all values for repeated
                    // names listed together.
                    Map<String, List<String>> multimap = response.headers().toMultimap();
                    for (Map.Entry<String, List<String>> entry : multimap.entrySet()) {
                        ILog.d(TAG, "  " + entry.getKey() + "=" + entry.getValue().toString());
                    }

                    // With no listener the body is never read, and the response is simply closed
                    // below.
                    if (aListener != null) {

                        final int lStatusCode = response.code();
                        // The whole body is read here on the worker thread, because the response
                        // is closed before the posted runnable runs.
                        final byte[] lRawResponse = response.body().source().readByteArray();

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                aListener.OnOkComplete(lStatusCode, lRawResponse);
                            }
                        });
                    }
                    // Closing releases the connection back to the shared pool. It sits after the
                    // read so the bytes are already captured.
                    response.close();
                }
            });

            return call;

        } catch (Exception e) {
            ILog.d(TAG, "okHttpGet Exception: " + aUrl);
            ILog.d(TAG, "Exception: " + e.toString());
            e.printStackTrace();

            // Called synchronously here, unlike the network paths, so a listener may run before
            // this method returns null.
            if (aListener != null) {
                aListener.OnOkComplete(-1, new byte[1]);
            }
        }
        return null;
    }

    /**
     * Convenience overload for a bare URL; no query string is added.
     */
    private Call okHttpGet(final String aUrl, final MOkHttpListener aListener) {
        return okHttpGet(aUrl, null, aListener);
    }

    private Call okHttpGet(final String aUrl, final Map<String, String> aParams, final MOkHttpListener aListener) {
        return okHttpGet(aUrl, aParams, null, null, aListener);
    }

    /**
     * A non-null map is encoded into the URL with processGetParams, which leaves a trailing "&",
     * for example "u=a+b&". The last two arguments are passed along to okHttp.
     */
    private Call okHttpGet(final String aUrl, final Map<String, String> aParams, final String aLastUpdate, final Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener) {
        String _urlPath = aUrl;
        if (aParams != null) {
            _urlPath = String.format("%s?%s", _urlPath, processGetParams(aParams));
        }
        ILog.d(TAG, "okHttpGet: " + _urlPath);
        return okHttp(HttpMethod.GET, _urlPath, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    private Call okHttpPost(final String aUrl, final Map<String, String> aParams, final MOkHttpListener aListener) {
        return okHttpPost(aUrl, aParams, null, null, aListener);
    }

    /**
     * Logs the target URL before delegating. The params map must not be null, because okHttp
     * iterates it directly to build the POST body.
     */
    private Call okHttpPost(final String aUrl, final Map<String, String> aParams, final String aLastUpdate, final Map<String, String> aAdditionalAuthorizationParam, final MOkHttpListener aListener) {
        ILog.d(TAG, "okHttpPost: " + aUrl);
        return okHttp(HttpMethod.POST, aUrl, aParams, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Builds "k=v&" pairs with URL-encoded values and unencoded keys. An empty-string key is
     * skipped, and a null value is sent as the literal text "null". For example, {u="a b", p=null}
     * gives "u=a+b&p=null&". A failed encoding only drops that pair.
     */
    private String processGetParams(final Map<String, String> aParamList) {

        String iParams = "";
        if (aParamList != null) {
            for (Map.Entry<String, String> entry : aParamList.entrySet()) {
                try {
                    String key = entry.getKey();
                    if (!"".equals(key)) {
                        String val = entry.getValue();
                        if (val == null) {
                            val = "null";
                        }
                        iParams += String.format("%s=%s&", key, URLEncoder.encode(val, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return iParams;
    }

    /**
     * Joins the URL and the encoded params with "?", so the result always ends with "&" when the
     * map is not empty.
     */
    private String getSignedUrl(final String aUrl, LinkedHashMap<String, String> aParamList) {
        return aUrl + "?" + processGetParams(aParamList);
    }

    /**
     * Mutates and returns the same map, appending "s" (the SDK key from resources) and "g" (the
     * game id). Because they are put last, they come last in both the form body and the checksum.
     * If either key already existed, its value is replaced in its original position. A null map
     * yields null.
     */
    private LinkedHashMap<String, String> signParams(LinkedHashMap<String, String> aParams) {

        final LinkedHashMap<String, String> lResult;

        if (aParams == null) {
            lResult = null;
        } else {
            aParams.put("s", StringResourceReader.getSdkKey(mActivity));
            aParams.put("g", StringResourceReader.getGameId(mActivity));
            lResult = aParams;
        }
        return lResult;
    }

    /**
     * Username and password login. Field "a" selects the guest account type from Constants, and
     * the form is posted to the login path rather than the register path.
     */
    public Call postGuestLoginRequest(final String aUsername, final String aPassword, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_GUEST));
        _params.put("u", aUsername);
        _params.put("p", aPassword);

        _params = signParams(_params);

        return okHttpPost(LOGIN_URL, _params, aListener);
    }

    /**
     * Sends a social-provider id and token, plus display name and email, to the register path. The
     * server receives them in the order a, ai, t, e, n, s, g, and a null email or name is simply
     * omitted.
     */
    public Call postFacebookLoginRequest(final String aFacebookId, final String aFacebookToken, final String aFullname, final String aEmail, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_FACEBOOK));
        _params.put("ai", aFacebookId);
        _params.put("t", aFacebookToken);
        _params.put("e", aEmail);
        _params.put("n", aFullname);

        _params = signParams(_params);

        return okHttpPost(REGISTER_URL, _params, aListener);
    }

    /**
     * Same field layout and endpoint as the previous method; only the "a" value differs, taken
     * from the matching provider constant.
     */
    public Call postGoogleLoginRequest(final String aGoogleId, final String aGoogleToken, final String aFullname, final String aEmail, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_GOOGLE));
        _params.put("ai", aGoogleId);
        _params.put("t", aGoogleToken);
        _params.put("e", aEmail);
        _params.put("n", aFullname);

        _params = signParams(_params);

        return okHttpPost(REGISTER_URL, _params, aListener);
    }

    /**
     * Creates a username and password account. It has the same fields as guest login plus "e", and
     * goes to the register path.
     */
    public Call postRegisterGarvitiaRequest(final String aUsername, final String aPassword, final String aEmail, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_GUEST));
        _params.put("u", aUsername);
        _params.put("p", aPassword);
        _params.put("e", aEmail);

        _params = signParams(_params);

        return okHttpPost(REGISTER_URL, _params, aListener);
    }

    /**
     * Sends only the account type and "pn"=1 plus the signing fields, so the server creates an
     * account with no credentials from the client.
     */
    public Call postRegisterPlayNowRequest(final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_GUEST));
        _params.put("pn", "1");

        _params = signParams(_params);

        return okHttpPost(REGISTER_URL, _params, aListener);
    }

    /**
     * Binds credentials to an existing user. The session token goes in the "tk" form field here,
     * in addition to any "tk" header that getHeaders adds from preferences.
     */
    public Call postBindGarvitiaRequest(final String aUserId, final String aToken, final String aUsername, final String aPassword, final String aEmail, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_GUEST));
        _params.put("i", aUserId);
        _params.put("tk", aToken);
        _params.put("u", aUsername);
        _params.put("p", aPassword);
        _params.put("e", aEmail);

        _params = signParams(_params);

        return okHttpPost(BIND_GARVITIA_ACCOUNT_URL, _params, aListener);
    }

    /**
     * Attaches a social-provider identity to an existing user id and token and posts to the shared
     * bind path. The Google variant below differs only in the "a" value.
     */
    public Call postBindFacebookRequest(final String aUserId, final String aToken, final String aFacebookId, final String aFacebookToken, final String aFullname, final String aEmail, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_FACEBOOK));
        _params.put("i", aUserId);
        _params.put("tk", aToken);
        _params.put("ai", aFacebookId);
        _params.put("t", aFacebookToken);
        _params.put("e", aEmail);
        _params.put("n", aFullname);

        _params = signParams(_params);

        return okHttpPost(BIND_ACCOUNT_URL, _params, aListener);
    }

    public Call postBindGoogleRequest(final String aUserId, final String aToken, final String aGoogleId, final String aGoogleToken, final String aFullname, final String aEmail, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(Constants.API_KEY_GOOGLE));
        _params.put("i", aUserId);
        _params.put("tk", aToken);
        _params.put("ai", aGoogleId);
        _params.put("t", aGoogleToken);
        _params.put("e", aEmail);
        _params.put("n", aFullname);

        _params = signParams(_params);

        return okHttpPost(BIND_ACCOUNT_URL, _params, aListener);
    }

    /**
     * This and the following account calls send the literal "1" as "a", not a Constants value.
     */
    public Call postReadUserDataRequest(final String aUserId, final String aToken, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("i", aUserId);
        _params.put("tk", aToken);

        _params = signParams(_params);

        return okHttpPost(READ_USER_DATA, _params, aListener);
    }

    /**
     * New password goes in "np" and the current one in "cp"; the checksum covers both, in that
     * order.
     */
    public Call postChangePasswordRequest(final String aUserId, final String aToken, final String aOldPassword, final String aNewPassword, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("i", aUserId);
        _params.put("tk", aToken);
        _params.put("np", aNewPassword);
        _params.put("cp", aOldPassword);

        _params = signParams(_params);

        return okHttpPost(CHANGE_PASSWORD_URL, _params, aListener);
    }

    /**
     * Needs no session: just the email plus the signing fields.
     */
    public Call postForgotPasswordRequest(final String aEmail, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("e", aEmail);

        _params = signParams(_params);

        return okHttpPost(FORGOT_PASSWORD_URL, _params, aListener);
    }

    public Call postLogoutRequest(final String aUserId, final String aToken, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("i", aUserId);
        _params.put("tk", aToken);

        _params = signParams(_params);

        return okHttpPost(LOGOUT_URL, _params, aListener);
    }

    /**
     * Sends the full profile every time. Fields passed as null are left out of the body, so the
     * server cannot tell a cleared field from an unchanged one.
     */
    public Call postUpdateProfileRequest(final String aUserId, final String aUsername,
                                         final String aFullname, final String aEmail,
                                         final String aPhoneNumber, final String aGender, final String aCity,
                                         final String aBirthdate, final String aQuestion, final String aQuestionAnswer,
                                         final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("i", aUserId);
        _params.put("u", aUsername);
        _params.put("n", aFullname);
        _params.put("e", aEmail);
        _params.put("ph", aPhoneNumber);
        _params.put("gd", aGender);
        _params.put("ct", aCity);
        _params.put("bd", aBirthdate);
        _params.put("q", aQuestion);
        _params.put("qa", aQuestionAnswer);

        _params = signParams(_params);

        return okHttpPost(UPDATE_PROFILE_URL, _params, aListener);
    }

    /**
     * Asks which payment vendors apply to a goods id at a given character level; the reply bytes
     * go to the listener unparsed.
     */
    public Call postLoadVendorRequest(final String aUserId, final String aGoodsId, final String aCharacterLevel, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("i", aUserId);
        _params.put("gi", aGoodsId);
        _params.put("cl", aCharacterLevel);

        _params = signParams(_params);

        return okHttpPost(LOAD_VENDOR_URL, _params, aListener);
    }

    /**
     * Loads purchasable items for one vendor; the vendor id is sent under "vd", the same key
     * postPaymentRequest uses.
     */
    public Call postLoadInAppRequest(final String aUserId, final String aVendorId, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("i", aUserId);
        _params.put("vd", aVendorId);

        _params = signParams(_params);

        return okHttpPost(LOAD_IN_APP_URL, _params, aListener);
    }

    /**
     * Reports a store purchase together with the game-side order details. Game order id and store
     * order id use different keys, "oi" and "go", so argument order matters. With the signing
     * fields appended last, the map holds 18 entries.
     */
    public Call postPaymentRequest(final String aUserId, final String aGameOrderId, final String aServerId,
                                   final String aServerName, final String aCharacterLevel, final String aCharacterId,
                                   final String aInGameName, final String aGoodsId, final String aGoodsName,
                                   final String aCustomParameters, final String aVendorId, final String aSku,
                                   final String aOrderId, final String aPurchaseToken, final String aPurchaseDate,
                                   final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("a", String.valueOf(1));
        _params.put("i", aUserId);
        _params.put("oi", aGameOrderId);
        _params.put("si", aServerId);
        _params.put("sn", aServerName);
        _params.put("cl", aCharacterLevel);
        _params.put("ci", aCharacterId);
        _params.put("ig", aInGameName);
        _params.put("gi", aGoodsId);
        _params.put("gn", aGoodsName);
        _params.put("cp", aCustomParameters);
        _params.put("vd", aVendorId);
        _params.put("gc", aSku);
        _params.put("pd", aPurchaseDate);
        _params.put("go", aOrderId);
        _params.put("pt", aPurchaseToken);

        _params = signParams(_params);
        // Only key names are logged, so purchase tokens and user ids stay out of the log.
        ILog.d(TAG, "Topup::Pending Payment: " + _params.keySet());

        return okHttpPost(PAYMENT_URL, _params, aListener);
    }

    /**
     * This log and the device and ads requests below carry no "a" field; they start with the user
     * id.
     */
    public Call postTransactionLog(final String aUserId, final String aDatetime, final String aPaymentGateway, final String aCurrency,
                                   final String aServerId, final String aInGameName, final String aOrderId,
                                   final String aTotalAmount, final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("i", aUserId);
        _params.put("dt", aDatetime);
        _params.put("gt", aPaymentGateway);
        _params.put("cr", aCurrency);
        _params.put("sv", aServerId);
        _params.put("ig", aInGameName);
        _params.put("oi", aOrderId);
        _params.put("ta", aTotalAmount);

        _params = signParams(_params);

        return okHttpPost(LOG_TRANSACTION_URL, _params, aListener);
    }

    /**
     * Registers the push token and device details for a user. The device id, country code, network
     * code and IMSI are added only when present.
     */
    public Call postDeviceUpdate(final String aUserId, final String aFirebaseToken, final String aDeviceId,
                                 final String aDeviceModel, final String aDeviceBrand, final String aOSType,
                                 final String aMobileCountryCode, final String aMobileNetworkCode, final String aIMSI,
                                 final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("i", aUserId);
        _params.put("f", aFirebaseToken);
        // A null value would be skipped by okHttp anyway; checking here keeps the key out of the
        // map itself as well.
        if (aDeviceId != null) {
            _params.put("di", aDeviceId);
        }
        _params.put("dm", aDeviceModel);
        _params.put("db", aDeviceBrand);
        _params.put("o", aOSType);
        if(aMobileCountryCode != null) {
            _params.put("mc", aMobileCountryCode);
        }
        if(aMobileNetworkCode != null) {
            _params.put("mn", aMobileNetworkCode);
        }
        if(aIMSI != null) {
            _params.put("im", aIMSI);
        }

        _params = signParams(_params);

        return okHttpPost(DEVICE_UPDATE_URL, _params, aListener);
    }

    /**
     * Records an ad event. "im" carries the image URL here, whereas postDeviceUpdate uses the same
     * key for the IMSI.
     */
    public Call postAdsTrackingLog(final String aUserId, final String aFirebaseToken, final String aAdsId, final String aImageUrl,
                                   final MOkHttpListener aListener) {

        LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

        _params.put("i", aUserId);
        _params.put("f", aFirebaseToken);
        _params.put("ia", aAdsId);
        _params.put("im", aImageUrl);

        _params = signParams(_params);

        return okHttpPost(LOG_ADS_TRACKING_URL, _params, aListener);
    }


    // Others
    public Call getImageRequestPckg(final String aUrl, final MOkHttpListener aListener) {
        // Plain GET of an arbitrary absolute URL, without query params or checksum, but still with
        // the version and stored token headers from getHeaders.
        return okHttpGet(aUrl, aListener);
    }

    /**
     * Timeouts in milliseconds; getClient applies the first three to every request.
     */
    public static final int HttpConnectionTimeout = 15000;
    public static final int HttpReadTimeout = 20000;
    public static final int HttpWriteTimeout = 10000;
    /**
     * Longer limits in milliseconds, 20 s to connect and 120 s to read; getClient does not apply
     * them.
     */
    public static final int TopupHttpConnectionTimeout = 20000;
    public static final int TopupHttpReadTimeout = 120000;

    /**
     * These web paths end in "/" so that the static getters can append the game id directly.
     */
    public static final String EULA_URL = BASE_URL + API_VERSION + "url/eula/";
    public static final String EVENT_URL = BASE_URL + API_VERSION + "url/event/";
    public static final String CUSTOMER_SERVICE_URL = BASE_URL + API_VERSION + "url/cs/";
    public static final String BANNER_URL = BASE_URL + API_VERSION + "url/banners/";
    /**
     * No trailing slash: getWebPaymentUrl appends "?" and its query directly.
     */
    public static final String WEB_PAYMENT_URL = BASE_URL + API_VERSION + "url/payment/web";
}
