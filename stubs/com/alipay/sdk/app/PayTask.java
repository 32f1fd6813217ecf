/*
 * Stand-in for Alipay's client (com.alipay.sdk.app.PayTask), which can't be had here: a billing
 * service is not rebuilt. It takes no payment and answers every order as unpaid (status 4000).
 * Only a test's own call to setResultStatus may make it answer otherwise (9000 paid, 8000 pending).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	static final String UNPAID = "4000";
	static String resultStatus = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Tests only: the status that the next pay calls answer. */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * Ignores isShowPayLoading, which Alipay uses to show loading.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String memo = UNPAID.equals(resultStatus) ? "订单未支付" : "";
		return "resultStatus={" + resultStatus + "};result={" + orderInfo + "};memo={" + memo + "}";
	}
}
