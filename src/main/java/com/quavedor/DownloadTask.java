package com.quavedor;

/**
 * 下载任务：url下载到path目录下的name文件，contentLen为总长度（0表示未知），completedLen为已下载长度
 */
public class DownloadTask {
  private String url;
  private String path;
  private String name;
  private long contentLen;
  private long completedLen;

  /**
   * Both lengths start at 0: total unknown, nothing downloaded yet.
   */
  public DownloadTask(String url, String path, String name) {
    this.url = url;
    this.path = path;
    this.name = name;
  }

  public String getUrl() {
    return this.url;
  }

  public String getPath() {
    return this.path;
  }

  public String getName() {
    return this.name;
  }

  public long getContentLen() {
    return this.contentLen;
  }

  public void setContentLen(long contentLen) {
    this.contentLen = contentLen;
  }

  public long getCompletedLen() {
    return this.completedLen;
  }

  public void setCompletedLen(long completedLen) {
    this.completedLen = completedLen;
  }
}
