package com.dorrevik;

/**
 * 角色信息上报等接口的结果回调
 */
public interface ResultListener {
    /**
     * The type of result is not fixed here; it depends on the plugin call.
     */
    public void onResult(Object result);
}
