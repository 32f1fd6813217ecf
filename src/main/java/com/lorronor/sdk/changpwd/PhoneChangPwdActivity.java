/*
 * Runs a forgot-password screen in which the user asks for an SMS or voice code for a phone number
 * and then submits a new password with that code. Each request is checked on the UI thread, then
 * signed and posted on a worker thread. Results come back to the UI thread as toasts through the
 * handler field. A successful SMS request starts a 60-second countdown that locks the code button.
 * A successful reset notifies LorronorMgr.onResetPwd and closes the screen.
 */
package com.lorronor.sdk.changpwd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronor.sdk.LorronorPhoneVoiceCode;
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

public class PhoneChangPwdActivity extends LorronorLRActivity implements View.OnClickListener  {

	/**
	 * Requests an SMS code; TimeCount disables it and rewrites its label during the countdown.
	 */
	Button forgetPhoneCodeBtn;
	Button forgetPhonebutton;
	Button forgetPhoneGoBack;

	/**
	 * Set in onCreate before InitBtn, because every resource lookup and view lookup in InitBtn
	 * goes through it.
	 */
	Activity context;

	EditText editForgetPhoneNumber;
	EditText editForgetPhoneCode;
	EditText editForgetPhonePassword;

	String tag = "PhoneChangPwdActivity";
	/**
	 * Read from integer resources in InitBtn; IsLegalPsw checks the password pair as inclusive
	 * bounds.
	 */
	int userNameMinLength;
	int userNameMaxLength;
	int userPswMinLength;
	int userPswMaxLength;
	/**
	 * 60000 ms in total with a tick every 1000 ms; it is started only after the server accepts an
	 * SMS code request in phoneCode.
	 */
	TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	TextView phoneForgetCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation comes from shared SDK state, so it must be set before this screen is
		// opened.
		setRequestedOrientation(LorronorMgr.screenOrientation);

