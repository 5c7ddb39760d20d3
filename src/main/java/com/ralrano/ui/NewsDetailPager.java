/*
 * Shows one news item as HTML in a WebView and lets the user praise it, comment on it, share it
 * and open its comment list. onCreate reads the item's id, counts and flags from the launching
 * intent, then builds the share data, wires the views and requests the item's detail. The detail,
 * praise and comment requests go through one VolleyRequestHelper while a wait dialog is shown.
 * Each successful detail, praise or comment response notifies the listener held by
 * MPSNewsFragment.listeners so the list screen can reload. The comment bar is shown and used only
 * when commenting is enabled, and gestures on the WebView slide it away or back.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.view.FaceRelativeLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.FaceConversionUtil;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.components.ActNoticeWriteDialog;
import com.ralrano.listeners.OnNewsRefreshListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.nineoldandroids.view.ViewPropertyAnimator;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.share.SharedDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks for every button itself and keeps the praise state, comment text and bar
 * visibility in fields shared between the click handlers and the network callbacks.
 */
public class NewsDetailPager extends Activity implements View.OnClickListener {

    private final static String TAG = NewsDetailPager.class.getSimpleName();

    /**
     * Set to this activity in initViews and used by onClick when converting typed comment text.
     */
    public static Context mContext;
    private WebView mWebView;
    private LinearLayout mWebContainer;
    private ImageView mBackBtn, mPraiseBtn, mShareBtn;
    private MPSWaitDialog mDialog;
    /**
     * mIsPraise mirrors the server's praise flag. mBarIsShowing starts true because the bottom bar
     * is laid out on screen, and the gesture listener flips it with each slide.
     */
    private boolean mIsPraise, mBarIsShowing = true;
    private TextView mCommentBtn;
    private LinearLayout mFeedbackBtn, mFaceContainer;
    private RelativeLayout mQuickReturnView;
    private GestureDetector mGestureDetector;
    private EditText commentEdt;
    private Button commentConfirmBtn;
    // MIDH版本：评论单独处理，不使用ActNoticeWriteDialog
    private TextView feedbackTv, newsDetailTv;
    private VolleyRequestHelper mRequestHelper;

    // shared
    private SharedDialog shareDialog;
    private ShareModel mModel;
    private ReportParams reportParams;
    private int styleId;

