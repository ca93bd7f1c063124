/*
 * Base for dialog screens driven by a presenter. Either constructor registers the instance with
 * DialogManager, builds the ViewHolder dialog, creates and attaches the presenter, then shows the
 * dialog at once, filling it through convertDialog. Dismissing and hiding both unregister the
 * instance from DialogManager and close the dialog. Progress dialogs and toasts use the context
 * given to the constructor, which the progress methods cast to Activity.
 */
package com.quavedor.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.DialogManager;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SHLog;
import com.quavedor.util.widget.ViewHolder;

public abstract class BaseDialogView<V extends BaseView, T extends BasePresenter2<V>> implements DialogView {

	private ViewHolder dialogView;

	private Dialog progressDialog;

	protected T presenter;

	private Context context;

	/**
	 * All setup, including showing the dialog, runs inside this constructor. So createPresenter,
	 * getLayoutResId and convertDialog are called before any subclass field initializer or
	 * constructor body has run.
	 */
	public BaseDialogView(Context context) {
		this.context = context;
		initDialog(context);
	}

	protected abstract T createPresenter();

	protected abstract void convertDialog(ViewHolder holder);

	abstract protected int getLayoutResId();

	private void initDialog(Context context) {
		DialogManager.getInstance().pushOneDialogView(this);
		SHLog.i("LocalClassName:" + getClass().getName());
		dialogView = new ViewHolder(context);
		this.presenter = createPresenter();
		if (null != this.presenter) {
			// A null presenter is allowed; the cast to V is unchecked and assumes the subclass
			// implements V.
			this.presenter.attachView((V) this);
		}
		showDiglogView();
	}

	@Override
	public void dismissDiglogView() {
		// Unregisters before closing; hideDiglogView performs the same two steps.
		DialogManager.getInstance().popOneDialogView(this);
		dialogView.dismissDialogView();
	}

	@Override
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Returns the ViewHolder itself, which is a Dialog.
	 */
	public Dialog getDialogView() {
		return dialogView;
	}

	@Override
	public Context getViewContext() {
		return context;
	}

	@Override
	public void hideDiglogView() {
		DialogManager.getInstance().popOneDialogView(this);
		dialogView.dismissDialogView();
	}

	public void setCancelable(boolean isCanceled) {
		if (null != dialogView) {
			dialogView.setCancelable(isCanceled);
		}
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		if (null != dialogView) {
			dialogView.setCanceledOnTouchOutside(cancel);
		}
	}

	@Override
	public Dialog setDiglogView() {
		// Uses the same layout and convertDialog hook as showDiglogView, but returns the Dialog
		// that ViewHolder.setDialogView gives back.
		return dialogView.setDialogView(context, getLayoutResId(), new ViewHolder.ConvertCallback() {
			@Override
			public void onConvert(Context context, ViewHolder viewHolder) {
				convertDialog(viewHolder);
			}
		});
	}

	@Override
	public void showDiglogView() {
		dialogView.showDialogView(context, getLayoutResId(), new ViewHolder.ConvertCallback() {
			@Override
			public void onConvert(Context context, ViewHolder viewHolder) {
				convertDialog(viewHolder);
			}
		});
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		if (dialogView != null)
			dialogView.setOnKeyListener(onKeyListener);
	}

	/**
	 * Empty by default, like showLoadingView; subclasses override them when needed.
	 */
	@Override
	public void showErrorView() {

	}

	@Override
	public void showLoadingView() {

	}

	@Override
	public void showProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(context, ResourceUtil.getStyleId(context, "quavedor_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(context, "quavedor_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView id_tv_loadingmsg = (TextView) progressDialog.findViewById(ResourceUtil.getId(context,
				"id_tv_loadingmsg"));
		id_tv_loadingmsg.setText(ResourceUtil.getStringId(context, "quavedor_loading"));
		// The context must be an Activity, or this cast throws ClassCastException; nothing is
		// shown while that activity is finishing.
		if (!((Activity) context).isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	public void showProgressDialog(String msg) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(context, ResourceUtil.getStyleId(context, "quavedor_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(context, "quavedor_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView id_tv_loadingmsg = (TextView) progressDialog.findViewById(ResourceUtil.getId(context,
				"id_tv_loadingmsg"));
		id_tv_loadingmsg.setText(msg);
		if (!((Activity) context).isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showToastRes(String msg) {
		// msg names a string resource, resolved through ResourceUtil before showing.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, msg)), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Follows the same sequence as the one-argument constructor, with style passed on to the
	 * ViewHolder.
	 */
	public BaseDialogView(Context context, int style) {
		this.context = context;
		initDialogWithStyle(context, style);
	}
	
	private void initDialogWithStyle(Context context, int style) {
		DialogManager.getInstance().pushOneDialogView(this);
		SHLog.i("LocalClassName:" + getClass().getName());
		dialogView = new ViewHolder(context, style);
		this.presenter = createPresenter();
		if (null != this.presenter) {
			this.presenter.attachView((V) this);
		}
		showDiglogView();
	}
}
