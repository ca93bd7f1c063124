package com.dorrevik.activity;

final class SdkLoadActivity$7$2$1 implements Runnable {
	final SdkLoadActivity$7$2 parent;

	SdkLoadActivity$7$2$1(SdkLoadActivity$7$2 parent) {
		super();
		this.parent = parent;
	}

	public final void run() {
		parent.parent.activity.downloadPlugin(parent.parent.info);
	}
}
