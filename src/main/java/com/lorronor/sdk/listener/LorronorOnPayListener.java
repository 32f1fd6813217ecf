/*
 * Callback for payment outcomes. Success carries a bill number; the others carry a message.
 */
package com.lorronor.sdk.listener;

public interface LorronorOnPayListener
{
    public void OnPaySuccess(String billno);

    public void OnPayFail(String message);

    public void OnPayCancel(String message);

    public void OnPayFinish(String message);
}
