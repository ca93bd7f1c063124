/*
 * Callbacks for phone unbinding: one reports the verification-code request result, the other
 * reports the unbinding result.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface UnBandPhoneView extends BaseView {
    void receiveUserUnBandPhoneGetCode(int code, String msg);

    void receiveUserUnBandPhone(int code, String msg);
}
