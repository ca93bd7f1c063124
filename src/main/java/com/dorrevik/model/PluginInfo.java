package com.dorrevik.model;

/**
 * 插件更新接口的返回：code==2000 且 status==1 时有可更新的插件(url, size)，updateType==1 为强制更新
 */
public class PluginInfo {
    private int code;
    private int status;
    private String url;
    private int updateType;
    private long size;

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only url and updateType have setters; the other fields stay as received.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getUpdateType() {
        return updateType;
    }

    /**
     * updateType can only be set to 1 here, never cleared.
     */
    public void setForceUpdate() {
        updateType = 1;
    }

    public long getSize() {
        return size;
    }
}
