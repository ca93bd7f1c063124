package com.dorrevik.activity;

import android.content.Intent;
import android.text.TextUtils;

final class SdkLoadActivity$8$1 implements SdkLoadActivity.LoadListener {
	final SdkLoadActivity$8 parent;

	SdkLoadActivity$8$1(SdkLoadActivity$8 parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onInitSuccess() {
		// 启动游戏(CP_ACTIVITY)，由CPINFO启动时回到启动方
		if (!TextUtils.isEmpty(parent.activity.cpActivity)) {
			Intent intent = new Intent();
			intent.setClassName(parent.activity, parent.activity.cpActivity);
			parent.activity.startActivity(intent);
		}
		parent.activity.finish();
	}

	@Override
	public final void onInitFailed(String message) {
		parent.activity.showInitMessage(message);
	}
}
