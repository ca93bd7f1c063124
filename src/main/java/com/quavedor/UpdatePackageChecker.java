/*
 * Checks a downloaded APK against the running app by package id and by an MD5 of the whole APK
 * file. That hash is compared with an expected value passed through recoverMD5, and one of three
 * results is returned.
 */
package com.quavedor;

import android.content.Context;

import com.dorrevik.util.ApkUtils;
import com.quavedor.util.SHLog;

import java.io.File;

public class UpdatePackageChecker {
  public CompareResult compare(Context context, String updateFilePath, String MD5) {
    String packageName = PackageUtil.getApplicationId(context);
    String updatePackageName = PackageUtil.getApkApplicationId(context, updateFilePath);
    String apkSignMD5 = ApkUtils.md5File(new File(updateFilePath));
    String curMD5 = recoverMD5(MD5);

    SHLog.d("包名 = " + packageName + "更新包名" + updatePackageName + "签名=" + apkSignMD5 + "更新签名" + curMD5);

    // Same package and matching hash gives AllSAME, same package with another hash gives
    // SIGN_DIFFERENT, and a different package gives APPID_DIFFERENT whatever the hash.
    if (!packageName.equals(updatePackageName) || !apkSignMD5.equals(curMD5)) {
      if (packageName.equals(updatePackageName) && !apkSignMD5.equals(curMD5)) {
        return CompareResult.SIGN_DIFFERENT;
      }
      return CompareResult.APPID_DIFFERENT;
    } 
    return CompareResult.AllSAME;
  }

  // keeps every character at an even index
  public String recoverMD5(String code) {
    String md5 = new String();
    int maxLen = code.length();
    for (int i = 0; i < maxLen; i += 2) {
      md5 = md5 + code.charAt(i);
    }
    return md5;
  }

  public enum CompareResult {
    SIGN_DIFFERENT,
    APPID_DIFFERENT,
    AllSAME;
  }
}
