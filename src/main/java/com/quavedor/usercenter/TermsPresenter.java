/*
 * Presenter with no behaviour beyond BasePresenter2, used by the terms dialog.
 */
package com.quavedor.usercenter;

import com.quavedor.base.BasePresenter2;

public class TermsPresenter extends BasePresenter2<TermsView> {
}
