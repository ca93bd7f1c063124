/*
 * Callback through which the final cancellation request reports its result code and message.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface CancellationConfirmView extends BaseView {
    void receiveUserCancellationConfirm(int code, String msg);
}
