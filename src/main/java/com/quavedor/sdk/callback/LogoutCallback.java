package com.quavedor.sdk.callback;

/**
 * Logout outcome has no code or message, only success or failure.
 */
public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed();
}
