package com.client;

/**
 * Sdk 的结果回调（GameClientSDK 实现，转成页面的 javascript 回调）
 */
public interface SdkCallback {
    /**
     * sucess tells whether the call succeeded; data is the message, or the uid/token JSON for
     * login.
     */
    void onSdkInitCallback(boolean sucess, String data);

    void onSdkLoginCallback(boolean sucess, String data);

    void onSdkPaymentCallback(boolean sucess, String data);

    void onSdkExitCallback(boolean sucess, String data);

    void onSdkLogoutCallback(boolean sucess, String data);

    void onSdkAdCallback(boolean sucess, String data);
}
