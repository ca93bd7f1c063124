/*
 * View type for the terms dialog, with one callback that the dialog implements as a no-op.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BaseView;

public interface TermsView extends BaseView {
    void receiveUserBack();
}
