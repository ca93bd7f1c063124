package com.dorrevik.lib.http;

/**
 * 网络请求的结果回调
 */
public final class Result {
    /**
     * Only holds the two callback types; it cannot be instantiated.
     */
    private Result() {
    }

    public interface Listener<T> {
        public void onResult(T result);
    }

    public interface ErrorListener {
        public void onError(HttpError error);
    }
}
