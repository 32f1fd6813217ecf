/*
 * Runs itself as a JUnit test from main so that RobolectricTestRunner supplies Android, then run()
 * starts StandInServer, builds GameActivity and gives the SDK's bindService a real
 * LorronorFloatService. find matches each name in the "buttons" property to the game's button with
 * that exact text, and run() clicks it. settle then turns the main looper, opens each activity the
 * SDK started and prints what shows. The fields front, service and toastsSeen carry this state
 * from one settle call to the next.
 */
package com.lorronor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronor.sdk.LorronorFloatService;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.standin.StandInServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the stand-in server and the example game under Robolectric (Android here), presses the
 * game's buttons named in the system property "buttons" (default Login), and prints after each
 * press the screen in front, the toasts and the dialog shown. Callbacks and the stand-in's log
 * print as they happen. Not a test: README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	public static void main(String[] args) {
		// JUnitCore runs the class through its @RunWith runner; each failure's trace is printed,
		// and the exit status is 0 only when run() passed.
		Result result = new JUnitCore().run(ExampleRun.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	Activity front;
	LorronorFloatService service;
	/**
	 * Counts the toasts already printed; getShownToasts keeps every toast since start, so settle
	 * begins at this index and each press lists only the toasts that came after the previous
	 * report.
	 */
	int toastsSeen;

	@Test
	public void run() throws Exception {
		StandInServer.start();
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Android creates the floating-ball service when the SDK binds it.
		service = Robolectric.setupService(LorronorFloatService.class);
		// Registering the binder from onBind for the service's ComponentName makes the
		// application's bindService connect the SDK to the service built above.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(game, LorronorFloatService.class), service.onBind(null));
		front = game;
		settle(game);
		// Names are split on commas and trimmed, so -Dbuttons="Login, pay" presses Login, then
		// pay; an unknown name is reported and skipped.
		for (String name : System.getProperty("buttons", "Login").split(",")) {
			View button = find(game, name.trim());
			System.out.println("\n=== press " + name);
			if (button == null) {
				System.out.println("no such button");
				continue;
			}
			button.performClick();
			settle(game);
		}
	}

	/** Lets the SDK's threads work, opens the screens it started, then prints what shows. */
	void settle(Activity game) throws InterruptedException {
		// Each of the 80 rounds runs pending main-looper work, opens at most one started activity
		// and sleeps 100 ms, so the SDK's background threads get about 8 seconds to post their
		// results.
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// opened once; passing the intent to buildActivity lets the screen read its extras.
			Intent next = shadowOf(game).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				} catch (ClassNotFoundException | RuntimeException e) {
					System.out.println("could not open " + next + ": " + e);
				}
			} else if (next != null) {
				System.out.println("started " + next);
			}
			Thread.sleep(100);
		}
		List<Toast> toasts = shadowOf(game.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Toast toast = toasts.get(toastsSeen);
			StringBuilder text = new StringBuilder();
			if (toast.getView() != null)
				describe(toast.getView(), text);
			// When the toast's view shows no visible text, the latest toast text that ShadowToast
			// recorded is printed instead.
			System.out.println("toast:" + (text.length() > 0 ? text : " \"" + ShadowToast.getTextOfLatestToast() + "\""));
		}
		StringBuilder screen = new StringBuilder();
		describe(front.getWindow().getDecorView(), screen);
		System.out.println("screen in front: " + front.getClass().getSimpleName() + (front.isFinishing() ? " (closing)" : "") + screen);
		// Checked only once the SDK holds a bound connection; the service window that contains the
		// view "imageView1" is taken as the ball.
		if (!shadowOf(game.getApplication()).getBoundServiceConnections().isEmpty())
			for (View window : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews())
				if (window.findViewById(LorronorResource.GetID(service, "imageView1")) != null)
					System.out.println("floating ball: " + (window.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder texts = new StringBuilder();
			describe(dialog.getWindow().getDecorView(), texts);
			System.out.println("dialog: " + texts);
		}
	}

	/**
	 * Appends the visible tree depth first: buttons as [text], edit fields as <text>, or <hint>
	 * when empty, and other non-empty TextViews in quotes. Button and EditText extend TextView, so
	 * they are tested first; a view that is not visible skips its whole subtree.
	 */
	static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof Button)
			out.append(" [").append(((Button) view).getText()).append("]");
		else if (view instanceof EditText)
			out.append(" <").append(((EditText) view).getText().length() > 0 ? ((EditText) view).getText() : ((EditText) view).getHint()).append(">");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(" \"").append(((TextView) view).getText()).append("\"");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	/**
	 * Matches exact text among the direct children of GameActivity.buttons and returns null when
	 * none matches; the Button cast holds because GameActivity.add adds only Buttons.
	 */
	static View find(Activity game, String name) {
		ViewGroup buttons = ((GameActivity) game).buttons;
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (((Button) buttons.getChildAt(i)).getText().toString().equals(name))
				return buttons.getChildAt(i);
		return null;
	}
}
