/*
 * Stand-in for Payeco's card-payment plugin (com.payeco.android.plugin.PayecoPluginLoadingActivity),
 * which can't be had here: a billing service is not rebuilt. It takes no card and answers the order
 * from its "upPay.Req" extra as unpaid through the broadcast named by its "Broadcast" extra, in
 * "upPay.Rsp", then finishes. Only a test's own call to setRespCode may make it answer paid ("0000").
 */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PayecoPluginLoadingActivity extends Activity {

	static final String UNPAID = "W101";
	static String respCode = UNPAID;

	/** Tests only: the answer code that the next orders get. */
	public static void setRespCode(String code) {
		respCode = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		JSONObject rsp;
		try {
			rsp = new JSONObject(request.getStringExtra("upPay.Req"));
			rsp.put("respCode", respCode);
			rsp.put("respDesc", UNPAID.equals(respCode) ? "订单未支付" : "支付成功");
		} catch (JSONException e) {
			rsp = new JSONObject();
		}
		Intent answer = new Intent(request.getStringExtra("Broadcast"));
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.setPackage(getPackageName());
		answer.putExtra("upPay.Rsp", rsp.toString());
		sendBroadcast(answer);
		finish();
	}
}
