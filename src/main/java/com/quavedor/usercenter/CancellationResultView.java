/*
 * View type with no callbacks, used by the cancellation result dialog.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface CancellationResultView extends BaseView {
}
