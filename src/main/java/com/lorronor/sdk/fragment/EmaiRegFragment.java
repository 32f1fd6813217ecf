/*
 * Email registration screen. It reads an email, a password and a confirmation, checks them on the
 * UI thread, then shows the loading dialog and runs a signed POST to the register URL on a new
 * thread. That thread reports back in two ways: toasts go through the handler field, and results
 * go to the LorronorMgr.onReg callbacks. On success it replaces any saved user with the same
 * passport in the shared-preference list, then stores the new token and expiry and finishes the
 * host activity. Password length limits come from integer resources read when the view is created.
 */
package com.lorronor.sdk.fragment;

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

/**
 * 邮箱注册
 * 
 * 
 */
public class EmaiRegFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Host activity, set in onCreateView and null before it; InitBtn, validation and RegFunc all
	 * rely on it.
	 */
	Activity context;
	String tag = "EmaiRegFragment";
	Button regEmailbutton;
	Button regEmailbackbutton;
	EditText editEmailNumber;
	EditText editEmailPassword;
	EditText editEmailConfPassword;
	
	int userNameMinLength;
	int userNameMaxLength;
	/**
	 * Password bounds are inclusive and are read in InitBtn; IsLegalPsw checks them.
	 */
	int userPswMinLength;
	int userPswMaxLength;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(LorronorResource.GetLayout(context, "com_lorronor_email_register"), container, false);
		InitBtn(view);
		return view;
	}

	void InitBtn(View view) 
	{
		regEmailbutton = (Button) view.findViewById(LorronorResource.GetID(context, "lorronor_reg_Email_button"));
		regEmailbutton.setOnClickListener(this);
		
		regEmailbackbutton = (Button) view.findViewById(LorronorResource.GetID(context, "lorronor_reg_Email_back_button"));
		regEmailbackbutton.setOnClickListener(this);
		
		editEmailNumber = (EditText) view.findViewById(LorronorResource.GetID(context, "editMemberEmailNumber"));
		editEmailPassword = (EditText) view.findViewById(LorronorResource.GetID(context, "editMemberLoginEmailPassword"));
		editEmailConfPassword = (EditText) view.findViewById(LorronorResource.GetID(context, "editMemberLoginEmailConfPassword"));
		
		userNameMinLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_name_min_length"));
		userNameMaxLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_name_max_length"));
		userPswMinLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_min_length"));
		userPswMaxLength = getResources().getInteger(LorronorResource.GetInt(context, "lorronor_login_psw_max_length"));
	}

	/**
	 * Carries the form values to a worker thread so that RegFunc, which blocks on the network,
	 * runs off the UI thread.
	 */
	class RegRunnable implements Runnable
	{
		String name, psw, code, mode;

		public RegRunnable(String name, String psw, String code, String mode)
		{
			this.name = name;
			this.psw = psw;
			this.code = code;
			this.mode = mode;
		}

		@Override
		public void run() 
		{
			RegFunc(name, psw, code, mode);
			// Logs only after RegFunc has returned, whatever the outcome.
			Log.e(tag, name + code + " @@ " + mode);
		}
	}
	  
    void regFromEmail()
    {
		String emailPassport = editEmailNumber.getText().toString();
		String emailPwd = editEmailPassword.getText().toString();
		String emailPwdConf = editEmailConfPassword.getText().toString();
		// Email registration sends an empty code and mode "1". Both values also go into the
		// signature.
		String code = "";
		String mode = "1";

		// The regex only requires an @ somewhere. LorronorTools.IsEmail then does the full check,
		// and both failures show the same tip.
		if (!emailPassport.matches(".*@.*")) {
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_email_error")));
			return;
		}
		else if (!LorronorTools.IsEmail(emailPassport)) {
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_email_error")));
			return;
		}
		
		// IsLegalPsw shows its own length toast first, so a bad length produces that tip followed
		// by the generic input error.
		if(!IsLegalPsw(emailPwd))
		{
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_input_error")));
			return;
		}
		
		
		if(!emailPwd.equals(emailPwdConf))
		{
			ShowToast(getString(LorronorResource.GetString(context, "lorronor_tip_reg_pswrepeat_error")));
			return;
		}
		else
		{
			// The dialog is shown before the thread starts. Every branch of RegFunc, whether
			// success, server failure or caught exception, calls HideLoading.
			LorronorDialogMgr.ShowLoading(context);
			Runnable runnable = new RegRunnable(emailPassport, emailPwd, code, mode);
			new Thread(runnable).start();
		}
    
    }
    
	void RegFunc(String name, String psw, String code, String mode)
	{
		HttpClient httpclient = new DefaultHttpClient();
		String URL = getString(LorronorResource.GetString(context, "lorronor_regist_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context, "appvers"));
		String source = LorronorMgr.source;
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context);
		String fun = getString(LorronorResource.GetString(context, "lorronor_reg_fun"));
		String os = getString(LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		// Unix time in seconds, formatted with Locale.US so the digits stay ASCII in any device
		// locale; for example, 1500000000123 ms becomes "1500000000".
		String time = String.format(Locale.US, "%d",(System.currentTimeMillis() / 1000));
		String appSecret = LorronorMgr.appSecret;
		
		// The values are joined with no separators in alphabetical order of their parameter names
		// (appid, appvers, code, cpscid, device, deviceuuid, fun, mode, os, osvers, passport, pwd,
		// source, time), with appSecret appended last. Any reordering changes the MD5 and
		// therefore the sign that is sent.
		String originStr = appid + appvers + code + cpscid + device + deviceuuid + fun ;
		originStr += mode + os + osvers + name + psw + source + time + appSecret;
		
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		
		try
		{
			// The capacity 2 is only an initial size; the list grows to hold all fifteen
			// parameters.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			
			nameValuePairs.add(new BasicNameValuePair("passport", name));
			nameValuePairs.add(new BasicNameValuePair("pwd", psw));
			
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("mode",mode));
			nameValuePairs.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("cpscid", cpscid));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			
			nameValuePairs.add(new BasicNameValuePair("time", time));
			// Hex digits contain no locale-sensitive letters, so lowercasing with the default
			// locale yields plain lowercase hex.
			nameValuePairs.add(new BasicNameValuePair("sign", sign.toLowerCase(Locale.getDefault())));
			
			String result = LorronorHttpClient.Post(URL,
					nameValuePairs);
			Log.e(tag, "result = " + result);
			JSONObject jsonData = new JSONObject(result);
			// state arrives as a string. A non-numeric value throws NumberFormatException, which
			// the RuntimeException catch handles.
			int state = Integer.parseInt(jsonData.getString("state"));
			
			if(state == 0)
			{
				String message = jsonData.getString("message");
				JSONObject pData = jsonData.getJSONObject("data");
				
				String token = pData.getString("token");
				String expire = pData.getString("expire");
				
				Log.e(tag, " | @@@ | " + expire);
				
				
				// The toast goes through the handler because this code runs on the worker thread.
				// ShowToastInThread drops one fixed literal message.
				ShowToastInThread(HandlerType.tipstr, message);
				
				// Records login mode "1", the same value sent as mode, and stores it on the saved
				// user.
				LorronorMgr.loginMode = "1";
				String mModel = LorronorMgr.loginMode;
				
				ArrayList<User> ulist = LorronorSharePref.GetSPUserList("username");
				
				//移除本地已保存的同名账号
				for (Iterator<User> iterator = ulist.iterator(); iterator.hasNext();) 
				{
					// The loop stops at the first match, so at most one earlier entry with this
					// passport is removed before the new user is appended at the end.
					User temp = iterator.next();
					if(temp.getPassport().equals(name))
					{
						iterator.remove();
						break;
					}
				}
				
				
				User uModel = new User();
				uModel.setPassport(name);
				uModel.setToken(token);
				uModel.setModel(mModel);
				uModel.setExpire(expire);
				ulist.add(uModel);
				
				
				LorronorSharePref.saveInfoList(ulist);
				
				// The callback fires on this worker thread, before the dialog is hidden. Close
				// then finishes the host activity from this same thread.
				LorronorMgr.onReg.OnRegSuccess(token, expire);
				LorronorDialogMgr.HideLoading();

				Close();
				
				return;
			}
			else
			{
				// The server message is both toasted and passed to OnRegFail. Here the dialog is
				// hidden before the callback, the reverse of the success order.
				String message = jsonData.getString("message");
				
				ShowToastInThread(HandlerType.tipstr, message);
				
				LorronorDialogMgr.HideLoading();
				LorronorMgr.onReg.OnRegFail(message);
				
				Log.e(tag, " | @@@ | " + "fail state != 0" + message);
				
				return;
			}

		}
		catch (RuntimeException e)
		{
			// Catches any RuntimeException from the request or the parsing, such as
			// NumberFormatException from state. The user sees the generic register-fail string.
			e.printStackTrace();
			
			ShowToastInThread(HandlerType.tipstr, getString(LorronorResource.GetString(context, "lorronor_tip_reg_register_fail")));
			
			Log.e(tag, " | @@@ | " + "RuntimeException");
			
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onReg.OnRegFail(getString(LorronorResource.GetString(context, "lorronor_tip_reg_register_fail")));
			
			return;
		}
		catch (JSONException e)
		{
			// Thrown for an unparsable body or a missing state, message or data key; it is handled
			// the same way as the branch above.
			e.printStackTrace();
			
			Log.e(tag, " | @@@ | " + "JSONException");
			
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource.GetString(context, "lorronor_tip_reg_register_fail")));

			LorronorDialogMgr.HideLoading();
			LorronorMgr.onReg.OnRegFail(getString(LorronorResource.GetString(context, "lorronor_tip_reg_register_fail")));
			
			return;
		}
		finally 
		{
			// Runs after every return above.
			httpclient.getConnectionManager().shutdown();
		}
		
	}

	@Override
	public void onClick(View v) 
	{
		// Ids are resolved by name on each click, matching the lookups in InitBtn.
		int id = v.getId();

		if (id == LorronorResource.GetID(context, "lorronor_reg_Email_button")) 
		{
			regFromEmail();
			// regFromEmail returns as soon as the thread starts, so the keyboard hides while the
			// request is still running.
			HideInput(v);
		} 
		else if (id == LorronorResource.GetID(context, "lorronor_reg_Email_back_button"))
		{
			Close();
			HideInput(v);
		}
	}

	protected void ShowToast(String message) 
	{
		// Toasts use LorronorMgr.context rather than the host activity, so showing one does not
		// need this fragment to be attached.
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT)
				.show();
	}

	protected void ShowToast(int messageID) 
	{
		Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 关闭窗口
	 */
	void Close()
	{

		// Finishes the whole host activity, not just this fragment.
		context.finish();
	}
	
	protected boolean IsLegalPsw(String userPsw) 
	{
		
		// The limits are inclusive: if min were 6 and max 16, lengths 6 to 16 pass, 5 shows the
		// short tip and 17 shows the long tip.
		if (userPsw.length() < userPswMinLength) 
		{
			
			String msg = context.getString(LorronorResource.GetString(context, "lorronor_tip_login_psw_null"));
			// The tip resource is a format string that takes the limit as its first argument.
			String tip = String.format(msg, userPswMinLength);
			
			ShowToast(tip);
			
			return false;
		}
		if (userPsw.length() > userPswMaxLength) 
		{
			String msg = context.getString(LorronorResource.GetString(context, "lorronor_tip_login_psw_long"));
			String tip = String.format(msg, userPswMaxLength);
			
			ShowToast(tip);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 隐藏虚拟键盘
	 * 
	 * @param v
	 */
	protected void HideInput(View v) 
	{
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the clicked view's window token.
		if (imm.isActive())
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public enum HandlerType 
	{

		/**
		 * Senders put ordinal() in Message.what and use name() as the Bundle key. handleMessage
		 * reverses both, so the two sides must stay in step.
		 */
		tipstr, tipid; 

		public static HandlerType GetValue(int ordinal) 
		{
			// An ordinal outside the constants throws ArrayIndexOutOfBoundsException.
			return HandlerType.values()[ordinal];
		}
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment
	 * and shows toasts there, not on the worker thread.
	 */
	Handler handler = new Handler() 
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			HandlerType handleType = HandlerType.GetValue(msg.what);
			Bundle data = msg.getData();
			
			switch (handleType) {
			case tipstr: {
				String msgStr = data.getString(HandlerType.tipstr.name());

				ShowToast(msgStr);
				break;
			}
			case tipid: {
				int msdID = data.getInt(HandlerType.tipid.name());

				ShowToast(msdID);
				break;
			}

			default:
				break;
			}

		}
	};
	
	protected void ShowToastInThread(HandlerType hType, String message) {
		
		// A message equal to this fixed literal is dropped without a toast. This is the only
		// filter, and the int overload has none.
		if(message.equals("请求成功"))
		{
			return;
		}
		
		// what holds the type's ordinal and the Bundle key is the type's name; handleMessage reads
		// both back.
		Message msg = new Message();

		msg.what = hType.ordinal();

		Bundle bundle = new Bundle();
		bundle.putString(hType.name(), message);

		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	/**
	 * Sends a string resource id, which the tipid branch of handleMessage toasts by id.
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
