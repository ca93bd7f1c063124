package com.dorrevik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorrevik.config.BuildConfig;

/**
 * 渠道服务端的地址，取自 AndroidManifest 中 application 的 meta-data dorrevik_server_url
 */
public final class UrlUtils {
    /**
     * Null until init, and stays null if the package lookup fails.
     */
    private static String serverUrl;

    private UrlUtils() {
    }

    public static void init(Context context) {
        try {
            // Only NameNotFoundException is caught.
            serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("dorrevik_server_url");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插件更新接口，带上当前插件和框架的版本
     */
    public static String getPluginUpdateUrl(Context context, String appId, String appKey, String serverSeqNum) {
        // "plugin/update" is appended directly, so the configured url must end with "/":
        // ".../api/" gives ".../api/plugin/update". appendQueryParameter encodes each value.
        return Uri.parse(serverUrl + "plugin/update").buildUpon()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("serverSeqNum", serverSeqNum)
                .appendQueryParameter("channel", ApkUtils.getChannel(context))
                .appendQueryParameter("pluginVersion", String.valueOf(ApkUtils.getApkVersionCode(context)))
                .appendQueryParameter("frameVersion", BuildConfig.BUILD_NUMBER)
                .build().toString();
    }
}
