package com.android.galnotec.phone;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.entity.NoticeEntity;
import com.android.gikoomlp.phone.service.NetStateService;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IPutCallback;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

public class NoticeSurveyActivity extends Activity {
	/**
	 * Upper limit for the answer length as measured by calculateLength, so it allows up to 280
	 * ASCII characters or 140 other characters.
	 */
	private final int MAX_COUNT = 140;
	private ImageView mBackBtn;
	private TextView surveyTitle, surveyQuestion, surveySubmit, mInputCountTip;
	private RadioGroup radioGroup;
	private EditText surveyAnswer;
	private NoticeEntity noticeEntity = null;
	private List<NoticeEntity.FeedBack> list = null;
	/**
	 * Question type from the notice: 1 selects single-choice radio buttons and 2 selects free-text
	 * input; any other value shows neither input and makes submit do nothing after the network
	 * check.
	 */
	private int type = 0;
	private String title = "", question = "";
	/**
	 * Order value of the checked candidate, set by the radio group listener and sent as the
	 * "choice" parameter.
	 */
	private int selectOrder;
	private String selectContent;
	private String noticeReuslt;

	private MPSWaitDialog progressDialog;

	/**
	 * Trims input that exceeds MAX_COUNT by deleting characters just before the cursor and then
	 * refreshes the remaining-count label.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor position is read before trimming so deletion removes the characters just
			// typed or pasted, not the end of the text.
			editStart = surveyAnswer.getSelectionStart();
			editEnd = surveyAnswer.getSelectionEnd();
			// The listener is detached while deleting because each delete on the Editable would
			// otherwise re-enter afterTextChanged.
			surveyAnswer.removeTextChangedListener(this);
			// Each pass removes one character before the cursor; for example, if the text sits at
			// 140 and two CJK characters are typed at the cursor, two passes remove them.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// The cursor is put back where the trimmed text now ends.
			surveyAnswer.setSelection(editStart);
			surveyAnswer.addTextChangedListener(this);

			calculateLeftCount();
		}
	};

	/**
	 * Counts ASCII codes 1 to 126 as half a unit and all other chars as one, then floors the
	 * total; "abc" gives 1.5 and then 1, while "ab" plus one CJK character gives 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return (long) Math.floor(len);
	}

	/**
	 * Shows how many units remain, so an empty field shows 140.
	 */
	private void calculateLeftCount() {
		mInputCountTip.setText(String.valueOf(MAX_COUNT - calculateInputCount()));
	}

	private long calculateInputCount() {
		return calculateLength(surveyAnswer.getText().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_survey);

		// Views must be bound before the intent data is applied, because initData writes into
		// them.
		initUI();
		noticeEntity = (NoticeEntity) getIntent().getSerializableExtra(
				"notice_entity");
		noticeReuslt = getIntent().getStringExtra("notice_result");
		// Without a notice entity there is nothing to answer, so both input forms and the counter
		// are hidden.
		if (noticeEntity != null) {
			title = noticeEntity.getName();
			this.type = noticeEntity.getQuestion_type();
			this.question = noticeEntity.getFeedback_question();
			this.list = noticeEntity.getFeedback_candidates();

			Trace.e("mzw", "the type == " + type);
			initData();
		} else {
			radioGroup.setVisibility(View.GONE);
			surveyAnswer.setVisibility(View.GONE);
			mInputCountTip.setVisibility(View.GONE);
		}

	}

