/*
 * Keeps one shared loading dialog bound to the activity that last showed it, rebuilding it when
 * the activity changes and updating its message on each show.
 */
package com.quavedor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

public class ProgressDialogUtil {
	private static Dialog progressDialog;
	private static Activity currentActivity;

	/**
	 * Drops the reference without dismissing; currentActivity is kept, so the next show rebuilds
	 * the dialog.
	 */
	public static void Destroy() {
		progressDialog = null;
	}

	public static void dismiss() {
		if ((progressDialog != null) && (currentActivity != null)) {
			progressDialog.dismiss();
		}
	}

	public static void show(Activity activity, String tip) {
		// A dialog still showing in another activity is closed before it is replaced.
		if ((progressDialog != null) && (activity != currentActivity) &&
				(progressDialog.isShowing())) {
			progressDialog.dismiss();
		}

		if ((progressDialog == null) || (activity != currentActivity)) {
			currentActivity = activity;
			progressDialog = new Dialog(currentActivity, ResourceUtil.getStyleId(activity, "quavedor_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(activity, "quavedor_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView loadingText = progressDialog.findViewById(ResourceUtil.getId(activity, "id_tv_loadingmsg"));
			loadingText.setText(tip);
		}

		// Runs after a rebuild too, since currentActivity now matches, so the message is always
		// refreshed.
		if ((progressDialog != null) && (activity == currentActivity)) {
			TextView loadingText = progressDialog.findViewById(ResourceUtil.getId(activity, "id_tv_loadingmsg"));
			loadingText.setText(tip);
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ProgressDialogUtil.progressDialog.show();
			}
		});
	}
}
