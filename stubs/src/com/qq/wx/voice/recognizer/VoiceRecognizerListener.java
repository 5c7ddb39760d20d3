// Stand-in for the voice SDK's VoiceRecognizerListener: what the recognizer reports, on the main
// thread.
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {

	void onGetResult(VoiceRecognizerResult result);

	void onGetVoiceRecordState(VoiceRecordState state);

	void onVolumeChanged(int volume);

	/**
	 * @param errorCode 错误码, 没有识别出内容时也会回调
	 */
	void onGetError(int errorCode);
}
