/*
 * Tests the forgot-password screens reached through forgetPWD. open starts the chooser, keeps it
 * in home, clicks one of its options and returns the screen that option started. loginWith proves
 * which password the server now accepts by running a fresh login screen and returning the
 * resulting callback. The tests cover phone and email resets with the codes the server issued,
 * refusals that keep the screen open, the code button's countdown, and the customer-service chat
 * link.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;

import com.lorronor.sdk.changpwd.EmailChangPwdActivity;
import com.lorronor.sdk.changpwd.PhoneChangPwdActivity;
import com.lorronor.sdk.changpwd.ServiceChangPwdActivity;
import com.lorronor.sdk.listener.LorronorMgr;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest extends SdkTestBase {

	LorronorForgetPwdActivity home;

	<T extends android.app.Activity> T open(String button, Class<T> screen) throws Exception {
		LorronorSDK.Instance().forgetPWD(game);
		home = next(LorronorForgetPwdActivity.class);
		click(home, button);
		return next(screen);
	}

	/** The password the stand-in now takes, tried on the login screen. */
	String loginWith(String passport, String pwd) throws Exception {
		// Clearing calls and setting onLogin, which is needed because the screen is built without
		// Login, make the returned callback belong to this attempt.
		calls.clear();
		LorronorMgr.onLogin = onLogin;
		LorronorLoginActivity login = Robolectric.buildActivity(LorronorLoginActivity.class).setup().get();
		type(login, "editMemberLoginAccount", passport);
		type(login, "editMemberLoginPassword", pwd);
		click(login, "lorronor_login_confirm");
		return waitForCall("OnLogin");
	}

	@Test
	public void resetByPhoneWithTheSmsCode() throws Exception {
		server.addAccount("13800000031", "oldpass1", "2");
		PhoneChangPwdActivity phone = open("lorronor_forget_from_phone", PhoneChangPwdActivity.class);
		// Picking phone closes the chooser, whereas picking customer service leaves it open.
		assertTrue(home.isFinishing());
		type(phone, "editForgetPhoneNumber", "13800000031");
		click(phone, "lorronor_forget_phone_codeget_button");
		waitForToast("验证码已发送");
		Button getCode = (Button) view(phone, "lorronor_forget_phone_codeget_button");
		// One second of looper time after the code is sent, the label counts down from a number
		// starting with 5 and the button is disabled. After 60 more seconds it returns to its
		// first label and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(getCode.getText().toString().startsWith("重新获取5"));
		assertFalse(getCode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());
		type(phone, "editForgetPhonePassword", "newpass1");
		type(phone, "editForgetPhoneCode", server.codeFor("13800000031"));
		click(phone, "lorronor_forget_Phone_button");
		waitForToast("密码重置成功");
		assertTrue(phone.isFinishing());
		assertTrue(loginWith("13800000031", "newpass1").startsWith("OnLoginSuccess"));
		// After the reset, the old password is refused with the wrong-account-or-password failure.
		assertEquals("OnLoginFail 账号或密码错误", loginWith("13800000031", "oldpass1"));
	}

	@Test
	public void resetByPhoneRefusesABadNumberAndAWrongCode() throws Exception {
		server.addAccount("13800000032", "oldpass1", "2");
		PhoneChangPwdActivity phone = open("lorronor_forget_from_phone", PhoneChangPwdActivity.class);
		// Seven digits fail the phone format check.
		type(phone, "editForgetPhoneNumber", "1380000");
		click(phone, "phoneForgetCode");
		assertTrue(ShadowToast.showedToast("手机号格式不正确"));
		type(phone, "editForgetPhoneNumber", "13800000032");
		click(phone, "phoneForgetCode");
		// Waiting until the server has issued a code makes "x" a wrong code rather than a missing
		// one.
		waitFor(() -> server.codeFor("13800000032") != null);
		type(phone, "editForgetPhonePassword", "newpass1");
		type(phone, "editForgetPhoneCode", "x");
		click(phone, "lorronor_forget_Phone_button");
		waitForToast("密码重置失败");
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertFalse(phone.isFinishing());
	}

	@Test
	public void resetByEmailWithTheEmailCode() throws Exception {
		server.addAccount("forgot@example.com", "oldpass1", "1");
		EmailChangPwdActivity email = open("lorronor_forget_from_email", EmailChangPwdActivity.class);
		type(email, "editForgetEmailNumber", "forgot@example.com");
		click(email, "lorronor_forget_email_codeget_button");
		waitForToast("验证码已发送");
		type(email, "editForgetEmailPassword", "newpass1");
		// Picks a code sure to differ from the issued one: "111111" if the server issued "000000",
		// else "000000".
		type(email, "editForgetEmailCode", "000000".equals(server.codeFor("forgot@example.com")) ? "111111" : "000000");
		click(email, "lorronor_forget_email_button");
		waitForToast("密码重置失败");
		type(email, "editForgetEmailCode", server.codeFor("forgot@example.com"));
		click(email, "lorronor_forget_email_button");
		waitForToast("密码重置成功");
		assertTrue(loginWith("forgot@example.com", "newpass1").startsWith("OnLoginSuccess"));
	}

	@Test
	public void customerServiceOpensAQqChatOrSaysItCant() throws Exception {
		ServiceChangPwdActivity service = open("lorronor_forget_from_service", ServiceChangPwdActivity.class);
		assertFalse(home.isFinishing());
		assertEquals("客服QQ：800012345", ((Button) view(service, "lorronor_forget_service_friend_title_text")).getText().toString());
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the first click finds no chat app and shows the can't-open toast. Once a handler is
		// registered for the same URI, the second click starts it.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		click(service, "lorronor_forget_service_friend_button");
		assertTrue(ShadowToast.showedToast("无法打开QQ会话，请确认已安装QQ"));
		Intent chat = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800012345"));
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "Chat";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(chat, qq);
		click(service, "lorronor_forget_service_friend_button");
		assertEquals(chat.getData(), shadowOf(game).getNextStartedActivity().getData());
		// Each back button finishes only its own screen.
		click(service, "lorronor_forget_pwd_service_back_button");
		assertTrue(service.isFinishing());
		click(home, "lorronor_forget_home_back");
		assertTrue(home.isFinishing());
	}
}
