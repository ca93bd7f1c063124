package com.quavedor.util.widget;

import android.content.Context;

import com.dorrevik.util.ApkUtils;

public class DensityUtil {
    /**
     * Used for pixel sizes such as the 2dp button corner radius.
     */
    public static int dip2px(Context context, float dpValue) {
        return ApkUtils.dpToPx(context, dpValue);
    }
}
