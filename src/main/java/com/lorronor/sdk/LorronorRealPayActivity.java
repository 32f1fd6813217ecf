/*
 * Runs the payment screen that a game's purchase flow opens, offering card-plugin, Alipay and Lbi
 * payment for one order. onCreate reads resource flags to show or hide each button, copies the
 * order fields from the launching Intent and signs them for the card payway "2". onClick sends the
 * user down one path. The card path posts the order from an AsyncTask, stores the returned notify
 * URL in a static field and launches the Payeco plugin activity; the plugin's reply comes back as
 * a broadcast that is forwarded to that URL. The Alipay and Lbi paths fetch the order on a worker
 * thread, join it, then pay on a second thread. Every outcome is reported through the static
 * LorronorMgr.onPay callbacks.
 */
package com.lorronor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorronor.sdk.dialog.LorronorDialogMgr;
import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorBaseSDKActivity;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorHttpClient;
import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;
import com.lorronor.sdk.wxapi.MD5;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 真实的支付界面
 *
 */
public class LorronorRealPayActivity extends LorronorLRActivity implements View.OnClickListener {

    /**
     * Filled in onCreate from the "lorronor_pay_get_order" string resource and used by cardPay;
     * the Lbi, WeChat and Alipay getters read the same resource again into a local variable.
     */
    String payGetOrderUrl;//获取订单url

    /**
     * The yeep button gets a listener in onCreate, but its layout is hidden and yeepPay does
     * nothing.
     */
    Button payYeepBtn;

    // 微信
    Button wxPayBtn;

    //卡支付
    Button payCardBtn;

    // 支付宝
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Taps on this button go to alipayPay. SDK_PAY_FLAG above is the message code that alipayPay's
     * pay thread uses to hand the PayTask result to mHandler.
     */
    Button payAlipayBtn;

    //L币支付
    Button lbiPayBtn;

    Button goRealPayBackBtn;

    /***************************************************支付宝**********************************************************/
    String orderAliPayInfo="";

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so handleMessage can show Toasts even though the Alipay result is produced on a
     * background thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay in alipayPay's pay thread;
                    // AliPayResult splits it into the result text and the status code.
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();//获取订单状态

                    Log.e(tag,"resultStatus ====== 订单信息 ||||| "+result);
                    Log.e(tag,"state ===订单支付状态==="+resultStatus);


