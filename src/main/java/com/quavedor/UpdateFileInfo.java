/*
 * Holds the download URL and MD5 string for an update file, set and read through plain accessors.
 */
package com.quavedor;

public class UpdateFileInfo {
  private String url;
  private String md5;

  public String getMd5() {
    return this.md5;
  }

  public String getUrl() {
    return this.url;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
