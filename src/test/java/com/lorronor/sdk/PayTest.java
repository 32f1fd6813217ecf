/*
 * Drives the SDK's pay flows under Robolectric. Web pay goes through a WebView and its JavaScript
 * bridge. Local pay goes through the order screen and then the pay-method screen with its Lbi,
 * Alipay and card buttons. Each flow starts from an SDK call, and each next screen is built from
 * the intent that the previous one started. Results are read from the calls list, which the pay
 * and login listeners fill. The test server holds the accounts and balances, and PayTask's result
 * status is a static that one test changes and restores.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorronor.sdk.listener.LorronorOnPayListener;
import com.lorronor.sdk.util.LorronorSharePref;
import com.lorronor.standin.StandInServer;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {

	/**
	 * Records each pay callback as its name plus its message, so waitForCall can match on the
	 * "OnPay" prefix and tests can compare the whole line.
	 */
	final LorronorOnPayListener onPay = new LorronorOnPayListener() {
		public void OnPaySuccess(String billno) { calls.add("OnPaySuccess " + billno); }
		public void OnPayFail(String message) { calls.add("OnPayFail " + message); }
		public void OnPayCancel(String message) { calls.add("OnPayCancel " + message); }
		public void OnPayFinish(String message) { calls.add("OnPayFinish " + message); }
	};

	/**
	 * Saving a new account's token makes Login take the returning-player path. The real-name
	 * screen that follows is consumed here, so the next started screen a test sees is its own.
	 * Clearing calls leaves only pay callbacks for later waits.
	 */
	void login(String passport) throws Exception {
		LorronorSharePref.saveInfo(server.addAccount(passport, "secret1", "1"), "99");
		LorronorSDK.Instance().Login(game, onLogin);
		waitForCall("OnLoginSuccess");
		started(LorronorRealNameActivity.class);
		calls.clear();
	}

	/** The pay-method screen, as the local pay screen's confirm opens it. */
	LorronorRealPayActivity payMethods(String passport) throws Exception {
		login(passport);
		// The order id is built from the passport, so each test's order can be recognised in
		// intents and in the plugin request.
		LorronorSDK.Instance().localPay(passport, "o-" + passport, "1", "一区", "60钻石", "", "", "60", "6", onPay);
		LorronorPayActivity pay = next(LorronorPayActivity.class);
		// Confirm is clicked only after a real login; for a visitor the same button refuses, as
		// the local pay test shows.
		click(pay, "lorronor_pay_home_confirm");
		assertTrue(pay.isFinishing());
		return next(LorronorRealPayActivity.class);
	}

	@Test
	public void webPayPostsTheSignedOrderAndClosesFromThePage() throws Exception {
		// The area and product text carry a space, an ampersand and Chinese characters, so the
		// page check shows that the posted data reached the server intact.
		LorronorSDK.Instance().pay("player1", "w1", "1", "一区 新服", "60钻石 & 礼包", "", "", "60", "6");
		payWebviewActivity web = next(payWebviewActivity.class);
		// The post body must not contain the app secret; the assert message shows the body if it
		// does.
		assertFalse(web.postData, web.postData.contains(StandInServer.APP_SECRET));
		// What the WebView posts, as the stand-in's page answers it.
		String page = UserInfoTest.http(web.URL, web.postData);
		assertTrue(page, page.contains("订单 w1") && page.contains("60钻石 & 礼包") && page.contains("未支付"));
		// The bridge is registered under the name "android". ClosePayDialog must carry
		// @JavascriptInterface, or a page could not call it.
		Object js = shadowOf((WebView) view(web, "showWebView")).getJavascriptInterface("android");
		Method close = js.getClass().getMethod("ClosePayDialog");
		assertTrue(close.isAnnotationPresent(JavascriptInterface.class));
		// The page calls the bridge on a thread of the WebView's, not on the UI thread.
		Throwable[] failed = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				close.invoke(js);
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		bridge.start();
		bridge.join();
		assertNull(failed[0]);
		// Idling the main looper runs whatever the bridge posted to it; only after that must the
		// screen be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
		// A second copy of the screen, built from the same intent, checks that the back key also
		// closes it.
		payWebviewActivity back = Robolectric.buildActivity(payWebviewActivity.class, web.getIntent()).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
	}

	@Test
	public void webPayWithoutNetworkShowsTheHint() throws Exception {
		// With no active network, pay shows the no-connection toast and starts no screen.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LorronorSDK.Instance().pay("player1", "w2", "1", "一区", "60钻石", "", "", "60", "6");
		assertTrue(ShadowToast.showedToast("网络未连接，请检查网络设置"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void localPayShowsTheOrderAndBlocksVisitors() throws Exception {
		// otherLogin signs in as a visitor, whose passport the order screen shows with the yk
		// prefix and whose confirm is refused.
		LorronorSDK.Instance().otherLogin(game, onLogin);
		waitForCall("OnLoginSuccess");
		started(LorronorRealNameActivity.class);
		LorronorSDK.Instance().localPay("player1", "l1", "1", "一区", "60钻石", "", "", "60", "6", onPay);
		LorronorPayActivity pay = next(LorronorPayActivity.class);
		assertTrue(((TextView) view(pay, "lorronor_pay_text_passport")).getText().toString().startsWith("yk"));
		assertEquals("60钻石", ((TextView) view(pay, "lorronor_pay_text_productdes")).getText().toString());
		// The money argument "6" is shown with the yuan sign as ¥6.
		assertEquals("¥6", ((TextView) view(pay, "lorronor_pay_text_money")).getText().toString());
		click(pay, "lorronor_pay_home_confirm");
		assertTrue(ShadowToast.showedToast("游客用户暂不能支付"));
		assertNull(shadowOf(game).getNextStartedActivity());
		click(pay, "lorronor_pay_home_back");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void payMethodsBackCancels() throws Exception {
		LorronorRealPayActivity methods = payMethods("cancel@example.com");
		assertEquals("o-cancel@example.com", methods.getIntent().getStringExtra("orderid"));
		click(methods, "lorronor_pay_real_home_back");
		assertTrue(calls.contains("OnPayCancel "));
		assertTrue(methods.isFinishing());
	}

	@Test
	public void lcoinPaysFromTheBalanceOnly() throws Exception {
		LorronorRealPayActivity methods = payMethods("lcoin@example.com");
		// The new account's balance is zero, so the first click fails. After the balance is set to
		// 10, a fresh screen built from the same intent repeats the payment and succeeds.
		click(methods, "lorronor_pay_Lbipay_button");
		assertEquals("OnPayFail 乐币余额不足", waitForCall("OnPay"));
		server.setBalance("lcoin@example.com", 10);
		calls.clear();
		click(Robolectric.buildActivity(LorronorRealPayActivity.class, methods.getIntent()).setup().get(), "lorronor_pay_Lbipay_button");
		assertEquals("OnPaySuccess 乐币支付成功", waitForCall("OnPay"));
	}

	@Test
	public void alipayAnswersUnpaidUnlessATestSaysOtherwise() throws Exception {
		LorronorRealPayActivity methods = payMethods("ali@example.com");
		Intent order = methods.getIntent();
		click(methods, "lorronor_pay_alipay_button");
		assertEquals("OnPayFail ", waitForCall("OnPay"));
		// PayTask's static result status decides what each click gets. The finally block puts it
		// back to 4000, so a failed assert cannot leave 8000 or 9000 set for later tests.
		try {
			PayTask.setResultStatus("8000");
			click(Robolectric.buildActivity(LorronorRealPayActivity.class, order).setup().get(), "lorronor_pay_alipay_button");
			// Status 8000 is checked by its toast and 9000 by the success callback. calls is
			// cleared in between, so waitForCall finds the new callback and not the earlier fail.
			waitForToast("支付结果确认中");
			PayTask.setResultStatus("9000");
			calls.clear();
			click(Robolectric.buildActivity(LorronorRealPayActivity.class, order).setup().get(), "lorronor_pay_alipay_button");
			assertEquals("OnPaySuccess 支付成功", waitForCall("OnPay"));
		} finally {
			PayTask.setResultStatus("4000");
		}
	}

	@Test
	public void alipayWaitsForAnOrderThatTakesOverASecond() throws Exception {
		LorronorRealPayActivity methods = payMethods("slow@example.com");
		// The thread holds the server's monitor for 1.5 seconds, and the latch ensures it holds it
		// before the click, so the order request waits more than a second. The SDK must still get
		// its answer: the usual unpaid fail, without the order-failure toast.
		CountDownLatch busy = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (server) { // the stand-in answers one request at a time
				busy.countDown();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		busy.await();
		click(methods, "lorronor_pay_alipay_button");
		assertEquals("OnPayFail ", waitForCall("OnPay"));
		assertFalse(ShadowToast.showedToast("获取订单失败，请重试！！"));
	}

	@Test
	public void cardPayGoesThroughThePluginToThePayResult() throws Exception {
		LorronorRealPayActivity methods = payMethods("card@example.com");
		click(methods, "lorronor_pay_card_button");
		// Card pay starts the plugin's loading screen with a request that holds the order id, and
		// the pay-method screen stays open at that point.
		Intent plugin = started(PayecoPluginLoadingActivity.class);
		assertTrue(plugin.getStringExtra("upPay.Req").contains("o-card@example.com"));
		assertFalse(methods.isFinishing());
		// Running the plugin screen leads to the pay result screen. The W101 in OnPayFinish and
		// the unpaid toast follow, and after them the pay-method screen is finishing.
		Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin).setup();
		LorronorPayResultActivity result = next(LorronorPayResultActivity.class);
		assertTrue(waitForCall("OnPayFinish").contains("W101"));
		waitForToast("订单o-card@example.com未支付");
		assertTrue(methods.isFinishing());
		click(result, "lorronor_pay_result_back");
		assertTrue(result.isFinishing());
	}
}
