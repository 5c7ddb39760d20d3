// Stand-in for the file-storage SDK's upload tool: sends the file's bytes to the stand-in
// backend (POST http://files.learnhub.example/upload/?name=<file name>, answer {"key","url"}) on
// a worker thread and reports to the UploadListener on the main thread.
package com.qiniu.qbox.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUploadTools {

	private static final String TAG = "QiNiuUploadTools";
	private static final String UPLOAD_URL = "http://files.learnhub.example/upload/?name=";

	private static final int ERROR_FILE = -1;
	private static final int ERROR_NETWORK = -2;
	private static final int ERROR_RESPONSE = -3;

	private final String mFilePath;
	private final UploadListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public QiNiuUploadTools(String filePath, UploadListener listener) {
		mFilePath = filePath;
		mListener = listener;
	}

	/**
	 * 开始上传, 立即返回
	 */
	public void upload() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				doUpload();
			}
		}, TAG).start();
	}

	private void doUpload() {
		File file = mFilePath == null ? null : new File(mFilePath);
		if (file == null || !file.isFile() || !file.canRead()) {
			Log.e(TAG, "cannot read " + mFilePath);
			postError(ERROR_FILE);
			return;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL(UPLOAD_URL + URLEncoder.encode(file.getName(), "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			long total = file.length();
			conn.setFixedLengthStreamingMode(total);

			OutputStream out = conn.getOutputStream();
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			long sent = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				sent += n;
				int percent = total == 0 ? 100 : (int) (sent * 100 / total);
				if (percent != lastPercent) {
					lastPercent = percent;
					postProgress(percent);
				}
			}
			out.close();
			in.close();
			in = null;
			if (lastPercent != 100) {
				postProgress(100);
			}

			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				Log.e(TAG, "upload " + file.getName() + ": HTTP " + status);
				postError(status);
				return;
			}
			JSONObject json = new JSONObject(readAll(conn.getInputStream()));
			final String key = json.getString("key");
			final String refUrl = json.getString("url");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onCompleted(key, refUrl);
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, "bad answer: " + e);
			postError(ERROR_RESPONSE);
		} catch (IOException e) {
			Log.e(TAG, "upload failed: " + e);
			postError(ERROR_NETWORK);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postProgress(final int percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onProgress(percent);
			}
		});
	}

	private void postError(final int errorCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onError(errorCode);
			}
		});
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
