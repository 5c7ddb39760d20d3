/*
 * Plays one video, from a local file path or a network URI depending on play_type, and reports
 * learning progress for a course id. onCreate reads the extras into fields, takes a one-shot
 * resume position from default preferences or from the share screen's seconds value, starts
 * playback, and then starts a 30-second progress poll. Every progress value passes through
 * checkRatio, which sends only a percentage above currentRatio, through RatioSubmitThread: to the
 * server when online, or into NetStateService's preferences when offline. The same bundle is
 * reused as extras for the audio player and share screens, and onDestroy undoes the local-file
 * decryption done in startPlay.
 */
package com.android.galnotec.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.SharedPanel;
import com.android.gikoomlp.phone.service.NetStateService;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IPutCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

import ralrano.core.utils.EncryptUtil;

/**
 * 视频播放: play_type "1" 本地文件, "2" 网络地址
 */
public class ActivityVideoPlayer extends Activity
{
	/**
	 * Set in onCreate; onDestroy clears it only if it still points at this instance, so a newer
	 * player created earlier keeps its reference.
	 */
	public static Context mContext;

	private VideoView mVideoView;
	private View mBufferLayout;
	private ImageView mSwitchBtn;
	private ImageView mShareBtn;
	/**
	 * Never null after onCreate; it is changed in place and forwarded as extras to the next
	 * screen.
	 */
	private Bundle bundle;
	private String videoUrl;
	private String playType;
	private String courseId;
	private boolean fromRecord = false;//是否从学习记录跳转
	private boolean shouldEncrypt = true;//本地缓存视频是否加密存放
	private boolean shareAble = false;
	/**
	 * Highest percentage known to be stored; it starts from the extra (0 when absent) and rises
	 * only after a 200 response.
	 */
	private int currentRatio;
	private int submitRatio;//提交的学习进度
	private int updateRatio;//更新的学习进度
	/**
	 * Milliseconds; 0 means start from the beginning.
	 */
	private int mPausePos = 0;
	/**
	 * True only once startPlay has decrypted the file or found it already marked decrypted;
	 * onDestroy re-encrypts when set.
	 */
	private boolean mDecrypted = false;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		mContext = this;
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		videoUrl = bundle.getString("video_url");
		// A missing play_type is treated as a network address.
		playType = bundle.getString("play_type", "2");
		courseId = bundle.getString("id");
		currentRatio = bundle.getInt("current_ratio");
		fromRecord = bundle.getBoolean("from_record");
		shouldEncrypt = bundle.getBoolean("should_encrypt_video", true);
		shareAble = bundle.getBoolean("share_able");

		initViews();

		SharedPreferences mshare = PreferenceManager.getDefaultSharedPreferences(this);
		// 从音频切换过来或分享返回时接着播放；位置只用一次
		mPausePos = mshare.getInt("pause_pos", 0);
		mshare.edit().putInt("pause_pos", 0).commit();
		if (bundle.containsKey(SharedPanel.Config.SHARE_VIDEO_CURPOS)) {
			// The share screen stores seconds, so 75 becomes 75000 ms; this overrides the
			// preferences value.
			mPausePos = (int) (bundle.getLong(SharedPanel.Config.SHARE_VIDEO_CURPOS) * 1000);
		}
		startPlay();

