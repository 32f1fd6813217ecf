/*
 * Shows a summary of the signed-in account and lets the user go back, log out, change the password
 * or bind the account. onCreate inflates the layout and wires the buttons through IntBtn. It then
 * fills the text views from the JSON held in LorronorMgr.jsonString. The button labels and whether
 * the bind button shows depend on LorronorMgr.visitorLogin. IntBtn must run before showUserInfo
 * because showUserInfo writes into the views that IntBtn looks up.
 */
package com.lorronor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;

import org.json.JSONException;
import org.json.JSONObject;

public class LorronorUserInfoActivity extends LorronorLRActivity implements View.OnClickListener {
	
	Button backGame;
	Button userLogout;
	Button changPwd;
	Button becomeMember;
	TextView userInfoPassportText;
	TextView userInfoJifenText;
	TextView userInfoLbiText;
	TextView userInfoVipText;
	
	String dataFromUser;
	String tag = "LorronorUserInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LorronorMgr.screenOrientation);
		// mContent must be set before IntBtn and showUserInfo, because both resolve resource IDs
		// through it.
		mContent = this;
		setContentView(LorronorResource.GetLayout(this, "com_lorronor_user_info"));
		IntBtn();
		showUserInfo();
		// Non-visitor accounts get one logout label. Visitors get another logout label and a
		// relabelled bind button, which showUserInfo leaves visible only for visitors.
		if (!LorronorMgr.visitorLogin) {
			userLogout.setText(mContent.getResources().getString(LorronorResource.GetString(mContent, "lorronor_user_info_exit_zs_logout")));
		}else {
			userLogout.setText(mContent.getResources().getString(LorronorResource.GetString(mContent, "lorronor_user_info_exit_yq_logout")));
			becomeMember.setText(mContent.getResources().getString(LorronorResource.GetString(mContent, "lorronor_user_info_bind_account")));
		}
	}

	/**
	 * Views are found by resource name through LorronorResource, so the layout must contain these
	 * IDs; otherwise findViewById returns null and setOnClickListener throws.
	 */
	public void IntBtn() {
		backGame = (Button) findViewById(LorronorResource.GetID(mContent, "userInfoGoBack"));
		backGame.setOnClickListener(this);

		userLogout = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_user_info_member_logout"));
		userLogout.setOnClickListener(this);
		
		becomeMember = (Button)findViewById(LorronorResource.GetID(mContent, "lorronor_user_info_become_member"));
		becomeMember.setOnClickListener(this);
		
		userInfoPassportText = (TextView) findViewById(LorronorResource.GetID(mContent, "userInfoPassportText"));
		userInfoJifenText = (TextView) findViewById(LorronorResource.GetID(mContent, "userInfoJifenText"));
		userInfoLbiText = (TextView) findViewById(LorronorResource.GetID(mContent, "userInfoLbiText"));
		userInfoVipText = (TextView) findViewById(LorronorResource.GetID(mContent, "userInfoVipText"));
	}

	/**
	 * IDs are resolved by name on every click and compared with the clicked view's ID; each
	 * matching branch runs its action and then hides the soft keyboard.
	 */
	public void onClick(View v) {
		int id = v.getId();
		 if (id == LorronorResource.GetID(mContent, "lorronor_user_info_chang_pwd")) {
			 
			changUserPwd();
			HideInput(v);
				
		}else if (id == LorronorResource.GetID(mContent, "userInfoGoBack")) {
			
			Close();
			HideInput(v);
			
		}else if (id == LorronorResource.GetID(mContent, "lorronor_user_info_member_logout")) {
			 
			userInfoSwitch();
			HideInput(v);
			
		}else if (id == LorronorResource.GetID(mContent, "lorronor_user_info_become_member")) {
			becomeMember();
			HideInput(v);
		
		}
	}
	
	void changUserPwd(){
		LorronorSDK.Instance().forgetPWD(LorronorUserInfoActivity.this);
	}
	
	void userGetGift(){
		
	}

	/**
	 * The session is logged out and the floating view hidden before this screen closes and the
	 * quick-login screen opens, so the user lands on login with no active session.
	 */
	void userInfoSwitch() {
		    LorronorSDK.Instance().Logout();
			LorronorSDK.Instance().HideFloating();
			Close();
			Intent ii = new Intent(mContent, LorronorQuicklyLoginActivity.class);
			mContent.startActivity(ii);
	}
	
	/**
	 * Hands this activity to bindUserFun, then closes this screen.
	 */
	void becomeMember(){
		LorronorSDK.Instance().bindUserFun(LorronorUserInfoActivity.this);
		this.Close();
	}
	
	void showUserInfo(){
	    Log.e(tag, "LorronorMgr.jsonString == "+LorronorMgr.jsonString);
		try {
		    Log.e(tag, "!LorronorMgr.visitorLogin == "+!LorronorMgr.visitorLogin);
			if (!LorronorMgr.visitorLogin) {
				becomeMember.setVisibility(View.GONE);
			}
			// A null or empty string means there is no stored account data, so only a hint toast
			// is shown and the fields keep their layout text.
			if (LorronorMgr.jsonString == null || LorronorMgr.jsonString.equals("")) {
				
				this.ShowToast(getString(LorronorResource.GetString(mContent, "lorronor_first_login_hint")));
			}
			else{
			JSONObject js = new JSONObject(LorronorMgr.jsonString);
			String jifenString = getString(LorronorResource.GetString(mContent, "lorronor_user_info_text5"));
			String lbiString = getString(LorronorResource.GetString(mContent, "lorronor_user_info_text6"));
			// getString throws JSONException if "passport", "point" or "level" is missing; the
			// catch below handles it.
			String passVail = js.getString("passport");
			String temp = passVail;
			// mask the middle of a phone number or the part of an e-mail name after the first four characters
			if (LorronorTools.IsMobileNO(passVail)) {
				// Keeps the first three and last characters from index 7 on, e.g. "12345678901"
				// becomes "123" + "****" + "8901".
				temp = passVail.substring(0, 3)+"****"+passVail.substring(7, passVail.length());
			}else if (passVail.lastIndexOf("@") > 4) {
				temp = passVail.substring(0, 4) + "*****" + passVail.substring(passVail.lastIndexOf("@"));
			}
			userInfoPassportText.setText(temp);
			userInfoJifenText.setText(jifenString+js.getString("point"));
			// The second balance always shows "0" after its label.
			userInfoLbiText.setText(lbiString+"0");
			userInfoVipText.setText(js.getString("level"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.ShowToast(getString(LorronorResource.GetString(mContent, "lorronor_tip_reg_register_error_1")));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so held-key repeats are ignored. It closes through
		// Close and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 this.Close();
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
