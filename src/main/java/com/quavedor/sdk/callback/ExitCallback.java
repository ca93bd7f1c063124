package com.quavedor.sdk.callback;

/**
 * Single result of an exit request, carried in needExit.
 */
public interface ExitCallback {
    void onExit(boolean needExit);
}
