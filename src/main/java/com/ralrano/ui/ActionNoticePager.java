/*
 * Shows one notice received through intent extras: its HTML body in a WebView, its title, a
 * comment count and, depending on mode, a bottom toolbar with praise, comment and attachment
 * buttons or a lone floating attachment button. onCreate reads the extras, decides edit or browse
 * mode and sharing, then initViews builds the screen and initListener routes every button to
 * onClick. Network work goes through one VolleyRequestHelper whose pending requests are cancelled
 * when the wait dialog is cancelled or the activity pauses. A PDF attachment opens from a cached
 * manlist, a downloaded manlist, or the gkp data as a last resort; a video attachment opens in the
 * video player.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.GikooPDFActivity;
import com.android.galnotec.phone.NoticeSurveyActivity;
import com.android.galnotec.phone.entity.NoticeEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.components.ActNoticeWriteDialog;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.nineoldandroids.view.ViewPropertyAnimator;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pdf.PDFGkp;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.share.ShareModel;
import ralrano.core.utils.Trace;

import java.util.HashMap;
import java.util.Map;

import org.ebookdroid.ui.viewer.PDFConfig;
import org.json.JSONObject;

/**
 * Single screen that both shows a notice and lets the user praise it, comment on it and open its
 * attachment; it is its own click listener for all toolbar buttons.
 */
public class ActionNoticePager extends Activity implements View.OnClickListener {
	private static final String TAG = "ActionNoticePager";

