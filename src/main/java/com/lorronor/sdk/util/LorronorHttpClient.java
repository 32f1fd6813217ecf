/*
 * Sends a UTF-8 form POST with a new DefaultHttpClient on each call and shuts its connection
 * manager down in finally, even when execute throws. httpComm returns the body only for status
 * 200. Post also turns every IOException into null, so its callers see the same null for a refused
 * status and for a failed connection.
 */
package com.lorronor.sdk.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LorronorHttpClient {

	static String tag = "LorronorHttpClient";

	/**
	 * 以UTF-8表单POST请求，响应码200时返回应答内容，否则返回null
	 */
	public static String httpComm(String reqUrl, List<NameValuePair> reqParams)
			throws UnsupportedEncodingException, IOException, ClientProtocolException {
		String respString = null;
		HttpPost httpPost = new HttpPost(reqUrl);
		httpPost.setEntity(new UrlEncodedFormEntity(reqParams, "UTF-8"));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResp = httpClient.execute(httpPost);
			int statecode = httpResp.getStatusLine().getStatusCode();
			if (statecode == 200) {
				// The body is read inside try, before the connection manager shuts down and closes
				// the stream.
				respString = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			} else {
				Log.e(tag, "通讯发生异常，响应码[" + statecode + "]");
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return respString;
	}

	/**
	 * 同httpComm，请求失败时返回null
	 */
	public static String Post(String reqUrl, List<NameValuePair> reqParams) {
		try {
			return httpComm(reqUrl, reqParams);
		} catch (IOException e) {
			Log.e(tag, "http请求异常 == " + e);
			return null;
		}
	}
}
