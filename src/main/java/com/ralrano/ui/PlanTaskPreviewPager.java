/*
 * Shows a preview of a plan task's media in an asset-hosted web page and then uploads that media
 * and submits the task in a fixed chain of steps. When the page finishes loading, BuildConfThread
 * builds or reuses a JSON config and hands it to the page's JavaScript, while the WebView's
 * resource loads trigger audio playback or the video player. On upload, each material in
 * mShouldUploadMediaList is sent in order by createConfJson. After each upload, its local path
 * inside mShouldUploadJson is swapped for the returned URL. The final JSON is written to a local
 * conf file, uploaded, and then posted through submitPlanTaskStep1 and submitPlanTaskStep2, with
 * step 2 using the id returned by step 1.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.ThumbnailTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.entities.SDCardChildBean;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.qiniu.qbox.net.QiNiuUploadTools;
import com.qiniu.qbox.net.UploadListener;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.utils.EncryptUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 规划任务的提交前预览
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class PlanTaskPreviewPager extends Activity {
	
	private static final String TAG 				= "PlanPreviewPager";
	/**
	 * mNetConfString comes from the intent; when it is non-empty the page shows that config and
	 * uploading is hidden, otherwise the config is built from mUploadList. mBigCover holds the URL
	 * of the first uploaded material.
	 */
	private String mTitle, mDescription, mTaskId, mUsertask, mUsertaskId, mNetConfString, mBigCover;
	private int mTitleResId;
	private GestureDetector mGestureDetector;
	private RelativeLayout mPreviewTitle;
	/**
	 * mHandleError decides whether a failed media upload is retried; it is set before uploading
	 * starts and cleared when the progress dialog is cancelled.
	 */
	private boolean mTitlebarIsShowing = true, mHandleError;
	private	ImageView mBack;
	private TextView mTitleBar, mUpload;
	private MPSWaitDialog mDialog;
	private MPSProgressDialog mProgressDialog;
	private VolleyRequestHelper mRequestHelper;
	private LinearLayout mWebViewContainer;
	private WebView mManagerWeb;
	// 需上传的媒体资源
	private List<Material> mShouldUploadMediaList;
	// 需上传的conf json，上传过程中本地路径被替换为网络路径
	private String mShouldUploadJson;
	// 媒体资源本地合成的conf文件路径,上传至七牛后合并conf路径
	private String mConfFileLocalPath, mConfFileNetPath;
	/**
	 * Holds at most one player; stopAudio releases it before each resource load in the WebView.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Media chosen on the previous screen; the position of each item in this list becomes the
	 * Material index and the "x" in the "[x/n]" progress tip.
	 */
	private List<SDCardChildBean> mUploadList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_preview_pager);
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the pending Volley requests made through
		// mRequestHelper.
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, false, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		// Cancelling the progress dialog only clears mHandleError, so an upload already running
		// finishes but a failed one is no longer retried.
		mProgressDialog = new MPSProgressDialog(this, true, new MPSProgressDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mHandleError = false;
			}
		}); 
		mTitleResId = getIntent().getIntExtra("title_res_id", 0);
		mTitle = getIntent().getStringExtra("title");
		mDescription = getIntent().getStringExtra("description");
		mTaskId = getIntent().getStringExtra("taskId");
		mUsertask = getIntent().getStringExtra("usertask");
		mUsertaskId = getIntent().getStringExtra("usertaskId");
		mUploadList = getIntent().getParcelableArrayListExtra("selected_media");
		mNetConfString = getIntent().getStringExtra("net_conf");
		// The detector only sees events that the WebView touch listener forwards to it further
		// down.
		mGestureDetector = new GestureDetector(new WebViewGestureListener());
		initViews();
	}
	
	private void initViews() {
		mWebViewContainer = (LinearLayout) findViewById(R.id.webview_container);
		mPreviewTitle 	  = (RelativeLayout) findViewById(R.id.plan_preview_title);
		mBack             = (ImageView) findViewById(R.id.plan_back);
		mTitleBar         = (TextView) findViewById(R.id.plan_title);
		mUpload			  = (TextView) findViewById(R.id.plan_upload_btn);
		
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Reads title_res_id from the intent; its default of 0 is passed straight to getString.
		mTitleBar.setText(getString(mTitleResId));
		mUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MPSAlert2BDialog.Builder builder = 
						new MPSAlert2BDialog.Builder(PlanTaskPreviewPager.this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.plantask_edit_upload_tip);
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// mShouldUploadJson stays empty until BuildConfThread has built the local
						// JSON, so uploading is refused until the preview has loaded. If there are
						// no media to upload, nothing happens.
						if (GeneralTools.isEmpty(mShouldUploadJson)) {
							GeneralTools.showToast(PlanTaskPreviewPager.this, ralrano.core.R.string.plantask_upload_after_preview);
						} else {
							if (mShouldUploadMediaList != null && 
									mShouldUploadMediaList.size() > 0) {
								mProgressDialog.show();
								// Each material counts as 100 progress units, so the bar's maximum
								// is the material count times 100.
								mProgressDialog.setMax(mShouldUploadMediaList.size() * 100);
								mHandleError = true;
								// Starts the chain at the first material; each completed upload
								// starts the next one.
								createConfJson(0);
							}
						}
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				builder.create().show();
			}
		});
		
		// Uploading is only offered for a local preview; a config that came from the network is
		// already uploaded.
		if (GeneralTools.isEmpty(mNetConfString)) {
			mUpload.setVisibility(View.VISIBLE);
		} else {
			mUpload.setVisibility(View.GONE);
		}
		
		// The WebView is built with the application context and added to the container in code;
		// onDestroy destroys it.
		mManagerWeb = new WebView(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		mWebViewContainer.addView(mManagerWeb, params);
		mManagerWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mManagerWeb.getSettings().setJavaScriptEnabled(true);
		mManagerWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mManagerWeb.setHorizontalScrollBarEnabled(false);
		mManagerWeb.setWebViewClient(new GikooWebViewClient());
		mManagerWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("web-console", cm.message() + " [from line "
						+ cm.lineNumber() + " of " + cm.sourceId() + "]");
				return true;
			}
		});
		// Loading this page ends in onPageFinished, which starts BuildConfThread to push the
		// config into the page.
		mManagerWeb.loadUrl("file:///android_asset/plan_task/index.html");
		mManagerWeb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				// Returning false lets the WebView handle the same touch events for scrolling and
				// taps.
				return false;
			}
		});
	}
	
	/**
	 * Uploads the material at idx and, on success, recurses with idx + 1, so the uploads run one
	 * after another in list order. After the last one it writes the conf file and calls
	 * createConfFileAndSubmit.
	 */
	private void createConfJson(final int idx) {
		QiNiuUploadTools tool = new QiNiuUploadTools(
				mShouldUploadMediaList.get(idx).getPath(), new UploadListener() {

					@Override
					public void onStart() {
						// nothing to do
					}

					/**
					 * 上传中，显示百分比
					 */
					@Override
					public void onProgress(int percent) {
						// Converts this file's percent into overall units. Example: with 3
						// materials, idx 1 at 40% gives 140 of 300, and Math.round(100 * 140 /
						// 300) shows 47%.
						int tmpTotal = percent + idx * 100;
						mProgressDialog.setProgress(tmpTotal);
						int totalProgressPercent = Math.round(
								(100.0f * tmpTotal) / (mShouldUploadMediaList.size() * 100));
						// The counter uses the source item index, so an image and its audio share
						// the same "[x/n]" number.
						mProgressDialog.setProgressTip(totalProgressPercent 
								+ "%" + " [" + (mShouldUploadMediaList.get(idx).getIndex() + 1)
								+ "/" + mUploadList.size() + "]");
					}

					@Override
					public void onError(int errorCode) {
						// Retries the same index for as long as mHandleError is true; there is no
						// retry limit.
						if (mHandleError) {
							createConfJson(idx);
						}
					}

					/**
					 * 上传结束，将json中的本地路径替换为网络路径
					 */
					@Override
					public void onCompleted(String key, String refUrl) {
						// The first material's URL becomes the big cover sent in step 2. This is
						// the first image, thumbnail, or audio in list order.
						if (idx == 0) {
							mBigCover = refUrl;
						}
						// Android's JSONObject.toString writes "/" as "\/", so the path is escaped
						// the same way before matching. For example, /sdcard/a.jpg is matched as
						// \/sdcard\/a.jpg and replaced by refUrl.
						mShouldUploadJson = 
								mShouldUploadJson.replace(
										mShouldUploadMediaList.get(idx).getPath().replace("/", "\\/"), 
										refUrl);
						if (idx < mShouldUploadMediaList.size() - 1) {
							createConfJson(idx + 1);
						} else {
							// 最后一个文件上传完
							// json文件组装写入到/sdcard/00gikoo/文件夹下
							try {
								// The conf file goes under external storage in a fixed folder,
								// which is created if missing.
								File confFile = new File(Environment.getExternalStorageDirectory() + "/00gikoo/");
								if (!confFile.exists()) {
									confFile.mkdirs();
								}
								// The file is named after the MD5 of the stored token, so each
								// upload by the same login overwrites the same file (the writer
								// opens with append set to false).
								String fileName = EncryptUtil.getMD5String(
										Preferences.getString("token", "")) + ".conf";
								mConfFileLocalPath = confFile.getAbsolutePath() + "/" + fileName;
								BufferedWriter writer = new BufferedWriter(new FileWriter(
										new File(mConfFileLocalPath), false));
								writer.write(mShouldUploadJson);
								writer.close();
								mProgressDialog.dismiss();
								// 开始合并conf上传
								createConfFileAndSubmit();
							} catch (Exception e) {
								e.printStackTrace();
								mProgressDialog.dismiss();
								GeneralTools.showToast(PlanTaskPreviewPager.this, ralrano.core.R.string.plantask_material_upload_failed);
							}
						}
					}
				});
		tool.upload();
	}
	
	/**
	 * Uploads the conf file written by createConfJson. Its returned URL is stored in
	 * mConfFileNetPath and used by step 1. On failure, the user can restart this upload from a
	 * dialog.
	 */
	private void createConfFileAndSubmit() {
		mDialog.show();
		QiNiuUploadTools tool = new QiNiuUploadTools(mConfFileLocalPath, new UploadListener() {
			@Override
			public void onStart() {	}

			@Override
			public void onProgress(int percent) {}
			
			@Override
			public void onError(int errorCode) {
				mDialog.dismiss();
				MPSAlert2BDialog.Builder builder = 
						new MPSAlert2BDialog.Builder(PlanTaskPreviewPager.this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
				builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						createConfFileAndSubmit();
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				builder.create().show();
			}

			@Override
			public void onCompleted(String key, String refUrl) {
				mConfFileNetPath = refUrl;
				submitPlanTaskStep1();
			}
		});
		tool.upload();
	}
	
	/**
	 * First submission call: registers the uploaded conf file as a resource. The size is the local
	 * conf file's length in bytes, sent as a string; the fixed type, product_line, category, and
	 * status strings are sent as they stand.
	 */
	private void submitPlanTaskStep1() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("owner",          Preferences.getString("u_id", ""));
		params.put("type",           "500");
		params.put("title",          mTitle);
		params.put("description",    mDescription);
		params.put("size",    		"" + (new File(mConfFileLocalPath)).length());
		params.put("url",            mConfFileNetPath);
		params.put("product_line", 	"2");
		params.put("category",       "100");
		params.put("status",         "0");
		
		Response.Listener<JSONObject> success = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// The id from this response links the resource to the task in step 2;
					// optString yields an empty string if the response has no id.
					String idFromStep1 = response.optString("id");
					submitPlanTaskStep2(idFromStep1);
				} else {
					MPSAlert2BDialog.Builder builder = 
							new MPSAlert2BDialog.Builder(PlanTaskPreviewPager.this);
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
					builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							submitPlanTaskStep1();
						}
					});
					builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
					builder.create().show();
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// A 401 response is handled as an expired token, which sends the user to log in
				// instead of offering a retry.
				if (error != null && error.networkResponse != null && 
						error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(PlanTaskPreviewPager.this);
				}  else {
					MPSAlert2BDialog.Builder builder = 
							new MPSAlert2BDialog.Builder(PlanTaskPreviewPager.this);
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
					builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							submitPlanTaskStep1();
						}
					});
					builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
					builder.create().show();
				}
			}
		};
		
		mRequestHelper.getJSONObject4PostWithJsonParam(
				AppConfig.getHost() + AppHttpUrls.URL_SUBMIT_PLANTASK_STEP1, params, 
				5000, true, success, error);
	}
	
	/**
	 * Second submission call: attaches the resource id from step 1 and the big cover to the user
	 * task identified by the intent extras.
	 */
	private void submitPlanTaskStep2(String idFromStep1) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mtask",           		mTaskId);
		params.put("task",           		mUsertask);
		params.put("usertask",           	mUsertaskId);
		params.put("user",					Preferences.getString("u_id", ""));
		params.put("work_description",    	mDescription);
		params.put("work_resources",       	idFromStep1);
		params.put("big_cover",       		mBigCover);
		
		Response.Listener<JSONObject> success = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// Asks the task list fragment to reload, if its static reference is set, so it
				// reflects the submission.
				if (TaskFragment.context != null) {
					((TaskFragment) TaskFragment.context).notifyRefreshData();
				}
				SharedPreferences planPref = Preferences.getPlanPreferences();
				String accountname = Preferences.getString("account_name", "");
				// Records that this account has submitted this task, using the account name
				// followed by the task id as the key in the plan preferences.
				planPref.edit().putBoolean(accountname + mTaskId, true).commit();
				MPSAlert1BDialog.Builder builder = 
						new MPSAlert1BDialog.Builder(PlanTaskPreviewPager.this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.plantask_material_upload_success);
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dlg) {
						dlg.dismiss();
						SharedPreferences pref = getSharedPreferences("MediaSave.pref", 
								Context.MODE_PRIVATE);
						// Saved media selections are cleared only once the user confirms the
						// success dialog, and then the app returns to the main screen that matches
						// the package.
						pref.edit().clear().commit();
						if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
							startActivity(new Intent(
									PlanTaskPreviewPager.this, PYCF_MainPager.class));
						} else {
							startActivity(new Intent(
									PlanTaskPreviewPager.this, MPSMainPager.class));
						}
						finish();
					}
				});
				builder.create().show();
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null && 
						error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(PlanTaskPreviewPager.this);
				} else {
					MPSAlert2BDialog.Builder builder = 
							new MPSAlert2BDialog.Builder(PlanTaskPreviewPager.this);
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
					builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							// A failure here restarts from step 1, which posts the resource again
							// before retrying step 2.
							submitPlanTaskStep1();
						}
					});
					builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
					builder.create().show();
				}
			}
		};
		
		mRequestHelper.getJSONObject4PostWithJsonParam(
				AppConfig.getHost() + AppHttpUrls.URL_SUBMIT_PLANTASK_STEP2, params, 
				5000, true, success, error);
	}
	
	/**
	 * Plays a local audio file synchronously prepared on the calling thread. When playback ends,
	 * it tells the page through window.stopAudioStatus so the page can reset its audio state.
	 */
	private void playAudio(String audioPath) {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.reset();
			mPlayer.setDataSource(audioPath);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					String js = "javascript:window.stopAudioStatus('true')";
					mManagerWeb.loadUrl(js);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAudio() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取方式是type的type类型，如果是type0，那么表示当前是播放音频
	 * 
	 * @param path
	 * @return
	 */
	private String getDargeType(String path) {
		// Expects one separator character between "type" and a one-character value. For example,
		// in "a.amr?type=0", idx + 5 lands on "0".
		int idx = path.indexOf("type");
		String type = path.substring(idx + 5, idx + 6);
		return type;
	}
	
	/**
	 * 获取另一种方式的type类型，是playMedia
	 * 
	 * @param path
	 * @return
	 */
	private static String getMediaType(String path) {
		// "playMedia" is nine characters long, so idx + 10 skips one separator and reads the
		// single character after it. For example, "playMedia=1" gives "1".
		int idx = path.indexOf("playMedia");
		String type = path.substring(idx + 10, idx + 11);
		return type;
	}
	
	/**
	 * 获取拖拽路径的url
	 * 
	 * @param path
	 * @return
	 */
	private String getDargeUrl(String path) {
		String type = path.substring(0, path.indexOf(
				"type") - 1);
		return type;
	}
	/**
	 * 获取播放媒体的url
	 * 
	 * @param path
	 * @return
	 */
	private static String getMediaUrl(String path) {
		// Everything before "&action=playMedia" is taken as the media URL.
		int idx = path.indexOf("&action=playMedia");
		String type = path.substring(0, idx);
		return type;
	}
	/**
	 * 获取本地未上传之前的conf json
	 * 
	 * @return
	 */
	private String buildLocalJsonForWebView() {
		// Rebuilt on every call, so the upload list always matches the JSON built alongside it.
		// Runs on the BuildConfThread background thread because it decodes and saves bitmaps.
		mShouldUploadMediaList = new ArrayList<Material>();
		JSONObject localJson = new JSONObject();
		try {
			JSONArray jsonArr = new JSONArray();
			for (int i = 0; i < mUploadList.size(); i++) {
				SDCardChildBean bean = mUploadList.get(i);
				int type = bean.getType();
				String realPath  = bean.getRealPath();
				String audioPath = bean.getAudioPath();
				String thumbPath = bean.getThumbPath();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("text", 
						bean.getDescription() == null ? "" : bean.getDescription());
				jsonObj.put("type", type);
				// Type 0 is an image with optional narration. The image is scaled to fit 640x960,
				// rotated by its EXIF angle, and saved again, and the new path replaces the bean's
				// real path. Then the image and its audio are queued in that order.
				if (type == 0) {
					File file = new File(realPath);
					Bitmap bitmap = ImageResizer.resize(file,
							640, 960);
					int angle = ThumbnailTools.getInstance().getImageRoateDegree(realPath);
					if (angle != 0) {
						bitmap = ThumbnailTools.getInstance().rotateImage(angle, bitmap);
					}
					String newRealPath = ThumbnailTools.getInstance().saveBitmap(bitmap, file.getName());
					bean.setRealPath(newRealPath);
					
					// A failed save leaves an empty "url" in the JSON and queues nothing for the
					// image, but the audio is still queued.
					if (GeneralTools.isEmpty(newRealPath)) {
						newRealPath = "";
					} else {
						mShouldUploadMediaList.add(new Material(newRealPath, i));
					}
					if (GeneralTools.isEmpty(audioPath)) {
						audioPath = "";
					} else {
						mShouldUploadMediaList.add(new Material(audioPath, i));
					}
					jsonObj.put("audio", audioPath);
					jsonObj.put("url", newRealPath);
				} else if (type == 1) {
					if (GeneralTools.isEmpty(thumbPath)) {
						thumbPath = "";
					} else {
						mShouldUploadMediaList.add(new Material(thumbPath, i));
					}
					if (GeneralTools.isEmpty(realPath)) {
						realPath = "";
					} else {
						mShouldUploadMediaList.add(new Material(realPath, i));
					}
					jsonObj.put("audio", realPath);
					jsonObj.put("url", thumbPath);
				}
				jsonArr.put(jsonObj);
			}
			localJson.put("result", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("sample", "local json:" + localJson.toString());
		mShouldUploadJson = localJson.toString();
		return mShouldUploadJson;
	}

	@Override
	protected void onPause() {
		// The player is stopped but not released here; stopAudio releases it on the next resource
		// load.
		mRequestHelper.cancelRequest();
		if (mPlayer != null) {
			mPlayer.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mManagerWeb.removeAllViews();
		mManagerWeb.destroy();
	}
	
	/**
	 * Hides the title bar by sliding it up by its own height, and shows it by sliding back to 0.
	 * Every callback returns false, so the WebView keeps receiving the gestures.
	 */
	class WebViewGestureListener implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e1 != null && e2 != null) {
				float y1 = e1.getY(), y2 = e2.getY();
				// The finger moving up (start y greater than current y) hides the bar; moving down
				// shows it. The flag stops the same animation from restarting on every scroll
				// event.
				if (y1 > y2 && mTitlebarIsShowing) {
					int height = mPreviewTitle.getHeight();
					ViewPropertyAnimator.animate(mPreviewTitle).
						setDuration(300).translationY(-height);
					mTitlebarIsShowing = false;
				}
				if (y1 < y2 && !mTitlebarIsShowing) {
					ViewPropertyAnimator.animate(mPreviewTitle).
							setDuration(300).translationY(0);
					mTitlebarIsShowing = true;
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap toggles the bar whichever state it is in.
			if (mTitlebarIsShowing) {
				int height = mPreviewTitle.getHeight();
				ViewPropertyAnimator.animate(mPreviewTitle).
					setDuration(300).translationY(-height);
				mTitlebarIsShowing = false;
			} else {
				ViewPropertyAnimator.animate(mPreviewTitle).
					setDuration(300).translationY(0);
				mTitlebarIsShowing = true;
			}
			return false;
		}
	}
	
	/**
	 * Picks the config for the page off the main thread and passes it to
	 * window.app_load_picture_data once done.
	 */
	class BuildConfThread extends AsyncTask<Void, String, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			// 如果列表有数据，必须是本地未上传预览阶段
			if (GeneralTools.isEmpty(mNetConfString) && mUploadList != null && 
					mUploadList.size() > 0) {
				return buildLocalJsonForWebView();
			}
			return mNetConfString;
		}
		
		@Override
		protected void onPostExecute(String confStr) {
			if (!GeneralTools.isEmpty(confStr)) {
				// Backslashes are doubled first, then single quotes escaped, so the JSON survives
				// inside a single-quoted JavaScript string. For example, \/ becomes \\/ in the
				// URL, which JavaScript reads back as \/.
				String jsonResult = confStr.replace("\\", "\\\\").replace("'", "\\'");
				String js = "javascript:window.app_load_picture_data" + "('" + jsonResult + "')";
				mManagerWeb.loadUrl(js);
			}
		}
	}
	
	class GikooWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A new config is built each time a page finishes, which also replaces
			// mShouldUploadMediaList.
			new BuildConfThread().execute();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Log.v("tag-loadresource", "**obtain url:" + url);
			// Any audio already playing stops before each resource load, so at most one clip plays
			// at a time.
			stopAudio();
			if (url != null && url.contains("playMedia")) {
				String type = getMediaType(url);
				if ("0".equals(type)) {
					String audioPath = getMediaUrl(url);
					playAudio(audioPath.replace("file://", ""));
				} else if ("1".equals(type)) {
					if (GeneralTools.isEmpty(mNetConfString)) {
						// 播放本地预览视频
						String videoPath = getMediaUrl(url).replace("file://", "");
						Intent intent = new Intent(
								PlanTaskPreviewPager.this, 
								ActivityVideoPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putString("video_url", videoPath);
						bundle.putString("play_type", "1");
						bundle.putBoolean("from_record", true);
						bundle.putBoolean("should_encrypt_video", false);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// 播放网络导入视频
						Intent intent = new Intent(
								PlanTaskPreviewPager.this, 
								ActivityVideoPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putString("video_url", getMediaUrl(url));
						bundle.putString("play_type", "2");
						bundle.putBoolean("from_record", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
			// Only value 0 after "type" is handled, and it plays the audio at the URL's prefix.
			if (url != null && url.contains("actionToDarge")) {
				String type = getDargeType(url);
				if ("0".equals(type)) {
					String audioPath = getDargeUrl(url);
					playAudio(audioPath.replace("file://", ""));
				} 
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			Log.v("tag-overrideurlloading", "==url:" + url);
			return super.shouldOverrideUrlLoading(webView, url);
		}
	}
	
	/**
	 * One file waiting to be uploaded: its local path, and the index of the mUploadList item it
	 * came from.
	 */
	class Material {
		private String path;
		private int index;
		
		public Material(String path, int index) {
			super();
			this.path = path;
			this.index = index;
		}
		public String getPath() {
			return path;
		}
		public int getIndex() {
			return index;
		}
	}
}
