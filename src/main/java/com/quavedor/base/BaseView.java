/*
 * Contract a presenter uses to reach its screen: a context, a progress dialog with default or
 * given text, and toasts from text or resource names.
 */
package com.quavedor.base;

import android.content.Context;

public interface BaseView {

    /** 获取上下文 **/
    public Context getViewContext();

    /** 显示进度条 **/
    public void showProgressDialog();

    public void showProgressDialog(String msg);

    /** 隐藏进度条 **/
    public void dismissProgressDialog();

    /** 显示文本提示信息 **/
    public void showToast(String toastMessage);
    
    /**显示文本提示信息，文本在string.xml */
    public void showToastRes(String reId);
}
