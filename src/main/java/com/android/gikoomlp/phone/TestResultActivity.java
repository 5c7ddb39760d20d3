/*
 * Shows an exam result from the launching extras: score, finish time, pass or fail image and text,
 * plus the stored avatar and user name. When AppConfig.getPackage() equals
 * AppConfig.HUA_WEI_PACKAGE, that layout is hidden and a bundled radar chart page is shown in a
 * WebView instead. Once the page finishes loading, SpiderWebViewClient fetches the chart data for
 * the exam and task IDs kept by initData and passes it to the page's script. The bottom bar opens
 * the answer review for the same exam.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gikoomlp.phone.util.Tools;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.utils.Trace;

/** 考试结果页 */
public class TestResultActivity extends Activity implements
    View.OnClickListener {
  private TextView mUserName;
  private TextView mFinishTime;
  private TextView mPoint;
  private ImageView mResultImg;
  private TextView mResultWorn;
  private RelativeLayout mOnceMoreBtn;
  private TextView mTestOnce;
  private ImageView mResultBack, mHeadImg;
  private boolean is_passed;
  /**
   * eid and tid identify the exam and user task for the radar request, and result is forwarded to
   * the review screen; all three are set in initData.
   */
  private String eid;
  private String tid;
  private String result;
  int time;

  private LinearLayout mOriginLayout;

  private FrameLayout mSpiderLayout;

  private WebView mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_result);
    initUI();
  }

  private void initUI() {
    mOriginLayout = (LinearLayout) findViewById(R.id.result_origin_ll);
    mSpiderLayout = (FrameLayout) findViewById(R.id.result_spider_ll);
    mWebView = (WebView) findViewById(R.id.spider_webview);
    mHeadImg = (ImageView) findViewById(R.id.head_img);
    mUserName = (TextView) findViewById(R.id.test_result_name);
    mFinishTime = (TextView) findViewById(R.id.test_result_time);
    mResultImg = (ImageView) findViewById(R.id.test_result_img);
    mPoint = (TextView) findViewById(R.id.test_result_point);
    mResultWorn = (TextView) findViewById(R.id.test_result_worn);
    mResultBack = (ImageView) findViewById(R.id.test_result_back);
    mTestOnce = (TextView) findViewById(R.id.test_once_more);
    mOnceMoreBtn = (RelativeLayout) findViewById(R.id.bottom_bar);
    mResultBack.setOnClickListener(this);
    mOnceMoreBtn.setOnClickListener(this);
    // initData runs before the layout choice, so eid and tid are already set when initWebView
    // starts the page load that triggers the radar request.
    initData();

    if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)) {
      //显示蜘蛛图样式
      mOriginLayout.setVisibility(View.GONE);
      mSpiderLayout.setVisibility(View.VISIBLE);
      initWebView();
    } else {
      //显示原始样式
      mOriginLayout.setVisibility(View.VISIBLE);
      mSpiderLayout.setVisibility(View.GONE);
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {

    // JavaScript must be on because the chart data is delivered to the page through a javascript:
    // URL in SpiderWebViewClient.
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    mWebView.setWebViewClient(new SpiderWebViewClient());
    //判断手机当前语言，加载不同语言包
    if (Tools.isZhLanguage(this)) {
      mWebView.loadUrl("file:///android_asset/armchart/armChart.html");
    } else {
      mWebView.loadUrl("file:///android_asset/armchart/armChart_en.html");
    }
  }

  private void initData() {

    // All values are read as strings except exam_if_passed; the activity expects to be started
    // with these extras present.
    Bundle bundle = this.getIntent().getExtras();
    String usertask_id = bundle.getString("usertask_id");
    String exam_time = bundle.getString("exam_time");
    String exam_score = bundle.getString("exam_score");
    String examId = bundle.getString("exam_id");
    String examResult = bundle.getString("exam_result");
    String leftTime = bundle.getString("left_spend_time");
    is_passed = bundle.getBoolean("exam_if_passed");
    Trace.e("mzw", "if is passed == " + is_passed);
    eid = examId;
    tid = usertask_id;
    result = examResult;
    // left_spend_time must be an integer string; a missing or non-numeric value makes parseInt
    // throw NumberFormatException here.
    time = Integer.parseInt(leftTime);
    try {
      // Caps the displayed score at 100, so 130 is shown as 100; a score that cannot be parsed is
      // shown unchanged.
      if (Integer.parseInt(String.valueOf(exam_score)) > 100) {
        exam_score = "100";
      }
    } catch (NumberFormatException ex) {

    } catch (NullPointerException ex) {

    }
    mTestOnce.setText(ralrano.core.R.string.test_answer);
    mFinishTime.setText(exam_time);
    mPoint.setText(exam_score);
    // Non-Chinese locales get the alternative pass and fail images but the same text resources;
    // the pass text inserts the score with a percent sign, so 85 appears as 85%.
    if (!Tools.isZhLanguage(this)) {
      if (!is_passed) {
        mResultImg.setBackgroundResource(R.drawable.lenovo_no_passed);
        mResultWorn.setText(ralrano.core.R.string.test_result_no_pass);
      } else {
        mResultImg.setBackgroundResource(R.drawable.lenovo_passed);
        mResultWorn.setText(String.format(
            getResources().getString(ralrano.core.R.string.test_result_pass),
            "" + exam_score + "%"));
      }
    } else {
      if (!is_passed) {
        mResultImg.setBackgroundResource(R.drawable.failure);
        mResultWorn.setText(ralrano.core.R.string.test_result_no_pass);
      } else {
        mResultImg.setBackgroundResource(R.drawable.pass);
        mResultWorn.setText(String.format(
            getResources().getString(ralrano.core.R.string.test_result_pass),
            "" + exam_score + "%"));
      }
    }

    String headUrl = Preferences.getString("icon","");
    // The avatar is loaded only when a stored URL exists and is not the literal text null.
    if(!"".equals(headUrl) && !"null".equals(headUrl)) {
      AQuery aq = new AQuery(mHeadImg).policy(0);
      aq.image(headUrl, false, false);
    }
    
    String realname=Preferences.getString("real_name", "");
    String accountname=Preferences.getString("account_name","");
    String mShowName="";
    // The display name is the real name, otherwise the account name, otherwise #.
    if(GeneralTools.isEmpty(realname)){
    	mShowName = accountname;
    }else{
    	mShowName = realname;
    }
    if(GeneralTools.isEmpty(mShowName)){
    	mShowName = "#";
    }
    // The stored email is shown only when the chosen name is empty or the literal text null.
    if(!"".equals(mShowName) && !"null".equals(mShowName)) {
      mUserName.setText(mShowName);
    } else {
      mUserName.setText(Preferences.getString("email",""));
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
    case R.id.test_result_back:
      finish();
      break;
    case R.id.bottom_bar:
      Log.v("sample", "test once more");
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      // Opens the exam again in answer mode with the stored result; concatenation turns a null eid
      // into the text null.
      bundle.putString("exam_id", "" + eid);
      bundle.putString("exam_type", "answer");
      bundle.putString("exam_result", result);
      intent.putExtras(bundle);
      intent.setClass(this, TestDetailOfflineActivity.class);
      this.startActivity(intent);
      break;

    default:
      break;
    }
  }

  /**
   * When the bundled chart page finishes loading, fetches the radar data for this exam and task
   * with the stored token and pushes it into the page.
   */
  class SpiderWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      String spiderUrl =
          AppConfig.getHost() + "quiz/examresult/radar/map/?exam_id="
              + eid + "&usertask_id=" + tid;
      String token = Preferences.getString("token", "");
      HttpUtils httpUtils = HttpUtils.getInstance();
      httpUtils.get(TestResultActivity.this, spiderUrl, token, true,
          true, new IQueryCallback() {
            @Override
            public void callback(String url, Object object,
                AjaxStatus status) {
              Trace.i("mzw", "the result data == " + object + "|||||| "
                  + url);
              // A 401 reply means the token has expired, so the user is sent to log in again; any
              // other reply with a body is forwarded to the page, and a null body is ignored.
              if (401 == status.getCode()) {
                GeneralTools
                    .loginWhenTokenExpired(TestResultActivity.this);
              } else if (object != null) {
                // 转义后放入 JS 单引号字符串
                String data = object.toString().replace("\\", "\\\\")
                    .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                // The escaping above handles backslashes first so the ones it adds for quotes and
                // line breaks are not escaped again; for example it's arrives as it\'s inside the
                // single-quoted argument to UserStudyCanvas.
                String js = "javascript:window.UserStudyCanvas('"
                    + data + "')";
                mWebView.loadUrl(js);
              }
            }
          });
    }
  }
}
