/*
 * Shows a portrait screen that loads a real-name verification web page signed with the app's
 * credentials and takes the result from the page's JavaScript. loadWeb builds and signs the query,
 * then registers JsInteration, which sets isrealname when the page reports success. The back
 * button reads isrealname and a configured validity time to decide whether the screen may close.
 */
package com.lorronor.sdk;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LorronorRealNameActivity extends LorronorLRActivity implements
		View.OnClickListener {
	String tag = "LorronorRealNameActivity";
	WebView webView;
	ImageView payBack;
	 /**
	  * Holds "1" only after the page calls callbackAndroid with "1"; the back-button check
	  * compares against it.
	  */
	 String isrealname ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// mContent is used for every resource lookup and for finish(), so it must be set before
		// the layout and views are resolved.
		mContent = this;
		setContentView(LorronorResource.GetLayout(this, "com_lorronor_realname_webview"));
		payBack=(ImageView)findViewById(LorronorResource.GetID(mContent, "realnamewebview_back"));
		payBack.setOnClickListener(this);
		loadWeb();
	}

	private void loadWeb() {
		webView = (WebView) findViewById(LorronorResource.GetID(mContent,"showRealnameWebView"));

		// android 端与h5交互
		WebSettings webSettings = webView.getSettings();
		// 设置支持JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		String baseUrl = mContent.getString(LorronorResource.GetString(mContent,
				"lorronor_realname_rul"));
		String url = baseUrl;

		// Stays as this default if no JSON is stored, or if parsing or the "passport" lookup
		// throws.
		String passport = "lorronor";

		if (LorronorMgr.jsonString != null && LorronorMgr.jsonString != "") {
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(LorronorMgr.jsonString);
				passport = jsonData.getString("passport");

			} catch (JSONException e) {
				Log.e(tag, "获取passport 失败" + jsonData);
				e.printStackTrace();
			}
		}
		String appid = LorronorMgr.apppid;
		String appSecret = LorronorMgr.appSecret;
		String platform = "1";
		// Unix time in seconds; Locale.US keeps the digits ASCII so the signed string matches the
		// query value.
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		String token = LorronorMgr.token;

		// The signature hashes the raw passport and token, while the query below carries them
		// URL-encoded.
		String sign_src = appid + passport + platform + time + token + appSecret;
		String sign = LorronorTools.ToMD5(sign_src.getBytes());

		url = String.format(
				"%s?appid=%s&passport=%s&token=%s&time=%s&platform=%s&sign=%s",
				baseUrl, appid, Uri.encode(passport), Uri.encode(token), time, platform, sign);

		WebChromeClient webChromeClient = new WebChromeClient() {

		};
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

		});
		// Page scripts reach JsInteration's annotated methods through the global name "Android".
		webView.addJavascriptInterface(new JsInteration(), "Android"); // 与js交互
		webView.loadUrl(url);
	}
	 public class JsInteration {
			@JavascriptInterface
			public void callbackAndroid(String json) {			
	         Log.i(tag, "JsInteration"+"=callbackAndroid="+json);		 
	         if(json!=null&&json.equals("1")){
	        	 isrealname =json;
	         Log.e(tag, "实名认证成功");	        	 
	         }else{
	         Log.e(tag, "实名认证失败");
	         }
			}
			@JavascriptInterface
			public void onSumResult(int result) {
			}
	    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == LorronorResource.GetID(mContent, "realnamewebview_back")) {	
	 
	        // The validity string and the current time share the fixed-width "yyyy-MM-dd HH:mm"
	        // format, so string comparison orders them like times.
	        String validity =mContent.getResources().getString(LorronorResource.GetString(mContent, "lorronor_realname_validity"));
	        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        Date dateNow = new Date();
	        String ndate = dformat.format(dateNow);	   		
	        String validitydate="";
	        if(validity!=null&&validity!=""){
	        	 try {
	        		 validitydate=dformat.format(dformat.parse(validity));
	 			} catch (ParseException e) {
	 				Log.i(tag, "实名认证截止时间转换错误"+validity);
	 				e.printStackTrace();
	 			}       		
	        }	        
	        // An empty or unparseable validity leaves validitydate as "", so compareTo returns a
	        // positive value and the check falls to the verification branch. Before the deadline
	        // the screen closes without verification.
	        if(ndate.compareTo(validitydate) <=0){
				payCancel();
				HideInput(v);	        	
	        }else if(!isrealname.equals("1")){
	        ShowToast("请先完成实名认证");
	        }else{
				payCancel();
				HideInput(v);
	        }
	       
		}
	}

	public void payCancel() {
		mContent.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the first back press this returns false without calling super, so the Activity's
		// default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	}
