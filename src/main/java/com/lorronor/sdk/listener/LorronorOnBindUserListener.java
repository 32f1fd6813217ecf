/*
 * Callback for binding a user. Success carries a token and a JSON string.
 */
package com.lorronor.sdk.listener;

public interface LorronorOnBindUserListener
{
    public void OnBindUserSuccess(String usertoken, String jsonstring);

    public void OnBindUserFail(String message);

    public void OnBindUserCancel();
}
