/*
 * Shows one task application and lets the learner apply to it or withdraw from it. onCreate sets
 * the layout, then initUI binds the views, wires the attend, back and withdraw buttons, and
 * finally calls initData. initData fetches the record by apply_system_id and stores it in allData.
 * The handler's INIT_DATA case then maps the record's status and apply codes onto the attend
 * button, the status text, the withdraw button and a strip of level bars. When auditing is on,
 * formatInfos first fills mLevelInfos, which initInfosViews turns into colored bars. attendTask
 * and withDrawAttend post to the same endpoint with different apply_type values, update the same
 * views on success, and send non-zero codes to ErroCode.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.util.Tools;
import com.androidquery.callback.AjaxStatus;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views found in initUI are rewritten by the handler, by the attend and withdraw callbacks and
 * by ErroCode, so whichever of these runs last decides what is shown.
 */
@SuppressLint("HandlerLeak")
public class TaskAttendActivity extends Activity {
	private Context context;
	private TextView courseTitle;
	private TextView taskStartTime;
	private TextView taskEndTime;
	private TextView attendNum;
	private TextView attendDescription;
	private TextView attendStatus;
	/**
	 * The parsed response of initData. It is written in its callback and read only by the
	 * INIT_DATA case, so it stays null until the first successful fetch.
	 */
	private JSONObject allData;
	private String token;
	private ImageButton back;
	private Button attendBtn;
	private TextView cvBtn;
	private Button withDraw;
	private MPSWaitDialog progressDialog;
	/**
	 * Maps an Integer index (0, 1, 2, …) to a level string joined with its status digits.
	 * formatInfos writes it and initInfosViews reads it back by index.
	 */
	private HashMap<Object, Object> mLevelInfos;
	private LinearLayout mLevelInfosView;
	private String task_id;
	private String apply_id;
	/**
	 * Number of audit levels reported by the server. It stays 0 when is_audit is false, so no gray
	 * placeholder bars are drawn.
	 */
	private int auditLevel;

	/**
	 * The only message code the handler acts on; any other what value is ignored.
	 */
	private static final int INIT_DATA = 0;

	/**
	 * Per-level statuses. Only APPLY_STATUS_SUCCESS is compared, in initInfosViews, where 300
	 * selects the green bar.
	 */
	private static final int APPLY_STATUS_REJECTED = 10;// 该用户被拒绝
	private static final int APPLY_STATUS_REVIEWING = 100;// 该用户正在审核一证
	private static final int APPLY_STATUS_REVIEWING2 = 200;// 该用户正在审核二证
	private static final int APPLY_STATUS_SUCCESS = 300;// 该用户报名成功

	private static final int STATUS_NOT_BEGIN = 20;// 该实践未开始
	private static final int STATUS_HAS_BEGON = 30;// 该实践正在进行中
	private static final int STATUS_HAS_END = 40;// 该实践已经结束

	/**
	 * Values of the top-level apply field. Several share numbers with the per-level statuses
	 * above, so 10, 100, 200 and 300 select matching cases in both the handler and initInfosViews.
	 */
	private static final int APPLY_CAN_APPLAY = 0;// 自愿申请
	private static final int APPLY_BE_REJECTED1 = 1;// 被一证拒绝
	private static final int APPLY_BE_REJECTED2 = 10;// 被二证拒绝
	private static final int APPLY_HAS_SINGED = 300;// 已签到成功
	private static final int APPLY_HAS_WITHDRAW = 20;// 已撤回申请
	private static final int APPLY_REVIEW = 100;
	private static final int APPLY_REVIEW2 = 200;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage updates the views there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case INIT_DATA:
				// formatInfos must run before any branch below calls initInfosViews, since the
				// bars are built from mLevelInfos. Without auditing the map stays empty and
				// auditLevel stays 0, so no bars are added.
				boolean isAudit = allData.optBoolean("is_audit");
				if (isAudit) {// 需要审核
					auditLevel = allData.optInt("auditor_level");
					formatInfos(allData);
				}

