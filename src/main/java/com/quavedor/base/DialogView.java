/*
 * Adds to the view contract the steps for showing, building, dismissing and hiding a dialog, plus
 * loading and error states.
 */
package com.quavedor.base;

import android.app.Dialog;

public interface DialogView extends BaseView {
	public void showDiglogView();

	public Dialog setDiglogView();

	public void dismissDiglogView();

	public void hideDiglogView();

	public void showLoadingView();

	public void showErrorView();

}
