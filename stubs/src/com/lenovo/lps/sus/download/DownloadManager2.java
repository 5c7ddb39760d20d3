// Stand-in for the update SDK's DownloadManager2: runs one DownloadThread and hands its reports to
// the owner's Listener on the thread that created the manager (through DownloadHandler).
package com.lenovo.lps.sus.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.File;

public class DownloadManager2 {

	/** 下载进度、安装和结果, 在创建DownloadManager2的线程回调 */
	public interface Listener {

		/** 可以显示给用户的进度 */
		void updateProgress(int percent);

		void onProgress(String tag, int percent, long totalSize, long currentSize, String downloadType);

		/** 可以提示用户安装 */
		void onInstallReady();

		/** msg.obj为下载完成的文件路径 */
		void onInstall(Message msg);

		/** 下载未完成 */
		void onResult(boolean cancelled);
	}

	final Listener listener;
	final String tag;
	private final Context mContext;
	private final DownloadHandler mHandler;

	/**
	 * 须在有Looper的线程(如主线程)创建
	 */
	public DownloadManager2(Context context, String tag, Listener listener) {
		mContext = context.getApplicationContext();
		this.tag = tag;
		this.listener = listener;
		mHandler = new DownloadHandler(this);
	}

	/**
	 * 开始下载url到dir/fileName, 已下载的部分续传
	 */
	public void start(String url, long fileSize, File dir, String fileName) {
		new DownloadThread(mContext, 0, tag, url, fileSize, dir, fileName, null, new DownloadListener() {

			@Override
			public void onProgressUpdate(long downloadedSize, long fileSize, String downloadType, boolean starting) {
				Message msg = mHandler.obtainMessage(1);
				Bundle data = new Bundle();
				data.putInt("progress", fileSize > 0 ? (int) (downloadedSize * 100 / fileSize) : 0);
				data.putLong("filesize", fileSize);
				data.putLong("downloadsize", downloadedSize);
				data.putString("downloadType", downloadType);
				msg.setData(data);
				msg.sendToTarget();
			}

			@Override
			public void onProgress(String path, int failedCount, long downloadTime, long downloadSize,
					String downloadType, long initialLocalFileSize) {
				mHandler.obtainMessage(2, path).sendToTarget();
			}

			@Override
			public void onResult(boolean cancelled) {
				mHandler.obtainMessage(3, Boolean.valueOf(cancelled)).sendToTarget();
			}
		}).start();
	}
}
