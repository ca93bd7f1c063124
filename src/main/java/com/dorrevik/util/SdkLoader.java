/*
 * Loads the SDK implementation from a plugin APK with the RePlugin library and caches it for the
 * process. loadSdk works on a background thread under the class lock. It refreshes the plugin file
 * from the APK bundled in assets, checks framework and plugin versions, then installs the plugin
 * and instantiates com.dorrevik.SdkImpl from its class loader. Results go to SdkLoadCallback, and
 * the cached instance is reused until resetSdk clears it.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.config.BuildConfig;
import com.dorrevik.download.FileUtils;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SdkLoader {

    public static final String APK_NAME = "dorrevik.apk";
    public static final String PLUGIN_DIR = "dorrevik";
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private static final String TAG = "SdkLoader";
    private static final String ASSETS_APK_NAME = "assets_dorrevik.apk";
    private static final String SUCCESS_MESSAGE = "success";
    private static final String RESTART_MESSAGE = "请重启游戏";
    /**
     * Lowest plugin versionCode that checkVersion accepts; a plugin at 459 gives PLUGIN_TOO_OLD.
     */
    private static final int MIN_PLUGIN_VERSION = 460;

    /**
     * volatile so the unlocked check in loadSdk sees an instance stored by the loading thread.
     */
    private static volatile IDorrevikSdk sdk = null;
    /**
     * Limits the directory wipe and retry in installSdk to once per process.
     */
    private static boolean pluginDirCleared = false;

    /**
     * 框架和插件版本兼容性检查结果
     * <p/>
     * 兼容规则: 框架版本号>=插件最小的兼容版本号
     */
    public enum LoadResult {
        SUCCESS(0, "框架和插件版本兼容"), FRAME_TOO_OLD(-1, "框架版本太低"), PLUGIN_TOO_OLD(1, "插件版本太低"), UNKNOWN(2, "未知错误,获取插件信息失败");

        private final int code;
        public final String message;

        LoadResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public interface SdkLoadCallback {
        public void onSdkLoaded(IDorrevikSdk sdk, String message);
    }

    /**
     * The callback runs on the caller's thread when an instance is already cached and on the new
     * background thread otherwise, so receivers must not assume the main thread.
     */
    public static void loadSdk(final Context context, final SdkLoadCallback callback) {
        if (sdk != null) {
            callback.onSdkLoaded(sdk, SUCCESS_MESSAGE);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Second check under the lock: a thread that waited while another one loaded
                // returns the cached instance instead of installing again.
                synchronized (SdkLoader.class) {
                    if (sdk != null) {
                        callback.onSdkLoaded(sdk, SUCCESS_MESSAGE);
                        return;
                    }

                    long startTime = System.currentTimeMillis();
                    // Must run before checkVersion so that the check reads the freshly copied
                    // plugin file.
                    updatePluginIfNeeded(context);

                    File dorrevikDir = new File(context.getFilesDir().getParentFile(), PLUGIN_DIR);
                    String apkPath = new File(dorrevikDir, APK_NAME).getAbsolutePath();

                    LoadResult result = checkVersion(context, apkPath);
                    if (result != LoadResult.SUCCESS) {
                        // Nothing is cached on a failed check, so a later call checks again.
                        callback.onSdkLoaded(null, result.message);
                        return;
                    }

                    sdk = installSdk(context);
                    Log.d(TAG, "getSdk cost " + (System.currentTimeMillis() - startTime));
                    // A null from installSdk reports the restart message; sdk stays null, so the
                    // next loadSdk tries again.
                    callback.onSdkLoaded(sdk, sdk == null ? RESTART_MESSAGE : SUCCESS_MESSAGE);
                }
            }
        }).start();
    }

    /**
     * BUILD_NUMBER is 104, so a plugin that needs framework 105 gives FRAME_TOO_OLD. With 104 or
     * lower, a plugin versionCode of 460 or more gives SUCCESS. A missing or non-numeric minimum
     * gives UNKNOWN, and an unreadable APK counts as version 0.
     */
    public static LoadResult checkVersion(Context context, String apkPath) {
        String minFrameStr = ApkUtils.getMinFrameVersion(context, apkPath);
        if (TextUtils.isEmpty(minFrameStr) || !TextUtils.isDigitsOnly(minFrameStr)) {
            return LoadResult.UNKNOWN;
        }

        int minFrameVersion = Integer.valueOf(minFrameStr);
        int currentFrameVersion = Integer.valueOf(BuildConfig.BUILD_NUMBER);
        if (currentFrameVersion < minFrameVersion) {
            return LoadResult.FRAME_TOO_OLD;
        }

        int currentPluginVersion = getApkVersionCode(context, apkPath);
        if (currentPluginVersion < MIN_PLUGIN_VERSION) {
            return LoadResult.PLUGIN_TOO_OLD;
        }

        return LoadResult.SUCCESS;
    }

    /**
     * Makes the next loadSdk install and instantiate again; the plugin itself stays installed.
     */
    public static void resetSdk() {
        sdk = null;
    }

    /**
     * 插件存放的地方：/data/data/包名/dorrevik/
     * <p/>
     * 游戏自带的插件版本，存放在assets_dorrevik.apk里面，比已有插件新时拷贝过去
     */
    public static void updatePluginIfNeeded(Context context) {
        File dorrevikDir = new File(context.getFilesDir().getParentFile(), PLUGIN_DIR);
        if (!dorrevikDir.exists()) {
            dorrevikDir.mkdirs();
        }

        // Called first because it may itself overwrite the plugin file when the bundled asset has
        // changed.
        int assetsApkVersion = getAssetsApkVersion(context);
        final File apkFile = new File(dorrevikDir, APK_NAME);
        // A missing plugin file counts as version 0, so any bundled APK with a positive
        // versionCode is copied.
        int frameworkApkVersion = 0;
        if (apkFile.exists()) {
            frameworkApkVersion = getApkVersionCode(context, apkFile.getAbsolutePath());
        }
        // Only a strictly newer bundled APK replaces the plugin: installed 480 and bundled 470
        // keeps the installed file.
        boolean needUpdate = frameworkApkVersion < assetsApkVersion;

        Log.d(TAG, "apkVersion=" + frameworkApkVersion + " ,assetsApkVersion=" + assetsApkVersion + ", copy="
                + needUpdate);

        if (needUpdate) {
            // 将assets目录下的指定apk,拷贝到指定的目录
            ApkUtils.copyAssetTo(context, APK_NAME, dorrevikDir);
        }
    }

    private static IDorrevikSdk installSdk(Context context) {
        if (RePlugin.isPluginRunning("downjoyimpl")) {
            Log.d(TAG, "uninstall " + "downjoyimpl");
            RePlugin.uninstall("downjoyimpl");
        }

        final File dorrevikDir = new File(context.getFilesDir().getParentFile(), PLUGIN_DIR);

        final File apkFile = new File(dorrevikDir, APK_NAME);
        PluginInfo result = RePlugin.install(apkFile.getAbsolutePath());
        // When install fails, the p_a, p_n and p_od private directories are deleted once per
        // process and install is retried; a second failure returns null.
        if (result == null) {
            Log.e(TAG, "pluginInfo == null !!!");
            if (!pluginDirCleared) {
                pluginDirCleared = true;
                File p_a = context.getDir("p_a", Context.MODE_PRIVATE);
                File p_n = context.getDir("p_n", Context.MODE_PRIVATE);
                File p_od = context.getDir("p_od", Context.MODE_PRIVATE);
                FileUtils.deleteDir(p_a);
                FileUtils.deleteDir(p_n);
                FileUtils.deleteDir(p_od);
                result = RePlugin.install(apkFile.getAbsolutePath());
            }
            if (result == null) {
                return null;
            }
        }
        String pluginName = result.getName();
        Log.d(TAG, "pluginName=" + pluginName);
        // The plugin is preloaded before its class loader is fetched, and a null loader returns
        // null.
        RePlugin.preload(result);
        ClassLoader cl = RePlugin.fetchClassLoader(result.getName());
        if (cl == null) {
            return null;
        }
        IDorrevikSdk sdk = null;
        try {
            // Needs a public no-argument constructor; reflective failures are printed and leave
            // the result null.
            Class<?> loadClass = cl.loadClass("com.dorrevik.SdkImpl");
            sdk = loadClass.asSubclass(IDorrevikSdk.class).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return sdk;
    }

    private static String getApkVersionName(Context context, String sourceFilepath) {
        PackageManager pm = context.getPackageManager();
        String apkVersionName = "";
        PackageInfo info = pm.getPackageArchiveInfo(sourceFilepath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            apkVersionName = info.versionName;
        }
        return apkVersionName;
    }

    private static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.versionCode;
        }
        return 0;
    }

    /**
     * Keeps a reference copy of the bundled asset as assets_dorrevik.apk and reads the bundled
     * version from it. When the copy is missing, both it and the plugin file are written from the
     * asset.
     */
    private static int getAssetsApkVersion(Context context) {
        File saveAssetsCopy = new File(context.getFilesDir().getParentFile(), PLUGIN_DIR);
        File assetsApkCopy = new File(saveAssetsCopy, ASSETS_APK_NAME);

        if (!assetsApkCopy.exists()) {
            ApkUtils.copyAsset(context, APK_NAME, saveAssetsCopy, ASSETS_APK_NAME);
            ApkUtils.copyAsset(context, APK_NAME, saveAssetsCopy, APK_NAME);
        } else {
            long fileOriSize = assetsApkCopy.length();
            long fileCurSize = 0;
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(APK_NAME);
                // available() serves as the asset's byte size; if opening fails, the size stays 0.
                fileCurSize = inputStream.available();
                Log.d(TAG, "assets filesize =" + fileCurSize);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A size difference between the reference copy and the asset rewrites both files,
            // resetting the plugin to the bundled version.
            if (fileOriSize != fileCurSize) {
                ApkUtils.copyAsset(context, APK_NAME, saveAssetsCopy, ASSETS_APK_NAME);
                Log.e(TAG, "覆盖安装? 重置插件为游戏包自带的版本");
                ApkUtils.copyAsset(context, APK_NAME, saveAssetsCopy, APK_NAME);
            }
        }

        // Returns 0 when no copy exists, and updatePluginIfNeeded then copies nothing.
        if (assetsApkCopy.exists()) {
            return getApkVersionCode(context, assetsApkCopy.getAbsolutePath());
        }
        return 0;
    }
}
