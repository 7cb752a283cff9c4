/*
 * Turns string-keyed, JSON-encoded analytics calls into static TyrantdbGameTracker calls. A caller
 * passes an event token and a JSON string to logEvent. logEvent resolves the token through
 * LOG_EVENT_TYPE and sends the JSON to the matching *FromJson parser. That parser reads fixed keys
 * and calls a typed overload, which forwards the values to the tracker and returns true. Typed
 * overloads are public, so callers can skip JSON. Unknown tokens and unparseable or incomplete
 * JSON end in false rather than an exception. initSDK hands setup to the tracker and keeps the
 * Activity in a static field.
 */
package com.renlalia.tabdb_sdk;

import android.app.Activity;

import com.xindong.tyrantdb.TyrantdbGameTracker;
import com.xindong.tyrantdb.TyrantdbGameTracker.TGTUserSex;
import com.xindong.tyrantdb.TyrantdbGameTracker.TGTUserType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TapDB_SDKWarper
{
    
    /**
     * Event tokens accepted by logEvent(String, String). Each constant carries the lowercase
     * string that toString returns and that fromString matches against.
     */
    public enum LOG_EVENT_TYPE
    {
            ACCOUNT_LOGIN("account_login"),
            SET_PLAYER_LEVEL("set_player_level"),
            SET_PLAYER_SERVER("set_player_server"),
            ON_CLICK_CHARGE("on_click_charge"),
            ON_CHARGE_SUCCESS("on_charge_success"),
            ON_CHARGE_FAILURE("on_charge_failure"),
            ON_CHARGE_ONLY_SUCCESS("on_charge_only_success");
        
        private String _type;
        
        LOG_EVENT_TYPE(String t)
        {
            this._type = t;
        }
        
        /**
         * Keyed by the lowercase string from toString, so fromString("account_login") finds
         * ACCOUNT_LOGIN, while fromString("ACCOUNT_LOGIN") returns null.
         */
        private static final HashMap<String, LOG_EVENT_TYPE> stringToEnum = new HashMap<>();
        
        /**
         * Enum constants are built before this block runs, and the map field is declared above it.
         * So every _type is already set and the map exists when it is filled.
         */
        static
        {
            LOG_EVENT_TYPE[] types = LOG_EVENT_TYPE.values();
            for (LOG_EVENT_TYPE e : types)
            {
                stringToEnum.put(e.toString(), e);
            }
        }
        
        /**
         * Returns null for any symbol not in the map, including null itself. Callers must check
         * the result before using it.
         */
        public static LOG_EVENT_TYPE fromString(String symbol)
        {
            return stringToEnum.get(symbol);
        }

        @Override
        public String toString()
        {
            return this._type;
        }
        
    }
    
    /**
     * Uses the same token lookup as LOG_EVENT_TYPE. sexValueToEnum works from integer codes
     * instead of these tokens.
     */
    public enum USER_SEX_TYPE
    {
            MALE("male"),
            FEMALE("female");
        
        private String _type;
        
        USER_SEX_TYPE(String t)
        {
            this._type = t;
        }
        
        private static final HashMap<String, USER_SEX_TYPE> stringToEnum = new HashMap<>();
        
        static
        {
            USER_SEX_TYPE[] types = USER_SEX_TYPE.values();
            for (USER_SEX_TYPE e : types)
            {
                stringToEnum.put(e.toString(), e);
            }
        }
        
        public static USER_SEX_TYPE fromString(String symbol)
        {
            return stringToEnum.get(symbol);
        }

        @Override
        public String toString()
        {
            return this._type;
        }
    }
    
    /**
     * Written by initSDK. Each call replaces the Activity stored by the previous one.
     */
    private static Activity sActivity = null;
    
    /**
     * Returns true whatever happens inside the tracker's init. The result does not report whether
     * setup succeeded.
     */
    public static boolean initSDK(Activity context, String AppId, String channel, String version, boolean requestPermission)
    {
        TapDB_SDKWarper.sActivity = context;
        TyrantdbGameTracker.init(context, AppId, channel, version, requestPermission);
        return true;
    }
    
    /**
     * Passes the permission-result callback to the tracker unchanged and always returns true.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return true;
    }
    
    /**
     * The host Activity must call these lifecycle hooks itself, since nothing in this class
     * registers for lifecycle events.
     */
    public static void onResume(Activity activity)
    {
        TyrantdbGameTracker.onResume(activity);
    }
    
    public static void onStop(Activity activity)
    {
        TyrantdbGameTracker.onStop(activity);
    }
    
    /**
     * The token is resolved first so that a null enum never reaches the switch in the typed
     * overload, where it would throw NullPointerException. An unknown token returns false.
     */
    public static boolean logEvent(String eType, String paramJson)
    {
        LOG_EVENT_TYPE _type = LOG_EVENT_TYPE.fromString(eType);
        if (_type == null)
        {
            return false;
        }
        
        return TapDB_SDKWarper.logEvent(_type, paramJson);
    }
    
    /**
     * Every constant has its own case, so default only leaves ret false. The result is whatever
     * the chosen parser returns.
     */
    public static boolean logEvent(LOG_EVENT_TYPE eType, String jsonString)
    {
        boolean ret = false;
        
        switch (eType)
        {
            case SET_PLAYER_LEVEL:
                ret = TapDB_SDKWarper.setLevelFromJson(jsonString);
                break;
            case SET_PLAYER_SERVER:
                ret = TapDB_SDKWarper.setServerFromJson(jsonString);
                break;
            case ACCOUNT_LOGIN:
                ret = TapDB_SDKWarper.logAccountLoginFromJson(jsonString);
                break;
            case ON_CLICK_CHARGE:
                ret = TapDB_SDKWarper.onChargeRequestFromJson(jsonString);
                break;
            case ON_CHARGE_SUCCESS:
                ret = TapDB_SDKWarper.onChargeSuccessFromJson(jsonString);
                break;
            case ON_CHARGE_FAILURE:
                ret = TapDB_SDKWarper.onChargeFailFromJson(jsonString);
                break;
            case ON_CHARGE_ONLY_SUCCESS:
                ret = TapDB_SDKWarper.onChargeOnlySuccessFromJson(jsonString);
                break;
            default:
                break;
        }
        
        return ret;
    }
    
    /**
     * All five keys are required. A missing key, or a value that cannot be read as the requested
     * type, raises JSONException. That exception is printed and the method returns false, so
     * nothing reaches the tracker.
     */
    public static boolean logAccountLoginFromJson(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            
            String userId = json.getString("userId");
            int userType = json.getInt("userType");
            int userSex = json.getInt("userSex");
            int userAge = json.getInt("userAge");
            String userName = json.getString("userName");
            
            return TapDB_SDKWarper.logAccountLogin(userId, userType, userSex, userAge, userName);
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Converts integer codes through sexValueToEnum and userTypeValueToEnum, so out-of-range codes
     * are recorded as unknown or anonymous.
     */
    public static boolean logAccountLogin( String userId, int userType, int userSex, int userAge, String userName)
    {
        TyrantdbGameTracker.TGTUserType _userType = TapDB_SDKWarper.userTypeValueToEnum(userType);
        TyrantdbGameTracker.TGTUserSex _userSex = TapDB_SDKWarper.sexValueToEnum(userSex);
        return TapDB_SDKWarper.logAccountLogin(userId, _userType, _userSex, userAge, userName);
    }
    
    public static boolean logAccountLogin(String userId, TyrantdbGameTracker.TGTUserType userType, TyrantdbGameTracker.TGTUserSex userSex, int userAge, String userName)
    {
        TyrantdbGameTracker.setUser(userId, userType, userSex, userAge, userName);
        return true;
    }
    
    /**
     * Reads only the "level" key and ignores any other keys. A missing or non-numeric level gives
     * false.
     */
    public static boolean setLevelFromJson(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            int level = json.getInt("level");
            return TapDB_SDKWarper.setLevel(level);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    public static boolean setLevel(int level)
    {
        TyrantdbGameTracker.setLevel(level);
        return true;
    }
    
    /**
     * Reads only "serverId" as a string and passes it to the tracker's setServer.
     */
    public static boolean setServerFromJson(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            String serverId = json.getString("serverId");
            
            return TapDB_SDKWarper.setServer(serverId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    public static boolean setServer(String server)
    {
        TyrantdbGameTracker.setServer(server);
        return true;
    }
    
    /**
     * Needs six keys. Amounts are read as longs and the other fields as strings. If any key is
     * missing, the request is not forwarded.
     */
    public static boolean onChargeRequestFromJson(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            
            String orderId = json.getString("orderId");
            String product = json.getString("productId");
            // The amount is read from the key spelled "amout". JSON that supplies only "amount"
            // lacks this key, throws JSONException and returns false.
            long amount = json.getLong("amout");
            String currencyType = json.getString("currencyType");
            long virtualAmount = json.getLong("virtualAmount");
            String payment = json.getString("payment");
            
            return TapDB_SDKWarper.onChargeRequest(orderId, product, amount, currencyType, virtualAmount, payment);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Typed entry point. Both amounts are passed through as longs with no unit conversion.
     */
    public static boolean onChargeRequest(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment)
    {
        TyrantdbGameTracker.onChargeRequest(orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
        return true;
    }
    
    /**
     * Needs only "orderId"; no other charge details are read here.
     */
    public static boolean onChargeSuccessFromJson(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            String orderId = json.getString("orderId");
            
            return TapDB_SDKWarper.onChargeSuccess(orderId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean onChargeSuccess(String orderId)
    {
        TyrantdbGameTracker.onChargeSuccess(orderId);
        return true;
    }
    
    /**
     * Both "orderId" and "reason" are required. If reason is missing, the method returns false and
     * the failure is not recorded.
     */
    public static boolean onChargeFailFromJson(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            String orderId = json.getString("orderId");
            String reason = json.getString("reason");
            
            return TapDB_SDKWarper.onChargeFail(orderId, reason);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean onChargeFail(String orderId, String reason)
    {
        TyrantdbGameTracker.onChargeFail(orderId, reason);
        return true;
    }
    
    /**
     * Reads the same six keys as onChargeRequestFromJson, including "amout", and forwards them in
     * a single onChargeOnlySuccess call.
     */
    public static boolean onChargeOnlySuccessFromJson(String jsonString)
    {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            
            String orderId = json.getString("orderId");
            String product = json.getString("productId");
            long amount = json.getLong("amout");
            String currencyType = json.getString("currencyType");
            long virtualAmount = json.getLong("virtualAmount");
            String payment = json.getString("payment");
            
            return TapDB_SDKWarper.onChargeOnlySuccess(orderId, product, amount, currencyType, virtualAmount, payment);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    public static boolean onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment)
    {
        
        TyrantdbGameTracker.onChargeOnlySuccess(orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
        return true;
    }
    
    /**
     * Maps codes this way: 0 is male, 1 is female, and any other value (for example 2 or -1) is
     * unknown.
     */
    public static TyrantdbGameTracker.TGTUserSex sexValueToEnum(int sex)
    {
        TGTUserSex _userSex;
        switch (sex)
        {
        case 0:
            _userSex = TGTUserSex.TGTSexMale;
            break;
        case 1:
            _userSex = TGTUserSex.TGTSexFemale;
            break;
        default :
            _userSex = TGTUserSex.TGTSexUnknown;
        }
        
        return _userSex;
    }
    
    /**
     * Starts from anonymous and switches only when type equals the registered constant's
     * getNumber(). Every other code, including any other user-type number, stays anonymous.
     */
    public static TyrantdbGameTracker.TGTUserType userTypeValueToEnum(int type)
    {
        TGTUserType _userType = TGTUserType.TGTTypeAnonymous;
        if (TGTUserType.TGTTypeRegistered.getNumber() == type)
        {
            _userType = TGTUserType.TGTTypeRegistered;
        }
        
        return _userType;
    }
}
