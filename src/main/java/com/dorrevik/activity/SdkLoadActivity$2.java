package com.dorrevik.activity;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class SdkLoadActivity$2 implements ViewTreeObserver.OnGlobalLayoutListener {
	final SdkLoadActivity activity;
	final LinearLayout layout;
	final ImageView view;

	SdkLoadActivity$2(SdkLoadActivity activity, LinearLayout layout, ImageView view) {
		super();
		this.activity = activity;
		this.layout = layout;
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {
		int topMargin = layout.getHeight();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.topMargin = topMargin;
		view.setLayoutParams(lp);
		if (Build.VERSION.SDK_INT >= 16) {
			this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
