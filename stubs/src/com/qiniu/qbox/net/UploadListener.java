// Stand-in for the file-storage SDK's UploadListener: progress and result of one upload, called
// on the main thread.
package com.qiniu.qbox.net;

public interface UploadListener {

	void onStart();

	/**
	 * @param percent 0-100
	 */
	void onProgress(int percent);

	/**
	 * @param errorCode 服务器的HTTP状态码; 文件不可读、网络错误或应答无法解析时为负数
	 */
	void onError(int errorCode);

	/**
	 * @param key 文件在存储中的key
	 * @param refUrl 文件的网络地址
	 */
	void onCompleted(String key, String refUrl);
}
