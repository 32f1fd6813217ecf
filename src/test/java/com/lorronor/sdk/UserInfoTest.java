/*
 * Tests the user info screen, the real-name screen and the logins that lead to them. Accounts are
 * made on the test server and their tokens are saved, so Login takes the saved-token path. After
 * that, a new account is sent to the real-name screen. http is a plain HTTP client that fetches
 * and posts what a WebView would, so the pages the SDK loads can be checked without running them.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorronor.sdk.bind.BindMainActivity;
import com.lorronor.sdk.util.LorronorSharePref;
import com.lorronor.sdk.util.LorronorTools;
import com.lorronor.standin.StandInServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends SdkTestBase {

	/** Logs in with a saved token, as Login does for a returning player. */
	void loginAs(String passport) throws Exception {
		calls.clear();
		// IsMobileNO chooses the account type passed to the server: 2 for a phone number, 1
		// otherwise.
		LorronorSharePref.saveInfo(server.addAccount(passport, "secret1", LorronorTools.IsMobileNO(passport) ? "2" : "1"), "99");
		LorronorSDK.Instance().Login(game, onLogin);
		waitForCall("OnLoginSuccess");
	}

	/** Logs in a new account, which has not passed real-name yet: the SDK opens that screen. */
	void loginNewAccount(String passport) throws Exception {
		loginAs(passport);
		// Consumes the real-name screen's intent, so the next started screen is the one the test
		// opens.
		started(LorronorRealNameActivity.class);
	}

	String text(android.app.Activity screen, String name) {
		return ((TextView) view(screen, name)).getText().toString();
	}

	@Test
	public void userInfoShowsTheMaskedAccountAndItsButtonsWork() throws Exception {
		loginNewAccount("13800000041");
		LorronorSDK.Instance().toUserInfo(game);
		LorronorUserInfoActivity info = next(LorronorUserInfoActivity.class);
		// For 13800000041 the middle four digits are masked, which gives 138****0041.
		assertEquals("138****0041", text(info, "userInfoPassportText"));
		assertEquals("积分：0", text(info, "userInfoJifenText"));
		assertEquals("乐币：0", text(info, "userInfoLbiText"));
		assertEquals("1", text(info, "userInfoVipText"));
		assertEquals("切换账号", text(info, "lorronor_user_info_member_logout"));
		assertEquals(View.GONE, view(info, "lorronor_user_info_become_member").getVisibility());
		click(info, "lorronor_user_info_chang_pwd");
		started(LorronorForgetPwdActivity.class);
		click(info, "lorronor_user_info_member_logout");
		// Logout fires OnLogOut, empties the token in the "conifg" preferences and starts the
		// quick login screen.
		assertTrue(calls.contains("OnLogOut"));
		assertEquals("", game.getSharedPreferences("conifg", 0).getString("token", ""));
		started(LorronorQuicklyLoginActivity.class);
		assertTrue(info.isFinishing());
	}

	@Test
	public void userInfoOffersAVisitorBindingAndMasksAnEmail() throws Exception {
		// With no login the screen still opens but shows the login toast. A visitor login then
		// gives the visitor logout text and a bind button that opens BindMainActivity.
		LorronorSDK.Instance().toUserInfo(game);
		next(LorronorUserInfoActivity.class);
		assertTrue(ShadowToast.showedToast("请先登录"));
		LorronorSDK.Instance().otherLogin(game, onLogin);
		waitForCall("OnLoginSuccess");
		started(LorronorRealNameActivity.class);
		LorronorSDK.Instance().toUserInfo(game);
		LorronorUserInfoActivity info = next(LorronorUserInfoActivity.class);
		assertEquals("游客切换账号（未绑定的游客账号将丢失）", text(info, "lorronor_user_info_member_logout"));
		assertEquals(View.VISIBLE, view(info, "lorronor_user_info_become_member").getVisibility());
		click(info, "lorronor_user_info_become_member");
		started(BindMainActivity.class);
		// Clearing the SDK singleton drops the visitor session before the email account logs in.
		LorronorSDK._ins = null;
		loginNewAccount("longname@example.com");
		LorronorSDK.Instance().toUserInfo(game);
		info = next(LorronorUserInfoActivity.class);
		// The local part keeps its first four characters followed by five stars, and the domain
		// stays as it is.
		assertEquals("long*****@example.com", text(info, "userInfoPassportText"));
		click(info, "userInfoGoBack");
		assertTrue(info.isFinishing());
	}

	static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A null form sends a plain GET. Otherwise the UTF-8 body is written, which makes
		// HttpURLConnection send a POST. The answer is read as UTF-8.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void realNameScreenAfterLoginAndItsBackRule() throws Exception {
		loginAs("real@example.com");
		LorronorRealNameActivity real = next(LorronorRealNameActivity.class);
		WebView web = (WebView) view(real, "showRealnameWebView");
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// The loaded URL without its query must be the real-name path, and its passport parameter
		// must be the logged-in account.
		assertEquals(StandInServer.BASE + "/sdk/realname", page.buildUpon().clearQuery().build().toString());
		assertEquals("real@example.com", page.getQueryParameter("passport"));
		// The sign is the MD5 of appid, passport, platform, time, token and the app secret, joined
		// in that order and recomputed from the URL's own values.
		String sign = LorronorTools.ToMD5((page.getQueryParameter("appid") + "real@example.com" + page.getQueryParameter("platform")
				+ page.getQueryParameter("time") + page.getQueryParameter("token") + StandInServer.APP_SECRET).getBytes());
		assertEquals(sign, page.getQueryParameter("sign"));
		// Back is refused with a toast while real-name is unfinished.
		click(real, "realnamewebview_back");
		assertTrue(ShadowToast.showedToast("请先完成实名认证"));
		assertFalse(real.isFinishing());
		// What the WebView does with the stand-in's page: show the form, post it, run its script.
		assertTrue(http(page.toString(), null).contains("<form"));
		// Posts a name and an ID number as the page's form would; the answer holds the script that
		// calls the bridge with "1".
		String done = http(StandInServer.BASE + "/sdk/realname/submit",
				"token=" + page.getQueryParameter("token") + "&name=%E5%BC%A0%E4%B8%89&idcard=110101199001011234");
		assertTrue(done.contains("Android.callbackAndroid(\"1\")"));
		Object js = shadowOf(web).getJavascriptInterface("Android");
		// Calls the bridge as that script would, after which back closes the screen.
		js.getClass().getMethod("callbackAndroid", String.class).invoke(js, "1");
		click(real, "realnamewebview_back");
		assertTrue(real.isFinishing());
		calls.clear();
		// A fresh SDK logs in again. After half a second and an idle, no screen must have been
		// started, because this account has now passed real-name.
		LorronorSDK._ins = null;
		LorronorSDK.Instance().Login(game, onLogin);
		waitForCall("OnLoginSuccess");
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}
}
