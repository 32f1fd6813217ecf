/*
 * Requests a voice verification code for a phone number from a server. getPhoneVoiceCode shows the
 * loading dialog on the calling thread and starts a background thread whose runnable calls
 * getPhoneVoiceCodeFun. That method gathers app, device and time parameters from string resources,
 * LorronorMgr and LorronorTools, and signs them with an MD5 hash. It then posts them through
 * LorronorHttpClient.httpComm and parses the JSON reply. Each handled outcome hides the loading
 * dialog, and every toast is posted back through runOnUiThread because the work runs off the UI
 * thread.
 */
package com.lorronor.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LorronorPhoneVoiceCode {

	static String tag = "LorronorPhoneVoiceCode";

	/**
	 * 方法介绍：
	 * <p>
	 * 获取手机语音验证码。
	 * </p>
	 * 
	 * @param context
	 *            当前Activity
	 */
	public static void getPhoneVoiceCode(
			final Activity context, final String mobile) {
		LorronorDialogMgr.ShowLoading(context);
		// The request runs on a new thread so the network call stays off the calling thread.
		Runnable getPhoneVoiceCodeRunnable = new getPhoneVoiceCodeRunnable(context, mobile);
		new Thread(getPhoneVoiceCodeRunnable).start();
	}

	/**
	 * Carries the activity and number into the background thread, where run delegates to
	 * getPhoneVoiceCodeFun.
	 */
	static class getPhoneVoiceCodeRunnable implements Runnable{
		Activity context;
		String mobile;
		public getPhoneVoiceCodeRunnable(Activity context,final String mobile) {
			this.context = context;
			this.mobile = mobile;
		}
		public void run() {
			getPhoneVoiceCodeFun(context, mobile);
		}
	}
	static void getPhoneVoiceCodeFun(final Activity context, final String mobile){
		HttpClient httpclient = new DefaultHttpClient();
		final String URL = context.getString(LorronorResource.GetString(
				context, "lorronor_phone_voice_code_url"));
		final String appid = LorronorMgr.apppid;
		final String appvers = context.getString(LorronorResource
				.GetString(context, "appvers"));
		final String device = LorronorTools.getPhoneModel();
		final String deviceuuid = LorronorTools.getPhoneUUID(context);
		final String fun = context.getString(LorronorResource.GetString(
				context, "lorronor_phone_voice_code_fun"));
		final String os = context.getString(LorronorResource.GetString(
				context, "lorronor_getPhone_os"));
		final String osvers = LorronorTools.getPhoneOsvers();
		// Unix time in whole seconds: 1700000000123 ms becomes "1700000000".
		final String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		final String appSecret = LorronorMgr.appSecret;
		// The "opt" parameter's value comes from the lorronor_user_forget_pwd string resource.
		final String optionType = context.getString(LorronorResource.GetString(
				context, "lorronor_user_forget_pwd"));

		// The fields are joined in alphabetical order of their parameter names, with appSecret
		// appended last. appSecret is hashed but never sent. Changing the order or any value
		// changes the resulting sign.
		String originStr = appid + appvers + device + deviceuuid + fun
				+ mobile + optionType + os + osvers + time + appSecret;
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		Log.e(tag, "URL === " + URL + "  ||||  appid =====  " + appid);
		try {
			// The capacity of 2 is only a hint; the list grows to 11 entries.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid",
					deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs
					.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("opt",
					optionType));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			// The MD5 hex string is lowercased before sending.
			nameValuePairs.add(new BasicNameValuePair("sign", sign
					.toLowerCase(Locale.getDefault())));

			String result = LorronorHttpClient.httpComm(URL, nameValuePairs);
			JSONObject jsonData = new JSONObject(result);
			// A non-numeric state throws NumberFormatException, which the RuntimeException handler
			// below catches. A nonzero state is treated as an error and its message is toasted.
			int isSuccess = Integer.parseInt(jsonData.getString("state"));
			if (isSuccess != 0) {
				final String message = jsonData.getString("message");
				context.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
				LorronorDialogMgr.HideLoading();
			} else {
				final String message = jsonData.getString("message");
				context.runOnUiThread(new Runnable() {				
					public void run() {
						// A success reply whose message is exactly "请求成功" shows no toast; any
						// other success message is shown.
						if(message.equals("请求成功")){
							return;
						}else{
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
							.show();
						}
					}
				});	
				LorronorDialogMgr.HideLoading();			
			}	
		}catch(final RuntimeException e) {
			e.printStackTrace();
			context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			});
			LorronorDialogMgr.HideLoading();
			Log.e(tag, "LorronorMgr.RuntimeException ===== RuntimeException  RuntimeException " + e);
			return;
		}catch (final JSONException e) {
			e.printStackTrace();
			context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			});
			LorronorDialogMgr.HideLoading();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			});
			LorronorDialogMgr.HideLoading();
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
			context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			});
			LorronorDialogMgr.HideLoading();
		} catch (final IOException e) {
			e.printStackTrace();
			context.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			});
			LorronorDialogMgr.HideLoading();
		} finally {
			// Runs on every path out of the try, including the early return above.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
