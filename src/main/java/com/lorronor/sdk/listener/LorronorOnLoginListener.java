/*
 * Callback for login results and logout. Success carries only a token.
 */
package com.lorronor.sdk.listener;

public interface LorronorOnLoginListener
{
    void OnLoginSuccess(String token);

    void OnLoginFail(String message);

    void OnLoginCancel();

    void OnLogOut();
}
