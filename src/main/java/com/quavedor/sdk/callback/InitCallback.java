package com.quavedor.sdk.callback;

/**
 * Init outcome: success and failure carry a code, error only a message.
 */
public interface InitCallback {
    void onInitSuccess(int code, String msg);

    void onInitFailed(int code, String msg);

    void onInitError(String msg);
}
