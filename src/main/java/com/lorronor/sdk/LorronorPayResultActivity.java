/*
 * Shows the "result" extra in a text view and passes the same string to
 * LorronorMgr.onPay.OnPayFinish inside onCreate, so the game hears the finish when the screen
 * opens, not when it closes; the back button only closes it.
 */
package com.lorronor.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorBaseSDKActivity;
import com.lorronor.sdk.util.LorronorResource;

/**
 * 卡支付结果界面：显示插件返回的结果，并通过OnPayFinish交给游戏
 */
public class LorronorPayResultActivity extends LorronorBaseSDKActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LorronorMgr.screenOrientation);
		setContentView(LorronorResource.GetLayout(this, "com_lorronor_pay_result"));
		// Set before the GetID lookups below, which take it as their context.
		mContent = this;
		String result = getIntent().getStringExtra("result");
		TextView resultText = (TextView) findViewById(LorronorResource.GetID(mContent, "lorronor_pay_result_text"));
		resultText.setText(result);
		Button backBtn = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_pay_result_back"));
		backBtn.setOnClickListener(this);
		// LorronorMgr.onPay must already be set, because it is called here with no null check.
		LorronorMgr.onPay.OnPayFinish(result);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == LorronorResource.GetID(mContent, "lorronor_pay_result_back")) {
			Close();
		}
	}
}
