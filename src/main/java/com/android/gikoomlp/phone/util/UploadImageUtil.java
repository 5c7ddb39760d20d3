/*
 * Copies an image stream to a cache file, uploads it, and deletes the file once the upload ends
 * either way. Errors while saving or uploading only show a toast; the handler is told only about
 * success.
 */
package com.android.gikoomlp.phone.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.qiniu.qbox.net.QiNiuUploadTools;
import com.qiniu.qbox.net.UploadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把图片数据存为本地文件后上传到文件存储；成功时向 handler 发送 what 为 5、
 * data 中 "image_url" 为图片地址的消息。
 */
public class UploadImageUtil {

	private static final String TAG = "UploadImageUtil";
	/** 上传成功的消息 */
	private static final int MSG_UPLOADED = 5;
	private static final String KEY_IMAGE_URL = "image_url";

	private final Context mContext;
	private final Handler mHandler;

	public UploadImageUtil(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 把图片流写到缓存目录再上传
	 */
	public void change2Local(InputStream in) {
		// A timestamped name in the app cache directory gives each call its own file, which the
		// upload listener later deletes.
		File file = new File(mContext.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			Log.e(TAG, "save image failed: " + e);
			Toast.makeText(mContext, ralrano.core.R.string.upload_fail, Toast.LENGTH_SHORT).show();
			// After a failed copy, the finally block still closes the streams, and then the method
			// returns without starting an upload.
			return;
		} finally {
			// Both streams are closed whether or not the copy worked, so this method also closes
			// the caller's stream.
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		upload(file);
	}

	private void upload(final File file) {
		new QiNiuUploadTools(file.getPath(), new UploadListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onError(int errorCode) {
				Log.w(TAG, "upload failed: " + errorCode);
				file.delete();
				Toast.makeText(mContext, ralrano.core.R.string.upload_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCompleted(String key, String refUrl) {
				file.delete();
				// obtainMessage takes a pooled Message; the URL goes in its Bundle, not in obj.
				Message msg = mHandler.obtainMessage(MSG_UPLOADED);
				Bundle data = new Bundle();
				data.putString(KEY_IMAGE_URL, refUrl);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}).upload();
	}
}
