/*
 * Tests init, Login, otherLogin, Logout and getLogicChannel, plus the login, quick-login and
 * visitor paths, against the server from SdkTestBase. config() reads the "conifg" preferences
 * where the SDK keeps the current token, and store() writes an account list the way the
 * quick-login screen reads it. Tests that build a screen directly set LorronorMgr.onLogin
 * themselves, since no Login call sets it. Wherever server.down is set, a finally clears it so the
 * server answers again.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorronor.sdk.bind.BindMainActivity;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorSharePref;
import com.lorronor.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {

	SharedPreferences config() {
		return game.getSharedPreferences("conifg", 0);
	}

	/** Stores accounts (passport, token pairs) as the quick-login screen's list. */
	static void store(String... passportsAndTokens) {
		ArrayList<User> users = new ArrayList<User>();
		// Arguments come in passport, token pairs: store("a", "t1", "b", "t2") saves two users in
		// that order, each with expire "99" and model "1". An odd count throws on the missing
		// token.
		for (int i = 0; i < passportsAndTokens.length; i += 2) {
			User user = new User();
			user.setPassport(passportsAndTokens[i]);
			user.setToken(passportsAndTokens[i + 1]);
			user.setExpire("99");
			user.setModel("1");
			users.add(user);
		}
		LorronorSharePref.saveInfoList(users);
	}

	@Test
	public void initSendsTheFirstOpenReportOnce() throws Exception {
		// Counting the reports before init fixes the index of the first-open report.
		int before = server.reports.size();
		LorronorSDK.Instance().init(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, StandInServer.APP_ID,
				StandInServer.APP_SECRET, "1", "1");
		assertTrue(ShadowToast.showedToast("初始化SDK.."));
		// The report is checked only after the first-open flag reads "yes".
		waitFor(() -> game.getSharedPreferences("sdkFirstOpen", 0).getString("FirstOpen", "").equals("yes"));
		assertEquals("lzSdkFirstOpen", server.reports.get(before).get("dkey"));
		// A new instance, with the flag already "yes", must send nothing; the 1500 ms sleep gives
		// a late report time to arrive before the count is checked.
		LorronorSDK._ins = null;
		LorronorSDK.Instance().init(game, 1, StandInServer.APP_ID, StandInServer.APP_SECRET, "1", "1");
		Thread.sleep(1500);
		assertEquals(before + 1, server.reports.size());
	}

	@Test
	public void initWithAMissingParamNamesIt() {
		// The fifth argument is the one the toast calls source; leaving it empty brings both
		// refusal toasts.
		LorronorSDK.Instance().init(game, 1, StandInServer.APP_ID, StandInServer.APP_SECRET, "", "1");
		assertTrue(ShadowToast.showedToast("source参数不能为空"));
		assertTrue(ShadowToast.showedToast("5秒后关闭程序"));
	}

	@Test
	public void loginWithSavedTokenLogsInThroughUserInfo() throws Exception {
		String token = server.addAccount("saved@example.com", "secret1", "1");
		// With a saved token, Login logs in without any screen, and the callback JSON carries the
		// passport, the token and loginMode "0".
		LorronorSharePref.saveInfo(token, "99");
		LorronorSDK.Instance().Login(game, onLogin);
		String success = waitForCall("OnLoginSuccess");
		assertTrue(success.contains("\"passport\":\"saved@example.com\""));
		assertTrue(success.contains("\"token\":\"" + token + "\""));
		assertTrue(success.contains("\"loginMode\":\"0\""));
	}

	@Test
	public void loginWithARefusedTokenOpensTheLoginScreen() throws Exception {
		LorronorSharePref.saveInfo("stale", "99");
		LorronorSDK.Instance().Login(game, onLogin);
		// A token the server refuses gives the expired-login failure, then the quick-login screen,
		// which leads on to the login screen.
		waitForCall("OnLoginFail 登录已失效");
		next(LorronorQuicklyLoginActivity.class);
		next(LorronorLoginActivity.class);
	}

	@Test
	public void loginWithSavedTokenFailsWhenTheServerDoesNotAnswer() throws Exception {
		LorronorSharePref.saveInfo(server.addAccount("unanswered@example.com", "secret1", "1"), "99");
		server.down = true;
		try {
			LorronorSDK.Instance().Login(game, onLogin);
			// With the server down, the failure text is the http-exception message, and the
			// quick-login screen still opens.
			assertEquals("OnLoginFail http请求异常", waitForCall("OnLoginFail"));
		} finally {
			server.down = false;
		}
		next(LorronorQuicklyLoginActivity.class);
	}

	@Test
	public void loginWithoutNetworkShowsTheHint() {
		// A null active network stops Login at the no-network toast, before any screen starts.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LorronorSDK.Instance().Login(game, onLogin);
		assertTrue(ShadowToast.showedToast("网络未连接，请检查网络设置"));
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void loginScreenLogsInARegisteredAccount() throws Exception {
		server.addAccount("13800000001", "secret1", "2");
		LorronorSDK.Instance().Login(game, onLogin);
		next(LorronorQuicklyLoginActivity.class);
		LorronorLoginActivity login = next(LorronorLoginActivity.class);
		type(login, "editMemberLoginAccount", "13800000001");
		type(login, "editMemberLoginPassword", "secret1");
		click(login, "lorronor_login_confirm");
		waitForCall("OnLoginSuccess");
		waitForToast("13800000001，欢迎回来");
		// The account just used is stored at index 0, and its token is saved in config.
		assertEquals("13800000001", LorronorSharePref.GetSPUserList("username").get(0).getPassport());
		assertFalse(config().getString("token", "").isEmpty());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginScreenChecksInputAndReportsRefusals() throws Exception {
		server.addAccount("wrongpw@example.com", "secret1", "1");
		LorronorMgr.onLogin = onLogin;
		LorronorLoginActivity login = Robolectric.buildActivity(LorronorLoginActivity.class).setup().get();
		// The checks run in order: an account under 6 characters, a password under 6, an account
		// without @ that fails the phone format, then a password the server refuses. The back key
		// then sends OnLoginCancel.
		type(login, "editMemberLoginAccount", "abc");
		click(login, "lorronor_login_confirm");
		assertTrue(ShadowToast.showedToast("账号不能少于6位"));
		type(login, "editMemberLoginAccount", "wrongpw@example.com");
		type(login, "editMemberLoginPassword", "123");
		click(login, "lorronor_login_confirm");
		assertTrue(ShadowToast.showedToast("密码不能少于6位"));
		type(login, "editMemberLoginAccount", "notanaccount");
		type(login, "editMemberLoginPassword", "secret1");
		click(login, "lorronor_login_confirm");
		assertTrue(ShadowToast.showedToast("手机号格式不正确"));
		type(login, "editMemberLoginAccount", "wrongpw@example.com");
		type(login, "editMemberLoginPassword", "secret2");
		click(login, "lorronor_login_confirm");
		assertEquals("OnLoginFail 账号或密码错误", waitForCall("OnLoginFail"));
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(calls.contains("OnLoginCancel"));
	}

	@Test
	public void otherLoginWithoutTokenLogsInAVisitor() throws Exception {
		LorronorSDK.Instance().otherLogin(game, onLogin);
		// The visitor's login JSON carries mode "3".
		assertTrue(waitForCall("OnLoginSuccess").contains("\"mode\":\"3\""));
		waitFor(() -> !config().getString("token", "").isEmpty());
	}

	@Test
	public void visitorButtonStoresTheVisitorAndOffersBinding() throws Exception {
		LorronorMgr.onLogin = onLogin;
		LorronorLoginActivity login = Robolectric.buildActivity(LorronorLoginActivity.class).setup().get();
		click(login, "lorronor_loginvisitor_button");
		waitForCall("OnLoginSuccess");
		// The new visitor is stored first with model "3", greeted by a toast naming its passport,
		// and offered binding; confirming opens BindMainActivity.
		String passport = LorronorSharePref.GetSPUserList("username").get(0).getPassport();
		assertEquals("3", LorronorSharePref.GetSPUserList("username").get(0).getModel());
		assertTrue(ShadowToast.showedToast("游客" + passport + "，欢迎进入游戏"));
		clickInDialog(ConfirmDialog.class, "confirm");
		started(BindMainActivity.class);
	}

	@Test
	public void visitorButtonFailsWhenTheServerDoesNotAnswer() throws Exception {
		LorronorMgr.onLogin = onLogin;
		LorronorLoginActivity login = Robolectric.buildActivity(LorronorLoginActivity.class).setup().get();
		server.down = true;
		try {
			click(login, "lorronor_loginvisitor_button");
			// When the visitor request gets no answer, the screen reports a server error by
			// callback and by toast, and stays open.
			assertEquals("OnLoginFail 服务器异常，请稍后再试", waitForCall("OnLoginFail"));
		} finally {
			server.down = false;
		}
		waitForToast("服务器异常，请稍后再试");
		assertFalse(login.isFinishing());
	}

	@Test
	public void quickLoginScreenPicksDeletesAndConfirmsStoredAccounts() throws Exception {
		String first = server.addAccount("first@example.com", "secret1", "1");
		String second = server.addAccount("second@example.com", "secret1", "1");
		store("first@example.com", first, "second@example.com", second);
		LorronorMgr.onLogin = onLogin;
		LorronorQuicklyLoginActivity quick = Robolectric.buildActivity(LorronorQuicklyLoginActivity.class).setup().get();
		TextView account = (TextView) view(quick, "quicklyMemberLoginAccount");
		assertEquals("second@example.com", account.getText().toString());
		account.performClick();
		ListView list = (ListView) shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
		// populateItems lays out the popup's rows so that getChildAt can return them.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("first@example.com", account.getText().toString());
		list.getChildAt(1).findViewById(LorronorResource.GetID(quick, "login_delete_user")).performClick();
		assertEquals(1, LorronorSharePref.GetSPUserList("username").size());
		click(quick, "lorronor_login_confirm2");
		assertTrue(waitForCall("OnLoginSuccess").contains("first@example.com"));
		waitFor(() -> config().getString("token", "").equals(first));
		// Confirming logs in the chosen account, saves its token and binds the floating service.
		assertTrue(shadowOf(game.getApplication()).getBoundServiceConnections().size() > 0);
	}

	@Test
	public void quickLoginWithARefusedTokenOffersTheLoginScreen() throws Exception {
		store("gone@example.com", "stale");
		LorronorMgr.onLogin = onLogin;
		LorronorQuicklyLoginActivity quick = Robolectric.buildActivity(LorronorQuicklyLoginActivity.class).setup().get();
		click(quick, "lorronor_login_confirm2");
		// A refused token brings up an AlertDialog; confirming opens the login screen with the
		// passport filled in, and the other-login button of a new quick screen opens it too.
		clickInDialog(android.app.AlertDialog.class, "confirm");
		LorronorLoginActivity login = next(LorronorLoginActivity.class);
		assertEquals("gone@example.com", ((TextView) view(login, "editMemberLoginAccount")).getText().toString());
		click(Robolectric.buildActivity(LorronorQuicklyLoginActivity.class).setup().get(), "lorronor_other_login_button");
		next(LorronorLoginActivity.class);
	}

	@Test
	public void logoutClearsTheTokenAndTellsTheGame() throws Exception {
		// Without a token, Logout toasts a request to log in; with one, it clears the token and
		// sends OnLogOut.
		LorronorSDK.Instance().Logout();
		assertTrue(ShadowToast.showedToast("请先登录"));
		LorronorSharePref.saveInfo("t", "99");
		LorronorMgr.onLogin = onLogin;
		LorronorSDK.Instance().Logout();
		assertEquals("", config().getString("token", ""));
		assertTrue(calls.contains("OnLogOut"));
	}

	@Test
	public void channelComesFromTheApkEntryElseCpscid() throws Exception {
		// With no cpscid and no marker entry the channel is "", and cpscid is used when the APK
		// has no marker. A "META-INF/unichannel_abc_1" entry in the APK at sourceDir wins and
		// gives "abc_1". A new instance answers each case.
		assertEquals("", LorronorSDK.Instance().getLogicChannel());
		LorronorSDK._ins = null;
		LorronorMgr.cpscid = "cp9";
		assertEquals("cp9", LorronorSDK.Instance().getLogicChannel());
		File apk = File.createTempFile("game", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("META-INF/unichannel_abc_1"));
		zip.closeEntry();
		zip.close();
		game.getApplicationInfo().sourceDir = apk.getPath();
		LorronorSDK._ins = null;
		assertEquals("abc_1", LorronorSDK.Instance().getLogicChannel());
		// Cleared so later tests start without a cpscid.
		LorronorMgr.cpscid = null;
	}
}
