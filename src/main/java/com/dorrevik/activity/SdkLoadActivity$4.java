package com.dorrevik.activity;

final class SdkLoadActivity$4 implements Runnable {
	final SdkLoadActivity activity;
	final CharSequence sequence;

	SdkLoadActivity$4(SdkLoadActivity activity, CharSequence sequence) {
		super();
		this.activity = activity;
		this.sequence = sequence;
	}

	@Override
	public final void run() {
		activity.initMsgView.setText(sequence);
	}
}
