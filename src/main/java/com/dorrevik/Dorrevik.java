package com.dorrevik;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.util.Listeners;
import com.dorrevik.util.SdkLoader;

/**
 * 渠道SDK对外接口：各调用转交给 SdkLoader 从插件中加载的实现(IDorrevikSdk)，
 * 监听保存在 Listeners 中，由插件回调。
 */
public class Dorrevik {
    /**
     * One shared instance for the process.
     */
    private static Dorrevik instance;
    /**
     * Main-looper handler, so the load result and sdk.init run on the main thread whatever thread
     * the loader calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until a plugin loads; every forwarding method below dereferences it, so init must
     * succeed first.
     */
    private IDorrevikSdk sdk;

    private Dorrevik() {
    }

    public static synchronized Dorrevik getInstance() {
        if (instance == null) {
            instance = new Dorrevik();
        }
        return instance;
    }

    /**
     * 加载插件并初始化(SdkLoadActivity 在启动游戏前调用)，结果在主线程回调 listener
     */
    public void init(final Activity activity, final String merchantId, final String appId, final String appKey,
                     final String serverSeqNum, final InitListener listener) {
        // Stored before loading because success is reported by the plugin through
        // Listeners.initListener, not by this method.
        Listeners.initListener = listener;
        SdkLoader.loadSdk(activity, new SdkLoader.SdkLoadCallback() {
            @Override
            public void onSdkLoaded(final IDorrevikSdk loaded, final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            // Only load failure is reported here; onInitSuccess is never called in
                            // this class.
                            listener.onInitFailed(message);
                            return;
                        }
                        sdk = loaded;
                        sdk.init(activity, merchantId, appId, appKey, serverSeqNum);
                    }
                });
            }
        });
    }

    /** 登录后是否显示悬浮图标 */
    public void showDorrevikIconAfterLogined(boolean show) {
        sdk.showDorrevikIconAfterLogined(show);
    }

    /** 悬浮图标的初始位置 */
    public void setInitLocation(int location) {
        sdk.setInitLocation(location);
    }

    /**
     * Needs no loaded plugin, so it can be called before init.
     */
    public void setLogoutListener(LogoutListener listener) {
        Listeners.logoutListener = listener;
    }

    public void openLoginDialog(Activity activity, CallbackListener<LoginInfo> listener) {
        // Each open call replaces the stored listener; only the latest caller gets the result.
        Listeners.loginListener = listener;
        sdk.openLoginDialog(activity);
    }

    public void openPaymentDialog(Activity activity, float money, String payType, String productName, String desc,
                                  String cpOrder, String ext, String serverId, String serverName, String roleId,
                                  String roleName, String cpSign, CallbackListener<String> listener) {
        Listeners.payListener = listener;
        sdk.openPaymentDialog(activity, money, payType, productName, desc, cpOrder, ext, serverId, serverName, roleId,
                roleName, cpSign);
    }

    public void openExitDialog(Activity activity, CallbackListener<String> listener) {
        Listeners.exitListener = listener;
        sdk.openExitDialog(activity);
    }

    public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName, long createTime,
                                   long levelTime, String level, int state, ResultListener listener) {
        // Unlike the dialogs, the listener is passed straight to the plugin instead of going
        // through Listeners.
        sdk.submitGameRoleData(serverId, serverName, roleId, roleName, createTime, levelTime, level, state, listener);
    }

    public void openMemberCenterDialog(Activity activity) {
        sdk.openMemberCenterDialog(activity);
    }

    public void resume(Activity activity) {
        sdk.resume(activity);
    }

    public void pause() {
        sdk.pause();
    }

    public void destroy() {
        sdk.destroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdk.onConfigurationChanged(newConfig);
    }
}
