/*
 * Offers one-tap login with accounts saved on the device: it loads the saved list, preselects its
 * last entry, and lets the user pick or delete entries from a dropdown popup. Pressing login with
 * a saved token starts quickLoginRunnable on a worker thread, which calls getUserInfo to post a
 * signed request, add fields to the returned user data and publish it through LorronorMgr and the
 * stored login listener. A reply that parses as JSON ends the screen with a toast, while anything
 * else (a server message or an error label) opens showInfo on the UI thread. With no saved
 * accounts, no token, or the other-login button, control passes to LorronorLoginActivity.
 */
package com.lorronor.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.listener.LorronorOnLoginListener;
import com.lorronor.sdk.transfer.LorronorBaseSDKActivity;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorSharePref;
import com.lorronor.sdk.util.LorronorTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LorronorQuicklyLoginActivity extends LorronorLRActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,PopupWindow.OnDismissListener {

	View view;
	Button BtnLogin;
	Button BtnOtherLogin;
	TextView EditPassport;
	String dataFromUser;
	private MyAdapter mAdapter;
	private PopupWindow mPop;
	
	
	private ListView mUserIdListView;
	private ArrayList<User> mUsers;
	private LinearLayout mUserIdLinearLayout;
	
	/**
	 * mPassport, mToken, mExpire and mMode together describe the currently selected account and
	 * are rewritten together in onCreate, onItemClick and the delete handler, so a new selection
	 * path must set all four.
	 */
	private String mPassport;
	private String mToken;
	String mExpire;
	private String InvalidPassport;
	private String mMode;

	/**
	 * Captured from LorronorMgr.onLogin at creation so it can be put back into LorronorMgr before
	 * the full login screen opens and be called from the worker thread after a successful quick
	 * login.
	 */
	LorronorOnLoginListener myLogin;
	String tag = "LorronorQuicklyLoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(LorronorMgr.screenOrientation);
		
		this.setContentView(LorronorResource.GetLayout(this, "com_lorronor_quickly_login"));
		mContent = this;
		myLogin = LorronorMgr.onLogin;
		
		// The saved list decides the whole screen: an empty list skips all view setup and goes
		// straight to the full login screen.
		mUsers = LorronorSharePref.GetSPUserList("username");
		if (mUsers.size() > 0 ) {
		IntBtn();
		if (mUsers.size()>0) {
			// The last saved entry becomes the default selection, e.g. with three saved users
			// index 2 is shown and its token is used.
			int num = mUsers.size()-1;
			EditPassport.setText(mUsers.get(num).getPassport());
			mPassport = mUsers.get(num).getPassport();
			mToken = mUsers.get(num).getToken();
			mExpire = mUsers.get(num).getExpire();
			mMode = mUsers.get(num).getModel();
		}
		Log.i(tag, "开始绑定历史账号");
		
		mUserIdLinearLayout = (LinearLayout) findViewById(LorronorResource.GetID(mContent, "userId_LinearLayout"));
		// The layout is inflated only to obtain its ListView; removeView detaches it because a
		// view can have one parent, and initPop later makes it the popup's content.
		LinearLayout parent = (LinearLayout) getLayoutInflater().inflate(LorronorResource.GetLayout(mContent, "com_lehzuo_useraccount_listview"), null);
		mUserIdListView = (ListView) parent.findViewById( android.R.id.list);
		parent.removeView(mUserIdListView);
		
		mUserIdListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter(mUsers);
		mUserIdListView.setAdapter(mAdapter);	
		
		} else {	
			ShowLoginActivity();
			Log.i(tag, "不存在历史账号");
		}

	}

	/**
	 * Binds the two buttons and the account field to onClick; it must run before anything touches
	 * EditPassport, which is why onCreate calls it first in the non-empty branch.
	 */
	public void IntBtn() {
		BtnLogin = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_login_confirm2"));
		BtnLogin.setOnClickListener(this);
		
		BtnOtherLogin = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_other_login_button"));
		BtnOtherLogin.setOnClickListener(this);
		
		EditPassport = (TextView) findViewById(LorronorResource.GetID(mContent, "quicklyMemberLoginAccount"));
		EditPassport.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	
		int id = v.getId();
		if (id == LorronorResource.GetID(mContent, "lorronor_login_confirm2")) {
			// A missing or empty token cannot be used for quick login, so the user is sent to the
			// full login screen instead.
			if (mToken == null || mToken.equals("")) {

				ShowLoginActivity();
			} else {
				
				// The loading dialog shown here is hidden by getUserInfo on its success and
				// state-error paths, or by the cancel button in showInfo.
				LorronorDialogMgr.ShowLoading(this);
				Runnable runnable = new quickLoginRunnable(mContent, mToken, mExpire);
				new Thread(runnable).start();

			}
			
			HideInput(v);
			
		} else if (id == LorronorResource.GetID(mContent, "lorronor_other_login_button")) {
			
			ShowLoginActivity();
			HideInput(v);
			
		}else if (id == LorronorResource.GetID(mContent, "quicklyMemberLoginAccount")) {
			HideInput(v);
			if (mUsers.size() > 0) {
					// The popup is built on first tap, after layout, so mUserIdLinearLayout
					// already has a measured width.
					if (null == mPop) {
						initPop();
					}
					if (!mPop.isShowing()) {
						if (mUsers.size() > 0) {
						mPop.showAsDropDown(mUserIdLinearLayout,  2, 1);	
						}
					}
				}
		} 
		
	}
	
	/**
	 *  用户名输入框状态的变化
	 */
	private void setListener() {
		EditPassport.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps mPassport equal to whatever is typed in the account field.
				mPassport = s.toString();
						}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void initPop() {
		// Width is two pixels narrower than the account row and showAsDropDown shifts it two
		// pixels right, so the popup's right edge lines up with the row.
		int width = mUserIdLinearLayout.getWidth() - 2;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// The focusable flag lets the popup take touches and key events while it is open.
		mPop = new PopupWindow(mUserIdListView, width, height, true);
		mPop.setOnDismissListener(this);
		
		mPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
	}
	
	/**
	 * 显示登录
	 */
	public void ShowLoginActivity() {
		
		Close();

		// Restores the listener captured in onCreate so the full login screen reports to the same
		// callback.
		LorronorMgr.onLogin = myLogin;
		Intent intent = new Intent(mContent, LorronorLoginActivity.class);
		mContent.startActivity(intent);
	}

	/**
	 * 显示登录
	 */
	public void ShowLoginActivityWithPassport() {
		
		Close();

		LorronorMgr.onLogin = myLogin;
		Intent intent = new Intent(mContent, LorronorLoginActivity.class);
		
		// Mode "3" is the mode getUserInfo treats as a visitor login, so no passport is prefilled
		// for it; any other mode prefills the selected passport.
		if(!mMode.equals("3")){
			intent.putExtra("mPassport", mPassport);
		}		
		
		mContent.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Copies every field of the tapped entry into the current selection before closing the
		// popup.
		EditPassport.setText(mUsers.get(position).getPassport());
		mPassport = mUsers.get(position).getPassport();
		mToken = mUsers.get(position).getToken();
		mExpire = mUsers.get(position).getExpire();
		mMode = mUsers.get(position).getModel();
		
		mPop.dismiss();
		
	}
	
	class MyAdapter extends ArrayAdapter<User>{
		
		public MyAdapter(ArrayList<User> users) {
			
			super(LorronorQuicklyLoginActivity.this,0,users);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the layout is inflated only when no old row is given, and
			// text, icon and delete listener are set again on every call.
			if (convertView == null) {
				
				convertView = getLayoutInflater().inflate(LorronorResource.GetLayout(mContent, "com_lorronor_listview_item"),null);
			}
			
			TextView userIdText = (TextView) convertView.findViewById(LorronorResource.GetID(mContent, "listview_userid"));
			userIdText.setText(getItem(position).getPassport());
			
			ImageView userLogo = (ImageView) convertView.findViewById(LorronorResource.GetID(mContent, "login_user_logo"));
			if(getItem(position).getModel().equals("3")){
				userLogo.setImageResource(LorronorResource.GetImage(mContent, "lorronor_account_tx_icon"));
			}else{
				userLogo.setImageResource(LorronorResource.GetImage(mContent, "lorronor_account_tx_icon"));
			}
		
			ImageView deleteUser = (ImageView)convertView.findViewById(LorronorResource.GetID(mContent,"login_delete_user"));
			
			
			// The listener is re-registered on each bind so it captures the position this row
			// currently shows.
			deleteUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					getItem(position).getPassport().equals(mPassport);
					
					// After removal the selection always moves to the last remaining entry,
					// whichever row was deleted; when none remain the full login screen opens.
					mUsers.remove(getItem(position));
					if (mUsers.size() == 0) {
						ShowLoginActivity();
					} else {
						int num = mUsers.size()-1;
						EditPassport.setText(mUsers.get(num).getPassport());
						mPassport = mUsers.get(num).getPassport();
						mToken = mUsers.get(num).getToken();
						mExpire = mUsers.get(num).getExpire();
						mMode = mUsers.get(num).getModel();							
					}
					
					mAdapter.notifyDataSetChanged();
					// The shortened list is written back to shared preferences so a deleted
					// account stays gone on the next launch.
					LorronorSharePref.saveInfoList(mUsers);
					
				}			
			});
		
			return convertView;
		}		
	}
	
	
	/**
	 * Runs off the UI thread because getUserInfo performs a blocking network call; token and
	 * expire are copied in so later selection changes do not affect the request in flight.
	 */
	class quickLoginRunnable implements Runnable {
		Context context;
		String token;
		String expire;
		public quickLoginRunnable(Context c, String token, String expire) {
			context = c;
			this.token = token;
			this.expire = expire;
		}

		@Override
		public void run() {
			String dataFromUser = getUserInfo(context, token, expire);

			Log.i(tag, "quickLogin ||||| dataFromUser ====  ");  
			try {
				// The JSON parse is the success test: getUserInfo returns the user data as JSON on
				// success, and a server message or an error label otherwise, which fails to parse
				// and reaches showInfo.
				new JSONObject(dataFromUser);
			} catch (RuntimeException e) {

				Log.e(tag, "dataFromUser RuntimeException" + dataFromUser);
				// showInfo builds an AlertDialog, so it runs on the UI thread and this worker ends.
				runOnUiThread(new Runnable() {
					public void run() {
						showInfo(dataFromUser);
					}
				});
				return;
			} catch (JSONException e) {
				Log.e(tag, "dataFromUser JSONException" + dataFromUser);
				runOnUiThread(new Runnable() {
					public void run() {
						showInfo(dataFromUser);
					}
				});
				return;
			}
			LorronorSDK.Instance().ShowFloating();
			// Success shows the floating view and a toast, saves the token and expiry, and closes
			// this screen; the raw user data is toasted only when LorronorMgr._isShow is set.
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, context.getString(LorronorResource.GetString(context, "lorronor_quick_login_sucess_hint")));
			LorronorSharePref.saveInfo(token, expire);
			finish();
			if ( LorronorMgr._isShow )
			ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, dataFromUser);

		}
	}
	
	@Override
	public void onDismiss() {
	}
	

	/**
	 * Listener implementation that shows the floating view on success and only logs failure and
	 * logout.
	 */
	class MyLogin implements LorronorOnLoginListener {

		@Override
		public void OnLoginSuccess(String datasFrom) {

			LorronorSDK.Instance().ShowFloating();
			Log.e(tag, "LoginQuicklyLogin OnLoginSuccess   ===   datasFrom"+ datasFrom);
		}

		@Override
		public void OnLoginFail(String datas) {
			Log.e(tag, "DemoActivity   === OnLoginFail" + datas);
		}

		@Override
		public void OnLoginCancel() {
		}

		@Override
		public void OnLogOut() {
			Log.e(tag, "DemoActivity   ===   logOut");

		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}
	

	/**
	 * Runs on the worker thread and both publishes the login globally (LorronorMgr fields,
	 * isLogined, myLogin callback) and returns either the user data JSON, the server's message, or
	 * a fixed error label.
	 */
	public String getUserInfo(Context context, String token, String expire) {
		
		LorronorMgr.token = token;
		HttpClient httpclient = new DefaultHttpClient();
		String URL = context.getString(LorronorResource.GetString(context, "lorronor_getUserInfo_url"));
		String appid = LorronorMgr.apppid;
		String appvers = context.getString(LorronorResource.GetString(context, "appvers"));
		String device = LorronorTools.getPhoneModel();
		String deviceuuid = LorronorTools.getPhoneUUID(context); 
		String fun = context.getString(LorronorResource.GetString(context, "lorronor_getUserInfo_fun"));
		String os = context.getString(LorronorResource.GetString(context, "lorronor_getPhone_os"));
		String osvers = LorronorTools.getPhoneOsvers();
		// Time is whole seconds, formatted with Locale.US so digits stay ASCII, e.g. 12345678 ms
		// becomes "12345".
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		String appSecret = LorronorMgr.appSecret;
		
		// The signed string joins the values in the alphabetical order of their parameter names
		// and ends with appSecret, which is not among the posted pairs; its MD5 is sent lowercased
		// as sign.
		String originStr = appid + appvers + device + deviceuuid + fun + os
				+ osvers + time + token + appSecret;
		String sign = LorronorTools.ToMD5(originStr.getBytes());

		Log.i(tag, "deviceuuid === " + deviceuuid + "  ||||  appid =====  "+ appid);
		Log.i(tag, "getUserInfo ======= ||||| |||  expire === ||||||||| "+ expire);

		String userData;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			nameValuePairs.add(new BasicNameValuePair("sign", sign.toLowerCase(Locale.getDefault())));
			String result = LorronorHttpClient.httpComm(URL, nameValuePairs);
			Log.i(tag, result);
			JSONObject jsonData = new JSONObject(result);

			// A state other than 0 returns the server's message, which the caller shows through
			// showInfo; a non-numeric state throws NumberFormatException and ends in the
			// RuntimeException label.
			if (Integer.parseInt(jsonData.getString("state")) != 0) {			
				String message = jsonData.getString("message");
				Log.i(tag, "getUserInfo ======= ||||| " + message);
				LorronorDialogMgr.HideLoading();
				return message;
			}

			String remark = jsonData.getString("remark");
			JSONObject data = jsonData.getJSONObject("data");
			String modeFromData = data.getString("mode");
			// These puts change the data object before it is serialised below, so the returned
			// string and LorronorMgr.jsonString carry the token, expiry, device id and login mode.
			data.put("token", token);
			data.put("expire", expire);
			data.put("deviceuuid", LorronorTools.getPhoneUUID(context));
			
			// LorronorMgr.loginMode works as a one-shot flag: when it or remark is "1" the data
			// carries loginMode "1" and the global is reset to "0", so later logins report "0"
			// unless remark is "1".
			if (LorronorMgr.loginMode.equals("1") || remark.equals("1")) {
				data.put("loginMode", "1");
				LorronorMgr.loginMode = "0";
			} else {
				data.put("loginMode", "0");
			}

			userData = jsonData.getString("data");
			if (modeFromData.equals("3")) {
				LorronorMgr.visitorLogin = true;
			} else {
				LorronorMgr.visitorLogin = false;
			}
			Log.i(tag, "LorronorMgr.visitorLogin =====  "	+ LorronorMgr.visitorLogin);
			
			LorronorMgr.jsonString = userData;
			LorronorSDK.Instance().isLogined = true;
			// The callback runs on this worker thread, not the UI thread.
			myLogin.OnLoginSuccess(userData);
			String isstart = context.getResources().getString(LorronorResource.GetString(context, "lorronor_realname_start"));
			// The real-name screen opens only when the resource flag reads "true" and the server's
			// remark is "0".
			if (isstart.equals("true") && remark.equals("0")) {
				Intent intent = new Intent(context, LorronorRealNameActivity.class);
				context.startActivity(intent);

				LorronorDialogMgr.HideLoading();
			}
			LorronorDialogMgr.HideLoading();		
// ==================异常处理=======================================
		} catch (RuntimeException e) {
			e.printStackTrace();
			Log.e(tag, "LorronorMgr.RuntimeException ===== RuntimeException  RuntimeException " + e);
			// Each catch returns a fixed label that is not JSON, so the runnable shows it through
			// showInfo.
			return "RuntimeException";
		} catch (JSONException e) {
			e.printStackTrace();
			return "JSONException";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(tag, "http请求异常 == " + e);
			return "http请求异常";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "http请求异常";
		} catch (IOException e) {
			e.printStackTrace();
			return "http请求异常";

		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return userData;
	}
	
	TextView btnOk, btnCancel ;
	public void showInfo(String msg) {	    
		AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
		// show() comes before setContentView because AlertDialog sets up its own content when
		// first shown, which would replace a layout set earlier.
		final AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		
		window.setContentView(LorronorResource.GetLayout(mContent, "com_lorronor_invalid_dialog"));
		btnOk = (TextView) window.findViewById(LorronorResource.GetID(mContent,
				"confirm"));
		btnCancel = (TextView) window.findViewById(LorronorResource.GetID(
				mContent, "cancel"));
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
							
				// Confirm sends the user to the full login screen, prefilled with the passport
				// unless the mode is "3".
				ShowLoginActivityWithPassport();
				
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel hides the loading dialog started in onClick and stays on this screen so
				// another account can be picked.
				LorronorDialogMgr.HideLoading();
				dialog.dismiss();
			}
		});
		
	}
}
