/*
 * Shows the comments posted on one notice and task in a pull-to-refresh list, and lets the user
 * add a comment. onCreate reads the notice id, task, status and active flag from the intent, then
 * builds the views, wires the listeners and requests the first page through initDatas, which
 * replaces the list contents. Scrolling to the bottom while idle calls loadingMore, which appends
 * the page named by the "next" URL of the last response. submitComment posts the typed text and,
 * on success, reloads the first page without the wait dialog. Every request goes through the one
 * VolleyRequestHelper built in initViews.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.ActionNoticeCommentAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.components.ActNoticeWriteDialog;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.nineoldandroids.view.ViewPropertyAnimator;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionNoticeCommentPager extends Activity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AbsListView.OnScrollListener {

	private static final String TAG = ActionNoticeCommentPager.class
			.getSimpleName();

	/**
	 * Created in initViews. Every request of this page goes through it, so both the wait dialog's
	 * cancel listener and onDestroy can call cancelRequest on it.
	 */
	private VolleyRequestHelper mRequestHelper;
	private String mNoticeId;
	private String mNoticeTask;
	/**
	 * Defaults to 0 when the extra is missing; the value 4 hides the write-comment bar in
	 * initViews.
	 */
	private int mNoticeStatus;
	/**
	 * Controls both whether the write-comment bar is shown and whether the bar slides when
	 * scrolling stops.
	 */
	private boolean mIsActive;
	/**
	 * The "next" field of the latest page response. Loading more only happens when this is
	 * non-empty and not the literal text "null".
	 */
	private String mNextUrl;
	/**
	 * Kept in a field so that the retry button in showDialogWhenCommentFailed can send the same
	 * text again.
	 */
	private String mCommentText;
	/**
	 * True only while a load-more request is running. It is set in onScrollStateChanged before
	 * loadingMore is called, and cleared in both of loadingMore's callbacks.
	 */
	private boolean mIsLoading;
	private ImageView mBackBtn;
	private TextView mCommentTitle;
	/**
	 * Slid down by its own height when the user scrolls forward, and back to 0 when the user
	 * scrolls back.
	 */
	private LinearLayout mQuickReturnView;
	private LinearLayout mWriteCommentBtn;
	private PullToRefreshListView mPullRefreshView;
	private ListView mListView;
	/**
	 * Handed to the adapter when the adapter is built. The list is never reassigned; its contents
	 * are changed in place, followed by notifyDataSetChanged.
	 */
	private List<JSONObject> mListDatas;
	private ActionNoticeCommentAdapter mAdapter;
	/**
	 * Visible only while a load-more request is running.
	 */
	private View mFooterView;
	/**
	 * Recomputed on every onScroll call and read only when scrolling goes idle.
	 */
	private boolean mLastItemVisible;
	private MPSWaitDialog mDialog;

	/**
	 * Last visible position recorded when a touch scroll begins. At idle it is compared with the
	 * new last visible position to decide which way the quick-return bar moves.
	 */
	int startIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_comment_pager);
		mNoticeId = this.getIntent().getStringExtra("notice_id");
		mNoticeTask = this.getIntent().getStringExtra("notice_task");
		mNoticeStatus = this.getIntent().getIntExtra("notice_status", 0);
		mIsActive = this.getIntent().getBooleanExtra("notice_active", false);

		// initViews must run first, because initListeners and initDatas use the views and the
		// request helper it creates.
		initViews();
		initListeners();
		initDatas(true);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled here so their callbacks cannot touch dialogs after the
		// page has been destroyed.
		mRequestHelper.cancelRequest();
		super.onDestroy();
	}

	// Here We Init The Views
	protected void initViews() {
		// The helper must exist before any request is made. The wait dialog's cancel listener also
		// calls cancelRequest on it.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Initiate The Dialog Object;
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		mBackBtn = (ImageView) this.findViewById(R.id.title_back_btn);
		mCommentTitle = (TextView) this.findViewById(R.id.act_notice_title);
		mQuickReturnView = (LinearLayout) this
				.findViewById(R.id.act_notice_quickreturn_view);
		mWriteCommentBtn = (LinearLayout) this
				.findViewById(R.id.act_notice_write_comment);
		mPullRefreshView = (PullToRefreshListView) this
				.findViewById(R.id.act_notice_comment_list);
		// The footer, empty view, adapter and scroll listener are all attached to this inner
		// ListView, not to the pull-to-refresh wrapper.
		mListView = mPullRefreshView.getRefreshableView();
		mListView.setSelector(ralrano.core.R.drawable.mps_drawable_transparent);
		mListDatas = new ArrayList<JSONObject>();
		mAdapter = new ActionNoticeCommentAdapter(this, mListDatas);

		// Set Style According To Manufacturer
		if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
			// Homeinns Style Write Comments
			mWriteCommentBtn.setBackgroundColor(Color.parseColor("#db1513"));
		} else {
			mWriteCommentBtn.setBackgroundColor(Color.parseColor("#1ca8c1"));
		}
		mFooterView = LayoutInflater.from(this).inflate(
				ralrano.core.R.layout.mps_list_footer, null);
		mFooterView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older Android versions require. Passing
		// false makes the footer row unselectable.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setEmptyView(this
				.findViewById(R.id.act_notice_comment_empty));
		mListView.setAdapter(mAdapter);

		// Quick Return View Only Displayed While The Action Is Active And Status Is Not 4
		if (mIsActive && mNoticeStatus != 4) {
			mQuickReturnView.setVisibility(View.VISIBLE);
		} else {
			mQuickReturnView.setVisibility(View.GONE);
		}
	}

	// Here We Init All The ListenerS
	protected void initListeners() {
		mBackBtn.setOnClickListener(this);
		mWriteCommentBtn.setOnClickListener(this);
		mPullRefreshView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);
	}

	// Here We Init The Datas
	private void initDatas(boolean showDialog) {
		if (mDialog != null && showDialog) {
			mDialog.show();
		}

		// Define Success Response Listener
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				// Both callbacks dismiss the dialog and end the refresh animation, whether or not
				// either one was shown.
				mDialog.dismiss();
				mPullRefreshView.onRefreshComplete();
				if (null != obj) {
					// The plural title string is used only when count is above 1. A count of 0 or
					// 1, or a missing "count" (read as 0), uses the singular string.
					int count = obj.optInt("count");
					if (count > 1) {
						mCommentTitle.setText(String.format(
								ActionNoticeCommentPager.this
										.getString(ralrano.core.R.string.act_notice_feedbacks),
								count));
					} else {
						mCommentTitle.setText(String.format(
								ActionNoticeCommentPager.this
										.getString(ralrano.core.R.string.act_notice_feedback),
								count));
					}
					// Replaced on every first-page load, so loading more restarts from the page
					// after this one.
					mNextUrl = obj.optString("next");
					JSONArray jsonArr = obj.optJSONArray("results");
					// The list is cleared before adding, so a refresh replaces rows instead of
					// duplicating them.
					mListDatas.clear();
					if (jsonArr != null) {
						for (int index = 0; index < jsonArr.length(); index++) {
							JSONObject jsonObj = jsonArr.optJSONObject(index);
							mListDatas.add(jsonObj);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		// Define Error Response Listener
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				mPullRefreshView.onRefreshComplete();
				// A 401 status sends the user to log in again. Any other failure, including one
				// with no network response, offers a retry dialog.
				if (error == null || error.networkResponse == null
						|| error.networkResponse.statusCode != 401) {
					showDialogWhenGetCommentFailed();
				} else {
					GeneralTools.loginWhenTokenExpired(ActionNoticeCommentPager.this);
				}
			}
		};

		// The query is appended directly after the URL constant with no separator. For example,
		// notice "12" and task "3" give "notice=12&task=3".
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_GET_COMMENT).append("notice=")
				.append(mNoticeId).append("&").append("task=")
				.append(mNoticeTask);
		// The request times out after 5000 ms; the helper was created with TAG, and onDestroy
		// cancels it through that helper.
		mRequestHelper.getJSONObject4Get(urlBuilder.toString(), 5000, true,
				success, error);
	}

	// Here We Loading The More
	private void loadingMore() {

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				if (null != obj) {
					// Advanced on each page, so the next load asks for the page after this one.
					// The list is not cleared here, unlike in initDatas.
					mNextUrl = obj.optString("next");
					JSONArray jsonArr = obj.optJSONArray("results");
					if (jsonArr != null) {
						for (int index = 0; index < jsonArr.length(); index++) {
							JSONObject jsonObj = jsonArr.optJSONObject(index);
							mListDatas.add(jsonObj);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				// Reset even when obj is null, so a later scroll to the bottom can start another
				// load.
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// Only a 401 is acted on. Other errors just hide the footer, and because mNextUrl
				// is unchanged, scrolling to the bottom again retries the same page.
				if (error != null && error.networkResponse != null
						&& error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(ActionNoticeCommentPager.this);
				}
			}
		};

		mRequestHelper.getJSONObject4Get(mNextUrl, 5000, true, success, error);
	}

	// Here We Submit The Comment
	private void submitComment() {
		mDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("comment", mCommentText);
		params.put("user", Preferences.getString("u_id", ""));
		params.put("notice", mNoticeId);
		params.put("task", mNoticeTask);

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				mDialog.dismiss();
				// Reloads the first page without the wait dialog so the new comment shows, then
				// shows the success dialog.
				initDatas(false);
				showDialogWhenCommentSuccessed();
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error == null || error.networkResponse == null
						|| error.networkResponse.statusCode != 401) {
					// The retry button calls submitComment again, which resends the text kept in
					// mCommentText.
					showDialogWhenCommentFailed();
				} else {
					GeneralTools.loginWhenTokenExpired(ActionNoticeCommentPager.this);
				}
			}
		};

		mRequestHelper.getJSONObject4PostWithJsonParam(
		        AppConfig.getHost() + AppHttpUrls.URL_ACT_NOTICE_ADD_COMMENT + mNoticeTask,
                params, 5000, true, success, error);
	}

	// Here We Show The Dialog When Failed To Get The Comment
	private void showDialogWhenGetCommentFailed() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_getcomment_failed);
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.act_notice_getcomment_again,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						initDatas(true);
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	// Here We Show The Dialog When Failed To Commment
	private void showDialogWhenCommentFailed() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_comment_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						submitComment();
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	// Here We Show The Dialog When Comment Successed
	private void showDialogWhenCommentSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_comment_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dlg) {
						dlg.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the two fields that initListeners registered.
		if (view == mBackBtn) {
			finish();
		} else if (view == mWriteCommentBtn) {
			ActNoticeWriteDialog dialog = new ActNoticeWriteDialog(this,
					new ActNoticeWriteDialog.OnCloseListener() {
						@Override
						public void close(Dialog dialog) {
							dialog.dismiss();
						}
					}, new ActNoticeWriteDialog.OnDoneListener() {
						@Override
						public void done(Dialog dialog, String inputText) {
							dialog.dismiss();
							// The text is stored before submitting, because submitComment and its
							// retry both read it from the field.
							mCommentText = inputText;
							submitComment();
						}
					});
			dialog.show();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last-updated label shows the current date and time in abbreviated form. The reload
		// then runs without the wait dialog, since the pull header shows progress.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		initDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (mIsActive) {

				// Touch Changed And Maybe Quick Return Changed
				int currentIndex = view.getLastVisiblePosition();
				if (currentIndex > startIndex) {
					int height = mQuickReturnView.getHeight();
					ViewPropertyAnimator.animate(mQuickReturnView)
							.setDuration(300).translationY(height);
				} else if (currentIndex < startIndex) {
					ViewPropertyAnimator.animate(mQuickReturnView)
							.setDuration(300).translationY(0);
				}
			}

			if (mLastItemVisible) {

				// An empty URL or the literal text "null" means there are no more pages.
				boolean canLoadingMore = !GeneralTools.isEmpty(mNextUrl)
						&& !"null".equals(mNextUrl);
				if (canLoadingMore && !mIsLoading) {
					mIsLoading = true;
					mPullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
					mFooterView.setVisibility(View.VISIBLE);
					loadingMore();
				} else if (!mIsLoading) {
					mIsLoading = false;
					mFooterView.setVisibility(View.GONE);
					mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Records where the drag started, for the comparison made at idle.
			startIndex = view.getLastVisiblePosition();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the visible rows reach within one row of the end. Example: first 10, visible
		// 8, total 19 gives 18 >= 18, which is true. An empty list never counts.
		mLastItemVisible = totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}
}
