package com.dorrevik.request;

import android.content.Context;

import com.dorrevik.http.RequestManager;

public final class RequestSender {
    private RequestSender() {
    }

    public static void send(Context context, TypedRequest<?> request) {
        // Adds the wrapped Volley request; results reach the listeners given to TypedRequest.
        RequestManager.addRequest(context, request.request);
    }
}
