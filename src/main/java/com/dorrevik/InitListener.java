package com.dorrevik;

/**
 * 渠道SDK初始化(插件加载并初始化)的结果回调
 */
public interface InitListener {
    public void onInitSuccess();

    /**
     * For a plugin load failure, message is the loader's message.
     */
    public void onInitFailed(String message);
}
