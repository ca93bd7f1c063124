package com.dorrevik.download;

/**
 * 下载状态监听接口
 * 
 */
public interface DownloadListener {


	/**
	 * 开启时
	 */
	public void onStart();

	/**
	 * 进度更新时
	 */
	public void onProgress(long progress, long max);

	/**
	 * 下载失败
	 * 
	 * @param message
	 */
	public void onFailure(String message);

}
