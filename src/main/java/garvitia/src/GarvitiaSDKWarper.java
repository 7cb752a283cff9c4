/*
 * Bridges Lua calls to the Garvitia account SDK and the TapDB analytics SDK. The game activity
 * gets the singleton through getInstance, calls Init, and then forwards its lifecycle callbacks,
 * which go to Garvitia.getInstance and to TapDB. The static methods are what Lua calls. UI work is
 * posted through MgameUtils.runOnUiThread and uses the Garvitia instance and activity saved by
 * Init. Login and topup report back to Lua through one shared LuaFunction whose callback id is set
 * just before each request.
 */
package garvitia.src;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.garvitia.android.Garvitia;
import com.garvitia.android.common.Constants;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;
import com.renlalia.tabdb_sdk.TapDB_SDKWarper;

import java.util.HashMap;

import org.cocos2dx.lua.MGameUtils.LuaFunction;
import org.cocos2dx.lua.MGameUtils.MgameUtils;
import org.cocos2dx.lua.SDKWarp;

/**
 * Singleton that connects Lua calls to the Garvitia and TapDB SDKs. The static methods are the
 * entry points and always return true, whatever the outcome.
 */
public class GarvitiaSDKWarper {
    public static String TAG = "GarvitiaSDKWarper";
    private static GarvitiaSDKWarper sInstance = null;
    /**
     * Shared by login and topup; each request overwrites the stored id, so the latest request's id
     * is the one held when an answer arrives.
     */
    private static LuaFunction sLuaFunction = new LuaFunction();
    private static String TAPDB_APP_ID = "YOUR_TAPDB_APP_ID";
    private static String CHANNEL = "garvitia_android";
    
    /**
     * Created on the first call, without any locking.
     */
    public static GarvitiaSDKWarper getInstance() {
        if (sInstance == null) {
            sInstance = new GarvitiaSDKWarper();
        }

        return sInstance;
    }

	private Garvitia mGarvitia = null;
    /**
     * The activity given to Init; every UI runnable below opens Garvitia screens on it.
     */
    private Activity mActivity = null;
    
	/**
	 * Must run before the UI methods. While mGarvitia is null, they skip their work without notice.
	 */
	public boolean Init(Activity activity) {
		// The same getInstance(activity) lookup the lifecycle methods make; the result is kept so
		// that the UI methods can run without an activity argument.
		mGarvitia = Garvitia.getInstance(activity);
        mActivity = activity;

        // tap sdk
        TapDB_SDKWarper.initSDK(activity,TAPDB_APP_ID,CHANNEL,null,true);
        return true;
	}

    public void onCreate(Activity activity, Bundle savedInstanceState){
        // Lifecycle methods look Garvitia up by activity instead of reading mGarvitia, so they
        // work even if Init has not run.
        Garvitia.getInstance(activity).onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity){
        Garvitia.getInstance(activity).onStart(activity);
    }

    public void onStop(Activity activity){
        Garvitia.getInstance(activity).onStop(activity);
        // TapDB is forwarded to only from onStop, onResume, the permission result and Init.
        TapDB_SDKWarper.onStop(activity);
    }

    public boolean onBackPressed(Activity activity){
        return Garvitia.getInstance(activity).onBackPressed();
    }

    public void onResume(Activity activity) {
        TapDB_SDKWarper.onResume(activity);
    }

    public void onConfigurationChanged(Activity activity,Configuration aNewConfig) {
        Garvitia.getInstance(activity).onConfigurationChanged(aNewConfig);
    }

    protected void onDestroy (Activity activity){
        Garvitia.getInstance(activity).onDestroy();
    }

	protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Garvitia.getInstance(activity).onActivityResult(activity,requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){
        Garvitia.getInstance(activity).onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
        TapDB_SDKWarper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static boolean ShowGarvitiaFloatingAction() {
        getInstance().ShowFloatingAction();

        return true;
    }
    
    public boolean ShowFloatingAction() {
        if (mGarvitia != null) {
        	// The floating button is shown on the UI thread, so the static entry returns before it
        	// appears.
        	MgameUtils.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	mGarvitia.showFloatingAction(mActivity);
			    }
			});
        }
        
        return true;
    }

    /**
     * FunctionId names the Lua function that will receive the login result.
     */
    public static boolean garviTiaLogin(int FunctionId) {
        getInstance().login(FunctionId);

        return true;
    }
    public void login(int FunctionId) {
        if (mGarvitia != null) {
            // The id is stored before posting, so the listener below can reach the Lua function
            // that asked.
            sLuaFunction.setFunctionId(FunctionId);

            MgameUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGarvitia.login(mActivity, new AuthenticationListener() { 
                        @Override 
                        public void onAuthenticated(int result, Account account) {
                            HashMap<String,String> params = new HashMap<String,String>();
                            // Each value is wrapped in single quotes; for example, result 0
                            // becomes '0'.
                            params.put("result", String.format("'%d'",result));
                            // On any result other than success, only "result" is sent.
                            if (result == Constants.ECSuccess) {
                                // The banner is opened only after a successful login.
                                mGarvitia.openBanner(mActivity);
                                Log.d(TAG, "Successfully logged in");
                                // A null field is written as 'null', because %s formats null as
                                // that text.
                                params.put("id",            String.format("'%s'",account.getId()));
                                params.put("token",         String.format("'%s'",account.getToken()));
                                params.put("securityToken", String.format("'%s'",account.getSecurityToken()));
                                params.put("name",          String.format("'%s'",account.getName()));
                                params.put("username",      String.format("'%s'",account.getUsername()));
                                params.put("password",      String.format("'%s'",account.getPassword()));
                                params.put("email",         String.format("'%s'",account.getEmail()));
                                params.put("phoneNumber",   String.format("'%s'",account.getPhoneNumber()));
                                params.put("country",       String.format("'%s'",account.getCountry()));
                                params.put("gender",        String.format("'%s'",account.getGender()));
                                params.put("birthdate",     String.format("'%s'",account.getBirthdate()));
                                params.put("secretQuestion",String.format("'%s'",account.getSecretQuestion()));
                                params.put("secretAnswer",  String.format("'%s'",account.getSecretAnswer()));
                                params.put("isVerified",    String.format("'%d'",account.getIsVerified()));
                                params.put("isSecured",     String.format("'%d'",account.getIsSecured()));
                                params.put("isPlayNow",     String.format("'%d'",account.getIsPlayNow()));
                                params.put("isBoundToGarvitia",String.format("'%d'",account.getIsBoundToGarvitia()));
                                params.put("isBoundToFacebook",String.format("'%d'",account.getIsBoundToFacebook()));
                                params.put("isBoundToGoogle",String.format("'%d'",account.getIsBoundToGoogle()));
                            } else {
                                Log.d(TAG, "Log in fail");
                            }

                            // The map's toString text, such as {result='0', id='42'} with keys in
                            // no fixed order, is what the Lua callback receives.
                            sLuaFunction.callAndRelease(params.toString());
                        } 
                    });
                }
            });
        }
    }

    public static boolean bindGarvitiaAccount() {
        getInstance().bindAccount();

        return true;
    }
    
    /**
     * Unlike login and topup, the bind, profile, support, event and EULA calls send nothing back
     * to Lua.
     */
    public void bindAccount() {
        if (mGarvitia != null) {
            MgameUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGarvitia.bindAccount(mActivity);
                }
            });
        }
    }

    public static boolean openGarvitiaProfile() {
        getInstance().openProfile();

        return true;
    }
    
    public void openProfile() {
        if (mGarvitia != null) {
            MgameUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGarvitia.openProfile(mActivity);
                }
            });
        }
    }
    
    public static boolean openGarvitiaCS() {
        getInstance().openCS();

        return true;
    }

    public void openCS() {
        if (mGarvitia != null) {
            MgameUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGarvitia.openCS(mActivity);
                }
            });
        }
    }

    public static boolean openGarvitiaEvent() {
        getInstance().openEvent();
        
        return true;
    }
    
    public void openEvent() {
        if (mGarvitia != null) {
            MgameUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGarvitia.openEvent(mActivity);
                }
            });
        }
    }

    public static boolean openGarvitiaEula() {
        getInstance().openEula();

        return true;
    }

    public void openEula() {
        if (mGarvitia != null) {
            MgameUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGarvitia.openEula(mActivity);
                }
            });
        }
    }
    
    /**
     * Lua passes all order and player data as strings plus the callback id; nothing is checked
     * here before it is forwarded.
     */
    public static boolean garviTiaTopup(String orderId, String serverID, String serverName, 
                                       String userUID,  String userName,   String userLevel,
                                       String productID, String productName, String Parameters, int functionID ) {
        getInstance().topup(orderId, serverID,serverName,userUID,userName,userLevel,productID,
                            productName,Parameters,functionID);
        
        return true;
    }

     public void topup( final String orderId, final String serverID, final String serverName, 
                        final String userUID,  final String userName,   final String userLevel,
                        final String productID, final String productName, final String Parameters, int functionID) {
        if (mGarvitia != null) {
            // As in login, the Lua callback id is stored before the topup is posted.
            sLuaFunction.setFunctionId(functionID);

            MgameUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGarvitia.topup(mActivity, orderId, serverID, serverName,
                                   userLevel, userUID, userName, productID,
                                   productName, Parameters, new TopupListener() { 
                        @Override 
                        public void onTopupComplete(int result, Payment payment) {
                            HashMap<String,String> params = new HashMap<String,String>();
                            // Only the result code reaches Lua; the Payment argument is not read.
                            params.put("result", String.format("'%d'",result));
                            if (result == Constants.ECSuccess) {
                                Log.d(TAG, "Successfully topup");
                            } else {
                                Log.d(TAG, "Topup fail");
                            }

                            sLuaFunction.callAndRelease(params.toString());
                        } 
                        }); 
                }
            });
        }
    }

    /*
     * 游戏数据收集
     */
    public static boolean logEvent(final String eType,final String paramJson) {
        // Logging is posted to the UI thread, so the method returns before TapDB has the event.
        MgameUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapDB_SDKWarper.logEvent(eType,paramJson);
            }
        });
        return true;
    }

    public static boolean logChargeOnlySuccess(final String orderId,final String product,final long amount,final String currencyType
        ,final long virtualCurrencyAmount,final String payment) {
        // Here the caller supplies the amount; logChargeRequest instead derives it from the store
        // price.
        MgameUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapDB_SDKWarper.onChargeOnlySuccess(orderId, product, amount, currencyType, virtualCurrencyAmount,payment);
            }
        });
        return true;
    }

    public static boolean logChargeRequest(final String orderId,final String product,final String currencyType
        ,final long virtualCurrencyAmount,final String payment) {
        MgameUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dividing micros by 10000 gives hundredths of the currency unit, so 990000
                // becomes 99. Integer division drops the remainder, so 1234567 becomes 123.
                long amount = SDKWarp.getProductPriceAmountMicros(product)/10000;
                TapDB_SDKWarper.onChargeRequest(orderId, product, amount, currencyType, virtualCurrencyAmount,payment);
            }
        });
        return true;
    }

    public static boolean logChargeSuccess(final String orderId) {
        MgameUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapDB_SDKWarper.onChargeSuccess(orderId);
            }
        });
        return true;
    }

    public static boolean logChargeFail(final String orderId,final String reason) {
        MgameUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapDB_SDKWarper.onChargeFail(orderId, reason);
            }
        });
        return true;
    }
}
