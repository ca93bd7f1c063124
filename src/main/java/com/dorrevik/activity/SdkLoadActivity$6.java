package com.dorrevik.activity;

import android.util.Log;

import com.dorrevik.lib.http.HttpError;
import com.dorrevik.lib.http.Result;

final class SdkLoadActivity$6 implements Result.ErrorListener {
	final SdkLoadActivity activity;

	SdkLoadActivity$6(SdkLoadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onError(HttpError error) {
		Log.d("dorrevik-shell", "getPluginUpdate error", error);
		activity.proceedAfterDelay();
	}
}
