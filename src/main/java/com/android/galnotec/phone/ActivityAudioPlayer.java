/*
 * Plays a course's audio track from the URL passed in the intent extras, with ".mp3" appended,
 * through AudioPlayer, and drives the seek bar, time labels and play/pause icon. It also reports
 * listening progress to the server as a percentage. onCreate copies the extras into static fields,
 * builds the views and player, resumes at the saved "pause_pos", then starts a daemon timer that
 * checks progress every 30 seconds. A ratio is submitted only when it exceeds currentRatio and the
 * screen was not opened from a learning record. Ratios above 95 become 100. RatioSubmitThread
 * either stores the ratio for NetStateService when offline or PUTs it to the server.
 */
package com.android.galnotec.phone;

import com.android.gikoomlp.phone.CourseDetailActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.service.NetStateService;
import com.androidquery.AQuery;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IPutCallback;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

public class ActivityAudioPlayer extends Activity
{
	
	/**
	 * Created in initViews, so startPlay, the timer task and the listeners all rely on initViews
	 * running first.
	 */
	private AudioPlayer player;
	private SeekBar mSeekBar;
	private TextView mTimeTotal;
	private TextView mTimeCurrent;
	private ImageButton mPlayPauseBtn;
	private static Bundle bundle = null;
	private static String bigCover = null;
	private static String audioUrl = null;
	private static String courseId = null;
	private ImageView mCourseImg;
	private ImageView mSwitchBtn;
	/**
	 * Last progress the server is known to hold; a new ratio is submitted only when it is higher
	 * than this.
	 */
	private static int currentRatio;
	private static int submitRatio;//提交的学习进度
	private static int updateRatio;//更新的学习进度
	public static Context context;
	private static boolean fromRecord = false;//是否从学习记录跳转
	private Timer timer;
	private PhoneListener phoneListener;

	
	/**
	 * Ringing is forwarded to callIsComing and a return to idle to callIsDown; off-hook is
	 * deliberately ignored.
	 */
	private final class PhoneListener extends PhoneStateListener
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
			case TelephonyManager.CALL_STATE_RINGING:
				player.callIsComing();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				player.callIsDown();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}
		}
	}
	
	/**
	 * 开始提交进度逻辑
	 */
	private void submitRatio(){
		try {
			//fromRecord 意味着从学习记录界面播放的，所以不需要提交进度
			if(!fromRecord){
				//每30秒检查一次，如果进度有变化则向服务器提交该变化
				java.util.TimerTask task = new java.util.TimerTask() {
					@Override
					public void run() {
						Log.v("tbp","Timertask update ratio");
						int duration = player.mediaPlayer.getDuration();
						// Integer percentage: position 90000 ms of a 300000 ms track gives 30; a
						// zero duration yields 0 instead of dividing by zero.
						updateRatio = duration>0 ? player.mediaPlayer.getCurrentPosition()*100/duration : 0;	
						Log.v("stemp","currentRatio:"+currentRatio+",updateRatio:"+updateRatio);
						if(currentRatio<updateRatio&&!fromRecord){
							// For example, 96 is sent as 100, while 95 is sent unchanged, so a
							// nearly finished track counts as complete.
							if(updateRatio>95){
								submitRatio = 100;
							}else{
								submitRatio = updateRatio;
							}
							Log.v("stemp","update ratio action: ratio="+ submitRatio);
							new RatioSubmitThread().execute((Void)null);
						}
					}
				};
				//1秒后开始执行
				//每隔30秒执行一次
				timer.schedule(task, 1000, 30*1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交进度的线程
	 */
	class RatioSubmitThread extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void ...params) {
			try {
				// With no network the ratio is kept in NetStateService's preferences, which sends it
				// when the network returns.
				if(!NetStateService.getState()){
					SharedPreferences pres = NetStateService.getRatioPreferences();
					if(pres != null){
						// Keyed by course id, so a later ratio for the same course overwrites the
						// earlier one.
						pres.edit().putInt(courseId, submitRatio).commit();
					}
				}else{
					String access_token = Preferences.getString("token","");
					String url = AppConfig.getHost()+"notification/user-task/" +courseId+"/";
					ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("ratio", String.valueOf(submitRatio)));
					Log.v("stemp","beign to submit ratio");
					HttpUtils http=HttpUtils.getInstance();
					http.put(url, access_token ,  params1, new IPutCallback() {

						@Override
						public void callback(String url, String json,
								StatusLine status) {
							Log.v("stemp", "status code:"+status.getStatusCode()+",msg:"+status.getReasonPhrase());
							// Only a 200 response raises currentRatio, so a failed PUT is retried
							// by the next timer tick if progress is still higher.
							if(status.getStatusCode()==200){
								Log.v("stemp","update ratio success.");
								currentRatio = submitRatio;
								if(CourseDetailActivity.context!=null){
									((CourseDetailActivity)CourseDetailActivity.context).notifyRefreshData();
								}
							}
						}

					});
				}
				
			} catch (Exception e) {
				Log.v("tbp", "submit ratio exception:"+e.toString());
				// Any failure just ends the task; the ratio is not queued offline in this branch.
				this.cancel(true);
			}
			return null;
		}
		        
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			this.cancel(true);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_play);
		context = this;
		// The intent must carry extras; every field below is read from them.
		bundle = getIntent().getExtras();
		fromRecord = bundle.getBoolean("from_record");
		bigCover = bundle.getString("big_cover");
		audioUrl = bundle.getString("video_url");
		courseId = bundle.getString("id");
		currentRatio = bundle.getInt("current_ratio");
		
		Log.v("tbp","audioUrl:"+audioUrl);
		Log.v("tbp","courseId:"+courseId);
		Log.v("tbp","currentRatio:"+currentRatio);
		initViews();
		SharedPreferences mshare = PreferenceManager.getDefaultSharedPreferences(this);
		// Position in ms written by the switch button; 0 when absent, so playback starts at the
		// beginning.
		int pos = mshare.getInt("pause_pos",0);
		startPlay(pos);
		
		
		// 每30秒检测当前播放进度，提交到服务器
		timer = new Timer(true);
		submitRatio();
	}

	/**
	 * 系统返回了
	 */
	@Override
	public void onBackPressed(){
		this.player.stop();
		SharedPreferences mshare = PreferenceManager.getDefaultSharedPreferences(this);
		// Clears the resume point so the next opening starts from the beginning.
		mshare.edit().putInt("pause_pos", 0).commit();
		
		this.finish();
		//关闭视频播放界面
		if(ActivityVideoPlayer.mContext!=null){
			((Activity)ActivityVideoPlayer.mContext).finish();
		}
		// Also closes the video screen if its static context is still set, so back leaves both
		// players.
		super.onBackPressed();
	}
	
	private void initViews()
	{
		mTimeTotal = (TextView) findViewById(com.galnotec.phone.xmz.R.id.mediacontroller_time_total);
		mTimeCurrent = (TextView) findViewById(com.galnotec.phone.xmz.R.id.mediacontroller_time_current);
		mPlayPauseBtn = (ImageButton) findViewById(com.galnotec.phone.xmz.R.id.mediacontroller_play_pause);
		mCourseImg = (ImageView)findViewById(R.id.courseImg);
		mSwitchBtn = (ImageView)findViewById(R.id.mediacontroller_switch);
		mSeekBar = (SeekBar) findViewById(com.galnotec.phone.xmz.R.id.mediacontroller_seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		
		//大图
		if(!"".equals(bigCover)&&!"null".equals(bigCover)){
			AQuery aQuery = new AQuery(mCourseImg);
			aQuery.id(mCourseImg).image(bigCover, false, true);
		}else{//设置默认背景
			mCourseImg.setImageResource(R.drawable.course_detail_defaut);
		}
		mPlayPauseBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// The flag returned by pause picks the icon: true shows the play icon, false the
				// pause icon.
				boolean isPlaying = player.pause();
				if (isPlaying)
				{
					mPlayPauseBtn.setImageResource(com.galnotec.phone.xmz.R.drawable.mediacontroller_play);
				} else
				{
					mPlayPauseBtn.setImageResource(com.galnotec.phone.xmz.R.drawable.mediacontroller_pause);
				}
				
			}
			
		});
		
		mSwitchBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				player.stop();
				SharedPreferences mshare = PreferenceManager.getDefaultSharedPreferences(ActivityAudioPlayer.this);
				// Saved under "pause_pos", the same key onCreate reads to resume.
				mshare.edit().putInt("pause_pos", player.mediaPlayer.getCurrentPosition()).commit();
				
				Intent intent = new Intent(ActivityAudioPlayer.this,ActivityVideoPlayer.class);
				// Passes the latest confirmed progress on, so the video screen does not resubmit
				// ratios the server already has.
				bundle.putInt("current_ratio", currentRatio);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
		player = new AudioPlayer(this, audioUrl+".mp3", mSeekBar);
		// Call state is watched so playback can react to incoming calls; onDestroy unregisters
		// this listener.
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneListener();
		telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void startPlay(int msec)
	{
		// A null or empty URL skips playback, leaving the player idle.
		if (!TextUtils.isEmpty(audioUrl))
		{
			player.play(msec);
		}
	}

	public void InitPlayerError()
	{
		mSeekBar.setEnabled(false);
		mPlayPauseBtn.setImageResource(com.galnotec.phone.xmz.R.drawable.mediacontroller_play);
		Toast.makeText(this, ralrano.core.R.string.audio_file_valid_address, Toast.LENGTH_LONG).show();
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{

		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Converts the bar position to milliseconds: duration 200000 ms with progress 250 of
			// max 1000 gives 50000.
			this.progress = player.mediaPlayer.getDuration() * progress/ seekBar.getMax();
			
			int total = player.mediaPlayer.getDuration();
			long newposition = total * seekBar.getProgress() / seekBar.getMax();
			String time = io.vov.vitamio.utils.StringUtils.generateTime(newposition);
			mTimeTotal.setText(io.vov.vitamio.utils.StringUtils.generateTime(player.mediaPlayer.getDuration()));
			mTimeCurrent.setText(time);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek is applied only when the finger is lifted, using the position kept by
			// onProgressChanged.
			player.mediaPlayer.seekTo(progress);
		
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if(player!=null){
			player.stop();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(timer!=null)
			timer.cancel();
		if(phoneListener!=null)
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		
		// A final progress check on exit, using the same higher-than-currentRatio and above-95
		// rules as the timer task.
		int duration = player.mediaPlayer.getDuration();
		updateRatio = duration>0 ? player.mediaPlayer.getCurrentPosition()*100/duration : 0;	
		Log.v("stemp","on pause currentRatio:"+currentRatio+",updateRatio:"+updateRatio);
		//内容退出的时候需要提交一下
		if(currentRatio<updateRatio&&!fromRecord){
			if(updateRatio>95){
				submitRatio = 100;
			}else{
				submitRatio = updateRatio;
			}
			Log.v("stemp","on destory update ratio action: ratio="+ submitRatio);
			new RatioSubmitThread().execute((Void)null);
		}
	}
}
