package com.quavedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quavedor.util.SHLog;

import java.io.File;

/**
 * 强制更新：下载更新包，校验包名和MD5后交给系统安装；下载或校验失败时回调false
 */
public class GameUpdater {
  private static final String APK_NAME = "update.apk";
  private Activity activity;
  private UpdateFileInfo updateFileInfo;

  public GameUpdater(Activity activity, UpdateFileInfo updateFileInfo) {
    this.activity = activity;
    this.updateFileInfo = updateFileInfo;
  }

  /** 更新包的下载目录（系统安装器可以读取） */
  public static File getUpdateDir(Context context) {
    return new File(context.getExternalCacheDir(), "update");
  }

  public void updateGame(final BoolCallback callback) {
    final File apk = new File(getUpdateDir(activity), APK_NAME);
    // Drops any leftover package so a stale file is never checked or installed.
    apk.delete();
    // The download result may arrive off the main thread. startActivity and the callback are
    // posted back to it.
    final Handler handler = new Handler(Looper.getMainLooper());
    DownloadTask task = new DownloadTask(updateFileInfo.getUrl(), apk.getParent(), APK_NAME);
    new FileDownloader().downLoad(task, false, new FileDownloadListener() {
      @Override
      public void onProgress(int percent) {
        SHLog.i("update download " + percent + "%");
      }

      @Override
      public void onDownloadResult(boolean success) {
        // The package is only checked when the download succeeded. Any result other than AllSAME
        // counts as failure.
        final boolean passed = success && new UpdatePackageChecker().compare(activity, apk.getPath(),
            updateFileInfo.getMd5()) == UpdatePackageChecker.CompareResult.AllSAME;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (passed) {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(UpdateFileProvider.getUri(activity, apk), "application/vnd.android.package-archive");
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              activity.startActivity(intent);
            }
            // Runs in both cases. true means only that the installer was started.
            callback.callback(passed);
          }
        });
      }
    });
  }
}
