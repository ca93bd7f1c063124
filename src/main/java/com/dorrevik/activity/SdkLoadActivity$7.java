package com.dorrevik.activity;

import android.text.SpannableString;
import android.text.Spanned;

import com.dorrevik.download.DownloadListener;
import com.dorrevik.model.PluginInfo;
import com.dorrevik.util.ApkUtils;
import com.dorrevik.util.PluginUtils;
import com.dorrevik.util.SdkLoader;

import java.io.File;

final class SdkLoadActivity$7 implements DownloadListener {
	final SdkLoadActivity activity;
	final PluginInfo info;
	final File pluginFileRoot;

	SdkLoadActivity$7(SdkLoadActivity activity, PluginInfo info, File pluginFileRoot) {
		super();
		this.activity = activity;
		this.info = info;
		this.pluginFileRoot = pluginFileRoot;
	}

	@Override
	public final void onStart() {
		activity.showInitMessage(activity.getString(activity.getResourceId("dcn_update_plugin_progress", "string"),
				Float.valueOf(0.0F)));
	}

	@Override
	public final void onProgress(long progress, long max) {
		activity.showInitMessage(activity.getString(activity.getResourceId("dcn_update_plugin_progress", "string"),
				Float.valueOf(progress * 100.0F / max)));
		if (progress < max) {
			return;
		}
		// 下载完成，检查插件与框架是否兼容，兼容则替换现有插件
		File downApk = new File(pluginFileRoot, ApkUtils.md5Text(info.getUrl()));
		if (PluginUtils.checkPlugin(activity, downApk.getAbsolutePath()) != PluginUtils.CheckResult.SUCCESS) {
			downApk.delete();
			activity.runOnUiThread(new SdkLoadActivity$7$1(this));
		} else {
			downApk.renameTo(new File(pluginFileRoot, SdkLoader.APK_NAME));
		}
		if (info.getUpdateType() == 1) {
			activity.proceedAfterDelay();
		}
	}

	@Override
	public final void onFailure(String message) {
		SpannableString text = new SpannableString(message + "，点击重试");
		text.setSpan(new SdkLoadActivity$7$2(this), message.length() + 1, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		activity.showInitMessage(text);
	}
}
