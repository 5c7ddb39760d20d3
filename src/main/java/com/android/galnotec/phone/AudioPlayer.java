/*
 * Wraps one MediaPlayer for a single stream URL on behalf of ActivityAudioPlayer, keeping a
 * SeekBar in step with playback and buffering. play resets the player and prepares asynchronously;
 * onPrepared seeks to the requested start, starts playback and begins a one-second timer that
 * posts seek bar updates through the Handler. mPrepared gates pause, stop and the call-handling
 * methods, so none reaches the player before preparation or after an error. Errors in setup or
 * playback are reported back through InitPlayerError.
 */
package com.android.galnotec.phone;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ActivityAudioPlayer 使用的音频播放器，播放网络地址并同步进度条
 */
public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "AudioPlayer";

	public MediaPlayer mediaPlayer;
	private ActivityAudioPlayer mActivity;
	private String mUrl;
	private SeekBar mSeekBar;
	private Timer mTimer;
	private int mStartPos = 0;
	private boolean mPrepared = false;
	// 来电前是否在播放
	private boolean mPausedByCall = false;
	/**
	 * Created on the constructing thread, so the seek bar updates posted by the timer run there.
	 */
	private Handler mHandler = new Handler();

	public AudioPlayer(ActivityAudioPlayer activity, String url, SeekBar seekBar) {
		mActivity = activity;
		mUrl = url;
		mSeekBar = seekBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * 从 msec 毫秒处开始播放
	 */
	public void play(int msec) {
		mStartPos = msec;
		try {
			// Resetting first lets play be called again on the same player; mPrepared stays false
			// until onPrepared fires.
			mediaPlayer.reset();
			mPrepared = false;
			mediaPlayer.setDataSource(mUrl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "play error:" + e.toString());
			mActivity.InitPlayerError();
		}
	}

	/**
	 * 切换播放/暂停，返回切换前是否在播放
	 */
	public boolean pause() {
		if (!mPrepared) {
			return false;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			return true;
		}
		mediaPlayer.start();
		return false;
	}

	public void stop() {
		stopTimer();
		if (mPrepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 来电时暂停
	 */
	public void callIsComing() {
		if (mPrepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mPausedByCall = true;
		}
	}

	/**
	 * 通话结束后继续
	 */
	public void callIsDown() {
		// Resumes only if a call caused the pause, so a pause the user made stays paused.
		if (mPrepared && mPausedByCall) {
			mediaPlayer.start();
		}
		mPausedByCall = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// A start position past the duration is ignored and playback starts at 0.
		if (mStartPos > 0 && mStartPos < mp.getDuration()) {
			mp.seekTo(mStartPos);
		}
		mp.start();
		startTimer();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Scaled to the bar's range: max 1000 and 40 percent buffered give 400.
		mSeekBar.setSecondaryProgress(mSeekBar.getMax() * percent / 100);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "media error:" + what + "," + extra);
		mPrepared = false;
		stopTimer();
		mActivity.InitPlayerError();
		return true;
	}

	private void startTimer() {
		// Cancelling first keeps at most one timer running.
		stopTimer();
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(mUpdateSeekBar);
			}
		}, 0, 1000);
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// 拖动中不更新进度条
	private Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			// A pressed bar is not moved, so the user's drag is not overwritten.
			if (mPrepared && mediaPlayer.isPlaying() && !mSeekBar.isPressed()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Max 100, at 30000 of 120000 ms, gives 25.
					mSeekBar.setProgress(mSeekBar.getMax() * mediaPlayer.getCurrentPosition() / duration);
				}
			}
		}
	};
}