	protected void initUI() {
		progressDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true,
				null);
		mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		surveyTitle = (TextView) findViewById(R.id.survey_title_tv);
		surveyQuestion = (TextView) findViewById(R.id.survey_question_tv);
		surveySubmit = (TextView) findViewById(R.id.survey_submit_tv);
		radioGroup = (RadioGroup) findViewById(R.id.survey_radiogroup_rg);
		surveyAnswer = (EditText) findViewById(R.id.survey_answer_et);
		mInputCountTip = (TextView) findViewById(R.id.survey_answer_count_tip);
		// Registering the watcher here means every edit is checked against MAX_COUNT from the
		// first keystroke.
		surveyAnswer.addTextChangedListener(mTextWatcher);
		surveyAnswer.setSelection(surveyAnswer.length());
		calculateLeftCount();
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Checked id i maps to list entry i - 1, so a match is found only when the
						// order values used as button ids in initData are one-based positions in
						// the list.
						for (int i = 0; i <= list.size(); i++) {
							if (checkedId == i) {
								selectOrder = list.get(i - 1).getOrder();
								selectContent = list.get(i - 1).getContent();
								break;
							}
						}
					}
				});

		surveySubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission stops with a toast when the shared network state reports no
				// connection, before any dialog is shown.
				if(!NetStateService.getState()){
					Toast.makeText(NoticeSurveyActivity.this, ralrano.core.R.string.common_network_disable,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The choice is sent as its order number, taken from the radio listener's last
				// selection.
				if (type == 1) {// 选择
					progressDialog.show();
					Trace.i("mzw", "update notice answers == " + selectOrder);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("choice", String
							.valueOf(selectOrder)));
					Log.v("sample", "survey choice:" + String.valueOf(selectOrder));
					
					// The stored token, defaulting to empty, goes with the request.
					String token = Preferences.getString("token", "");
					// The result id from the intent becomes a path segment, giving a URL of the
					// form host + "survey/notice/noticeresult/" + id + "/".
					String reqUrl = new StringBuilder().append(
							AppConfig.getHost()).append("survey/notice/noticeresult/")
							.append(noticeReuslt).append("/").toString();
					
					Log.v("sample", "survey submit:" + reqUrl);
					HttpUtils httpUtils = HttpUtils.getInstance();
					// The answer is sent as an HTTP PUT, and the callback receives the status
					// line.
					httpUtils.put(reqUrl, token, nameValuePairs,
							new IPutCallback() {

								@Override
								public void callback(String url, String result,
										StatusLine statusLine) {
									// The wait dialog is closed on every response, but only HTTP
									// 200 shows success and closes the screen; any other status
									// leaves the user on the form.
									progressDialog.dismiss();
									Log.v("sample", "survey response:" + result);
									if (HttpURLConnection.HTTP_OK == statusLine
											.getStatusCode()) {
										Toast.makeText(
												NoticeSurveyActivity.this,
												ralrano.core.R.string.survey_result_submit_success,
												Toast.LENGTH_SHORT).show();
										finish();
									}

								}
							});
				} else if (type == 2) { // 问答
					// Empty text gets a prompt and no request; text already trimmed by the watcher
					// is sent as is.
					if (TextUtils.isEmpty(surveyAnswer.getText())) {
						Toast.makeText(NoticeSurveyActivity.this,
								ralrano.core.R.string.submit_input_tips, Toast.LENGTH_SHORT)
								.show();
					} else {
						progressDialog.show();
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// The whole answer text goes in the "answer" parameter to the same URL as
						// the choice submission.
						nameValuePairs.add(new BasicNameValuePair("answer",
								String.valueOf(surveyAnswer.getText())));

						String token = Preferences.getString("token",
								"");
						String reqUrl = new StringBuilder()
								.append(AppConfig
										.getHost())
								.append("survey/notice/noticeresult/")
								.append(noticeReuslt).append("/").toString();
						HttpUtils httpUtils = HttpUtils.getInstance();
						httpUtils.put(reqUrl, token, nameValuePairs,
								new IPutCallback() {

									@Override
									public void callback(String url,
											String result, StatusLine statusLine) {
										progressDialog.dismiss();
										if (HttpURLConnection.HTTP_OK == statusLine
												.getStatusCode()) {
											Toast.makeText(
													NoticeSurveyActivity.this,
													ralrano.core.R.string.survey_result_submit_success,
													Toast.LENGTH_SHORT).show();
											finish();
										}

									}
								});
					}

				}

			}
		});
	}

	/**
	 * Shows the input form for the notice's type and appends a type-specific suffix to the title.
	 */
	protected void initData() {
		if (type == 1) {
			radioGroup.setVisibility(View.VISIBLE);
			surveyAnswer.setVisibility(View.GONE);
			mInputCountTip.setVisibility(View.GONE);
			surveyTitle.setText(title
					+ getResources().getString(
							ralrano.core.R.string.answer_single_other));
			surveyQuestion.setText(question);

			// Each candidate becomes a radio button whose view id is its order value, and that id
			// is what the check listener later matches.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					RadioButton radioButton = new RadioButton(this);
					radioButton.setText(list.get(i).getContent());
					radioButton.setTextColor(Color.BLACK);
					radioButton.setId(list.get(i).getOrder());
					// The first candidate starts checked so a choice is shown by default.
					if (i == 0) {
						radioButton.setChecked(true);
					}
					radioGroup.addView(radioButton);
				}
			}
		} else if (type == 2) {
			// Free-text mode hides the radio group and shows the text box with its counter.
			radioGroup.setVisibility(View.GONE);
			surveyAnswer.setVisibility(View.VISIBLE);
			mInputCountTip.setVisibility(View.VISIBLE);
			surveyTitle.setText(title
					+ getResources().getString(
							ralrano.core.R.string.answer_subjective_other));
			surveyQuestion.setText(question);

		}

	}

}