		// 每30秒检测当前播放进度，提交到服务器
		timer = new Timer(true);
		// Must follow the Timer creation, since submitRatio schedules on that timer.
		submitRatio();
	}

	private void initViews()
	{
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mBufferLayout = findViewById(R.id.buffer_control_layout);
		mSwitchBtn = (ImageView) findViewById(R.id.mediacontroller_switch);
		mShareBtn = (ImageView) findViewById(R.id.video_share_btn);

		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mBufferLayout.setVisibility(View.GONE);
				// An out-of-range position is ignored; for example, 120000 ms saved for a 90000 ms
				// clip starts at 0.
				if (mPausePos > 0 && mPausePos < mp.getDuration()) {
					mVideoView.seekTo(mPausePos);
				}
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.v("tbp", "video error:" + what + "," + extra);
				mBufferLayout.setVisibility(View.GONE);
				Toast.makeText(ActivityVideoPlayer.this, ralrano.core.R.string.playfailed, Toast.LENGTH_LONG).show();
				// Returning true tells VideoView the error is handled, so it shows no dialog of
				// its own.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Clearing the position stops onResume from seeking back into a finished video;
				// completion counts as 100 percent.
				mPausePos = 0;
				checkRatio(100);
			}
		});

		// 课程中的网络视频可以切换成音频播放
		if ("2".equals(playType) && !TextUtils.isEmpty(courseId)) {
			mSwitchBtn.setVisibility(View.VISIBLE);
			mSwitchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences mshare = PreferenceManager.getDefaultSharedPreferences(ActivityVideoPlayer.this);
					// Milliseconds that onCreate reads back when the user returns to video.
					mshare.edit().putInt("pause_pos", mVideoView.getCurrentPosition()).commit();
					mVideoView.stopPlayback();
					Intent intent = new Intent(ActivityVideoPlayer.this, ActivityAudioPlayer.class);
					bundle.putInt("current_ratio", currentRatio);
					// 回到视频时用上面保存的位置
					bundle.remove(SharedPanel.Config.SHARE_VIDEO_CURPOS);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			});
		} else {
			mSwitchBtn.setVisibility(View.GONE);
		}

		if (shareAble) {
			mShareBtn.setVisibility(View.VISIBLE);
			mShareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSharedPanel();
				}
			});
		} else {
			mShareBtn.setVisibility(View.GONE);
		}
	}

	private void startPlay()
	{
		// With no URL the method stops after the toast and nothing is set on the VideoView.
		if (TextUtils.isEmpty(videoUrl)) {
			Toast.makeText(this, ralrano.core.R.string.no_video_url, Toast.LENGTH_LONG).show();
			return;
		}
		mBufferLayout.setVisibility(View.VISIBLE);
		if ("1".equals(playType)) {
			// 下载的视频加密存放，播放前先还原（异或对称，再调一次即还原）
			if (shouldEncrypt) {
				SharedPreferences mshare = PreferenceManager.getDefaultSharedPreferences(this);
				// The key is per path and persists, so a file already decrypted is not run through
				// encryptVideo again, which would scramble it back.
				String key = "video_decrypted_" + videoUrl;
				if (mshare.getBoolean(key, false)) {
					mDecrypted = true;
				} else {
					try {
						EncryptUtil.encryptVideo(videoUrl);
						mDecrypted = true;
						mshare.edit().putBoolean(key, true).commit();
					} catch (IOException e) {
						Log.v("tbp", "decrypt video failed:" + e.toString());
					}
				}
			}
			mVideoView.setVideoURI(Uri.fromFile(new File(videoUrl)));
		} else {
			mVideoView.setVideoURI(Uri.parse(videoUrl));
		}
	}

	/**
	 * 打开分享页，返回时带着当前播放位置（秒）
	 */
	private void openSharedPanel()
	{
		// Truncated to seconds: 75999 ms becomes 75, which onCreate turns back into 75000 ms.
		long curPos = mVideoView.getCurrentPosition() / 1000;
		mVideoView.pause();
		Intent intent = new Intent(this, SharedPanel.class);
		bundle.putInt("current_ratio", currentRatio);
		bundle.putLong(SharedPanel.Config.SHARE_VIDEO_CURPOS, curPos);
		bundle.putString(SharedPanel.Config.SHARE_VIDEO_URL, videoUrl);
		bundle.putSerializable(SharedPanel.Config.SHARE_ENTITY, bundle.getSerializable("share_entity"));
		bundle.putString(SharedPanel.Config.SHARE_NOTICE_ID, bundle.getString("notice_id"));
		intent.putExtras(bundle);
		startActivity(intent);
		// onCreate reads SHARE_VIDEO_CURPOS, so a player started with these extras resumes at
		// curPos.
		finish();
	}

	/**
	 * 开始提交进度逻辑
	 */
	private void submitRatio()
	{
		//fromRecord 意味着从学习记录界面播放的，所以不需要提交进度
		if (fromRecord || TextUtils.isEmpty(courseId)) {
			return;
		}
		// The timer runs on its own thread, so the VideoView is read on the UI thread.
		java.util.TimerTask task = new java.util.TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int duration = mVideoView.getDuration();
						if (duration > 0) {
							// Multiplying before dividing keeps the integer result: 45000 of
							// 180000 ms gives 25.
							checkRatio(mVideoView.getCurrentPosition() * 100 / duration);
						}
					}
				});
			}
		};
		//1秒后开始执行, 每隔30秒执行一次
		timer.schedule(task, 1000, 30 * 1000);
	}

	/**
	 * 进度超过已提交的才提交，95以上算学完
	 */
	private void checkRatio(int ratio)
	{
		// Repeated here because completion and onPause call this directly.
		if (fromRecord || TextUtils.isEmpty(courseId)) {
			return;
		}
		updateRatio = ratio;
		Log.v("stemp", "currentRatio:" + currentRatio + ",updateRatio:" + updateRatio);
		// Until a 200 response raises currentRatio, every tick with a higher ratio sends again.
		if (currentRatio < updateRatio) {
			// Anything above 95 counts as complete: 96 sends 100, and 95 sends 95.
			submitRatio = updateRatio > 95 ? 100 : updateRatio;
			new RatioSubmitThread(courseId, submitRatio).execute((Void) null);
		}
	}

	/**
	 * 提交进度的线程
	 */
	class RatioSubmitThread extends AsyncTask<Void, Void, Void> {
		private String id;
		private int ratio;

		RatioSubmitThread(String id, int ratio) {
			this.id = id;
			this.ratio = ratio;
		}

		protected Void doInBackground(Void... params) {
			try {
				if (!NetStateService.getState()) {
					// 没有网络时先存起来，网络恢复后由 NetStateService 提交
					SharedPreferences pres = NetStateService.getRatioPreferences();
					if (pres != null) {
						// Keyed by course id, so a newer offline value replaces an older pending
						// one.
						pres.edit().putInt(id, ratio).commit();
					}
				} else {
					String access_token = Preferences.getString("token", "");
					String url = AppConfig.getHost() + "notification/user-task/" + id + "/";
					ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("ratio", String.valueOf(ratio)));
					// On status 200 the pending offline value is cleared, currentRatio is raised
					// and course detail is told to refresh; any other status, or a null one,
					// changes nothing.
					HttpUtils.getInstance().put(url, access_token, params1, new IPutCallback() {
						@Override
						public void callback(String url, String json, StatusLine status) {
							if (status != null && status.getStatusCode() == 200) {
								Log.v("stemp", "update ratio success.");
								SharedPreferences pres = NetStateService.getRatioPreferences();
								if (pres != null) {
									pres.edit().remove(id).commit();
								}
								if (currentRatio < ratio) {
									currentRatio = ratio;
								}
								if (CourseDetailActivity.context != null) {
									((CourseDetailActivity) CourseDetailActivity.context).notifyRefreshData();
								}
							}
						}
					});
				}
			} catch (Exception e) {
				// Any failure is only logged, and that progress value is not kept.
				Log.v("tbp", "submit ratio exception:" + e.toString());
			}
			return null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 记住暂停位置，离开时提交一次进度
		int pos = mVideoView.getCurrentPosition();
		if (pos > 0) {
			mPausePos = pos;
		}
		mVideoView.pause();
		int duration = mVideoView.getDuration();
		if (duration > 0) {
			checkRatio(mPausePos * 100 / duration);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mPausePos > 0) {
			mVideoView.seekTo(mPausePos);
			mVideoView.start();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		mVideoView.stopPlayback();
		// 播放完再加密回去
		if (mDecrypted) {
			try {
				EncryptUtil.encryptVideo(videoUrl);
				PreferenceManager.getDefaultSharedPreferences(this).edit().remove("video_decrypted_" + videoUrl).commit();
			} catch (IOException e) {
				Log.v("tbp", "encrypt video failed:" + e.toString());
			}
		}
		if (mContext == this) {
			mContext = null;
		}
	}
}
