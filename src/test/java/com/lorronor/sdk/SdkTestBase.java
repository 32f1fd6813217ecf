/*
 * Base class for the Robolectric tests of the SDK. Before each test it starts the server, resets
 * the SDK singleton and the LorronorMgr statics, builds a plain game Activity and binds the float
 * service to it. The helpers poll by idling the main looper until a condition holds, because
 * requests run on worker threads and post their results back. Listener callbacks are recorded in
 * calls as text. Screens are opened by taking the intent the game started last and building that
 * Activity from it.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.listener.LorronorOnLoginListener;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.standin.StandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server once; each test gets a game Activity that the SDK runs in. */
public abstract class SdkTestBase {

	protected StandInServer server;
	protected Activity game;
	protected LorronorFloatService floatService;
	/**
	 * Copy-on-write, because callbacks may be added from worker threads while the test thread
	 * streams over the list.
	 */
	protected final List<String> calls = new CopyOnWriteArrayList<String>();
	protected final LorronorOnLoginListener onLogin = new LorronorOnLoginListener() {
		public void OnLoginSuccess(String token) { calls.add("OnLoginSuccess " + token); }
		public void OnLoginFail(String message) { calls.add("OnLoginFail " + message); }
		public void OnLoginCancel() { calls.add("OnLoginCancel"); }
		public void OnLogOut() { calls.add("OnLogOut"); }
	};

	@Before
	public void setUpSdk() throws Exception {
		server = StandInServer.start();
		// Clearing _ins makes Instance build a new SDK, and the static fields below are reset too,
		// because statics outlive each test.
		LorronorSDK._ins = null;
		LorronorSDK.Instance();
		LorronorMgr.onLogin = null;
		LorronorMgr.jsonString = null;
		LorronorMgr.visitorLogin = false;
		// Because the game is LorronorMgr.context, the SDK starts its screens from it, and that is
		// where started reads them.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		LorronorMgr.context = game;
		LorronorMgr.apppid = StandInServer.APP_ID;
		LorronorMgr.appSecret = StandInServer.APP_SECRET;
		LorronorMgr.source = "1";
		LorronorMgr.bindUserType = "1";
		// Registering the service's binder under its component name lets a bindService call for
		// LorronorFloatService reach this instance under Robolectric.
		floatService = Robolectric.setupService(LorronorFloatService.class);
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(game, LorronorFloatService.class), floatService.onBind(null));
	}

	/** Runs the main looper until the condition holds (requests run on worker threads). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to twenty seconds. Each round idles the main looper first so posted results
		// are applied before the check, then sleeps 50 ms so worker threads can progress. On
		// timeout, the failure message lists the calls seen so far.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out; calls " + calls, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	protected String waitForCall(String prefix) throws InterruptedException {
		waitFor(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
		// Returns the first matching call, so a test that repeats a flow clears calls before
		// waiting again.
		return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().get();
	}

	protected void waitForToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Waits for a shown dialog of that type whose view of that name takes clicks, and clicks it. */
	protected void clickInDialog(Class<? extends android.app.Dialog> type, String name) throws InterruptedException {
		int id = LorronorResource.GetID(game, name);
		BooleanSupplier ready = () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()
				&& d.findViewById(id) != null && d.findViewById(id).hasOnClickListeners());
		waitFor(ready);
		Thread.sleep(300); // the SDK sets a dialog's listener just after show(), on its worker thread
		// Of the matching dialogs the last one shown is clicked, because reduce keeps the later
		// element.
		ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.findViewById(id) != null)
				.reduce((a, b) -> b).get().findViewById(id).performClick();
	}

	/** Opens the screen that was started last, as Android would. */
	protected <T extends Activity> T next(Class<T> screen) throws InterruptedException {
		// The started intent is consumed, so each started screen can be opened only once.
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** The intent of the screen that was started last, which must be of that class. */
	protected Intent started(Class<? extends Activity> screen) throws InterruptedException {
		// Waits with peek so the intent is not consumed, then takes it; its class must be the
		// expected screen.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static View view(Activity screen, String name) {
		// Views are found by resource name through LorronorResource, so tests do not need
		// generated ids.
		return screen.findViewById(LorronorResource.GetID(screen, name));
	}

	protected static void type(Activity screen, String name, String text) {
		((TextView) view(screen, name)).setText(text);
	}

	protected static void click(Activity screen, String name) {
		view(screen, name).performClick();
	}
}
