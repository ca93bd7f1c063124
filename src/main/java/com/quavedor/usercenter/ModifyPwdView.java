/*
 * Callback for a password change request's result code and message.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface ModifyPwdView extends BaseView {
    void receiveUserModifyPwd(int code, String msg);
}
