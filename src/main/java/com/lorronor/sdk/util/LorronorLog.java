package com.lorronor.sdk.util;

import android.content.Context;
import android.util.Log;

import com.lorronor.sdk.listener.LorronorMgr;

public class LorronorLog {
	/**
	 * These are read once, when the class loads. LorronorMgr.context must be non-null before any
	 * logging call, or class initialisation fails.
	 */
	static Context context = LorronorMgr.context;
	/**
	 * The "isDeug" bool resource switches every level on or off together.
	 */
	static boolean isLog = context.getResources().getBoolean(LorronorResource.GetBool(context,"isDeug"));
	static boolean isClassMsg = false;

	/**
	 * The tag names the method that called v, d, w or e (element 2 of a trace taken on each call),
	 * as "File:method", or "Class:method" when isClassMsg is set. It is "none" if the trace is that
	 * short.
	 */
	static String GetStackMsg() {
		int point = 2;
		StackTraceElement[] stackElements = new Throwable().getStackTrace();
		String msg;
		if (stackElements.length > point) {
			StackTraceElement ele = stackElements[point];
			String fileMsg = ele.getFileName().replace(".java", "");
			String classMsg = ele.getClassName();
			msg = (isClassMsg ? classMsg : fileMsg) + ":"+ ele.getMethodName();
		}
		else
		{
			msg = "none";
		}
		return msg;
	}
	public static void v(String msg)
	{
		if(isLog)
		{
			Log.v(GetStackMsg(), msg);
		}
		
	}
	public static void d(String msg)
	{
		if(isLog)
		{
			Log.d(GetStackMsg(), msg);
		}
		
		}
	public static void w(String msg)
	{
		if(isLog)
		{
			Log.w(GetStackMsg(), msg);
		}
		
		}
	public static void e(String msg)
	{
		if(isLog)
		{
			Log.e(GetStackMsg(), msg);
		}
		
	}
}
