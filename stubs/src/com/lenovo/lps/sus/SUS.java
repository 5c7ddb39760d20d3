// Stand-in for the update SDK's SUS: asks the stand-in backend for the app's newest version
// (GET http://files.learnhub.example/sus/version/?appkey=<key>, answer
// {"version_code","version_name","url"}) and, when it is newer than the running version,
// downloads the package through DownloadThread and offers it for installation.
package com.lenovo.lps.sus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lps.sus.control.SystemBusy;
import com.lenovo.lps.sus.device.DeviceIdentity;
import com.lenovo.lps.sus.device.Logger;
import com.lenovo.lps.sus.device.NetworkState;
import com.lenovo.lps.sus.device.StorageUtils;
import com.lenovo.lps.sus.download.DownloadManager2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SUS {

	private static final String TAG = "SUS";
	private static final String VERSION_URL = "http://files.learnhub.example/sus/version/?appkey=";

	private static volatile boolean sStarted = false;

	public static void setDebugModeFlag(boolean debug) {
		Logger.setDebugMode(debug);
	}

	/**
	 * @return 检查或下载正在进行
	 */
	public static boolean isVersionUpdateStarted() {
		return sStarted;
	}

	/**
	 * 在后台检查新版本, 有新版本时下载并提示安装; 立即返回
	 * @param versionCode 正在运行的版本号
	 */
	public static synchronized void AsyncStartVersionUpdateByAppKey(Context context, final String appKey,
			final int versionCode, final String channel) {
		if (sStarted) {
			return;
		}
		if (TextUtils.isEmpty(appKey)) {
			Logger.error(TAG, "no app key, no update check");
			return;
		}
		sStarted = true;
		final Context app = context.getApplicationContext();
		DeviceIdentity.initIdentity(app);
		NetworkState.init(app);
		SystemBusy.init(app);
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkVersion(app, appKey, versionCode, channel);
			}
		}, "SUSVersionCheck").start();
	}

	private static void checkVersion(final Context app, String appKey, int versionCode, String channel) {
		Logger.info(TAG, "check " + appKey + " (channel " + channel + ", version " + versionCode + ") for "
				+ DeviceIdentity.getDeviceType() + DeviceIdentity.getDeviceId());
		try {
			JSONObject json = new JSONObject(get(VERSION_URL + URLEncoder.encode(appKey, "UTF-8")));
			int newCode = json.getInt("version_code");
			final String url = json.getString("url");
			if (newCode <= versionCode) {
				Logger.info(TAG, "up to date: " + versionCode);
				finish();
				return;
			}
			Logger.info(TAG, "new version " + json.optString("version_name") + " (" + newCode + ")");
			final long size = contentLength(url);
			if (size <= 0) {
				Logger.error(TAG, "unknown size of " + url);
				finish();
				return;
			}
			if (!StorageUtils.isStorageAvailable()) {
				Logger.error(TAG, "no storage for the package");
				finish();
				return;
			}
			Logger.info(TAG, "storage " + StorageUtils.getStorageSize() + "KB");
			final File dir = new File(StorageUtils.getStoragePath(), "Android/data/" + app.getPackageName() + "/files/sus");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				Logger.error(TAG, "cannot create " + dir);
				finish();
				return;
			}
			final String fileName = appKey + "_" + newCode + ".apk";
			// DownloadManager2 须在主线程创建, 回调也在主线程
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new DownloadManager2(app, TAG, new UpdateListener(app)).start(url, size, dir, fileName);
				}
			});
		} catch (IOException e) {
			Logger.error(TAG, "version check failed: " + e);
			finish();
		} catch (JSONException e) {
			Logger.error(TAG, "bad version answer: " + e);
			finish();
		}
	}

	private static void finish() {
		DeviceIdentity.unregisterWifiReceiver();
		sStarted = false;
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 文件大小: 只请求第一个字节, 从Content-Range读总长; 服务器不支持Range时读Content-Length
	 */
	private static long contentLength(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Range", "bytes=0-0");
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_PARTIAL) {
				String range = conn.getHeaderField("Content-Range");
				int slash = range == null ? -1 : range.lastIndexOf('/');
				if (slash < 0 || "*".equals(range.substring(slash + 1).trim())) {
					return -1;
				}
				return Long.parseLong(range.substring(slash + 1).trim());
			} else if (status == HttpURLConnection.HTTP_OK) {
				return conn.getContentLengthLong();
			}
			return -1;
		} catch (NumberFormatException e) {
			return -1;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载结束后打开安装界面
	 */
	private static class UpdateListener implements DownloadManager2.Listener {

		private final Context mContext;

		UpdateListener(Context context) {
			mContext = context;
		}

		@Override
		public void updateProgress(int percent) {
			Logger.info(TAG, "downloading " + percent + "%");
		}

		@Override
		public void onProgress(String tag, int percent, long totalSize, long currentSize, String downloadType) {
			Logger.info(tag, downloadType + " " + currentSize + "/" + totalSize);
		}

		@Override
		public void onInstallReady() {
			Logger.info(TAG, "package ready");
		}

		@Override
		public void onInstall(Message msg) {
			String path = (String) msg.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				Logger.error(TAG, "cannot install " + path + ": " + e);
			}
			finish();
		}

		@Override
		public void onResult(boolean cancelled) {
			Logger.warn(TAG, cancelled ? "download cancelled" : "download failed");
			finish();
		}
	}
}
