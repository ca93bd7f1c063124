package com.quavedor;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtil {
  public static String getApplicationId(Context context) {
    // Package name of the running app, not of a downloaded package.
    return context.getPackageName();
  }

  /** apk文件的包名，不是有效的apk时返回null */
  public static String getApkApplicationId(Context context, String apkPath) {
    // Flags 0 ask only for basic package info.
    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    return info == null ? null : info.packageName;
  }
}
