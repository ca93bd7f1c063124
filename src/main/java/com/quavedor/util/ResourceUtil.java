package com.quavedor.util;

import android.content.Context;

/**
 * 按名称在应用包中查找资源
 */
public class ResourceUtil {
    /**
     * Looks in the host app package and returns 0 when nothing matches; getString(0) throws
     * NotFoundException.
     */
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
