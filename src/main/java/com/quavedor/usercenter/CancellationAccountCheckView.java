/*
 * Callback through which the cancellation credential check reports its result code and message.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface CancellationAccountCheckView extends BaseView {
    void receiveUserCancellationAccountCheck(int code, String msg);
}
