/*
 * Shows the paginated comment list for one news item and lets the user post a new comment.
 * onCreate reads the news id, builds the views, registers listeners, then calls initDatas to fetch
 * the first page. Each response's "next" value is kept in mNextUrl, and loadingMore follows it
 * when an idle scroll ends at the list bottom, appending rows to mListDatas, the list the adapter
 * displays. submitComment posts mCommentText and, on success, reloads page one, as pull-to-refresh
 * also does. For the MIDH package, texts differ and input goes through an inline panel instead of
 * a dialog.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.view.FaceRelativeLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.NewsCommentAdapter;
import com.ralrano.common.FaceConversionUtil;
import com.ralrano.common.GeneralTools;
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

/**
 * The activity is its own click, pull-refresh and scroll listener, and initListeners registers
 * this instance on each view.
 */
public class NewsCommentPager extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener{

    /**
     * Created with TAG in initViews; the wait dialog's cancel and onDestroy both call
     * cancelRequest on it, so pending requests of this screen are dropped.
     */
    private VolleyRequestHelper mRequestHelper;
    private LinearLayout mWriteCommentBtn, mQuickReturnView;
    private TextView mCommentTitle, feedbackTv;
    private PullToRefreshListView mPullRefreshView;
    private ListView mListView;
    /**
     * Holds one JSONObject per comment row and is the same list instance given to the adapter, so
     * every change is followed by notifyDataSetChanged. A first-page load replaces its contents;
     * loadingMore appends to it.
     */
    private List<JSONObject> mListDatas;
    private NewsCommentAdapter mAdapter;
    /**
     * mNextUrl is the "next" value of the latest response and is empty when the key is absent,
     * because optString returns an empty string. mCommentText must be set before submitComment
     * runs.
     */
    private String mNextUrl, mCommentText;
    /**
     * Footer row that is visible only while a load-more request is in flight.
     */
    private View mFooterView;
    /**
     * Shared wait dialog for first loads, retries and comment posting; every success and error
     * callback of those requests dismisses it.
     */
    private MPSWaitDialog mDialog;
    /**标志正在加载*/
    private boolean mIsLoading;
    /**
     * Written on every onScroll and read only when scrolling turns idle, to decide whether to
     * fetch the next page.
     */
    private boolean mLastItemVisible;

    /**
     * 新闻ID
     */
    private int mNewsId;
    private static final String TAG = "NewsCommentPager";

    private ImageView mBackBtn;

