/*
 * Forgot-password help screen: a back button closes it, and a second button opens a chat link to a
 * service account whose label and number come from string resources. It also has network routines
 * that register or reset an account (RegFunc) and request a phone verification code (phoneCode).
 * Each routine builds a form signed with MD5, posts it and parses a JSON reply whose "state" field
 * decides the outcome. The routines are wrapped in RegRunnable and phoneCodeRunnable so they can
 * run on a worker thread, and they report through ShowToastInThread, which posts Messages to the
 * handler field so toasts show on the activity's own thread. A second handler, regHandler, cancels
 * the timer or closes the screen when given LoginHandleType codes.
 */
package com.lorronor.sdk.changpwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the toast, password-check and keyboard hooks of LorronorLRActivity, and is the click
 * listener for the three buttons wired in InitBtn.
 */
public class ServiceChangPwdActivity extends LorronorLRActivity implements View.OnClickListener {

	/**
	 * Log tag passed to every Log.e call in this class.
	 */
	String tag = "ServiceChangPwdActivity";
	// 服务器qq
	String serviceQQ;
	/**
	 * Label shown in front of serviceQQ on the title button; serviceQQ alone also becomes the uin
	 * in the chat link built in onClick.
	 */
	String serviceText;
	
	// 定时器
	private Timer timer;
	/**
	 * Only regHandler's setOverCodeMsg case touches these two fields, cancelling each one that is
	 * non-null.
	 */
	private TimerTask timerTask;

	// 用户账户名最大最小长度
	int userNameMaxLength;
	int userNameMinLength;

	// 用户密码名最大最小长度
	int userPswMaxLength;
	/**
	 * Inclusive bounds read from integer resources in InitBtn; IsLegalPsw accepts lengths from
	 * userPswMinLength to userPswMaxLength.
	 */
	int userPswMinLength;

	Button serviceBackBtn;
	Button serviceFriendBtn;
	// 服务器号码
	Button serviceTitleBtn;
	// 计数
	int count = 0;

