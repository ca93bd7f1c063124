package com.dorrevik.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class RequestQueueFactory {
    private RequestQueueFactory() {
    }

    /**
     * 创建并启动请求队列，缓存放在 cacheDir/name 下
     */
    public static RequestQueue newRequestQueue(Context context, String name) {
        // Each call starts a new queue with its own dispatcher threads and cache; name keeps the
        // caches apart.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), name)),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
