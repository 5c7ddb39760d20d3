/*
 * A started service with no work of its own, which keeps the process running while downloads are
 * queued; it also holds the single DownloadManager in a static field.
 */
package com.ralrano.common.dl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载队列所在的服务：队列中有下载时保持运行，使应用退到后台时下载不被中断；
 * 队列清空后由 DownloadManager 停止。
 */
public class DownloadService extends Service {

	private static DownloadManager sDownloadManager;

	/**
	 * 全局唯一的下载队列
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (sDownloadManager == null) {
			sDownloadManager = new DownloadManager(context.getApplicationContext());
		}
		return sDownloadManager;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
