// Stand-in for the update SDK's DownloadListener: what a DownloadThread reports, on its own
// thread.
package com.lenovo.lps.sus.download;

public interface DownloadListener {

	/**
	 * 已下载的字节数
	 * @param starting 下载开始时的第一次回调
	 */
	void onProgressUpdate(long downloadedSize, long fileSize, String downloadType, boolean starting);

	/**
	 * 文件已完整下载到path
	 */
	void onProgress(String path, int failedCount, long downloadTime, long downloadSize,
			String downloadType, long initialLocalFileSize);

	/**
	 * 下载未完成(失败或被取消)
	 */
	void onResult(boolean cancelled);
}
