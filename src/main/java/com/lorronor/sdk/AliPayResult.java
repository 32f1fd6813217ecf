/*
 * Splits the raw result on semicolons and keeps the braced values of resultStatus and result;
 * other fields are ignored, and empty input leaves both null.
 */
package com.lorronor.sdk;

import android.text.TextUtils;

/**
 * 解析支付宝 PayTask.pay 的返回串：resultStatus={..};result={..};memo={..}
 */
public class AliPayResult {
	private String resultStatus;
	private String result;

	public AliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String resultParam : rawResult.split(";")) {
			// Checked first because "resultStatus=..." also starts with "result".
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// For example, "result={abc}" gives "abc".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
