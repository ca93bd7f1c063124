/*
 * Callback through which the password recovery request reports its result code and message.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface FindPwdView extends BaseView {
    void receiveUserFindPwd(int code, String msg);
}
