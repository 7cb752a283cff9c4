/*
 * Static glue to the Cocos2d-x runtime: keeps the Application given to setApplication and
 * schedules work on the GL render thread, the main looper or the activity's UI thread.
 * callLuaFunction queues a Lua callback on the GL thread and by default releases the id
 * afterwards.
 */
package org.cocos2dx.lua.MGameUtils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MgameUtils {
	private static Application sApp = null;
	public static void setApplication(Application app)
	{
		sApp = app;
	}
	//获取Application
	public static Application getApplication()
	{
		// Null until setApplication runs; RUtil dereferences it directly.
		return sApp;
	}
	//在GL渲染线程中执行
	public static void runOnGLThread(Runnable r)
	{
		Cocos2dxGLSurfaceView.getInstance().queueEvent(r);
	}
	//主线程Handler
	private static Handler sMainThreadHandler = null;
	//延迟300毫秒在主线程中执行
	public static void runOnMainThread(Runnable r)
	{
		// The handler binds to the main looper, whichever thread calls first.
		if(sMainThreadHandler == null)
		{
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		// Every runnable waits 300 ms, even when posted from the main thread.
		sMainThreadHandler.postDelayed(r, 300);
	}
	//当前应用UI主线程
	public static void runOnUiThread(Runnable r)
	{
		Cocos2dxActivity c = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		c.runOnUiThread(r);
	}
	//当前调用lua函数（重载）
	public static int callLuaFunction(final int functionId, final String param) {
		return callLuaFunction(functionId,param,true);	
	}
	//调用lua函数（最终）
	public static int callLuaFunction(final int functionId, final String param,final boolean isRelease) {
	    runOnGLThread(new Runnable() { 
				@Override 
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId,param);
					// The two-argument overload passes true, so the id is released after one call.
					if(isRelease) Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId); 
				} 
	    });
	    // Returns 1 as soon as the work is queued.
	    return 1;
	}
	
}