    private LinearLayout mFaceContainer;// 表情选择的面板容器
    private Button commentConfirmBtn;// 确认按钮
    private EditText commentEdt;// 评论的文本框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comment_pager);
        // Falls back to 0 when the extra is missing, and is appended to the comment URL for both
        // reading and posting.
        mNewsId = getIntent().getIntExtra("news_id", 0);
        initViews();
        initListeners();
        // true shows the wait dialog for the first load; pull-to-refresh later reloads with false.
        initDatas(true);
    }

    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog also cancels the pending request, so no callback runs for
        // that request.
        mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });

        mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        mCommentTitle = (TextView) findViewById(R.id.news_comment_title);
        feedbackTv = (TextView) findViewById(R.id.feedback_tv);
        mQuickReturnView = (LinearLayout) findViewById(R.id.news_comment_quickreturn_view);
        mWriteCommentBtn = (LinearLayout) findViewById(R.id.news_write_comment);
        mPullRefreshView = (PullToRefreshListView) findViewById(R.id.news_comment_list);
        // The inner ListView is what receives the footer, empty view, adapter and scroll listener;
        // the outer view only handles the pull gesture.
        mListView = mPullRefreshView.getRefreshableView();
        mListView.setSelector(ralrano.core.R.drawable.mps_drawable_transparent);
        mListDatas = new ArrayList<JSONObject>();
        mAdapter = new NewsCommentAdapter(this, mListDatas);
        // The write-comment bar gets one background color for the HOMEINNS package and another for
        // every other package.
        if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
            mWriteCommentBtn.setBackgroundColor(Color.parseColor("#db1513"));
        }else{
            mWriteCommentBtn.setBackgroundColor(Color.parseColor("#1ca8c1"));
        }

        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())){
            feedbackTv.setText(ralrano.core.R.string.act_notice_dialog_comment_title);
        }

        mFaceContainer = (LinearLayout) findViewById(R.id.rl_bottom);
        commentConfirmBtn = (Button) findViewById(R.id.btn_send);
        commentEdt = (EditText) findViewById(R.id.et_sendmessage);

        // Inflated with no parent and hidden at first. It is added as a non-selectable footer
        // before setAdapter, because older platform versions require footers to be added before
        // the adapter is set.
        mFooterView = LayoutInflater.from(this).inflate(
                ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        mListView.addFooterView(mFooterView, null, false);

        View emptyView = findViewById(R.id.news_comment_empty);
        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())){
            TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_message_tv);
            emptyTv.setText(ralrano.core.R.string.act_notice_midh_getcomment_empty);
        }
        // The empty view appears whenever the adapter has no rows, including before the first
        // response arrives.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
    }

    protected void initListeners() {
        mBackBtn.setOnClickListener(this);
        mWriteCommentBtn.setOnClickListener(this);
        mPullRefreshView.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
        commentConfirmBtn.setOnClickListener(this);
    }

    /**
     * 加载数据
     * @param isLoadDialog true：显示等待框 false：不显示等待框
     */
    private void initDatas(final boolean isLoadDialog) {
        // The dialog is optional because pull-to-refresh already shows its own progress header.
        if (mDialog != null && isLoadDialog)
            mDialog.show();
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                Log.v("sample", "news comment res:" + response);
                // Ends the pull header animation. The error callback does the same, so a refresh
                // never stays stuck.
                mPullRefreshView.onRefreshComplete();
                if (response != null) {
                    // count defaults to 0 when missing. Only counts above 1 use the plural string,
                    // so 0 and 1 use the singular format; for example, 5 uses the feedbacks string
                    // and 1 uses the feedback string.
                    int count = response.optInt("count");
                    if(count > 1){
                        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())){
                            mCommentTitle.setText(String.format(getString(ralrano.core.R.string.act_notice_midh_feedbacks), count));
                        }else{
                            mCommentTitle.setText(String.format(getString(ralrano.core.R.string.act_notice_feedbacks), count));
                        }
                    }else{
                        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())){
                            mCommentTitle.setText(String.format(getString(ralrano.core.R.string.act_notice_midh_feedback), count));
                        }else{
                            mCommentTitle.setText(String.format(getString(ralrano.core.R.string.act_notice_feedback), count));
                        }
                    }

                    // Pushes the new total to the news detail screen through its static context,
                    // only when that reference is set.
                    if (NewsDetailPager.mContext != null)
                    ((NewsDetailPager)  NewsDetailPager.mContext).refreshCommentCount(count);
                    // A new first page resets the paging cursor, so load-more continues from this
                    // response.
                    mNextUrl = response.optString("next");
                    JSONArray jsonArr = response.optJSONArray("results");
                    // Clearing before filling makes a refresh replace the rows instead of
                    // duplicating them.
                    mListDatas.clear();
                    if (jsonArr != null) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            mListDatas.add(jsonObj);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();
                // A 401 status sends the user to log in again. Any other failure, including one
                // without a network response, offers a retry dialog.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(NewsCommentPager.this);
                } else {
                    showDialogWhenGetCommentFailed();
                }

            }
        };

        // The URL is host + comment path + news id, with a 5000 ms timeout.
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_NEWS_COMMENT + mNewsId,
                    5000, true, success, error);

    }

    /**
     * The caller has already set mIsLoading, shown the footer and disabled pulling. Both callbacks
     * undo all three, so the next load-more or refresh can start.
     */
    private void loadingMore() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // Overwrites the cursor with the following page's URL; the last page yields an
                    // empty or "null" value, which stops further loads in onScrollStateChanged.
                    mNextUrl = response.optString("next");
                    JSONArray jsonArr = response.optJSONArray("results");
                    // Appends rather than clears, so rows from earlier pages stay in place.
                    if (jsonArr != null) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.optJSONObject(i);
                            mListDatas.add(jsonObj);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                // Pulling was disabled while loading, so a refresh could not clear the list
                // mid-append; it is re-enabled here.
                mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // Apart from a 401, errors are silent here. The footer is hidden and mIsLoading is
                // reset, so scrolling to the bottom again retries the same mNextUrl.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(NewsCommentPager.this);
                }
            }
        };
        // mNextUrl is used as a full URL, so the "next" value must be absolute.
        mRequestHelper.getJSONObject4Get(mNextUrl, 5 * 1000, true, success, errorListener);

    }

    /**
     * Posts whatever mCommentText holds; both submit paths in onClick set it just before calling
     * here.
     */
    private void submitComment() {
        mDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        // The text is sent under the key "comment" in a JSON body.
        params.put("comment", mCommentText);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // 重新加载新闻评论列表
                initDatas(false);

                MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                        NewsCommentPager.this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())){
                    builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_success);
                }else{
                    builder.setMessage(ralrano.core.R.string.act_notice_comment_success);
                }
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                        new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dlg) {
                                dlg.dismiss();
                            }
                        });
                builder.create().show();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();

                // On a non-401 failure, a two-button dialog is shown. Its retry button only
                // dismisses the dialog and does not resend the comment.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(NewsCommentPager.this);
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                            NewsCommentPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())){
                        builder.setMessage(ralrano.core.R.string.act_notice_comment_failed);
                    }else{
                        builder.setMessage(ralrano.core.R.string.act_notice_comment_failed);
                    }
                    builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again,
                            new MPSAlertInterface.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };

        // Same URL as the list fetch, but a POST with a 10000 ms timeout.
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_NEWS_COMMENT + mNewsId, params,
                    10000, true, success, error);

    }

    /**
     * Shown when the first-page load fails with anything but 401; the retry button runs
     * initDatas(true) again, with the wait dialog.
     */
    private void showDialogWhenGetCommentFailed() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())){
            builder.setMessage(ralrano.core.R.string.act_notice_midh_getcomment_failed);
        }else{
            builder.setMessage(ralrano.core.R.string.act_notice_getcomment_failed);
        }

        builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_getcomment_again,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // 新闻的评论列表加载
                        initDatas(true);
                    }
                });
        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the stored references.
        if(v == mBackBtn) {
            finish();
        }else if(v == mWriteCommentBtn) {
            // For MIDH, the bottom bar is swapped for the inline input panel, and sending happens
            // later through commentConfirmBtn.
            if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
                mQuickReturnView.setVisibility(View.GONE);
                mFaceContainer.setVisibility(View.VISIBLE);
            }else{
                ActNoticeWriteDialog dialog = new ActNoticeWriteDialog(NewsCommentPager.this,
                        new ActNoticeWriteDialog.OnCloseListener() {
                            @Override
                            public void close(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, new ActNoticeWriteDialog.OnDoneListener() {
                    @Override
                    public void done(Dialog dialog, String inputText) {
                        dialog.dismiss();
                        // The dialog's text is stored first because submitComment reads it from
                        // the field.
                        mCommentText = inputText;
                        submitComment();
                    }
                });
                dialog.show();
            }
        }else if (v == commentConfirmBtn){
            // The typed text goes through FaceConversionUtil's expression conversion, and the
            // string form of the result becomes the comment.
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(this, commentEdt.getText().toString());
            mCommentText = spannableString.toString();
            // Restores the bottom bar and hides the input panel before posting.
            mQuickReturnView.setVisibility(View.VISIBLE);
            mFaceContainer.setVisibility(View.GONE);
            submitComment();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The refresh time, in abbreviated date and time format, is shown as the pull header's
        // last-updated label.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        initDatas(false);
    }

    /**开始滑动时最后一个可见项的位置*/
    int startIndex;
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Compares the last visible position at touch start with the one at idle. A larger end
        // index means the list moved down, so the bar slides down by its own height; a smaller one
        // slides it back. For example, start 5 and end 9 hides the bar; start 9 and end 5 shows
        // it.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                int endIndex = view.getLastVisiblePosition();
                if (endIndex > startIndex){
                    int height = mQuickReturnView.getHeight();
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(height);
                }else if (endIndex < startIndex){
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
                }
                //是否显示底部加载更多
                if(mLastItemVisible) {
                    // The literal string "null" is treated as no next page, as well as an empty
                    // value.
                    boolean hasNext = !GeneralTools.isEmpty(mNextUrl)
                            && !"null".equals(mNextUrl);
                    // mIsLoading blocks a second request for the same page while one is pending.
                    if(hasNext && !mIsLoading) {
                        mIsLoading = true;
                        // 在正在加载数据时，不允许刷新
                        mPullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mFooterView.setVisibility(View.VISIBLE);
                        loadingMore();
                    }else if (!mIsLoading) {
                        mIsLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Records where the touch scroll began, for the idle comparison above.
                startIndex = view.getLastVisiblePosition();
                break;

        }
    }

    /**
     * mLastItemVisible is true when the last visible row is at or one before the final row, using
     * the list's total, which includes its footer. For example, first 10, visible 8 and total 19
     * gives 18 >= 18, so it is true.
     */
    @SuppressLint("NewApi")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        /**底部自动加载更多，滑动到底部，显示进度动画，给予用户正在加载的感觉*/
        mLastItemVisible = (totalItemCount > 0)
                && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps response callbacks from touching views of a destroyed activity.
        super.onDestroy();
        // 取消发出的请求
        mRequestHelper.cancelRequest();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back first closes the expression panel; the event is consumed only when hideFaceView
        // reports it hid something, otherwise the default handling finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
            if(mFaceRelativeLayout.hideFaceView()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
