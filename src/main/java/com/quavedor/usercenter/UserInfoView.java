/*
 * Callback through which the user info request reports its result code and message.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface UserInfoView extends BaseView {
    void receiveGetUserInfo(int code, String msg);
}
