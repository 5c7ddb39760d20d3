/*
 * Shows one submitted plan-task work with its author, cover, creation time, score, standout mark
 * and review comment, and in edit mode lets the reviewer score it and send the review. onCreate
 * reads the intent action to pick edit mode, fed by a JSON string extra, or browse mode, fed by a
 * serialized LearnRecordEntity.Results. initViews then fills the views from whichever source was
 * set, and initListeners wires the length-limiting watcher, clicks and scroll handling. The play
 * icon fetches the work's conf_url and opens PlanTaskPreviewPager with the reply. The complete
 * button posts or updates the review through the shared VolleyRequestHelper, guarded by mSubmiting
 * against repeated sends.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.PlanTaskRefreshListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the locale-less toUpperCase used on the placeholder letter in
 * initViews.
 */
@SuppressLint("DefaultLocale")
public class PlanTaskCommentPager extends Activity implements View.OnClickListener {

	private static final String TAG = "RichTaskMark4Manager";

	/**
	 * Limit on the weighted length from calculateLength, so 140 allows up to 280 ASCII characters
	 * or 140 other characters; the watcher trims input above it.
	 */
	private final int MAX_COUNT = 140;

	private ScrollView mRootView;
	/**
	 * Height of the root scroll view at the previous global layout; it starts at 0, so the first
	 * layout with a positive height counts as growing and scrolls to the top.
	 */
	private int mOldRootViewHeight;

	private ImageView	mBack;
	private ImageView 	mPicture;
	private ImageView 	mPlayIcon;
	private ImageView 	mAddGoodBtn;
	private RoundedImageView	mUserIcon;
	private TextView 	mUsername;
	private TextView 	mUserIconDefault;
	private TextView 	mCreateTime;
	private TextView 	mMarking;
	private TextView 	mCompletedBtn;
	private RatingBar	mRatingBar;
	private EditText 	mComment;
	private TextView 	mInputCountTip;

	private MPSWaitDialog	mDialog = null;

	/**
	 * Parsed edit-mode payload; it stays null in browse mode or when the edit extra is absent.
	 */
	private JSONObject	mJsonObj;
	/**
	 * Browse-mode source; null in edit mode or when the extra is missing.
	 */
	private LearnRecordEntity.Results mResults;
	private String mJsonStr;
	/**
	 * True only for the edit action; it picks which source initViews and the play icon read.
	 */
	private boolean mCanEdit;
	/**
	 * Set just before a review request is sent and cleared in both callbacks; onClick ignores the
	 * complete button while it is set.
	 */
	private boolean mSubmiting = false;
	/**
	 * Standout flag sent as is_standout; loaded from the source's 0 or 1 and toggled by the good
	 * button, any other value leaving it false.
	 */
	private boolean	mIsStandOut;
	/**
	 * True when the edit intent's status extra is 3; the page is then read-only and shows the
	 * expired text.
	 */
	private boolean isFinished = false;

	private VolleyRequestHelper mRequestHelper;

	/**
	 * Weighs characters with codes 1 to 126 as half and all others as one, then floors the sum.
	 * For "ab中" it adds 0.5 + 0.5 + 1 = 2; for "abc" it gets 1.5, floored to 1.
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

	private void calculateLeftCount() {
		// Shows how much of MAX_COUNT is left, e.g. 140 - 2 = 138 after typing "ab中".
		mInputCountTip.setText(String.valueOf(MAX_COUNT-calculateInputCount()));
	}

	private long calculateInputCount() {
		return calculateLength(mComment.getText().toString());
	}


	/**
	 * Reads the intent before initViews, since mCanEdit, mJsonObj, mResults and isFinished decide
	 * what the views show; any other action leaves mCanEdit false and mResults null, so the page
	 * opens read-only with no data filled in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_comment_manager);

		String action = getIntent().getAction();
		if ("ralrano.xmz.plantask.comment.edit".equals(action)) {
			mCanEdit = true;
			mJsonStr = getIntent().getStringExtra("edit_json_detail");
			if (!GeneralTools.isEmpty(mJsonStr)) {
				try {
					mJsonObj = new JSONObject(mJsonStr);
					// status defaults to -1 when absent, so only an explicit 3 marks the task
					// finished; it is read only after the JSON parses.
					int status = getIntent().getIntExtra("status", -1);
					isFinished = (status==3 ? true:false);
				} catch (JSONException e) {
					// Bad JSON leaves mJsonObj null, so initViews skips filling the fields;
					// submitComment refuses to send in that case.
					mJsonObj = null;
				}
			}
		} else if ("ralrano.xmz.plantask.comment.broswer".equals(action)) {
			mCanEdit = false;
			mResults = (LearnRecordEntity.Results) getIntent().getSerializableExtra("broswer_bean_detail");
		}

		initViews();
		initListeners();
	}

	/**
	 * Binds the views, then sets editability and fills them from mJsonObj in edit mode or mResults
	 * in browse mode; it relies on onCreate having set those fields first.
	 */
	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the helper's requests, so mRequestHelper has to be
		// assigned first, as it is just above.
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, false, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

