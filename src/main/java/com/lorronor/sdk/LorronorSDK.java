/*
 * Serves as the single entry point a game calls for SDK setup, login, payment, account screens and
 * a floating user-info window. Shared state lives in static fields of LorronorMgr (context, app
 * credentials, listeners), which init, onCreate and the login methods fill before they start
 * activities or worker threads. Login checks the stored token. With a token, a worker thread
 * fetches the user info. Without one, the SDK opens the login screen or registers a guest over
 * HTTP, with the request signed by an MD5 digest. Worker threads show toasts through a Handler,
 * and wrapper listeners track login state before forwarding to the game's callbacks. init or
 * onCreate must run first, because pay and the toast helpers read LorronorMgr.context.
 */
package com.lorronor.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorronor.sdk.bind.BindMainActivity;
import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.listener.LorronorOnBindUserListener;
import com.lorronor.sdk.listener.LorronorOnLoginListener;
import com.lorronor.sdk.listener.LorronorOnPayListener;
import com.lorronor.sdk.listener.LorronorOnResetUserPwdListener;
import com.lorronor.sdk.util.LorronorCheckParam;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorSharePref;
import com.lorronor.sdk.util.LorronorTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LorronorSDK {

	String tag = "LorronorSDK";

	/**
	 * Lazily created shared instance; LoginVisitorFunc also reads the channel through Instance(),
	 * so it uses this same object's cache.
	 */
	static LorronorSDK _ins;

	/**
	 * 游戏渠道，缓存getLogicChannel得到的值
	 */
	private String channel;

	/**
	 * Null until onServiceConnected delivers the binder, so every use of it checks for null first.
	 */
	LorronorFloatService floatService;
	Intent floatServiceIntent;
	boolean isBind;
	/**
	 * Records whether the game asked for the window; onResume re-shows it only while this is true,
	 * and onPause hides it without clearing it.
	 */
	boolean isShowFloating;
	/**
	 * Guards onCreate so that later calls, even with a different context, do nothing.
	 */
	boolean isInited;
	/**
	 * Set by LorronorLoginResult.OnLoginSuccess and cleared by OnLogOut; while it is true, Login
	 * and otherLogin only toast "Logined".
	 */
	boolean isLogined;
	// 绑定的Server的回调
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing isBind makes the next ShowFloating bind again and makes UnBind skip
			// unbindService.
			isBind = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(tag, "onServiceConnected");
			// The cast holds because Bind targets LorronorFloatService explicitly.
			LorronorFloatService.MyBinder binder = (LorronorFloatService.MyBinder) service;
			floatService = binder.getService();
			isBind = true;
		}
	};

	LorronorFloatService.AdsorptionType nowType;
	private static final String LOGIC_CHANNEL_PREFIX = "unichannel_";

	/**
	 * Most recently created wrappers; LorronorMgr.onLogin and LorronorMgr.onPay hold the same
	 * references.
	 */
	LorronorLoginResult loginResult;
	LorronorPayResult payResult;

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static LorronorSDK Instance() {
		if (_ins == null)
			_ins = new LorronorSDK();
		return _ins;
	}

	public LorronorSDK() {
	}

	/**
	 * 初始化,在游戏activity的OnCreate中调用
	 * 
	 * @param context
	 *            游戏的Activity实例
	 * @param screenOrientation
	 *            屏幕方向
	 */
	public void onCreate(Context context, int screenOrientation) {
		if (!isInited) {
			// The context must be stored before ShowToast, because ShowToast builds its toast from
			// LorronorMgr.context.
			SetContext(context);
			ShowToast("初始化SDK..");
			Log.i(tag, "初始化SDK..");
			LorronorMgr.screenOrientation = screenOrientation;
			isBind = false;
			isShowFloating = false;
			isLogined = false;
			isInited = true;
			// When this bool resource is true, quick login and guest login also toast the raw user
			// data string.
			LorronorMgr._isShow = context
					.getResources()
					.getBoolean(
							LorronorResource.GetBool(context,
									"lorronor_userinfo_show"));
			// Runs the first-open report on its own thread so onCreate is not blocked.
			postData();
			// If the parameter check fails, the timer calls System.exit after its 5000 ms run;
			// init has already finished by then.
			if (!LorronorCheckParam.checkParam(context)) {
				time.start();
				ShowToast("5秒后关闭程序");
			}
		}
	}

	// 生命周期调用

	public void onStart() {
	}

	public void onPause() {
		// 隐藏悬浮窗
		SelfHideFloating();
	}

	public void onResume() {
		// 显示悬浮窗
		SelfShowFloating();
	}

	public void onStop() {

	}

	/**
	 * floatServiceIntent is set only by Bind, and UnBind further requires a live connection.
	 */
	public void onDestroy() {
		if (floatServiceIntent != null) {
			UnBind();
		}
	}

	/**
	 * Overwrites the global context; onCreate, Login and otherLogin call this, so later toasts and
	 * resource lookups use the Activity passed last.
	 */
	void SetContext(Context context) {
		LorronorMgr.context = context;
	}

	/**
	 * 登陆
	 * 
	 * @param context
	 *            游戏的Activity实例
	 * @param onlogin
	 *            游戏登陆回调
	 */
	public void Login(Context context, LorronorOnLoginListener onlogin) {
		SetContext(context);
		// Offline: only a hint toast is shown, and the listener is neither stored nor called.
		if (LorronorTools.isConnect(context) != true) {
			ShowToast(LorronorMgr.context.getString(LorronorResource.GetString(
					LorronorMgr.context, "lorronor_intenet_connect_hint")));
		} else {
			if (isLogined != true) {
				// The wrapper is installed before the route is chosen, so the guest path's
				// OnLoginFail and Logout's OnLogOut reach the game through it.
				loginResult = new LorronorLoginResult(onlogin);
				LorronorMgr.onLogin = loginResult;
				SharedPreferences shar = context.getSharedPreferences("conifg",
						Context.MODE_PRIVATE);
				String token = shar.getString("token", "");
				String expire = shar.getString("expire", "");
				// An empty or missing token means no stored session, so the user is sent to the
				// login screen.
				if (token == null || token.equals("")) {
					ShowLoginActivity(context);
				} else {
					// The stored token is checked on a worker thread; results come back only as
					// toasts through handler or as the login screen.
					Runnable runnable = new quickLoginRunnable(context, token,
							expire);
					// 实例化Thread
					Thread thread = new Thread(runnable);
					thread.start();
				}
			} else {
				Toast.makeText(LorronorMgr.context, "Logined", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// 展示登录界面
	private void ShowLoginActivity(Context context) {
		Intent intent = new Intent(context, LorronorQuicklyLoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 其他登陆,显示游客登陆(如果以前帐号登陆过,则直接登陆)
	 * 
	 * @param context
	 *            游戏的Activity实例
	 * @param onlogin
	 *            游戏登陆回调
	 */
	public void otherLogin(Context context, final LorronorOnLoginListener onlogin) {
		// Same flow as Login, except that without a stored token it registers a guest instead of
		// opening the login screen.
		SetContext(context);
		if (LorronorTools.isConnect(context) != true) {
			ShowToast(LorronorMgr.context.getString(LorronorResource.GetString(
					LorronorMgr.context, "lorronor_intenet_connect_hint")));
		} else {
			if (isLogined != true) {
				loginResult = new LorronorLoginResult(onlogin);
				LorronorMgr.onLogin = loginResult;
				SharedPreferences shar = context.getSharedPreferences("conifg",
						Context.MODE_PRIVATE);
				String token = shar.getString("token", "");
				String expire = shar.getString("expire", "");
				if (token == null || token.equals("")) {
					loginvisitor();
				} else {
					Runnable runnable = new quickLoginRunnable(context, token,
							expire);
					// 实例化Thread
					Thread thread = new Thread(runnable);
					thread.start();
				}
			} else {
				Toast.makeText(LorronorMgr.context, "Logined", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            游戏的Activity实例
	 * @param screenOrientation
	 *            屏幕方向
	 */
	public void init(Context context, int screenOrientation, String apppid,
			String appSecret, String source, String bindUserType) {
		// Credentials are overwritten on every call, even when onCreate below returns early
		// because isInited is already true.
		LorronorMgr.apppid = apppid;
		LorronorMgr.appSecret = appSecret;
		LorronorMgr.source = source;
		LorronorMgr.bindUserType = bindUserType;
		onCreate(context, screenOrientation);
	}

	/**
	 * 注销,顺序:先清除token,logout=="",再回调OnLogout
	 */
	public void Logout() {
		// The stored session and cached JSON are cleared before the listener runs, so a login
		// started from OnLogOut finds no token.
		LorronorSharePref.clearInfo();
		LorronorMgr.jsonString = "";
		// A null listener means no login was ever started; otherwise OnLogOut goes through the
		// wrapper, which clears isLogined first.
		if (LorronorMgr.onLogin == null) {
			ShowToast(LorronorMgr.context.getString(LorronorResource.GetString(
					LorronorMgr.context, "lorronor_first_login_hint")));
		} else {
			LorronorMgr.onLogin.OnLogOut();
		}
	}

	/**
	 * 支付,打开网页支付界面
	 * 
	 * @param orderId
	 *            游戏cp服务器订单号
	 * @param amount
	 *            充值的金额
	 */
	public void pay(String account, String orderId, String area,
			String areaName, String productdesc, String ext1, String ext2,
			String amount, String totalfee) {
		// Unlike localPay, this does not install a pay listener in LorronorMgr.onPay.
		if (LorronorTools.isConnect(LorronorMgr.context) != true) {
			ShowToast(LorronorMgr.context.getString(LorronorResource.GetString(
					LorronorMgr.context, "lorronor_intenet_connect_hint")));
		} else {
			Intent intent = new Intent();
			intent.putExtra("account", account);
			intent.putExtra("orderId", orderId);
			intent.putExtra("area", area);
			intent.putExtra("areaName", areaName);
			intent.putExtra("productdesc", productdesc);
			intent.putExtra("ext1", ext1);
			intent.putExtra("ext2", ext2);
			intent.putExtra("amount", amount);
			intent.putExtra("totalfee", totalfee);
			intent.setClass(LorronorMgr.context, payWebviewActivity.class);
			LorronorMgr.context.startActivity(intent);
		}
	}

	public void localPay(String account, String orderId, String area,
			String areaName, String productdesc, String ext1, String ext2,
			String amount, String totalfee, final LorronorOnPayListener onPay) {
		// Every field is passed to the pay screen as a string extra, and the wrapper is registered
		// before the screen starts; no connectivity check runs here.
		payResult = new LorronorPayResult(onPay);
		LorronorMgr.onPay = payResult;
		Intent intent = new Intent();
		intent.putExtra("account", account);
		intent.putExtra("orderId", orderId);
		intent.putExtra("area", area);
		intent.putExtra("areaName", areaName);
		intent.putExtra("productdesc", productdesc);
		intent.putExtra("ext1", ext1);
		intent.putExtra("ext2", ext2);
		intent.putExtra("amount", amount);
		intent.putExtra("totalfee", totalfee);
		intent.setClass(LorronorMgr.context, LorronorPayActivity.class);
		LorronorMgr.context.startActivity(intent);
	}

	public void forgetPWD(Context context) {
		// The listener is installed before the screen starts so that the screen finds it in
		// LorronorMgr.
		LorronorMgr.onResetPwd = new OnResetPwd();
		Intent intent = new Intent(context, LorronorForgetPwdActivity.class);
		context.startActivity(intent);
	}

	public void toUserInfo(Context context) {
		Intent intent = new Intent(context, LorronorUserInfoActivity.class);
		context.startActivity(intent);
	}

	public void bindUserFun(Context context) {
		LorronorMgr.onBindUser = new onBindUser();
		Intent intent = new Intent(context, BindMainActivity.class);
		context.startActivity(intent);
	}

	class onBindUser implements LorronorOnBindUserListener {
		/**
		 * Captured once when the object is built; later SetContext calls do not change it.
		 */
		Context context = LorronorMgr.context;

		@Override
		public void OnBindUserSuccess(String token, String expire) {
			// Stores the token and expiry returned by the bind through LorronorSharePref.
			LorronorSharePref.saveInfo(token, expire);
			Log.e(tag, "绑定成功lezhuoSDK==============");
			// Sent through handler so the toast runs on the thread that created it, whatever
			// thread calls back.
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource
					.GetString(context, "lorronor_bind_visitor_success")));
		}

		@Override
		public void OnBindUserFail(String errorMessage) {
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource
					.GetString(context, "lorronor_bind_visitor_fail")));
		}

		@Override
		public void OnBindUserCancel() {

		}

	}

	class OnResetPwd implements LorronorOnResetUserPwdListener {
		Context context = LorronorMgr.context;

		@Override
		public void OnResetSuccess(String successMessage) {
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource
					.GetString(context, "lorronor_user_info_text10")));
		}

		@Override
		public void OnResetFail(String errorMessage) {
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource
					.GetString(context, "lorronor_user_info_text11")));
		}

		@Override
		public void OnResetCancel() {
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource
					.GetString(context, "lorronor_user_info_text12")));
		}
	};

	/**
	 * 显示应用程序中的Float用户信息框
	 */
	public void ShowFloating() {
		// The flag is set before binding; when already bound the window is shown at once,
		// otherwise Show waits for floatService to be set.
		isShowFloating = true;
		if (isBind == false)
			Bind();// 绑定悬浮窗的Server
		else
			SelfShowFloating();
	}

	// 显示悬浮窗
	void SelfShowFloating() {
		// 服务绑定完成前floatService为空
		if (isShowFloating && floatService != null)
			floatService.Show();
	}

	// 隐藏悬浮窗
	void SelfHideFloating() {
		// Hides whenever the service is known, whether or not isShowFloating is set.
		if (floatService != null)
			floatService.Hide();
	}

	/**
	 * 隐藏应用程序中的Float用户信息框
	 */
	public void HideFloating() {
		isShowFloating = false;
		SelfHideFloating();
	}

	/**
	 * 绑定悬浮窗的Service
	 */
	void Bind() {
		// BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later
		// through conn, not during this call.
		floatServiceIntent = new Intent(LorronorMgr.context,
				LorronorFloatService.class);
		LorronorMgr.context.bindService(floatServiceIntent, conn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 解绑悬浮窗的Service
	 */
	void UnBind() {
		if (isBind) {
			Log.e(tag, " boolean flag = 222222");
			LorronorMgr.context.unbindService(conn);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 关闭程序
			// Ends the whole process, not only the Activity.
			System.exit(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * 5000 ms total with 1000 ms ticks; onTick does nothing, so the only effect is the exit in
	 * onFinish.
	 */
	TimeCount time = new TimeCount(5000, 1000);// 构造CountDownTimer对象

	/**
	 * ordinal() is used as Message.what and name() as the Bundle key; GetValue maps the ordinal
	 * back, so reordering the constants changes both ends together.
	 */
	public enum HandlerType {
		/** 显示文字消息的Toast提示,文字内容为String类型 **/
		tipstr,
		/** 显示文字消息的Toast提示,文字内容为int类型 **/
		tipid;
		public static HandlerType GetValue(int i) {
			// A what value outside 0..1 throws ArrayIndexOutOfBoundsException.
			return values()[i];
		}
	};

	/**
	 * The no-argument Handler uses the Looper of the thread that constructs this instance, so that
	 * thread needs a Looper; queued toasts run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			HandlerType handleType = HandlerType.GetValue(msg.what);
			Bundle data = msg.getData();
			switch (handleType) {
			case tipstr:
				// The key is the constant's name, matching the key that ShowToastInThread(String)
				// writes.
				String msgStr = data.getString(HandlerType.tipstr.name());
				ShowToast(msgStr);
				break;

			case tipid:
				int msdID = data.getInt(HandlerType.tipid.name());
				ShowToast(msdID);
			default:
				break;
			}
		}
	};

	/**
	 * 在线程中显示字符串消息
	 * 
	 * @param hType
	 *            消息类型
	 * @param message
	 *            消息的字符串形式
	 */
	protected void ShowToastInThread(HandlerType hType, String message) {
		// A message exactly equal to the success text is dropped; for example, "请求成功" posts
		// nothing. A null message throws NullPointerException here.
		if (!message.equals("请求成功")) {
			Message msg = new Message();
			msg.what = hType.ordinal();// 设置Handle的what属性
			Bundle bundle = new Bundle();
			bundle.putString(hType.name(), message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 在线程中显示字符串消息
	 * 
	 * @param hType
	 *            消息类型
	 * @param id
	 *            消息的字符串所对应的id
	 */
	protected void ShowToastInThread(HandlerType hType, int id) {
		Message msg = new Message();
		msg.what = hType.ordinal();// 设置Handle的what属性
		Bundle bundle = new Bundle();
		// Stores a string resource id that the handler passes to Toast.makeText(int).
		bundle.putInt(hType.name(), id);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 显示字符串消息
	 * 
	 * @param message
	 *            消息的字符串形式
	 */
	protected void ShowToast(String message) {
		Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串消息
	 * 
	 * @param messageID
	 *            消息的字符串所对应的id
	 */
	protected void ShowToast(int messageID) {
		Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取渠道号,获取后缓存
	 * 
	 * @return
	 */
	public String getLogicChannel() {
		// Lookup order: cached non-empty value, then the prefixed channel from LorronorTools, then
		// LorronorMgr.cpscid, else "". An empty result is stored as "", so the lookup repeats on
		// each call until a value appears.
		if (this.channel != null && !this.channel.equals(""))
			return this.channel;
		else {
			String chStr = LorronorTools.getLogicChannel(LorronorMgr.context,
					LOGIC_CHANNEL_PREFIX);
			if (!TextUtils.isEmpty(chStr)) {
				this.channel = chStr;
			} else {
				if (LorronorMgr.cpscid != null && !LorronorMgr.cpscid.equals("")) {
					this.channel = LorronorMgr.cpscid;
				} else
					this.channel = "";
			}
			return this.channel;
		}
	}

	/**
	 * 不处理返回键,始终返回false
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Written by getInfo and read by LoginVisitorFunc after it returns; quickLoginRunnable uses a
	 * local of the same name that shadows it.
	 */
	String dataFromUser;

	class quickLoginRunnable implements Runnable {
		Context context;
		String token;
		String expire;

		public quickLoginRunnable(Context context, String token, String expire) {
			this.context = context;
			this.token = token;
			this.expire = expire;
		}

		@Override
		public void run() {
			Log.e(tag, " |||| expire = = " + expire);
			LorronorGetUser getUser = new LorronorGetUser();
			String dataFromUser = getUser.getUserInfo(context, token, expire);
			Log.e(tag, "quickLogin ||||| dataFromUser ====  " + dataFromUser);
			try {
				// Parsed only to check it; text that is not a JSON object is toasted as is, and
				// the login screen opens.
				new JSONObject(dataFromUser);
			} catch (RuntimeException e) {
				ShowToastInThread(HandlerType.tipstr, dataFromUser);
				// Starts the Activity from the worker thread, using the Context that was passed to
				// Login.
				ShowLoginActivity(context);
				return;
			} catch (JSONException e) {
				ShowToastInThread(HandlerType.tipstr, dataFromUser);
				ShowLoginActivity(context);
				return;
			}

			// On valid JSON the only visible result is this toast, plus the raw data when _isShow
			// is true.
			ShowToastInThread(HandlerType.tipstr, context.getString(LorronorResource
					.GetString(context, "lorronor_quick_login_sucess_hint")));
			if (LorronorMgr._isShow) {
				ShowToastInThread(HandlerType.tipstr, dataFromUser);
			}
		}
	}

	/**
	 * 首次打开时向后台上报数据的thread实现类
	 *
	 */
	class postDataRunnable implements Runnable {

		public postDataRunnable() {
		}

		@Override
		public void run() {
			SharedPreferences shar = LorronorMgr.context.getSharedPreferences(
					"sdkFirstOpen", Context.MODE_PRIVATE);
			// The report is sent only while "FirstOpen" in "sdkFirstOpen" is empty; this runnable
			// only reads the key.
			String FirstOpen = shar.getString("FirstOpen", "");
			if (FirstOpen == null || FirstOpen.equals("")) {
				LorronorPostData.Instance().postFirstData(LorronorMgr.context);
			}
		}
	}

	void postData() {
		Runnable runnable = new postDataRunnable();
		// 实例化Thread
		Thread thread = new Thread(runnable);
		thread.start();
	}

	class LorronorLoginResult implements LorronorOnLoginListener {

		LorronorOnLoginListener realListener;

		public LorronorLoginResult(LorronorOnLoginListener listener) {
			realListener = listener;
		}

		@Override
		public void OnLoginSuccess(String dataFromUser) {
			// Set before forwarding, so the game's callback already sees the SDK as logged in.
			isLogined = true;
			realListener.OnLoginSuccess(dataFromUser);

		}

		@Override
		public void OnLoginFail(String errorMsg) {
			realListener.OnLoginFail(errorMsg);
		}

		@Override
		public void OnLoginCancel() {
			realListener.OnLoginCancel();
		}

		@Override
		public void OnLogOut() {
			// Cleared before forwarding, so a Login started from the game's OnLogOut is not
			// short-circuited.
			isLogined = false;
			realListener.OnLogOut();
		}
	}

	/**
	 * Forwards each pay result unchanged to the game's listener.
	 */
	class LorronorPayResult implements LorronorOnPayListener {
		LorronorOnPayListener realPayListener;

		public LorronorPayResult(LorronorOnPayListener listener) {
			realPayListener = listener;
		}

		@Override
		public void OnPaySuccess(String msg) {
			realPayListener.OnPaySuccess(msg);
		}

		@Override
		public void OnPayFail(String msg) {
			realPayListener.OnPayFail(msg);
		}

		@Override
		public void OnPayCancel(String msg) {
			realPayListener.OnPayCancel(msg);
		}

		@Override
		public void OnPayFinish(String msg) {
			realPayListener.OnPayFinish(msg);
		}

	}

	// 游客登录功能
	void loginvisitor() {
		// The device UUID serves as the guest passport; LoginVisitorFunc also sends it as
		// deviceuuid.
		String passport = LorronorTools.getPhoneUUID(LorronorMgr.context);
		Log.e(tag, "getPhoneUUID is : " + passport);
		// The dialog is shown on the caller's thread; the failure branch, the success branch and
		// both catch blocks in LoginVisitorFunc each hide it.
		LorronorDialogMgr.ShowLoading(LorronorMgr.context);
		Runnable runnable = new LoginVisitorRunnable(passport);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	class LoginVisitorRunnable implements Runnable {
		String passport;

		public LoginVisitorRunnable(String passport) {
			this.passport = passport;
		}

		@Override
		public void run() {
			LoginVisitorFunc(passport);
		}

	}

	void LoginVisitorFunc(String passport) {
		// Created only so that finally can shut down its connection manager; the request itself
		// goes through LorronorHttpClient.Post.
		HttpClient httpclient = new DefaultHttpClient();
		// 1.要访问的网址
		String URL = LorronorMgr.context.getString(LorronorResource.GetString(
				LorronorMgr.context, "lorronor_quickLogin_url"));
		// 2.appid
		String appid = LorronorMgr.apppid;
		// 3.版本号
		String appvers = LorronorMgr.context.getString(LorronorResource.GetString(
				LorronorMgr.context, "appvers"));
		// 4.注册参数source
		String source = LorronorMgr.source;
		// 5.渠道参数
		String cpscid = Instance().getLogicChannel();
		// 6.手机型号
		String device = LorronorTools.getPhoneModel();
		// 7.手机串号
		String deviceuuid = LorronorTools.getPhoneUUID(LorronorMgr.context);
		// 8.功能
		String fun = LorronorMgr.context.getString(LorronorResource.GetString(
				LorronorMgr.context, "lorronor_quickLogin_fun"));
		// 9.手机类型
		String os = LorronorMgr.context.getString(LorronorResource.GetString(
				LorronorMgr.context, "lorronor_getPhone_os"));
		// 10.os版本号
		String osvers = LorronorTools.getPhoneOsvers();
		// Whole seconds since the epoch; for example, 1234567890123 ms becomes "1234567890".
		// Locale.US keeps ASCII digits in the signed text.
		String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
		String appSecret = LorronorMgr.appSecret;
		// Values are joined in the alphabetical order of their parameter names, then the secret is
		// appended. The secret is never sent, so the server can sign the same text only if it uses
		// this exact order; a null value joins as "null".
		String originStr = appid + appvers
				+ cpscid + device + deviceuuid + fun
				+ os + osvers + passport + source
				+ time + appSecret;
		String sign = LorronorTools.ToMD5(originStr.getBytes());
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("appid", appid));
			nameValuePairs.add(new BasicNameValuePair("appvers", appvers));
			nameValuePairs.add(new BasicNameValuePair("passport", passport));
			nameValuePairs.add(new BasicNameValuePair("source", source));
			nameValuePairs.add(new BasicNameValuePair("cpscid", cpscid));
			nameValuePairs.add(new BasicNameValuePair("device", device));
			nameValuePairs.add(new BasicNameValuePair("deviceuuid", deviceuuid));
			nameValuePairs.add(new BasicNameValuePair("fun", fun));
			nameValuePairs.add(new BasicNameValuePair("os", os));
			nameValuePairs.add(new BasicNameValuePair("osvers", osvers));
			nameValuePairs.add(new BasicNameValuePair("time", time));
			// The digest is lowercased before sending, so sign is always lowercase.
			nameValuePairs.add(new BasicNameValuePair("sign", sign
					.toLowerCase(Locale.getDefault())));
			String result = LorronorHttpClient.Post(URL, nameValuePairs);
			JSONObject jsonData = new JSONObject(result);
			// A state other than 0 is a failure: the server message is toasted and forwarded to
			// OnLoginFail. A non-numeric state throws NumberFormatException, which the
			// RuntimeException catch handles.
			if (Integer.parseInt(jsonData.getString("state")) != 0) {
				String message = jsonData.getString("message");
				ShowToastInThread(HandlerType.tipstr, message);
				LorronorDialogMgr.HideLoading();
				LorronorMgr.onLogin.OnLoginFail(message);
			} else {
				String message = jsonData.getString("message");
				JSONObject data = jsonData.getJSONObject("data");
				String token = data.getString("token");
				String expire = data.getString("expire");
				Log.e(tag, " | @@@@ | " + expire);
				// The token is stored globally before getInfo blocks this thread to persist it and
				// load the user data.
				LorronorMgr.token = token;
				ShowToastInThread(HandlerType.tipstr, message);
				getInfo(token, expire);
				Log.e(tag, " token | @@@ | 游客登录成功");
				Log.e(tag, "  | @@@ | 游客登录成功 ： " + dataFromUser);
				if (LorronorMgr._isShow) {
					ShowToastInThread(HandlerType.tipstr, dataFromUser);
				}
				LorronorDialogMgr.HideLoading();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ShowToastInThread(HandlerType.tipstr, LorronorMgr.context
					.getString(LorronorResource.GetString(LorronorMgr.context,
							"lorronor_tip_login_login_error_6")));
			Log.e(tag, " | @@@ | RuntimeException");
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(LorronorMgr.context
					.getString(LorronorResource.GetString(LorronorMgr.context,
							"lorronor_tip_login_login_error_6")));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, " | @@@ | JSONException");
			ShowToastInThread(HandlerType.tipstr, LorronorMgr.context
					.getString(LorronorResource.GetString(LorronorMgr.context,
							"lorronor_tip_login_login_error_6")));
			LorronorDialogMgr.HideLoading();
			LorronorMgr.onLogin.OnLoginFail(LorronorMgr.context
					.getString(LorronorResource.GetString(LorronorMgr.context,
							"lorronor_tip_login_login_error_6")));
		} finally {
			// Runs on every path, success or failure.
			httpclient.getConnectionManager().shutdown();
		}

	}

	void getInfo(String token, String expire) {
		// With a null token nothing is saved, and dataFromUser keeps its previous value.
		if (token != null) {
			LorronorSharePref.saveInfo(token, expire);
			LorronorGetUser getUser = new LorronorGetUser();
			dataFromUser = getUser.getUserInfo(LorronorMgr.context, token, expire);
		}
		Log.e(tag, "LorronorMgr.jsonString ==  " + LorronorMgr.jsonString);
		Log.e(tag, "LorronorMgr.jsonString dataFromUser ==  " + dataFromUser);
	}
}
