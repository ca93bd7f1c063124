package com.dorrevik.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dorrevik.lib.http.image.util.BitmapSampler;

import java.io.File;

final class SdkLoadActivity$3 implements Runnable {
	final SdkLoadActivity activity;
	final ImageView view;
	final File file;

	SdkLoadActivity$3(SdkLoadActivity activity, ImageView view, File file) {
		super();
		this.activity = activity;
		this.view = view;
		this.file = file;
	}

	@Override
	public final void run() {
		int viewWidth = view.getMeasuredWidth();
		int viewHeight = view.getMeasuredHeight();
		Bitmap bm = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			opts.inSampleSize = BitmapSampler.calculateInSampleSize(opts, viewWidth, viewHeight);
			opts.inDensity = 320;
			opts.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
			opts.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (bm != null) {
			view.setImageBitmap(bm);
		}
	}
}
