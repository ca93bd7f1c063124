package com.quavedor.util;

import com.quavedor.HttpRequest;
import com.quavedor.RequestManager;

import java.util.Map;

/**
 * 表单POST请求，结果在主线程回调
 */
public class HttpClient {
    /** url为相对SDK接口地址的路径 */
    public static final int TYPE_API = 2;

    /**
     * Called for both responses and failures; statusCode tells them apart.
     */
    public interface ResponseCallback {
        void respond(String result, int statusCode, String err);
    }

    public static void doPostAsync(int type, String url, Map params, final ResponseCallback callback) {
        HttpRequest request = new HttpRequest();
        // TYPE_API appends url to API_URL; any other type treats url as the full address.
        if (type == TYPE_API) {
            request.setBaseUrl(SDKSettings.API_URL);
            request.setAPIPath(url);
        } else {
            request.setBaseUrl(url);
            request.setAPIPath("");
        }
        // The request id is the url exactly as passed in.
        request.setRequestID(url);
        // params must not be null; a null value is sent as the text "null" by String.valueOf.
        for (Object key : params.keySet()) {
            request.addRequestFormParam(String.valueOf(key), String.valueOf(params.get(key)));
        }
        // Success and failure both reach the callback the same way, with the code as reported.
        RequestManager.getInstance().commitRequestTask(request, new RequestManager.RequestCallback() {
            @Override
            public void onResponse(int code, String response, String msg) {
                callback.respond(response, code, msg);
            }

            @Override
            public void onFailure(int code, String response, String msg) {
                callback.respond(response, code, msg);
            }
        });
    }
}
