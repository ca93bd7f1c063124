package com.quavedor.sdk.callback;

import com.quavedor.login.LoginResult;

/**
 * Only onLoginSuccess carries a LoginResult; the other two carry text alone.
 */
public interface LoginCallback {
    void onLoginSuccess(int code, LoginResult loginResult);

    void onLoginFailed(int code, String msg);

    void onLoginError(String msg);
}