				courseTitle.setText(allData.optString("name"));
				taskStartTime.setText(allData.optString("begin_time"));
				taskEndTime.setText(allData.optString("end_time"));
				attendNum
						.setText(allData.optString("current_apply_user") + "/"
								+ allData.optString("max_user"));// "280/500"
				attendDescription.setText(allData.optString("comments"));
				// status picks the task phase and apply picks the user's application state. A
				// status other than 20, 30 or 40 leaves the button as the layout defines it.
				// optInt returns 0 for a missing key, so under status 30 a missing apply reads as
				// APPLY_CAN_APPLAY.
				int apply = allData.optInt("apply");
				int status = allData.optInt("status");
				// Before the task starts, the button is shown but cannot be clicked and withdraw
				// is hidden, whatever apply holds.
				if (STATUS_NOT_BEGIN == status) {// 未开始
					attendBtn.setText(R.string.task_attend_havnt_begin);
					attendBtn.setPadding(0, 0, 0, 0);
					attendBtn.setClickable(false);
					withDraw.setVisibility(View.GONE);
					attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
				} else if (STATUS_HAS_END == status) {// 已结束
					withDraw.setVisibility(View.GONE);

					if (APPLY_HAS_SINGED == apply) {// 已签到
						attendBtn.setText(R.string.task_attend_wana_signed);
						attendBtn.setClickable(false);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.signed_bg);

						mLevelInfosView.setVisibility(View.VISIBLE);
						initInfosViews(mLevelInfos);
					} else if (APPLY_HAS_WITHDRAW == apply) {// 已撤回
						attendBtn
								.setText(R.string.task_attend_has_withdrawed);// 已撤回
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						attendBtn.setPadding(0, 0, 0, 0);
					} else if (APPLY_BE_REJECTED1 == apply) { // 被驳回1
						attendBtn.setText(R.string.task_attend_rejected);// 被拒绝
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						attendBtn.setPadding(0, 0, 0, 0);
						attendStatus.setText(R.string.task_attend_over_num);

						mLevelInfosView.setVisibility(View.VISIBLE);
						initInfosViews(mLevelInfos);
					} else if (APPLY_BE_REJECTED2 == apply) { // 报名审核被拒绝
						attendBtn.setText(R.string.task_attend_rejected);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						attendBtn.setPadding(0, 0, 0, 0);
						attendStatus.setText(R.string.task_attend_review_reject);// 审核不通过

						mLevelInfosView.setVisibility(View.GONE);
					} else {// 已结束/没报名
						attendBtn.setText(R.string.task_attend_havnt_finish);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						attendBtn.setPadding(0, 0, 0, 0);
						withDraw.setVisibility(View.GONE);
					}
				} else if (STATUS_HAS_BEGON == status) {
					if (APPLY_HAS_SINGED == apply) {// 正在进行中,已签到
						attendBtn.setText(R.string.task_attend_wana_signed);
						attendBtn.setClickable(false);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.signed_bg);
						withDraw.setVisibility(View.GONE);

						mLevelInfosView.setVisibility(View.VISIBLE);
						initInfosViews(mLevelInfos);
					} else if (APPLY_HAS_WITHDRAW == apply) {// 正在进行中,已撤回
						attendBtn
								.setText(R.string.task_attend_has_withdrawed);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						withDraw.setVisibility(View.GONE);
						attendBtn.setPadding(0, 0, 0, 0);
					} else if (APPLY_CAN_APPLAY == apply) {// 正在进行中,自愿申请
						attendBtn.setText(R.string.task_attend_wanna_sign);
						attendBtn.setClickable(true);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.wanna_sing_bg);
						attendStatus.setText(R.string.task_attend_havnt_signed);// 您还没有进行过报名申领哦
					} else if (APPLY_REVIEW == apply || APPLY_REVIEW2 == apply) {
						attendBtn.setText(R.string.task_attend_review);
						attendBtn.setPadding(0, 0, 0, 0);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						withDraw.setVisibility(View.GONE);
						attendStatus.setText(R.string.task_attend_review);
						mLevelInfosView.setVisibility(View.VISIBLE);
						initInfosViews(mLevelInfos);
					} else if (APPLY_BE_REJECTED2 == apply) { // 拒绝
						attendBtn.setText(R.string.task_attend_rejected);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						attendBtn.setPadding(0, 0, 0, 0);
						withDraw.setVisibility(View.GONE);
						attendStatus.setText(R.string.task_attend_review_reject);

						mLevelInfosView.setVisibility(View.VISIBLE);
						initInfosViews(mLevelInfos);
					} else if (APPLY_BE_REJECTED1 == apply) {
						attendBtn.setText(R.string.task_attend_rejected);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						attendBtn.setPadding(0, 0, 0, 0);
						attendStatus.setText(R.string.task_attend_over_num);

						mLevelInfosView.setVisibility(View.VISIBLE);
						withDraw.setVisibility(View.GONE);
					} else {
						attendBtn.setText(R.string.task_attend_havnt_finish);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendBtn.setClickable(false);
						withDraw.setVisibility(View.GONE);
						attendBtn.setPadding(0, 0, 0, 0);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnotec.phone.xmz.R.layout.activity_task_attend);
		initUI();
	}

	/**
	 * Each entry is keyed by the number of entries stored before it and holds the level string followed by the status
	 * digits. For example, level "1" with apply_status 100 is stored as "1100". An entry whose
	 * combined string is already present is not stored again.
	 */
	protected void formatInfos(JSONObject data) {
		JSONArray levelInfosArray = data.optJSONArray("apply_level_infos");
		if (levelInfosArray != null && levelInfosArray.length() > 0) {
			for (int i = 0; i < levelInfosArray.length(); i++) {
				JSONObject levelInfosObject = levelInfosArray.optJSONObject(i);
				String level = levelInfosObject.optString("level");
				int status = levelInfosObject.optInt("apply_status");
				// The check compares the joined string. Two entries with the same level and status
				// collapse into one, while the same level with a different status is kept as a new
				// entry.
				if (!mLevelInfos.containsValue(level + status)) {
					// size() is autoboxed to an Integer key, which matches the int index that
					// initInfosViews boxes when calling get(i). Keys therefore run 0..n-1 with no
					// gaps.
					mLevelInfos.put(mLevelInfos.size(), level + status);
				}
			}
		}
	}

	/**
	 * Appends one bar and one white spacer per stored entry to mLevelInfosView, then gray
	 * placeholder bars for levels with no entry yet. Views are appended, not replaced. Bar height
	 * in pixels marks the state: 20 for reviewing, 15 for rejected or done, 10 for any other
	 * status.
	 */
	protected void initInfosViews(HashMap<Object, Object> levelInfos) {
		int i;
		if (levelInfos != null) {
			for (i = 0; i < levelInfos.size(); i++) {
				String value = (String) levelInfos.get(i);
				try {
					// Drops the first character and parses the rest as the status, so "1100" gives
					// 100 and "2300" gives 300. If the remainder is not numeric the parse throws,
					// and that entry adds no views.
					int status = Integer.parseInt(value.substring(1,
							value.length()));
					Trace.i("mzw", "the apply status == " + value + "||||"
							+ status);

					TextView textView = new TextView(context);
					TextView line = new TextView(context);

					// Each bar is followed by a 25 by 15 pixel white spacer, so adjacent bars stay
					// visually apart.
					line.setWidth(25);
					line.setHeight(15);
					line.setBackgroundColor(0xFFFFFFFF);

					if (APPLY_REVIEW2 == status || APPLY_REVIEW == status) {// 正在审核
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 20);
						textView.setLayoutParams(lp);
						textView.setBackgroundResource(com.galnotec.phone.xmz.R.color.orange_default);
					} else if (APPLY_BE_REJECTED2 == status) {// 拒绝了
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 15);
						textView.setLayoutParams(lp);
						textView.setBackgroundResource(com.galnotec.phone.xmz.R.color.red);
					} else if (APPLY_STATUS_SUCCESS == status) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 15);
						textView.setLayoutParams(lp);
						textView.setBackgroundResource(com.galnotec.phone.xmz.R.color.green_guy);
					} else {// 还没有到
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 10);
						textView.setLayoutParams(lp);
						textView.setBackgroundResource(com.galnotec.phone.xmz.R.color.gray);
					}
					mLevelInfosView.addView(textView);
					mLevelInfosView.addView(line);

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// Pads the strip up to auditLevel bars. With auditLevel 3 and two stored entries, one
			// gray bar is added; when the entries already reach auditLevel the loop body never
			// runs.
			for (i = 0; i < auditLevel - levelInfos.size(); i++) {
				TextView textView = new TextView(context);
				TextView line = new TextView(context);

				line.setWidth(25);
				line.setHeight(15);
				line.setBackgroundColor(0xFFFFFFFF);

				// Placeholders use the same 15 pixel height as rejected and done bars, and only
				// their gray color tells them apart.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70, 15);
				textView.setLayoutParams(lp);
				textView.setBackgroundResource(com.galnotec.phone.xmz.R.color.gray);

				mLevelInfosView.addView(textView);
				mLevelInfosView.addView(line);
			}

		}
	}

	/**
	 * Order matters here. context must be set before the wait dialog and listeners use it. The
	 * views must be found before initData, whose callback leads the handler to write them. The
	 * extras must carry the task_id and apply_system_id that both requests send.
	 */
	private void initUI() {
		context = this;
		progressDialog = new MPSWaitDialog(context, com.galnotec.phone.xmz.R.string.aq_wait_msg, true, null);
		mLevelInfos = new HashMap<Object, Object>();

		Bundle bundle = getIntent().getExtras();
		task_id = bundle.getString("task_id");
		apply_id = bundle.getString("apply_system_id");
		token = Preferences.getString("token", "");

		courseTitle = (TextView) findViewById(com.galnotec.phone.xmz.R.id.course_title);
		attendBtn = (Button) findViewById(com.galnotec.phone.xmz.R.id.attend_btn);
		attendNum = (TextView) findViewById(com.galnotec.phone.xmz.R.id.attend_num);
		taskStartTime = (TextView) findViewById(com.galnotec.phone.xmz.R.id.task_start_time);
		taskEndTime = (TextView) findViewById(com.galnotec.phone.xmz.R.id.task_end_time);
		attendDescription = (TextView) findViewById(com.galnotec.phone.xmz.R.id.attent_description);
		mLevelInfosView = (LinearLayout) findViewById(com.galnotec.phone.xmz.R.id.level_infos_ll);

		// The attend request is sent only after the user confirms in a two-button dialog; cancel
		// just dismisses it.
		attendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
				builder.setTitle(R.string.alert_title1);
				builder.setMessage(R.string.task_attend_joined_worn);
				builder.setOnPositiveClickListener(R.string.alert_forward,new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						attendTask();
					}
				});
				builder.setOnNegativeClickListener(
								R.string.alert_no1, 
								new MPSAlertInterface.NegativeClickListener() {
							
							@Override
							public void onNegativeClick(Dialog dialog) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		back = (ImageButton) findViewById(com.galnotec.phone.xmz.R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		attendStatus = (TextView) findViewById(com.galnotec.phone.xmz.R.id.attend_status);

		withDraw = (Button) findViewById(com.galnotec.phone.xmz.R.id.cancel_task);
		withDraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int messageR = R.string.task_attend_withdraw_worn;
				int positiveTitleR = R.string.alert_forward;
				int negativeTitleR = R.string.alert_no1;
				
				// When the running package equals AppConfig.MIDH_PACKAGE, the message and both
				// button labels change, and confirming opens a second dialog instead of
				// withdrawing at once.
				if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
					messageR = R.string.task_attend_midh_withdraw_worn;
					positiveTitleR = R.string.alert_midh_forward;
					negativeTitleR = R.string.alert_midh_no1;
				}
				
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
				builder.setTitle(R.string.alert_title1);
				builder.setMessage(messageR);
				builder.setOnPositiveClickListener(positiveTitleR, new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
							showSecondCautionAlertDialog();
						} else {
							withDrawAttend();
						}
					}
				});
				builder.setOnNegativeClickListener(negativeTitleR, new MPSAlertInterface.NegativeClickListener() {

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		// Started last, so every view and listener exists before data can arrive.
		initData();
	}

	/**
	 * The final confirmation for the MIDH_PACKAGE flow. Its single button dismisses the dialog and
	 * then calls withDrawAttend.
	 */
	private void showSecondCautionAlertDialog() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
		builder.setTitle(R.string.alert_title1);
		builder.setMessage(R.string.alert_midh_real_mean);
		builder.setOnPositiveClickListener(R.string.alert_midh_real_sure, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				withDrawAttend();
			}
		});
		builder.create().show();
	}

	/**
	 * Posts apply_type 20 with the apply and task ids to the learner apply endpoint. Code 0
	 * switches the screen to the withdrawn state, any other code goes to ErroCode, and a null
	 * response shows the failure toast.
	 */
	protected void withDrawAttend() {
		HttpUtils httpUtils = HttpUtils.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("apply_system", apply_id);
		map.put("usertask", task_id);
		map.put("apply_type", 20);
		httpUtils.post(context, AppConfig.getHost() + "survey/applysystem/learner/", map, token, true, true, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				Trace.e("mzw", "the return object == " + object);
				if (object != null) {
					int code = ((JSONObject) object).optInt("code");
					if (code == 0) {
						attendBtn.setText(R.string.task_attend_has_withdrawed);
						withDraw.setVisibility(View.GONE);
						attendBtn.setClickable(false);
						attendBtn.setPadding(0, 0, 0, 0);
						attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
						attendStatus.setText(R.string.task_attend_has_withdrawed);
						Toast.makeText(TaskAttendActivity.this,R.string.task_attend_withdraw_success, Toast.LENGTH_SHORT).show();
					} else {
						ErroCode(code);
					}
				} else {
					Toast.makeText(TaskAttendActivity.this,R.string.task_attend_withdraw_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the network message and sends nothing when Tools.getAPNType reports -1. Otherwise it
	 * posts apply_type 50 to the same endpoint as withDrawAttend; code 0 shows the review state
	 * and hides withdraw.
	 */
	protected void attendTask() {
		int type = Tools.getAPNType(context);
		if (-1 == type) {
			showToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
			return;
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("apply_system", apply_id);
		map.put("usertask", task_id);
		map.put("apply_type", 50);
		httpUtils.post(context, AppConfig.getHost() + "survey/applysystem/learner/", map, token, true, true,
				new IQueryCallback() {

					@Override
					public void callback(String url, Object object, AjaxStatus status) {
						// The cast runs before the null check, but casting null succeeds in Java,
						// so the check below still covers a missing response.
						JSONObject json = (JSONObject) object;
						if (object != null) {
							int code = json.optInt("code");
							if (code == 0) {
								attendBtn.setText(R.string.task_attend_review);
								withDraw.setVisibility(View.GONE);
								attendBtn.setClickable(false);
								attendBtn.setPadding(0, 0, 0, 0);
								attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
								attendStatus.setText(R.string.task_attend_review);
								Toast.makeText(TaskAttendActivity.this,R.string.task_attend_joined_success, Toast.LENGTH_SHORT).show();
							} else {
								ErroCode(code);
							}
						} else {
							Toast.makeText(TaskAttendActivity.this,R.string.tast_attend_joined_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Handles only 40801 and 40802, and both leave the button unclickable with the rejected label.
	 * Any other non-zero code changes no view and shows no message. Only 40801 also disables the
	 * withdraw button.
	 */
	protected void ErroCode(int code) {
		if (40801 == code) {
			attendBtn.setText(R.string.task_attend_rejected);// 报名人数已满
			attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
			attendBtn.setClickable(false);
			attendBtn.setPadding(0, 0, 0, 0);
			attendStatus.setText(R.string.task_attend_over_num);
			Toast.makeText(TaskAttendActivity.this,R.string.task_attend_over_num, Toast.LENGTH_SHORT).show();
			withDraw.setEnabled(false);
		} else if (40802 == code) {
			attendBtn.setText(R.string.task_attend_rejected);// 有异常记录
			attendBtn.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.sign_finish);
			attendBtn.setClickable(false);
			attendBtn.setPadding(0, 0, 0, 0);
			attendStatus.setText(R.string.task_attend_has_record);
			Toast.makeText(TaskAttendActivity.this,R.string.task_attend_has_record, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the record at the host plus survey/learner/applysystem/<apply_id>/ and hands the
	 * result to the handler. A 401 status starts the re-login flow and leaves allData unchanged. A
	 * null body shows the network message for status -101 and the generic failure message
	 * otherwise.
	 */
	private void initData() {
		HttpUtils httpUtils = HttpUtils.getInstance();

		httpUtils.get(context, AppConfig.getHost() + "survey/learner/applysystem/"
						+ apply_id + "/", 
						token, true,
				true, new IQueryCallback() {
					@Override
					public void callback(String url, Object object,
							AjaxStatus status) {
						Trace.e("mzw", "attend activity data == " + object
								+ "||" + url);
						if (401 == status.getCode()) {
							GeneralTools.loginWhenTokenExpired(TaskAttendActivity.this);
						} else {
							allData = (JSONObject) object;
							if (allData != null) {
								handler.sendEmptyMessage(INIT_DATA);
							} else {
								switch (status.getCode()) {
								case -101:// network error
									showToast(R.string.SUS_MSG_FAIL_NETWORKUNAVAILABLE);
									break;
								default:
									showToast(R.string.get_data_fail);
									break;
								}
							}
						}
					}
				});
	}

	/**
	 * Uses the context stored in initUI, so it must not run before initUI has set it.
	 */
	protected void showToast(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

}