		setContentView(LorronorResource.GetLayout(this,
				"com_lorronor_phone_forgetpwd"));
		context = this;

		
		// Needs both the layout and context to be in place, or findViewById and the resource
		// lookups inside it cannot resolve.
		InitBtn();

	

	}

	@Override
	protected void onDestroy() {
		// 离开界面时停止倒计时
		time.cancel();
		// Cancelling first stops later onTick or onFinish calls from touching this activity's
		// button after it is gone.
		super.onDestroy();
	}

	void InitBtn() {

		forgetPhoneCodeBtn = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_phone_codeget_button"));
		forgetPhoneCodeBtn.setOnClickListener(this);

		forgetPhonebutton = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_Phone_button"));
		forgetPhonebutton.setOnClickListener(this);

		forgetPhoneGoBack = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_phone_go_back"));
		forgetPhoneGoBack.setOnClickListener(this);

		
		

		phoneForgetCode = (TextView) findViewById(LorronorResource.GetID(this,
				"phoneForgetCode"));
		phoneForgetCode.setOnClickListener(this);

		editForgetPhoneNumber = (EditText) findViewById(LorronorResource.GetID(
				context, "editForgetPhoneNumber"));
		editForgetPhoneCode = (EditText) findViewById(LorronorResource.GetID(
				context, "editForgetPhoneCode"));
		editForgetPhonePassword = (EditText) findViewById(LorronorResource.GetID(
				context, "editForgetPhonePassword"));

		// Resource names are turned into integer resource ids by LorronorResource, then read as
		// integers; a missing name fails here at startup.
		userNameMinLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_name_min_length"));
		userNameMaxLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_name_max_length"));
		userPswMinLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_psw_min_length"));
		userPswMaxLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_psw_max_length"));

	}

	void resetFromPhone() {
		String forgetPhonePassport = editForgetPhoneNumber.getText().toString();
		String forgetPhonePwd = editForgetPhonePassword.getText().toString() ;
		String forgetPhoneCode = editForgetPhoneCode.getText().toString();
		// The mode is fixed for phone-based resets; it is both posted and folded into the
		// signature.
		String mode = "2";

		// Only the phone number and the password length are checked here; the code field is sent
		// as typed, even if it is empty.
		if (!LorronorTools.IsMobileNO(forgetPhonePassport)) {

			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_phone_error")));
		} else if (!IsLegalPsw(forgetPhonePwd)) {
			
			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_input_error")));
		} else

		{
			// The loading dialog stays up until ChangPwdFunc hides it on every result path,
			// including both exception handlers.
			LorronorDialogMgr.ShowLoading(context);
			Runnable runnable = new ResetPwdRunnable(forgetPhonePassport,
					forgetPhonePwd, forgetPhoneCode, mode);
			new Thread(runnable).start();
		}

	}

	void ChangPwdFunc(String passport, String Pwd, String code, String mode) {
		HttpClient httpclient = new DefaultHttpClient();

		String URL = getString(LorronorResource.GetString(context,
				"lorronor_changPwd_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context,
				"appvers"));
		String bind = passport;
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String fun = getString(LorronorResource.GetString(context,
				"lorronor_resetPwd_fun"));
		String os = getString(LorronorResource.GetString(context,
				"lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		// Unix time in whole seconds, e.g. 123456789 ms becomes "123456"; Locale.US keeps the
		// digits ASCII for the signature.
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);

		String appSecret = LorronorMgr.appSecret;
		// The values are joined in alphabetical order of their parameter names (appid, appvers,
		// bind, code, device, deviceuuid, fun, mode, os, osvers, pwd, time), with the app secret
		// appended last. The secret is signed but never posted, so any new parameter must be
		// placed in this order as well.
		String originStr = appid + appvers + bind + code + device
				+ deviceuuid + fun + mode + os
				+ osvers + Pwd + time
				+ appSecret;

		// The MD5 digest is lowercased before it is sent, so the server compares it against a
		// lowercase hex string.
		String sign = LorronorTools.ToMD5(originStr.getBytes());

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("bind", passport));
			nameValuePairs.add(new BasicNameValuePair("pwd", Pwd));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("mode", mode));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));

			nameValuePairs.add(new BasicNameValuePair("time", time));
			nameValuePairs.add(new BasicNameValuePair("sign", sign
					.toLowerCase(Locale.getDefault())));

			String result = LorronorHttpClient.Post(URL, nameValuePairs);
			Log.e(tag, "result = " + result);
			JSONObject jsonData = new JSONObject(result);
			// The state arrives as a string; a non-numeric value throws NumberFormatException,
			// which the RuntimeException handler below catches as a failure.
			int state = Integer.parseInt(jsonData.getString("state"));
			// Any non-zero state is a failure: the server's message is toasted, the dialog hidden
			// and OnResetFail called; the screen stays open for another try.
			if (state != 0) {
				 String message = jsonData.getString("message");
				  ShowToastInThread( HandlerType.tipstr,message);
				  LorronorDialogMgr.HideLoading();
				  LorronorMgr.onResetPwd.OnResetFail(message);

					Log.e(tag, " | @@@ | fail state != 0" + message);
			} else {
				String message = jsonData.getString("message");
				ShowToastInThread( HandlerType.tipstr,message);
				
				LorronorMgr.onResetPwd.OnResetSuccess(message);
				
				LorronorDialogMgr.HideLoading();
				
				// Close runs only on success, after the callback and after the dialog is hidden.
				Close();
			}

		} catch (RuntimeException e) {

			e.printStackTrace();
			ShowToastInThread( HandlerType.tipstr,getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_register_fail")));
			Log.e(tag, " | @@@ | RuntimeException");
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onResetPwd.OnResetFail(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_register_fail")));
			
		} catch (JSONException e) {

			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException");
			ShowToastInThread( HandlerType.tipstr,getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_register_fail")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onResetPwd.OnResetFail(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_register_fail")));
			
		} finally {
			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
	};

	/**
	 * Logs the raw number, then checks it before showing loading, so an invalid number only
	 * produces a toast.
	 */
	void getPhoneCode() {
		String phonePassport = editForgetPhoneNumber.getText().toString();
		Log.e(tag, "phonePassport ==  === " + phonePassport);
		if (!LorronorTools.IsMobileNO(phonePassport)) {

			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_phone_error")));
		} else {
			LorronorDialogMgr.ShowLoading(context);
			Runnable runnable = new phoneCodeRunnable(phonePassport);
			new Thread(runnable).start();

		}

	}

	/**
	 * Carries the number onto a worker thread, because phoneCode blocks on the network.
	 */
	class phoneCodeRunnable implements Runnable {
		String phonePassport;

		public phoneCodeRunnable(String phonePassport) {

			this.phonePassport = phonePassport;
		}

		@Override
		public void run() {

			phoneCode(this.phonePassport);
			Log.e(tag, " @@phoneCodeRunnable " + phonePassport);
		}

	}

	void phoneCode(String mobile) {
		HttpClient httpclient = new DefaultHttpClient();

		String URL = getString(LorronorResource.GetString(context,
				"lorronor_phoneCode_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context,
				"appvers"));
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String fun = getString(LorronorResource.GetString(context,
				"lorronor_phoneCode_fun"));
		String os = getString(LorronorResource.GetString(context,
				"lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		String optionType = getString(LorronorResource.GetString(context,
				"lorronor_user_forget_pwd"));
		String appSecret = LorronorMgr.appSecret;
		// Same signing scheme as ChangPwdFunc, ordered by parameter name: appid, appvers, device,
		// deviceuuid, fun, mobile, opt, os, osvers, time, then the secret.
		String originStr = appid + appvers + device + deviceuuid + fun
				+ mobile + optionType + os + osvers
				+ time + appSecret;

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
			int state = Integer.parseInt(jsonData.getString("state"));
			// A rejected request only toasts and hides the dialog; the countdown is not started,
			// so the button stays usable.
			if (state != 0) {
				String message = jsonData.getString("message");
				ShowToastInThread( HandlerType.tipstr,message);
				LorronorDialogMgr.HideLoading();
				Log.e(tag, " | @@@ | state != 0 ");
				 

			} else {
				String message = jsonData.getString("message");

				// Starts the lockout countdown, then toasts the server message.
				this.time.start();
				ShowToastInThread( HandlerType.tipstr,message);
				Log.e(tag, " | @@@ | SUCCESS ");
				 
				LorronorDialogMgr.HideLoading();

			}

		} catch (RuntimeException e) {

			e.printStackTrace();
			Log.e(tag, " | @@@ | RuntimeException ");
			ShowToastInThread( HandlerType.tipstr,
			getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();

		} catch (JSONException e) {

			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException ");
			ShowToastInThread( HandlerType.tipstr,
			getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();

		} finally {
			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by name on each click and compared to the clicked view; a view not
		// matched here is ignored.
		if (id == LorronorResource.GetID(context, "lorronor_forget_Phone_button")) {

			// The keyboard is hidden only after the action has started its checks or request.
			resetFromPhone();
			HideInput(v);

		} else if (id == LorronorResource.GetID(context,
				"lorronor_forget_phone_codeget_button")) {
			getPhoneCode();
			HideInput(v);

		} else if (id == LorronorResource.GetID(context,
				"lorronor_forget_phone_go_back")) {

			Close();
			HideInput(v);

		} else if (id == LorronorResource.GetID(context, "phoneForgetCode")) {

			getPhonevoiceCode();
			HideInput(v);
		}

	}

	/**
	 * Captures the form values on the UI thread, so later edits to the fields do not change the
	 * request in flight.
	 */
	class ResetPwdRunnable implements Runnable {
		String forgetPhonePassport;
		String forgetPhonePwd;
		String forgetPhoneCode;
		String mode;

		public ResetPwdRunnable(String forgetPhonePassport, String forgetPhonePwd,
				String forgetPhoneCode, String mode) {

			this.forgetPhonePassport = forgetPhonePassport;
			this.forgetPhonePwd = forgetPhonePwd;
			this.forgetPhoneCode = forgetPhoneCode;
			this.mode = mode;

		}

		@Override
		public void run() {

			ChangPwdFunc(forgetPhonePassport, forgetPhonePwd, forgetPhoneCode,
					mode);

		}

	}

	/** 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the normal background, shows the text2 label and makes the button clickable
			// again.
			forgetPhoneCodeBtn
					.setBackgroundResource(LorronorResource.GetImage(context,
							"lorronor_get_phone_code_btn_normal"));
			forgetPhoneCodeBtn.setText(getString(LorronorResource.GetString(
					context, "lorronor_get_phone_code_text2")));
			forgetPhoneCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			forgetPhoneCodeBtn.setClickable(false);
			forgetPhoneCodeBtn.setBackgroundResource(LorronorResource.GetImage(
					context, "lorronor_getback_btn_gray"));

			forgetPhoneCodeBtn.setText(getString(LorronorResource.GetString(
					context, "lorronor_get_phone_code_text1"))
					+ millisUntilFinished / 1000);// 按钮显示倒计时
		}
	}

	/**
	 * The voice request goes through LorronorPhoneVoiceCode with this activity, and the loading
	 * dialog is shown right after that call returns.
	 */
	void getPhonevoiceCode() {

		String phonePassport = editForgetPhoneNumber.getText().toString();
		if (!LorronorTools.IsMobileNO(phonePassport)) {

			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_phone_error")));
		} else {

			LorronorPhoneVoiceCode.getPhoneVoiceCode(context, phonePassport);
			LorronorDialogMgr.ShowLoading(context);

		}

	}

	private Timer timer;
	private TimerTask timerTask ;
	 /**
	  * Decodes msg.what as a LoginHandleType ordinal: setOverCodeMsg cancels timer and timerTask
	  * if they are set, close closes the screen, and every other value is ignored.
	  */
	 Handler regHandler = new Handler() {
		 
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// An out-of-range what value throws ArrayIndexOutOfBoundsException from
				// values()[ordinal].
				LoginHandleType handleType = LoginHandleType.GetValue(msg.what);
				Bundle data = msg.getData();
				switch (handleType) {
				case setOverCodeMsg:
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
	 * Both overloads build the toast from the context held by LorronorMgr rather than from this
	 * activity.
	 */
	@Override
	protected void ShowToast(String message) {
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void ShowToast(int messageID) {
		Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT).show();

	}

	@Override
	protected boolean IsLegalPsw(String userPsw) {

		// Bounds are inclusive; with limits 6 and 16, a 5-character password shows the short tip
		// formatted with 6, a 17-character one shows the long tip formatted with 16, and lengths 6
		// to 16 pass.
		if (userPsw.length() < userPswMinLength) {
			String msg = context.getString(LorronorResource.GetString(context,
					"lorronor_tip_login_psw_null"));
			String tip = String.format(msg, userPswMinLength);
			ShowToast(tip);
			return false;
		} else if (userPsw.length() > userPswMaxLength) {
			String msg = context.getString(LorronorResource.GetString(context,
					"lorronor_tip_login_psw_long"));
			String tip = String.format(msg, userPswMaxLength);
			ShowToast(tip);
			return false;
		}

		return true;
	}
	@Override
	protected void HideInput(View view) {

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide request is skipped when the input method reports itself inactive.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}

	}
	/**
	 * The ordinal travels as Message.what and the name is used as the Bundle key, so the sender
	 * and the handler must use the same constant.
	 */
	public enum HandlerType {
		tipstr, tipid;

		public static HandlerType GetValue(int ordinal) {

			return HandlerType.values()[ordinal];
		}
	};

	// 提示信息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandlerType handleType = HandlerType.GetValue(msg.what);
			Bundle data = msg.getData();
			switch (handleType) {
			case tipstr:
				String msgStr = data.getString(HandlerType.tipstr.name());
				ShowToast(msgStr);

				break;
			case tipid:
				int msdID = data.getInt(HandlerType.tipid.name());
				ShowToast(msdID);

				break;

			default:
				break;
			}

		}
	};

	protected void ShowToastInThread(HandlerType hType, String message) {
		// A message that exactly equals this fixed literal is dropped, so that server reply
		// produces no toast.
		if(!message.equals("请求成功")){
			Message msg = new Message();
			msg.what = hType.ordinal();
			Bundle bundle = new Bundle();
			bundle.putString(hType.name(), message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}

	protected void ShowToastInThread(HandlerType hType, int id) {
		Message msg = new Message();
		msg.what = hType.ordinal();
		Bundle bundle = new Bundle();
		bundle.putInt(hType.name(), id);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}
	/**
	 * Ordinals run from 0 to 4 in declaration order; regHandler decodes msg.what against that
	 * order, so reordering the constants changes what each message does.
	 */
	public enum LoginHandleType {
		setCodeBtnMsg, setOverCodeMsg,close,hideQuickLogin,fbLoginFail;

		public static LoginHandleType GetValue(int ordinal) {

			return LoginHandleType.values()[ordinal];
		}
	};
	
	
	
	
}
