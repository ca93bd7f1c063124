package com.quavedor.util;

import android.util.Log;

/**
 * All SDK logs share the tag SHLog; a null message prints as "null".
 */
public class SHLog {
    private static final String TAG = "SHLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