                    // 判断resultStatus 为"9000"则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(LorronorRealPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only status "9000" reaches OnPaySuccess; every other status ends in
                        // OnPayFail.
                        LorronorMgr.onPay.OnPaySuccess("支付成功");
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(LorronorRealPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            // A result that is still awaiting confirmation is reported to the game
                            // as a failure, so this handler reports either success or failure and
                            // nothing in between.
                            LorronorMgr.onPay.OnPayFail("支付失败");
                        } else {
                            // 其他值判断为支付失败
                            Log.e(tag,"支付宝支付失败");
                            Toast.makeText(LorronorRealPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            // Any other status code is reported as a failure with an empty
                            // message.
                            LorronorMgr.onPay.OnPayFail("");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 商户PID
    public static String PARTNER = "";
    // 商户收款账号
    public static String SELLER = "";


    /** 商户私钥 */
    public static String RSA_PRIVATE = "";
    /** 支付宝公钥 */
    public static final String RSA_PUBLIC = "";



    /**
     * The fields from account to totalfee are copied from the launching Intent's extras in
     * onCreate, and a missing extra leaves the field null. String concatenation turns a null into
     * the text "null", and that text is what enters the signed string.
     */
    String account;//帐号ID
    String orderid;//cp订单号
    String area;//区服
    String areaname;//区服名
    String productdesc;//商品描述
    String ext1;//透传参数
    String ext2;//透传参数
    String amount;//购买数量
    String totalfee;//交易金额
    /**
     * Static, so it is shared across instances. cardPay's onPostExecute sets it from the order
     * reply's "NotifyURL", and the Payeco broadcast receiver later posts the plugin result to it.
     * The receiver therefore depends on cardPay having succeeded first.
     */
    private static String URL_PAY_NOTIFY;
    String fun;//请求方法
    String os;//平台类型，（android,ios）
    String osvers;//平台小版本号
    /**
     * onCreate sets this to "2" for the card path. The Alipay, Lbi and WeChat getters use their
     * own local IDs ("3", "12" and "7") and leave this field unchanged.
     */
    String payway;//支付方式ID
    /**
     * Fixed at "4" in onCreate and sent, unchanged, by every order request.
     */
    String platform;//子渠道号
    String device;//设备型号
    String deviceuuid;//设备唯一标识符
    String cpscid;//游戏分发渠道

    String appid;

    String appvers;//服务端API版本

    /**
     * The secret is appended last to each string that gets signed, but it is never sent as a
     * request parameter.
     */
    String appsecret;

    /**
     * Seconds since the epoch, fixed once in onCreate. cardPay sends this exact value, so the
     * timestamp inside pay_order_sign matches the one on the wire. The other getters take a fresh
     * timestamp.
     */
    String time;//时间戳

    /**
     * Lowercase MD5 of originStr, computed once in onCreate. It is valid only for payway "2" and
     * this activity's time field, which is why only cardPay sends it.
     */
    String pay_order_sign;

    String originStr;

    /**
     * The same action string is used in the receiver's IntentFilter and passed to the plugin as
     * the "Broadcast" extra, so the plugin's result broadcast matches the filter.
     */
    private static final String BROADCAST_PAY_END="com.lorronor.sdk.broadcast";

    String tag = "LorronorRealPayActivity";

    /**
     * Created and registered only when the card flag is "true"; otherwise it stays null, which is
     * the case unRegisterPayecoPayBroadcastReceiver checks for.
     */
    private BroadcastReceiver payecoPayBroadcastReceiver;

    private static final String URL_PAY_ORDER="http://api.gamepay.example/OAuth1/User/Order";

    /**
     * Everything here runs once before any click. Buttons are hidden or wired, order fields are
     * loaded and the card-path signature is computed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LorronorMgr.screenOrientation);
        setContentView(LorronorResource.GetLayout(this,"com_lorronor_pay_real"));
        // mContent is the base-class context reference used in this class for resource lookups,
        // dialogs and finish().
        mContent = this;

        payGetOrderUrl = getString(LorronorResource.GetString(mContent,"lorronor_pay_get_order"));

        goRealPayBackBtn=(Button) findViewById(LorronorResource.GetID(mContent, "lorronor_pay_real_home_back"));
        goRealPayBackBtn.setOnClickListener(this);


        /***************************************易联支付*************************************************************/
        String ispayeco = "false";
        // GetString returns a resource id. A value above zero means the flag resource exists, so
        // its text is read only then. Otherwise ispayeco stays "false" and the card UI is hidden.
        Integer tempint = LorronorResource.GetString(mContent, "lorronor_payeco_ispay");
        if (tempint > 0){
            ispayeco = mContent.getResources().getString(LorronorResource.GetString(mContent,"lorronor_payeco_ispay"));
        }
        payCardBtn = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_pay_card_button"));
        // The receiver is created and registered before the click listener is attached, so it is
        // already listening before the plugin can be launched. onDestroy removes it.
        if (ispayeco.equals("true")){
            initPayecoPayBroadcastReceiver();
            registerPayecoPayBroadcastReceiver();
            payCardBtn.setOnClickListener(LorronorRealPayActivity.this);
        }else{
            // With card payment off, both the button and its surrounding layout are hidden.
            payCardBtn.setVisibility(View.GONE);
            RelativeLayout pecoReLayout = (RelativeLayout) findViewById(LorronorResource.GetID(mContent,"lorronor_pay_eco_layout"));
            pecoReLayout.setVisibility(View.GONE);
        }



        // 设置yeep按钮事件，并隐藏其布局
        payYeepBtn = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_pay_yeep_button"));
        // The listener is set, but the enclosing layout is hidden on the next lines, so the button
        // is not shown.
        payYeepBtn.setOnClickListener(LorronorRealPayActivity.this);
        RelativeLayout yeepRelayout = (RelativeLayout) findViewById(LorronorResource.GetID(mContent,"lorronor_pay_yeep_layout"));
        yeepRelayout.setVisibility(View.GONE);

        //支付宝
        payAlipayBtn = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_pay_alipay_button"));
        payAlipayBtn.setOnClickListener(LorronorRealPayActivity.this);

        // 隐藏微信按钮
        wxPayBtn = (Button) findViewById(LorronorResource.GetID(mContent, "lorronor_pay_wxpay_button"));
        // Both the WeChat button and its layout are hidden, and no listener is set.
        wxPayBtn.setVisibility(View.GONE);
        RelativeLayout wxpayrelativeLayout =(RelativeLayout)findViewById(LorronorResource.GetID(mContent, "lorronor_wxpay_layout"));
        wxpayrelativeLayout.setVisibility(View.GONE);

        // L币支付
        lbiPayBtn =(Button)findViewById(LorronorResource.GetID(mContent, "lorronor_pay_Lbipay_button"));
        // Unlike the card flag, this resource is read without the id check, so
        // "lorronor_lbipay_isShow" must be defined or getString throws. Any value other than
        // "true" hides the Lbi button.
        String isShow_lbipay=mContent.getResources().getString(LorronorResource.GetString(mContent,"lorronor_lbipay_isShow"));
        if (!isShow_lbipay.equals("true")){
            lbiPayBtn.setVisibility(View.GONE);
        }else {
            lbiPayBtn.setOnClickListener(LorronorRealPayActivity.this);
        }

        // appid and appsecret come from static LorronorMgr fields, so the SDK must have set them
        // before this screen opens.
        appid=LorronorMgr.apppid;

        //AppVersion
        appvers = getString(LorronorResource.GetString(mContent, "appvers"));

        appsecret = LorronorMgr.appSecret;

        // The channel id is sent as cpscid and also included in the signature.
        cpscid = LorronorSDK.Instance().getLogicChannel();

        //上个界面传过来的参数
        Intent intent = getIntent();

        // getStringExtra returns null for a missing key, and a null value is carried into both the
        // signature and the request.
        account = intent.getStringExtra("account");
        orderid = intent.getStringExtra("orderid");
        area = intent.getStringExtra("area");
        areaname = intent.getStringExtra("areaname");
        productdesc = intent.getStringExtra("productdesc");
        ext1 = intent.getStringExtra("ext1");
        ext2 = intent.getStringExtra("ext2");
        amount = intent.getStringExtra("amount");
        totalfee = intent.getStringExtra("totalfee");

        //请求方法
        fun = getString(LorronorResource.GetString(mContent, "lorronor_pay_get_order_fun"));
        //平台类型，（android,ios）
        os = getString(LorronorResource.GetString(mContent, "lorronor_getPhone_os"));
        //平台小版本号
        osvers = LorronorTools.getPhoneOsvers();
        // These two codes are fixed for the card path; payway is replaced locally in the other
        // getters.
        payway = "2";
        platform = "4";
        device = LorronorTools.getPhoneModel();
        deviceuuid = LorronorTools.getPhoneUUID(mContent);


        //Time
        time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);

        // The values are joined with no separators, in the alphabetical order of their parameter
        // names, with the secret last. For example, account "u1" followed by amount "2" starts the
        // string as "u12". The three getters build the same string with only the payway value
        // changed.
        originStr = account+amount+appid+appvers+area+areaname+cpscid+device+deviceuuid+ext1+ext2+fun+orderid+os+osvers+payway+platform+productdesc+time+totalfee+appsecret;

        // getBytes uses the platform default charset, so non-ASCII values such as areaname or
        // productdesc are hashed in that encoding.
        pay_order_sign = LorronorTools.ToMD5(originStr.getBytes()).toLowerCase();

        // testStr is only logged and leaves out appsecret, so the log shows the signed fields
        // without the secret.
        String testStr = "account="+account+"amount="+amount+"appid="+appid+"appvers="+appvers+"area="+area+"areaname="+areaname+"cpscid="+
                cpscid+"device="+device+"deviceuuid="+deviceuuid+"ext1="+ext1+"ext2="+ext2+"fun="+fun+"orderid="+orderid+"os="+os+"osvers="+
                osvers+"payway="+payway+"platform="+platform+"productdesc="+productdesc+"time="+time+"totalfee="+totalfee;

        Log.e(tag, "要签名的参数串：" + testStr + " |||| 签名：" +pay_order_sign);

    }

