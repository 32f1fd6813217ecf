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
	static Throwable ex = new Throwable();

	/**
	 * The tag is built from element 1 of the captured trace, as "File:method", or "Class:method"
	 * when isClassMsg is set. It is "none" if the trace is that short.
	 */
	static String GetStackMsg() {
		int point = 1;
		StackTraceElement[] stackElements = ex.getStackTrace();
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
