/*
 * Builds a signed payment form from intent extras and app settings, then posts it to the
 * configured pay URL inside a WebView. onCreate assembles the fields and their MD5 signature into
 * postData. realPay then configures the WebView, posts the form and keeps link navigation inside
 * the view. Pages loaded there can close the screen through ClosePayDialog on the "android"
 * JavaScript object.
 */
package com.lorronor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;

import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class payWebviewActivity extends Activity {

	ImageView imgview;
	Context context;
	String URL;
	DemoJavaScriptInterface myJavaScriptInterface;
	String tag = "webviewActivity";
	String postData;
	String order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LorronorMgr.screenOrientation);
		setContentView(LorronorResource.GetLayout(this, "com_lorronor_webview"));
		context = this;
		URL = getString(LorronorResource.GetString(context, "lorronor_pay_url"));
		String appid = LorronorMgr.apppid;
		String appvers = getString(LorronorResource.GetString(context, "appvers"));
		String appsecret = LorronorMgr.appSecret;
		String cpscid = LorronorSDK.Instance().getLogicChannel();
		Intent intent = getIntent();
		// An extra missing from the intent comes back null, and string concatenation then puts
		// "null" into the signature input.
		String account = intent.getStringExtra("account");
		String orderid = intent.getStringExtra("orderId");
		String area = intent.getStringExtra("area");
		String areaname = intent.getStringExtra("areaName");
		String productdesc = intent.getStringExtra("productdesc");
		String ext1 = intent.getStringExtra("ext1");
		String ext2 = intent.getStringExtra("ext2");
		String amount = intent.getStringExtra("amount");
		String totalfee = intent.getStringExtra("totalfee");

		// 初始化 返回按钮
		imgview = (ImageView) findViewById(LorronorResource.GetID(context, "webview_back"));
		imgview.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				payWebviewActivity.this.onBackPressed();
			}
		});

		// The fixed platform value goes into both the signature and the form.
		final String platform = "4";
		// The value is Unix time in seconds, and Locale.US keeps the digits ASCII. The same value
		// is both signed and sent.
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);

		// Field values are joined in the alphabetical order of their form names, with no
		// separators, and the secret is appended last. The receiver must rebuild exactly this
		// string to check the signature.
		String postbefData = account + amount + appid + appvers + area
				+ areaname + cpscid + ext1 + ext2 + orderid + platform
				+ productdesc + time + totalfee + appsecret;
		// The string's default-charset bytes are hashed, and the hex result is lowercased. In the
		// form below, appvers, platform, time and sign are appended without Uri.encode.
		String sign = LorronorTools.ToMD5(postbefData.getBytes()).toLowerCase();
		// 表单值按URL编码；密钥只参与签名，不随表单发送
		postData = "appid=" + Uri.encode(appid) + "&" + "appvers=" + appvers + "&"
				+ "account=" + Uri.encode(account) + "&"
				+ "orderid=" + Uri.encode(orderid) + "&" + "area=" + Uri.encode(area) + "&"
				+ "areaname=" + Uri.encode(areaname) + "&" + "cpscid=" + Uri.encode(cpscid) + "&"
				+ "productdesc=" + Uri.encode(productdesc) + "&" + "platform=" + platform
				+ "&" + "ext1=" + Uri.encode(ext1) + "&" + "ext2=" + Uri.encode(ext2) + "&" + "amount="
				+ Uri.encode(amount) + "&" + "totalfee=" + Uri.encode(totalfee) + "&" + "time="
				+ time + "&"
				+ "sign=" + sign;
		// Relies on URL and postData having been set above.
		realPay();
	}

	private void realPay() {
		// webview设置
		final WebView webView = (WebView) findViewById(LorronorResource.GetID(context,
				"showWebView"));
		WebSettings webSetting = webView.getSettings();
		// Wide viewport together with overview mode fits the page to the screen width.
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// 4.2以下任何页面都能通过反射调用注入的对象，只在4.2及以上注入
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new DemoJavaScriptInterface(this),
					"android");
		}

		// Sends postData as the POST body to URL.
		webView.postUrl(URL, EncodingUtils.getBytes(postData, "base64"));

		Log.e(tag, "postData sent");

		// From KitKat on, the cache mode is switched after the post, so later loads prefer cached
		// copies over the network.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Every link is loaded in this same WebView, so navigation never leaves the activity.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly instead of stepping through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exposed to page script under the name "android"; it holds the activity to close.
	 */
	public class DemoJavaScriptInterface {
		Activity mContext;

		DemoJavaScriptInterface(Activity activity) {
			mContext = activity;

		}

		// 提供给js 调用的接口，需和js那边的函数名 保持一致
		@JavascriptInterface
		public void ClosePayDialog() {
			// js在WebView的线程上调用，关闭界面交给UI线程
			mContext.runOnUiThread(new Runnable() {
				// onCreate passes this activity to realPay, which builds the interface with it, so
				// all three calls end the same activity.
				public void run() {
					closeMycont(mContext);
					payWebviewActivity.this.onBackPressed();
					mContext.finish();
				}
			});
		}

	}

	/**
	 * Finishes the given activity.
	 */
	public void closeMycont(Activity activity) {
		activity.finish();

	}
}
