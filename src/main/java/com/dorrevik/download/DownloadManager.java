package com.dorrevik.download;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台下载文件。回调在下载线程：onStart，onProgress(已下载, 总大小)，
 * 全部下载完成时 onProgress(总大小, 总大小)；出错时 onFailure
 */
public final class DownloadManager {
    private static final int TIMEOUT = 15000;
    private static DownloadManager instance;
    /**
     * A single thread runs downloads one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(final DownloadTask task, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Called before connecting, so onFailure can follow onStart.
                listener.onStart();
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(task.url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Only 200 counts as success; any other code fails without reading the
                        // body.
                        listener.onFailure("下载失败(" + code + ")");
                        return;
                    }
                    // getContentLength is -1 when the length is unknown, so task.size is used; if
                    // both are 0, progress is never reported mid-download and the size check is
                    // skipped.
                    long max = conn.getContentLength() > 0 ? conn.getContentLength() : task.size;
                    in = conn.getInputStream();
                    out = new FileOutputStream(new File(task.savePath));
                    byte[] buffer = new byte[8192];
                    long progress = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        progress += read;
                        // Only values below max are reported, so (max, max) is sent once, after
                        // the size check.
                        if (progress < max) {
                            listener.onProgress(progress, max);
                        }
                    }
                    // Closed before the size check so the file is complete on disk; nulling it
                    // keeps finally from closing it twice.
                    out.close();
                    out = null;
                    if (max > 0 && progress != max) {
                        // The partial file stays at savePath.
                        listener.onFailure("下载不完整");
                        return;
                    }
                    // Total reported as both values, e.g. 1048576 and 1048576.
                    listener.onProgress(progress, progress);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onFailure("下载失败");
                } finally {
                    close(in);
                    close(out);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
