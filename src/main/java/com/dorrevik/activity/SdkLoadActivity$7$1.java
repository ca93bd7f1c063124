package com.dorrevik.activity;

import android.widget.Toast;

final class SdkLoadActivity$7$1 implements Runnable {
	final SdkLoadActivity$7 parent;

	SdkLoadActivity$7$1(SdkLoadActivity$7 parent) {
		super();
		this.parent = parent;
	}

	public final void run() {
		Toast.makeText(parent.activity, "下载的插件和当前Sdk不兼容!",
				Toast.LENGTH_SHORT).show();
	}
}
