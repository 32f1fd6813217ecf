/*
 * Runs the SDK login screen, where a user signs in with an email or mobile number and a password,
 * signs in as a visitor with the device UUID, opens registration, or opens password recovery.
 * Button clicks go through onClick to Login or loginvisitor, which show a loading dialog and start
 * a worker thread that runs LoginFunc or LoginVisitorFunc. Each of these builds a signed parameter
 * list, posts it, and on state 0 calls getInfo, which stores the token and fills the shared
 * dataFromUser field. It then parses that field, refreshes the saved user list, hides the loading
 * dialog and closes the screen. Failures hide the loading dialog and report through
 * LorronorMgr.onLogin.OnLoginFail.
 */
package com.lorronor.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.fragment.RegMainActivity;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.listener.LorronorOnRegListener;
import com.lorronor.sdk.transfer.LorronorBaseSDKActivity;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorSharePref;
import com.lorronor.sdk.util.LorronorTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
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
 * mContent is assigned in onCreate and is not declared in this class; it is the context passed to
 * every LorronorResource lookup here.
 */
public class LorronorLoginActivity extends LorronorLRActivity implements
						View.OnClickListener
{
	/**
	 * Bound in IntBtn; this activity is the click listener for all four buttons.
	 */
	Button		BtnLogin,BtnReg,BtnvisitorLogin,BtnForgetPwd;

	EditText	EditPassport;
	EditText	EditPwd;
	String tag = "LorronorLoginActivity";
	/**
	 * Holds the user-info JSON string that getInfo sets; the login paths read its "mode" key and
	 * the visitor path also reads "passport", so getInfo must run before they parse it.
	 */
	String dataFromUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The orientation comes from the SDK-wide setting in LorronorMgr and is applied before the
		// layout is inflated.
		this.setRequestedOrientation(LorronorMgr.screenOrientation);
		
		setContentView(LorronorResource.GetLayout(this,
				"com_lorronor_login"));
		// This must be set before IntBtn, because every view lookup resolves its ID through
		// mContent.
		mContent=this;
		IntBtn();
		// The optional "mPassport" extra pre-fills the account field; getStringExtra gives null
		// when the extra is absent, and the field stays empty.
		String mpassport = getIntent().getStringExtra("mPassport");
		if(mpassport!=null&&mpassport!="")
		{
			EditPassport.setText(mpassport);
		}
	}
	
	/**
	 * Each view ID is resolved by name at runtime, so the com_lorronor_login layout must contain
	 * every one of these names.
	 */
	public void IntBtn()
	{
		BtnLogin = (Button)findViewById(
				LorronorResource.GetID(mContent, "lorronor_login_confirm"));
		BtnLogin.setOnClickListener(this);
		
		BtnReg = (Button)findViewById(
				LorronorResource.GetID(mContent, "lorronor_reg_button"));
		BtnReg.setOnClickListener(this);
		
		BtnvisitorLogin = (Button)findViewById(
				LorronorResource.GetID(mContent, "lorronor_loginvisitor_button"));
		BtnvisitorLogin.setOnClickListener(this);
		
		BtnForgetPwd = (Button)findViewById(
				LorronorResource.GetID(mContent, "lorronor_forgetPwd_button"));
		BtnForgetPwd.setOnClickListener(this);
		
		EditPassport = (EditText)findViewById(
				LorronorResource.GetID(mContent, "editMemberLoginAccount"));
		EditPwd = (EditText)findViewById(
				LorronorResource.GetID(mContent, "editMemberLoginPassword"));
	}
	@Override
	public void onClick(View v) {
		
	      // The IDs come from runtime lookups rather than compile-time constants, so an if/else
	      // chain is used where a switch could not be.
	      int id = v.getId();
			if (id == LorronorResource.GetID(mContent, "lorronor_login_confirm"))
			{
				Login();
				HideInput(v);
			}
			else if (id == LorronorResource.GetID(mContent, "lorronor_reg_button"))
			{
				Reg();
				HideInput(v);
			}
			else if (id == LorronorResource.GetID(mContent, "lorronor_loginvisitor_button"))
			{
				loginvisitor();
				Log.e(tag, "msg "		+ "lorronor_loginvisitor_button ");
				HideInput(v);
			}
			else if (id == LorronorResource.GetID(mContent, "lorronor_forgetPwd_button"))
			{
				forgetPwd();
				HideInput(v);
			}			
			else if (id == LorronorResource.GetID(mContent, "lorronor_reg_Phone_back_button"))
			{
				HideInput(v);
			}
	}
	

	void Login()
	{
		String passport = EditPassport.getText().toString();
		String userPsw = EditPwd.getText().toString();

		// On a false result the method just returns; no loading dialog is shown and no thread is
		// started.
		if( !IsLegalName(passport) )
			return;
		if( !IsLegalPsw(userPsw) )
			return;
		
		//判断手机用户的具体输入
		String em=".*@.*";
		// The pattern ".*@.*" matches any text containing '@', and that choice decides whether the
		// email check or the phone check applies.
		if (passport.matches(em) && !LorronorTools.IsEmail(passport))
		{			
			ShowToast( GetString(LorronorResource.GetString(mContent, "lorronor_tip_reg_email_error")) );
			return;
		}
		else if (!passport.matches(em) && !LorronorTools.IsMobileNO(passport))
		{
			ShowToast( GetString(LorronorResource.GetString( mContent, "lorronor_tip_reg_phone_error" )) );
			return;
		}
		
		String mode="";	
		if (LorronorTools.IsEmail(passport))
		{
			mode = "1";
		}
		else
		{
			mode = "2";	
		}
		// 加载
		LorronorDialogMgr.ShowLoading(LorronorLoginActivity.this);
		
		Runnable runnable = new LoginRunnable(passport,userPsw,mode);
		// The request runs on a new thread because Android does not allow network calls on the
		// main thread.
		new Thread(runnable).start(); 
	}
	
	/**
	 * Carries the three values read on the UI thread so that run can hand them to LoginFunc.
	 */
	class LoginRunnable implements Runnable
	{
		String passport;
		String psw;
		String mode;
		public LoginRunnable(String passport,String psw,String mode)
		{
			this.passport = passport;
			this.psw = psw;
			this.mode = mode;
		}
		@Override
		public void run() 
		{

			LoginFunc(passport,psw,mode);
		}		
	}
	
	void loginvisitor()
	{
		// A visitor's passport is the device UUID, so no input is checked on this path.
		String passport = LorronorTools.getPhoneUUID(LorronorLoginActivity.this);
		Log.e(tag, "getPhoneUUID is : "+passport);
		// 加载
		LorronorDialogMgr.ShowLoading(LorronorLoginActivity.this);
		
		Runnable runnable = new LoginVisitorRunnable(passport);
		new Thread(runnable).start();
	}
	
	class LoginVisitorRunnable implements Runnable
	{
		String passport;	
		public LoginVisitorRunnable(String passport)
		{
			this.passport = passport;
		}
		@Override
		public void run() {
			
			LoginVisitorFunc(passport);
		}	
	}
	
	/**
	 * The signature string joins appid, appvers, device, deviceuuid, fun, mode, os, osvers,
	 * passport, pwd and time in that order, then appends appSecret, and hashes the bytes with
	 * ToMD5. appSecret is never added as a parameter, so it reaches the request only inside the
	 * sign value. Reordering the appends changes the signature.
	 */
	void LoginFunc(String passport,String pwd,String mode)
	{
		
	  	HttpClient httpclient = new DefaultHttpClient();
	  	String URL = getString(LorronorResource.GetString(mContent, "lorronor_login_url"));
	  	
	  	String appvers = getString(LorronorResource.GetString(mContent, "appvers"));
	  	String appid = LorronorMgr.apppid;
	  	String device = LorronorTools.getPhoneModel();
	  	String deviceuuid = LorronorTools.getPhoneUUID(LorronorLoginActivity.this);
	  	String fun = getString(LorronorResource.GetString(mContent, "lorronor_login_fun"));
	  	String os = getString(LorronorResource.GetString(mContent, "lorronor_getPhone_os"));
	  	String osvers = LorronorTools.getPhoneOsvers();
	  	//当前的时间戳
	  	String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
	  	String appSecret = LorronorMgr.appSecret;
	  	StringBuilder sb = new StringBuilder();
	  sb.append(appid).append(appvers).append(device).append(deviceuuid).append(fun).append(mode).append(os).append(osvers).append(passport).append(pwd).append(time).append(appSecret);
	  	String originStr = sb.toString();
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		  
	  	try {
 		  	// The capacity of 2 is only a starting size; the list grows to hold all twelve pairs.
 		  	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
 		  	nameValuePairs.add(new BasicNameValuePair("appid",appid));
		  	nameValuePairs.add(new BasicNameValuePair("appvers",appvers));
		  	nameValuePairs.add(new BasicNameValuePair("passport",passport));
			nameValuePairs.add(new BasicNameValuePair("pwd",pwd));
			nameValuePairs.add(new BasicNameValuePair("mode",mode));
			nameValuePairs.add(new BasicNameValuePair("device", device));
		  	nameValuePairs.add(new BasicNameValuePair("deviceuuid",deviceuuid));
		  	nameValuePairs.add(new BasicNameValuePair("fun",fun));
		  	nameValuePairs.add(new BasicNameValuePair("os",os));
		  	nameValuePairs.add(new BasicNameValuePair("osvers",osvers));
		  	nameValuePairs.add(new BasicNameValuePair("time",time));
		  	// The sign value is sent in lower case; the other values are sent exactly as they were
		  	// signed.
		  	nameValuePairs.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
		  	String result = LorronorHttpClient.Post(URL,nameValuePairs);

		  	JSONObject jsonData = new JSONObject(result);
		  	// state arrives as a string and is parsed to an int; a non-numeric value throws
		  	// NumberFormatException, which the RuntimeException handler below catches.
		  	if(Integer.parseInt(jsonData.getString("state")) == 0){
		  		String message = jsonData.getString("message");
		  		JSONObject data = jsonData.getJSONObject("data");
		  		String token = data.getString("token");
		  		String expire = data.getString("expire");
		  		Log.e(tag,  " | @@@ | " + expire );
		  		ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,message );
		  		
				// When token is null, getInfo leaves dataFromUser as it was, and the next line
				// parses that earlier value.
				getInfo(token,expire);
				JSONObject jsonData2 = new JSONObject(dataFromUser);
				// The saved entry is keyed by the current text of the account field, read here on
				// the worker thread.
				String userPassport = EditPassport.getText().toString();
				String mModel =jsonData2.getString("mode");
				ArrayList<User> ulist = LorronorSharePref.GetSPUserList("username");
				// Removes at most one existing entry with the same passport before appending the
				// new one, so logging in as A with a saved list [A, B, C] leaves [B, C, A].
				for( Iterator<User> iterator = ulist.iterator(); iterator.hasNext();) {
				    User p = iterator.next();
				    if(p.getPassport().equals(userPassport)){
				    	iterator.remove();
				    	break;
				    }
				}
				
				User uModel = new User();
				uModel.setPassport(userPassport);
				uModel.setToken(token);
				uModel.setModel(mModel);
				uModel.setExpire(expire);
		  		ulist.add(uModel);
				LorronorSharePref.saveInfoList(ulist);	
		  	
				Log.e(tag, " | @@@ | 普通登录成功 ： " + dataFromUser);
				
				// When _isShow is set, the raw user-data JSON is also shown as a toast.
				if (LorronorMgr._isShow)
				{
					ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
									dataFromUser);
				}
				LorronorDialogMgr.HideLoading();
				Close();
				// Close has already been called; the welcome toast is posted to the UI thread
				// because this code runs on the worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						ShowToastPosition(userPassport+"，"
								+ getString(LorronorResource.GetString(mContent,
										"lorronor_user_login_zstip_title")));
					}
				});
  	
		  	}
		  	else{
		  		// When state is non-zero, the server's message is both shown and passed to
		  		// OnLoginFail.
		  		String message = jsonData.getString("message");
		  		ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,message);
				LorronorDialogMgr.HideLoading();
				LorronorMgr.onLogin.OnLoginFail(message);
		  		
		  	}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
					GetString(LorronorResource.GetString(mContent,
						"lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(getString(LorronorResource.GetString(
					mContent, "lorronor_tip_login_login_error_6")));
			return;
		}
		catch (JSONException e) {
			e.printStackTrace();

			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
					GetString(LorronorResource.GetString(mContent,
							"lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(getString(LorronorResource.GetString(
					mContent, "lorronor_tip_login_login_error_6")));
			return;
			
		} finally{
			// Runs on every exit, including the returns inside the catch blocks.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Follows LoginFunc, but sends source and cpscid in place of pwd and mode and signs appid,
	 * appvers, cpscid, device, deviceuuid, fun, os, osvers, passport, source and time, then
	 * appSecret. It also stores the token in LorronorMgr, calls OnLoginSuccess, and treats user
	 * mode "3" as a visitor.
	 */
	void LoginVisitorFunc(String passport)
	{
		
	  	HttpClient httpclient = new DefaultHttpClient();
	  	String URL = getString(LorronorResource.GetString(mContent, "lorronor_quickLogin_url"));
	  	String appid = LorronorMgr.apppid;
	  	String appvers = getString(LorronorResource.GetString(mContent, "appvers"));
	  	String source = LorronorMgr.source;//渠道
	  	String cpscid =   LorronorSDK.Instance().getLogicChannel();	
	  	String device = LorronorTools.getPhoneModel();
	  	String deviceuuid = LorronorTools.getPhoneUUID(LorronorLoginActivity.this);
	  	String fun = getString(LorronorResource.GetString(mContent, "lorronor_quickLogin_fun"));
	  	String os = getString(LorronorResource.GetString(mContent, "lorronor_getPhone_os"));
	  	String osvers = LorronorTools.getPhoneOsvers();
	  	//当前的时间戳
	  	String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);

	  	String appSecret = LorronorMgr.appSecret;
	  	
	  	StringBuilder sb = new StringBuilder();
 		sb.append(appid).append(appvers).append(cpscid).append(device).append(deviceuuid).append(fun).append(os).append(osvers).append(passport).append(source).append(time).append(appSecret);
	  	
	  	String originStr = sb.toString();
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		
	  	try {

		  	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		  	nameValuePairs.add(new BasicNameValuePair("appid",appid));
		  	nameValuePairs.add(new BasicNameValuePair("appvers",appvers));
		  	nameValuePairs.add(new BasicNameValuePair("passport",passport));
		  	nameValuePairs.add(new BasicNameValuePair("source",source));
		  	nameValuePairs.add(new BasicNameValuePair("cpscid",cpscid));
			nameValuePairs.add(new BasicNameValuePair("device", device));
		  	nameValuePairs.add(new BasicNameValuePair("deviceuuid",deviceuuid));
		  	nameValuePairs.add(new BasicNameValuePair("fun",fun));
		  	nameValuePairs.add(new BasicNameValuePair("os",os));
		  	nameValuePairs.add(new BasicNameValuePair("osvers",osvers));
		  	nameValuePairs.add(new BasicNameValuePair("time",time));
		  	nameValuePairs.add(new BasicNameValuePair("sign",sign.toLowerCase(Locale.getDefault())));
		  	// httpComm can throw checked I/O exceptions, which is why this method catches more
		  	// exception types than LoginFunc.
		  	String result = LorronorHttpClient.httpComm(URL,nameValuePairs);

		  	JSONObject jsonData = new JSONObject(result);
		  	if(Integer.parseInt(jsonData.getString("state")) == 0){
		  		String message = jsonData.getString("message");

		  		JSONObject data = jsonData.getJSONObject("data");
		  		String token = data.getString("token");
		  		String expire = data.getString("expire");
		  		Log.i(tag,  " | @@@ | " + expire );

		  		LorronorMgr.token = token;
		  		ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,message );
		  		

		  		
				getInfo(token,expire);
				JSONObject jsonData2 = new JSONObject(dataFromUser);

				// The passport saved to the list comes from the returned user data, not from the
				// device UUID that was sent.
				String userPassport = jsonData2.getString("passport");
				String mModel =jsonData2.getString("mode");
				ArrayList<User> ulist = LorronorSharePref.GetSPUserList("username");
				for( Iterator<User> iterator = ulist.iterator(); iterator.hasNext();) {
				    User p = iterator.next();
				    if(p.getPassport().equals(userPassport)){
				    	iterator.remove();
				    	break;
				    }
				}
				
				User uModel = new User();
				uModel.setPassport(userPassport);
				uModel.setToken(token);
				uModel.setModel(mModel);
				uModel.setExpire(expire);
		  		ulist.add(uModel);
				LorronorSharePref.saveInfoList(ulist);
		  		// The success callback receives the whole user-data JSON string.
		  		LorronorMgr.onLogin.OnLoginSuccess(dataFromUser);
					Log.i(tag, " token | @@@ | 游客登录成功 ： " );
					Log.i(tag, "  | @@@ | 游客登录成功 ： " + dataFromUser );
					if (LorronorMgr._isShow)
					{
						ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
										dataFromUser);
					}
       				LorronorDialogMgr.HideLoading();
       				Close();
       				
       				
       				// mModel and userPassport are captured by this Runnable, so they must stay
       				// effectively final.
       				runOnUiThread(new Runnable() {
       					public void run() {
						// Mode "3" gets the visitor toast, and the bind-account dialog appears
						// only when the lorronor_user_login_tip_show string equals "true"; any
						// other mode gets the regular welcome toast.
						if(mModel.equals("3"))
						{
							ShowToastPosition("游客"+userPassport+
									getString(LorronorResource.GetString(mContent,"lorronor_user_login_yktip_title")));
							//判断是否需要显示提示dialog
							if( mContent.getResources().getString(LorronorResource.GetString(mContent, 
									"lorronor_user_login_tip_show")).equals("true"))
							{
								customdialog();
							}
						}
						else
						{
							ShowToastPosition(userPassport+"，"
									+ getString(LorronorResource.GetString(mContent,
											"lorronor_user_login_zstip_title")));
						}		
       					}
       				});
		  	}
		  	else{
		  		String message = jsonData.getString("message");
		  		ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,message);
				LorronorDialogMgr.HideLoading();
				LorronorMgr.onLogin.OnLoginFail(message);
		  		
		  	}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
						GetString(LorronorResource.GetString(mContent,
							"lorronor_tip_login_login_error_6")));
			Log.e(tag, " | @@@ | " +"RuntimeException");
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(getString(LorronorResource.GetString(
						mContent, "lorronor_tip_login_login_error_6")));
			return;
		}
		catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | " + "JSONException");
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
						GetString(LorronorResource.GetString(mContent,
							"lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(getString(LorronorResource.GetString(
						mContent, "lorronor_tip_login_login_error_6")));
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
						GetString(LorronorResource.GetString(mContent,
							"lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(getString(LorronorResource.GetString(
						mContent, "lorronor_tip_login_login_error_6")));
			return;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
						GetString(LorronorResource.GetString(mContent,
							"lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(getString(LorronorResource.GetString(
						mContent, "lorronor_tip_login_login_error_6")));
			return;
		} catch (IOException e) {
			e.printStackTrace();
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,
						GetString(LorronorResource.GetString(mContent,
							"lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(getString(LorronorResource.GetString(
						mContent, "lorronor_tip_login_login_error_6")));
			return;
		} finally{
			httpclient.getConnectionManager().shutdown();
		}
	
	}
	/**
	 * Hands the account-binding flow to LorronorSDK and then closes this screen.
	 */
	void becomeMember()
	{
		LorronorSDK.Instance().bindUserFun(LorronorLoginActivity.this);
		Close();
	}
	protected void customdialog() 
	{
		// The dialog is built on LorronorMgr.context; it is reached only from the UI Runnable that
		// runs after Close() has been called.
		final ConfirmDialog d=new ConfirmDialog(LorronorMgr.context,getString(LorronorResource.GetString(mContent, "lorronor_user_login_tip_title")),getString(LorronorResource.GetString(mContent, "lorronor_user_login_tip_message")),
				                     getString(LorronorResource.GetString(mContent, "lorronor_user_login_tip_confirm")),getString(LorronorResource.GetString(mContent, "lorronor_user_login_tip_cancel")));
		d.show();
		// The listener is attached after show(); clicks are handled later on the UI thread, so the
		// button actions are in place before any click.
		d.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				becomeMember();
				d.dismiss();
			}
			@Override
			public void doCancel() {
				d.dismiss();
			}
		});
	}
	
	/**
	 * Set each time showInfo runs and pointed at views in that dialog's custom layout.
	 */
	TextView btnOk;
	TextView btnCancel;
	public void showInfo(String msg)
	{
		  AlertDialog.Builder m = new AlertDialog.Builder(mContent);   
		  final AlertDialog dlg = m.create();
		  dlg.show();
		  Window window = dlg.getWindow();
		  //使用window.setContentView,替换整个对话框窗口的布局
		  window.setContentView(LorronorResource.GetLayout(mContent, "com_lorronor_invalid_dialog"));
		  btnOk =(TextView)window.findViewById(LorronorResource.GetID(mContent, "confirm"));
		  btnCancel = (TextView)window.findViewById(LorronorResource.GetID(mContent,"cancel"));
		  
		  btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				becomeMember();
				dlg.dismiss();
			}
		  });
		  btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dlg.dismiss();		
			}
		});
	}
	
	void Reg()
	{
		// The listener is installed in LorronorMgr before RegMainActivity starts, so that activity
		// can report its result back to this screen.
		LorronorMgr.onReg = new OnReg();
		Intent intent=new Intent(mContent,RegMainActivity.class);
		mContent.startActivity(intent);
	}
	
	/**
	 * On success it fetches the user info and closes the login screen; on failure or cancel it
	 * does nothing, so the login screen stays open.
	 */
	class OnReg implements LorronorOnRegListener
	{
		@Override
		public void OnRegSuccess(String token, String expire) {
			getInfo(token,expire);

			Close();
			Log.i(tag, " | #### | " + expire );
			Log.i(tag, " | #### | 注册成功之后返回的 userdata" + dataFromUser );
		}

		@Override
		public void OnRegFail(String errorMessage) {
			
		}

		@Override
		public void OnRegCancel() {
			
		}
		
	}
	/**
	 * Stores the token and expire, then fetches the user-info string into dataFromUser. The login
	 * methods call it on their worker thread, and with a null token it skips both steps and leaves
	 * dataFromUser unchanged.
	 */
	void getInfo(String token,String expire)
	{
		if( token != null )
		{
			LorronorSharePref.saveInfo(token,expire);
			LorronorGetUser getUser = new LorronorGetUser();
			 dataFromUser = getUser.getUserInfo(mContent,token,expire);
		}
		Log.e(tag, "LorronorMgr.jsonString "	+ "==  "+LorronorMgr.jsonString);	
		Log.e(tag, "LorronorMgr.jsonString "	+ "dataFromUser ==  "+ dataFromUser);

	}
	
	public void forgetPwd(){
		
		LorronorSDK.Instance().forgetPWD(LorronorLoginActivity.this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		// Only the first back press counts, since auto-repeat events have a repeat count above
		// zero. The screen closes and the event is consumed whether or not a login listener
		// exists; without one, a hint toast is shown instead of OnLoginCancel.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{
			
			if(LorronorMgr.onLogin==null)
			{
			    
                ShowToast(LorronorMgr.context.getString(LorronorResource.GetString(
						
						LorronorMgr.context, "lorronor_first_login_hint")));
			}
			else
			{
				LorronorMgr.onLogin.OnLoginCancel();
			}
		
			
			Close();
			ret = true;
		}
		else
		{
			// Any other key goes to the default handling.
			ret = super.onKeyDown(keyCode, event);
		}
			return ret;
	}
}