    /**
     * mPraiseId stays -1 until a detail response carries a "praise" object with an id. It is then
     * placed in the praise URL.
     */
    private int mNewsId, mPraiseCount, mCommentCount, mBrowseCount, mPraiseId = -1;
    private boolean mCommentAble, mFromPush, isShareable;
    /**
     * Holds the text of the comment being sent, so the retry from the failure dialog can resend it
     * after the input field has been cleared.
     */
    private String mCommentText;
    // shared
    private String bigCover = null;
    private String title = null;
    private String abstractTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        // Without extras the id and counts stay 0 and every flag stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mNewsId = bundle.getInt("news_id");
            mPraiseCount = bundle.getInt("news_praise_count", 0);
            mCommentCount = bundle.getInt("news_comment_count", 0);
            mBrowseCount = bundle.getInt("news_browse_count", 0);
            mCommentAble = bundle.getBoolean("news_comment_able", false);
            mFromPush = bundle.getBoolean("news_from_push", false);
            // shared
            bigCover = bundle.getString("news_cover_url");
            title = bundle.getString("news_title");
            abstractTitle = bundle.getString("news_abstract");
            isShareable = bundle.getBoolean("share_able", false);
        }

        //仅MIDH版本显示评论
        if (!AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
            mCommentAble = false;
        }
        // Order matters: initShare needs the id and texts read above, and initData needs the
        // dialog, helper and WebView that initViews creates.
        initShare();
        initViews();
        initData(true);
    }

    /**
     * Builds the report and share targets from the host plus the news id. For id 42 the share URL
     * is the host, then the detail path, then "42/".
     */
    private void initShare() {
        reportParams = new ReportParams();
        reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
        reportParams.setNoticeId(mNewsId + "");
        reportParams.setToken(Preferences.getString("token", ""));

        mModel = new ShareModel();
        mModel.setUrl(AppConfig.getHost() + AppHttpUrls.URL_NEWS_DETAIL + mNewsId + "/");
        mModel.setTitle(title);
        // The picture is set only when a cover URL came with the intent. The title and description
        // are set even when null.
        if (null != bigCover) {
            mModel.setPic(bigCover);
        }

        mModel.setDescription(abstractTitle);
        mModel.setIsPdf(1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // Also creates the wait dialog, binds every control, applies the per-package colours,
        // texts and visibility, and builds the WebView.
        mContext = this;
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The dialog can be cancelled by the user, and cancelling it cancels the helper's pending
        // requests. The dialog is therefore a way to abandon a slow load or submit.
        mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        mPraiseBtn = (ImageView) findViewById(R.id.news_praise_btn);
        mShareBtn = (ImageView) findViewById(R.id.news_share_btn);
        mCommentBtn = (TextView) findViewById(R.id.news_comment_btn);
        commentEdt = (EditText) findViewById(R.id.et_sendmessage);
        mWebContainer = (LinearLayout) findViewById(R.id.news_webview_container);
        mFaceContainer = (LinearLayout) findViewById(R.id.rl_bottom);
        commentConfirmBtn = (Button) findViewById(R.id.btn_send);
        mFeedbackBtn = (LinearLayout) findViewById(R.id.news_feedback_btn);
        mQuickReturnView = (RelativeLayout) findViewById(R.id.news_edit_bottom_layout);
        feedbackTv = (TextView) findViewById(R.id.feedback_tv);
        newsDetailTv = (TextView) findViewById(R.id.news_detail_tv);
        mBackBtn.setOnClickListener(this);
        mPraiseBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);
        commentConfirmBtn.setOnClickListener(this);
        if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
            mFeedbackBtn.setBackgroundColor(Color.parseColor("#db1513"));
        } else {
            mFeedbackBtn.setBackgroundColor(Color.parseColor("#1ca8c1"));
        }
        // Only MIDH gets its own title, and it shows the share button only when the intent marked
        // the item as shareable.
        if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
            newsDetailTv.setText(ralrano.core.R.string.midh_news_detail_title);
            if (isShareable) {
                mShareBtn.setVisibility(View.VISIBLE);
            }
        }
        //推送打开时不显示返回按钮
        mBackBtn.setVisibility(mFromPush ? View.GONE : View.VISIBLE);

        mCommentBtn.setText(mCommentCount + "");
        if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
            feedbackTv.setText(ralrano.core.R.string.act_notice_dialog_comment_title);
        }
        // Both the comment count button and the bottom bar follow mCommentAble, so a non-MIDH
        // package never shows either.
        if (mCommentAble) {
            mCommentBtn.setVisibility(View.VISIBLE);
            mQuickReturnView.setVisibility(View.VISIBLE);
        } else {
            mCommentBtn.setVisibility(View.GONE);
            mQuickReturnView.setVisibility(View.GONE);
        }
        // The WebView is created in code with the application context and added to the container
        // at the end of this method.
        mWebView = new WebView(getApplicationContext());
        mGestureDetector = new GestureDetector(new WebViewGestureListener());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The later call replaces the LOAD_DEFAULT mode set above, so the page is loaded with
        // LOAD_NO_CACHE.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            // Every link the user follows inside the article is handed to the system as an
            // ACTION_VIEW intent. Returning true stops the WebView from loading it itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                return true;
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are fed to the gesture detector only to drive the bottom bar. Returning
                // false leaves the WebView to scroll and handle taps as usual.
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click stops the WebView's own long-press handling from
                // running.
                return true;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebContainer.addView(mWebView, params);
    }

    /**
     * Replaces the comment button's text with the given number, the same way initData's caller and
     * submitComment do.
     */
    public void refreshCommentCount(int count) {
        mCommentBtn.setText(count + "");
    }

    /**
     * Fetches the item's detail by id, loads its "content" HTML into the WebView and restores the
     * praise state. showDialog decides whether the wait dialog covers the request, and onCreate
     * passes true.
     */
    private void initData(boolean showDialog) {
        if (showDialog) {
            if (null != mDialog) {
                mDialog.show();
            }

        }
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // 刷新主页列表
                OnNewsRefreshListener listener = (OnNewsRefreshListener) MPSNewsFragment.listeners.getListener();
                if (listener != null && listener instanceof OnNewsRefreshListener) {
                    listener.onNewsRefresh();
                }
                if (response != null) {
                    String contentTxt = response.optString("content");
                    // The content is a string of HTML with no base URL. The relative links and
                    // resources it contains therefore have nothing to resolve against.
                    mWebView.loadDataWithBaseURL(null, contentTxt, "text/html", "utf-8", null);
                    JSONObject praiseJson = response.optJSONObject("praise");
                    // Without a "praise" object, mPraiseId stays -1 and mIsPraise keeps its
                    // previous value. The icon below is still set from that value.
                    if (null != praiseJson) {
                        mPraiseId = praiseJson.optInt("id", -1);
                        mIsPraise = praiseJson.optBoolean("praise", false);
                    }
                    if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
                        mPraiseBtn.setImageResource(mIsPraise ? R.drawable.act_notice_favorite_red : R.drawable.act_notice_favorite_normal);
                    } else {
                        mPraiseBtn.setImageResource(mIsPraise ? R.drawable.act_notice_favorite_blue : R.drawable.act_notice_favorite_normal);
                    }
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A 401 status sends the user to log in again. Every other failure only closes the
                // dialog and leaves the WebView empty.
                if (null != error && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == 401) {
                        GeneralTools.loginWhenTokenExpired(NewsDetailPager.this);
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_NEWS_DETAIL + mNewsId + "/", 5000, true, success, error);
    }

    @Override
    public void onClick(View v) {
        // Clicks that GeneralTools judges too close to the previous one are dropped whole, so no
        // branch runs twice for a double tap.
        if (!GeneralTools.isFastDoubleClick()) {
            if (v == mBackBtn) {
                NewsDetailPager.this.finish();
            } else if (v == mPraiseBtn) {
                togglePraiseStatus();

            } else if (v == mCommentBtn) {
                Intent intent = new Intent(this, NewsCommentPager.class);
                intent.putExtra("news_id", mNewsId);
                startActivity(intent);
            } else if (v == mFeedbackBtn) {

                // In MIDH the feedback button is swapped for the inline input row. The send button
                // swaps them back. Other packages collect the text in a dialog, whose done
                // callback stores it and submits.
                if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
                    mFeedbackBtn.setVisibility(View.GONE);
                    mFaceContainer.setVisibility(View.VISIBLE);
                } else {
                    ActNoticeWriteDialog dialog = new ActNoticeWriteDialog(NewsDetailPager.this, new ActNoticeWriteDialog.OnCloseListener() {

                        @Override
                        public void close(Dialog dialog1) {
                            dialog1.dismiss();
                        }
                    }, new ActNoticeWriteDialog.OnDoneListener() {

                        @Override
                        public void done(Dialog dialog1, String content) {
                            dialog1.dismiss();
                            mCommentText = content;
                            submitComment();
                        }
                    });
                    dialog.show();
                }
            } else if (v == mShareBtn) {
                // A new dialog is built on each click from the share model and report parameters
                // prepared in initShare.
                shareDialog = new SharedDialog(this, mModel, reportParams, styleId, AppConfig.getDomain(), null);
                shareDialog.show();
            } else if (v == commentConfirmBtn) {
                mFeedbackBtn.setVisibility(View.VISIBLE);
                mFaceContainer.setVisibility(View.GONE);
                //评论板块单独处理
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, commentEdt.getText()
                        .toString());

                mCommentText = spannableString.toString();
                commentEdt.setText("");
                submitComment();
            }
        }

    }

    /**
     * 销毁资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel all requests: closing the screen cancels all requests made through this helper,
        // while one made before the screen was only paused still ends. The same cancel runs when
        // the wait dialog is dismissed by the user.
        mRequestHelper.cancelRequest();
        // Runs after the helper's requests are cancelled, so no response callback is left to load
        // into the WebView once it is destroyed.
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * 切换点赞/取消点赞
     */
    private void togglePraiseStatus() {

        mDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("praise", mIsPraise ? "0" : "1");
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (null != response) {
                    int code = response.optInt("code");
                    if (code == 0) {
                        // 刷新主页列表
                        OnNewsRefreshListener listener = (OnNewsRefreshListener) MPSNewsFragment.listeners.getListener();
                        if (listener != null && listener instanceof OnNewsRefreshListener) {
                            listener.onNewsRefresh();
                        }
                        // With code 0 the flag flips: true becomes false and shows the normal
                        // icon. False becomes true, shows the blue icon and a confirmation toast.
                        mIsPraise = !mIsPraise;
                        if (mIsPraise) {
                            mPraiseBtn.setImageResource(R.drawable.act_notice_favorite_blue);
                            GeneralTools.showToast(NewsDetailPager.this, ralrano.core.R.string.act_notice_praise_add, Gravity.CENTER);
                        } else {
                            mPraiseBtn.setImageResource(R.drawable.act_notice_favorite_normal);
                        }
                    } else {
                        GeneralTools.showToast(NewsDetailPager.this, ralrano.core.R.string.act_notice_praise_error,
                                Gravity.CENTER);
                    }
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A 401 status triggers the re-login flow. Any other failure, and a non-zero code
                // in a successful response, both show the same praise error toast.
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(NewsDetailPager.this);
                } else {
                    GeneralTools.showToast(NewsDetailPager.this, ralrano.core.R.string.act_notice_praise_error,
                            Gravity.CENTER);
                }
            }
        };
        // The id in the URL comes from the last detail response, or -1 if none supplied one.
        mRequestHelper.getJSONObject4Put(AppConfig.getHost() + AppHttpUrls.URL_NEWS_PRAISE + mPraiseId + "/", params, 5000, true, success, error);
    }

    /**
     * 提交评论
     */
    private void submitComment() {

        mDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("comment", mCommentText);
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {

                mDialog.dismiss();
                // The displayed count is replaced by the server's "comment_num", not incremented
                // locally, so it matches what the server counted. A missing field gives 0.
                int commentCount = response.optInt("comment_num");
                mCommentBtn.setText(commentCount + "");

                // 刷新主页列表
                OnNewsRefreshListener listener = (OnNewsRefreshListener) MPSNewsFragment.listeners.getListener();
                if (listener != null && listener instanceof OnNewsRefreshListener) {
                    listener.onNewsRefresh();
                }
                int messageR = ralrano.core.R.string.act_notice_comment_success;
                if (AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
                    messageR = ralrano.core.R.string.act_notice_midh_comment_success;
                }
                MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(NewsDetailPager.this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                builder.setMessage(messageR);
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                        new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(NewsDetailPager.this);
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(NewsDetailPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.act_notice_comment_failed);
                    // The retry button dismisses the dialog and re-enters this method. A new wait
                    // dialog and request follow, and the retry can repeat as often as the user
                    // taps it.
                    builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again,
                            new MPSAlertInterface.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    submitComment();
                                }
                            });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
                            null);
                    builder.create().show();
                }
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_NEWS_COMMENT + mNewsId, params, 10000, true,
                success, error);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first asks the face layout to hide its panel. If hideFaceView returns true the key
        // is consumed and the screen stays open. Otherwise the default back handling finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FaceRelativeLayout layout = (FaceRelativeLayout) this.findViewById(R.id.FaceRelativeLayout);
            if (layout.hideFaceView()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Drives the quick-return bottom bar from gestures on the WebView. Only scroll and single tap
     * act, and each method returns false so the detector never claims the event.
     */
    class WebViewGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // e1 is the gesture's down event and e2 the current one. With commenting off,
            // scrolling never moves the bar.
            if (null != e1 && null != e2 && mCommentAble) {
                float y1 = e1.getY();
                float y2 = e2.getY();
                // The finger moved up, for example from y 800 to 600, which reads further into the
                // article. The bar slides down by its own height over 200 ms, and the flag keeps
                // this from repeating on later scroll events.
                if (y1 > y2) {
                    if (mBarIsShowing) {
                        final int height = mQuickReturnView.getHeight();
                        ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(height);
                        mBarIsShowing = false;
                    }
                }
                // The finger moved down, so the bar slides back to offset 0. Equal y values leave
                // the bar where it is.
                if (y1 < y2) {
                    if (!mBarIsShowing) {
                        ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(0);
                        mBarIsShowing = true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles the bar whichever state it is in, using a slower 300 ms slide than
            // scrolling does, and keeps mBarIsShowing in step with the bar's position.
            if (mCommentAble) {
                if (mBarIsShowing) {
                    final int height = mQuickReturnView.getHeight();
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(height);
                    mBarIsShowing = false;
                } else {
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
                    mBarIsShowing = true;
                }
            }
            return false;
        }
    }
}
