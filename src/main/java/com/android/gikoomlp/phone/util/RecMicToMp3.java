/*
 * Wraps a single MediaRecorder session. start creates and starts the recorder and keeps it in
 * mRecorder; stop takes it back out, then stops and releases it. A non-null mRecorder is the only
 * recording state, so repeated start or stop calls are ignored. Each path that releases a recorder
 * also posts one status message, and nothing is posted while no Handler is set.
 */
package com.android.gikoomlp.phone.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 用 MediaRecorder 把麦克风录音写到指定文件（AAC 编码）。
 * 通过 setHandle 给的 Handler 报告状态：0 开始录音，1 录音结束，2 录音失败。
 */
public class RecMicToMp3 {

	private static final String TAG = "RecMicToMp3";
	private static final int MSG_START = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_ERROR = 2;

	private final String mFilePath;
	private final int mSampleRate;
	private Handler mHandler;
	private MediaRecorder mRecorder;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 开始录音，覆盖已有文件；正在录音时不做处理
	 */
	public void start() {
		// A second start while recording returns here, so the running recorder is never replaced.
		if (mRecorder != null) {
			return;
		}
		File parent = new File(mFilePath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioSamplingRate(mSampleRate);
			recorder.setAudioChannels(1);
			recorder.setOutputFile(mFilePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			fail(recorder, e);
			return;
		} catch (RuntimeException e) {
			fail(recorder, e);
			return;
		}
		// Stored only after start succeeded, so a failed start leaves the object idle with no
		// recorder to stop.
		mRecorder = recorder;
		send(MSG_START);
	}

	/**
	 * 停止录音；没有在录音时不做处理
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		MediaRecorder recorder = mRecorder;
		// Cleared before stopping so that a failed stop still leaves the object ready for a new
		// start.
		mRecorder = null;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音时间过短时没有数据，stop 会抛出异常
			fail(recorder, e);
			return;
		}
		recorder.release();
		send(MSG_STOP);
	}

	private void fail(MediaRecorder recorder, Exception e) {
		Log.e(TAG, "record failed: " + e);
		recorder.release();
		send(MSG_ERROR);
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
