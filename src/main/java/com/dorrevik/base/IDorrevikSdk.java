package com.dorrevik.base;

import android.app.Activity;
import android.content.res.Configuration;

import com.dorrevik.ResultListener;

/**
 * 插件(dorrevik.apk)中的渠道实现 com.dorrevik.SdkImpl 对外的接口，由 Dorrevik 转调。
 * 结果通过 com.dorrevik.util.Listeners 中保存的监听回调。
 */
public interface IDorrevikSdk {
    /** 初始化，完成后回调 Listeners.initListener */
    public void init(Activity activity, String merchantId, String appId, String appKey, String serverSeqNum);

    /**
     * Sets whether the floating icon shows once login completes.
     */
    public void showDorrevikIconAfterLogined(boolean show);

    public void setInitLocation(int location);

    /** 结果回调 Listeners.loginListener */
    public void openLoginDialog(Activity activity);

    /** 结果回调 Listeners.payListener */
    public void openPaymentDialog(Activity activity, float money, String payType, String productName, String desc,
                                  String cpOrder, String ext, String serverId, String serverName, String roleId,
                                  String roleName, String cpSign);

    /** 结果回调 Listeners.exitListener */
    public void openExitDialog(Activity activity);

    /**
     * Reports through the listener argument, not through Listeners.
     */
    public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName, long createTime,
                                   long levelTime, String level, int state, ResultListener listener);

    /** 注销时回调 Listeners.logoutListener */
    public void openMemberCenterDialog(Activity activity);

    /**
     * Lifecycle calls forwarded by Dorrevik; only resume takes an Activity.
     */
    public void resume(Activity activity);

    public void pause();

    public void destroy();

    public void onConfigurationChanged(Configuration newConfig);
}
