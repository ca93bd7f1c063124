/*
 * Callbacks for phone binding: one reports the verification-code request result, the other reports
 * the binding result.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface BandPhoneView extends BaseView {
    void receiveUserBandPhoneGetCode(int code, String msg);

    void receiveUserBandPhone(int code, String msg);
}
