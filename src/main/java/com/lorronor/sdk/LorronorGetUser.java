/*
 * Fetches the user profile for a login token and reports the result to the SDK's global login
 * listener. getUserInfo builds signed form parameters from app, device and time values and posts
 * them through LorronorHttpClient.httpComm. On success it adds fields to the returned data object
 * and updates shared static state in LorronorMgr: token, loginMode, visitorLogin and jsonString.
 * Each caught failure calls OnLoginFail and hides the loading dialog.
 */
package com.lorronor.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LorronorGetUser {
	
	String tag = "LorronorGetUser";
	

	/**
	 * Fetches the user profile for a login token, reports the result through LorronorMgr.onLogin and
	 * returns the data JSON, a server message or an error label.
	 */
	public String getUserInfo(Context context,String token,String expire) {
		// The token is stored globally before the request, so it stays set even when the call
		// fails.
		LorronorMgr.token = token;
		String msg = "";
		HttpClient httpclient = new DefaultHttpClient();
		String URL = context.getString(LorronorResource.GetString(context, "lorronor_getUserInfo_url"));
		String appid = LorronorMgr.apppid;
		String appvers = context.getString(LorronorResource.GetString(context, "appvers"));
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String fun = context.getString(LorronorResource.GetString(context, "lorronor_getUserInfo_fun"));
		String os = context.getString(LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		// Unix time in whole seconds, for example 1234567890 ms becomes "1234567".
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		String appSecret = LorronorMgr.appSecret;
		// The signature input is the sent values joined in this fixed order plus appSecret, which
		// is hashed but never sent as a parameter; changing the order or the set of fields changes
		// the sign, which is sent lowercased.
		String originStr = appid + appvers + device + deviceuuid + fun + os
				+ osvers + time + token + appSecret;
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		try {
			Log.e(tag,"deviceuuid === "+deviceuuid+ "  ||||  appid =====  "+appid);
			Log.e(tag,"getUserInfo ======= ||||| " +
					" |||  expire === ||||||||| "+expire);

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			nameValuePairs.add(new BasicNameValuePair("sign", sign
					.toLowerCase(Locale.getDefault())));
			String jsonString = LorronorHttpClient.httpComm(URL, nameValuePairs);
			Log.i(tag, "lezhuogetuser ======" + jsonString);
			JSONObject jsonData = new JSONObject(jsonString);
			// state arrives as a string; a non-numeric value throws NumberFormatException, which
			// lands in the RuntimeException branch below.
			int state = Integer.parseInt(jsonData.getString("state"));
			if (state != 0) {
				String errorMsg = jsonData.getString("message");
				Log.e(tag, "getUserInfo =====状态" + state + "== ||||| " + errorMsg);
				LorronorMgr.onLogin.OnLoginFail(errorMsg);	
				msg = errorMsg;
				LorronorDialogMgr.HideLoading();
			} else {	
				String remark = jsonData.getString("remark");								
				JSONObject data = jsonData.getJSONObject("data");
				String mode = data.getString("mode");
				// These puts change the object held inside jsonData, so the later
				// getString("data") returns the data JSON that now includes token, expire,
				// deviceuuid and loginMode.
				data.put("token", token);
				data.put("expire", expire);
				data.put("deviceuuid",LorronorTools.getPhoneUUID(context));
				
				// A pending global loginMode of "1" is consumed here: it is copied into the data
				// and reset to "0", so only this fetch sees it, while a remark of "1" also yields
				// "1" without the global.
				if (LorronorMgr.loginMode.equals("1") || remark.equals("1")) {
					data.put("loginMode", "1");
					LorronorMgr.loginMode = "0";
				} else {
					data.put("loginMode", "0");
				}
				msg = jsonData.getString("data");
				//visitorLogin 判断正常还是游客
				if (mode.equals("3")) {
					LorronorMgr.visitorLogin = true;
				} else {
					LorronorMgr.visitorLogin = false;
				}
				Log.i(tag, "LorronorMgr.visitorLogin =====  "
						+ LorronorMgr.visitorLogin);
				LorronorMgr.jsonString = msg;
				// Success is reported before the real-name check, so the listener already has the
				// data when the real-name screen opens.
				LorronorMgr.onLogin.OnLoginSuccess(msg);
				String isstart = context.getResources()
						.getString(LorronorResource.GetString(
								context,
								"lorronor_realname_start"));
			
				// 实名制判断
				if (isstart.equals("true")&&remark.equals("0")) {
					Intent intent = new Intent(context,
							LorronorRealNameActivity.class);
					context.startActivity(intent);		
					LorronorDialogMgr.HideLoading();
					
				}
			

			}		
		}  catch (RuntimeException e) {			
			e.printStackTrace();
			LorronorMgr.onLogin.OnLoginFail(context.getString(
							LorronorResource.GetString(context, "lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			Log.e(tag, "LorronorMgr.RuntimeException =====" + " RuntimeException "
							+ " RuntimeException " + e);
			msg = "RuntimeException";				

		} catch (JSONException e) {
			e.printStackTrace();
			// 服务器出错，返回客户端的错误
			LorronorMgr.onLogin.OnLoginFail(context.getString(
					LorronorResource.GetString(context, "lorronor_tip_login_login_error_6")));
			msg = "JSONException";
			LorronorDialogMgr.HideLoading();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(tag, "http请求异常 == " + e);
			msg = "http请求异常";
			LorronorMgr.onLogin.OnLoginFail(msg);
			LorronorDialogMgr.HideLoading();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			msg = "http请求异常";
			LorronorMgr.onLogin.OnLoginFail(msg);
			LorronorDialogMgr.HideLoading();
		} catch (IOException e) {
			e.printStackTrace();
			msg = "http请求异常";
			LorronorMgr.onLogin.OnLoginFail(msg);
			LorronorDialogMgr.HideLoading();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	
		return msg;
	}

}
