/*
 * Tests binding a visitor to an email or phone account through BindMainActivity, using
 * SdkTestBase's game, server and UI helpers. openBind logs a visitor in with otherLogin, clears
 * the recorded callbacks and opens the bind screen, on the phone tab when asked. assertBoundTo
 * then expects a fresh OnLoginSuccess for the bound passport, the success toast, a saved token
 * equal to the stored account's token, and the screen finishing.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.lorronor.sdk.bind.BindMainActivity;
import com.lorronor.sdk.util.LorronorSharePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindTest extends SdkTestBase {

	/** A visitor logs in, then the game calls bindUserFun. */
	BindMainActivity openBind(boolean phoneTab) throws Exception {
		LorronorSDK.Instance().otherLogin(game, onLogin);
		waitForCall("OnLoginSuccess");
		started(LorronorRealNameActivity.class);
		// Clearing here makes assertBoundTo's wait match the bind's OnLoginSuccess rather than the
		// visitor login's.
		calls.clear();
		LorronorSDK.Instance().bindUserFun(game);
		BindMainActivity bind = next(BindMainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		if (phoneTab) {
			click(bind, "bind_phone_bt");
			shadowOf(Looper.getMainLooper()).idle();
		}
		return bind;
	}

	void assertBoundTo(String passport, BindMainActivity bind) throws Exception {
		assertTrue(waitForCall("OnLoginSuccess").contains("\"passport\":\"" + passport + "\""));
		waitForToast("绑定成功");
		String saved = game.getSharedPreferences("conifg", 0).getString("token", "");
		User stored = LorronorSharePref.GetSPUserList("username").stream()
				.filter(u -> u.getPassport().equals(passport)).findFirst().get();
		assertEquals(saved, stored.getToken());
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindByEmailTurnsTheVisitorIntoThatAccount() throws Exception {
		BindMainActivity bind = openBind(false);
		type(bind, "editBindEmailNumber", "bound@example.com");
		type(bind, "editBindEmailPassword", "secret1");
		type(bind, "editBindEmailConfPassword", "secret1");
		click(bind, "lorronor_bind_Email_button");
		assertBoundTo("bound@example.com", bind);
	}

	@Test
	public void bindByEmailRefusesBadInputAndATakenAddress() throws Exception {
		// Registered first so that the last click reaches the server and is refused as taken.
		server.addAccount("bindtaken@example.com", "secret1", "1");
		BindMainActivity bind = openBind(false);
		// First a bad address, then mismatched passwords, then a taken address; each is refused
		// with its own toast, and the screen stays open.
		type(bind, "editBindEmailNumber", "bad@");
		click(bind, "lorronor_bind_Email_button");
		assertTrue(ShadowToast.showedToast("邮箱格式不正确"));
		type(bind, "editBindEmailNumber", "bindtaken@example.com");
		type(bind, "editBindEmailPassword", "secret1");
		type(bind, "editBindEmailConfPassword", "secret9");
		click(bind, "lorronor_bind_Email_button");
		assertTrue(ShadowToast.showedToast("两次输入的密码不一致"));
		type(bind, "editBindEmailConfPassword", "secret1");
		click(bind, "lorronor_bind_Email_button");
		waitForToast("绑定失败");
		assertTrue(ShadowToast.showedToast("该账号已被注册"));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void bindByPhoneWithTheSmsCode() throws Exception {
		BindMainActivity bind = openBind(true);
		type(bind, "editPhoneBindNumber", "13800000021");
		click(bind, "lorronor_bind_phone_codeget_button");
		waitForToast("验证码已发送");
		Button getCode = (Button) view(bind, "lorronor_bind_phone_codeget_button");
		waitFor(() -> getCode.getText().toString().startsWith("重新获取"));
		// A second code request goes through the phoneBindCode view after the countdown has
		// started; the wait is for a third toast.
		click(bind, "phoneBindCode");
		waitFor(() -> ShadowToast.shownToastCount() > 2);
		type(bind, "editPhoneBindPassword", "secret1");
		// codeFor returns the code the server issued for this number.
		type(bind, "editPhoneBindCode", server.codeFor("13800000021"));
		click(bind, "lorronor_bind_Phone_button");
		assertBoundTo("13800000021", bind);
	}

	@Test
	public void bindByPhoneWithAWrongCodeFails() throws Exception {
		BindMainActivity bind = openBind(true);
		type(bind, "editPhoneBindNumber", "13800000022");
		type(bind, "editPhoneBindPassword", "secret1");
		// No code was requested for this number, and the bind is expected to fail with the
		// wrong-code toast.
		type(bind, "editPhoneBindCode", "999999");
		click(bind, "lorronor_bind_Phone_button");
		waitForToast("绑定失败");
		assertTrue(ShadowToast.showedToast("验证码错误"));
	}
}