    /**
     * 卡支付
     *
     */
    String cardPayPest;
    /**
     * The order request runs in doInBackground and the reply is handled in onPostExecute on the
     * main thread. onClick shows the loading dialog right after calling this method, because
     * execute() returns at once.
     */
    public void cardPay() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();
                reqParams.add(new BasicNameValuePair("account", account));
                reqParams.add(new BasicNameValuePair("amount", amount));
                reqParams.add(new BasicNameValuePair("appid", appid));
                reqParams.add(new BasicNameValuePair("appvers", appvers));
                reqParams.add(new BasicNameValuePair("area", area));
                reqParams.add(new BasicNameValuePair("areaname", areaname));
                reqParams.add(new BasicNameValuePair("cpscid", cpscid));
                reqParams.add(new BasicNameValuePair("device", device));
                reqParams.add(new BasicNameValuePair("deviceuuid", deviceuuid));
                reqParams.add(new BasicNameValuePair("ext1", ext1));
                reqParams.add(new BasicNameValuePair("ext2", ext2));
                reqParams.add(new BasicNameValuePair("fun", fun));
                reqParams.add(new BasicNameValuePair("orderid", orderid));
                reqParams.add(new BasicNameValuePair("os", os));
                reqParams.add(new BasicNameValuePair("osvers", osvers));
                reqParams.add(new BasicNameValuePair("payway", payway));
                reqParams.add(new BasicNameValuePair("platform", platform));
                reqParams.add(new BasicNameValuePair("productdesc", productdesc));
                reqParams.add(new BasicNameValuePair("time", time));
                reqParams.add(new BasicNameValuePair("totalfee", totalfee));
                // The sign comes from onCreate and covers exactly the field values listed above,
                // including the onCreate time.
                reqParams.add(new BasicNameValuePair("sign", pay_order_sign));