	private WebView mWebView;
	private LinearLayout mWebviewContainer, mEditBtn;
	private TextView mNoticeTitle, mTitle, mSeeCommentBtn;
	private ImageView mBackBtn, mAttachmentBtn, mPraiseBtn;
	private RoundedImageView mBroswerAttachmentBtn;
	private RelativeLayout mEditBottomLayout;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	/**
	 * Notice data copied out of the intent and the NoticeEntity; mNoticePic is reassigned later
	 * when a share image is derived from gkp data, and mCommentText keeps the last input so a
	 * failed submit can be retried.
	 */
	private String mNoticeId, mNoticeTask, mNoticeName, mNoticePic, mNoticeDes, mNoticePdf, mNoticeVideo, mNoticeResult, mCommentText;
	private NoticeEntity mNoticeEntity;
	/**
	 * mIsActive selects edit mode from the intent action; mIsPraise is the current praise state,
	 * flipped only after the server accepts a toggle.
	 */
	private boolean mIsActive, mIsPraise;
	private int mNoticeStatus;
	/**
	 * Server id of the praise record, appended to the praise URL in togglePraiseStatus.
	 */
	private int mPraiseId;
	private GestureDetector mGestureDetector;
	/**
	 * Tracks whether the bottom toolbar is on screen so the gesture handlers animate it only once
	 * per direction.
	 */
	private boolean mBarIsShowing = true;
	/**
	 * Stays -1 when no entity is passed; types 1 and 2 open the survey screen, type 3 opens the
	 * comment dialog.
	 */
	private int mNoticeQuestionType = -1;
	private boolean mNoticeShareable;
	/**
	 * Drawable shown when mIsPraise is true; initViews swaps it to the red variant for one
	 * package.
	 */
	private int unPraisedR = R.drawable.act_notice_favorite_blue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_pager);

		// Any other action leaves mIsActive at its default false, so the screen opens in browse
		// mode.
		final String action = getIntent().getAction();
		if ("ralrano.xmz.action.notice.edit".equals(action)) {
			mIsActive = true;
		} else if ("ralrano.xmz.action.notice.broswer".equals(action)) {
			mIsActive = false;
		}
		mNoticeId = getIntent().getStringExtra("notice_id");
		mNoticeTask = getIntent().getStringExtra("notice_task");
		mNoticeResult = getIntent().getStringExtra("notice_result");
		mNoticeEntity = (NoticeEntity) getIntent().getSerializableExtra("notice_entity");
		if (mNoticeEntity != null) {
			mNoticeName = mNoticeEntity.getName();
			mNoticePic = mNoticeEntity.getContent_pic();
			// The server can send the literal text "null"; it is turned into a real null so the
			// isEmpty checks on mNoticePic treat it as missing.
			mNoticePic = "null".equals(mNoticePic) ? null : mNoticePic;
			mNoticeDes = mNoticeEntity.getContent_txt();
			mNoticePdf = mNoticeEntity.getContent_pdf();
			mNoticeVideo = mNoticeEntity.getContent_vid();
			mNoticeQuestionType = mNoticeEntity.getQuestion_type();
			mNoticeStatus = mNoticeEntity.getStatus();
			// Any nonzero share_able value counts as shareable, for example 2 gives true.
			mNoticeShareable = mNoticeEntity.getShare_able() == 0 ? false : true;
			Trace.e("mzw", "is sharedable" + mNoticeShareable);
			// Without a praise status, mPraiseId stays 0 and mIsPraise stays false.
			final NoticeEntity.PraiseStatus status = mNoticeEntity.getPraise();
			if (status != null) {
				mPraiseId = status.getId();
				mIsPraise = status.isPraise();
			}
		}

		// The detector is fed from the WebView touch listener set in initViews and drives the
		// toolbar hide/show animations.
		mGestureDetector = new GestureDetector(new WebViewGestureListener());

		// 通告分享
		if (!(AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)
			|| AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.ZHIDING_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.SHUNFENG_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.AJISEN_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.TATA_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.KUMASENSEN_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.YILI_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.TOTAL_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.SHBOC_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.BANKCOMM_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.LAOMA_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.WXY_PACKAGE_NAME)
			|| AppConfig.getPackage().equals(AppConfig.PLIVE_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.QI_HANG_PACKAGE_NAME)
			|| AppConfig.getPackage().equals(AppConfig.BSCS_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.SIMO_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.HUASHI_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.KXTX_PACKAGE)
			|| AppConfig.getPackage().equals(AppConfig.XIAO_MU_ZHI_PACKAGE))) {
			// Reached when the running package matches none of the listed ones; sharing is then
			// off no matter what the entity said.
			mNoticeShareable = false;
		}
		// initViews must run first because initListener attaches listeners to the views it looks
		// up.
		initViews();
		initListener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initViews() {
		// The helper is shared by every request on this screen, so cancelRequest on it stops
		// whatever is pending.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the in-flight request, so its callbacks should not
		// later act on a dismissed dialog.
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mWebviewContainer = (LinearLayout) findViewById(R.id.act_notice_webview_container);
		// The WebView is created in code with the application context and inserted into the layout
		// container below, then torn down in onDestroy.
		mWebView = new WebView(getApplicationContext());
		mEditBtn = (LinearLayout) findViewById(R.id.act_notice_edit_btn);
		mNoticeTitle = (TextView) findViewById(R.id.act_notice_title);
		mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		mEditBottomLayout = (RelativeLayout) findViewById(R.id.act_notice_edit_bottom_layout);
		mAttachmentBtn = (ImageView) findViewById(R.id.act_notice_edit_attachment_btn);
		mBroswerAttachmentBtn = (RoundedImageView) findViewById(R.id.act_notice_broswer_attachment_btn);
		mPraiseBtn = (ImageView) findViewById(R.id.act_notice_edit_praise_btn);
		mSeeCommentBtn = (TextView) findViewById(R.id.act_notice_see_comment_btn);
		mTitle = (TextView) findViewById(R.id.title_txt);

		if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {// 更换标题栏文字
			mTitle.setText(ralrano.core.R.string.ccfa_title_bar_notice);
		}

		// 根据包名切换另外一套图标
		if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
			// The red theme covers the edit button, both attachment icons and the praised icon;
			// every other package gets the blue set.
			mEditBtn.setBackgroundColor(Color.parseColor("#db1513"));
			mAttachmentBtn.setImageResource(R.drawable.act_notice_attachment_red);
			mBroswerAttachmentBtn.setImageResource(R.drawable.act_notice_attachment_red);
			unPraisedR = R.drawable.act_notice_favorite_red;
		} else {
			mEditBtn.setBackgroundColor(Color.parseColor("#1ca8c1"));
			mAttachmentBtn.setImageResource(R.drawable.act_notice_attachment_blue);
			mBroswerAttachmentBtn.setImageResource(R.drawable.act_notice_attachment_blue);
			unPraisedR = R.drawable.act_notice_favorite_blue;
		}
		// Initial icon before the mode branch below picks the final one from mIsPraise.
		mPraiseBtn.setImageResource(unPraisedR);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setJavaScriptEnabled(true);// 启用JS脚本
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Every link tapped inside the notice is handed to an external VIEW intent and true is
		// returned, so the WebView itself never navigates away from the notice body.
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				final Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				intent.setComponent(null);
				try {
					// With no app able to open the link, the failure is only logged and the tap
					// does nothing.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Trace.e(TAG, "no activity for " + url);
				}
				return true;
			}
		});
		// Touches go to the gesture detector for toolbar toggling; returning false leaves
		// scrolling and taps to the WebView.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		// Consuming long clicks keeps the WebView's default long-press handling from running.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// The notice body is HTML text, loaded with no base URL, so relative links have nothing to
		// resolve against.
		mWebView.loadDataWithBaseURL(null, mNoticeDes, "text/html", "utf-8", null);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWebviewContainer.addView(mWebView, params);

		// A missing name or the literal text "null" hides the title view instead of showing it.
		if (GeneralTools.isEmpty(mNoticeName) || "null".equals(mNoticeName)) {
			mNoticeTitle.setVisibility(View.GONE);
		} else {
			mNoticeTitle.setVisibility(View.VISIBLE);
			mNoticeTitle.setText(mNoticeName);
		}

		// Edit mode needs both the edit action and a status other than 4; with status 4 the edit
		// action still falls back to the browse layout.
		if (mIsActive && mNoticeStatus != 4) {
			// 编辑状态：显示底部工具条，隐藏浏览状态的附件按钮
			mBroswerAttachmentBtn.setVisibility(View.GONE);
			mEditBottomLayout.setVisibility(View.VISIBLE);
			// Survey-type notices (1 and 2) show neither comments nor praise.
			if (mNoticeQuestionType != 1 && mNoticeQuestionType != 2) {
				// Placeholder count; getCommentCount, called from onResume, replaces it with the
				// server value.
				mSeeCommentBtn.setText("0");
				mSeeCommentBtn.setVisibility(View.VISIBLE);
				mPraiseBtn.setVisibility(View.VISIBLE);
				// Praised shows unPraisedR, not praised shows the normal drawable, the same
				// mapping togglePraiseStatus uses.
				mPraiseBtn.setImageResource(mIsPraise ? unPraisedR : R.drawable.act_notice_favorite_normal);
			} else {
				mSeeCommentBtn.setVisibility(View.GONE);
				mPraiseBtn.setVisibility(View.GONE);
			}
			// 查看附件按钮
			if (hasAttachment()) {
				mAttachmentBtn.setVisibility(View.VISIBLE);
			} else {
				mAttachmentBtn.setVisibility(View.GONE);
			}
		} else {
			// 浏览状态：隐藏底部工具条，显示浏览状态的附件按钮
			mEditBottomLayout.setVisibility(View.GONE);
			// Made visible first and then hidden again below when there is no attachment.
			mBroswerAttachmentBtn.setVisibility(View.VISIBLE);

			if (mNoticeQuestionType != 1 && mNoticeQuestionType != 2) {
				mSeeCommentBtn.setText("0");
				mSeeCommentBtn.setVisibility(View.VISIBLE);
			} else {
				mSeeCommentBtn.setVisibility(View.GONE);
			}

			// 查看附件按钮
			if (hasAttachment()) {
				mBroswerAttachmentBtn.setVisibility(View.VISIBLE);
			} else {
				mBroswerAttachmentBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Six views share this activity as listener; onClick tells them apart by identity.
	 */
	protected void initListener() {
		mEditBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mAttachmentBtn.setOnClickListener(this);
		mPraiseBtn.setOnClickListener(this);
		mSeeCommentBtn.setOnClickListener(this);
		mBroswerAttachmentBtn.setOnClickListener(this);
	}

	/**
	 * True when the PDF or the video field holds a real value; empty strings and the literal
	 * "null" count as absent, so pdf "null" with video "a.mp4" gives true.
	 */
	private boolean hasAttachment() {
		return (!GeneralTools.isEmpty(mNoticePdf) && !"null".equals(mNoticePdf)) || (!GeneralTools.isEmpty(mNoticeVideo) && !"null".equals(mNoticeVideo));
	}

	/**
	 * Runs on first show and on every return, for example after leaving the comment pager, so the
	 * count shown stays current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getCommentCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending requests so their callbacks do not update this screen while it is in the
		// background.
		mRequestHelper.cancelRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy because the WebView was built in code and is not
		// released with the layout.
		mWebView.removeAllViews();
		mWebView.destroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mEditBtn) {
			// Only question types 1, 2 and 3 react to the edit button; any other type does
			// nothing.
			if (mNoticeQuestionType == 1 || mNoticeQuestionType == 2) {
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				bundle.putSerializable("notice_entity", mNoticeEntity);
				bundle.putString("notice_result", mNoticeResult);
				bundle.putBoolean("notice_active", mIsActive);
				intent.putExtras(bundle);
				intent.setClass(this, NoticeSurveyActivity.class);
				startActivity(intent);
			} else if (mNoticeQuestionType == 3) {
				final ActNoticeWriteDialog dialog = new ActNoticeWriteDialog(ActionNoticePager.this, new ActNoticeWriteDialog.OnCloseListener() {
					@Override
					public void close(Dialog dialog) {
						dialog.dismiss();
					}
				}, new ActNoticeWriteDialog.OnDoneListener() {
					@Override
					public void done(Dialog dialog, String inputText) {
						dialog.dismiss();
						// Stored in a field so the retry button of the failure dialog can resend
						// the same text.
						mCommentText = inputText;
						submitComment();
					}
				});
				dialog.show();
			}
		} else if (v == mBackBtn) {
			finish();
		} else if (v == mAttachmentBtn) {
			seeAttachment();
		} else if (v == mPraiseBtn) {
			togglePraiseStatus();
		} else if (v == mSeeCommentBtn) {
			// The comment pager gets id, task, status and mode so it can load and, when allowed,
			// post comments itself.
			final Intent intent = new Intent(ActionNoticePager.this, ActionNoticeCommentPager.class);
			intent.putExtra("notice_id", mNoticeId);
			intent.putExtra("notice_task", mNoticeTask);
			intent.putExtra("notice_status", mNoticeStatus);
			intent.putExtra("notice_active", mIsActive);
			startActivity(intent);
		} else if (v == mBroswerAttachmentBtn) {
			seeAttachment();
		}
	}

	private void seeAttachment() {
		// When both attachments exist the PDF wins and the video is never offered.
		if (!GeneralTools.isEmpty(mNoticePdf) && !"null".equals(mNoticePdf)) {
			openPDFDocument(mNoticeId, mNoticePdf);
		} else if (!GeneralTools.isEmpty(mNoticeVideo) && !"null".equals(mNoticeVideo)) {
			// Share data travels with the video so the player can offer sharing when share_able is
			// true.
			final ShareModel model = new ShareModel();
			model.setUrl(mNoticeVideo);
			if (!GeneralTools.isEmpty(mNoticePic)) {
				model.setPic(mNoticePic);
			}
			model.setTitle(mNoticeName);
			model.setDescription(mNoticeDes);
			model.setIsPdf(0);

			Intent intent = new Intent(this, ActivityVideoPlayer.class);
			Bundle bundle = new Bundle();
			bundle.putString("video_url", mNoticeVideo);
			bundle.putString("play_type", "2");
			bundle.putBoolean("share_able", mNoticeShareable);
			bundle.putString("notice_id", mNoticeId);
			bundle.putSerializable("share_entity", model);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void togglePraiseStatus() {
		// The wait dialog stays up until either listener dismisses it.
		mDialog.show();
		final Map<String, Object> params = new HashMap<String, Object>();
		// The request asks for the opposite of the current state: praised (true) sends "0", not
		// praised sends "1".
		params.put("praise", mIsPraise ? "0" : "1");
		params.put("notice", mNoticeId);
		params.put("task", mNoticeTask);

		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// A null response dismisses the dialog without changing state or showing a
				// message.
				if (response != null) {
					final int code = response.optInt("code");
					// Local state and icon change only on code 0; any other code keeps the old
					// state and shows the error toast.
					if (code == 0) {
						mIsPraise = !mIsPraise;
						if (mIsPraise) {
							mPraiseBtn.setImageResource(unPraisedR);
							GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.act_notice_praise_add, Gravity.CENTER);
						} else {
							mPraiseBtn.setImageResource(R.drawable.act_notice_favorite_normal);
						}
					} else {
						GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.act_notice_praise_error, Gravity.CENTER);
					}
				}
			}
		};
		final Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// A 401 status means the session is no longer valid, so the user is sent to log in
				// again instead of seeing the error toast.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(ActionNoticePager.this);
				} else {
					GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.act_notice_praise_error, Gravity.CENTER);
				}
			}
		};
		// The praise record is updated by PUT at a path ending in its id, for example id 12 gives
		// ".../12/", with a 5000 ms timeout.
		final String url = AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_PRAISE + mPraiseId + "/";
		mRequestHelper.getJSONObject4Put(url, params, 5000, true, success, error);
	}

	private void getCommentCount() {
		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// A missing count field reads as 0.
					final int count = response.optInt("count");
					mSeeCommentBtn.setText("" + count);
				}
			}
		};
		final Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors other than 401 are ignored, leaving the previous count on the button.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(ActionNoticePager.this);
				}
			}
		};
		// Notice and task go as query parameters appended to the comment URL.
		final String url = AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_GET_COMMENT + "notice=" + mNoticeId + "&task=" + mNoticeTask;
		mRequestHelper.getJSONObject4Get(url, 5000, true, success, error);
	}

	private void submitComment() {
		// The comment is sent as a JSON body with the user id from preferences, empty when none is
		// stored.
		mDialog.show();
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("comment", mCommentText);
		params.put("user", Preferences.getString("u_id", ""));
		params.put("notice", mNoticeId);
		params.put("task", mNoticeTask);

		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Success is not checked against a response code; any reply refreshes the count
				// and shows the success dialog.
				mDialog.dismiss();
				getCommentCount();
				showDialogWhenCommentSuccessed();
			}
		};
		final Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(ActionNoticePager.this);
				} else {
					// Non-401 failures offer a retry dialog that resends mCommentText.
					showDialogWhenCommentFailed();
				}
			}
		};
		final String url = AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_ADD_COMMENT + mNoticeTask;
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, 5000, true, success, error);
	}

	/**
	 * Positive button retries with the same stored text; the negative button has no listener.
	 */
	private void showDialogWhenCommentFailed() {
		final MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_comment_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				submitComment();
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	/**
	 * Single-button confirmation shown after a comment has been posted.
	 */
	private void showDialogWhenCommentSuccessed() {
		final MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_comment_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dlg) {
				dlg.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Hides and shows the edit toolbar in response to scrolling and taps on the WebView; in browse
	 * mode it does nothing.
	 */
	class WebViewGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// e1 can be null when the detector missed the down event, so both are checked before
			// reading coordinates.
			if (e1 != null && e2 != null && mIsActive) {
				final float y1 = e1.getY();
				final float y2 = e2.getY();
				// A finger moving up, for example from y 800 to y 600, slides the toolbar down by
				// its own height, taking it off screen.
				if (y1 > y2 && mBarIsShowing) {
					final int height = mEditBottomLayout.getHeight();
					ViewPropertyAnimator.animate(mEditBottomLayout).setDuration(300).translationY(height);
					mBarIsShowing = false;
				}
				// A finger moving down slides the toolbar back to translation 0.
				if (y1 < y2 && !mBarIsShowing) {
					ViewPropertyAnimator.animate(mEditBottomLayout).setDuration(300).translationY(0);
					mBarIsShowing = true;
				}
			}
			// Returning false leaves the scroll to the WebView.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Each single tap toggles the toolbar between hidden and shown.
			if (mIsActive) {
				if (mBarIsShowing) {
					final int height = mEditBottomLayout.getHeight();
					ViewPropertyAnimator.animate(mEditBottomLayout).setDuration(300).translationY(height);
					mBarIsShowing = false;
				} else {
					ViewPropertyAnimator.animate(mEditBottomLayout).setDuration(300).translationY(0);
					mBarIsShowing = true;
				}
			}
			return false;
		}
	}

	/**
	 * 请求pdf的manlist文件打开pdf，以及从gkp数据里获取分享参数
	 * 
	 * @param pdfId
	 *            pdfId
	 * @param pdfUrlBase
	 *            pdf
	 */
	private void openPDFDocument(final String pdfId, final String pdfUrlBase) {
		// Only when sharing is on and no share image is known is the gkp fetched first to obtain
		// one; otherwise the PDF opens straight away with its own wait dialog.
		if (mNoticeShareable && GeneralTools.isEmpty(mNoticePic)) {
			openPDFAfterGkp(pdfId, pdfUrlBase);
		} else {
			openPDF(pdfId, pdfUrlBase, true);
		}
	}

	/**
	 * 获取gkp后赋值分享图片url，再打开pdf文档
	 * 
	 * @param pdfId
	 * @param pdfUrlBase
	 *            pdfUrl
	 */
	private void openPDFAfterGkp(final String pdfId, final String pdfUrlBase) {
		// The dialog is left showing for openPDF, which is therefore called with showDialog false.
		mDialog.show();
		final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// The share image URL is built from the gkp prefix and the file name of the
					// first detail entry, joined by "/".
					final PDFGkp pdfGkp = GeneralTools.convertJsonToObject(response.toString(), PDFGkp.class);
					// 分享image
					String imagePre = pdfGkp.getGkp().getPre();
					final String imageFn = ((PDFGkp.PdfUrl) pdfGkp.getGkp().getDetail().get(0)).getFn();
					final String imageUrl = imagePre + "/" + imageFn;

					// 将pic赋值后打开pdf
					mNoticePic = imageUrl;
				}
				// 打开pdf
				openPDF(pdfId, pdfUrlBase, false);
			}
		};
		final Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 直接打开pdf
				openPDF(pdfId, pdfUrlBase, false);
			}
		};
		// Whether or not the gkp arrives, both listeners go on to openPDF; this request uses a
		// 10000 ms timeout.
		mRequestHelper.getJSONObject4Get(pdfUrlBase + ".gkp", 10000, false, success, error);
	}

	/**
	 * 通过PDFOpenHelper打开PDFActivity
	 * 
	 * @param pdfId
	 *            pdfid客户端自身标记用
	 * @param pdfUrlBase
	 *            pdf文档路径，也是加.manlist or .gkp的pdf文档名
	 * @param showDialog
	 *            是否展示对话框
	 */
	private void openPDF(final String pdfId, final String pdfUrlBase, boolean showDialog) {
		// Missing id or URL shows a message and opens nothing.
		if (GeneralTools.isAnyEmpty(pdfUrlBase, pdfId)) {
			PDFOpenHelper.showDialog(this, ralrano.core.R.string.pdf_params_null);
		} else {
			// A manlist saved under this pdfId lets the PDF open without any network request.
			final String savedManlist = PDFOpenHelper.getManlistContent(this, pdfId);
			if (GeneralTools.isEmpty(savedManlist)) {
				// The network is checked only when no saved manlist exists.
				if (!GeneralTools.isNetworkConnected()) {
					PDFOpenHelper.showDialog(this, ralrano.core.R.string.common_network_disable);
				} else {
					// 先请求过gkp时对话框已在显示
					if (showDialog) {
						mDialog.show();
					}
					final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mDialog.dismiss();
							if (response != null) { // manlist可用
								// 保存manlist到本地
								PDFOpenHelper.saveManlistContent(ActionNoticePager.this, pdfId, response.toString());
								PDFManlist manlist = GeneralTools.convertJsonToObject(response.toString(), PDFManlist.class);
								// 构建PDFParams数据
								PDFParams params = new PDFParams(manlist, pdfId, 0, mIsActive, mNoticeShareable);
								// Share parameters are attached only when sharing is on, with an
								// empty picture string when no image is known.
								if (mNoticeShareable) { // 可分享时附带分享参数
									final ShareModel model = new ShareModel();
									model.setUrl(pdfUrlBase);
									model.setTitle(mNoticeName);
									model.setPic(GeneralTools.isEmpty(mNoticePic) ? "" : mNoticePic);
									model.setDescription(mNoticeDes);
									model.setIsPdf(1);
									params.setModel(model);
									params.setNoticeId(mNoticeId);
								}
								// 打开PDF
								PDFOpenHelper.openDocument(ActionNoticePager.this, params, false, null, PDFConfig.Direct.None);
							} else {
								// A null manlist response falls back to opening the document from
								// its gkp data.
								openGkpDocument(pdfUrlBase);
							}
						}
					};
					final Response.ErrorListener error = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mDialog.dismiss();
							if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
								GeneralTools.loginWhenTokenExpired(ActionNoticePager.this);
							} else {
								// Any non-401 failure, including a timeout, also falls back to the
								// gkp route.
								openGkpDocument(pdfUrlBase);
							}
						}
					};
					// The manlist URL is the document base URL with the manlist suffix, fetched
					// with a 5000 ms timeout.
					mRequestHelper.getJSONObject4Get(pdfUrlBase + ".manlist?v=2014", 5000, false, success, error);
				}
			} else {
				// Dismisses the dialog that openPDFAfterGkp may have left showing before this
				// cached path was taken.
				mDialog.dismiss();
				final PDFManlist manlist = GeneralTools.convertJsonToObject(savedManlist, PDFManlist.class);
				final PDFParams params = new PDFParams(manlist, pdfId, 0, mIsActive, mNoticeShareable);
				if (mNoticeShareable) { // 可分享时附带分享参数
					final ShareModel model = new ShareModel();
					model.setUrl(pdfUrlBase);
					model.setTitle(mNoticeName);
					model.setPic(GeneralTools.isEmpty(mNoticePic) ? "" : mNoticePic);
					model.setDescription(mNoticeDes);
					model.setIsPdf(1);
					params.setModel(model);
					params.setNoticeId(mNoticeId);
				}
				// 打开PDF
				PDFOpenHelper.openDocument(this, params, false, null, PDFConfig.Direct.None);
			}
		}
	}

	/**
	 * 直接获取gkp数据，创建PDFActivity
	 * 
	 * @param downloadUrl
	 */
	protected void openGkpDocument(String downloadUrl) {
		// Fetches the gkp data with the stored token through HttpUtils and opens GikooPDFActivity
		// with it, used when no manlist can be had.
		if (TextUtils.isEmpty(downloadUrl)) {// 路径为空时提示
			GeneralTools.showToast(this, ralrano.core.R.string.pdf_params_null);
		} else {
			// 通过gkp文件创建PDFActivity
			final String gkpUrl = downloadUrl + ".gkp";
			final String token = Preferences.getString("token", "");
			final HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.get(this, gkpUrl, token, PDFGkp.class, true, true, new IQueryCallback() {
				@Override
				public void callback(String url, Object object, AjaxStatus status) {
					// The status code is checked first, so a 401 leads to login even if some
					// object came back.
					if (401 == status.getCode()) {
						GeneralTools.loginWhenTokenExpired(ActionNoticePager.this);
					} else if (object == null) {
						GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.pdf_params_null);
					} else {
						final PDFGkp pdfGkp = (PDFGkp) object;
						if (pdfGkp != null) {
							Intent intent = new Intent(ActionNoticePager.this, GikooPDFActivity.class);
							intent.putExtra("pdf_gkp", pdfGkp);
							// Edit mode is passed on as the ratio-update flag, with the same share
							// flag and notice id used elsewhere.
							intent.putExtra("pdf_update_ratio_flag", mIsActive);
							intent.putExtra("pdf_share_able", mNoticeShareable);
							intent.putExtra("pdf_notice_id", mNoticeId);
							if (mNoticeShareable) { // 可分享时附带分享参数
								final ShareModel model = new ShareModel();
								model.setUrl(downloadUrl);
								model.setTitle(mNoticeName);
								String imagePre = pdfGkp.getGkp().getPre();
								String imageFn = ((PDFGkp.PdfUrl) pdfGkp.getGkp().getDetail().get(0)).getFn();
								String s = imagePre + "/" + imageFn;
								// An image already known for the notice is kept; otherwise the
								// first gkp entry supplies it, built the same way as in
								// openPDFAfterGkp.
								model.setPic(!GeneralTools.isEmpty(mNoticePic) ? mNoticePic : s);
								model.setDescription(mNoticeDes);
								model.setIsPdf(1);
								intent.putExtra("pdf_share_entity", model);
							}
							startActivity(intent);
						}
					}
				}
			});
		}
	}
}
