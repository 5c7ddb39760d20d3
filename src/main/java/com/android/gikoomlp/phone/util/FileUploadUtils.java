/*
 * Uploads one file and reports the outcome to the Context that created it, which has to be one of
 * two specific screens; results for any other Context are dropped. A failure restarts the whole
 * upload with one fewer retry left. Only the final failure or the first success reaches the
 * screen.
 */
package com.android.gikoomlp.phone.util;

import android.content.Context;
import android.util.Log;

import com.android.gikoomlp.phone.CameraActivity;
import com.android.gikoomlp.phone.TestDetailOfflineActivity;
import com.qiniu.qbox.net.QiNiuUploadTools;
import com.qiniu.qbox.net.UploadListener;

/**
 * 把本地文件上传到文件存储，结果在主线程交回发起上传的界面的 uploadCallback。
 */
public class FileUploadUtils {

	private static final String TAG = "FileUploadUtils";

	private final Context mContext;
	private final String mFilePath;

	public FileUploadUtils(Context context, String filePath) {
		mContext = context;
		mFilePath = filePath;
	}

	/**
	 * @param type 文件类型，原样交回回调：1 图片，3 录音
	 * @param retryTimes 失败后重试的次数
	 */
	public void upload(final int type, final int retryTimes) {
		new QiNiuUploadTools(mFilePath, new UploadListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int percent) {
			}

			@Override
			public void onError(int errorCode) {
				Log.w(TAG, "upload " + mFilePath + " failed: " + errorCode);
				// Each retry builds a new uploader from the start; retryTimes 2 means up to three
				// attempts before the error code is reported.
				if (retryTimes > 0) {
					upload(type, retryTimes - 1);
				} else {
					callback(false, type, String.valueOf(errorCode));
				}
			}

			@Override
			public void onCompleted(String key, String refUrl) {
				callback(true, type, refUrl);
			}
		}).upload();
	}

	/** 成功时 result 为文件地址，失败时为错误码 */
	private void callback(boolean isSuccess, int type, String result) {
		// The camera screen's callback takes no type, so only the offline test screen receives it.
		if (mContext instanceof TestDetailOfflineActivity) {
			((TestDetailOfflineActivity) mContext).uploadCallback(isSuccess, type, result);
		} else if (mContext instanceof CameraActivity) {
			((CameraActivity) mContext).uploadCallback(isSuccess, result);
		}
	}
}
