package com.dorrevik.activity;

import com.dorrevik.Dorrevik;

final class SdkLoadActivity$8 implements Runnable {
	final SdkLoadActivity activity;

	SdkLoadActivity$8(SdkLoadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		Dorrevik.getInstance().init(activity, activity.merchantId, activity.appId, activity.appKey,
				activity.serverSeqNum, new SdkLoadActivity$8$1(this));
	}
}
