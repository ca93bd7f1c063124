package com.dorrevik.activity;

import android.text.style.ClickableSpan;
import android.view.View;

final class SdkLoadActivity$7$2 extends ClickableSpan {
	final SdkLoadActivity$7 parent;

	SdkLoadActivity$7$2(SdkLoadActivity$7 parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onClick(View widget) {
		parent.activity.showInitMessage(parent.activity.getString(parent.activity.getResourceId("dcn_update_plugin_progress", "string"),
						Float.valueOf(0.0F)));
		widget.postDelayed(new SdkLoadActivity$7$2$1(this), 500L);
	}
}
