/*
 * Collects an email address and a password entered twice, checks them, and binds the current
 * account to that email by posting a signed request on a worker thread. bindFromEmail validates
 * the input and starts bindRunnable, which calls bindFunc off the UI thread. bindFunc builds an
 * MD5 signature over the request values and posts them. On state 0 it stores the returned token in
 * the saved user list, notifies the shared bind listener and finishes the host activity.
 * Worker-thread toasts go through handler: ShowToastInThread packs each message into a Bundle
 * keyed by the HandlerType name. The password length limits are integer resources read in InitBtn.
 */
package com.lorronor.sdk.bind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorronor.sdk.LorronorGetUser;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EmaiBindFragment extends Fragment implements View.OnClickListener {

	Activity context;
	Button bindEmailbutton;
	Button bindEmailbackbutton;
	Button bindGetCodebutton;
	int userNameMinLength;
	int userNameMaxLength;
	/**
	 * userPswMinLength and userPswMaxLength are the inclusive bounds that IsLegalPsw checks.
	 */
	int userPswMinLength;
	int userPswMaxLength;
	EditText editEmailNumber;
	EditText editEmailPassword;
	EditText editBindEmailConfPassword;
	String tag = "EmaibindFragment";
	int count=0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// context is set before InitBtn because every resource lookup there and in later handlers
		// resolves names through it.
		context = getActivity();
		View view = inflater.inflate(LorronorResource.GetLayout(context, "com_lorronor_email_bind"), container, false);
		InitBtn(view);

		return view;
	}
	
	/**
	 * Views are found by resource name through LorronorResource.GetID, so the layout's ids must
	 * match these strings exactly.
	 */
	void InitBtn(View view) {
		
		bindEmailbutton = (Button)view.findViewById(LorronorResource.GetID(context, "lorronor_bind_Email_button"));
		bindEmailbutton.setOnClickListener(this);
		
		bindEmailbackbutton = (Button) view.findViewById(LorronorResource.GetID(context,"lorronor_bind_Email_back_button"));
		bindEmailbackbutton.setOnClickListener(this);

		
		editEmailNumber = (EditText) view.findViewById(LorronorResource.GetID(context,"editBindEmailNumber"));
		editEmailPassword = (EditText) view.findViewById(LorronorResource.GetID(context,"editBindEmailPassword"));
		editBindEmailConfPassword = (EditText) view.findViewById(LorronorResource.GetID(context,"editBindEmailConfPassword"));
		
		userNameMinLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_name_min_length"));
		userNameMaxLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_name_max_length"));
		userPswMinLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_min_length"));
		userPswMaxLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_max_length"));
	}
	
	
	void bindFromEmail() {
		
		
		String emailPassport = editEmailNumber.getText().toString();
		String emailPwd = editEmailPassword.getText().toString();
		String emailConfPwd = editBindEmailConfPassword.getText().toString();
		String mode = "1";	// 邮箱绑定
		
		// The pattern only needs an @ somewhere. LorronorTools.IsEmail then does the full check,
		// and both failures show the same toast.
		if (!emailPassport.matches(".*@.*")) {
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_email_error")));
			
		} else if(!LorronorTools.IsEmail(emailPassport)) {
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_email_error")));
			
		} else if (!IsLegalPsw(emailPwd)) {
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_input_error")));
			
		} else if (!emailPwd.equals(emailConfPwd)) {//判断两次输入的密码是否一致
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_pswrepeat_error")));
			
		}else {
			// Reached only when the email passes, IsLegalPsw passes (it shows its own toast on
			// failure) and both passwords match. The blocking HTTP call is then moved to a new
			// thread behind the loading dialog.
			LorronorDialogMgr.ShowLoading(context);
			Runnable runnable = new bindRunnable(emailPassport, emailPwd, mode);
			new Thread(runnable).start();
		}
	}
	
	
	@SuppressLint("DefaultLocale") 
	void bindFunc(String passport, String Pwd, String mode) {
		HttpClient httpclient = new DefaultHttpClient();
		
		String URL = getString(LorronorResource.GetString(context, "lorronor_bindUser_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context, "appvers"));
		String token = LorronorMgr.token;
		String type = LorronorMgr.bindUserType;
		String source = LorronorMgr.source;
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String fun = getString(LorronorResource.GetString(context,"lorronor_bindUser_fun"));
		String os = getString(LorronorResource.GetString(context,"lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		// Unix time in seconds; for example, 12345678 ms becomes "12345".
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000L);
		String appSecret = LorronorMgr.appSecret;
		// The code is empty for email binding but still takes its place in both the signature
		// input and the form.
		String code = "";
		
		// The values are joined with no separators, in alphabetical order of their parameter
		// names, and appSecret is appended. appSecret is never sent itself, and changing any value
		// or the order changes the MD5.
		String originStr = appid+appvers+code+cpscid+device+deviceuuid+fun+mode
				+os+osvers+passport+Pwd+source+time+token+type+appSecret;
		// getBytes uses the platform default charset.
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		Log.e(tag, "originStr.getBytes() = " + originStr.getBytes());
		Log.e(tag, "sign = " + sign);
		
		try {
			// The capacity is only a hint; the list ends up holding 17 pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("passport", passport));
			nameValuePairs.add(new BasicNameValuePair("pwd", Pwd));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("mode", mode));
			nameValuePairs.add(new BasicNameValuePair("type", type));
			nameValuePairs.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("cpscid", cpscid));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			// The sign is sent lowercased.
			nameValuePairs.add(new BasicNameValuePair("sign", sign.toLowerCase(Locale.getDefault())));
			
			String result = LorronorHttpClient.Post(URL, nameValuePairs);
			Log.e(tag, "result = " + result);
			JSONObject jsonData = new JSONObject(result);
			
			// state arrives as a string and is parsed. A non-numeric value throws
			// NumberFormatException, which falls into the RuntimeException branch with the generic
			// failure text.
			if (Integer.parseInt(jsonData.getString("state")) == 0) {
				String message = jsonData.getString("message");
				JSONObject data = jsonData.getJSONObject("data");
				String newToken = data.getString("token");
				String expire = data.getString("expire");
				
				Log.e(tag, " | @@@ | " + expire);
				
				LorronorGetUser getUser = new LorronorGetUser();
				getUser.getUserInfo(context, newToken, expire);
				
				// The first saved entry whose passport equals this email is removed before the new
				// record is appended. This leaves one up-to-date entry for it at the end of the
				// list.
				ArrayList<User> ulist = LorronorSharePref.GetSPUserList("username");
			    for(Iterator<User> it = ulist.iterator();it.hasNext();){   
			         User locUser = it.next(); 
			         String userName=locUser.getPassport();
			         if(userName.equals(passport))
			         {
			            it.remove();
			            break;
			        }
			                    
			       }
				 
				User uModel =new User();
				uModel.setPassport(passport);
				uModel.setToken(newToken);
				uModel.setModel(mode);
				uModel.setExpire(expire);
				ulist.add( uModel);
				LorronorSharePref.saveInfoList(ulist);
				
				// Order on success: a toast, the success callback, hiding the loading dialog, then
				// finishing the activity.
				ShowToastInThread(HandlerType.tipstr, message);
				LorronorMgr.onBindUser.OnBindUserSuccess(newToken, expire);
				LorronorDialogMgr.HideLoading();
				Close();
			} else {
				String message = jsonData.getString("message");
				
				ShowToastInThread(HandlerType.tipstr, message);
				LorronorDialogMgr.HideLoading();
				LorronorMgr.onBindUser.OnBindUserFail(message);
				
				Log.e(tag, " | @@@ | fail state != 0" + message);
			}
			
		} catch (RuntimeException e) {
			// Catches NumberFormatException from the state parse and any other unchecked failure,
			// and reports the same generic string used for JSON errors.
			e.printStackTrace();
			
			ShowToastInThread(HandlerType.tipstr, getString(LorronorResource.GetString(context, "lorronor_bind_visitor_fail")));
			Log.e(tag," | @@@ | RuntimeException");
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onBindUser.OnBindUserFail(getString(LorronorResource.GetString(context, "lorronor_bind_visitor_fail")));
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException");
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource.GetString(context, "lorronor_bind_visitor_fail")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onBindUser.OnBindUserFail(getString(LorronorResource.GetString(context, "lorronor_bind_visitor_fail")));
			
		} finally {
			
			// Runs on both success and failure.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Carries the values read on the UI thread into the worker thread, so bindFunc never reads the
	 * EditText views itself.
	 */
	class bindRunnable implements Runnable {
		
		String name;
		String psw;
		String mode;
		
		public bindRunnable(String name, String psw, String mode) {
			this.name = name;
			this.psw = psw;
			this.mode = mode;
		}
	
		public void run() {
			bindFunc(name, psw, mode);
			Log.e(tag, name + " @@ " + mode);
		}
	}

	/**
	 * Applies the same two email checks as bindFromEmail before showing the loading dialog.
	 */
	void getPhoneCode() {
		String emailPassport = editEmailNumber.getText().toString();
		
		Log.e(tag, "emailPassport ==  === " + emailPassport);
		
		if (!emailPassport.matches(".*@.*")) {
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_email_error")));
			
		} else if(!LorronorTools.IsEmail(emailPassport)) {
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_email_error")));
			
		} else {
			LorronorDialogMgr.ShowLoading(context);
		
		}
	}

	
	/**
	 * Dispatches by comparing the clicked id with ids resolved by name. The keyboard is hidden
	 * after the action, using the clicked view's window token.
	 */
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == LorronorResource.GetID(context, "lorronor_bind_Email_button")) {
			bindFromEmail();
			HideInput(v);
			
		} else if (id == LorronorResource.GetID(context, "lorronor_bind_Email_back_button")){
			Close();
			HideInput(v);
			
		} else if (id == LorronorResource.GetID(context, "lorronor_bind_email_codeget_button")){
			getPhoneCode();
			HideInput(v);
		}
		
	}
	
	
	/**
	 * Toasts use LorronorMgr.context rather than this fragment's activity.
	 */
	protected void ShowToast(String message) {
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
	}
	
	protected void ShowToast(int messageID) {
		Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT).show();
	}
	
	void Close() {
	    context.finish();
	}
	
	/**
	 * On failure it toasts the limit formatted into the message and returns false. For example, if
	 * the minimum were 6, "abc" (length 3) would toast lorronor_tip_login_psw_null formatted with
	 * 6.
	 */
	protected boolean IsLegalPsw (String userPsw) {
		boolean flag = true;
		if (userPsw.length() < userPswMinLength) {
			
			String msg = context.getString(LorronorResource.GetString(context, "lorronor_tip_login_psw_null"));
			String tip = String.format(msg, userPswMinLength);
			
			ShowToast(tip);
			flag = false;
			
		} else if (userPsw.length() > userPswMaxLength) {
			
			String msg = context.getString(LorronorResource.GetString(context, "lorronor_tip_login_psw_long"));
			String tip = String.format(msg, userPswMaxLength);
			
			ShowToast(tip);
			flag = false;
		}
		
		return flag;
	}
	
	protected void HideInput(View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * The ordinal travels as Message.what and the name as the Bundle key, so reordering or
	 * renaming constants changes how queued messages decode. GetValue throws for an out-of-range
	 * ordinal.
	 */
	public enum HandlerType {
		tipstr, tipid;
		public static HandlerType GetValue(int ordinal) {
			return HandlerType.values()[ordinal];
		}
	}
	
	@SuppressLint("HandlerLeak")
	
	Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			LoginHandleType handleType = LoginHandleType.GetValue(msg.what);
			
			switch (handleType) {
			
			case close:
				Close();
				break;
			
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			HandlerType handleType = HandlerType.GetValue(msg.what);
			Bundle data = msg.getData();
		
			switch (handleType) {

			case tipstr:
				// The text is stored under the key "tipstr", matching what ShowToastInThread
				// writes.
				String msgStr=data.getString(HandlerType.tipstr.name());
				ShowToast(msgStr);
				break;
				
			case tipid:
				// Here the Bundle holds a string resource id under "tipid".
				int msdID = data.getInt(HandlerType.tipid.name());
				ShowToast(msdID);
				break;
			default:
				break;
			}
		}
	};
	
	public enum LoginHandleType {
		close, hideQuickLogin, fbLoginFail;
		public static LoginHandleType GetValue(int ordinal) {
			return LoginHandleType.values()[ordinal];
		}

	}
	
	protected void ShowToastInThread(HandlerType hType, String message) {
		
		// the server's plain success message is not shown
		if(!message.equals("请求成功")) {
			// what is the HandlerType ordinal, decoded again in handler.
			Message msg = new Message();
			msg.what = hType.ordinal();
			Bundle bundle = new Bundle();
			bundle.putString(hType.name(), message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}	
	
	/**
	 * Unlike the String overload, this one always posts, with no message filtering.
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
