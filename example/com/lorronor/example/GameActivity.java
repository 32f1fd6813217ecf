/*
 * Builds a vertical column of buttons, each wired by add to one SDK call, after calling init in
 * onCreate so the SDK is set up before any press. Login and otherLogin receive onLogin, localPay
 * receives onPay, and the three reports each run on their own thread. onPause and onResume forward
 * to the SDK after super, and onDestroy forwards before it.
 */
package com.lorronor.example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorronor.sdk.LorronorPostData;
import com.lorronor.sdk.LorronorSDK;
import com.lorronor.sdk.listener.LorronorOnLoginListener;
import com.lorronor.sdk.listener.LorronorOnPayListener;

/**
 * An example game: it starts the SDK in onCreate, forwards its lifecycle, and has one button for
 * each of the SDK's entry points. Its listeners print every callback they receive.
 */
public class GameActivity extends Activity {

	static final String APP_ID = "10001";
	static final String APP_SECRET = "lorronor-demo-secret";

	/**
	 * ExampleRun.find reads this directly and expects every child to be a Button.
	 */
	LinearLayout buttons;

	final LorronorOnLoginListener onLogin = new LorronorOnLoginListener() {
		public void OnLoginSuccess(String user) { print("OnLoginSuccess " + user); }
		public void OnLoginFail(String message) { print("OnLoginFail " + message); }
		public void OnLoginCancel() { print("OnLoginCancel"); }
		public void OnLogOut() { print("OnLogOut"); }
	};

	final LorronorOnPayListener onPay = new LorronorOnPayListener() {
		public void OnPaySuccess(String billno) { print("OnPaySuccess " + billno); }
		public void OnPayFail(String message) { print("OnPayFail " + message); }
		public void OnPayCancel(String message) { print("OnPayCancel " + message); }
		public void OnPayFinish(String message) { print("OnPayFinish " + message); }
	};

	static void print(String callback) {
		System.out.println("[game] callback " + callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		setContentView(buttons);
		final LorronorSDK sdk = LorronorSDK.Instance();
		// LoginTest shows that an empty fifth argument makes init refuse, with a toast naming the
		// source parameter.
		sdk.init(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, APP_ID, APP_SECRET, "1", "1");

		add("Login", () -> sdk.Login(this, onLogin));
		add("otherLogin", () -> sdk.otherLogin(this, onLogin));
		// Each press builds a new order id from "order" and the current time in milliseconds, so
		// presses in different milliseconds get different ids.
		add("pay", () -> sdk.pay("player1", "order" + System.currentTimeMillis(), "1", "一区", "60钻石", "", "", "60", "6"));
		add("localPay", () -> sdk.localPay("player1", "order" + System.currentTimeMillis(), "1", "一区", "60钻石", "", "", "60", "6", onPay));
		add("toUserInfo", () -> sdk.toUserInfo(this));
		add("bindUserFun", () -> sdk.bindUserFun(this));
		add("forgetPWD", () -> sdk.forgetPWD(this));
		add("Logout", () -> sdk.Logout());
		add("ShowFloating", () -> sdk.ShowFloating());
		add("HideFloating", () -> sdk.HideFloating());
		// Reports go over the network: off the main thread.
		add("postRoleCreateData", () -> report(() -> LorronorPostData.Instance().postRoleCreateData(this, "1", "player1", "勇者", "p1", "1", "")));
		add("postRoleLoginData", () -> report(() -> LorronorPostData.Instance().postRoleLoginData(this, "1", "player1", "勇者", "p1", "1", "")));
		add("postPostPayData", () -> report(() -> LorronorPostData.Instance().postPostPayData(this, "1", "player1", "p1", "1", "6", "6", "0", "6", "order1", "")));
	}

	void add(String name, Runnable action) {
		Button button = new Button(this);
		button.setText(name);
		button.setOnClickListener(v -> action.run());
		buttons.addView(button);
	}

	/**
	 * Runs the post on a fresh thread and prints whatever string it returns, null included, so the
	 * main thread does not wait on the network.
	 */
	void report(java.util.function.Supplier<String> post) {
		new Thread(() -> System.out.println("[game] report answer " + post.get())).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LorronorSDK.Instance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LorronorSDK.Instance().onResume();
	}

	@Override
	protected void onDestroy() {
		// The SDK is told before super.onDestroy; FloatingTest shows its onDestroy unbinding the
		// floating service.
		LorronorSDK.Instance().onDestroy();
		super.onDestroy();
	}
}
