/*
 * Base for the app's Volley requests: every instance is sent as POST, and getParams hands Volley
 * the params map, which stays null until a subclass fills it.
 */
package com.dorrevik.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {
    protected Map<String, String> params = null;

    public BaseRequest(String url, Response.ErrorListener errorListener) {
        // The method is fixed here, so subclasses choose only the URL and the error listener.
        super(Method.POST, url, errorListener);
    }

    private static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        return builder.create();
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
