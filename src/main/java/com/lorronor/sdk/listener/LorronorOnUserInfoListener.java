/*
 * Callback for fetching a user profile. Success delivers seven fields, all passed as strings.
 */
package com.lorronor.sdk.listener;

public interface LorronorOnUserInfoListener
{
    public void OnGetInfoSuccess(String id, String name, String nickName, String phone, String birthday, String address, String sex);

    public void OnGetInfoFail(String message);

    public void OnGetInfoCancel();
}
