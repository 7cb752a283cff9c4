/*
 * Creates, updates and dismisses cancelable ProgressDialogs while swallowing UI exceptions. Each
 * show overload returns a visible dialog, or null if building or showing it threw. setText and
 * dismiss accept that null, so callers can pass the result through unchecked.
 */
package org.cocos2dx.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil
{
	public static ProgressDialog show(Context context, String title, String message)
	{
		ProgressDialog pd = null;
		try
		{
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(message);
			// Only this String overload sets the spinner style explicitly.
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Null signals failure, even when the dialog was built but not shown.
			pd = null;
		}
		return pd;
	}
	public static ProgressDialog show(Context context, int titleResId, int messageResId)
	{
		ProgressDialog pd = null;
		try
		{
			pd = new ProgressDialog(context);
			pd.setTitle(titleResId);
			// Resource ids resolve through the context, so an unknown id throws and lands in the
			// catch.
			pd.setMessage(context.getText(messageResId));
			pd.setCancelable(true);
			pd.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			pd = null;
		}
		return pd;
	}
	public static void setText(ProgressDialog pd, String title, String message)
	{
		// A null title or message leaves that field unchanged.
		if(null != pd)
		{
			if(null != title)
			{
				pd.setTitle(title);
			}
			if(null != message)
			{
				pd.setMessage(message);
			}
		}
	}
	public static void dismiss(ProgressDialog pd)
	{
		// Skips dialogs already hidden or without a window, and catches any exception dismiss
		// throws.
		if(null != pd && 
			pd.isShowing() && pd.getWindow() != null)
		{
			try
			{
				pd.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	public static ProgressDialog show(Context context, int titleResId,
			int messageResId, DialogInterface.OnCancelListener cancelListener)
	{
		ProgressDialog pd = null;
		try
		{
			pd = new ProgressDialog(context);
			pd.setTitle(titleResId);
			pd.setMessage(context.getText(messageResId));
			pd.setCancelable(true);
			pd.setOnCancelListener(cancelListener);
			pd.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			pd = null;
		}
		return pd;
	}
	public static void setText(ProgressDialog pd, String title, String message, DialogInterface.OnCancelListener cancelListener)
	{
		if(null != pd)
		{
			// A null listener keeps the one already set.
			if(null != cancelListener)
			{
				pd.setOnCancelListener(cancelListener);
			}
			if(null != title)
			{
				pd.setTitle(title);
			}
			if(null != message)
			{
				pd.setMessage(message);
			}
		}
	}
}
