/*
 * A screen for binding an account to a mobile number: the user enters a number, password and code,
 * asks for the code by SMS or voice, and submits. onClick routes each tap to a check that runs on
 * the UI thread. The SMS and bind requests each run on a new Thread, sign their form fields with
 * LorronorTools.ToMD5 over the values plus the app secret, and post them. Results reach the UI
 * through two Handlers: handler shows toasts, and regHandler drives the resend countdown that
 * startCount feeds from a Timer. On a successful bind the returned token fetches user info, is
 * saved to the preference user list and is reported to LorronorMgr.onBindUser, and the activity is
 * finished.
 */
package com.lorronor.sdk.bind;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.lorronor.sdk.R;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronor.sdk.LorronorGetUser;
import com.lorronor.sdk.LorronorPhoneVoiceCode;
import com.lorronor.sdk.LorronorSDK;
import com.lorronor.sdk.User;
import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorSharePref;
import com.lorronor.sdk.util.LorronorTools;

import java.util.ArrayList;
import java.util.Iterator;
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

public class PhoneBindFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Hosting activity, captured in onCreateView and used for resource lookups, dialogs and
	 * finish(), so it is null until the view is created.
	 */
	Activity context;
	Button bindPhonebutton,bindGetCodebutton,bindPhonebackbutton;
	EditText editPhoneNumber,editPhonePassword,editPhoneCode;
	TextView phoneBindCode;
	String tag = "PhonebindFragment";
	/**
	 * Length bounds are read from integer resources in InitBtn; IsLegalPsw reads the password
	 * pair, so it must not run before InitBtn.
	 */
	int userNameMinLength;
	int userNameMaxLength;
	int userPswMinLength;
	int userPswMaxLength;
	/**
	 * Both are recreated by each startCount call; regHandler cancels them when the countdown ends,
	 * and onDestroy cancels the timer.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left in the resend countdown, set from a resource in startCount and decremented once
	 * per tick on the timer's thread.
	 */
	int count = 0; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// 离开界面时停止倒计时
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = getActivity();
		// The layout and view ids are resolved by name at runtime through LorronorResource rather
		// than through R constants.
		View view = inflater.inflate(LorronorResource.GetLayout(context,"com_lorronor_phone_bind"), container,false);
		InitBtn(view);
		return view;
	}

	void InitBtn(View view) {
		bindPhonebutton = (Button) view.findViewById(LorronorResource.GetID(context, "lorronor_bind_Phone_button"));
		bindPhonebutton.setOnClickListener(this);
		bindGetCodebutton   = (Button)view.findViewById(LorronorResource.GetID(context, "lorronor_bind_phone_codeget_button"));
		bindGetCodebutton.setOnClickListener(this);
		bindPhonebackbutton = (Button) view.findViewById(LorronorResource.GetID(context, "lorronor_bind_Phone_back_button"));
		bindPhonebackbutton.setOnClickListener(this);
		phoneBindCode = (TextView) view.findViewById(LorronorResource.GetID(context, "phoneBindCode"));
		phoneBindCode.setOnClickListener(this);
		editPhoneNumber				= (EditText) view.findViewById(LorronorResource.GetID(context, "editPhoneBindNumber"));
		editPhonePassword			= (EditText) view.findViewById(LorronorResource.GetID(context, "editPhoneBindPassword"));
		editPhoneCode 				= (EditText) view.findViewById(LorronorResource.GetID(context, "editPhoneBindCode"));
		
		userNameMinLength           = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_name_min_length"));
		userNameMaxLength			= getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_name_max_length"));
		userPswMinLength			= getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_min_length"));
		userPswMaxLength			= getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_max_length"));

	}
	
	/**
	 * Checks the number first, then the password, and shows only the first failing check's toast;
	 * the code is passed on unchecked. Only when both pass does it show the loading dialog and
	 * start bindFunc on a new thread, so the HTTP call stays off the UI thread.
	 */
	void  bindFromPhone(){
		String phonePassport = editPhoneNumber.getText().toString();
		String phonePwd = editPhonePassword.getText().toString();	
		String phoneCode = editPhoneCode.getText().toString();
		// Fixed mode value, sent with the request, included in the signature and stored on the
		// saved User.
		String mode = "2";
		if (!LorronorTools.IsMobileNO(phonePassport)) {
			ShowToast(getString(LorronorResource.GetString(context,
		        "lorronor_tip_reg_phone_error")));
		} else if (!IsLegalPsw(phonePwd)) {
			ShowToast(getString(LorronorResource.GetString(context,
			        "lorronor_tip_reg_input_error")));
		} else {				
		    LorronorDialogMgr.ShowLoading(context);
		    Runnable bR = new bindRunnable(phonePassport,phonePwd,phoneCode,mode) ;
		        new Thread(bR).start();
			}
		}
	
	/**
	 * Runs on the worker thread that bindFromPhone starts. It gathers app, device and session
	 * values, signs them and posts the form. On state 0 it stores the new token and notifies
	 * LorronorMgr.onBindUser. Every other outcome hides the loading dialog and reports through
	 * OnBindUserFail.
	 */
	void  bindFunc(String passport,String Pwd,String code,String mode) {
		HttpClient httpclient = new DefaultHttpClient();
		String URL = getString(
				LorronorResource.GetString(context,
						"lorronor_bindUser_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(
				LorronorResource.GetString(context, "appvers"));
		String token  = LorronorMgr.token;
		String type = LorronorMgr.bindUserType;
		String source = LorronorMgr. source;
		String cpscid   = LorronorSDK.Instance().getLogicChannel();
		String device = LorronorTools.getPhoneModel();
		String deviceuuid  = LorronorTools.getPhoneUUID(context);
		String fun       = getString( LorronorResource.GetString(context,"lorronor_bindUser_fun"));
		String os       = getString( LorronorResource.GetString(context,"lorronor_getPhone_os"));
		String osvers  = LorronorTools.getPhoneOsvers();
		// Unix time in whole seconds; Locale.US keeps the digits ASCII on any device locale, since
		// the string is part of the signed data.
		String time  = String.format(Locale.US, "%d",System.currentTimeMillis() / 1000  );
		String appSecret = LorronorMgr.appSecret;
		// Values are joined without separators in the alphabetical order of their parameter names
		// (appid, appvers, code … token, type), with the secret last. Reordering them, or adding a
		// form field without adding it here, gives a different digest. The secret itself is never
		// sent as a parameter.
		String originStr = appid + appvers +code +cpscid+device  +  deviceuuid +fun +mode +os+osvers+passport+Pwd +source +time +token+type +appSecret;
		String sign   =LorronorTools.ToMD5(originStr.getBytes());
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid",appid));
			nameValuePairs.add(new BasicNameValuePair("appvers",appvers));
			nameValuePairs.add(new BasicNameValuePair("token",token));
			nameValuePairs.add(new BasicNameValuePair("passport",passport));
			nameValuePairs.add(new BasicNameValuePair("pwd",Pwd));
			nameValuePairs.add(new BasicNameValuePair("code",code));
			nameValuePairs.add(new BasicNameValuePair("mode",mode));
			nameValuePairs.add(new BasicNameValuePair("type",type));
			nameValuePairs.add(new BasicNameValuePair("source",source));
			nameValuePairs.add(new BasicNameValuePair("cpscid",cpscid));
			nameValuePairs.add(new BasicNameValuePair("device",device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid",deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun",fun));
			nameValuePairs.add(new BasicNameValuePair("os",os));
			nameValuePairs.add(new BasicNameValuePair("osvers",osvers));
			nameValuePairs.add(new BasicNameValuePair("time",time));
			nameValuePairs.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String result = LorronorHttpClient.Post(URL, nameValuePairs);
		
			Log.e(tag, "result = " + result);
			JSONObject jsonData = new JSONObject(result);
			// state arrives as a string; a non-numeric value throws NumberFormatException, which
			// the RuntimeException branch handles.
			int state    = Integer.parseInt(jsonData.getString("state"));
			if(state == 0){
				String message      = jsonData.getString("message");
				JSONObject data = jsonData.getJSONObject("data");
				String tokenG   = data.getString("token");
				String expire    = data.getString("expire");
				Log.e(tag, " | @@@ | " + expire);
		//获取用户信息
				LorronorGetUser g = new LorronorGetUser();
			    g.getUserInfo(context, tokenG, expire);

			    //保存用户信息
			    ArrayList<User> ulist = LorronorSharePref.GetSPUserList("username");
				// Removes the first saved entry with the same passport, then appends a fresh one,
				// so rebinding a number moves it to the end with the new token and expiry instead
				// of adding a second entry.
				Iterator<User> temp = ulist.iterator();
				while(temp.hasNext()){
				   if(temp.next().getPassport().equals(passport)){
					temp.remove();
				 	break;
				   }	
				}
				User uModel = new User();
				uModel.setPassport(passport);
				uModel.setToken(tokenG);
				uModel.setModel(mode);
				uModel.setExpire(expire);
				ulist.add(uModel);
				LorronorSharePref.saveInfoList(ulist);

				// The toast goes through handler because this code runs off the UI thread.
				ShowToastInThread(HandlerType.tipstr, message);
				
				// The user list is saved before the success callback; only after the callback is
				// the loading dialog hidden and the hosting activity finished.
				LorronorMgr.onBindUser.OnBindUserSuccess(tokenG, expire);
				LorronorDialogMgr.HideLoading();
				Close();		
			}else {
				//绑定失败
				String message      = jsonData.getString("message");
				ShowToastInThread(HandlerType.tipstr, message);
				LorronorDialogMgr.HideLoading();	
				LorronorMgr.onBindUser.OnBindUserFail(message);
				Log.e(tag, " | @@@ | " + "fail state != 0" + message);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ShowToastInThread(HandlerType.tipstr,getString(LorronorResource.GetString(context,"lorronor_bind_visitor_fail")));
			Log.e(tag, " | @@@ | " + "RuntimeException");
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onBindUser.OnBindUserFail(getString(LorronorResource.GetString(context,"lorronor_bind_visitor_fail")));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | " + "JSONException");
			ShowToastInThread(HandlerType.tipstr,getString(LorronorResource.GetString(context,"lorronor_bind_visitor_fail")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onBindUser.OnBindUserFail(getString(LorronorResource.GetString(context,"lorronor_bind_visitor_fail")));
		} finally {			
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * Checks only the number, then requests an SMS code on a worker thread via phoneCodeRunnable;
	 * phoneCode hides the loading dialog on every outcome.
	 */
	void getPhoneCode()
	{
		String phonePassport = editPhoneNumber.getText().toString();
		Log.e(tag, "phonePassport ==  === " + phonePassport);
		if (!LorronorTools.IsMobileNO(phonePassport)) {
			ShowToast(getString(LorronorResource.GetString(context,"lorronor_tip_reg_phone_error")));
		} else {
			LorronorDialogMgr.ShowLoading(context);
			Runnable pR = new phoneCodeRunnable(phonePassport) ;
			new Thread(pR).start();
		}			
	}

	/**
	 * Worker-thread request for an SMS code. Unlike bindFunc it calls no listener; it only toasts
	 * the server message and, on state 0, starts the resend countdown.
	 */
	void phoneCode(String mobile)
	{
		HttpClient httpclient = new DefaultHttpClient();
		String URL = getString(LorronorResource.GetString( context, "lorronor_phoneCode_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context, "appvers"));
		String device = LorronorTools.getPhoneModel();
		String deviceuuid  = LorronorTools.getPhoneUUID(context);
		String fun       = getString( LorronorResource.GetString(context,"lorronor_phoneCode_fun"));
		String os       = getString( LorronorResource.GetString(context,"lorronor_getPhone_os"));
		String osvers  =  LorronorTools.getPhoneOsvers();
		String time  = String.format(Locale.US, "%d",System.currentTimeMillis() / 1000  );
		String appSecret = LorronorMgr.appSecret;
		// Same scheme as bindFunc: values in the alphabetical order of their parameter names,
		// secret last, and the lower-cased digest sent as sign.
		String originStr = appid + appvers + device  +  deviceuuid +fun + mobile + os + osvers + time + appSecret;
		String sign   =LorronorTools.ToMD5(originStr.getBytes());
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid",appid));
			nameValuePairs.add(new BasicNameValuePair("appvers",appvers));
			nameValuePairs.add(new BasicNameValuePair("mobile",mobile));
			nameValuePairs.add(new BasicNameValuePair("device",device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid",deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun",fun));
			nameValuePairs.add(new BasicNameValuePair("os",os));
			nameValuePairs.add(new BasicNameValuePair("osvers",osvers));		
			nameValuePairs.add(new BasicNameValuePair("time",time));	
			nameValuePairs.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
			String result = LorronorHttpClient.Post(URL, nameValuePairs);
			JSONObject jsonData = new JSONObject(result);
			int state    = Integer.parseInt(jsonData.getString("state"));
			if (state != 0) {
				String message = jsonData.getString("message");
				ShowToastInThread(HandlerType.tipstr,message);
				LorronorDialogMgr.HideLoading();
				Log.e(tag," | @@@ | " + "state != 0 ");
			} else {
				String message = jsonData.getString("message");
				ShowToastInThread(HandlerType.tipstr,message);
				Log.e(tag," | @@@ | " + "SUCCESS ");
				// Called from this worker thread; the Timer it creates runs on its own thread and
				// reaches the UI only through regHandler.
				startCount();
				LorronorDialogMgr.HideLoading();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(tag," | @@@ | " + "RuntimeException ");	
			ShowToastInThread(HandlerType.tipstr,getString(LorronorResource.GetString(context,"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();
		}catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag," | @@@ | " + "JSONException ");	
			ShowToastInThread(HandlerType.tipstr,getString(LorronorResource.GetString(context,"lorronor_tip_reg_register_error_777")));
			LorronorDialogMgr.HideLoading();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}	
	}
	
	/**
	 * Starts a once-per-second countdown that grays out and disables the code button, shows the
	 * remaining seconds, then re-enables the button. Example: with the resource at 60, the first
	 * tick fires at once and shows text1 followed by 60. Ticks count down to 1 about 59 seconds
	 * later. The 61st tick, with count at 0, sends setOverCodeMsg, which restores the button and
	 * cancels the timer.
	 */
	public void startCount() {
		count = this.getResources().getInteger(R.integer.lorronor_get_phone_code_time);
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				if (count > 0) {
					// isAdded guards getString, which needs the fragment attached to an activity;
					// ticks while detached send nothing but still decrement count.
					if(isAdded())
				     {
						String getText1= getString(LorronorResource.GetString(context, "lorronor_get_phone_code_text1"));
						Message msg = new Message();
						msg.what = LoginHandleType.setCodeBtnMsg.ordinal();
						Bundle bundle = new Bundle();
						bundle.putString("msg",getText1+count);
						msg.setData(bundle);
						regHandler.sendMessage(msg);
				    }
				    
				} else {
					if(isAdded())
				    {
					String getText2= getString(LorronorResource.GetString(context, "lorronor_get_phone_code_text2"));
					Message msg = new Message();
					msg.what = LoginHandleType.setOverCodeMsg.ordinal();
					Bundle bundle = new Bundle();
					bundle.putString("msg",getText2);
					msg.setData(bundle);
					regHandler.sendMessage(msg);
				    }
					
				}
				// The decrement follows the send, so each message shows the value from before the
				// tick.
				count--;
				
				
			}
		};
		timer.schedule(timerTask, 0, 1000);

	}
	
	/**
	 * Handles countdown messages. Their what value is a LoginHandleType ordinal, separate from the
	 * HandlerType codes that handler uses, so each message must go to the handler whose enum
	 * produced it. handleMessage runs on the looper of the thread that created the fragment.
	 */
	Handler regHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		    LoginHandleType handleType = LoginHandleType.GetValue(msg.what);
		    Bundle data = msg.getData();
		    switch (handleType) {
		    
		    case setCodeBtnMsg:
		    	// Each tick sets the same gray background and unclickable state again along with
		    	// the new text.
		    	bindGetCodebutton.setText(data.getString("msg"));
		    	bindGetCodebutton.setBackgroundResource(LorronorResource.GetImage(context, "lorronor_getback_btn_gray"));
		    	bindGetCodebutton.setClickable(false);
		        break;
		        
		    case setOverCodeMsg:
		    	bindGetCodebutton.setBackgroundResource(LorronorResource.GetImage(context, "lorronor_get_phone_code_btn_normal"));
		    	bindGetCodebutton.setText(data.getString("msg"));
		    	bindGetCodebutton.setClickable(true);
		    	
		    	// Cancelling both here stops further ticks once the end state is shown.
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
	
	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click and compared in turn; the keyboard is hidden
		// after whichever action runs, and other ids are ignored.
		int id = v.getId();
		if (id == LorronorResource.GetID(context, "lorronor_bind_Phone_button")) {
			bindFromPhone();
			HideInput(v);
		} else if (id == LorronorResource.GetID(context, "lorronor_bind_phone_codeget_button")) {	
			getPhoneCode();
			HideInput(v);
		} else if (id == LorronorResource.GetID(context, "lorronor_bind_Phone_back_button")) {
			Close();
			HideInput(v);
		} else if (id == LorronorResource.GetID(context, "phoneBindCode")) {
			getPhonevoiceCode();
			HideInput(v);
		}
		
	}
	
	/**
	 * Checks the number, then hands the request to LorronorPhoneVoiceCode and shows the loading
	 * dialog; unlike getPhoneCode, it starts no thread and no countdown here.
	 */
	void getPhonevoiceCode()
	{
		String phonePassport = editPhoneNumber.getText().toString();	
		if (!LorronorTools.IsMobileNO(phonePassport)) {
			ShowToast(getString(LorronorResource.GetString(context,"lorronor_tip_reg_phone_error")));
		} else {
			LorronorPhoneVoiceCode.getPhoneVoiceCode(context, phonePassport);
			LorronorDialogMgr.ShowLoading(context); 
		}			
	}	
	
	/**
	 * Toasts use LorronorMgr.context rather than the fragment's activity.
	 */
	protected void ShowToast(String message) {
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
	}

	protected void ShowToast(int messageID) {
		Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Finishes the whole hosting activity rather than removing only this fragment.
	 */
	void Close() {
		context.finish();
	}

	/**
	 * Returns true only when the length lies within userPswMinLength to userPswMaxLength
	 * inclusive; otherwise it toasts the broken bound formatted into the tip string. Example: with
	 * a minimum of 6, a 4-character password shows the too-short tip with 6 and returns false.
	 */
	protected boolean IsLegalPsw(String userPsw) {
		boolean ret = false;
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
			ret = true;
		}
		return ret;
	}

	protected void HideInput(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method manager reports it is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}	
	}
	
	/**
	 * Message codes for regHandler; only the first three have cases, and the rest fall to default.
	 */
	public enum LoginHandleType {
		setCodeBtnMsg,
		setOverCodeMsg,
		close,
		hideQuickLogin,
		fbLoginFail;

		public static LoginHandleType GetValue(int type) {
			// Maps a message's what back to a constant by ordinal; a value outside 0 to 4 throws
			// ArrayIndexOutOfBoundsException, so senders must use ordinal().
			return LoginHandleType.values()[type];
		}
	}

	/**
	 * Message codes for handler: tipstr carries text and tipid a string resource id, each stored
	 * in the bundle under the constant's own name.
	 */
	public enum HandlerType {
		tipstr, tipid;

		public static HandlerType GetValue(int type) {
			return HandlerType.values()[type];
		}
	}
	
	/**
	 * Lets worker threads show a toast by posting to handler; message must be non-null because
	 * equals is called on it.
	 */
	protected void ShowToastInThread(HandlerType hType, String message) {
		// 服务器的"请求成功"提示不显示
		if (!message.equals("请求成功")) {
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
	 * Shows the toasts that ShowToastInThread posts, reading each bundle key from the same
	 * constant name the sender used.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HandlerType handleType = HandlerType.GetValue(msg.what);
			Bundle data = msg.getData();
			String msgStr;
			int msdID;
			switch (handleType) {
			case tipstr:
				msgStr = data.getString(HandlerType.tipstr.name());
				ShowToast(msgStr);
				break;
			case tipid:
				msdID = data.getInt(HandlerType.tipid.name());
				ShowToast(msdID);
				break;
			}
		}
	};
	
	/**
	 * Carries the form input into the worker thread so that bindFunc reads no views off the UI
	 * thread.
	 */
	class bindRunnable implements Runnable{
		String name,psw,code,mode;
		
		public bindRunnable(String name,String psw,String code,String mode){
		this.name = name;
		this.psw = psw;
		this.code = code;
		this.mode = mode;
	}

		@Override
		public void run() {
			bindFunc(name,psw,code,mode);
			Log.e(tag, name + code + " @@ " + mode);
		}
	}
	
	/**
	 * Worker-thread wrapper that runs phoneCode for the captured number.
	 */
	class phoneCodeRunnable implements Runnable{
		String phonePassport;
		
		public phoneCodeRunnable(String phonePassport){
		this.phonePassport = phonePassport;
	}

		@Override
		public void run() {
			phoneCode(phonePassport);
			Log.e(tag, " @@phoneCodeRunnable " + phonePassport);
		}
	}
}
