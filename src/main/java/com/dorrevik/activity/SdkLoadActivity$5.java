package com.dorrevik.activity;

import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.lib.http.Result;
import com.dorrevik.model.PluginInfo;
import com.dorrevik.util.PluginUtils;

import java.io.File;

@SuppressWarnings("rawtypes")
final class SdkLoadActivity$5 implements Result.Listener {
	final SdkLoadActivity activity;

	SdkLoadActivity$5(SdkLoadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onResult(Object response) {
		PluginInfo pluginInfo = (PluginInfo) response;
		if (pluginInfo == null || pluginInfo
				.getCode() != 2000 || pluginInfo.getStatus() != 1 || TextUtils
				.isEmpty(pluginInfo.getUrl())) {
			activity.proceedAfterDelay();
			return;
		}
		if (pluginInfo.getUpdateType() != 1) {
			File file = new File(activity.getFilesDir().getParentFile(), "dorrevik");
			String path = new File(file, "dorrevik.apk").getAbsolutePath();
			if (PluginUtils.checkPlugin(activity, path) != PluginUtils.CheckResult.SUCCESS) {
				Log.e("dorrevik-shell", "\u5F53\u524D\u63D2\u4EF6\u4E0E\u6846\u67B6\u4E0D\u517C\u5BB9\uFF0C\u4FEE\u6539\u4E3A\u5F3A\u5236\u66F4\u65B0");
				pluginInfo.setForceUpdate();
			}
		}
		activity.downloadPlugin(pluginInfo);
		if (pluginInfo.getUpdateType() == 1) {
			return;
		}
		activity.proceedAfterDelay();
	}

	private void handlePluginInfo(PluginInfo pluginInfo) {
		if (pluginInfo == null) {
			activity.proceedAfterDelay();
			return;
		}
		// 合法校验
		if (pluginInfo.getCode() != 2000 || pluginInfo.getStatus() != 1
				|| TextUtils.isEmpty(pluginInfo.getUrl())) {
			// 没有获得可更新的插件
			activity.proceedAfterDelay();
			return;
		}
		if (pluginInfo.getUpdateType() != 1) {
			// 判断已有插件与当前shell是否兼容
			File pluginFileRoot = new File(activity.getFilesDir().getParentFile(),
					"dorrevik");
			File pluginApkFile = new File(pluginFileRoot, "dorrevik.apk");
			String filePath = pluginApkFile.getAbsolutePath();
			if (PluginUtils.checkPlugin(activity, filePath) != PluginUtils.CheckResult.SUCCESS) {
				Log.e("dorrevik-shell", "当前插件与框架不兼容，修改为强制更新");
				pluginInfo.setForceUpdate();
			}
		}
		activity.downloadPlugin(pluginInfo);
		if (pluginInfo.getUpdateType() == 1) {
			return;
		}
		activity.proceedAfterDelay();
	}
}
