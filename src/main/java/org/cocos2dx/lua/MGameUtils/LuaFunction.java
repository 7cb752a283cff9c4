/*
 * Holds one retained Lua function id and runs it with a string argument on the GL thread, where 0
 * means no function is held. setFunctionId swaps ids on the GL thread, releasing the old one and
 * retaining the new one; call and callAndRelease queue the call.
 */
package org.cocos2dx.lua.MGameUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaFunction {

	protected int mFunctionId = 0;
	
	public int callAndRelease( final String param)
	{
		if(mFunctionId == 0) 
		{
			return 0;
		}
		else
		{
			return call(param,true);
		}
	}
	//在GL线程中调用lua回调函数
	public int call(final String param,final boolean isRelease)
	{
		
		// Returns 0 without queueing when nothing is held; 1 only means the call was queued.
		if(mFunctionId == 0) return 0;
		{
			MgameUtils.runOnGLThread(new Runnable() { 
				@Override 
				public void run() {
					// A release queued before this one may have run already.
					if(mFunctionId == 0) return;
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mFunctionId,param);
					if(isRelease) release(); 
				} 
			});
			return 1;
		}
	}
	
	protected int release()
	{
		int functionid = mFunctionId; 
		// Zeroed before the bridge release, so calls queued later see no function.
		mFunctionId = 0;
		return Cocos2dxLuaJavaBridge.releaseLuaFunction(functionid);
	}
	
	protected int retain() { return Cocos2dxLuaJavaBridge.retainLuaFunction(mFunctionId); }

	public void setFunctionId(final int functionId){
		MgameUtils.runOnGLThread(new Runnable(){
			@Override
			public void run()
			{
				if(mFunctionId > 0)
				{
					release();
				}
	
				mFunctionId = functionId;
				// Ids of 0 or below are stored but never retained.
				if(functionId > 0)
				{
					retain();
				}
			}
		});
	}
	
	public boolean hasCallFunctionId()
	{
		return mFunctionId > 0;
	}
	
	public int getLuaFunctionId(){ return mFunctionId; }

	public void releaseRunOnGLThread() {
		
		MgameUtils.runOnGLThread(new Runnable(){
			@Override
			public void run()
			{
				if(mFunctionId > 0)
				{
					release();
				}
	
				mFunctionId = 0;
			}
		});
		
	}
}
