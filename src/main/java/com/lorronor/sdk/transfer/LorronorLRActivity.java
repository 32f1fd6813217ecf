/*
 * Adds name and password checks for login and registration screens. onCreate reads the four length
 * limits from integer resources. Each validator tests its rules in order, shows a toast for the
 * first one that fails, and returns false; it returns true only when every rule passes.
 */
package com.lorronor.sdk.transfer;

import android.os.Bundle;

import com.lorronor.sdk.util.LorronorResource;
import com.lorronor.sdk.util.LorronorTools;

public class LorronorLRActivity extends LorronorBaseSDKActivity
{

    /**
     * These limits are 0 until onCreate has run, so the validators depend on it running first.
     */
    int userNameMinLength;
    int userNameMaxLength;

    int userPswMinLength;
    int userPswMaxLength;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        userNameMinLength = getResources().getInteger(LorronorResource.GetInt(this, "lorronor_login_name_min_length"));
        userNameMaxLength = getResources().getInteger(LorronorResource.GetInt(this, "lorronor_login_name_max_length"));

        userPswMinLength = getResources().getInteger(LorronorResource.GetInt(this, "lorronor_login_psw_min_length"));
        userPswMaxLength = getResources().getInteger(LorronorResource.GetInt(this, "lorronor_login_psw_max_length"));
    }


    protected boolean IsLegalName(String userName)
    {
        boolean result = false;
        // Order of checks: too short, too long, then allowed characters. For example, with a
        // minimum of 6, "abc" has length 3 and gets the too-short tip with 6 filled in.
        if (userName.length() < userNameMinLength)
        {
            String msg = GetString(LorronorResource.GetString(this, "lorronor_tip_login_username_null"));
            // The limit fills the message's first format specifier.
            String tip = String.format(msg, userNameMinLength);
            ShowToast(tip);
        }
        else if (userName.length() > userNameMaxLength)
        {
            String msg = GetString(LorronorResource.GetString(this, "lorronor_tip_login_username_long"));
            String tip = String.format(msg, userNameMaxLength);
            ShowToast(tip);
        }
        else if (!LorronorTools.isNormalStr(userName) && !LorronorTools.IsEmail(userName))
        {
            // This branch passes the resource id straight to the ShowToast(int) overload instead
            // of resolving it through GetString.
            ShowToast(LorronorResource.GetString(this, "lorronor_tip_reg_username_error"));
        }
        else
        {
            result = true;
        }
        return result;
    }

    protected boolean IsLegalPsw(String userPsw)
    {
        boolean result = false;
        // Passwords get only the two length checks and no character rules. A null argument throws
        // NullPointerException at length().
        if (userPsw.length() < userPswMinLength)
        {
            String msg = GetString(LorronorResource.GetString(this, "lorronor_tip_login_psw_null"));
            String tip = String.format(msg, userPswMinLength);
            ShowToast(tip);
        }
        else if (userPsw.length() > userPswMaxLength)
        {
            String msg = GetString(LorronorResource.GetString(this, "lorronor_tip_login_psw_long"));
            String tip = String.format(msg, userPswMaxLength);
            ShowToast(tip);
        }
        else
        {
            result = true;
        }
        return result;
    }

}
