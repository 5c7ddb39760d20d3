/*
 * Records a portrait video and uploads it, with the camera preview shown on a surface view. The
 * surface callbacks open and release the camera, the start/stop button drives startRecord and
 * stopRecord, and a one-second runnable advances the timer while recording. After a good recording
 * the send button uploads the file. On success the local file is deleted and the remote address is
 * returned under video_url; a back press stops any recording, deletes the file and returns the
 * text "null".
 */
package com.android.gikoomlp.phone;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotec.phone.xmz.R;
import com.qiniu.qbox.net.QiNiuUploadTools;
import com.qiniu.qbox.net.UploadListener;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.SDCardTools;

import java.io.File;

/**
 * 录制视频答案并上传，网络地址以 video_url 返回给 TestDetailOfflineActivity（没有视频时为 "null"）
 */
public class VideoCaptureActivity2 extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "VideoCaptureActivity2";
	// 与 TestDetailOfflineActivity.VIDEO_STRING_URL 相同
	private static final String VIDEO_STRING_URL = "video_url";

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Button mStartStopBtn;
	private Button mSendBtn;
	private TextView mTimer;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	/**
	 * Decides what the start/stop button does; it becomes true only after the recorder has
	 * actually started.
	 */
	private boolean mRecording = false;
	/**
	 * Path of the current local recording, or null; deleteVideo removes the file and resets this.
	 */
	private String mVideoPath = null;
	private int mSeconds = 0;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera2);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_capture_view);
		mStartStopBtn = (Button) findViewById(R.id.video_capture_start_stop);
		mSendBtn = (Button) findViewById(R.id.video_send_btn);
		mTimer = (TextView) findViewById(R.id.video_capture_timer);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);

		mStartStopBtn.setText(ralrano.core.R.string.video_recorder_start);
		mSendBtn.setVisibility(View.GONE);
		mTimer.setText(GeneralTools.formatTimerCount(0));

		mStartStopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadVideo();
			}
		});
	}

	private void startRecord() {
		int sdStatus = SDCardTools.checkSDCard();
		// Status 1 and status 2 each stop the start with their own message; any other value lets
		// recording go ahead.
		if (1 == sdStatus) {
			Toast.makeText(this, ralrano.core.R.string.sdcard_nosize, Toast.LENGTH_SHORT).show();
			return;
		} else if (2 == sdStatus) {
			Toast.makeText(this, ralrano.core.R.string.sdcard_unmount, Toast.LENGTH_SHORT).show();
			return;
		}
		// The camera can still be null if the surface callback failed to open it, so one more
		// attempt is made here.
		if (mCamera == null) {
			openCamera();
		}
		if (mCamera == null) {
			Toast.makeText(this, ralrano.core.R.string.camera_worn, Toast.LENGTH_SHORT).show();
			return;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), "Gikoo_Upload");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String path = new File(folder, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
		try {
			// The camera has to be unlocked before the recorder can use it; releaseRecorder locks
			// it again for the preview.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// The profile is set after both sources and before the output file, the order
			// MediaRecorder requires.
			mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			mRecorder.setOutputFile(path);
			// 竖屏录制，和预览方向一致
			mRecorder.setOrientationHint(90);
			mRecorder.setPreviewDisplay(mHolder.getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// Any setup failure releases the half-built recorder so the next attempt starts clean,
			// and returns before the previous recording is touched.
			Log.e(TAG, "start record failed:" + e.toString());
			releaseRecorder();
			Toast.makeText(this, ralrano.core.R.string.record_start_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// 重新录制时删掉上一段
		deleteVideo();
		// The old file is removed only after the new recorder has started, so a failed restart
		// still leaves the earlier video ready to send.
		mVideoPath = path;
		mRecording = true;
		mSeconds = 0;
		mTimer.setText(GeneralTools.formatTimerCount(0));
		// The first tick comes after one second; the runnable then re-posts itself until it is
		// removed.
		mHandler.postDelayed(mTick, 1000);
		mStartStopBtn.setText(ralrano.core.R.string.video_recorder_stop);
		mSendBtn.setVisibility(View.GONE);
	}

	private void stopRecord() {
		// Stopping the tick first freezes mSeconds at the recorded length, which onError later
		// shows again.
		mHandler.removeCallbacks(mTick);
		mRecording = false;
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 太短的录像 stop 会失败，文件无效
			ok = false;
		}
		// Runs whether or not stop succeeded; this also relocks the camera.
		releaseRecorder();
		mStartStopBtn.setText(ralrano.core.R.string.video_recorder_start);
		if (ok) {
			mSendBtn.setVisibility(View.VISIBLE);
			Toast.makeText(this, ralrano.core.R.string.video_preview_send_tip, Toast.LENGTH_SHORT).show();
		} else {
			deleteVideo();
			Toast.makeText(this, ralrano.core.R.string.record_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSeconds++;
			mTimer.setText(GeneralTools.formatTimerCount(mSeconds));
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * 上传录好的视频，成功后把网络地址返回给答题页
	 */
	private void uploadVideo() {
		// Both buttons stay disabled during the upload, so neither a new recording nor a second
		// upload can start; only onError enables them again.
		mSendBtn.setEnabled(false);
		mStartStopBtn.setEnabled(false);
		mTimer.setText(ralrano.core.R.string.uploading);
		new QiNiuUploadTools(mVideoPath, new UploadListener() {
			@Override
			public void onStart() {
				mTimer.setText(getString(ralrano.core.R.string.uploading));
			}

			@Override
			public void onProgress(int percent) {
				mTimer.setText(getString(ralrano.core.R.string.uploading) + " " + percent + "%");
			}

			@Override
			public void onError(int errorCode) {
				Log.e(TAG, "upload video failed:" + errorCode);
				mSendBtn.setEnabled(true);
				mStartStopBtn.setEnabled(true);
				mTimer.setText(GeneralTools.formatTimerCount(mSeconds));
				Toast.makeText(VideoCaptureActivity2.this, ralrano.core.R.string.upload_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCompleted(String key, String refUrl) {
				// The local copy is removed only after the upload completes; on error it stays, so
				// sending can be tried again.
				deleteVideo();
				finishWithResult(refUrl);
			}
		}).upload();
	}

	private void deleteVideo() {
		if (mVideoPath != null) {
			new File(mVideoPath).delete();
			mVideoPath = null;
		}
	}

	private void finishWithResult(String path) {
		Intent data = new Intent();
		// A null address is sent as the text "null" instead of being left out, so the extra is
		// always present.
		data.putExtra(VIDEO_STRING_URL, path == null ? "null" : path);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// 调用方只在非取消时恢复考试计时，所以返回 "null" 而不是取消
		if (mRecording) {
			stopRecord();
		}
		deleteVideo();
		finishWithResult(null);
	}

	private void openCamera() {
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				// Rotates the preview 90 degrees to match the portrait orientation hint given to
				// the recorder.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			Log.e(TAG, "open camera failed:" + e.toString());
			// On any failure the camera is released and mCamera left null, which startRecord
			// checks for.
			releaseCamera();
		}
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			// The camera is relocked only when a recorder was actually released, matching the
			// unlock done in startRecord.
			if (mCamera != null) {
				mCamera.lock();
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 预览尺寸由相机默认参数决定，这里不用处理
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A recording in progress is stopped and its outcome handled before the camera goes away
		// with the surface.
		if (mRecording) {
			stopRecord();
		}
		releaseRecorder();
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the runnable no longer touches views after the activity is
		// destroyed.
		mHandler.removeCallbacks(mTick);
		releaseRecorder();
		releaseCamera();
	}
}
