/*
 * Screen for resetting an account password by email: it checks the typed address, asks the server
 * to mail a verification code, then submits the address, the new password and that code. Each
 * network call runs on a new background thread as a signed form POST and parses a JSON reply whose
 * "state" is 0 on success. Background results come back to the user as toasts through a Handler
 * created with the activity, whose messages are handled on the thread that created it. A 60-second
 * countdown starts only after the server accepts a code request and locks the code button until it
 * ends. A reset result is reported to the SDK listener in LorronorMgr.onResetPwd.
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
 * Overrides the toast, password-length and keyboard hooks of LorronorLRActivity so they use this
 * screen's own bounds and views.
 */
public class EmailChangPwdActivity extends LorronorLRActivity implements
		View.OnClickListener {

	Activity context;
	Button forgetEmailbutton;
	Button forgetEmailCodeBtn;
	Button forgetEmailGoBack;
	EditText editForgetEmailNumber;
	EditText editForgetEmailCode;
	EditText editForgetEmailPassword;
	String tag = "EmailChangPwdActivity";

	/**
	 * Counts 60 000 ms in 1 000 ms steps, so onTick fires about once a second with the time left.
	 */
	TimeCount time = new TimeCount(60 * 1000, 1000);
	private Timer timer;
	private TimerTask timerTask;

	int userNameMinLength;// 最小长度
	int userNameMaxLength;
	int userPswMinLength;// 最小长度
	int userPswMaxLength;

	/**
	 * The ordinal is sent as Message.what, and the name is used as the Bundle key for the text or
	 * resource id.
	 */
	public enum HandlerType {
		tipstr, tipid;
		/**
		 * Turns a Message.what back into the constant; a value outside 0..1 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static HandlerType GetValue(int i) {
			return values()[i];
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation comes from the shared SDK setting before the layout is inflated.
		setRequestedOrientation(LorronorMgr.screenOrientation);
		setContentView(LorronorResource.GetLayout(this,"com_lorronor_email_forgetpwd"));
		// Must be set before InitBtn, which resolves several view ids and the length bounds
		// through this field.
		context = this;
		InitBtn();
	}

	/**
	 * Cancelling the countdown stops onTick and onFinish from changing the code button after the
	 * screen is gone.
	 */
	@Override
	protected void onDestroy() {
		// 离开界面时停止倒计时
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Wires all three buttons to onClick and loads the length bounds from integer resources; it
	 * must run after setContentView or findViewById finds nothing.
	 */
	void InitBtn() {
		forgetEmailCodeBtn = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_email_codeget_button"));
		forgetEmailCodeBtn.setOnClickListener(this);

		forgetEmailbutton = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_email_button"));
		forgetEmailbutton.setOnClickListener(this);

		forgetEmailGoBack = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_email_go_back"));
		forgetEmailGoBack.setOnClickListener(this);

		editForgetEmailNumber = (EditText) findViewById(LorronorResource.GetID(
				context, "editForgetEmailNumber"));
		editForgetEmailCode = (EditText) findViewById(LorronorResource.GetID(
				context, "editForgetEmailCode"));
		editForgetEmailPassword = (EditText) findViewById(LorronorResource.GetID(
				context, "editForgetEmailPassword"));

		// Bounds are read once here; IsLegalPsw compares against the password pair.
		userNameMinLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_name_min_length"));
		userNameMaxLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_name_max_length"));
		userPswMinLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_psw_min_length"));
		userPswMaxLength = getResources().getInteger(
				LorronorResource.GetInt(context, "lorronor_login_psw_max_length"));
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one problem is reported
	 * per tap: '@' present, full email check, password length, then a non-empty code.
	 */
	void resetFromEmail() {
		String forgetEmailPassport = editForgetEmailNumber.getText().toString();
		String forgetEmailPwd = editForgetEmailPassword.getText().toString();
		String forgetEmailCode = editForgetEmailCode.getText().toString();
		// A fixed mode is sent with the request and also goes into the signature.
		String mode = "1";
		// matches needs the whole string to fit, so ".*@.*" only asks for an '@' anywhere; "a@b"
		// passes here and is then checked by IsEmail.
		if (!forgetEmailPassport.matches(".*@.*")) {
			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_email_error")));
		} else if (!LorronorTools.IsEmail(forgetEmailPassport)) {
			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_email_error")));
		} else if (!IsLegalPsw(forgetEmailPwd)) {
			// IsLegalPsw has already shown a length toast by this point, so the user sees that one
			// followed by this general input error.
			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_input_error")));
		} else if (forgetEmailCode.equals("")) {
			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_code_null")));
		} else {
			// The loading dialog is shown before the thread starts; every outcome of ResetPwdFunc
			// hides it again.
			LorronorDialogMgr.ShowLoading(context);
			Runnable runnable = new ResetPwdRunnable(forgetEmailPassport,
					forgetEmailPwd, forgetEmailCode, mode);
			new Thread(runnable).start();
		}

	}

	/**
	 * Carries the values read on the UI thread so the background thread does not touch the
	 * EditTexts.
	 */
	class ResetPwdRunnable implements Runnable {

		String forgetEmailPassport;
		String forgetEmailPwd;
		String forgetEmailCode;
		String mode;

		public ResetPwdRunnable(String forgetEmailPassport, String forgetEmailPwd,
				String forgetEmailCode, String mode) {
			this.forgetEmailPassport = forgetEmailPassport;
			this.forgetEmailPwd = forgetEmailPwd;
			this.forgetEmailCode = forgetEmailCode;
			this.mode = mode;
		}

		@Override
		public void run() {
			ResetPwdFunc(forgetEmailPassport, forgetEmailPwd, forgetEmailCode,
					mode);
		}
	}

	/**
	 * Builds a signed request, posts it, and then toasts the server message and calls
	 * OnResetSuccess or OnResetFail on the listener.
	 */
	void ResetPwdFunc(String bind, String Pwd, String code, String mode) {
		HttpClient httpclient = new DefaultHttpClient();
		String URL = getString(LorronorResource.GetString(context,
				"lorronor_changPwd_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context,
				"appvers"));
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String fun = getString(LorronorResource.GetString(context,
				"lorronor_resetPwd_fun"));
		String os = getString(LorronorResource.GetString(context,
				"lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		// Unix time in whole seconds, formatted with Locale.US so the digits are always ASCII; it
		// is both sent and signed.
		String time = String
				.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		String appSecret = LorronorMgr.appSecret;
		// Values are joined in alphabetical order of their parameter names (appid, appvers, bind,
		// code, device, deviceuuid, fun, mode, os, osvers, pwd, time) with the secret appended
		// last and never sent; reordering them or adding a field changes the digest.
		String originStr = appid + appvers
				+ bind + code + device + deviceuuid
				+ fun + mode + os + osvers + Pwd
				+ time + appSecret;
		String sign = LorronorTools.ToMD5(originStr.getBytes());

		try {
			// The 2 is only a starting capacity; the list grows to hold all thirteen pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("bind", bind));
			nameValuePairs.add(new BasicNameValuePair("pwd", Pwd));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("mode", mode));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			// The MD5 hex digest is lowercased before sending.
			nameValuePairs.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String result = LorronorHttpClient.Post(URL,nameValuePairs);
			Log.e(tag, "result = " + result);
			JSONObject jsonData = new JSONObject(result);
			// "state" is read as a string and parsed; a non-numeric value throws
			// NumberFormatException, which the RuntimeException branch catches.
			int state = Integer
					.parseInt(jsonData.getString("state"));
			// On any non-zero state the server's message is both toasted and passed to
			// OnResetFail.
			if (state != 0) {
				String message = jsonData.getString("message");
				ShowToastInThread(HandlerType.tipstr,
						message);
				LorronorDialogMgr.HideLoading();
				LorronorMgr.onResetPwd.OnResetFail(message);
				Log.e(tag, " | @@@ | fail state != 0" + message);

			} else {
				String message = jsonData.getString("message");
				ShowToastInThread(HandlerType.tipstr,
						message);
				// On success the listener is told first, then the dialog is hidden and the screen
				// is closed.
				LorronorMgr.onResetPwd.OnResetSuccess(message);
				LorronorDialogMgr.HideLoading();
				Close();
			}
		} catch (RuntimeException e) {
			// Covers runtime failures such as a bad "state" number and reports a fixed failure
			// text instead of a server message.
			e.printStackTrace();
			ShowToastInThread(HandlerType.tipstr,
					getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_fail")));
			Log.e(tag, " | @@@ | RuntimeException");
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onResetPwd.OnResetFail(getString(LorronorResource
					.GetString(context, "lorronor_tip_reg_register_fail")));
		} catch (JSONException e) {
			// Raised when the reply is not valid JSON or lacks "state" or "message"; it is handled
			// the same way as the runtime branch.
			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException");
			ShowToastInThread(HandlerType.tipstr,
					getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_fail")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onResetPwd.OnResetFail(getString(LorronorResource
					.GetString(context, "lorronor_tip_reg_register_fail")));
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Drives the code button's look: grey and not clickable while counting, restored when time
	 * runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Puts back the normal background and text and makes the button clickable again.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			forgetEmailCodeBtn.setBackgroundResource(LorronorResource.GetImage(
					context, "lorronor_get_phone_code_btn_normal"));
			// 完成获取验证码
			forgetEmailCodeBtn.setText(getString(LorronorResource.GetString(
					context, "lorronor_get_phone_code_text2")));
			forgetEmailCodeBtn.setClickable(true);
		}

		/**
		 * Each tick appends whole seconds left to the text, e.g. 45 300 ms left gives 45; integer
		 * division drops the remainder.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			forgetEmailCodeBtn.setClickable(false);
			// 重新获取验证码
			forgetEmailCodeBtn.setBackgroundResource(LorronorResource.GetImage(
					context, "lorronor_getback_btn_gray"));
			forgetEmailCodeBtn.setText(getString(LorronorResource.GetString(
					context, "lorronor_get_phone_code_text1"))
					+ millisUntilFinished / 1000);
		}
	}

	public enum LoginHandleType {
		setCodeBtnMsg, setOverCodeMsg, close, hideQuickLogin, fbLoginFail;
		public static LoginHandleType GetValue(int i) {
			return values()[i];
		}
	};

	Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginHandleType jHandlerType = LoginHandleType.GetValue(msg.what);
			msg.getData();
			switch (jHandlerType) {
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
			}
		}
	};

	/**
	 * Uses the same two email checks as resetFromEmail; the countdown is not started here but only
	 * after the server accepts the request.
	 */
	void getEmailCode() {
		String emailPassport = editForgetEmailNumber.getText().toString();
		Log.e(tag, "EmailPassport ==  === " + emailPassport);
		if (!emailPassport.matches(".*@.*")) {
			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_email_error")));
		} else if (!LorronorTools.IsEmail(emailPassport)) {
			ShowToast(getString(LorronorResource.GetString(context,
					"lorronor_tip_reg_email_error")));
		} else {
			LorronorDialogMgr.ShowLoading(context);
			Runnable runnable = new EmailCodeRunnable(emailPassport);
			new Thread(runnable).start();
		}

	}

	/**
	 * Holds the address read on the UI thread; the log line runs after emailCode has returned.
	 */
	class EmailCodeRunnable implements Runnable {
		String emailPassport;

		public EmailCodeRunnable(String emailPassport) {
			this.emailPassport = emailPassport;
		}

		@Override
		public void run() {
			emailCode(emailPassport);
			Log.e(tag, " @@EmailCodeRunnable " + emailPassport);
		}
	}

	/**
	 * Requests a code mail and, on state 0, starts the countdown; failures only toast and do not
	 * call the reset listener.
	 */
	void emailCode(String email) {
		HttpClient httpclient = new DefaultHttpClient();
		String URL = getString(LorronorResource.GetString(context,
				"lorronor_emailCode_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context,
				"appvers"));
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String fun = getString(LorronorResource.GetString(context,
				"lorronor_emailCode_fun"));
		String os = getString(LorronorResource.GetString(context,
				"lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		String time = String
				.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		String appSecret = LorronorMgr.appSecret;
		// The operation type comes from a string resource and is sent as "opt".
		String optionType = getString(LorronorResource.GetString(context,
				"lorronor_user_forget_pwd"));
		// Same scheme as the reset request: values in alphabetical order of their parameter names
		// (appid, appvers, device, deviceuuid, email, fun, opt, os, osvers, time), then the
		// secret.
		String originStr = appid + appvers
				+ device + deviceuuid + email + fun
				+ optionType + os + osvers + time
				+ appSecret;
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("opt", optionType));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			nameValuePairs.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String result = LorronorHttpClient.Post(URL,
					nameValuePairs);
			JSONObject jsonData = new JSONObject(result);
			int state = Integer.parseInt(jsonData
					.getString("state"));
			if (state != 0) {
				String message = jsonData.getString("message");
				ShowToastInThread(HandlerType.tipstr,
						message);
				LorronorDialogMgr.HideLoading();
				Log.e(tag, " | @@@ | state != 0 ");
			} else {
				String message = jsonData.getString("message");
				// The local String time hides the field, so this.time is needed to reach the
				// TimeCount countdown.
				this.time.start();
				ShowToastInThread(HandlerType.tipstr,
						message);
				Log.e(tag, " | @@@ | SUCCESS ");
				LorronorDialogMgr.HideLoading();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | RuntimeException ");
			// Both exception branches show the same fixed error text and hide the loading dialog.
			ShowToastInThread(HandlerType.tipstr,
					getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException ");
			ShowToastInThread(HandlerType.tipstr,
					getString(LorronorResource.GetString(context,
							"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Ids are looked up by name on each click and match the ones wired in InitBtn; the soft
	 * keyboard is hidden after each action.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == LorronorResource.GetID(context, "lorronor_forget_email_button")) {
			// 点成功回退上一页，并在此关闭改页面。
			resetFromEmail();
			HideInput(v);
		} else if (id == LorronorResource.GetID(context,
				"lorronor_forget_email_codeget_button")) {
			getEmailCode();
			HideInput(v);
		} else if (id == LorronorResource.GetID(context,
				"lorronor_forget_email_go_back")) {
			Close();
			HideInput(v);
		}
	}

	@Override
	protected void ShowToast(String message) {
		// Uses the SDK's stored context rather than this activity to build the toast.
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void ShowToast(int messageID) {
		Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT).show();
	}

	// 判断是否正确
	@Override
	protected boolean IsLegalPsw(String userPsw) {
		// The allowed length range is inclusive at both ends; with a minimum of 6, "abc" (length
		// 3) fails and the minimum is formatted into the tip text.
		if (userPsw.length() < userPswMinLength) {
			String msg = context.getString(LorronorResource.GetString(context,
					"lorronor_tip_login_psw_null"));
			String tip = String.format(msg, userPswMinLength);
			ShowToast(tip);
		} else if (userPsw.length() > userPswMaxLength) {
			String msg = context.getString(LorronorResource.GetString(context,
					"lorronor_tip_login_psw_long"));
			String tip = String.format(msg, userPswMaxLength);
			ShowToast(tip);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Hides the keyboard for the window holding the tapped view, but only while the input method
	 * is active.
	 */
	@Override
	protected void HideInput(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Packs the text into a message for the handler so a background thread can get a toast shown.
	 */
	protected void ShowToastInThread(
			HandlerType hType, String message) {
		// A server message equal to this exact success literal is dropped and no toast is shown
		// for it.
		if (!message.equals("请求成功")) {
			Message msg = new Message();
			msg.what = hType.ordinal();
			Bundle bundle = new Bundle();
			bundle.putString(hType.name(), message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	protected void ShowToastInThread(
			HandlerType hType, int id) {

		Message msg = new Message();
		msg.what = hType.ordinal();
		Bundle bundle = new Bundle();
		bundle.putInt(hType.name(), id);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Built with the default constructor while the activity is created, so its handleMessage runs
	 * on that thread's looper and shows the text or resource-id toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandlerType jHandlerType = HandlerType
					.GetValue(msg.what);
			Bundle data = msg.getData();
			switch (jHandlerType) {
			case tipstr:
				String msgStr = data
						.getString(HandlerType.tipstr
								.name());
				ShowToast(msgStr);
				break;
			case tipid:
				int msdID = data
						.getInt(HandlerType.tipid.name());
				ShowToast(msdID);
				break;
			}
		}
	};
}
