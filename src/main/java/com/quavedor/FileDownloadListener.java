/*
 * Receives download progress percentages and a final success or failure result.
 */
package com.quavedor;

public interface FileDownloadListener {
  void onProgress(int percent);

  void onDownloadResult(boolean success);
}
