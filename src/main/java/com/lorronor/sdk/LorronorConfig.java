/*
 * Holds integer result codes for login, registration and quick registration-login as public
 * constants. The number in each name matches its value's magnitude, and REG_ERROR_1 is the only
 * positive one. Values repeat across groups: -3, -5 and -100 are both login and quick-login codes,
 * so a code alone does not tell which operation produced it.
 */
package com.lorronor.sdk;

/**
 * Every member is static final, so the codes are read through the class name and it needs no
 * instance.
 */
public class LorronorConfig {
    //**********************login result error code**************************************
    public static final int LOGIN_ERROR_1 =-1;
    public static final int LOGIN_ERROR_2 =-2;
    public static final int LOGIN_ERROR_3 =-3;
    public static final int LOGIN_ERROR_5 =-5;
    public static final int LOGIN_ERROR_100 =-100;

    //**********************register result error code**************************************
    public static final int REG_ERROR_1 =1;
    /**
     * Within the registration group every value is distinct, so a switch over these constants has
     * no clashing labels.
     */
    public static final int REG_ERROR_1000 =-1000;
    public static final int REG_ERROR_1001 =-1001;
    public static final int REG_ERROR_1002 =-1002;
    public static final int REG_ERROR_1003 =-1003;
    public static final int REG_ERROR_1004 =-1004;
    public static final int REG_ERROR_1006 =-1006;
    public static final int REG_ERROR_1007 =-1007;
    public static final int REG_ERROR_9 =-9;
    public static final int REG_ERROR_11 =-11;
    public static final int REG_ERROR_12 =-12;
    public static final int REG_ERROR_13 =-13;
    //**********************quickRegLogin result error code**************************************
    public static final int QUICK_LOGIN_ERROR_3 =-3;
    public static final int QUICK_LOGIN_ERROR_5 =-5;
    public static final int QUICK_LOGIN_ERROR_10 =-10;
    public static final int QUICK_LOGIN_ERROR_100 =-100;
}
