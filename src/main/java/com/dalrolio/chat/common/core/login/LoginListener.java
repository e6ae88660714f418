/*
 * Callback pair for the outcome of a login, success or failure.
 */
package com.dalrolio.chat.common.core.login;

public interface LoginListener {

    void onLoginSuccess();

    void onLoginFailed();
}
