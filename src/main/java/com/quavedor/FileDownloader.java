/*
 * Downloads a URL into a file named by a DownloadTask, starting a new thread for each call, and
 * reports progress and the result to the listener from that thread. The task is updated in place.
 * Its content length is filled on a first download and its completed length grows with each write,
 * so calling again with the same task and isresume true continues from where writing stopped. The
 * cancelled flag ends the read loop, and a cancelled download reports no result.
 */
package com.quavedor;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader
{
  private boolean cancelled;
  /**
   * Bytes already written when the current download began, used to scale the percentage on resume.
   */
  private int completedOffset = 0;

  public void downLoad(DownloadTask task, boolean isresume, FileDownloadListener listener) {
    (new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          byte[] buffer = new byte[8192];
          RandomAccessFile fos = null;
          HttpURLConnection conn = null;
          BufferedInputStream bis = null;
          try {
            File f = new File(task.getPath());
            if (!f.exists())
            {
              f.mkdirs();
            }
            File file = new File(task.getPath() + "/" + task.getName());
            fos = new RandomAccessFile(file, "rwd");
            URL url = new URL(task.getUrl());
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("GET");
            // A content length of 0 marks a fresh download, and a missing header leaves it at 0.
            if (task.getContentLen() == 0L) {
              String content_len = conn.getHeaderField("content-length");
              task.setContentLen(content_len == null ? 0L : Long.parseLong(content_len));
            } else {
              // resume: request only the part not downloaded yet
              conn.setRequestProperty("Range", "bytes=" + task.getCompletedLen() + "-" + task.getContentLen());
            } 
            // Writing starts after the bytes already saved, so a resumed download appends instead
            // of overwriting.
            fos.seek(task.getCompletedLen());
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());
            long oldtimeinmillis = System.currentTimeMillis();
            FileDownloader.this.completedOffset = (int)task.getCompletedLen();
            int len = 0;
            while (!FileDownloader.this.cancelled && (len = bis.read(buffer)) != -1) {

              fos.write(buffer, 0, len);
              task.setCompletedLen(task.getCompletedLen() + len);

              int current = (int)task.getCompletedLen();

              long newtimeinmillis = System.currentTimeMillis();

              int percent = 0;
              // progress is reported at most every 200 ms
              if (newtimeinmillis - oldtimeinmillis > 200L && conn.getHeaderField("content-length") != null) {

                oldtimeinmillis = newtimeinmillis;
                if (isresume) {
                  // On resume the response length covers only the requested range, so the saved
                  // offset is added. With 4,000,000 bytes saved, a 6,000,000 header and 7,000,000
                  // now done, the result is 70.
                  percent = (int)(current * 100.0F / (FileDownloader.this.completedOffset + Long.parseLong(conn.getHeaderField("content-length"))));
                } else {
                  percent = (int)(current * 100.0F / Long.parseLong(conn.getHeaderField("content-length")));
                } 
                if (listener != null)
                {
                  listener.onProgress(percent);
                }
              } 
            } 
            // len is -1 only when the stream ended, so a cancelled loop skips the success report.
            if (len == -1) {
              listener.onDownloadResult(true);
            } 
            return;
          } catch (IOException e) {
            listener.onDownloadResult(false);
            e.printStackTrace();
            Log.i("SHLog", e.toString());
          } finally {
            try {
              if (fos != null) fos.close();
              if (bis != null) bis.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
          }
        }
      })).start();
  }
}
