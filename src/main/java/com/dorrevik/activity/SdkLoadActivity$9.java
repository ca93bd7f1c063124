package com.dorrevik.activity;

import android.content.DialogInterface;

final class SdkLoadActivity$9 implements DialogInterface.OnClickListener {
	final SdkLoadActivity activity;

	SdkLoadActivity$9(SdkLoadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
