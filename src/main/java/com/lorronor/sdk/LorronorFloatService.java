/*
 * Keeps a draggable floating ball and two slide-out menu panels on screen as overlay windows
 * managed by WindowManager. onCreate inflates the three views, sends the ball's touches to a
 * GestureDetector, loads the panel animations and registers MsgReceiver, and InitView adds the
 * windows. Dragging moves the ball through onScroll and refreshView, and releasing it snaps it to
 * an edge through Adsorption. A tap opens or closes the panel that extends away from the nearer
 * side edge. Each drag or snap goes through refresh, which places both panels from the ball's
 * layoutParams; MsgReceiver changes nowAdsType, and bound clients reach Show and Hide through
 * MyBinder.
 */
package com.lorronor.sdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorResource;

/**
 * 悬浮球service
 *
 */
public class LorronorFloatService extends Service implements View.OnClickListener,
        GestureDetector.OnGestureListener
{


	/**
	 * 悬浮球相关
	 */
	ImageView logoView;
	/**
	 * Which panel is open: showLeft means view_right is open (ball on the left half) and showRight
	 * means view_left is open; dragging and edge snapping only run while it is showNone.
	 */
	ShowType nowShowType;

	/**
	 * 广播相关
	 */
	public static final String MSG = "com.lorronor.sdk.float";
	/**
	 * Registered in InitBroadcast and unregistered in onDestroy; it updates nowAdsType from MSG
	 * broadcasts.
	 */
	MsgReceiver msgReceiver;
	/**
	 * Extra key carrying an AdsorptionType ordinal; MsgReceiver ignores values outside the enum's
	 * range.
	 */
	public static final String MSG_ADS = "AdsorptionType";

	/**
	 * 动画相关
	 */
	Animation slideOutLeft_bottom, slideInLeft_bottom;// 分别是从何处进入屏幕的动画和何处退出屏幕的动画
	Animation slideOutRight_bottom, slideInRight_bottom;// 分别是从何处进入屏幕的动画和何处退出屏幕的动画
	/**
	 * Each panel opens with showPrevious and closes with showNext, and the slide animation is set
	 * as the in-animation before each flip.
	 */
	ViewAnimator viewAni_left, viewAni_right;

	/**
	 * view相关
	 */
	private View view, view_left, view_right;
	/**
	 * layoutParams holds the ball's position and refresh derives lp_left and lp_right from it;
	 * every InitView call creates all three anew.
	 */
	private MyLayoutParams layoutParams, lp_left, lp_right;

	/**
	 * 手势相关
	 */
	private GestureDetector gestureDetector;

	/**
	 * 窗口管理器
	 */
	private WindowManager windowManager;

	// 设备状态栏高度
	private int statusBarHeight;

	String tag = "LorronorFloatService";
	/**
	 * Taken from LorronorMgr.context rather than the service itself, and used for inflation,
	 * resource lookups and starting activities.
	 */
	Context context;

	/**
	 * binder相关方法
	 */
	private MyBinder myBinder = new MyBinder(); // 获得binder实例，并实现业务

	/**
	 * Returns the same binder for every bind, so clients can call Show and Hide on this one
	 * instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(tag, "LorronorFloatService is create");
		// Must be set before anything below, since every layout and id is resolved through it.
		context = LorronorMgr.context;
		// 获取浮动窗口视图所在布局
		view = LayoutInflater.from(context).inflate(
				LorronorResource.GetLayout(context, "com_lorronor_floating"), null);
		view_left = LayoutInflater.from(context)
				.inflate(
						LorronorResource.GetLayout(context,
								"com_lorronor_floating_left"), null);
		view_right = LayoutInflater
				.from(context)
				.inflate(
						LorronorResource.GetLayout(context,
								"com_lorronor_floating_right"), null);

		// 窗口管理器
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// 获取手势对象
		gestureDetector = new GestureDetector(this, this);
		// 浮动窗口按钮
		logoView = (ImageView) view.findViewById(LorronorResource.GetID(context,
				"imageView1"));
		// ACTION_UP is handled before the gesture detector sees the event, so releasing a drag
		// snaps the ball to an edge; while a panel is open the ball stays where it is.
		logoView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				switch (eventaction) {
				case MotionEvent.ACTION_UP:
					// 手放开后重新设置位置

					if(nowShowType == ShowType.showNone)
					{
						Adsorption();
					}
					break;
				default:
					break;
				}
				// 处理手势事件
				return gestureDetector.onTouchEvent(event);
			}
		});
		ImageView logoView_left = (ImageView) view_left
				.findViewById(LorronorResource.GetID(context, "imageView1_left"));
		// INVISIBLE rather than GONE keeps this icon's space in the panel layout.
		logoView_left.setVisibility(View.INVISIBLE);
		ImageView logoView_right = (ImageView) view_right
				.findViewById(LorronorResource.GetID(context,
						"imageView1_right"));
		logoView_right.setVisibility(View.INVISIBLE);

		// 初始化界面
		InitFuncs();// 初始化动画和其他功能

		// Adds the windows now, so the ball appears as soon as the service is created; onStart
		// only repeats this after removeView.
		InitView();

		InitBroadcast();
	}

	/**
	 * Snaps the ball to the edge on its side of the midpoint, on the axis chosen by nowAdsType,
	 * animating over 100 ms. Example, 1080x1920 screen, 100 px ball at x=600 under leftRight: its
	 * center 650 is past 540, so destX=1080-100=980 and x animates from 600 to 980. For around the
	 * shorter move wins: at x=600, y=200, deltaX=380 and deltaY=200, so it moves up to y=0. none
	 * leaves animation null and nothing moves.
	 */
	void Adsorption() {

		if (nowShowType == ShowType.showNone) {
			// 计算区域和移动的距离
			Point p = GetScreenSize();
			int nowX = layoutParams.x;
			int destX = IsLeft(nowX) ? 0 : p.x - logoView.getWidth();
			int deltaX = Math.abs(destX - nowX);
			int nowY = layoutParams.y;
			int destY = IsTop(nowY) ? 0 : p.y - logoView.getHeight();
			int deltaY = Math.abs(destY - nowY);

			ObjectAnimator animation = null;
			switch (nowAdsType) {
			case leftRight:
				// The property name "x" makes ObjectAnimator call MyLayoutParams.setX on every
				// frame.
				animation = ObjectAnimator.ofInt(layoutParams, "x", nowX, destX);
				break;
			case topBottom:
				animation = ObjectAnimator.ofInt(layoutParams, "y", nowY, destY);
				break;
			case around:
				// 上下左右
				if (deltaX < deltaY)// 水平
				{
					animation = ObjectAnimator.ofInt(layoutParams, "x", nowX, destX);
				} else// 竖直
				{
					animation = ObjectAnimator.ofInt(layoutParams, "y", nowY, destY);
				}
				break;
			default:
				break;
			}
			if (animation != null) {
				animation.setDuration(100);
				animation.setInterpolator(new DecelerateInterpolator());
				animation
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							// The animator only changes the params object; refresh pushes the new
							// x or y to the windows each frame.
							public void onAnimationUpdate(
									ValueAnimator animation) {
								// 动画每一帧都刷新悬浮窗位置
								refresh();
							}

						});
				animation.start();
			}
		}

	}

	/**
	 * Moves the ball to a raw screen point. The status bar height is read from the visible display
	 * frame and subtracted from y; if it reads 0 it is measured again on the next call. Example:
	 * raw y 400 with a 60 px bar gives layoutParams.y 340.
	 */
	void refreshView(int x, int y) {
		if (statusBarHeight == 0) {
			View rootView = view.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;// 状态栏高度
		}
		layoutParams.x = x;
		layoutParams.y = y - statusBarHeight;

		refresh();
	}

	/**
	 * Applies layoutParams to the ball and derives both panels from it. view_left has RIGHT
	 * gravity, so its x counts from the right edge: screen 1080, ball at x=980 and 100 wide gives
	 * lp_left.x=0, so the panel's right edge meets the ball's right edge. view_right has LEFT
	 * gravity and copies the ball's x, and both panels share the ball's y.
	 */
	private void refresh() {
		// Re-adds the windows if removeView ran, since updateViewLayout needs views that are
		// attached.
		if (!viewAdded)
			InitView();
		windowManager.updateViewLayout(view, layoutParams); // 刷新

		Point p = new Point();
		windowManager.getDefaultDisplay().getSize(p);
		lp_left.x = p.x - layoutParams.x - logoView.getWidth();
		lp_left.y = layoutParams.y;
		windowManager.updateViewLayout(view_left, lp_left); // 刷新

		lp_right.x = layoutParams.x;
		lp_right.y = layoutParams.y;
		windowManager.updateViewLayout(view_right, lp_right); // 刷新
	}

	/**
	 * Each call adds three new windows, so callers other than onCreate (onStart, and refresh after
	 * removeView) call it only while viewAdded is false. viewAdded is only set here.
	 */
	void InitView() {

		// 左变量
		lp_left = new MyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT); // 设置窗口的属性
		// RIGHT gravity makes lp_left.x a distance from the right edge, which refresh relies on.
		lp_left.gravity = Gravity.RIGHT | Gravity.TOP;
		windowManager.addView(view_left, lp_left);
		// Panels start GONE; onSingleTapUp shows one, and the out-animation listeners hide it
		// again.
		view_left.setVisibility(View.GONE);

		// 右变量
		lp_right = new MyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT); // 设置窗口的属性
		lp_right.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager.addView(view_right, lp_right);
		view_right.setVisibility(View.GONE);

		// 中间变量
		layoutParams = new MyLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT); // 设置窗口的属性
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The ball's window is added after both panels, so it is stacked above them.
		windowManager.addView(view, layoutParams);

		viewAdded = true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Starting the service again does not add duplicate windows.
		if (!viewAdded)
			InitView();
	}

	private boolean viewAdded = false;

	/**
	 * Removes all three windows together and clears viewAdded, so onStart or refresh can add them
	 * back.
	 */
	void removeView() {
		if (viewAdded) {
			windowManager.removeView(view);// 删除悬浮窗口
			windowManager.removeView(view_left);// 删除悬浮窗口
			windowManager.removeView(view_right);// 删除悬浮窗口
			viewAdded = false;
		}
	}

	@Override
	public void onDestroy() {
		// 服务销毁时移除悬浮窗并注销广播接收者
		removeView();
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	/**
	 * Finds the panels' ViewAnimators, loads the four slide animations and attaches the listeners
	 * that hide a panel once it has finished closing. The help and float buttons are hidden in
	 * both panels, which leaves account and close. Starting state: no panel open and leftRight
	 * snapping.
	 */
	void InitFuncs() {
		// 初始化关键变量
		viewAni_right = (ViewAnimator) view_right
				.findViewById(LorronorResource.GetID(context,
						"animator_bottom_right"));
		viewAni_left = (ViewAnimator) view_left
				.findViewById(LorronorResource.GetID(context,
						"animator_bottom_left"));

		// 初始化左右浮动的动画
		slideInLeft_bottom = AnimationUtils.loadAnimation(this,
				LorronorResource.GetAnim(context, "lorronor_slide_in_from_left"));
		slideInRight_bottom = AnimationUtils.loadAnimation(this,
				LorronorResource.GetAnim(context, "lorronor_slide_in_from_right"));

		slideOutLeft_bottom = AnimationUtils.loadAnimation(this,
				LorronorResource.GetAnim(context, "lorronor_slide_out_to_left"));
		slideOutRight_bottom = AnimationUtils.loadAnimation(this,
				LorronorResource.GetAnim(context, "lorronor_slide_out_to_right"));

		// 注册监听
		ImageView btnAccount = (ImageView) view_right
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_account"));
		btnAccount.setOnClickListener(this);
		ImageView btnHelp = (ImageView) view_right
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_help"));
		btnHelp.setOnClickListener(this);
		btnHelp.setVisibility(View.GONE);
		ImageView btnFloat = (ImageView) view_right
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_float"));
		btnFloat.setOnClickListener(this);
		btnFloat.setVisibility(View.GONE);
		ImageView btnclose = (ImageView) view_right
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_close"));
		btnclose.setOnClickListener(this);

		ImageView btnAccount_left = (ImageView) view_left
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_account_left"));
		btnAccount_left.setOnClickListener(this);
		ImageView btnHelp_left = (ImageView) view_left
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_help_left"));
		btnHelp_left.setOnClickListener(this);
		btnHelp_left.setVisibility(View.GONE);
		ImageView btnFloat_left = (ImageView) view_left
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_float_left"));
		btnFloat_left.setOnClickListener(this);
		btnFloat_left.setVisibility(View.GONE);
		ImageView btnclose_left = (ImageView) view_left
				.findViewById(LorronorResource.GetID(context,
						"lorronor_float_btn_close_left"));
		btnclose_left.setOnClickListener(this);

		// 初始化变量
		nowShowType = ShowType.showNone;
		nowAdsType = AdsorptionType.leftRight;
		// 初始化动画回调
		slideInLeft_bottom.setAnimationListener(new LeftFInListener());
		slideInRight_bottom.setAnimationListener(new RightFInListener());
		slideOutLeft_bottom.setAnimationListener(new LeftFOutListener());
		slideOutRight_bottom.setAnimationListener(new RightFOutListener());

	}

	void InitBroadcast() {
		/**
		 * 动态注册广播，使用IntentFilter机制，只有接收到action是com.lorronor.sdk.float的广播才处理
		 */
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MSG);
		registerReceiver(msgReceiver, intentFilter);

	}

	// 按钮响应
	public void onClick(View v) {
		// Each button has a twin in the other panel, so each branch matches either id; account
		// opens LorronorUserInfoActivity and close hides everything.
		if (v.getId() == LorronorResource.GetID(context,
				"lorronor_float_btn_account")
				|| v.getId() == LorronorResource.GetID(context,
						"lorronor_float_btn_account_left")) {
			Intent intent = new Intent(context, LorronorUserInfoActivity.class);
			context.startActivity(intent);
		} else if (v.getId() == LorronorResource.GetID(context,
				"lorronor_float_btn_help")
				|| v.getId() == LorronorResource.GetID(context,
						"lorronor_float_btn_help_left")) {
		} else if (v.getId() == LorronorResource.GetID(context,
				"lorronor_float_btn_float")
				|| v.getId() == LorronorResource.GetID(context,
						"lorronor_float_btn_float_left")) {
		} else if (v.getId() == LorronorResource.GetID(context,
				"lorronor_float_btn_close")
				|| v.getId() == LorronorResource.GetID(context,
						"lorronor_float_btn_close_left")) {
			Hide();
		}
	}

	// 手势响应事件
	@Override
	public boolean onDown(MotionEvent e) {
		// onDown must return true so the detector keeps tracking the gesture and can later report
		// scrolls and single taps.
		Log.i("Float", "gesture onDown");
		// 第一次按下的时候
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i("Float", "gesture onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean isLeft = IsLeft();
		Log.i("Float", "gesture onSingleTapUp" + "\t" + "isShow" + " = "
				+ nowShowType + ", " + "isLeft" + " = " + isLeft);
		// With no panel open, a ball on the left half gets the left icon and opens view_right,
		// which extends right from the ball; on the right half it opens view_left. With a panel
		// open, showNext plays the closing slide, and the matching out-listener hides the panel
		// when the slide ends.
		switch (nowShowType) {
		case showLeft:
			viewAni_right.setInAnimation(slideOutLeft_bottom);
			viewAni_right.setOutAnimation(null);
			viewAni_right.showNext();
			nowShowType = ShowType.showNone;
			break;
		case showRight:
			viewAni_left.setInAnimation(slideOutRight_bottom);
			viewAni_left.setOutAnimation(null);
			viewAni_left.showNext();
			nowShowType = ShowType.showNone;
			break;
		case showNone:
			if (isLeft) {
				logoView.setBackgroundResource(LorronorResource.GetImage(context,
						"lorronor_gcsdk_floating_view_icon_left"));

				view_right.setVisibility(View.VISIBLE);
				viewAni_right.setInAnimation(slideInLeft_bottom);
				viewAni_right.setOutAnimation(null);
				viewAni_right.showPrevious();
				nowShowType = ShowType.showLeft;
			} else {
				logoView.setBackgroundResource(LorronorResource.GetImage(context,
						"lorronor_gcsdk_floating_view_icon_right"));

				view_left.setVisibility(View.VISIBLE);
				viewAni_left.setInAnimation(slideInRight_bottom);
				viewAni_left.setOutAnimation(null);
				viewAni_left.showPrevious();
				nowShowType = ShowType.showRight;
			}
			break;
		default:
			break;
		}
		// The touch listener returns this value as its own onTouch result.
		return false;
	}

	boolean IsLeft() {
		return IsLeft(layoutParams.x);
	}

	/**
	 * True when the ball's center is at or left of the screen's midpoint, using integer halves:
	 * screen 1080 and ball 100 wide, x=490 gives 540 <= 540, so left; x=491 gives 541, so right.
	 */
	boolean IsLeft(float pos) {
		Point p = GetScreenSize();
		return pos + logoView.getWidth() / 2 <= p.x / 2;
	}

	/**
	 * Same test on the vertical axis, against the display height.
	 */
	boolean IsTop(float pos) {
		Point p = GetScreenSize();
		return pos + logoView.getHeight() / 2 <= p.y / 2;
	}

	/**
	 * Read fresh on every call, so the size follows rotation.
	 */
	Point GetScreenSize() {
		Point p = new Point();
		windowManager.getDefaultDisplay().getSize(p);
		return p;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (nowShowType == ShowType.showNone) {
			// 按下点相对悬浮球的偏移保持不变，跟随手指移动
			float nowX = e2.getRawX() - e1.getX();
			float nowY = e2.getRawY() - e1.getY();
			refreshView((int) nowX, (int) nowY);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i("Float", "gesture onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("Float", "gesture onFling");
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Re-snaps after a change such as rotation, since the screen size that sets the edges may
		// have changed.
		Adsorption();
	}

	/**
	 * Scales by horizontal physical dpi over 160, not by the density bucket: at xdpi 320, 10 dp
	 * becomes 20 px.
	 */
	int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	class StatusBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * 
	 * 定义广播接收者，用于接收吸附方式的广播
	 * 
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1, and an out-of-range index leaves the current type
			// unchanged; a valid index is applied and the ball re-snaps at once.
			if (intent.getAction().equals(MSG)) {
				// 接收吸附方式并处理
				int valueIndex = intent.getIntExtra(MSG_ADS, -1);
				AdsorptionType[] types = AdsorptionType.values();
				if (valueIndex >= 0 && valueIndex < types.length) {
					LorronorFloatService.this.nowAdsType = types[valueIndex];
					Adsorption();
				}
				return;
			}
		}
	}

	/**
	 * 
	 * 获取Binder对象，返回LezhuoFloatService的实例
	 * 
	 */
	public class MyBinder extends Binder {
		/**
		 * Bound clients in the same process get this instance directly and call Show or Hide on
		 * it.
		 */
		public LorronorFloatService getService() {
			return LorronorFloatService.this;
		}
	}

	// 自定义LayoutParams
	class MyLayoutParams extends WindowManager.LayoutParams {
		public MyLayoutParams(int w, int h, int _type, int _flags, int _format) {
			super(w, h, _type, _flags, _format);
		}

		/**
		 * setX and setY let ObjectAnimator animate the x and y fields by property name; they only
		 * change the params, and refresh applies them.
		 */
		public void setX(int value) {
			x = value;
		}

		public void setY(int value) {
			y = value;
		}
	}

	// 左边的进入动画监听
	class LeftFInListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			Log.i("Float", "Left FIn");
		}

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	// 左边的退出动画监听
	class LeftFOutListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			Log.i("Float", "Left FOut");
		}

		/**
		 * Runs when view_right finishes closing: the panel is hidden and the ball returns to its
		 * plain icon.
		 */
		public void onAnimationEnd(Animation animation) {
			view_right.setVisibility(View.GONE);
			logoView.setBackgroundResource(LorronorResource.GetImage(context,
					"lorronor_gcsdk_floating_view_icon"));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	// 右边的进入动画监听
	class RightFInListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			Log.i("Float", "Right FIn");
		}

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	// 右边的退出动画监听
	class RightFOutListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			Log.i("Float", "Right FOut");
		}

		public void onAnimationEnd(Animation animation) {
			// Same as the left listener, but for view_left.
			view_left.setVisibility(View.GONE);
			logoView.setBackgroundResource(LorronorResource.GetImage(context,
					"lorronor_gcsdk_floating_view_icon"));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	// 浮球吸附类型
	public enum AdsorptionType {
		/**
		 * The settings screen and MsgReceiver pass these values by ordinal, so their order is part
		 * of that message.
		 */
		none, leftRight, topBottom, around,
	}

	AdsorptionType nowAdsType;

	// 浮球状态
	enum ShowType {
		showLeft, showRight, showNone
	}

	/**
	 * Posts to the main looper so clients on another thread can call it; it restores the ball's
	 * visibility and plain icon but does not touch the panels.
	 */
	public void Show()
	{

		Runnable runnableUi = new Runnable() {
			@Override
			public void run() {
				// 更新界面
				view.setVisibility(View.VISIBLE);
				logoView.setBackgroundResource(LorronorResource.GetImage(context,
						"lorronor_gcsdk_floating_view_icon"));
			}
		};

		Handler handler = new Handler(context.getMainLooper());
		handler.post(runnableUi);
	}
	/**
	 * Hides all three views without removing their windows and resets nowShowType, so after Show
	 * the next tap opens a panel instead of closing one.
	 */
	public void Hide() {

		nowShowType = ShowType.showNone;

		view.setVisibility(View.GONE);
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
	}
}
