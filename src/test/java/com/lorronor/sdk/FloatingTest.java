/*
 * Tests LorronorFloatService's ball and panels by reading its fields and dispatching touches to
 * logoView. ball() is logoView's parent, the view placed in the window, so its visibility and
 * WindowManager.LayoutParams are the ball's own; screen() is the display size. tap and drag send
 * single events, then advance the main looper 500 ms so that posted hiding, showing and snapping
 * finish before the asserts. The tests check the panel taps, visibility across the game's
 * lifecycle, snapping for each adsorption type, and the account, settings and help screens.
 */
package com.lorronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorronor.sdk.LorronorFloatService.AdsorptionType;
import com.lorronor.sdk.LorronorFloatService.ShowType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest extends SdkTestBase {

	View ball() {
		return (View) floatService.logoView.getParent();
	}

	WindowManager.LayoutParams where() {
		return (WindowManager.LayoutParams) ball().getLayoutParams();
	}

	Point screen() {
		Point p = new Point();
		((WindowManager) floatService.getSystemService(WINDOW)).getDefaultDisplay().getSize(p);
		return p;
	}

	static final String WINDOW = android.content.Context.WINDOW_SERVICE;

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time equals event time, and meta state is 0.
		floatService.logoView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap() {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Drags the ball so that its corner lands at (x, y) on the screen, then lets go. */
	void drag(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// The move lies (x, y) from the press point; for example, drag(50, 60) presses at (10, 10)
		// and moves to (60, 70).
		touch(MotionEvent.ACTION_MOVE, x + 10, y + 10);
		touch(MotionEvent.ACTION_UP, x + 10, y + 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	void showBall() throws Exception {
		LorronorSDK.Instance().ShowFloating();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ball().getVisibility());
	}

	@Test
	public void ballShowsOpensItsPanelAndFollowsTheGamesLifecycle() throws Exception {
		showBall();
		// With the ball at the left edge, a tap sets showLeft and shows viewAni_right's window,
		// and a second tap sets showNone. A third tap reopens the panel so its account button can
		// be clicked.
		tap();
		assertEquals(ShowType.showLeft, floatService.nowShowType);
		assertEquals(View.VISIBLE, ((View) floatService.viewAni_right.getParent()).getVisibility());
		tap();
		assertEquals(ShowType.showNone, floatService.nowShowType);
		tap();
		floatService.viewAni_right.findViewById(com.lorronor.sdk.util.LorronorResource.GetID(game, "lorronor_float_btn_account")).performClick();
		started(LorronorUserInfoActivity.class);
		// Close hides the ball and the panel at once, with no looper step.
		floatService.viewAni_right.findViewById(com.lorronor.sdk.util.LorronorResource.GetID(game, "lorronor_float_btn_close")).performClick();
		assertEquals(View.GONE, ball().getVisibility());
		assertEquals(View.GONE, ((View) floatService.viewAni_right.getParent()).getVisibility());
		// onResume shows the ball again only after the looper runs, while onPause hides it at
		// once; onDestroy must leave exactly one unbound connection.
		LorronorSDK.Instance().onResume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ball().getVisibility());
		LorronorSDK.Instance().onPause();
		assertEquals(View.GONE, ball().getVisibility());
		LorronorSDK.Instance().onResume();
		shadowOf(Looper.getMainLooper()).idle();
		LorronorSDK.Instance().HideFloating();
		assertEquals(View.GONE, ball().getVisibility());
		LorronorSDK.Instance().onDestroy();
		assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void ballSurvivesAResumeBeforeItsBindingAndAStartAfterItsCreation() throws Exception {
		// Both calls come before the binding completes. Once the looper runs the ball must show,
		// and a later onStartCommand on the created service must not hide it.
		LorronorSDK.Instance().ShowFloating();
		LorronorSDK.Instance().onResume(); // the binding completes on the main looper, later
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ball().getVisibility());
		floatService.onStartCommand(new Intent(game, LorronorFloatService.class), 0, 1);
		assertEquals(View.VISIBLE, ball().getVisibility());
	}

	@Test
	public void ballOnTheRightHalfOpensTheLeftPanelAndSnapsRight() throws Exception {
		showBall();
		int width = floatService.logoView.getWidth();
		// Released 10 px past the middle, the ball snaps right, so its x is screen width minus
		// ball width, for example 480 - 64 = 416. From there a tap opens showRight with
		// viewAni_left.
		drag(screen().x / 2 + 10, 100);
		assertEquals(screen().x - width, where().x);
		tap();
		assertEquals(ShowType.showRight, floatService.nowShowType);
		assertEquals(View.VISIBLE, ((View) floatService.viewAni_left.getParent()).getVisibility());
	}

	@Test
	public void snappingFollowsTheAdsorptionTypeFromTheSettingsScreen() throws Exception {
		showBall();
		LorronorFloatingMgrActivity settings = Robolectric.buildActivity(LorronorFloatingMgrActivity.class).setup().get();
		int width = floatService.logoView.getWidth(), height = floatService.logoView.getHeight();
		click(settings, "lorronor_floating_mgr_radio_topbottom");
		// The wait lets the radio choice reach the service before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(AdsorptionType.topBottom, floatService.nowAdsType);
		// With topBottom, a ball released 40 px above the bottom edge snaps its y to screen height
		// minus ball height, and x stays 30.
		drag(30, screen().y - height - 40);
		assertEquals(screen().y - height, where().y);
		assertEquals(30, where().x);
		click(settings, "lorronor_floating_mgr_radio_around");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// With around, a ball released 20 px from the right edge at mid-height snaps its x to the
		// right edge.
		drag(screen().x - width - 20, screen().y / 2 - 60);
		assertEquals(screen().x - width, where().x);
		click(settings, "lorronor_floating_mgr_radio_none");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// With none, the ball stays where it was dropped.
		drag(50, 60);
		assertEquals(50, where().x);
		click(settings, "lorronor_title_close");
		assertTrue(settings.isFinishing());
	}

	@Test
	public void accountScreenLogsOutClearsAndCloses() throws Exception {
		LorronorSDK.Instance().Login(game, onLogin);
		started(LorronorQuicklyLoginActivity.class);
		showBall();
		LorronorAccountActivity account = Robolectric.buildActivity(LorronorAccountActivity.class).setup().get();
		// Clear should toast "Cleared"; logout hides the ball, sends OnLogOut, opens the login
		// screen and finishes the account screen.
		click(account, "lorronor_account_mgr_clear");
		assertTrue(ShadowToast.showedToast("Cleared"));
		click(account, "lorronor_account_mgr_logout");
		assertEquals(View.GONE, ball().getVisibility());
		assertTrue(calls.contains("OnLogOut"));
		started(LorronorLoginActivity.class);
		assertTrue(account.isFinishing());
		// A fresh account screen checks that its close button finishes it.
		account = Robolectric.buildActivity(LorronorAccountActivity.class).setup().get();
		click(account, "lorronor_title_close");
		assertTrue(account.isFinishing());
	}

	@Test
	public void helpScreenOpensTheForumAndCloses() throws Exception {
		LorronorHelpActivity help = Robolectric.buildActivity(LorronorHelpActivity.class).setup().get();
		click(help, "lorronor_help_open_forum");
		Intent forum = shadowOf(game).getNextStartedActivity();
		// The forum button starts a view intent for the forum page.
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://127.0.0.1:18080/forum", forum.getDataString());
		click(help, "lorronor_title_close");
		assertTrue(help.isFinishing());
	}
}
