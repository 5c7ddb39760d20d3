/*
 * Shows a live course's title, start and end times, trial link and description, and records a full
 * study ratio for the task that opened it. onCreate calls initUI before initData because initUI
 * fills context, token and the IDs from the intent extras that the GET request needs. The GET
 * callback stores the JSON in allData and posts INIT_DATA, so the handler fills the text views
 * from allData on the main thread. Unless the extra live_course_ratio_false is true,
 * RatioSubmitThread either saves ratio 100 for later when the network is down or PUTs it at once.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.service.NetStateService;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IPutCallback;
import galnotec.core.http.IQueryCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CoursVideoActivity extends Activity{
	
	/**
	 * Set to this activity in initUI; used for toasts, the course request and the clipboard.
	 */
	private Context context;
	/**
	 * Message code the handler treats as "course data has arrived in allData".
	 */
	private static final int INIT_DATA = 0;
	private TextView cvLink,courseTitleTxt,classStartTime,classEndTime,courseDes;
	private JSONObject allData;
	private ImageButton back;
	private Button copyBtn;
	private String taskID;
	private String liveCourseID;
	private String token;
	/**
	 * Value sent as the ratio field of the PUT body; the offline path stores the same 100 as an
	 * int.
	 */
	private String submitRatio="100";
	/**
	 * Read from the extras; when true no ratio is saved or submitted.
	 */
	private boolean liveCourseRatioFalse = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_course_video);
		initUI();
		initData();
	}	
	/**
	 * Builds the URL as host + "course/livecourse/" + id + "/", so an id of 42 requests
	 * ".../course/livecourse/42/", sent with the saved token.
	 */
	private void initData(){
		HttpUtils mHelper = HttpUtils.getInstance();
		mHelper.get(context, AppConfig.getHost()+"course/livecourse/"+liveCourseID+"/" ,token ,true , true , new IQueryCallback() {
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				// A 401 means the token is no longer accepted, so the user is sent to log in again
				// instead of seeing data.
				if(401==status.getCode()){
					GeneralTools.loginWhenTokenExpired(CoursVideoActivity.this);
				}else{
					allData = (JSONObject) object;
					// Only a non-null object is handed to the handler, which reads allData without
					// checking it.
					if(allData != null){
						handler.sendEmptyMessage(INIT_DATA);
					}else {
						switch (status.getCode()) {
						// Code -101 is reported as the network being unavailable; every other
						// failure gets the generic load-failure message.
						case -101:
							showToast(ralrano.core.R.string.common_network_disable);
							break;
						default:
							showToast(ralrano.core.R.string.get_data_fail);
							break;
						}
					}
				}
			}
		});		
	}
	protected void showToast(int id) {
		Toast.makeText(context, id,Toast.LENGTH_SHORT).show();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);				
			switch (msg.what) {
			case INIT_DATA:
				//时间课程数据判断解析				
				courseTitleTxt.setText(allData.optString("name"));
				// optString gives an empty string for a missing key, so absent fields show blank
				// rather than failing.
				classStartTime.setText(allData.optString("begin_time"));
				classEndTime.setText(allData.optString("end_time"));
				cvLink.setText(allData.optString("trial_url"));
				courseDes.setText(allData.optString("description"));				
				break;
			default:
				break;
			}
		}
	};
	private void initUI(){
		context=this;	
		token = Preferences.getString("token", "");		
		Bundle bundle = this.getIntent().getExtras();
		taskID = bundle.getString("task_id");
		liveCourseID = bundle.getString("live_course_id");
		liveCourseRatioFalse = bundle.getBoolean("live_course_ratio_false");
		
		//当前页面UI控件
		courseTitleTxt = (TextView) findViewById(R.id.course_title);
		classStartTime = (TextView) findViewById(R.id.cv_start_time);
		classEndTime = (TextView) findViewById(R.id.cv_end_time);
		courseDes = (TextView) findViewById(R.id.course_video_description);
		copyBtn = (Button) findViewById(R.id.copy_btn);
		cvLink = (TextView) findViewById(R.id.cv_link);
		back = (ImageButton) findViewById(R.id.course_video_back);
		// 学习质量提交
		if(!this.liveCourseRatioFalse){						
			// Runs the submission off the main thread, once per creation of this screen.
			new RatioSubmitThread().execute((Void)null);
		}		
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		copyBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The toast is shown before the copy; the copied text is the link field with
				// surrounding spaces trimmed.
				showToast(ralrano.core.R.string.course_video_copy_success);
				copy(cvLink.getText().toString().trim(),context);
			}
		});		
	}
	/**
	 * 实现文本复制功能
	 *
	 * @param content
	 *            复制的文本
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
	////////////学习质量提交/////////////////////////////////////////////////
	class RatioSubmitThread extends AsyncTask<Void, Void, Void> {
		/**
		 * Chooses between storing the ratio locally and sending it, depending on the connection
		 * state NetStateService reports.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				if (!NetStateService.getState()) {
					// 网络不好时，将ratio放到SharedPreferences中
					SharedPreferences pres = NetStateService.getRatioPreferences();
					if (pres != null) {
						// Stored under the task ID so it can be sent later; a missing preferences
						// object means nothing is kept.
						pres.edit().putInt(taskID, 100).commit();
					}
				} else {
					String token = Preferences.getString("token","");
					String host = AppConfig.getHost()+ "notification/user-task/";
					host += taskID + "/";

					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("ratio", String.valueOf(submitRatio)));
					Log.v("stemp","beign to submit ratio");
					HttpUtils httpUtils = HttpUtils.getInstance();
					// On status 200 the callback drops any stored entry for this task and asks an
					// open course detail screen to refresh.
					httpUtils.put(host, token, pairs,new IPutCallback() {
						@Override
						public void callback(String url, String content,StatusLine status) {
							Log.v("stemp", "status code:" + status.getStatusCode()+ ",msg:" + status.getReasonPhrase());
							if (status.getStatusCode() == 200) {
								Log.v("stemp", "update ratio="+ submitRatio + " success.");
								SharedPreferences pres = NetStateService.getRatioPreferences();
								pres.edit().remove(taskID).commit();
								//进行前台数据回来
								if (CourseDetailActivity.context != null) {
									((CourseDetailActivity)CourseDetailActivity.context).notifyRefreshData();
								}
							}
						}
					});
				}
			} catch (Exception e) {
				// Any exception is logged and the task cancelled; the method still returns null.
				Log.v("tbp", "submit ratio exception:" + e.toString());
				this.cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.cancel(true);
		}
	}

}
