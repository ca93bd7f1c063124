package com.dorrevik.util;

import android.content.Context;

/**
 * 插件与框架的兼容性检查(规则见 SdkLoader.checkVersion)
 */
public final class PluginUtils {
    public enum CheckResult {
        SUCCESS, FRAME_TOO_OLD, PLUGIN_TOO_OLD, UNKNOWN
    }

    private PluginUtils() {
    }

    /**
     * 游戏包自带的插件(assets/dorrevik.apk)比已有插件新时，拷贝到插件目录
     */
    public static void init(Context context) {
        SdkLoader.updatePluginIfNeeded(context);
    }

    public static CheckResult checkPlugin(Context context, String apkPath) {
        // Maps by constant name; a result name not in CheckResult makes valueOf throw
        // IllegalArgumentException.
        return CheckResult.valueOf(SdkLoader.checkVersion(context, apkPath).name());
    }
}
