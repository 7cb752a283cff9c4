/*
 * Static platform helpers for the game runtime: device id, version name, launching apps, restart
 * and exit, local notifications and toasts. init must run first with the current Activity, because
 * most methods dereference sContext. init also creates the handler that runOnMainThread posts to.
 * Notifications are built as a JSON string and handed to MGameAlarmManager.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtils {
	private final static String TAG = "PlatformUtils";
	//当前Activity
	protected static Activity sContext = null;
	//是否为AppActivity
	protected static boolean sIsAppActivity = true;
	
	public static void init(Activity context) {
		sContext = context;

		if(null == sMainThreadHandler) {
			// new Handler() binds to the calling thread's looper, so init must be called on the
			// main thread for toasts to run there.
			sMainThreadHandler = new Handler();
		}
	}
	public static void setIsAppActivity(boolean b) {
		sIsAppActivity = b;
	}
	public static boolean getIsAppActivity(){
		return sIsAppActivity;
	}
	
    private static String getUniquePseudoID()  
    {  
	 	// Each Build string adds one digit, its length mod 10; a BOARD of 12 characters adds "2".
	 	String m_szDevIDShort = "35" +   //we make this look like a valid IMEI   
	 	    	Build.BOARD.length()%10 + Build.BRAND.length()%10 +   
	 	    	Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +   
	 	    	Build.DISPLAY.length()%10 + Build.HOST.length()%10 +   
	 	    	Build.ID.length()%10 +   
	 	    	Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 +   
	 	    	Build.PRODUCT.length()%10 + Build.TAGS.length()%10 +   
	 	    	Build.TYPE.length()%10 + Build.USER.length()%10 ; //13 位  
	 	 String serial = null;    
	 	 try  
	 	 {  
	 	  // The high half is the hash of the digit string and the low half the hash of SERIAL read
	 	  // by reflection; if that read throws, the literal "serial" is hashed instead.
	 	  return new UUID(m_szDevIDShort.hashCode(), Build.class.getField("SERIAL").get(null).toString().hashCode()).toString();
	 	 } catch (Exception e) {    
	 		 serial = "serial"; // 一些甚至没有serial number的例子(如Tablets)  
	 	 }    
	 	 //使用硬件信息拼凑起来的ID  
	 	 return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();     
    }
    
    protected static Handler sMainThreadHandler = null;
    public static void runOnMainThread(Runnable r)
    {
    	// Before init the runnable is dropped; otherwise it runs 300 ms later.
    	if(sMainThreadHandler != null)
    	{
    		sMainThreadHandler.postDelayed(r, 300);    		
    	}
    }
	//获取UID
	public static String getUID() {
		String uid = getUniquePseudoID();
		Log.d(TAG, "MGame UID : " + uid);
		return uid;
	}
	//关闭游戏
	public static void closeGame() {
		Cocos2dxHelper.terminateProcess();
	}
	//添加本地消息通知
	public static boolean addLocalNotification(String title, String content, int delalt, int key, int repeatTime) {
		JSONObject j = new JSONObject();
		try {
			j.put("ticker", content);
			j.put("title", title);
			j.put("text", content);
			// A zero or negative repeatTime marks a one-shot notification; a positive value is
			// stored as the repeat interval.
			if(repeatTime <= 0) {
				j.put("tag", "once");
			} else {
				j.put("intervalAtMillis", repeatTime);
			}
			j.put("triggerOffset", delalt);
			j.put("id", key);
			j.put("packageName", "org.cocos2dx.lua.AppActivity");
			MGameAlarmManager.alarmNotify(sContext, j.toString());
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// False only when building the JSON fails; the alarm call's outcome is not checked.
		return false;
	}
	//移除本地消息通知
	public static boolean removeLocalNotification(int key) {
		MGameAlarmManager.cancelNotify(sContext, key);
		return true;
	}
	//获取版本名称
	public static String getVersionName() {
		String versionName = "";
		try{
			String pkName = sContext.getPackageName();
			PackageInfo pinfo = sContext.getPackageManager().getPackageInfo(pkName, 0);
			versionName = pinfo.versionName;
		}
		catch(Exception e)
		{
			Log.e(TAG, "GetVersionName error");
		}
		// Empty string when the package lookup fails.
		return versionName;
	}
	//打开App
	public static void openApp(String url1, String url2) {
		Log.e(TAG, "openApp");
		Log.e(TAG, url1);
		Log.e(TAG, url2);
		try {
			// If no activity handles url1, url2 is opened instead; a failure there reaches the
			// caller.
			sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url1)));
		} catch(ActivityNotFoundException ex) {
			sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
		}		
	}
	
	//屏幕开启
	public static void screenOn() {
		Log.e(TAG, "on java screenOn");
	}
	//屏幕关闭
	public static void screenOff() {
		Log.e(TAG, "on java screenOff");		
	}
	
	//重启应用程序
	public static int restartApplication(){
	    // Starts the launch intent in a new task before killing the current process, so the app
	    // comes back up fresh.
	    Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(sContext.getPackageName());
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    sContext.startActivity(intent);
	    android.os.Process.killProcess(android.os.Process.myPid());
	    return 1;
	}
	//	退出应用程序
	public static int exitApplication()
	{
		sContext.finish();
		System.exit(0);
		return 1;
	}
	//显示系统消息
	public static int showSystemTips(final String tips){
	    class myRunnable implements Runnable{
	        private String m_Tips = "";
	        public myRunnable(String tips)
	        {
	            m_Tips = tips;
	        }
	        public void run(){
	            try{
	                Toast.makeText(sContext, m_Tips, Toast.LENGTH_SHORT).show();
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	        }
	    };
	    // Goes through runOnMainThread, so the toast appears after 300 ms and not at all before
	    // init; 1 is returned either way.
	    myRunnable r=new myRunnable(tips);
	    runOnMainThread(r);
	    return 1;
	}
}
