/*
 * Callback for registration. Success carries a user token and a JSON string.
 */
package com.lorronor.sdk.listener;

public interface LorronorOnRegListener
{
    public void OnRegSuccess(String usertoken, String jsonstring);

    public void OnRegFail(String message);

    public void OnRegCancel();
}
