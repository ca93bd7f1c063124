/*
 * Callback through which an email unbinding request reports its result code and message.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface UnBandEmailView extends BaseView {
    void receiveUserUnBandEmail(int code, String msg);
}
