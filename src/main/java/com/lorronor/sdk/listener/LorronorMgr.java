/*
 * Holds the SDK's shared static state: the app and channel settings, the login mode, one callback
 * per operation, the JSON string and token from the latest result, and the screen orientation. Any
 * class can read or write these fields directly, and the values last for the life of the process.
 * GetString resolves a string resource through the stored context.
 */
package com.lorronor.sdk.listener;

import android.content.Context;

public class LorronorMgr
{
    public static Context context;
    //游戏ID
    public static String apppid;

    //游戏密钥
    public static String appSecret;

    //渠道ID
    public static String cpscid;

    //用户来源
    public static String source;

    //绑定用户类型
    public static String bindUserType;

    //登录方式
    public static String loginMode = "0";

    // 游客登录
    public static boolean visitorLogin = false;

    //乐捉结果回调
    public static LorronorOnLoginListener onLogin;
    public static LorronorOnRegListener onReg;
    public static LorronorOnBindUserListener onBindUser;
    public static LorronorOnUserInfoListener onGetInfo;
    public static LorronorOnPayListener onPay;
    public static LorronorOnResetUserPwdListener onResetPwd;

    //json字符串
    public static String jsonString;

    // 用户登录Token
    public static String token;

    //界面屏幕方向
    public static int screenOrientation;

    public static boolean _isShow;

    //获取配置文件串值
    public static String GetString(int id)
    {
        // Returns null instead of failing when no context has been stored yet.
        return context != null ? context.getString(id) : null;
    }

    //支付结果
    public enum PayResult
    {
        /**
         * Covers the three payment outcomes plus none.
         */
        success, fail, cancel, none
    }

}
