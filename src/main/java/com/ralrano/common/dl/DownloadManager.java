/*
 * Runs HTTP downloads one at a time on a single background thread and writes each one to its
 * target file. It can resume with a Range header and can rename the file to the server's file
 * name. addNewDownload counts pending tasks under the instance lock: it starts DownloadService
 * when the count leaves zero, and the last task to finish stops it. download posts progress,
 * success and failure to the RequestCallBack through a main-thread handler, so callbacks do not
 * run on the worker thread.
 */
package com.ralrano.common.dl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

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
 * 下载队列：任务依次在后台线程下载到目标文件，进度和结果在主线程通过 RequestCallBack 回调。
 * 队列中有任务时 DownloadService 保持运行。
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final Context mContext;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 队列中未完成的任务数 */
	private int mPending;

	DownloadManager(Context context) {
		mContext = context;
	}

	/**
	 * 加入一个下载任务。
	 *
	 * @param url 文件地址
	 * @param fileName 任务名称（用于日志）
	 * @param target 保存路径
	 * @param autoResume 目标文件已有部分内容时用 Range 续传
	 * @param autoRename 按服务器 Content-Disposition 给出的文件名保存在目标目录下
	 * @param callback 主线程回调
	 */
	public void addNewDownload(final String url, final String fileName, final String target,
			final boolean autoResume, final boolean autoRename, final RequestCallBack<File> callback)
			throws DbException {
		synchronized (this) {
			// The post-increment tests the old value, so only the task that takes the count from 0
			// to 1 starts the service.
			if (mPending++ == 0) {
				mContext.startService(new Intent(mContext, DownloadService.class));
			}
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, fileName, new File(target), autoResume, autoRename, callback);
				} finally {
					synchronized (DownloadManager.this) {
						if (--mPending == 0) {
							mContext.stopService(new Intent(mContext, DownloadService.class));
						}
					}
				}
			}
		});
	}

	private void download(String url, String fileName, File target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				postFailure(callback, new HttpException("cannot create " + dir, null));
				return;
			}
			// Resumes only when asked and the file exists; its length becomes the Range start, so
			// 1000 bytes on disk gives "bytes=1000-".
			long existing = (autoResume && target.exists()) ? target.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int status = conn.getResponseCode();
			// A 416 reply to a Range request means nothing lies past the existing bytes, so the
			// file is reported as finished without reading.
			if (status == 416 && existing > 0) {
				// 已下载完整
				postSuccess(callback, target, status);
				return;
			}
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				postFailure(callback, new HttpException(status, "HTTP " + status + " for " + fileName));
				return;
			}
			// A 200 reply means the server ignored the Range, so the file is rewritten from the
			// start instead of appended.
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			File file = autoRename ? renamed(target, conn) : target;
			long length = conn.getContentLength();
			// Example: 1000 bytes on disk and a 206 with Content-Length 500 give total 1500, with
			// current starting at 1000; an unknown length gives total -1.
			final long total = length < 0 ? -1 : (append ? existing + length : length);
			long current = append ? existing : 0;

			in = conn.getInputStream();
			// Bytes always go to target first; the renamed file only comes into being through the
			// rename after the loop.
			out = new FileOutputStream(target, append);
			byte[] buf = new byte[8192];
			int n;
			long lastPost = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				// Progress is posted at most about every 300 ms; lastPost starts at 0, so the
				// first chunk is reported at once.
				if (now - lastPost > 300) {
					lastPost = now;
					postLoading(callback, total, current);
				}
			}
			out.flush();
			// If the rename fails, the download keeps the target name and that file is reported.
			if (!file.equals(target) && !target.renameTo(file)) {
				file = target;
			}
			// A final progress post reports the complete count, which the throttled posts may have
			// missed.
			postLoading(callback, total, current);
			postSuccess(callback, file, status);
		} catch (IOException e) {
			Log.e(TAG, "download " + fileName + " failed: " + e);
			postFailure(callback, new HttpException(e.toString(), e));
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 按 Content-Disposition 中的 filename 取保存文件；没有时仍用 target */
	private static File renamed(File target, HttpURLConnection conn) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			int i = disposition.indexOf("filename=");
			if (i >= 0) {
				// Example: attachment; filename="report.pdf" becomes report.pdf; the 9 skips past
				// "filename=".
				String name = disposition.substring(i + 9).replace("\"", "").trim();
				// getName strips any directory part, so "a/b.pdf" is saved as b.pdf inside the
				// target's folder.
				name = new File(name).getName();
				if (name.length() > 0) {
					return new File(target.getParentFile(), name);
				}
			}
		}
		return target;
	}

	private void postLoading(final RequestCallBack<File> callback, final long total, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
	}

	private void postSuccess(final RequestCallBack<File> callback, final File file, final int status) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new ResponseInfo<File>(file, status));
			}
		});
	}

	private void postFailure(final RequestCallBack<File> callback, final HttpException error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(error, error.getMessage());
			}
		});
	}
}
