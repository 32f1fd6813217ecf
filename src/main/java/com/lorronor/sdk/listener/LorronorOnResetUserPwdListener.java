/*
 * Callback for password reset: success or failure with a message, or cancellation.
 */
package com.lorronor.sdk.listener;

public interface LorronorOnResetUserPwdListener
{
    public void OnResetSuccess(String message);

    public void OnResetFail(String message);

    public void OnResetCancel();
}
