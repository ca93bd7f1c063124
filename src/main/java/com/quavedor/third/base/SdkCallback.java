/*
 * Callback contract through which SDK adapters report results to the game. Every method takes a
 * success flag; all but onPayExtParamCallback pair it with one string, and that one takes an
 * untyped payParams object and a url instead.
 */
package com.quavedor.third.base;

public interface SdkCallback {
    /**SDK初始化完成 */
    public void onInitCallback(boolean isSuccess, String msg);
    /**SDK Login成功 */
    public void onLoginCallback(boolean isSuccess, String loginInfo);
    /**SDK Loginout成功 */
    public void onLogOutCallback(boolean isSuccess, String msg);
    /**SDK 支付时预留接口 */
    public void onPayInitCallback(boolean isSuccess, String msg);
    /**SDK支付时预留接口，支付结束后回调 */
    public void onPayFinishCallback(boolean isSuccess, String msg);
    /**SDK用户中心回调 */
    public void onUserCenterCallback(boolean isSuccess, String msg);
    /**SDK上传角色信息完成触发 */
    public void onUploadInfoCallback(boolean isSuccess, String msg);
    /**SDK退出游戏 */
    public void onExitGameCallback(boolean isSuccess, String msg);
    public void onPayExtParamCallback(boolean isSuccess,Object payParams,String url);
}
