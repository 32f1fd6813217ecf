/*
 * Shows a confirmation screen for a recharge order and hands the order on to the real payment
 * screen. onCreate loads the layout, wires both buttons to onClick, copies the order fields from
 * the launching Intent into fields and fills the account, product and price labels. The confirm
 * button runs pay(), which either shows a toast for guest accounts or forwards the same fields to
 * LorronorRealPayActivity and closes. The back button finishes the activity. The passport label
 * and the mode check both read the shared LorronorMgr.jsonString.
 */
package com.lorronor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorResource;

import org.json.JSONException;
import org.json.JSONObject;

public class LorronorPayActivity extends LorronorLRActivity implements
		View.OnClickListener {

	Button goPayButton; // 进行充值的按钮
	Button payBack; // 支付页面回退的按钮
	TextView passportText; // 当前登陆玩家的账号
	TextView productText; // 充值商品描述
	TextView moneyText; // 充值费用
	String account;
	String orderid;
	String area;
	String areaname;
	String productdesc;
	String ext1;
	String ext2;
	String amount;
	String totalfee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LorronorMgr.screenOrientation);
		setContentView(LorronorResource.GetLayout(this, "com_lorronor_pay"));
		// mContent is assigned before the ID lookups below, and pay, onClick and payCancel all use
		// it.
		mContent = this;

		goPayButton = (Button) findViewById(LorronorResource.GetID(mContent,
				"lorronor_pay_home_confirm"));
		goPayButton.setOnClickListener(this);
		payBack = (Button) findViewById(LorronorResource.GetID(mContent,
				"lorronor_pay_home_back"));
		payBack.setOnClickListener(this);
		passportText = (TextView) findViewById(LorronorResource.GetID(mContent,
				"lorronor_pay_text_passport"));
		productText = (TextView) findViewById(LorronorResource.GetID(mContent,
				"lorronor_pay_text_productdes"));
		moneyText = (TextView) findViewById(LorronorResource.GetID(mContent,
				"lorronor_pay_text_money"));

		// Incoming keys are "orderId" and "areaName". pay() forwards them under the lowercase keys
		// "orderid" and "areaname".
		Intent intent = this.getIntent();
		account = intent.getStringExtra("account");
		orderid = intent.getStringExtra("orderId");
		area = intent.getStringExtra("area");
		areaname = intent.getStringExtra("areaName");
		productdesc = intent.getStringExtra("productdesc");
		ext1 = intent.getStringExtra("ext1");
		ext2 = intent.getStringExtra("ext2");
		amount = intent.getStringExtra("amount");
		totalfee = intent.getStringExtra("totalfee");

		// If the login JSON fails to parse or lacks "passport", the exception is printed and the
		// passport label keeps its layout text. The product and price lines still run.
		try {
			JSONObject jsonData = new JSONObject(LorronorMgr.jsonString);
			passportText.setText(jsonData.getString("passport"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		productText.setText(productdesc);
		// For example, a totalfee of "6" displays as "¥6".
		moneyText.setText("¥" + totalfee);

	}

	public void pay() {
		String model = "1";
		// Only the exact string "true" in this resource turns on the guest check.
		String ispay = mContent.getResources().getString(
				LorronorResource.GetString(mContent, "lorronor_youke_ispay"));
		if (ispay.equals("true")) {
			if (LorronorMgr.jsonString != null && LorronorMgr.jsonString != "") {
				try {
					JSONObject jsonobject = new JSONObject(LorronorMgr.jsonString);
					// On a JSONException, model keeps its default "1".
					model = jsonobject.getString("mode");
				} catch (JSONException e) {
					Log.e("LorronorPayActivity",
							"pay==判断用户类型model错误");
					e.printStackTrace();
				}
			}
		}
		// Guest accounts (mode "3") are blocked only when the lorronor_youke_ispay resource is
		// "true". Model starts as "1", so a missing or unparsable login JSON lets payment go
		// ahead.
		if (ispay.equals("true") && model.equals("3")) {
			ShowToast("游客用户暂不能支付");
		} else {
			// All nine order fields are forwarded unchanged. Close() runs after startActivity so
			// this screen ends once the next one is launched.
			Intent it = new Intent(mContent, LorronorRealPayActivity.class);
			it.putExtra("account", account);
			it.putExtra("orderid", orderid);
			it.putExtra("area", area);
			it.putExtra("areaname", areaname);
			it.putExtra("productdesc", productdesc);
			it.putExtra("ext1", ext1);
			it.putExtra("ext2", ext2);
			it.putExtra("amount", amount);
			it.putExtra("totalfee", totalfee);
			mContent.startActivity(it);
			Close();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// IDs are resolved by resource name at click time and compared with the clicked view's ID.
		if (id == LorronorResource.GetID(mContent, "lorronor_pay_home_back")) {
			payCancel();
			// 隐藏输入法
			HideInput(v);
		} else if (id == LorronorResource.GetID(mContent,
				"lorronor_pay_home_confirm")) {
			pay();
			// 隐藏输入法
			HideInput(v);
		}
	}

	/**
	 * 取消支付并关闭Activity
	 */
	public void payCancel() {
		// Finishes without setting a result.
		mContent.finish();
	}

}
