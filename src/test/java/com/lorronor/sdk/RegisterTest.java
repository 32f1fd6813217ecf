/*
 * Tests the register screen reached from the login screen: email registration with its input
 * checks and a taken address, and phone registration with an SMS code, a voice code and a wrong
 * code. Each test opens RegMainActivity through the login screen's button, types into fields by
 * resource name and clicks. It then waits on toasts, or on the login callback that a successful
 * registration fires. The test server issues the codes and reports them through codeFor.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;

import com.lorronor.sdk.dialog.LorronorLoadingDialog;
import com.lorronor.sdk.fragment.RegMainActivity;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorSharePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SdkTestBase {

	/**
	 * Kept so the email test can wait for the login screen to finish after the new account logs
	 * in.
	 */
	LorronorLoginActivity login;

	/** The login screen's register button, as a player reaches it. */
	RegMainActivity openRegister() throws Exception {
		// Set before the screen is built, because SdkTestBase clears it before each test.
		LorronorMgr.onLogin = onLogin;
		login = Robolectric.buildActivity(LorronorLoginActivity.class).setup().get();
		click(login, "lorronor_reg_button");
		RegMainActivity reg = next(RegMainActivity.class);
		// Idling runs the new screen's posted work before the test touches its views.
		shadowOf(Looper.getMainLooper()).idle();
		return reg;
	}

	RegMainActivity openPhoneTab() throws Exception {
		RegMainActivity reg = openRegister();
		click(reg, "reg_phone_bt");
		shadowOf(Looper.getMainLooper()).idle();
		return reg;
	}

	@Test
	public void registerByEmailLogsTheNewAccountIn() throws Exception {
		RegMainActivity reg = openRegister();
		type(reg, "editMemberEmailNumber", "newplayer@example.com");
		type(reg, "editMemberLoginEmailPassword", "secret1");
		type(reg, "editMemberLoginEmailConfPassword", "secret1");
		click(reg, "lorronor_reg_Email_button");
		// The login token carries the registered passport, and the account becomes the first entry
		// in the saved user list.
		assertTrue(waitForCall("OnLoginSuccess").contains("\"passport\":\"newplayer@example.com\""));
		assertEquals("newplayer@example.com", LorronorSharePref.GetSPUserList("username").get(0).getPassport());
		assertTrue(reg.isFinishing());
		// The login screen finishes later, on the main looper, so it is waited for instead of
		// asserted at once.
		waitFor(login::isFinishing);
	}

	@Test
	public void registerByEmailRefusesBadInputAndATakenAddress() throws Exception {
		server.addAccount("taken@example.com", "secret1", "1");
		LorronorMgr.onReg = null;
		RegMainActivity reg = openRegister();
		// Each bad input gets its own toast: a malformed address, a password under six characters,
		// then mismatched passwords. The last click sends the taken address, which the server
		// refuses, and the screen stays open.
		type(reg, "editMemberEmailNumber", "not-an-address");
		click(reg, "lorronor_reg_Email_button");
		assertTrue(ShadowToast.showedToast("邮箱格式不正确"));
		type(reg, "editMemberEmailNumber", "taken@example.com");
		type(reg, "editMemberLoginEmailPassword", "123");
		click(reg, "lorronor_reg_Email_button");
		assertTrue(ShadowToast.showedToast("密码不能少于6位"));
		type(reg, "editMemberLoginEmailPassword", "secret1");
		type(reg, "editMemberLoginEmailConfPassword", "secret2");
		click(reg, "lorronor_reg_Email_button");
		assertTrue(ShadowToast.showedToast("两次输入的密码不一致"));
		type(reg, "editMemberLoginEmailConfPassword", "secret1");
		click(reg, "lorronor_reg_Email_button");
		waitForToast("该账号已被注册");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registerByPhoneWithTheSmsCode() throws Exception {
		RegMainActivity reg = openPhoneTab();
		RadioButton phoneTab = (RadioButton) view(reg, "reg_phone_bt");
		// After the phone tab is clicked, its top drawable must be the pressed image.
		assertEquals(LorronorResource.GetImage(reg, "lorronor_phone_reg_press"),
				shadowOf(phoneTab.getCompoundDrawables()[1]).getCreatedFromResId());
		type(reg, "editMemberPhoneNumber", "13800000011");
		click(reg, "lorronor_reg_phone_codeget_button");
		waitForToast("验证码已发送");
		Button getCode = (Button) view(reg, "lorronor_reg_phone_codeget_button");
		// Once the code is sent, the button shows a countdown that starts with the re-get text. A
		// second change of its text shows it is counting, and the button stays unclickable
		// meanwhile.
		waitFor(() -> getCode.getText().toString().startsWith("重新获取"));
		String first = getCode.getText().toString();
		waitFor(() -> !getCode.getText().toString().equals(first));
		assertFalse(getCode.isClickable());
		type(reg, "editMemberLoginPhonePassword", "secret1");
		// The typed code is the one the server recorded for this number.
		type(reg, "editMemberLoginPhoneCode", server.codeFor("13800000011"));
		click(reg, "lorronor_reg_Phone_button");
		assertTrue(waitForCall("OnLoginSuccess").contains("\"passport\":\"13800000011\""));
	}

	@Test
	public void voiceCodeRequestThatGetsNoAnswerSaysSo() throws Exception {
		RegMainActivity reg = openPhoneTab();
		type(reg, "editMemberPhoneNumber", "13800000013");
		// server.down makes requests fail, so the toast carries the exception's text. down is
		// reset in finally so later tests get answers, and the loading dialog must still close
		// after the failure.
		server.down = true;
		try {
			click(reg, "phoneRegCode");
			waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Exception"));
		} finally {
			server.down = false;
		}
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LorronorLoadingDialog && d.isShowing()));
	}

	@Test
	public void registerByPhoneRefusesABadNumberAndAWrongCode() throws Exception {
		RegMainActivity reg = openPhoneTab();
		// A five-digit number fails the format check with a toast.
		type(reg, "editMemberPhoneNumber", "12345");
		click(reg, "lorronor_reg_phone_codeget_button");
		assertTrue(ShadowToast.showedToast("手机号格式不正确"));
		type(reg, "editMemberPhoneNumber", "13800000012");
		// The voice-code button also has a code issued, so the test waits until the server has
		// recorded one.
		click(reg, "phoneRegCode");
		waitFor(() -> server.codeFor("13800000012") != null);
		String code = server.codeFor("13800000012");
		type(reg, "editMemberLoginPhonePassword", "secret1");
		// Types a code that is sure to differ from the real one: 111111 if the real code happens
		// to be 000000, otherwise 000000.
		type(reg, "editMemberLoginPhoneCode", code.equals("000000") ? "111111" : "000000");
		click(reg, "lorronor_reg_Phone_button");
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing());
	}
}
