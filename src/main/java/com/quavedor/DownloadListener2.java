package com.quavedor;

public interface DownloadListener2 {
  void onProgress(int percent);

  void onDownloadResult(boolean success);
}
