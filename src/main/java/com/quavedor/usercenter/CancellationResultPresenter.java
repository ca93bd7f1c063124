/*
 * Presenter with no behaviour beyond BasePresenter2, used by the cancellation result dialog.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BasePresenter2;

public class CancellationResultPresenter extends BasePresenter2<CancellationResultView> {
}