	/**
	 * Set to this in onCreate before InitBtn runs, because every resource lookup in InitBtn passes
	 * it.
	 */
	Activity context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕方向
		setRequestedOrientation(LorronorMgr.screenOrientation);
		// The layout must contain the three button ids InitBtn looks up, or findViewById returns
		// null and the setOnClickListener calls throw.
		setContentView(LorronorResource.GetLayout(this,
				"com_lorronor_service_forget_pwd"));
		context = this;
		InitBtn();
	}

	/**
	 * Finds the buttons by resource name and registers this activity as their listener. It sets
	 * the title text from two string resources and loads the length bounds.
	 */
	void InitBtn() {
		serviceBackBtn = (Button) findViewById(LorronorResource.GetID(context,
				"lorronor_forget_pwd_service_back_button"));
		serviceBackBtn.setOnClickListener(this);
		
		serviceFriendBtn = (Button) findViewById(LorronorResource.GetID(context,
				"lorronor_forget_service_friend_button"));
		serviceFriendBtn.setOnClickListener(this);
		 
		serviceTitleBtn = (Button) findViewById(LorronorResource.GetID(context,
				"lorronor_forget_service_friend_title_text"));
		serviceText = this.getString(LorronorResource.GetString(context,
				"lorronor_forget_service_friend_qq"));
		serviceQQ = this.getString(LorronorResource.GetString(context,
				"lorronor_forget_service_talk_qq"));
		// 服务器qq号码
		serviceTitleBtn.setText(serviceText + serviceQQ);
		serviceTitleBtn.setOnClickListener(this);

		userNameMinLength = this.getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_name_min_length"));
		userNameMaxLength = this.getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_name_max_length"));
		userPswMinLength = this.getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_min_length"));
		userPswMaxLength = this.getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_max_length"));
	}

	/**
	 * Handles screen-control messages; msg.what must be a LoginHandleType ordinal.
	 */
	@SuppressLint("HandlerLeak")
	Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Maps the ordinal back to the enum; for example what = 2 gives close, while a value
			// outside 0 to 4 makes GetValue throw ArrayIndexOutOfBoundsException.
			LoginHandleType handleType = LoginHandleType.GetValue(msg.what);
			switch (handleType) {
			case setOverCodeMsg://停止计时器		
				// With these null checks, the message does nothing when no timer or task is set.
				if (timer != null) {
					timer.cancel();
				}				
				if (timerTask != null) {
					timerTask.cancel();
				}
				break;
			case close:
				Close();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Ordinals are sent as Message.what, so reordering or inserting constants changes what each
	 * number means.
	 */
	public enum LoginHandleType {
		// 获取验证码
		setCodeBtnMsg,
		// 验证码获取完毕
		setOverCodeMsg,
		// 关闭窗口
		close,

		// 隐藏账户登录按钮
		hideQuickLogin,

		// 快速登录失败
		fbLoginFail;

		/**
		 * Indexes values() directly with no range check.
		 */
		public static LoginHandleType GetValue(int ordinal) {
			return LoginHandleType.values()[ordinal];
		}
	}

	// 注册/重置密码线程 ： 账号名 密码 验证码
	class RegRunnable implements Runnable {
		String name;
		String psw;
		String code;
		String mode;
		/**
		 * Holds the arguments so run() can pass them to RegFunc on whichever thread executes it.
		 */
		public RegRunnable(String name, String psw, String code, String mode) { 
			this.name = name;
			this.psw = psw;
			this.code = code;
			this.mode = mode;
		}
		@Override
		public void run() {
			// RegFunc blocks on the network call, so the log line runs only after the reply has
			// been handled.
			RegFunc(name, psw, code, mode);
			Log.e(tag, name + code + " @@ " + mode );
		}
	}

	/**
	 * 注册函数
	 * 
	 * @param passport
	 * @param Pwd
	 * @param code
	 * @param mode
	 */
	@SuppressLint("DefaultLocale")
	void RegFunc(String passport, String Pwd, String code, String mode) {
		// The signature string joins values in the alphabetical order of their form keys (appid,
		// appvers, code, device, deviceuuid, fun, mode, os, osvers, passport, pwd, source, time)
		// and ends with appSecret, which itself is never sent. Changing either order changes the
		// MD5 digest. time is whole seconds; for example 12345678 ms becomes "12345".
		HttpClient httpclient = new DefaultHttpClient();
		// 提交的地址
		String URL = this.getString(LorronorResource.GetString(context,
				"lorronor_regist_url"));

		// 游戏id
		String appid = LorronorMgr.apppid;
		// 游戏版本
		String appvers = this.getString(LorronorResource.GetString(context,
				"appvers"));
		// 来源
		String source = LorronorMgr.source;
		// 手机品牌
		String device = LorronorTools.getPhoneModel();
		// 手机唯一码
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		// 方法名
		String fun = this.getString(LorronorResource
				.GetString(context, "lorronor_reg_fun"));
		// 手机类型
		String os = this.getString(LorronorResource.GetString(context,
				"lorronor_getPhone_os"));
		// 手机系统版本
		String osvers = LorronorTools.getPhoneOsvers();
		// 现在时间
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		// 密钥
		String appSecret = LorronorMgr.appSecret;
		// 签名原串
		String originStr = appid + appvers + code + device
				+ deviceuuid + fun + mode + os
				+ osvers + passport + Pwd
				+ source + time + appSecret;

		// 加密后字段
		String sign = LorronorTools.ToMD5(originStr.getBytes());

		// A missing JSON key throws JSONException. A non-numeric state throws
		// NumberFormatException, which the RuntimeException branch catches.
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("passport", passport));
			nameValuePairs.add(new BasicNameValuePair("pwd", Pwd));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("mode", mode));
			nameValuePairs.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			nameValuePairs.add(new BasicNameValuePair("sign", sign
					.toLowerCase(Locale.getDefault())));

			// The returned text is parsed as one JSON object; a body that is not JSON throws
			// JSONException.
			String result = LorronorHttpClient.Post(URL, nameValuePairs);
			Log.e(tag, "result = " + result );
			JSONObject jsonData = new JSONObject(result);
			// 状态
			int state = Integer.parseInt(jsonData.getString("state"));

			// 失败
			if (state != 0) {
				// On a non-zero state the server message is shown, loading is hidden and OnRegFail
				// gets the message; the screen stays open.
				String message = jsonData.getString("message");
				// 提示
				ShowToastInThread(HandlerType.tipstr, message);
				// 取消进度条
				LorronorDialogMgr.HideLoading();
				// 提交注册失败信息
				LorronorMgr.onReg.OnRegFail(message);
				Log.e(tag, " | @@@ | fail state != 0"+message);
			} 
			else {
				//拿到提示和用户验证信息
				String message = jsonData.getString("message");
				// Success requires a data object with token and expire. If either is missing, a
				// JSONException sends control to the failure branch even though state was 0.
				JSONObject data = jsonData.getJSONObject("data");
				// 用户 token
				String token = data.getString("token");
				// 时间有效期
				String expire = data.getString("expire");
				 
				Log.e(tag, " | @@@ | " + expire);
				//客户端提示
				ShowToastInThread(HandlerType.tipstr, message);
				//提交注册信息到游戏方
				LorronorMgr.onReg.OnRegSuccess(token, expire);
				//取消进度条
				LorronorDialogMgr.HideLoading();
				//关闭注册界面
				Close();
			}
			
		} 
		catch (RuntimeException e) {
			e.printStackTrace();
			// Both catch branches show and report the same failure resource string. The finally
			// block still runs after their return.
			ShowToastInThread(
					HandlerType.tipstr,
					this.getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_fail")));
			Log.e(tag, " | @@@ | RuntimeException" );
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onReg.OnRegFail(this.getString(LorronorResource.GetString(context, "lorronor_tip_reg_register_fail")));
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException" );
			ShowToastInThread(
					HandlerType.tipstr,
					this.getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_fail")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onReg.OnRegFail(this.getString(LorronorResource.GetString(context, "lorronor_tip_reg_register_fail")));
			return;
		}finally {
			// 断开连接
			httpclient.getConnectionManager().shutdown();
		}
	}
 

	/**
	 * 提示类型
	 */
	public enum HandlerType {
		// 提示内容
		tipstr,
		// 提示ID
		tipid;

		/**
		 * tipstr is ordinal 0 and tipid is 1; these are the what values handler switches on.
		 */
		public static HandlerType GetValue(int ordinal) {
			return HandlerType.values()[ordinal];
		}
	}

	/**
	 * Shows toasts for messages posted by ShowToastInThread; it is bound to the thread that built
	 * the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandlerType handleType = HandlerType.GetValue(msg.what);
			Bundle data = msg.getData();

			String msgStr;
			switch (handleType) {
			case tipstr:
				// The bundle key is the enum name, the same key ShowToastInThread stores under;
				// for example a tipstr message is read from key "tipstr".
				msgStr = data.getString(HandlerType.tipstr.name());
				ShowToast(msgStr);
				break;

			case tipid:
				int msgId = data.getInt(HandlerType.tipid.name());
				ShowToast(msgId);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取验证码函数
	 */
	void getPhoneCode(){
		// Only shows the loading dialog; phoneCode hides it on each of its exit paths.
		LorronorDialogMgr.ShowLoading(context);
	}
	/**
	 * 获取验证码线程
	 */
	class phoneCodeRunnable implements Runnable {
		String phonePassport;
		/**
		 * Stores the mobile number that run() hands to phoneCode.
		 */
		public phoneCodeRunnable(String phonePassport) {
			this.phonePassport = phonePassport;
		}
		@Override
		public void run() {
			phoneCode(phonePassport);
			Log.e(tag, " @@phoneCodeRunnable " + phonePassport );
		}
	}
	@SuppressLint("DefaultLocale")
	void phoneCode(String mobile) {
		// Signed the same way as RegFunc, with keys in alphabetical order: appid, appvers, device,
		// deviceuuid, fun, mobile, opt, os, osvers, time, then appSecret.
		HttpClient httpclient = new DefaultHttpClient();
		// 提交的地址
		String URL = this.getString(LorronorResource.GetString(context,
				"lorronor_phoneCode_url"));

		// 游戏id
		String appid = LorronorMgr.apppid;
		// 游戏版本
		String appvers = this.getString(LorronorResource.GetString(context,
				"appvers"));
		// 手机品牌
		String device = LorronorTools.getPhoneModel();
		// 手机唯一码
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		// 方法名
		String fun = this.getString(LorronorResource.GetString(context,
				"lorronor_phoneCode_fun"));
		// 手机类型
		String os = this.getString(LorronorResource.GetString(context,
				"lorronor_getPhone_os"));
		// 手机系统版本
		String osvers = LorronorTools.getPhoneOsvers();
		// 现在时间
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		// 密钥
		String appSecret = LorronorMgr.appSecret;
		// The same resource value goes into both the signature and the "opt" form field.
		String optionType = this.getString(LorronorResource.GetString(context, "lorronor_user_forget_pwd"));
		// 签名原串
		String originStr = appid + appvers
				+ device + deviceuuid + fun + mobile
				+ optionType + os + osvers
				+ time + appSecret;

		// 加密后字段
		String sign = LorronorTools.ToMD5(originStr.getBytes());

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("opt", optionType));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			nameValuePairs.add(new BasicNameValuePair("sign", sign
					.toLowerCase(Locale.getDefault())));

			String result = LorronorHttpClient.Post(URL, nameValuePairs);
			JSONObject jsonData = new JSONObject(result);
			// 状态
			int state = Integer.parseInt(jsonData.getString("state"));

			// 失败
			if (state != 0) {
				// Neither outcome closes the screen or calls a listener; both only show the server
				// message and hide loading.
				String message = jsonData.getString("message");
				// 提示
				ShowToastInThread(HandlerType.tipstr, message);
				// 取消进度条
				LorronorDialogMgr.HideLoading();
				Log.e(tag, " | @@@ | state != 0 ");
			} 
			else {
				//拿到提示信息
				String message = jsonData.getString("message");		
				//客户端提示
				ShowToastInThread(HandlerType.tipstr, message);
				Log.e(tag, " | @@@ | SUCCESS " );
				//取消进度条
				LorronorDialogMgr.HideLoading();
			}
		} 
		catch (RuntimeException e) {
			// Both catch branches show the same error_777 string resource.
			e.printStackTrace();
			Log.e(tag, " | @@@ | RuntimeException ");
			ShowToastInThread(
					HandlerType.tipstr,
					this.getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException ");
			ShowToastInThread(
					HandlerType.tipstr,
					this.getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();
			return;
		}finally {
			// 断开连接
			httpclient.getConnectionManager().shutdown();
		}
	}

	public void startCount() {
	}

	@Override
	public void onClick(View v) { 
		// Ids are compared with runtime lookups of the names InitBtn used; a click on the title
		// button matches neither branch.
		int id = v.getId();
		 
		if (id == LorronorResource.GetID(context,
			"lorronor_forget_pwd_service_back_button")) {
			Close();
		}
		else if (id == LorronorResource.GetID(context,
			"lorronor_forget_service_friend_button")) {
			try{
			    // serviceQQ becomes the uin parameter of the chat URI. If no installed app handles
			    // that scheme, startActivity throws ActivityNotFoundException and the catch shows
			    // an error toast instead.
			    String url = "mqqwpa://im/chat?chat_type=wpa&uin="+serviceQQ;
				Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    startActivity(intent1);
		    	} catch(Exception e){
		    		//客户端提示无法打开QQ会话
		    		ShowToast(this.getString(LorronorResource.GetString(context, "lorronor_forget_service_qq_error")));
		    	}
			// Runs whether or not the chat opened.
			HideInput(v);
		} 
	}
	/**
	 * 提示错误信息
	 * 
	 * @param message
	 */
	@Override
	protected void ShowToast(String message) {
		// Uses LorronorMgr.context, not this activity, as the toast context.
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示错误信息
	 * 
	 * @param messageID
	 */
	@Override
	protected void ShowToast(int messageID) {
		// messageID must be a string resource id; an unknown id makes makeText throw
		// Resources.NotFoundException.
		Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检查密码合法性规则
	 * 
	 * @param userPsw
	 *            密码
	 * @return true 合法/false 非法
	 */
	@Override
	protected boolean IsLegalPsw(String userPsw) {
		// Example with min 6 and max 20: "abc" (length 3) shows the too-short tip formatted with 6
		// and returns false. A 21-character password shows the too-long tip with 20, and lengths 6
		// to 20 return true. A null password throws NullPointerException.
		boolean legal = false;
		String msg;

		// 密码过短
		if (userPsw.length() < userPswMinLength) {
			msg = context.getString(LorronorResource.GetString(context,
					"lorronor_tip_login_psw_null"));
			String tip = String.format(msg, userPswMinLength);
			ShowToast(tip);
			// 密码过长
		} else if (userPsw.length() > userPswMaxLength) {
			msg = context.getString(LorronorResource.GetString(context,
					"lorronor_tip_login_psw_long"));
			String tip = String.format(msg, userPswMaxLength);
			ShowToast(tip);
		} else {
			legal = true;
		}
		return legal;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	@Override
	protected void HideInput(View view) {
		InputMethodManager imm = (InputMethodManager)  
                context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        // The keyboard is hidden only when the input method reports it is active.
        if (imm.isActive()) {  
            imm.hideSoftInputFromWindow(view.getWindowToken() , 0);  
        }
	}
	//使用多线程，显示内容。因为注册接口用的多线程，需要转换一下才能调到UI线程操作
	protected void ShowToastInThread(HandlerType hType, String message) {
		// A message equal to this fixed literal produces no toast. message must be non-null, or
		// equals throws NullPointerException.
		if( ! message.equals("请求成功") ){
			// what carries the enum ordinal and the bundle key is the enum name, matching how
			// handler decodes them; the two must stay in step.
			Message msg = new Message();
			msg.what = hType.ordinal();
			Bundle bundle = new Bundle();
			bundle.putString(hType.name(), message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Variant for string resource ids; it has no filtering and is read back in handler's tipid
	 * case.
	 */
	protected void ShowToastInThread(HandlerType hType, int id) {
		Message msg = new Message();
		msg.what = hType.ordinal();
		Bundle bundle = new Bundle();
		bundle.putInt(hType.name(), id);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
