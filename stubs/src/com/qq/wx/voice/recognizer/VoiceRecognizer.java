// Stand-in for the voice SDK's VoiceRecognizer: a microphone that hears silence and a recognition
// service that answers with the text a test gave through setNextResult. A recording reports
// Start, ends after the silent time (or at stop()) with Complete and then the result; cancel()
// reports Canceling and Canceled instead.
package com.qq.wx.voice.recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VoiceRecognizer {

	/** 没有识别出内容 */
	private static final int ERROR_NO_SPEECH = -301;

	private static final int ERROR_NOT_INITED = -1;
	private static final int ERROR_BUSY = -2;

	private static VoiceRecognizer sInstance;
	private static String sNextResult;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VoiceRecognizerListener mListener;
	private int mSilentTime = 2000;
	private boolean mInited;
	private boolean mRecording;

	private final Runnable mSilenceTimeout = new Runnable() {
		@Override
		public void run() {
			finishRecording();
		}
	};

	public static synchronized VoiceRecognizer shareInstance() {
		if (sInstance == null) {
			sInstance = new VoiceRecognizer();
		}
		return sInstance;
	}

	/**
	 * 下一次识别得到的文字; null表示什么也没听到
	 */
	public static synchronized void setNextResult(String text) {
		sNextResult = text;
	}

	private static synchronized String takeNextResult() {
		String text = sNextResult;
		sNextResult = null;
		return text;
	}

	/**
	 * @param ms 静音多久后结束录音
	 */
	public void setSilentTime(int ms) {
		mSilentTime = ms;
	}

	public void setListener(VoiceRecognizerListener listener) {
		mListener = listener;
	}

	/**
	 * @return 0成功, 没有appKey时失败
	 */
	public int init(Context context, String appKey) {
		mInited = !TextUtils.isEmpty(appKey);
		return mInited ? 0 : ERROR_NOT_INITED;
	}

	/**
	 * 开始录音
	 * @return 0成功; 未init或正在录音时失败
	 */
	public int start() {
		if (!mInited || mListener == null) {
			return ERROR_NOT_INITED;
		}
		if (mRecording) {
			return ERROR_BUSY;
		}
		mRecording = true;
		final VoiceRecognizerListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetVoiceRecordState(VoiceRecordState.Start);
				// 麦克风只听到静音
				listener.onVolumeChanged(0);
			}
		});
		mHandler.postDelayed(mSilenceTimeout, mSilentTime);
		return 0;
	}

	/**
	 * 结束录音; 正在录音时立即开始识别
	 */
	public void stop() {
		if (mRecording) {
			mHandler.removeCallbacks(mSilenceTimeout);
			finishRecording();
		}
	}

	/**
	 * 取消录音, 不识别
	 */
	public void cancel() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		mHandler.removeCallbacks(mSilenceTimeout);
		final VoiceRecognizerListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetVoiceRecordState(VoiceRecordState.Canceling);
				listener.onGetVoiceRecordState(VoiceRecordState.Canceled);
			}
		});
	}

	/**
	 * 释放识别器, 不再回调
	 */
	public void destroy() {
		mRecording = false;
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
		mInited = false;
	}

	private void finishRecording() {
		mRecording = false;
		final VoiceRecognizerListener listener = mListener;
		final String text = takeNextResult();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetVoiceRecordState(VoiceRecordState.Complete);
				if (text == null) {
					listener.onGetError(ERROR_NO_SPEECH);
				} else {
					VoiceRecognizerResult result = new VoiceRecognizerResult();
					result.words.add(new VoiceRecognizerResult.Word(text));
					listener.onGetResult(result);
				}
			}
		});
	}
}
