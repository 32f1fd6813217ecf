/*
 * Forgot-password hub screen: it inflates its layout by name and makes this activity the click
 * listener for four buttons. Each tap is routed by comparing the view id with ids looked up by the
 * same resource names. The phone and email choices open their reset screens and finish this one,
 * the service choice opens its screen without finishing, and back calls the inherited Close.
 */
package com.lorronor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorronor.sdk.changpwd.EmailChangPwdActivity;
import com.lorronor.sdk.changpwd.PhoneChangPwdActivity;
import com.lorronor.sdk.changpwd.ServiceChangPwdActivity;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorResource;

public class LorronorForgetPwdActivity extends LorronorLRActivity implements
		View.OnClickListener {
	/**
	 * InitBtn fills these references, so it must run after setContentView, or findViewById would
	 * return nothing to attach listeners to.
	 */
	Button forgetPhone, forgetEmail, forgetService, forgetHomeBack;
	TextView textview1;
	String tag = "LorronorForgetPwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LorronorMgr.screenOrientation);
		setContentView(LorronorResource.GetLayout(this,
				"com_lorronor_forget_pwd_home"));

		// mContent is the inherited context field that the navigation helpers below use to start
		// the next activity.
		mContent = this;
		InitBtn();
	}

	void InitBtn() {
		forgetPhone = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_from_phone"));
		forgetPhone.setOnClickListener(this);

		forgetEmail = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_from_email"));
		forgetEmail.setOnClickListener(this);

		forgetService = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_from_service"));
		forgetService.setOnClickListener(this);
		forgetHomeBack = (Button) findViewById(LorronorResource.GetID(this,
				"lorronor_forget_home_back"));
		forgetHomeBack.setOnClickListener(this);
		

	}
    public void closeE() {
    	finish();
    }

	@Override
	public void onClick(View v) {
		// Ids are looked up by name on every click, so these names must match those used in
		// InitBtn; an id that matches none of the four does nothing.
		int id = v.getId();
		if (id == LorronorResource.GetID(this, "lorronor_forget_from_phone")) {
			toPhoneAct();
			HideInput(v);
		} else if (id == LorronorResource
				.GetID(this, "lorronor_forget_from_email")) {
			toEmailAct();
			HideInput(v);
		} else if (id == LorronorResource.GetID(this,
				"lorronor_forget_from_service")) {
			toServiceAct();
			HideInput(v);
		} 		else if (id == LorronorResource.GetID(this,
				"lorronor_forget_home_back")) {
			Close();
			HideInput(v);
		}
	}

	void toPhoneAct() {
		Intent intent = new Intent(mContent, PhoneChangPwdActivity.class);
		mContent.startActivity(intent);
		closeE();
	}

	void toEmailAct() {
		Intent intent = new Intent(mContent, EmailChangPwdActivity.class);
		mContent.startActivity(intent);
		closeE();
	}

	/**
	 * Unlike the phone and email routes this does not call closeE, so this screen stays on the
	 * back stack beneath the service screen.
	 */
	void toServiceAct() {
		Intent intent = new Intent(mContent, ServiceChangPwdActivity.class);
		mContent.startActivity(intent);
	}
}
