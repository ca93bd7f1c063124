package com.quavedor;

public interface DownloadListener2 {
  void onProgress(int paramInt);

  void onDownloadResult(boolean paramBoolean);
}
