package com.quavedor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

public class ProgressDialogUtil {
	private static Dialog progressDialog;
	private static Activity currentActivity;

	public static void Destroy() {
		progressDialog = null;
	}

	public static void dismiss() {
		if ((progressDialog != null) && (currentActivity != null)) {
			progressDialog.dismiss();
		}
	}

	public static void show(Activity th, String tip) {
		if ((progressDialog != null) && (th != currentActivity) &&
				(progressDialog.isShowing())) {
			progressDialog.dismiss();
		}

		if ((progressDialog == null) || (th != currentActivity)) {
			currentActivity = th;
			progressDialog = new Dialog(currentActivity, ResourceUtil.getStyleId(th, "quavedor_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(th, "quavedor_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView loadingText = (TextView) progressDialog.findViewById(ResourceUtil.getId(th, "id_tv_loadingmsg"));
			loadingText.setText(tip);
		}

		if ((progressDialog != null) && (th == currentActivity)) {
			TextView loadingText = (TextView) progressDialog.findViewById(ResourceUtil.getId(th, "id_tv_loadingmsg"));
			loadingText.setText(tip);
		}
		th.runOnUiThread(new Runnable() {
			public void run() {
				ProgressDialogUtil.progressDialog.show();
			}
		});
	}
}
