/*
 * Callback through which a view receives an email binding request's result code and message.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface BandEmailView extends BaseView {
    void receiveUserBandEmail(int code, String msg);
}
