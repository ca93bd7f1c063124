/*
 * Holds one process-wide Volley queue, created on the first addRequest from the application
 * context and the name ".shellHttp", and adds requests to it.
 */
package com.dorrevik.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public final class RequestManager {
    private static RequestQueue requestQueue;

    /**
     * synchronized so that concurrent first calls build only one queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = RequestQueueFactory.newRequestQueue(context.getApplicationContext(), ".shellHttp");
        }
        return requestQueue;
    }

    public static final void addRequest(Context context, Request<?> request) {
        getRequestQueue(context).add(request);
    }
}
