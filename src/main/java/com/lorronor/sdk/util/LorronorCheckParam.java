package com.lorronor.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.lorronor.sdk.listener.LorronorMgr;

public class LorronorCheckParam {

	static String appid,bindUserType,source,appSecret;

	/**
	 * Returns true only when all four values copied from LorronorMgr are non-null and non-empty. The
	 * first failing one, checked in the order below, gets a toast and the rest are not checked.
	 */
	public static boolean checkParam(Context mContent) {

		boolean isFlag = false;

		try {
			appid = LorronorMgr.apppid;
			appSecret = LorronorMgr.appSecret;
			source = LorronorMgr.source;
			bindUserType = LorronorMgr.bindUserType;
		} catch (Exception e) {
			// If reading the LorronorMgr fields throws, one generic toast is shown and false is
			// returned.
			ShowToast(mContent.getString(LorronorResource.GetString(mContent,"lorronor_check_param_all_null")));
			return isFlag;
		}
		
		if (appid == null || appid.equals("")) {
			ShowToast("appid" + mContent.getString(LorronorResource.GetString(mContent,"lorronor_check_param_error")));
		} else if (appSecret == null || appSecret.equals("")) {
			ShowToast("appvers" + mContent.getString(LorronorResource.GetString(mContent,"lorronor_check_param_error")));
		} else if (source == null || source.equals("")) {
			ShowToast("source" + mContent.getString(LorronorResource.GetString(mContent,"lorronor_check_param_error")));
		} else if (bindUserType == null || bindUserType.equals("")) {
			ShowToast("bindUserType" + mContent.getString(LorronorResource.GetString(mContent,"lorronor_check_param_error")));
		} else {
			isFlag = true;
		}
		return isFlag;
	}

	/**
	 * Toasts use LorronorMgr.context, not the caller's context, so that field must be set first.
	 */
	protected static void ShowToast(String message) {
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
	}

}
