package com.quavedor.videoadvertise;

/**
 * onPlayFail also fires with code -1 when no ad network is configured.
 */
public interface AdVideoCallback {
    void onPlaySuccess(int code, String msg);

    void onPlayFail(int code, String msg);
}