		mRootView = (ScrollView) findViewById(R.id.plantask_comment_root_view);
		mBack = (ImageView) findViewById(R.id.plan_back);
		mPicture = (ImageView) findViewById(R.id.plan_picture);
		mPlayIcon = (ImageView) findViewById(R.id.plan_play_icon);
		mAddGoodBtn = (ImageView) findViewById(R.id.plan_add_good_btn);
		mUserIcon = (RoundedImageView) findViewById(R.id.plan_usericon);
		mUsername = (TextView) findViewById(R.id.plan_username);
		mUserIconDefault = (TextView) findViewById(R.id.plan_usericon_default);
		mCreateTime = (TextView) findViewById(R.id.plan_createtime);
		mMarking = (TextView) findViewById(R.id.plan_ismarking);
		mCompletedBtn = (TextView) findViewById(R.id.plan_complete_btn);
		mRatingBar = (RatingBar) findViewById(R.id.plan_ratingbar);
		mComment = (EditText) findViewById(R.id.plan_comment_edit);
		mInputCountTip = (TextView) findViewById(R.id.plan_comment_count_tip);

		// In edit mode a finished task makes everything read-only with the expired text; otherwise
		// the reviewer can toggle standout, rate, type and submit.
		if (mCanEdit) {
			if (isFinished) {
				mCompletedBtn.setVisibility(View.GONE);
				mAddGoodBtn.setEnabled(false);
				mRatingBar.setIsIndicator(true);
				mComment.setEnabled(false);
				mComment.setHint("");
				mMarking.setText(ralrano.core.R.string.plantask_comment_expired);
			} else {
				mCompletedBtn.setVisibility(View.VISIBLE);
				mMarking.setVisibility(View.GONE);
				mAddGoodBtn.setEnabled(true);
				mRatingBar.setIsIndicator(false);
				mComment.setEnabled(true);
				mComment.setHint(ralrano.core.R.string.plantask_comment_edit_hint);
				mMarking.setText(ralrano.core.R.string.plantask_comment_in_review);
			}

			if (mJsonObj != null) {
				String realname = mJsonObj.optJSONObject("user_info").optString("real_name");
				String accountname = mJsonObj.optJSONObject("user_info").optString("account_name");
				// The shown name prefers real_name and falls back to account_name when it is
				// empty.
				String showname =(GeneralTools.isEmpty(realname)?accountname:realname);
				mUsername.setText(showname);
				String iconUrl = mJsonObj.optJSONObject("user_info").optString("icon");
				// An icon URL counts as missing when empty or the literal text "null"; the letter
				// placeholder is shown instead.
				if (!GeneralTools.isEmpty(iconUrl) && !"null".equals(iconUrl)) {
					mUserIcon.setVisibility(View.VISIBLE);
					mUserIconDefault.setVisibility(View.GONE);
					MPSImageLoader.showHttpImage(iconUrl, mUserIcon, 40, 40);
				} else {
					mUserIcon.setVisibility(View.GONE);
					mUserIconDefault.setVisibility(View.VISIBLE);
					// The placeholder shows the upper-cased first char of the name; it is empty
					// when neither real_name nor account_name has one.
					mUserIconDefault.setText(GeneralTools.isEmpty(showname) ? "" : (""+showname.charAt(0)).toUpperCase());
				}

				// A missing cover falls back to the bundled large thumbnail; edit mode loads the
				// cover at 300 by 300, browse mode at 320 by 240.
				String bigCover = mJsonObj.optString("big_cover");
				if (GeneralTools.isEmpty(bigCover)) {
					mPicture.setImageResource(R.drawable.plantask_thumb_large);
				} else {
					MPSImageLoader.showHttpImage(bigCover, mPicture, 300, 300);
				}

				String createTime = mJsonObj.optString("create_time");
				mCreateTime.setText(GeneralTools.formatDate(createTime));
				// optInt gives 0 when scored is absent, which shows as an empty rating.
				int score = mJsonObj.optInt("scored");
				mRatingBar.setRating(score);
				String comment = mJsonObj.optString("comment");
				mComment.setText(comment);
				int isStandout = mJsonObj.optInt("is_standout");
				if (isStandout == 0) {
					mAddGoodBtn.setImageResource(R.drawable.plantask_good_normal);
					mIsStandOut = false;
				} else if (isStandout == 1) {
					mAddGoodBtn.setImageResource(R.drawable.plantask_good_active);
					mIsStandOut = true;
				}
			}
		} else {
			// Browse mode is always read-only, whatever the data holds.
			mCompletedBtn.setVisibility(View.GONE);
			mAddGoodBtn.setEnabled(false);
			mRatingBar.setIsIndicator(true);
			mComment.setEnabled(false);
			mComment.setHint("");
			mMarking.setText(ralrano.core.R.string.plantask_comment_in_review);

			if (mResults != null) {
				// Every browse-mode field comes from the first my_work entry of the first content
				// item in mResults.
				String realname = mResults.getContent().get(0).getContent().getMy_work().get(0).getUser_info().getReal_name();
				String accountname = mResults.getContent().get(0).getContent().getMy_work().get(0).getUser_info().getAccount_name();
				String showname =(GeneralTools.isEmpty(realname)?accountname:realname);
				mUsername.setText(showname);
				String iconUrl = mResults.getContent().get(0).getContent().getMy_work().get(0).getUser_info().getIcon();
				if (!GeneralTools.isEmpty(iconUrl) && !"null".equals(iconUrl)) {
					mUserIcon.setVisibility(View.VISIBLE);
					mUserIconDefault.setVisibility(View.GONE);
					MPSImageLoader.showHttpImage(iconUrl, mUserIcon, 40, 40);
				} else {
					mUserIcon.setVisibility(View.GONE);
					mUserIconDefault.setVisibility(View.VISIBLE);
					mUserIconDefault.setText(GeneralTools.isEmpty(showname) ? "" : (""+showname.charAt(0)).toUpperCase());
				}

				String bigCover = mResults.getContent().get(0).getContent().getMy_work().get(0).getBig_cover();
				if (GeneralTools.isEmpty(bigCover)) {
					mPicture.setImageResource(R.drawable.plantask_thumb_large);
				} else {
					MPSImageLoader.showHttpImage(bigCover, mPicture, 320, 240);
				}

				String createTime = mResults.getContent().get(0).getContent().getMy_work().get(0).getCreate_time();
				// Shows only the first ten characters of create_time, where edit mode formats the
				// value through GeneralTools.formatDate.
				mCreateTime.setText(createTime.substring(0,10));
				List<LearnRecordEntity.ItsReviews> reviews = mResults.getContent().get(0).getContent().getMy_work().get(0).getIts_reviews();
				// The first review, if there is one, supplies score, comment and standout; without
				// reviews the marking text stays visible.
				if (null!=reviews && reviews.size()>0) {
					mMarking.setVisibility(View.GONE);
					int score = reviews.get(0).getScore();
					mRatingBar.setRating(score);
					String comment = reviews.get(0).getComments();
					mComment.setText(comment);
					int isStandout = reviews.get(0).getIs_standout();
					if (isStandout == 0) {
						mAddGoodBtn.setImageResource(R.drawable.plantask_good_normal);
						mIsStandOut = false;
					} else if (isStandout == 1) {
						mAddGoodBtn.setImageResource(R.drawable.plantask_good_active);
						mIsStandOut = true;
					}
				} else {
					mMarking.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Must follow initViews, since it uses the bound views and the comment text already loaded
	 * there.
	 */
	protected void initListeners() {
		mComment.addTextChangedListener(mTextWatcher);
		// Puts the cursor after the loaded comment and shows the remaining count for it before any
		// typing.
		mComment.setSelection(mComment.length());
		calculateLeftCount();

		mBack.setOnClickListener(this);
		mPlayIcon.setOnClickListener(this);
		mAddGoodBtn.setOnClickListener(this);
		mCompletedBtn.setOnClickListener(this);

		// A shorter root view scrolls to the bottom, where ScrollView clamps Integer.MAX_VALUE to
		// the furthest position, and a taller one scrolls back to the top; an unchanged height
		// leaves the scroll alone.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int newRootViewHeight = mRootView.getHeight();
				if (newRootViewHeight > mOldRootViewHeight) {
					mRootView.scrollTo(0, 0);
				} else if (newRootViewHeight < mOldRootViewHeight) {
					mRootView.scrollTo(0, Integer.MAX_VALUE);
				}

				mOldRootViewHeight = newRootViewHeight;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} 
		else if (v == mPlayIcon) {
			// conf_url comes from the same source initViews used and stays null if that source is
			// missing.
			String confUrl = null;
			if (mCanEdit) {
				if (null != mJsonObj) {
					confUrl = mJsonObj.optString("conf_url");
				}
			} else {
				if (null != mResults) {
					confUrl = mResults.getContent().get(0).getContent().getMy_work().get(0).getConf_url();
				}
			}

			if (!GeneralTools.isEmpty(confUrl) && !"null".equals(confUrl)) {
				// A non-null reply is handed to PlanTaskPreviewPager as net_conf; a null one shows
				// the invalid-config message.
				Response.Listener<String> success = new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (null != response) {
							Intent intent = new Intent(PlanTaskCommentPager.this, PlanTaskPreviewPager.class);
							intent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
							intent.putExtra("net_conf", response);
							PlanTaskCommentPager.this.startActivity(intent);
						} else {
							MsgHelper.createComplexMsg(PlanTaskCommentPager.this, ralrano.core.R.string.plantask_comment_conf_invalid,
									AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
						}
					}
				};
				// A 401 sends the user to log in again; any other status, or an error with no
				// network response, shows the invalid-config message.
				Response.ErrorListener error = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != error && null != error.networkResponse) {
							if (error.networkResponse.statusCode == 401) {
								GeneralTools.loginWhenTokenExpired(PlanTaskCommentPager.this);
							} else {
								MsgHelper.createComplexMsg(PlanTaskCommentPager.this, ralrano.core.R.string.plantask_comment_conf_invalid, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
							}
						} else {
							MsgHelper.createComplexMsg(PlanTaskCommentPager.this, ralrano.core.R.string.plantask_comment_conf_invalid, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
						}
					}
				};
				// Fetched as a string with a timeout value of 5000.
				mRequestHelper.getStringObject4Get(confUrl, 5000, false, success, error);
			} else {
				MsgHelper.createComplexMsg(this, ralrano.core.R.string.plantask_comment_conf_invalid, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
			}
		}
		else if (v == mAddGoodBtn) {
			// Only changes local state and the icon; the flag is sent with the next submission.
			mIsStandOut = !mIsStandOut ? true : false;
			if (mIsStandOut) {
				mAddGoodBtn.setImageResource(R.drawable.plantask_good_active);
				GeneralTools.showToast(this, ralrano.core.R.string.plantask_comment_add_good, Gravity.CENTER);
			} else {
				mAddGoodBtn.setImageResource(R.drawable.plantask_good_normal);
				GeneralTools.showToast(this, ralrano.core.R.string.plantask_comment_remove_good, Gravity.CENTER);
			}
		}
		else if (v == mCompletedBtn) {
			// Ignores taps while a submission is pending.
			if (!mSubmiting) {
				submitComment();
			}
		}
	}
	
	/**
	 * Checks in order: an empty comment shows an alert, a missing payload shows the failure
	 * message, otherwise the form params are built and sent.
	 */
	private void submitComment() {
		String comment = mComment.getText().toString();
		if (GeneralTools.isEmpty(comment)) {
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.plantask_comment_edit_tip);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
			builder.create().show();
		} else if (mJsonObj == null) {
			MsgHelper.createComplexMsg(this, ralrano.core.R.string.plantask_comment_failed, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
		} else {
			mSubmiting = true;
			Map<String, Object> params = new HashMap<>();
			// work is the payload id, reviewer the stored u_id or empty, and score the rating cut
			// to an int, e.g. 3.5 stars are sent as "3".
			params.put("work", mJsonObj.optString("id"));
			params.put("reviewer", Preferences.getString("u_id", ""));
			params.put("score", ""+(int) mRatingBar.getRating());
			params.put("is_standout", mIsStandOut ? "1" : "0");
			params.put("comments", mComment.getText().toString());
			mDialog.show();

			Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject object) {
					// Both callbacks clear mSubmiting and close the wait dialog first, so the
					// button works again after any outcome.
					mSubmiting = false;
					mDialog.dismiss();
					
					// Asks the listener registered on PlanTaskManagerPager, if any, to refresh,
					// then waits for the user to confirm before closing the page.
					PlanTaskRefreshListener onRefreshListener = (PlanTaskRefreshListener)PlanTaskManagerPager.listeners.getListener();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(false);
					}

					MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(PlanTaskCommentPager.this);
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					builder.setMessage(ralrano.core.R.string.plantask_comment_success);
					builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dlg) {
							dlg.dismiss();
							finish();
						}
					});
					builder.create().show();
				}
			};
			Response.ErrorListener error = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mSubmiting = false;
					mDialog.dismiss();
					// Same 401 handling as the config fetch; every other failure shows the
					// submit-failed message.
					if (null != error && null != error.networkResponse) {
						if (error.networkResponse.statusCode == 401) {
							GeneralTools.loginWhenTokenExpired(PlanTaskCommentPager.this);
						} else {
							MsgHelper.createComplexMsg(PlanTaskCommentPager.this, ralrano.core.R.string.plantask_comment_failed, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
						}
					} else {
						MsgHelper.createComplexMsg(PlanTaskCommentPager.this, ralrano.core.R.string.plantask_comment_failed, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
					}
				}
			};

			// An existing review_id updates that review with PUT at its own path ending in "/";
			// otherwise a new review is created with POST at the base URL.
			String reviewId = mJsonObj.optString("review_id");
			if (!GeneralTools.isEmpty(reviewId) && !"null".equals(reviewId)) {
				mRequestHelper.getJSONObject4Put(AppConfig.getHost() + AppHttpUrls.URL_PLANTASK_COMMENT +reviewId+"/", params, 15000, true, success, error);
			} else {
				mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_PLANTASK_COMMENT, params, 15000, true, success, error);
			}
		}
	}

	/**
	 * Trims the comment so its calculateLength stays within MAX_COUNT by deleting characters just
	 * before the cursor, then refreshes the remaining count.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mComment.getSelectionStart();
			editEnd = mComment.getSelectionEnd();

			// Removed while trimming so the deletions below do not call back into this watcher.
			mComment.removeTextChangedListener(mTextWatcher);
			// Each pass drops the character before the cursor and moves both ends back one; e.g.
			// at weight 140, typing one non-ASCII character gives 141, so that character is
			// removed again.
			while (calculateLength(s.toString()) > MAX_COUNT) { 
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}

			// Puts the cursor where the trimmed text now ends.
			mComment.setSelection(editStart);
			mComment.addTextChangedListener(mTextWatcher);
			calculateLeftCount();
		}
	};

	//取消网络操作
	@Override
	protected void onDestroy() {
		// Cancels requests under this helper's tag once the page is closed; a submit made before
		// the page was only paused still reaches its callbacks.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}
}
