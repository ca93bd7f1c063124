package com.quavedor.sdk.callback;

/**
 * Pay outcome: success and failure carry a code, error only a message.
 */
public interface PayCallback {
    void onPaySuccess(int code, String msg);

    void onPayFailed(int code, String msg);

    void onPayError(String msg);
}
