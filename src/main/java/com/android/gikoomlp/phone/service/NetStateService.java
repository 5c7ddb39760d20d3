/*
 * Sends work saved offline to the server once the device is online. Both a connectivity broadcast
 * and each start command check getState and then replay two queues. Progress values from a private
 * preferences file are each sent as a PUT. Answer sheets from the cache database are each POSTed
 * to an endpoint chosen by their type. A shared in-flight set stops an item from being sent again
 * while its request is pending, and an item leaves its queue only after the server reports
 * success.
 */
package com.android.gikoomlp.phone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.android.galnotec.cache.CacheDBManager;
import com.android.galnotec.cache.ExamCacheModel;
import com.androidquery.callback.AjaxStatus;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IPutCallback;
import galnotec.core.http.IQueryCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态服务：getState() 给出当前是否联网；没有网络时各界面把学习进度存进
 * getRatioPreferences()（key 为用户任务 id，值为进度），网络恢复后由本服务逐条
 * PUT 到 notification/user-task/<id>/，成功（200）后删除。离线保存的答卷（e_table）
 * 也在联网时逐份提交，成功后删除。
 */
public class NetStateService extends Service {

	private static final String TAG = "NetStateService";
	private static final String RATIO_PREFS = "offline_ratio";

	/** 正在提交中的任务 id，避免重复提交 */
	private final Set<String> mSending = new HashSet<String>();

	private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires on every connectivity change, including disconnects, so a live connection is
			// checked before anything is sent.
			if (getState()) {
				submitSavedRatios();
				submitSavedExams();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (getState()) {
			submitSavedRatios();
			submitSavedExams();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which registers
		// the receiver again in onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mNetReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static Context getContext() {
		return MPSApplication.instance();
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean getState() {
		Context context = getContext();
		// Before the application instance exists there is no context, so the state reads as
		// offline.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 离线时待提交的学习进度；应用尚未启动时为 null
	 */
	public static SharedPreferences getRatioPreferences() {
		Context context = getContext();
		return context == null ? null : context.getSharedPreferences(RATIO_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 把离线时保存的进度逐条提交
	 */
	private void submitSavedRatios() {
		// Not null here, since both callers get here only after getState found a context.
		final SharedPreferences prefs = getRatioPreferences();
		String token = Preferences.getString("token", "");
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			final String taskId = entry.getKey();
			// Only Integer values are sent; other entries in the file are left as they are, and
			// ids already in flight are skipped.
			if (!(entry.getValue() instanceof Integer) || mSending.contains(taskId)) {
				continue;
			}
			// The sent value is captured so the callback can compare it with whatever is stored
			// when the response arrives.
			final int ratio = (Integer) entry.getValue();
			mSending.add(taskId);
			String url = AppConfig.getHost() + "notification/user-task/" + taskId + "/";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ratio", String.valueOf(ratio)));
			HttpUtils.getInstance().put(url, token, params, new IPutCallback() {
				@Override
				public void callback(String url, String data, StatusLine statusLine) {
					mSending.remove(taskId);
					if (statusLine != null && statusLine.getStatusCode() == 200) {
						// 提交期间进度可能又被更新，只删除已提交的值
						if (prefs.getInt(taskId, -1) == ratio) {
							// If 40 was sent and 60 was saved meanwhile, the 200 for 40 leaves 60
							// stored for the next round.
							prefs.edit().remove(taskId).commit();
						}
					} else {
						// A failed value stays stored and is retried on the next connectivity
						// change or start command.
						Log.w(TAG, "submit ratio of " + taskId + " failed: " + statusLine);
					}
				}
			});
		}
	}

	/**
	 * 把离线保存的答卷逐份提交：考试（exam）、测验（quzi）、问卷（survey）各走自己的接口
	 */
	private void submitSavedExams() {
		final CacheDBManager db = AppConfig.getDBManager();
		String token = Preferences.getString("token", "");
		for (final ExamCacheModel exam : db.queryE()) {
			// Type and result id together form the in-flight key in the set shared with progress
			// ids. Sheets without content are skipped.
			final String key = exam.getExamType() + ":" + exam.getResultId();
			if (exam.getContent() == null || mSending.contains(key)) {
				continue;
			}
			final boolean isSurvey = "survey".equals(exam.getExamType());
			String path;
			if ("exam".equals(exam.getExamType())) {
				path = "quiz/v2/learner/exam/answer/";
			} else if ("quzi".equals(exam.getExamType())) {
				path = "quiz/learner/exam/answer/";
			} else if (isSurvey) {
				path = "survey/learner/survey/answers/";
			} else {
				// Sheets of any other type are skipped and stay in the table.
				continue;
			}
			JSONObject body = new JSONObject();
			try {
				// Surveys name the result field survey_result, and exams and quizzes name it
				// exam_result; the saved content goes under answers.
				body.put(isSurvey ? "survey_result" : "exam_result", exam.getResultId());
				body.put("answers", exam.getContent());
			} catch (JSONException e) {
				// If the body cannot be built, the sheet is skipped before it is marked in flight,
				// so the next round tries it again.
				continue;
			}
			mSending.add(key);
			HttpUtils.getInstance().post(this, AppConfig.getHost() + path, body, token, false, false, 50000, new IQueryCallback() {
				@Override
				public void callback(String url, Object json, AjaxStatus status) {
					// Removed from the in-flight set before the result is checked, so any outcome
					// frees the sheet for a later round.
					mSending.remove(key);
					JSONObject result = (JSONObject) json;
					// 与答题界面一致：问卷以 detail 为 Success、考试和测验以 code 为 0 表示成功
					if (result != null && (isSurvey ? "Success".equals(result.optString("detail")) : result.optInt("code", -1) == 0)) {
						// Deleted only on success; failed sheets remain cached for the next
						// attempt.
						db.deleteE(exam.getResultId(), exam.getExamType());
					} else {
						Log.w(TAG, "submit saved " + key + " failed: " + status.getCode());
					}
				}
			});
		}
	}
}
