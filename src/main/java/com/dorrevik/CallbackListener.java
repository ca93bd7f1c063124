package com.dorrevik;

/**
 * 渠道接口的结果回调
 *
 * @param <T> 结果数据的类型
 */
public interface CallbackListener<T> {
    /**
     * @param status 2000成功，2001失败，2002取消
     * @param data   结果数据
     */
    public void callback(int status, T data);
}
