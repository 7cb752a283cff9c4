/*
 * Sends purchase-step log records as HTTP POSTs. Setters store a UID, order id, channel id and
 * product id in static fields. Each log call merges these into the request parameters and hands
 * the post to SDKWarp.runOnMainThread. There an AsyncHttpClient sends it, and its response handler
 * only writes to the Android log. The target URL comes from the netlog.url system property, with a
 * built-in default.
 */
package org.cocos2dx.lua.utils;

import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.cocos2dx.lua.SDKWarp;

public class NetLogUtil
{
	private static final String TAG = "NetLogUtil";
	
	private static boolean sEnabled = false;

	public static boolean getEnabled()
	{
		return sEnabled;
	}

	public static void setEnabled(boolean enabled)
	{
		sEnabled = enabled;
	}

	
	/**
	 * Read once at class initialisation, so setting netlog.url afterwards has no effect.
	 */
	private static final String URL = System.getProperty("netlog.url", "http://log.example/Back/Racharge/record");
	
	private static String sUid = null;
	
	public static void setUid(String uid)
	{
		sUid = uid;
	}
	
	private static String sOrderId = null;
	
	public static void setOrderId(String orderId)
	{
		sOrderId = orderId;
	}

	private static String sChannelId = null;
	
	public static void setChannelId(String channelId)
	{
		sChannelId = channelId;
	}
	
	private static String sProductId = null;
	
	public static void setProductId(String productId)
	{
		sProductId = productId;
	}

	protected static Handler sMainThreadHandler = null;
	
	private static void log(String step , RequestParams reqParams)
	{
		if(step != null)
		{
			if(reqParams == null) reqParams = new RequestParams();
			
			// Overwrites any "step" key the caller supplied.
			reqParams.put("step", step);

			// Stored values fill only keys the caller left out; params with UID "7" keep "7" even
			// after setUid("9").
			if(sUid != null && !reqParams.has("UID"))
			{
				reqParams.put("UID", sUid);
			}
			
			if(sOrderId != null && !reqParams.has("OrderID"))
			{
				reqParams.put("OrderID", sOrderId);
			}
			
			if(sChannelId != null && !reqParams.has("ChannelID"))
			{
				reqParams.put("ChannelID", sChannelId);
			}
						
			if(sProductId != null && !reqParams.has("ProductID"))
			{
				reqParams.put("ProductID", sProductId);
			}
			// Final copy so the anonymous runnable can capture it.
			final RequestParams postParams = reqParams;
			SDKWarp.runOnMainThread(new Runnable(){
				@Override
				public void run()
				{
					// A new client is built for each record.
					AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
					
			        asyncHttpClient.post(URL, postParams, new AsyncHttpResponseHandler() {
						
			        	@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
						{
					        if (statusCode == 200)
					        {
					            try
					            {
									String result = new String(responseBody, "utf-8");
									// Only an exact body of "true" counts as success; a 200 with
									// body "false" logs the result failure and then the status
									// failure line with 200.
									if(result.equals("true"))
									{
								        Log.d(TAG, "Http post success!");
										return;
									}
									Log.e(TAG, String.format("Http post failed result:%s", result));
								}
					            catch (UnsupportedEncodingException e)
					            {
									e.printStackTrace();
								}      
					        }
					        Log.e(TAG, String.format("Http post failed statusCode:%d", statusCode));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
						{
					        Log.e(TAG, String.format("Http post failed %s", error.toString()));
						}
			        });
				}
			});
		}
	}
	
	public static void log(String step, HashMap<String, String> params)
	{
		// A null step sends nothing; a null map sends only the step plus any stored fields.
		if(step != null)
		{
			RequestParams reqParams;
			
			if(params != null)
			{
				reqParams = new RequestParams(params);
			}
			else
			{
				reqParams = new RequestParams();
			}
			log(step,reqParams);
		}
	}

}
