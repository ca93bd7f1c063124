package com.quavedor.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * 解析{"ret":..,"msg":..}应答：HTTP 200时onSuccess(ret, msg)，否则onError
 */
public abstract class HttpCallback implements HttpClient.ResponseCallback {
    /**
     * Fixed text passed to onError in place of server or exception text.
     */
    private final String errorMsg;

    public HttpCallback(Context context, String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public abstract void onSuccess(int code, String message);

    public abstract void onError(int code, String message);

    @Override
    public void respond(String result, int statusCode, String err) {
        // Any status other than 200 goes to onError with that status code.
        if (statusCode != 200) {
            SHLog.e("HttpCallback http " + statusCode + " " + err);
            onError(statusCode, errorMsg);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing or non-integer ret throws and is reported as onError(200, errorMsg); a
            // missing msg gives "".
            onSuccess(json.getInt("ret"), json.optString("msg", ""));
        } catch (Exception e) {
            SHLog.e("HttpCallback " + e.getMessage());
            onError(statusCode, errorMsg);
        }
    }
}
