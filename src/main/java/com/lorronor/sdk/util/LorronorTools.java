/*
 * Static helpers for the SDK: regular-expression checks on user input, lowercase hex MD5, stream
 * reading, network and device queries, matching URLs against string resources, reading a channel
 * tag from the APK's META-INF entries, and finding local and public IP addresses. getPhoneUUID and
 * getNetIp each start a worker thread, sleep one second, then read a static field the worker
 * writes (adVertId or netIP), so those fields are shared across calls and threads.
 */
package com.lorronor.sdk.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LorronorTools {

	static String tag = "LorronorTools";
	/**
	 * Written by worker threads and read after a one-second sleep; never reset between calls, so a
	 * reader may see an earlier call's value.
	 */
	static String adVertId,netIP;

	/**
	 * True only when all of Data matches Exp; an invalid pattern or a null Data throws inside the
	 * try and yields false.
	 */
	static boolean IsLegal(String Data, String Exp) {
		boolean result = false;
		try {
			Pattern reg1 = Pattern.compile(Exp);
			Matcher matcher = reg1.matcher(Data);
			result = matcher.matches();
		} catch (Exception error) {
			result = false;
		}
		return result;
	}

	public static boolean IsEmail(String Data_Str) {
		// Local part is runs of word characters, each optionally followed by one of - | or .,
		// ending in a word character; then dotted domain labels and two or more final letters.
		// a.b@x-y.com matches, a@b does not.
		String l_String = "^([a-z0-9A-Z_]+[-|\\.]?)+[a-z0-9A-Z_]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		return IsLegal(Data_Str, l_String);
	}

	public static boolean IsMobileNO(String Data_Str) {
		// Eleven digits: 1, then 3, 4, 5, 7 or 8, then nine more; 13812345678 passes, 12012345678
		// fails.
		String l_String = "^[1][34578]\\d{9}$";
		return IsLegal(Data_Str, l_String);
	}

	public static boolean isNormalStr(String Data_Str) {
		// Letters, digits, _ and @ only, with lookaheads rejecting a leading or trailing
		// underscore: a_b@c passes, _ab and ab_ fail.
		String l_String = "^(?!_)(?!.*?_$)[a-zA-Z0-9_@]+$";
		return IsLegal(Data_Str, l_String);
	}

	public static boolean isNormalPsw(String Data_Str) {
		// Length must be 6 to 30 inclusive, each character from the class's ranges.
		String l_String = "^[a-zA-Z0-9\\x00-\\x19\\x21-\\xff]{6,30}$";
		return IsLegal(Data_Str, l_String);
	}

	/**
	 * Lowercase 32-character hex, or null on failure. b & 0xff lifts a negative byte into 0..255
	 * so %02x prints two digits: byte -1 gives ff.
	 */
	public static String ToMD5(byte[] source) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			StringBuffer buf = new StringBuffer();
			for (byte b : tmp) {
				buf.append(String.format("%02x", b & 0xff));
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Same output as ToMD5, but over str encoded with the platform default charset; null on
	 * failure, including a null str.
	 */
	public static String GetSign(String str) {
		MessageDigest messageDigest = null;
		try {
			StringBuffer sb = new StringBuffer();
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes());
			byte[] byteArray = messageDigest.digest();
			for (int i = 0; i < byteArray.length; i++) {
				int x = byteArray[i];
				// Byte -16 becomes 240, printed f0; byte 10 is below 16, so a 0 precedes a to give
				// 0a.
				if (x < 0)
					x += 256;
				if (x < 16)
					sb.append("0");
				sb.append(Integer.toHexString(x));

			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String InputStreamToString(InputStream in) throws IOException {
		StringBuilder out = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		String line;
		// readLine drops line terminators, so lines run together: a, newline, b yields ab.
		// Decoding uses the default charset, and the stream is left open.
		while ((line = rd.readLine()) != null) {
			out.append(line);
		}
		return out.toString();
	}

	/**
	 * 判断是否是WIFI网络
	 */
	public static boolean IsWifi(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectMgr.getActiveNetworkInfo();
		return (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 
	 * 得到手机型号
	 * 
	 */
	public static String getPhoneModel() {
		String model = Build.MODEL;
		return model;
	}

	/**
	 * 
	 * 得到系统的版本
	 * 
	 */

	public static String getPhoneSdk() {
		String sdk = Build.VERSION.SDK;
		return sdk;
	}

	/**
	 * 
	 * 得到系统版本号
	 */

	public static String getPhoneOsvers() {
		String osvers = Build.VERSION.RELEASE;
		return osvers;
	}
	public static String getLorronorSDKFrom(Context context){
		String sdkfrom = context.getString(LorronorResource.GetString(context,"sdk_from"));
		// Only an empty resource value reaches the 100000 default; a missing name gives id 0,
		// which getString rejects by throwing.
		if(sdkfrom == null || sdkfrom.equals(""))
		{
			sdkfrom = "100000";
		}
		
		return sdkfrom;
	}
	/**
	 * 获取唯一uuid
	 * @param context
	 * @return
	 */
	
	public static String getPhoneUUID(final Context context){
				
			// The worker only sets adVertId to an empty string; the log below may run before that
			// and show an earlier value.
			Runnable getIdRunnable = new getIdRunnable(context);
			Thread thread = new Thread(getIdRunnable);		
			thread.start();
			Log.e(tag, " getIdRunnable = adVertId == "+adVertId);
			String androidId = null;
			String macId = null;
			String otherId = null;
			// The worker takes no lock, so this block does not wait for it; the sleep is the only
			// delay. An interrupt skips all three lookups, leaving them null.
			synchronized(getIdRunnable)
			{
				try {
					Thread.sleep(1000);
					androidId = getAndroidId(context);
					macId = getMac(context);
					otherId = getIdOtherFun(context);
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
			}
			
			String finalUuid = null;

			// The first non-null, non-empty value wins in the order adVertId, Android ID, Wi-Fi
			// MAC, telephony UUID; null if none qualify.
			if(adVertId != null && !adVertId.equals(""))
			{
				Log.e(tag, " adVertId == "+adVertId);
				finalUuid = adVertId;
			}
			else if(androidId != null && !androidId.equals(""))
			{
				Log.e(tag, " androidId == "+androidId);
				finalUuid =androidId;
			}
			else if(macId != null && !macId.equals(""))
			{
				Log.e(tag, " macId == "+macId);
				finalUuid = macId;
			}
			else if(otherId != null && !otherId.equals(""))
			{
				Log.e(tag, " otherId == "+otherId);
				finalUuid = otherId;
			}
			Log.e(tag, "finalUuid ==== "+finalUuid);
			return finalUuid;
		
	}
	public static class getIdRunnable implements Runnable {
		Context context;
		public getIdRunnable(Context context) {
			this.context = context;
		}
		@Override
		public void run() {
			Log.e(tag, " RunnableRunnableRunnable "+adVertId);
			adVertId ="";
		} 
	}
	
	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括wifi,net等连接的管理）
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False without the service, an active network, availability, or a CONNECTED state;
		// CONNECTING, for example, gives false.
		if (cwjManager != null) {
			// 获取网络连接管理的对象
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {

				if (info.getState() == NetworkInfo.State.CONNECTED) {
					// 判断当前网络是否已经连接
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getAndroidId(Context context){
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}

	public static String getMac(Context mContext){
		String macAddress=null;
		WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		macAddress = wifiInfo.getMacAddress(); 
		return macAddress;
	}
	
	public static String getIdOtherFun(Context context){
		// context must be a ContextWrapper such as an Activity or Application, or the cast throws.
		final TelephonyManager tm = (TelephonyManager) ((ContextWrapper) context).getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
		final String tmDevice, tmSerial, androidId;  
		tmDevice = "" + tm.getDeviceId();  
		tmSerial = "" + tm.getSimSerialNumber();  
		androidId = "" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);  
		 
		// Prefixing with "" turns a null id into the text null, so it still hashes. The high 64
		// bits are the Android ID hash; the low 64 hold the device id hash shifted into the top
		// 32, OR-ed with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
		String uniqueId = deviceUuid.toString();  
		return uniqueId;
	}
	
	
	/**
	 * 路径过滤，判断url是否为SDK服务器接口
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean checkUrl(Context context,String url){
		
		String lorronor_regist_url = context.getString(LorronorResource.GetString(context,"lorronor_regist_url"));
		String lorronor_phoneCode_url = context.getString(LorronorResource.GetString(context,"lorronor_phoneCode_url"));
		String lorronor_login_url = context.getString(LorronorResource.GetString(context,"lorronor_login_url"));
		String lorronor_quickLogin_url = context.getString(LorronorResource.GetString(context,"lorronor_quickLogin_url"));
		String lorronor_bindUser_url = context.getString(LorronorResource.GetString(context,"lorronor_bindUser_url"));
		String lorronor_getUserInfo_url = context.getString(LorronorResource.GetString(context,"lorronor_getUserInfo_url"));
		String lorronor_pay_url = context.getString(LorronorResource.GetString(context,"lorronor_pay_url"));
		
		// Exact, case-sensitive equality with seven URL resources, so a trailing slash or query
		// string gives false. url must be non-null.
		if(url.equals(lorronor_regist_url) || url.equals(lorronor_phoneCode_url) || 
				url.equals(lorronor_login_url) || url.equals(lorronor_quickLogin_url)
				|| url.equals(lorronor_bindUser_url)  || url.equals(lorronor_getUserInfo_url) || url.equals(lorronor_pay_url))
		{
			return true;
		}
		
		return false;
	}
	
	
	public static String getLogicChannel(Context context, String prefix) {

		ZipFile zipfile = null;
		try {

			ApplicationInfo appinfo = context.getApplicationInfo();
			String sourceDir = appinfo.sourceDir;
			// Prefix match on the full entry name, first hit in zip order: prefix channel matches
			// META-INF/channel_abc_1.
			String key = "META-INF/" + prefix;
			String ret = "";
			ZipEntry entry = null;
			try {
				// A failure opening or scanning the APK is printed and yields null.
				zipfile = new ZipFile(sourceDir);
				Enumeration<? extends ZipEntry> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					entry = entries.nextElement();
					String entryName = entry.getName();
					if (entryName.startsWith(key)) {
						ret = entryName;
						break;
					}
				}
				if (TextUtils.isEmpty(ret))
					return null;
				// Splitting META-INF/channel_abc_1 gives META-INF/channel first, so abc_1 is
				// returned with later underscores kept. No underscore, or only a trailing one
				// (split drops trailing empties), returns null.
				String[] split = ret.split("_");
				if ((split != null) && (split.length >= 2)) {
					// 渠道号为第一个"_"之后的部分
					return ret.substring(split[0].length() + 1);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			// Runs on every path, including the early returns, so an opened APK zip is closed.
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取本机ip地址
	 * @return
	 */
	public static String getLocalHostIp()
	{
		String ipaddress = "";
		try
		{
			Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
		    while(en.hasMoreElements())
		    {
		         NetworkInterface nif = en.nextElement();
		         Enumeration<InetAddress> inet = nif.getInetAddresses();
		         while(inet.hasMoreElements())
		         {
		              InetAddress ip = inet.nextElement();
		              // First non-loopback IPv4 address in interface order; IPv6 is skipped. The
		              // result is an empty string if none is found or listing fails.
		              if(!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())){
		                   Log.e(tag,ip.getHostAddress());
		                   ipaddress = ip.getHostAddress();
		                   return ipaddress;
		              }
		         }
		    }
		}
		catch(SocketException e)
		{
			Log.e(tag, "获取本机ip地址失败");
			e.printStackTrace();
		}
		return ipaddress; 
	}
	
	public static String getNetIp()
	{
		Runnable getNetIP = new getnetIPRunnable();
		Thread thread = new Thread(getNetIP);		
		thread.start();
		
		// Same one-second wait as getPhoneUUID; netIP may still be unset or hold an earlier call's
		// result.
		synchronized(getNetIP)
		{
			try {				
				Thread.sleep(1000);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
		}
		
		// Null and empty both become the empty string, so the result is never null.
		if(netIP != null && !netIP.equals("") )
		{
			return netIP;
		}
		else
		{
			return "";
		}
	}
	
	public static class getnetIPRunnable implements Runnable {
		@Override
		public void run() 
		{
			HttpURLConnection httpConn = null;
			try {
				URL infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");  
				URLConnection conn = infoUrl.openConnection();  
				httpConn = (HttpURLConnection) conn;  
				int responseCode = httpConn.getResponseCode();  
				// Only a 200 response changes netIP; other statuses and IO failures leave it as it
				// was.
				if (responseCode == HttpURLConnection.HTTP_OK) {  
				    
				    InputStream inStream = httpConn.getInputStream();  
				    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
				    StringBuilder sb = new StringBuilder();  
				    String line = null;  
				    String ip = null;
				    while ((line = reader.readLine()) != null) {  
				        sb.append(line + "\n");  
				    }  
				    inStream.close();  
				      
				    // 从反馈的结果中提取出IP地址  
				    int start = sb.indexOf("{");  
				    int end = sb.indexOf("}");  
				    // Takes the text from the first "{" to the first "}". If either is missing,
				    // json stays null and netIP is left null.
				    String json = (start >= 0 && end > start) ? sb.substring(start, end+1) : null;
				    if (json != null) {  
				        try {  
				            JSONObject jObject = new JSONObject(json);  
				            ip = jObject.optString("cip"); 
				        } catch (JSONException e) {  
				            e.printStackTrace();  
				        }  
				    } 
				    netIP = ip;
				    Log.i(tag, " getnetIPRunnable "+ netIP);
				}  
			} catch (MalformedURLException e) {  
				Log.e(tag, "获取外网ip地址失败");
				e.printStackTrace();  
			} catch (IOException e) {  
				Log.e(tag, "获取外网ip地址失败");
				e.printStackTrace();  
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			
		} 
	}
}
