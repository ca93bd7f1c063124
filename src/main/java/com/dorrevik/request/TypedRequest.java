package com.dorrevik.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.http.GsonRequest;
import com.dorrevik.lib.http.HttpError;
import com.dorrevik.lib.http.Result;

/**
 * 返回 JSON 解析为 clazz 的请求(加密的 GsonRequest)，结果在主线程回调
 */
public class TypedRequest<T> {
    /**
     * Package-private, so it is reached only through RequestSender in this package.
     */
    final GsonRequest<T> request;

    public TypedRequest(String url, final Result.Listener<T> listener, final Result.ErrorListener errorListener,
                        Class<T> clazz) {
        request = new GsonRequest<T>(url, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                listener.onResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every VolleyError is wrapped in HttpError so callers need no Volley types.
                errorListener.onError(new HttpError(error));
            }
        }, clazz);
    }
}