                String respString = null;
                try {
                    Log.e(tag, "正在请求：" + payGetOrderUrl);
                    // 发送请求
                    respString = LorronorHttpClient.httpComm(payGetOrderUrl, reqParams);
                    Log.e(tag," respString === "+respString);
                    if (respString == null) {
                        LorronorMgr.onPay.OnPayFail("下单失败");
                    }
                } catch (Exception e) {
                    // After an exception respString is still null, so onPostExecute also runs its
                    // null branch once this catch has reported the failure and closed the screen.
                    Log.e(tag, "下单失败，通讯发生异常", e);
                    LorronorMgr.onPay.OnPayFail("下单失败，通讯发生异常");
                    ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, "下单失败，通讯发生异常！！");
                    Close();
                    e.printStackTrace();
                }

                return respString;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result == null) {
                    Log.e(tag, "下单失败！");
                    ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, "下单失败");
                    LorronorDialogMgr.HideLoading();
                } else {
                    Log.e(tag, "下单成功！");
                    Log.e(tag, "响应数据：" + result);
                    // 处理响应数据
                    try {
                        JSONObject jsonData = new JSONObject(result);
                        String state = jsonData.getString("state");

                        // State 0 means the order was created. Any other value goes to the else
                        // branch, which reports the server's message as a failure.
                        if (Integer.parseInt(state) == 0) {
                            String message = jsonData.getString("message");
                            JSONObject data = jsonData.getJSONObject("data");
                            // NotifyURL is saved before being removed from data, so the plugin
                            // receives the order JSON without it while the receiver can still post
                            // to it later.
                            URL_PAY_NOTIFY = data.getString("NotifyURL");
                            ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, message);
                            data.remove("NotifyURL");
                            String upPayReqString = data.toString();

                            Log.i(tag, "请求易联支付插件，参数：" + upPayReqString);
                            // 启动易联支付控件，拉起收银台

                            cardPayPest = getString(LorronorResource.GetString(mContent, "lorronor_card_pay_pest"));

                            // The plugin gets the order JSON, the action to broadcast its result
                            // on and the environment value. Its result returns through
                            // payecoPayBroadcastReceiver, not through this method.
                            Intent intent = new Intent(mContent, PayecoPluginLoadingActivity.class);
                            intent.putExtra("upPay.Req", upPayReqString);
                            intent.putExtra("Broadcast", BROADCAST_PAY_END);
                            intent.putExtra("Environment", cardPayPest);
                            startActivity(intent);


                        } else {
                            String message = jsonData.getString("message");
                            ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, message);
                            LorronorDialogMgr.HideLoading();
                            Log.e(tag, " | @@@ | fail state != 0" + message);
                            // A non-zero state hides the loading dialog and passes the server's
                            // message to OnPayFail.
                            LorronorMgr.onPay.OnPayFail(message);
                        }
                    } catch (JSONException e) {
                        // A missing "state", "message" or "data" key, or malformed JSON, ends
                        // here: the loading dialog is hidden and the failure is reported.
                        Log.e("test", "解析处理失败！", e);
                        e.printStackTrace();
                        LorronorDialogMgr.HideLoading();
                        LorronorMgr.onPay.OnPayFail("解析处理失败！");
                    }
                }
            }
        }.execute();
    }


    /**
     * Has no body, so the yeep button, whose layout is hidden, does nothing beyond HideInput.
     */
    public void yeepPay(){

    }

    /*******************************************支付宝****************************************************************/
    /**
     * 支付宝付款
     *
     */
    @SuppressWarnings("resource")
    public void alipayPay() {
        // getAliPayInfo does network I/O, so it runs on its own thread. join() then blocks the
        // caller (the click handler on the main thread) until the order is ready. The join also
        // makes the worker's write to orderAliPayInfo visible here.
        Log.e(tag, " 支付宝支付：开始创建订单 ");
        final Runnable getOrderRunnable = new Runnable() {

            @Override
            public void run() {
                orderAliPayInfo = getAliPayInfo();
            }
        };

        Thread getOrder = new Thread(getOrderRunnable);
        getOrder.start();

        synchronized(getOrder){
            try {
                //等获取订单的线程结束，再读取订单
                getOrder.join();
                Log.e(tag,"orderAliPayInfo = "+orderAliPayInfo);
                // getAliPayInfo returns "" for a server rejection and for every caught exception,
                // so all of those end here with a toast and Close.
                if (orderAliPayInfo == null || orderAliPayInfo.equals("")) {
                    ShowToast("获取订单失败，请重试！！");
                    Close();
                } else {
                    if (orderAliPayInfo != null || !orderAliPayInfo.equals("")) {
                        final Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                Log.e(tag, "alipay  |||| orderAliPayInfo ===" + orderAliPayInfo);
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(LorronorRealPayActivity.this);
                                // 调用支付接口
                                String result = alipay.pay(orderAliPayInfo,true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The message is delivered to mHandler on the main thread, where
                                // the status is turned into a success or failure callback.
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each branch looks the view id up again through LorronorResource and compares it with the
        // clicked view's id.
        int res = v.getId();

        if (res == LorronorResource.GetID(mContent, "lorronor_pay_real_home_back")){
            realPayCancel();
            HideInput(v);
        }
        else if (res == LorronorResource.GetID(mContent, "lorronor_pay_card_button")) {
            // cardPay returns at once and the loading dialog is shown after it; the dialog is
            // hidden in onPostExecute or when the activity is destroyed.
            cardPay();
            LorronorDialogMgr.ShowLoading(this);
            HideInput(v);
        }
        else if (res == LorronorResource.GetID(mContent, "lorronor_pay_yeep_button")) {
            yeepPay();
            HideInput(v);
        }
        else if (res == LorronorResource.GetID(mContent, "lorronor_pay_alipay_button")) {
            // alipayPay blocks until the order fetch finishes, so the loading dialog is shown only
            // after that returns.
            alipayPay();
            LorronorDialogMgr.ShowLoading(this);
            HideInput(v);
        }
        else if (res == LorronorResource.GetID(mContent, "lorronor_pay_Lbipay_button")) {
            // Here the dialog is requested before lbiPay, but lbiPay also blocks the main thread
            // on join, so the screen cannot redraw until it returns.
            LorronorDialogMgr.ShowLoading(this);
            lbiPay();
            HideInput(v);
        }
    }

    /*************************************L币支付***************************************************/

    String orderLbiPayInfo="";
    /**
     * Follows the same fetch-then-join pattern as alipayPay. Success and failure callbacks are
     * issued inside getLbiPayInfo, and the second thread only shows a toast.
     */
    private void lbiPay() {
        Log.e(tag, " L币支付：开始创建订单 ");
        final Runnable getOrderRunnable = new Runnable() {

            @Override
            public void run() {
                // The result is the server's whole response text on success, or "" for a rejection
                // or any caught exception.
                orderLbiPayInfo = getLbiPayInfo();//与服务器交互

            }
        };

        Thread getOrder = new Thread(getOrderRunnable);
        getOrder.start();


        synchronized(getOrder){
            try {
                //等获取订单的线程结束，再读取订单
                getOrder.join();
                Log.e(tag,"orderLbiPayInfo = "+orderLbiPayInfo);
                // Only a non-empty result starts the toast thread; an empty one has already been
                // reported inside getLbiPayInfo.
                if (orderLbiPayInfo != null && !orderLbiPayInfo.equals("")) {
                    final Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            Log.e(tag, "lbiPay()  ||支付完成|| orderLbiPayInfo == ===" + orderLbiPayInfo);
                            // ShowToastInThread is called from a background thread, so it must
                            // pass the toast on to a Looper thread itself.
                            ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr,"支付成功！");

                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            } catch(InterruptedException e) {
                Log.e(tag,e.toString());
                e.printStackTrace();
            }
        }

    }



    /**
     *L币支付，业务逻辑处理，获取订单等。
     * 封装订单
     * @return
     */
    private String getLbiPayInfo() {

        // This client makes no request; it is only shut down in finally. The request goes through
        // LorronorHttpClient.httpComm.
        HttpClient httpclient = new DefaultHttpClient();
        String result = "";

        String URL = getString(LorronorResource.GetString(mContent, "lorronor_pay_get_order"));
        // The fresh timestamp is used in both the signature and the "time" parameter, so they
        // match even though they differ from the time field set in onCreate.
        String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
        // The same "12" is used in originStr and in the payway parameter, keeping the sign
        // consistent with what is sent.
        String paywayLbi = "12"; //L币支付的ID=12
        String originStr = account + amount + appid + appvers + area + areaname + cpscid + device + deviceuuid + ext1 + ext2 + fun + orderid + os + osvers
                + paywayLbi + platform + productdesc + time + totalfee + appsecret;  //参数串排序
        final String get_LbiPay_Order_sign = LorronorTools.ToMD5(originStr.getBytes()).toLowerCase(); //签名加密

        try {

            ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();   //参数以键值对传入
            reqParams.add(new BasicNameValuePair("account", account));
            reqParams.add(new BasicNameValuePair("amount", amount));
            reqParams.add(new BasicNameValuePair("appid", appid));
            reqParams.add(new BasicNameValuePair("appvers", appvers));
            reqParams.add(new BasicNameValuePair("area", area));
            reqParams.add(new BasicNameValuePair("areaname", areaname));
            reqParams.add(new BasicNameValuePair("cpscid", cpscid));
            reqParams.add(new BasicNameValuePair("device", device));
            reqParams.add(new BasicNameValuePair("deviceuuid", deviceuuid));
            reqParams.add(new BasicNameValuePair("ext1", ext1));
            reqParams.add(new BasicNameValuePair("ext2", ext2));
            reqParams.add(new BasicNameValuePair("fun", fun));
            reqParams.add(new BasicNameValuePair("orderid", orderid));
            reqParams.add(new BasicNameValuePair("os", os));
            reqParams.add(new BasicNameValuePair("osvers", osvers));
            reqParams.add(new BasicNameValuePair("payway", paywayLbi)); //L币支付的ID=12
            reqParams.add(new BasicNameValuePair("platform", platform));
            reqParams.add(new BasicNameValuePair("productdesc", productdesc));
            reqParams.add(new BasicNameValuePair("time", time));
            reqParams.add(new BasicNameValuePair("totalfee", totalfee));
            reqParams.add(new BasicNameValuePair("sign", get_LbiPay_Order_sign));

            // 得到应答的字符串，这也是一个 JSON 格式保存的数据
            result = LorronorHttpClient.httpComm(URL, reqParams);

            Log.e(tag,"Lbiresult || getLbiPayInfo() ||| == " + result);
            // A null reply makes the JSONObject constructor throw a NullPointerException, and a
            // non-numeric state makes parseInt throw a NumberFormatException. Both are
            // RuntimeExceptions, caught below, so this method returns "".
            JSONObject jsonData = new JSONObject(result);
            String state = jsonData.getString("state");

            if (Integer.parseInt(state) == 0) {
                String message = jsonData.getString("message");
                // The value is read only to check that it is there. A missing "data" key throws
                // JSONException before OnPaySuccess runs, so that order gets no success callback.
                jsonData.getString("data");

                Log.e(tag, " getLbiPayInfo() ==L币获取订单成功== orderInfo |||| " + result);
                // For Lbi, a created order counts as paid: success is reported and the activity
                // closed right here, with no further payment step.
                LorronorMgr.onPay.OnPaySuccess(message);
                Close();

            } else {
                String message = jsonData.getString("message");
                ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, message);
                Log.e(tag, "Lbipay | @@@ | fail state != 0" + message + "state=" + state);
                Close();
                // On rejection, Close runs before OnPayFail, and "" tells lbiPay not to start its
                // toast thread.
                LorronorMgr.onPay.OnPayFail(message);
                return "";
            }


        } catch(RuntimeException e) {
            e.printStackTrace();
            Log.e(tag,"RuntimeException == " + e);
            LorronorDialogMgr.HideLoading();
            return "";
        } catch(JSONException e) {
            e.printStackTrace();
            Log.e(tag, "JSONException == " + e);
            LorronorDialogMgr.HideLoading();
            return "";
        } catch (UnsupportedEncodingException e) {
            LorronorDialogMgr.HideLoading();
            Log.e(tag, "http请求异常 == " + e);
            e.printStackTrace();
            return "";
        } catch (ClientProtocolException e) {
            LorronorDialogMgr.HideLoading();
            e.printStackTrace();
            ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, "下单失败，通讯发生异常！！");
            LorronorMgr.onPay.OnPayFail("下单失败，通讯发生异常");
            return "";
        } catch (IOException e) {
            LorronorDialogMgr.HideLoading();
            e.printStackTrace();
            ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, "下单失败，通讯发生异常！！");
            LorronorMgr.onPay.OnPayFail("下单失败，通讯发生异常");
            return "";
        } finally {
            // Runs on every path, including the early returns in the catch blocks and the else
            // branch.
            httpclient.getConnectionManager().shutdown();
        }
        // Returns the raw response text, not the "data" field; lbiPay only checks that it is
        // non-empty.
        return result;
    }



    /**
     * 微信支付，业务逻辑处理，获取订单等。
     * 封装订单
     * @return
     */
    private String getWxPayInfo() {
        // Mirrors getAliPayInfo with payway "7", returning the reply's "data" string on success
        // and "" otherwise.
        HttpClient httpclient = new DefaultHttpClient();

        String URL = getString(LorronorResource.GetString(mContent, "lorronor_pay_get_order"));
        String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
        String paywayWx = "7";

        String originStr = account + amount + appid + appvers + area + areaname + cpscid + device + deviceuuid + ext1 + ext2 + fun + orderid + os + osvers
                + paywayWx + platform + productdesc + time + totalfee + appsecret;  //参数串排序
        // The sign covers payway "7" and a fresh timestamp, the same two values sent in the
        // parameters.
        final String get_wxPay_Order_sign = LorronorTools.ToMD5(originStr.getBytes()).toLowerCase(); //签名加密
        String orderInfo = "";
        try {

            ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();
            reqParams.add(new BasicNameValuePair("account", account));
            reqParams.add(new BasicNameValuePair("amount", amount));
            reqParams.add(new BasicNameValuePair("appid", appid));
            reqParams.add(new BasicNameValuePair("appvers", appvers));
            reqParams.add(new BasicNameValuePair("area", area));
            reqParams.add(new BasicNameValuePair("areaname", areaname));
            reqParams.add(new BasicNameValuePair("cpscid", cpscid));
            reqParams.add(new BasicNameValuePair("device", device));
            reqParams.add(new BasicNameValuePair("deviceuuid", deviceuuid));
            reqParams.add(new BasicNameValuePair("ext1", ext1));
            reqParams.add(new BasicNameValuePair("ext2", ext2));
            reqParams.add(new BasicNameValuePair("fun", fun));
            reqParams.add(new BasicNameValuePair("orderid", orderid));
            reqParams.add(new BasicNameValuePair("os", os));
            reqParams.add(new BasicNameValuePair("osvers", osvers));
            reqParams.add(new BasicNameValuePair("payway", paywayWx)); //Wx=7
            reqParams.add(new BasicNameValuePair("platform", platform));
            reqParams.add(new BasicNameValuePair("productdesc", productdesc));
            reqParams.add(new BasicNameValuePair("time", time));
            reqParams.add(new BasicNameValuePair("totalfee", totalfee));
            reqParams.add(new BasicNameValuePair("sign", get_wxPay_Order_sign));

            // 得到应答的字符串，这也是一个 JSON 格式保存的数据
            String result = LorronorHttpClient.httpComm(URL, reqParams);

            Log.e(tag,"wxresult || getwxPayInfo() ||| == " + result);
            JSONObject jsonData = new JSONObject(result);
            String state = jsonData.getString("state");

            if (Integer.parseInt(state) == 0) {
                String message = jsonData.getString("message");

                ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, message);
                // On success the order info is the "data" value as a string, and Close follows.
                orderInfo = jsonData.getString("data");

                Log.e(tag," getWxPayInfo() ==== orderInfo |||| "+orderInfo);
                Close();

            } else {
                String message = jsonData.getString("message");
                ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, message);
                LorronorDialogMgr.HideLoading();
                Log.e(tag, "wxpay | @@@ | fail state != 0" + message);
                // A rejection hides the dialog and reports the server message; the caller gets "".
                LorronorMgr.onPay.OnPayFail(message);
                return "";
            }

        } catch(RuntimeException e){
            e.printStackTrace();
            Log.e(tag,"RuntimeException == " + e);
            LorronorDialogMgr.HideLoading();
            return "";
        }catch(JSONException e) {
            e.printStackTrace();
            Log.e(tag,"JSONException == " + e);
            LorronorDialogMgr.HideLoading();
            return "";
        } catch (UnsupportedEncodingException e) {
            // On encoding, protocol or I/O errors only the stack trace is printed and "" is
            // returned; the dialog and the onPay callback are left alone.
            Log.e(tag, "http请求异常 == " + e);
            e.printStackTrace();
            return "";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();

            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        // Non-empty only when state was 0 and "data" was present.
        return orderInfo;
    }

    private String genNonceStr() {
        Random random = new Random();
        // The nonce is the MD5 digest of a random integer from 0 to 9999 written in decimal, for
        // example "42", so it can take only 10000 distinct values.
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private long genTimeStamp() {
        // Whole seconds since the epoch, the same unit as the time strings elsewhere in the class.
        return System.currentTimeMillis() / 1000;
    }

    StringBuffer sb;
    /**
     * Builds "name=value&" for each pair in list order, then "key=", and returns the MD5 of the
     * result. For example, the pairs (a,1) and (b,2) give "a=1&b=2&key=" before the key text. The
     * caller must supply the pairs already in the order the signature expects.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("");

        this.sb.append("sign str\n"+sb.toString()+"\n\n");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes());
        Log.e("orion","----"+appSign);
        return appSign;
    }


    public void realPayCancel() {
        // Reports a cancellation with an empty message, then finishes the screen, without
        // contacting the server.
        LorronorMgr.onPay.OnPayCancel("");
        mContent.finish();
    }


    private void registerPayecoPayBroadcastReceiver() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_PAY_END);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to broadcasts from this
        // app. The plugin activity runs inside the app, so its result still arrives. Older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payecoPayBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payecoPayBroadcastReceiver, filter);
        }
    }


    /**
     * The null check and reset make this safe to call when card payment is off or the receiver was
     * already removed.
     */
    private void unRegisterPayecoPayBroadcastReceiver() {
        //取消注册广播
        if (payecoPayBroadcastReceiver != null){
            unregisterReceiver(payecoPayBroadcastReceiver);
            payecoPayBroadcastReceiver = null;
        }
    }
    /**
     * 支付成功信息广播接收器
     * 初始化
     */
    private void initPayecoPayBroadcastReceiver() {
        Log.e(tag,"初始化支付结果广播接收器1");
        // Handles the plugin's result broadcast. It forwards the result to URL_PAY_NOTIFY on a
        // background task, opens the result screen and closes this one.
        payecoPayBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(tag,"初始化支付结果广播接收器 initPayecoPayBroadcastReceiver");
                String action = intent.getAction();
                // An action other than BROADCAST_PAY_END is reported as a failure without touching
                // the result.
                if (!BROADCAST_PAY_END.equals(action)) {
                    Log.e("test", "接收到广播，但与注册的名称不一致[" + action + "]");
                    LorronorMgr.onPay.OnPayFail("接收到广播，但与注册的名称不一致[" + action + "]");

                    return;
                }

                // The plugin's reply is read from the "upPay.Rsp" extra and used both for the
                // notify post and for the result screen.
                final String result = intent.getExtras().getString("upPay.Rsp");
                Log.i("test", "接收到广播内容：" + result);

                final String notifyParams = result;


                // Each top-level key of the reply JSON becomes a form parameter, in the
                // JSONObject's key order. They are posted to the static URL_PAY_NOTIFY, which
                // cardPay must have set.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String respString = null;
                        try {
                            JSONObject reqJsonParams = new JSONObject(notifyParams);
                            ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();
                            Iterator<String> keys = reqJsonParams.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = reqJsonParams.getString(key);

                                reqParams.add(new BasicNameValuePair(key, value));
                            }

                            Log.e(tag, "正在请求：" + URL_PAY_NOTIFY);

                            // A JSON parse failure or any request error leaves respString null
                            // after OnPayFail is called.
                            respString = LorronorHttpClient.httpComm(URL_PAY_NOTIFY, reqParams);
                        } catch (JSONException e) {
                            Log.e("test", "解析处理失败！", e);
                            LorronorMgr.onPay.OnPayFail("解析处理失败！");
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.e("test", "通知失败，通讯发生异常", e);
                            LorronorMgr.onPay.OnPayFail("通知失败，通讯发生异常");
                            e.printStackTrace();
                        }

                        return respString;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // A failed notify is only logged here; the failure callback, if any, was
                        // already issued in doInBackground.
                        if (result == null) {
                            Log.e("test", "通知失败！");

                        } else {
                            Log.i("test", "响应数据：" + result);
                            try {
                                JSONObject json = new JSONObject(result);
                                if (json.has("RetMsg")) {
                                    // LorronorMgr.context is used instead of this activity because
                                    // Close has normally run before this callback arrives.
                                    Toast.makeText(LorronorMgr.context, json.getString("RetMsg"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(LorronorMgr.context, "返回数据有误:" + result, Toast.LENGTH_LONG).show();
                                    Log.e("test", "返回数据有误:" + result);
                                }
                            } catch (JSONException e) {
                                Log.e("test", "解析处理失败！", e);
                                LorronorDialogMgr.HideLoading();
                                e.printStackTrace();
                            }
                        }
                    }
                }.execute();

                // The result screen opens with the raw plugin reply right away, without waiting
                // for the notify post to finish.
                Intent resultIntent = new Intent(mContent, LorronorPayResultActivity.class);

                resultIntent.putExtra("result", result);
                startActivity(resultIntent);
                // 收到插件结果后再关闭，onDestroy会注销本接收器
                Close();
            }
        };
    }

    /**
     * 普通的http通讯：POST方式
     * @param reqUrl 请求的url
     * @param reqParams 请求的参数
     * @return 应答内容
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws ClientProtocolException
     */
    private String httpComm(String reqUrl, ArrayList<NameValuePair> reqParams) throws UnsupportedEncodingException, IOException, ClientProtocolException {

        // POSTs the pairs as a UTF-8 form body and returns the response text only for HTTP 200.
        // Any other status is logged and gives null. Exceptions propagate to the caller after the
        // client is shut down.
        String respString = null;

        HttpPost httpPost = new HttpPost(reqUrl);
        HttpEntity entity = new UrlEncodedFormEntity(reqParams, "UTF-8");
        httpPost.setEntity(entity);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse httpResp = httpClient.execute(httpPost);
            int statecode = httpResp.getStatusLine().getStatusCode();
            if (statecode == 200) {
                HttpEntity respEntity = httpResp.getEntity();
                respString = EntityUtils.toString(respEntity);
            } else {
                Log.e("test", "通讯发生异常，响应码[" + statecode + "]");
            }
        } finally {
            // Shutting down the connection manager in finally releases the connection both after a
            // normal return and after a thrown exception.
            httpClient.getConnectionManager().shutdown();
        }

        return respString;
    }


    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, and the loading dialog is hidden so it
        // does not outlive this activity.
        unRegisterPayecoPayBroadcastReceiver();
        super.onDestroy();

        LorronorDialogMgr.HideLoading();
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    private String getOrderInfo(String subject, String body, String price) {

        // 合作者身份ID
        String orderInfo = "partner=" +"\"" + PARTNER + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" +"\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" +"\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=\"http://notify.msp.hk/notify.htm\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Each value is wrapped in double quotes and the pairs are joined with "&", so subject
        // "Gem" adds &subject="Gem". PARTNER and SELLER come from the static fields above.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 获取外部订单号
     *
     */
    private String getOutTradeNo() {
        // The key is a 10-digit MMddHHmmss stamp from the device clock and locale.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        // nextInt may be negative. Cutting the key to 15 characters keeps the stamp plus the first
        // five characters of the random part; for example -98765432 contributes "-9876".
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }


    /**
     * Same request as the other getters with payway "3". Returns the reply's "data" string, which
     * alipayPay passes unchanged to PayTask.pay.
     */
    private String getAliPayInfo(){

        HttpClient httpclient = new DefaultHttpClient();

        String URL = getString(LorronorResource.GetString(mContent, "lorronor_pay_get_order"));
        String time = String.format(Locale.US, "%d", System.currentTimeMillis() / 1000);
        String paywayAli = "3"; //支付宝的ID=3
        String originStr = account + amount + appid + appvers + area + areaname + cpscid + device + deviceuuid + ext1 + ext2 + fun + orderid + os + osvers
                + paywayAli + platform + productdesc + time + totalfee + appsecret;  //参数串排序
        // The signature uses this method's own timestamp and payway "3", matching the parameters
        // sent below.
        final String get_AliPay_Order_sign = LorronorTools.ToMD5(originStr.getBytes()).toLowerCase(); //签名加密
        String orderInfo = "";
        try {

            ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();
            reqParams.add(new BasicNameValuePair("account", account));
            reqParams.add(new BasicNameValuePair("amount", amount));
            reqParams.add(new BasicNameValuePair("appid", appid));
            reqParams.add(new BasicNameValuePair("appvers", appvers));
            reqParams.add(new BasicNameValuePair("area", area));
            reqParams.add(new BasicNameValuePair("areaname", areaname));
            reqParams.add(new BasicNameValuePair("cpscid", cpscid));
            reqParams.add(new BasicNameValuePair("device", device));
            reqParams.add(new BasicNameValuePair("deviceuuid", deviceuuid));
            reqParams.add(new BasicNameValuePair("ext1", ext1));
            reqParams.add(new BasicNameValuePair("ext2", ext2));
            reqParams.add(new BasicNameValuePair("fun", fun));
            reqParams.add(new BasicNameValuePair("orderid", orderid));
            reqParams.add(new BasicNameValuePair("os", os));
            reqParams.add(new BasicNameValuePair("osvers", osvers));
            reqParams.add(new BasicNameValuePair("payway", paywayAli)); //支付宝的ID=3
            reqParams.add(new BasicNameValuePair("platform", platform));
            reqParams.add(new BasicNameValuePair("productdesc", productdesc));
            reqParams.add(new BasicNameValuePair("time", time));
            reqParams.add(new BasicNameValuePair("totalfee", totalfee));
            reqParams.add(new BasicNameValuePair("sign", get_AliPay_Order_sign));

            // 得到应答的字符串，这也是一个 JSON 格式保存的数据
            String result = LorronorHttpClient.httpComm(URL, reqParams);

            Log.e(tag,"result || getAliPayInfo ||| == " + result);
            JSONObject jsonData = new JSONObject(result);
            String state = jsonData.getString("state");

            if (Integer.parseInt(state) == 0) {
                String message = jsonData.getString("message");

                ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, message);
                // The order info is the "data" value as a string; a missing key throws
                // JSONException and returns "".
                orderInfo = jsonData.getString("data");

                Log.e(tag," getAliPayInfo ==== orderInfo |||| "+orderInfo);

                // Close runs on success as well, before alipayPay has started the PayTask thread
                // with this activity.
                Close();

            } else {
                String message = jsonData.getString("message");
                ShowToastInThread(LorronorBaseSDKActivity.HandlerType.tipstr, message);
                LorronorDialogMgr.HideLoading();
                Log.e(tag, " | @@@ | fail state != 0" + message);
                // A rejection hides the dialog and reports the server message. alipayPay then sees
                // "" and also shows its retry toast.
                LorronorMgr.onPay.OnPayFail(message);
                return "";
            }

        } catch(RuntimeException e){
            // Covers a null reply, which fails in the JSONObject constructor, and a non-numeric
            // state from parseInt; both return "" after hiding the dialog.
            e.printStackTrace();
            Log.e(tag,"RuntimeException == " + e);
            LorronorDialogMgr.HideLoading();
            return "";
        }catch(JSONException e) {
            e.printStackTrace();
            Log.e(tag,"JSONException == " + e);
            LorronorDialogMgr.HideLoading();
            return "";
        } catch (UnsupportedEncodingException e) {
            Log.e(tag, "http请求异常 == " + e);
            e.printStackTrace();
            return "";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();

            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        // Non-empty only when state was 0 and "data" was present; otherwise an earlier return gave
        // "".
        return orderInfo;
    }

}
