package com.dorrevik.lib.http;

/**
 * 网络请求失败(连接、服务端或解析错误)
 */
public class HttpError extends Exception {
    /**
     * Keeps the underlying error as cause, e.g. the VolleyError from TypedRequest.
     */
    public HttpError(Throwable cause) {
        super(cause);
    }
}
