package com.dorrevik.download;

/**
 * 下载任务：地址、预计大小(字节)、保存路径
 */
public class DownloadTask {
    public String url;
    /**
     * Used only when the response gives no length; 0 or less skips the completeness check.
     */
    public long size;
    public String savePath;
}
