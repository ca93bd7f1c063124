package com.client.DownloadPicUtil;

import android.graphics.Bitmap;

/**
 * Callback that receives a bitmap once it is ready.
 */
public interface DownLoadPostHandler {
    void PostHandler(Bitmap bit);
}
