package com.dorrevik;

/**
 * 用户在渠道界面(会员中心)注销时的回调
 */
public interface LogoutListener {
    /**
     * Set through Dorrevik.setLogoutListener; only the last one set is called.
     */
    public void onLogoutSuccess();

    public void onLogoutError(String msg);
}
