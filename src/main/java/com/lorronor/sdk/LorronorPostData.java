/*
 * Sends event reports to a server and turns each reply into a status string. Every public method
 * builds a form from the same sources: app id and secret from LorronorMgr, channel from
 * LorronorSDK, device model, UUID and OS version from LorronorTools, and endpoint URL and function
 * name from string resources. It adds a timestamp in seconds and a signature over those values.
 * LorronorHttpClient.httpComm sends the form, and the reply's "state" and "message" decide what
 * the method returns. Exceptions raised inside the try become fixed labels instead of propagating.
 * The first-open and activation reports both write flags to a private preferences file named
 * "sdkFirstOpen", and the activation flag stops later activation reports once the server has
 * accepted one.
 */
package com.lorronor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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

/**
 * Each method builds and sends its own form, so calls depend on one another only through the
 * preference flags written on success.
 */
public class LorronorPostData {
	
	/**
	 * Log tag used by every method in this class; each message adds text that tells the calls
	 * apart.
	 */
	String tag="LorronorPostData";
    /**
     * Single instance, created lazily by Instance().
     */
    static LorronorPostData _ins;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LorronorPostData Instance() { 
		if(null == _ins)
			_ins = new LorronorPostData();
		
		return _ins;
	}
	/**
	 * 首次启动上报
	 */
	public String  postFirstData(Context context)
	{
		// Reports a first-open event with the fixed dkey "lzSdkFirstOpen", dtype "1" and area "0",
		// using the logic channel as the value. When the reply has state 0 it stores
		// "FirstOpen"="yes" in "sdkFirstOpen". It never reads that flag itself, so any
		// one-report-per-install check belongs to the caller.
		HttpClient		httpclient = new DefaultHttpClient();
		// The resource lookups and device queries run before the try, so a failure here reaches
		// the caller instead of becoming a status label.
		String Url = context.getString( LorronorResource.GetString(context, "lorronor_post_Data_url"));
		String appid =LorronorMgr.apppid;
		String areaid="0";
		String device=LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		String dtype = "1";
		String dkey ="lzSdkFirstOpen";
		String dvalue =cpscid;
		// A null or empty channel is posted as dvalue "-". The raw cpscid still goes into the
		// cpscid field and the signature, and for a null channel Java string concatenation puts
		// the text "null" into OriginStr.
		if(dvalue==null||dvalue.equals("")){
			dvalue="-";
		}
		// This method takes no from parameter, so the value is always the SDK's own.
		String from = LorronorTools.getLorronorSDKFrom(context);;
		String fun = context.getString( LorronorResource.GetString(context, "lorronor_post_data_fun"));
		String os = context.getString( LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers =LorronorTools.getPhoneOsvers();
		// Whole seconds since the epoch: 1700000000999 ms divided by 1000 truncates to
		// "1700000000". The same string is both signed and posted, so the two always match.
		String time = String.format( "%d", System.currentTimeMillis()/1000 );
		String appSecret=LorronorMgr.appSecret;
		// Values are joined with no separator in ascending order of their posted key names (appid,
		// area, cpscid, device, deviceuuid, dkey, dtype, dvalue, from, fun, os, osvers, time), and
		// the app secret is appended last. The secret itself is never posted. Adding or renaming a
		// field means updating both this string and the form.
		String OriginStr=appid+areaid+ cpscid + device +deviceuuid + dkey + dtype + dvalue+from+fun + os + osvers +  time  + appSecret;
	    // getBytes() uses the platform default charset, so any non-ASCII value, such as a device
	    // model, is signed in that encoding.
	    String sign = LorronorTools.ToMD5(OriginStr.getBytes());
	    String returnState="";
	    Log.i(tag, "deviceuuid === "+deviceuuid);

		try
		{
			// The initial capacity is only a hint; the list grows to hold all fourteen pairs.
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);
			nvps.add(new BasicNameValuePair("appid", appid));
			nvps.add(new BasicNameValuePair("area", areaid));
			nvps.add(new BasicNameValuePair("cpscid", cpscid));
			nvps.add(new BasicNameValuePair("device", device));
		    nvps.add(new BasicNameValuePair("deviceuuid", deviceuuid));
		    nvps.add(new BasicNameValuePair("dtype", dtype));
		    nvps.add(new BasicNameValuePair("dkey", dkey));
			nvps.add(new BasicNameValuePair("dvalue", dvalue));
			nvps.add(new BasicNameValuePair("from", from));
		    nvps.add(new BasicNameValuePair("fun", fun));
			nvps.add(new BasicNameValuePair("os", os));
			nvps.add(new BasicNameValuePair("osvers", osvers));
		    nvps.add(new BasicNameValuePair("time", time));
			// The digest is lowercased before posting, and Locale.getDefault() means the device
			// locale drives the case mapping.
			nvps.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String str=LorronorHttpClient.httpComm(Url, nvps);
			int code;
			String message;
			// A body that is not JSON, or one missing "state" or "message", raises JSONException.
			// A non-numeric "state" makes parseInt throw NumberFormatException, which is handled
			// by the RuntimeException branch.
			JSONObject jsonData = new JSONObject(str);
			code = Integer.parseInt(jsonData.getString("state"));
			// Only state 0 counts as success. Both branches return the server's "message", so a
			// caller must know the server's wording to tell acceptance from rejection.
			if (code == 0) {
				message = jsonData.getString("message");	
				returnState=message;
				//记录首次启动
				SharedPreferences sharedPreferences = LorronorMgr.context.getSharedPreferences("sdkFirstOpen", Context.MODE_PRIVATE);
			    SharedPreferences.Editor myEdit = sharedPreferences.edit();
				myEdit.putString("FirstOpen","yes");
			    // commit() writes synchronously, so the flag is stored before the success message
			    // is returned.
			    myEdit.commit();
			    Log.e(tag, "LorronorPostData =====  "+message);
			}else {
				message = jsonData.getString("message");
				returnState=message;
				Log.e(tag, "LorronorPostData ======= ||||| "+str);
			}
		} catch( RuntimeException e ) {
			e.printStackTrace();
			returnState="RuntimeException";
			Log.e(tag, "LorronorMgr.RuntimeException ===== "+e);
		} catch( JSONException e ) {
			e.printStackTrace();
			returnState="JSONException";
			Log.e(tag, "LorronorMgr.RuntimeException ===== "+e);
  		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "http请求异常 == "+e);
  		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "http请求异常 == "+e);
		}catch (IOException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "http请求异常 == "+e);
		} finally{
			// Runs on every path out of the try and releases the connection manager of the client
			// created at the start of the method.
			httpclient.getConnectionManager().shutdown();
	   }
		
      	return returnState;
	}
	
	
	/**
	 * 按 dkey/dvalue 上报数据
	 */
	public String  postData(Context context,String areaid,String from,String dkey,String dvalue)
	{
		// Generic report with a caller-chosen dkey and dvalue and dtype "2". Unlike the first-open
		// report, dvalue is posted and signed as given, with no "-" substitution.
		HttpClient		httpclient = new DefaultHttpClient();
		String Url = context.getString( LorronorResource.GetString(context, "lorronor_post_Data_url"));
		String appid =LorronorMgr.apppid;
		// areaid is dereferenced outside the try, so a null areaid throws NullPointerException to
		// the caller, while an empty one becomes "0".
		if(areaid.equals("")){
			areaid="0";
		}
		String device=LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		String dtype = "2";
		// A null or empty from falls back to the SDK default, so callers can pass "" to use it.
		if(from==null||from.equals("")){
			from = LorronorTools.getLorronorSDKFrom(context);;
		}
		String fun = context.getString( LorronorResource.GetString(context, "lorronor_post_data_fun"));
		String os = context.getString( LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers =LorronorTools.getPhoneOsvers();
		String time = String.format( "%d", System.currentTimeMillis()/1000 );
		String appSecret=LorronorMgr.appSecret;
		// Uses the same key-ordered layout as the first-open signature, but dkey and dvalue come
		// straight from the caller.
		String OriginStr=appid+areaid+ cpscid + device +deviceuuid + dkey + dtype + dvalue+from+fun + os + osvers +  time  + appSecret;
	    String sign = LorronorTools.ToMD5(OriginStr.getBytes());
	    String returnState="";
	    Log.i(tag, "deviceuuid =postData== "+deviceuuid);
	    
		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);

			nvps.add(new BasicNameValuePair("appid", appid));
			nvps.add(new BasicNameValuePair("area", areaid));
			nvps.add(new BasicNameValuePair("cpscid", cpscid));
			nvps.add(new BasicNameValuePair("device", device));
		    nvps.add(new BasicNameValuePair("deviceuuid", deviceuuid));
		    nvps.add(new BasicNameValuePair("dtype", dtype));
		    nvps.add(new BasicNameValuePair("dkey", dkey));
			nvps.add(new BasicNameValuePair("dvalue", dvalue));
			nvps.add(new BasicNameValuePair("from", from));
		    nvps.add(new BasicNameValuePair("fun", fun));
			nvps.add(new BasicNameValuePair("os", os));
			nvps.add(new BasicNameValuePair("osvers", osvers));
		    nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String str=LorronorHttpClient.httpComm(Url, nvps);
			int code;
			String message;
			// The reply is expected to be a single JSON object whose "state" and "message" entries
			// are read as strings.
			JSONObject jsonData = new JSONObject(str);
			code = Integer.parseInt(jsonData.getString("state"));
			// No preference is written here, so every call that reaches the server sends another
			// report.
			if (code == 0) {
				message = jsonData.getString("message");
				returnState=message;
				Log.i(tag, "LorronorPostData ==postData===  "+message);
			}else {
				message = jsonData.getString("message");
				returnState=message;
				Log.i(tag, "LorronorPostData ===postData==== ||||| "+str);
			}
		} catch( RuntimeException e ) {
			e.printStackTrace();
			returnState="RuntimeException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postData=== "+e);
		} catch( JSONException e ) {
			e.printStackTrace();
			returnState="JSONException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postData=== "+e);
  		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postNewcomerData"+"http请求异常 == "+e);
  		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postNewcomerData"+"http请求异常 == "+e);
		}catch (IOException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postNewcomerData"+"http请求异常 == "+e);
		} finally{
			httpclient.getConnectionManager().shutdown();
	   }
		
      	return returnState;
	}

	
	
	/**
	 * 激活上传
	 */
	public String  postActivitionData(Context context,String from)
	{
	    String returnState="";
		// Sends the activation report at most once per stored preference data. The "activition"
		// flag in "sdkFirstOpen" is checked before any network work and is set only when the
		// server answers state 0.
		SharedPreferences sharedPreferences = LorronorMgr.context.getSharedPreferences("sdkFirstOpen", Context.MODE_PRIVATE);
		String activition = sharedPreferences.getString("activition", "");
		// An empty flag, the default when nothing was stored, lets the report go ahead. Any stored
		// value returns the fixed "仅限首次激活上报" text without touching the network.
		if(activition==null||activition.equals("")){
		}else{
			returnState="仅限首次激活上报";
			return returnState;
		}
		
		HttpClient		httpclient = new DefaultHttpClient();
		String Url = context.getString( LorronorResource.GetString(context, "lorronor_post_Data_url"));
		String appid =LorronorMgr.apppid;
		String areaid="0";
		String device=LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		String dtype = "1";
		String dkey ="activition";
		// As in the first-open report, the channel is the value, and a null or empty channel is
		// replaced by "-".
		String dvalue =cpscid;
		if(dvalue==null||dvalue.equals("")){
			dvalue="-";
		}

		// from is a parameter here; a null or empty value falls back to the SDK default.
		if(from==null||from.equals("")){
			from = LorronorTools.getLorronorSDKFrom(context);
		}
		String fun = context.getString( LorronorResource.GetString(context, "lorronor_post_data_fun"));
		String os = context.getString( LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers =LorronorTools.getPhoneOsvers();
		String time = String.format( "%d", System.currentTimeMillis()/1000 );
		String appSecret=LorronorMgr.appSecret;
		// Same field order as the first-open signature, with dkey "activition" and dtype "1".
		String OriginStr=appid+areaid+ cpscid + device +deviceuuid + dkey + dtype + dvalue+from+fun + os + osvers +  time  + appSecret;
	    String sign = LorronorTools.ToMD5(OriginStr.getBytes());
	    Log.i(tag, "postActivitionData== deviceuuid === "+deviceuuid);

		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);

			nvps.add(new BasicNameValuePair("appid", appid));
			nvps.add(new BasicNameValuePair("area", areaid));
			nvps.add(new BasicNameValuePair("cpscid", cpscid));
			nvps.add(new BasicNameValuePair("device", device));
		    nvps.add(new BasicNameValuePair("deviceuuid", deviceuuid));
		    nvps.add(new BasicNameValuePair("dtype", dtype));
		    nvps.add(new BasicNameValuePair("dkey", dkey));
			nvps.add(new BasicNameValuePair("dvalue", dvalue));
			nvps.add(new BasicNameValuePair("from", from));
		    nvps.add(new BasicNameValuePair("fun", fun));
			nvps.add(new BasicNameValuePair("os", os));
			nvps.add(new BasicNameValuePair("osvers", osvers));
		    nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String str=LorronorHttpClient.httpComm(Url, nvps);
			int code;
			String message;
			JSONObject jsonData = new JSONObject(str);
			code = Integer.parseInt(jsonData.getString("state"));
			// The flag is written only in this branch, so a rejected or failed attempt leaves it
			// empty and the next call tries again.
			if (code == 0) {
				message = jsonData.getString("message");
				Log.e(tag, "LorronorPostData ==postActivitionData===  "+message);
				//首次激活
				SharedPreferences sharedPreferences1 = LorronorMgr.context.getSharedPreferences("sdkFirstOpen", Context.MODE_PRIVATE);
			    SharedPreferences.Editor myEdit = sharedPreferences1.edit();
				myEdit.putString("activition","yes");
			    myEdit.commit();
			    returnState=message;
			}else {
				message = jsonData.getString("message");
				returnState=message;
				Log.i(tag, "LorronorPostData ==postActivitionData===== ||||| "+str);
			}
		} catch( RuntimeException e ) {
			e.printStackTrace();
			returnState="RuntimeException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postActivitionData=== "+e);
		} catch( JSONException e ) {
			e.printStackTrace();
			returnState="JSONException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postActivitionData=== "+e);
  		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postActivitionData"+"http请求异常 == "+e);
  		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postActivitionData"+"http请求异常 == "+e);
		}catch (IOException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postActivitionData"+"http请求异常 == "+e);
		} finally{
			httpclient.getConnectionManager().shutdown();
	   }
		
      	return returnState;
	}
	
	
	/**
	 * 新手任务上传
	 */
	public String  postNewcomerData(Context context,String areaid,String from)
	{
		// Reports a newcomer-mission event with the fixed dkey "npmission" and dtype "1", using
		// the channel (or "-") as the value. areaid and from come from the caller, with the same
		// defaults as postData.
		HttpClient		httpclient = new DefaultHttpClient();
		String Url = context.getString( LorronorResource.GetString(context, "lorronor_post_Data_url"));
		String appid =LorronorMgr.apppid;
		// A null areaid throws before the try; an empty one becomes "0".
		if(areaid.equals("")){
			areaid="0";
		}
		String device=LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		String dtype = "1";
		String dkey="npmission";
		String dvalue =cpscid;
		if(dvalue==null||dvalue.equals("")){
			dvalue="-";
		}
		if(from==null||from.equals("")){
			from = LorronorTools.getLorronorSDKFrom(context);;
		}
		String fun = context.getString( LorronorResource.GetString(context, "lorronor_post_data_fun"));
		String os = context.getString( LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers =LorronorTools.getPhoneOsvers();
		String time = String.format( "%d", System.currentTimeMillis()/1000 );
		String appSecret=LorronorMgr.appSecret;
		String OriginStr=appid+areaid+ cpscid + device +deviceuuid + dkey + dtype + dvalue+from+fun + os + osvers +  time  + appSecret;
	    String sign = LorronorTools.ToMD5(OriginStr.getBytes());
	    String returnState="";
	    Log.i(tag, "deviceuuid =postNewcomerData== "+deviceuuid);

		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);

			nvps.add(new BasicNameValuePair("appid", appid));
			nvps.add(new BasicNameValuePair("area", areaid));
			nvps.add(new BasicNameValuePair("cpscid", cpscid));
			nvps.add(new BasicNameValuePair("device", device));
		    nvps.add(new BasicNameValuePair("deviceuuid", deviceuuid));
		    nvps.add(new BasicNameValuePair("dtype", dtype));
		    nvps.add(new BasicNameValuePair("dkey", dkey));
			nvps.add(new BasicNameValuePair("dvalue", dvalue));
			nvps.add(new BasicNameValuePair("from", from));
		    nvps.add(new BasicNameValuePair("fun", fun));
			nvps.add(new BasicNameValuePair("os", os));
			nvps.add(new BasicNameValuePair("osvers", osvers));
		    nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String str=LorronorHttpClient.httpComm(Url, nvps);
			int code;
			String message;
			JSONObject jsonData = new JSONObject(str);
			code = Integer.parseInt(jsonData.getString("state"));
			// No preference is touched, so every call that reaches the server posts another
			// report.
			if (code == 0) {
				message = jsonData.getString("message");
				returnState=message;
				Log.i(tag, "LorronorPostData ==postNewcomerData===  "+message);
			}else {
				message = jsonData.getString("message");
				returnState=message;
				Log.i(tag, "LorronorPostData ===postNewcomerData==== ||||| "+str);
			}
		} catch( RuntimeException e ) {
			e.printStackTrace();
			returnState="RuntimeException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postNewcomerData=== "+e);
		} catch( JSONException e ) {
			e.printStackTrace();
			returnState="JSONException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postNewcomerData=== "+e);
  		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postNewcomerData"+"http请求异常 == "+e);
  		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postNewcomerData"+"http请求异常 == "+e);
		}catch (IOException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postNewcomerData"+"http请求异常 == "+e);
		} finally{
			httpclient.getConnectionManager().shutdown();
	   }
		
      	return returnState;
	}
	

	
	/**
	 * 角色创建汇报
	 */
	public String  postRoleCreateData(Context context,String areaid,String account,String roleName,String playerid,String playerlevel,String from)
	{
		// Reports a created role to its own endpoint and function name. The form carries account,
		// player id, level, role name and the device IP instead of dkey/dvalue. Unlike the report
		// methods above, areaid gets no default, so an empty area is posted and signed as empty.
		HttpClient		httpclient = new DefaultHttpClient();
		String Url = context.getString( LorronorResource.GetString(context, "lorronor_post_RoleCreate_Data_url"));
		String appid =LorronorMgr.apppid;
		String device=LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		if(from==null||from.equals("")){
			from = LorronorTools.getLorronorSDKFrom(context);;
		}
		String fun = context.getString( LorronorResource.GetString(context, "lorronor_post_PostRoleCreate_data_fun"));
		String os = context.getString( LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers =LorronorTools.getPhoneOsvers();
		String time = String.format( "%d", System.currentTimeMillis()/1000 );
		String appSecret=LorronorMgr.appSecret;
		// mixcode is always empty but is still posted and signed, so the key reaches the server
		// with no value and adds nothing to the signed string.
		String mixcode="";
		// getNetIp() is called outside the try, so any exception it throws reaches the caller.
		String ip = LorronorTools.getNetIp();
		// Ordered by posted key: account, appid, area, cpscid, device, deviceuuid, from, fun, ip,
		// mixcode, os, osvers, playerid, playerlevel, role, time, then the secret. The role name
		// sits between playerlevel and time because it is posted as "role".
		String OriginStr=account+ appid + areaid + cpscid + device + deviceuuid + from
				+fun+ip+mixcode+os+osvers+playerid+playerlevel+roleName+time+appSecret;
	    String sign = LorronorTools.ToMD5(OriginStr.getBytes());
	    String returnState="";
	    
		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);

			nvps.add(new BasicNameValuePair("account", account));
			nvps.add(new BasicNameValuePair("appid", appid));
			nvps.add(new BasicNameValuePair("area", areaid));
			nvps.add(new BasicNameValuePair("cpscid", cpscid));
			nvps.add(new BasicNameValuePair("device", device));
		    nvps.add(new BasicNameValuePair("deviceuuid", deviceuuid));
		    nvps.add(new BasicNameValuePair("from", from));
		    nvps.add(new BasicNameValuePair("fun", fun));
			nvps.add(new BasicNameValuePair("ip", ip));
			nvps.add(new BasicNameValuePair("mixcode", mixcode));
		    nvps.add(new BasicNameValuePair("os", os));
		    nvps.add(new BasicNameValuePair("osvers", osvers));
		    nvps.add(new BasicNameValuePair("playerid", playerid));
		    nvps.add(new BasicNameValuePair("playerlevel", playerlevel));
		    // Posted under the key "role", and the signature order above follows this key name.
		    nvps.add(new BasicNameValuePair("role", roleName));
		    nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String str=LorronorHttpClient.httpComm(Url, nvps);
			int code;
			String message;
			JSONObject jsonData = new JSONObject(str);
			// state must parse as an integer; 0 returns the message as success, and any other
			// value returns the message as a rejection.
			code = Integer.parseInt(jsonData.getString("state"));
			if (code == 0) {
				message = jsonData.getString("message");
				returnState=message;
				Log.i(tag, "LorronorPostData ==postRoleCreateData===  "+message);
			}else {
				message = jsonData.getString("message");
				returnState=message;
				Log.e(tag, "LorronorPostData ===postRoleCreateData==== ||||| "+str);
			}
		} catch( RuntimeException e ) {
			e.printStackTrace();
			returnState="RuntimeException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postRoleCreateData===  "+e);
		} catch( JSONException e ) {
			e.printStackTrace();
			returnState="JSONException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postRoleCreateData=== "+e);
  		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postRoleCreateData"+"请求异常 == "+e);
  		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postRoleCreateData"+"请求异常 == "+e);
		}catch (IOException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postRoleCreateData"+"请求异常 == "+e);
		} finally{
			httpclient.getConnectionManager().shutdown();
	   }
		
      	return returnState;
	}
	
	/**
	 * 角色登录汇报，成功时返回服务器原始响应
	 */
	public String  postRoleLoginData(Context context,String areaid,String account,String roleName,String playerid,
			String playerlevel,String from)
	{
		// Uses the same fields and signature layout as role creation, sent to the role-login URL
		// and function name. On state 0 it returns the whole JSON reply rather than just the
		// message; on rejection it returns the message like the other methods.
		HttpClient		httpclient = new DefaultHttpClient();
		String Url = context.getString( LorronorResource.GetString(context, "lorronor_post_RoleLogon_Data_url"));
		String appid =LorronorMgr.apppid;
		String device=LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		if(from==null||from.equals("")){
			from = LorronorTools.getLorronorSDKFrom(context);;
		}
		String fun = context.getString( LorronorResource.GetString(context, "lorronor_post_PostRoleLogon_data_fun"));
		String os = context.getString( LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers =LorronorTools.getPhoneOsvers();
		String time = String.format( "%d", System.currentTimeMillis()/1000 );
		String appSecret=LorronorMgr.appSecret;
		String mixcode="";
		String ip = LorronorTools.getNetIp();
		String OriginStr=account+ appid + areaid + cpscid + device + deviceuuid + from
				+fun+ip+mixcode+os+osvers+playerid+playerlevel+roleName+time+appSecret;
	    String sign = LorronorTools.ToMD5(OriginStr.getBytes());
	    String returnState="";
	    
		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);

			nvps.add(new BasicNameValuePair("account", account));
			nvps.add(new BasicNameValuePair("appid", appid));
			nvps.add(new BasicNameValuePair("area", areaid));
			nvps.add(new BasicNameValuePair("cpscid", cpscid));
			nvps.add(new BasicNameValuePair("device", device));
		    nvps.add(new BasicNameValuePair("deviceuuid", deviceuuid));
		    nvps.add(new BasicNameValuePair("from", from));
		    nvps.add(new BasicNameValuePair("fun", fun));
			nvps.add(new BasicNameValuePair("ip", ip));
			nvps.add(new BasicNameValuePair("mixcode", mixcode));
		    nvps.add(new BasicNameValuePair("os", os));
		    nvps.add(new BasicNameValuePair("osvers", osvers));
		    nvps.add(new BasicNameValuePair("playerid", playerid));
		    nvps.add(new BasicNameValuePair("playerlevel", playerlevel));
		    nvps.add(new BasicNameValuePair("role", roleName));
		    nvps.add(new BasicNameValuePair("time", time));
			nvps.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String str=LorronorHttpClient.httpComm(Url, nvps);
			int code;
			String message;
			JSONObject jsonData = new JSONObject(str);
			code = Integer.parseInt(jsonData.getString("state"));
			if (code == 0) {
				message = jsonData.getString("message");
				// A success result is therefore JSON text such as
				// {"state":"0","message":"ok",...}, while a rejection is plain message text, so a
				// caller parsing the result must handle both shapes.
				returnState=str;
				Log.i(tag, "LorronorPostData ==postRoleLoginData===  "+str);
			}else {
				message = jsonData.getString("message");
				returnState=message;
				Log.e(tag, "LorronorPostData ===postRoleLoginData==== ||||| "+str);
			}
		} catch( RuntimeException e ) {
			e.printStackTrace();
			returnState="RuntimeException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postRoleLoginData===  "+e);
		} catch( JSONException e ) {
			e.printStackTrace();
			returnState="JSONException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postRoleLoginData=== "+e);
  		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postRoleCreateData"+"请求异常 == "+e);
  		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postRoleCreateData"+"请求异常 == "+e);
		}catch (IOException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postRoleCreateData"+"请求异常 == "+e);
		} finally{
			httpclient.getConnectionManager().shutdown();
	   }
		
      	return returnState;
	}
	
	
	/**
	 * 充值汇报
	 */
	public String  postPostPayData(Context context,String areaid,String account,String playerid,
			String playerlevel,String amount,String lastamount,String prevamount,String fee,String orderid,String from)
	{
		// Reports a payment to the pay endpoint with amounts, fee and order id. Like the role
		// methods, it leaves areaid as given. The amount fields are posted and signed as strings,
		// with no parsing or range check here.
		HttpClient		httpclient = new DefaultHttpClient();
		String Url = context.getString( LorronorResource.GetString(context, "lorronor_post_PostPay_Data_url"));
		String appid =LorronorMgr.apppid;
		String device=LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		if(from==null||from.equals("")){
			from = LorronorTools.getLorronorSDKFrom(context);
		}
		String fun = context.getString( LorronorResource.GetString(context, "lorronor_post_PostPay_data_fun"));
		String os = context.getString( LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers =LorronorTools.getPhoneOsvers();
		String time = String.format( "%d", System.currentTimeMillis()/1000 );
		String appSecret=LorronorMgr.appSecret;
		String mixcode="";
		String ip = LorronorTools.getNetIp();
		// Signed in ascending order of posted key name, which places amount between account and
		// appid. orderid is posted as "transid", so it comes after time and just before the
		// secret.
		String OriginStr=account+amount+appid + areaid + cpscid + device + deviceuuid + fee + from
				+fun+ip+lastamount+mixcode+os+osvers+playerid+playerlevel+prevamount+time+orderid+appSecret;
	    String sign = LorronorTools.ToMD5(OriginStr.getBytes());
	    String returnState="";
	    
		try
		{
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);
			nvps.add(new BasicNameValuePair("account", account));
			nvps.add(new BasicNameValuePair("amount", amount));
			nvps.add(new BasicNameValuePair("appid", appid));
			nvps.add(new BasicNameValuePair("area", areaid));
			nvps.add(new BasicNameValuePair("cpscid", cpscid));
			nvps.add(new BasicNameValuePair("device", device));
		    nvps.add(new BasicNameValuePair("deviceuuid", deviceuuid));
		    nvps.add(new BasicNameValuePair("fee", fee));
		    nvps.add(new BasicNameValuePair("from", from));
		    nvps.add(new BasicNameValuePair("fun", fun));
		    nvps.add(new BasicNameValuePair("ip", ip));
		    nvps.add(new BasicNameValuePair("lastamount", lastamount));
			nvps.add(new BasicNameValuePair("mixcode", mixcode));
		    nvps.add(new BasicNameValuePair("os", os));
		    nvps.add(new BasicNameValuePair("osvers", osvers));
		    nvps.add(new BasicNameValuePair("playerid", playerid));
		    nvps.add(new BasicNameValuePair("playerlevel", playerlevel));
		    nvps.add(new BasicNameValuePair("prevamount", prevamount));
		    nvps.add(new BasicNameValuePair("time", time));
		    // The order id goes out under "transid"; if this key changes, its position in the
		    // signed string has to move with it.
		    nvps.add(new BasicNameValuePair("transid", orderid));
			nvps.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String str=LorronorHttpClient.httpComm(Url, nvps);
			int code;
			String message;
			JSONObject jsonData = new JSONObject(str);
			// As elsewhere, a non-numeric state leads to the "RuntimeException" label, and a
			// missing key leads to "JSONException".
			code = Integer.parseInt(jsonData.getString("state"));
			if (code == 0) {
				message = jsonData.getString("message");
				returnState=message;
				Log.i(tag, "LorronorPostData ==postPostPayData===  "+message);
			}else {
				message = jsonData.getString("message");
				returnState=message;
				Log.e(tag, "LorronorPostData ===postPostPayData==== ||||| "+str);
			}
		} catch( RuntimeException e ) {
			e.printStackTrace();
			returnState="RuntimeException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postPostPayData=== "+e);
		} catch( JSONException e ) {
			e.printStackTrace();
			returnState="JSONException";
			Log.e(tag, "LorronorMgr.RuntimeException ==postPostPayData=== "+e);
  		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postPostPayData"+"请求异常 == "+e);
  		}catch (ClientProtocolException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postPostPayData"+"请求异常 == "+e);
		}catch (IOException e) {
			e.printStackTrace();
			returnState="http请求异";
			Log.e(tag, "postPostPayData"+"请求异常 == "+e);
		} finally{
			// Shuts the connection manager down whether the report succeeded, was rejected or
			// threw.
			httpclient.getConnectionManager().shutdown();
	   }
		
      	return returnState;
	}

}
