/*
 * Runs one test, quiz or survey screen, or a read-only review of past answers. It loads the
 * questions over HTTP and pages through them in a ViewFlow backed by TestDetailAdapter, and for
 * test, quiz and survey modes it collects the answers and posts them back. Each loader callback
 * parses the reply into a TestTopic and posts a message to the shared handler. The handler sets
 * the mode flags, fills the pager and calls pageInit, which starts the countdown; when the
 * countdown runs out, the answers are submitted automatically. Photo, video and recorded-audio
 * answers go out through other activities and upload helpers and come back via onActivityResult,
 * uploadCallback and the handler. If a submission fails, the answers can be kept in CacheDBManager
 * and are removed from it once a later submit succeeds.
 */
package com.android.gikoomlp.phone;

import com.android.galnotec.phone.ActivityVideoPlayer;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.galnotec.cache.CacheDBManager;
import com.android.gikoomlp.phone.adapter.TestDetailAdapter;
import com.android.galnotec.phone.fragment.LearnRecordFragment;
import com.android.gikoomlp.phone.service.NetStateService;
import com.android.gikoomlp.phone.util.FileUploadUtils;
import com.android.gikoomlp.phone.util.OptionEntity;
import com.android.gikoomlp.phone.util.QuestionEntity;
import com.android.gikoomlp.phone.util.RecMicToMp3;
import com.android.gikoomlp.phone.util.TestTopic;
import com.android.gikoomlp.phone.util.Tools;
import com.android.gikoomlp.phone.util.UploadImageUtil;
import com.android.gikoomlp.phone.view.ExamSelectWindow;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.widget.viewflow.CircleFlowIndicator;
import galnotec.core.widget.viewflow.ViewFlow;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.utils.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles exactly one of the four modes named by the "exam_type" extra. The isExam,
 * isSruvey, isQuzi and isAnswer flags decide how the timer, the completion check and submit
 * behave, and they stay false until the matching load completes (isAnswer is the exception: it is
 * set before the answer request is sent).
 */
@SuppressLint("HandlerLeak")
public class TestDetailOfflineActivity extends Activity{
    private static final String TAG = "TestDetailOfflineActivity";
    /**
     * Handler message codes for media answers. They share numeric values with TYPE_VIDEO and
     * TYPE_RECORD, but they are matched only on msg.what in the handler, never in
     * onActivityResult.
     */
    private static final int CHANGE_IMAGE_BG = 7;
    private static final int CHANGE_RECORD_BG = 8;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final String IMAGE_STRING_URL = "image_url";
    public static final String VIDEO_STRING_URL = "video_url";
    public static final String RECORD_STRING_URL = "record_url";
    
    /**
     * Handler message codes posted by the four loader callbacks once the TestTopic is parsed. Each
     * one selects the mode setup in handleMessage.
     */
    private static final int QUESTION_LIST = 0;
    private static final int SURVEY_LIST = 1;
    private static final int QUZI_LIST = 2;
    private static final int ANSWER = 3;
    private static final int FRESH_IMAGE_URL = 4;
    private static final int IMAGE_URL = 5;
    public static final int IMAGE_FRESH = 5;
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, and
     * IMAGE_FRESH reuses the value 5 that IMAGE_URL also has as a handler code.
     */
    public static final int TYPE_IMAGE = 6;
    public static final int TYPE_VIDEO = 7;
    public static final int TYPE_RECORD = 8;
    public static final int PHOTOZOOM = 9;
    private static final int PHOTORESOULT = 10;
    public static final int GO_TO_IMAGES_SHOWER = 12;
    /**
     * Record actions that the adapter passes to IUpload.uploadRecord. They start, stop or cancel
     * mRecMicToMp3 and the on-screen seconds counter.
     */
    public static final int START_TO_RECORD = 20;
    public static final int CANCEL_TO_RECORD = 21;
    public static final int STOP_TORECORD = 22;
    
    /**
     * Static handle to the live activity. InitUI assigns it, and the handler, the video-player
     * intent and the image upload helper use it as their Context.
     */
    public static Context context = null;
    
    private View parentView;
    private View textEntryView;
    private PopupWindow pw;
    private Button fromCamera;
    private Button fromGallery;
    private Button cancle;
    ViewFlow mPager;
    CircleFlowIndicator mIndicator;

    private ImageButton mPreviousPageButton;
    private ImageButton mNextPageButton;
    private Button mSubmitButton;
    private TextView mTimerView;
    private CountDownTimer countDownTimer;
    private long currentTime;
    private TestDetailAdapter adapter;
    private ToggleButton mSelectBtn;
    private TextView bgTxt;
    private Button quitBt;

    private List<String> mPopListData = new ArrayList<String>();
    private ExamSelectWindow mPopWindow;

    /**
     * Zero-based index of the page now shown. It is updated in onSwitched and read by the page
     * picker to work out how many steps to move.
     */
    private int mCurrentPage = 0;
    /**
     * Raw quiz JSON, kept only in quiz mode so the handler can build the title from its "name" and
     * "passmark" fields.
     */
    private JSONObject detail;
    /**
     * Type key ("exam", "survey" or "quzi") under which unsent answers are cached and later
     * deleted, together with resultID. It is set in the handler, so it is null until the questions
     * load.
     */
    private String mCurrentExamType;

    /**
     * Result id from the "exam_result" extra. It is sent with every submission and is the cache
     * key. initAnswerData does not assign it.
     */
    String resultID;
    private TestTopic topic;
    private String token;
    /**
     * Mode flags. The handler sets isExam, isSruvey and isQuzi when their question list arrives;
     * initAnswerData sets isAnswer before its request goes out.
     */
    private boolean isExam = false;
    private boolean isSruvey = false;
    private boolean isQuzi = false;
    private boolean isAnswer = false;
    JSONArray jsonArray;
    /**
     * A single fixed MP3 path on external storage. Each new recording overwrites it, and both the
     * record upload and PlayRecord read from it.
     */
    private String recordFilePath = Environment.getExternalStorageDirectory() + "/gikoo_exam_record.mp3";

    /**
     * Recorder that writes to recordFilePath. initRecord gives it a handler for its
     * start/stop/error messages, so that must happen before any recording starts.
     */
    private RecMicToMp3 mRecMicToMp3 = new RecMicToMp3(recordFilePath, 8000);
    private QuestionEntity imageQuestion;
    private QuestionEntity videoQuestion;
    private ImageView videoShort;
    private ImageView videoDeleteBtn;
    private ImageView videoPlayBtn;
    private QuestionEntity recordQuestion;
    private TextView recordDuration;
    private ImageView recordListen;
    /**
     * Whole seconds counted by the record timer thread since recording began. CHANGE_RECORD_BG
     * shows this value as the clip length.
     */
    private int recordCountTime = 0;
    /**
     * Set by a cancel action, so that when the recorder reports it has stopped, the clip is not
     * uploaded. Start and stop both reset it to false.
     */
    private boolean cancelRecord = false;
    private ImageView recordDeleteBtn;
    private Timer timer;
    private TimerTask timerTask;
    private ImageView upToSend;
    private TextView testDetailTitle;
    private LayoutInflater inflater;
    /**
     * Set to true only when a countdown finishes. submit reads this field, not SendResult's
     * parameter of the same name, to choose the time-out dialogs and to suppress the failure
     * dialog.
     */
    private boolean ifAuto;
    private CacheDBManager mDBManager = null;
    private View title_bar;
    /**
     * Image answers of the question in imageQuestion. The list is rebuilt when another question's
     * image button is used, is appended to on each upload, and is replaced after
     * ImagesShowerActivity returns.
     */
    private List<QuestionEntity.imageUrl> imageUrls;
    private TextView imageNumTxt;
    private ImageView imageBg;
    private String ImageName;
    /**
     * Read from the "is_controled" extra in quiz mode only. When true, quizzes get the countdown
     * as well.
     */
    private boolean isControled;
    /**
     * Survey question waiting for an uploaded image. The IMAGE_URL handler uses it only while
     * imageQuestion is still null.
     */
    private QuestionEntity surveyQuestion;
    /**
     * Mode string from the "exam_type" extra: "quzi", "survey", "test" or "answer". Any other
     * value loads nothing.
     */
    private String type;

    /**
     * Back key handling. In answer mode, or in a mode other than "test", the activity closes. In
     * test mode a dialog is shown instead, and none of its buttons finish the activity, so back
     * alone never leaves a running test.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if(isAnswer) {
                    finish();
                } else {
                    // When NetStateService.getState() is true, the test shows a one-button tip
                    // whose confirm only closes the dialog.
                    if(NetStateService.getState() && "test".equals(type)) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
                        builder.setTitle(R.string.dialog_general_title);
                        builder.setMessage(R.string.exam_quit_tip);
                        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                            
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if("test".equals(type)) {
                        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                        builder.setTitle(R.string.dialog_general_title);
                        builder.setMessage(R.string.exam_force_quit);
                        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                            
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
                            
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        finish();
                    }
                }
                break;
        }
        // Returning false without calling super means the override itself does no further handling
        // of any key.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galnotec.phone.xmz.R.layout.activity_test_detail);
        InitUI();
    }

    /**
     * Resets the screen to the first page after a question list is bound. It sets the arrows for
     * the page count, shows Submit except in answer mode, and starts the countdown for the mode.
     */
    protected void pageInit() {
        mCurrentPage = 0;
        if (mPreviousPageButton.isShown())
            mPreviousPageButton.setVisibility(View.GONE);

        // The next arrow appears only when there is more than one page. With a single question,
        // neither arrow is visible.
        if (adapter.getCount() > 1){
            if (!mNextPageButton.isShown())
                mNextPageButton.setVisibility(View.VISIBLE);
        }
        else{
            if (mNextPageButton.isShown())
                mNextPageButton.setVisibility(View.GONE);
        }

        if(isAnswer){
            mSubmitButton.setVisibility(View.GONE);
        }else{
            mSubmitButton.setVisibility(View.VISIBLE);
        }

        // The timer runs in every non-answer mode except uncontrolled quizzes. Tests and surveys
        // always get it, and quizzes get it only when isControled is true.
        if((!isAnswer) && (isControled || !isQuzi)){
            mTimerView.setVisibility(View.VISIBLE);
            if(countDownTimer != null){
                countDownTimer.cancel();
            }

            // The duration is given in minutes. For example, get_Duration() of 30 gives 30*60*1000
            // = 1,800,000 ms, ticking once a second. currentTime keeps the remaining milliseconds
            // so that video capture can pause and resume the clock.
            countDownTimer = new CountDownTimer(topic.get_Duration()*60*1000,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    int new_sec = (int) (millisUntilFinished/1000);
                    mTimerView.setText(GeneralTools.formatTimerCount(new_sec));
                    currentTime = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    if((!isSruvey) & (!isAnswer)){
                        mTimerView.setText("00:00:00");
                        MPSApplication.setCurrentTestTopic(topic);
                        if(isQuzi){
                            jsonArray = Tools.getList(topic);
                        }else if(isExam){
                            jsonArray = Tools.getExamList(topic);
                        }else if(isSruvey){
                            jsonArray = Tools.getSurveyList(topic);
                        }
                        ifAuto = true;
                        SendResult(jsonArray,true);
                        Toast.makeText(TestDetailOfflineActivity.this, getString(R.string.exam_time_out), Toast.LENGTH_SHORT).show();
                    }
                    colseOtherActivity();
                }
            };
            countDownTimer.start();
        }else{
            mTimerView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the countdown with one lasting `time` ms, used after video capture. It repeats
     * pageInit's time-out submit but does not send the close broadcast.
     */
    private void restartCountDown(long time){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                int new_sec = (int) (millisUntilFinished/1000);
                mTimerView.setText(GeneralTools.formatTimerCount(new_sec));
                currentTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if((!isSruvey) & (!isAnswer)){
                    mTimerView.setText("00:00:00");
                    MPSApplication.setCurrentTestTopic(topic);
                    if(isQuzi){
                        jsonArray = Tools.getList(topic);
                    }else if(isExam){
                        jsonArray = Tools.getExamList(topic);
                    }else if(isSruvey){
                        jsonArray = Tools.getSurveyList(topic);
                    }
                    ifAuto = true;
                    SendResult(jsonArray,true);
                    Toast.makeText(TestDetailOfflineActivity.this, getString(R.string.exam_time_out), Toast.LENGTH_SHORT).show();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Restarts the per-recording seconds counter. Any earlier timer and task are cancelled first,
     * so two counters never add to the same field.
     */
    private void startCountRecordTime(){
        if(timerTask != null){
            timerTask.cancel();
        }
        if(timer != null){
            timer.cancel();
        }
        recordCountTime = 0;
        // A daemon Timer thread increments recordCountTime once a second, starting one second in.
        // For example, a 3.5 s recording reads 3.
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                recordCountTime = recordCountTime + 1;
            }
        };
        timer.schedule(timerTask,1000,1000);
    }

    /**
     * Cancels this screen's pending Volley requests and closes the photo-source popup and its
     * backdrop text, so neither stays after the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mRequestHelper.cancelRequest();
        if(pw != null && pw.isShowing()){
            pw.dismiss();
            bgTxt.setVisibility(View.GONE);
        }
    }

    private VolleyRequestHelper mRequestHelper;
    @SuppressWarnings("deprecation")
	private void InitUI() {
        mRequestHelper = AppConfig.getRequestHelper("TestDetailOfflineActivity");
        TestDetailOfflineActivity.context = this;

        mDBManager = AppConfig.getDBManager();
        // Token sent as the auth header on submissions. The loaders read the preference again into
        // their own local token.
        token = Preferences.getString("token", "");
        
        imageUrls = new ArrayList<QuestionEntity.imageUrl>();
        Bundle bundle = getIntent().getExtras();
        String examID = bundle.getString("exam_id");
        String examResult = bundle.getString("exam_result");

        // The recorder handler is attached before any upload callback can start a recording.
        initRecord();
        inflater = LayoutInflater.from(TestDetailOfflineActivity.context);
        textEntryView = inflater.inflate(com.galnotec.phone.xmz.R.layout.head_dialog,null);
        // A second, separate inflation of the activity layout, used only as the anchor view passed
        // to showAtLocation in ShowPw.
        parentView = inflater.inflate(com.galnotec.phone.xmz.R.layout.activity_test_detail,null);

        fromGallery = (Button) textEntryView.findViewById(com.galnotec.phone.xmz.R.id.from_gallery);
        fromCamera = (Button) textEntryView.findViewById(com.galnotec.phone.xmz.R.id.from_camare);
        cancle = (Button) textEntryView.findViewById(com.galnotec.phone.xmz.R.id.cancle);
        bgTxt = (TextView) findViewById(com.galnotec.phone.xmz.R.id.bg_txt);

        setClickListener();
        upToSend = (ImageView) findViewById(com.galnotec.phone.xmz.R.id.up_to_send_img);

        //  设置Up to send 提示内容
        if(!Tools.isZhLanguage(TestDetailOfflineActivity.this)){
            upToSend.setImageResource(com.galnotec.phone.xmz.R.drawable.action_up_to_send_en);
        }

        type = bundle.getString("exam_type");
        mPreviousPageButton = (ImageButton) findViewById(com.galnotec.phone.xmz.R.id.Testpreviouspage);
        mPreviousPageButton.setVisibility(View.GONE);
        mSubmitButton = (Button) findViewById(com.galnotec.phone.xmz.R.id.submit);
        mSubmitButton.setVisibility(View.GONE);
        //设置答卷按钮的文本
        if(Tools.isZhLanguage(this)){
            mSubmitButton.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.exam_submit_selector);
        }else{
            mSubmitButton.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.exam_submit_en_selector);
        }
        
        mNextPageButton = (ImageButton) findViewById(com.galnotec.phone.xmz.R.id.Testnextpage);
        mTimerView = (TextView) findViewById(com.galnotec.phone.xmz.R.id.timer);
        mTimerView.setVisibility(View.GONE);
        title_bar = findViewById(com.galnotec.phone.xmz.R.id.title_bar);
        testDetailTitle = (TextView) findViewById(com.galnotec.phone.xmz.R.id.title_txt);

        // The adapter receives this.handler, so it can post messages such as GO_TO_IMAGES_SHOWER
        // that the handler below acts on.
        adapter = new TestDetailAdapter(TestDetailOfflineActivity.this, this.handler, mRequestHelper);
        adapter.setSurveyUploadListener(new TestDetailAdapter.ISurveyUpload() {
            
            @Override
            public void uploadImage(QuestionEntity topic) {
                // Survey image questions only remember the target question and open the
                // photo-source popup. The resulting URL is attached in the IMAGE_URL handler case.
                surveyQuestion = topic;
                ShowPw();
            }
        });
        adapter.setUploadListener(new TestDetailAdapter.IUpload() {
            @Override
            public void uploadImage(QuestionEntity topic, ImageView imageBg, TextView imageNumTxt) {
                // Switching to a different image question reloads the shared imageUrls from that
                // question's existing images. Without this, new uploads would be added to the
                // previous question's list.
                if(imageQuestion != topic){
                    imageUrls = new ArrayList<QuestionEntity.imageUrl>();
                    if(topic.getImageUrls() != null){
                        imageUrls.addAll(topic.getImageUrls());
                    }
                }
                imageQuestion = topic;
                TestDetailOfflineActivity.this.imageBg = imageBg;
                TestDetailOfflineActivity.this.imageNumTxt = imageNumTxt;
                ShowPw();
            }

            @Override
            public void uploadVideo(QuestionEntity topic, final ImageView videoShortCut, ImageView videoPlay, ImageView videoDelete) {
                // Keeps the question and its three views so that onActivityResult can fill them
                // once capture returns. Tapping the thumbnail plays the stored video URL, and does
                // nothing while that URL is empty.
                videoQuestion = topic;
                videoShort = videoShortCut;
                videoPlayBtn = videoPlay;
                videoDeleteBtn = videoDelete;
                videoShort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Trace.e("mzw","the video url =-= "+videoQuestion.getVideoUrl());
                        if(!TextUtils.isEmpty(videoQuestion.getVideoUrl())){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString(VIDEO_STRING_URL,videoQuestion.getVideoUrl());
                            bundle.putString("play_type", "2");
                            intent.putExtras(bundle);
                            intent.setClass(context,ActivityVideoPlayer.class);
                            startActivity(intent);
                        }
                    }
                });
                
                Intent intent = new Intent();
                // Stops the exam clock while the capture screen is open. onActivityResult resumes
                // it from currentTime for TYPE_VIDEO, whatever the result.
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                intent.setClass(TestDetailOfflineActivity.this,VideoCaptureActivity2.class);
                startActivityForResult(intent, TYPE_VIDEO);
            }

            @Override
            public void uploadRecord(QuestionEntity topic, TextView recordDura, ImageView recordLis, ImageView recordDelete, int recordAction) {
                // Every action first stores the question and its views, so that the later
                // CHANGE_RECORD_BG message and uploadCallback update the question that started the
                // recording.
                recordQuestion = topic;
                recordDuration = recordDura;
                recordListen = recordLis;
                recordDeleteBtn = recordDelete;
                if(recordAction == START_TO_RECORD){
                    Trace.e("mzw","start to record == ");
                    upToSend.setVisibility(View.VISIBLE);
                    mRecMicToMp3.start();
                    cancelRecord = false;
                    // 界面记时
                    startCountRecordTime();
                }else if(recordAction == STOP_TORECORD){
                    upToSend.setVisibility(View.GONE);
                    Trace.e("mzw","stop to record == ");
                    cancelRecord = false;
                    // 界面记时
                    if(timerTask != null){
                        timerTask.cancel();
                    }
                    if(timer != null){
                        timer.cancel();
                    }
                    mRecMicToMp3.stop();

                }else if(recordAction == CANCEL_TO_RECORD){
                    Trace.e("mzw","cancel record == ");
                    upToSend.setVisibility(View.GONE);
                    cancelRecord = true;
                    mRecMicToMp3.stop();
                }
            }
        });

        mPager = (ViewFlow) findViewById(com.galnotec.phone.xmz.R.id.viewflow);
        mPager.setAdapter(adapter);

        mIndicator = (CircleFlowIndicator) findViewById(com.galnotec.phone.xmz.R.id.indicator);
        mPager.setFlowIndicator(mIndicator);

        // Runs on every page change. It updates the "n/total" label, the picker selection,
        // mCurrentPage and the arrows, hiding the previous arrow on page 0 and the next arrow on
        // the last page.
        mPager.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                mSelectBtn.setText(getResources().getString(R.string.exam_title_item, position+1, adapter.getCount()));
                // The picker entries are filled on the first switch only, one label per page. The
                // same list object was handed to ExamSelectWindow when it was created.
                if (mPopListData.size() == 0){
                    for (int i = 0; i < adapter.getCount(); i++){
                        mPopListData.add(getResources().getString(R.string.exam_popwindow_item, i+1));
                    }
                }
                mPopWindow.setSelectedPosition(position);
                mCurrentPage = position;
                if (mCurrentPage > 0)
                    mPreviousPageButton.setVisibility(View.VISIBLE);
                else
                    mPreviousPageButton.setVisibility(View.GONE);

                if (mCurrentPage < adapter.getCount()-1)
                    mNextPageButton.setVisibility(View.VISIBLE);
                else
                    mNextPageButton.setVisibility(View.GONE);
            }
        });
        mIndicator.setBackgroundColor(Color.WHITE);

        mPreviousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows move one page at a time, and only when the adapter has at least one
                // page.
                if (adapter.getCount() > 0){
                    mPager.goPreviousPage();
                }
            }
        });

        mNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getCount() > 0)
                    mPager.goNextPage();
            }
        });

        // Chooses the loader and the adapter's type string from the mode. "test" uses initData;
        // "quzi" also reads is_controled and shows the title bar.
        if("quzi".equals(type)) {
            isControled = bundle.getBoolean("is_controled");
            title_bar.setVisibility(View.VISIBLE);
            
            initQuziData(examID, examResult);
            adapter.setCurrentType("quzi");
        }else if("survey".equals(type)){
            initSurveyData(examID, examResult);
            adapter.setCurrentType("survey");
        }else if("test".equals(type)){
            initData(examID, examResult);
            adapter.setCurrentType("test");
        }else if("answer".equals(type)){
            initAnswerData(examID, examResult);
            adapter.setCurrentType("answer");
        }

        // Builds the answer array with the Tools method for the current mode. Then it goes
        // straight to SendResult, or first to the no-network dialog when Tools.getAPNType returns
        // -1.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View view) {
                MPSApplication.setCurrentTestTopic(topic);
                if(isQuzi){
                    jsonArray = Tools.getList(topic);
                }else if(isExam){
                    jsonArray = Tools.getExamList(topic);
                }else if(isSruvey){
                    jsonArray = Tools.getSurveyList(topic);
                }
                
                int state = Tools.getAPNType(TestDetailOfflineActivity.this);
                if(-1 == state){
                    showWindow_nonetwork();
                }else{
                    showWindow_hasnetwork();
                }
            }
        });

        mSelectBtn = (ToggleButton) findViewById(com.galnotec.phone.xmz.R.id.exam_select_btn);
        quitBt = (Button) findViewById(com.galnotec.phone.xmz.R.id.quit_btn);
        // The quit button is shown only when AppConfig.getPackage() equals HOMEINNS_PACKAGE.
        // Confirming its dialog finishes the activity without submitting.
        if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
            quitBt.setVisibility(View.VISIBLE);
        } else {
            quitBt.setVisibility(View.GONE);
        } 
        quitBt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(TestDetailOfflineActivity.this);
                builder.setTitle(R.string.alert_title1);
                builder.setMessage(getString(R.string.alert_rujia_quittest_context));
                builder.setOnPositiveClickListener(R.string.alert_yes1, new MPSAlertInterface.PositiveClickListener() {
                    
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setOnNegativeClickListener(R.string.alert_no1, null);
                builder.create().show();
            }
        });
        // The toggle shows the page picker below itself when checked and hides it when unchecked,
        // swapping the arrow icon each time.
        mSelectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    Drawable add = getResources().getDrawable(com.galnotec.phone.xmz.R.drawable.exam_pull_up);
                    add.setBounds(0,0,add.getMinimumWidth(),add.getMinimumHeight());
                    mSelectBtn.setCompoundDrawables(null,null,add,null);
                    mPopWindow.showAsDropDown(mSelectBtn, -30, 0);
                } else{
                    Drawable add = getResources().getDrawable(com.galnotec.phone.xmz.R.drawable.exam_pull_down);
                    add.setBounds(0,0,add.getMinimumWidth(),add.getMinimumHeight());
                    mSelectBtn.setCompoundDrawables(null,null,add,null);
                    mPopWindow.dismiss();
                }
            }
        });
        // Pressing a page in the picker moves the pager one step at a time. For example, from page
        // 1, choosing 4 calls goNextPage three times, and choosing 0 calls goPreviousPage once.
        mPopWindow = new ExamSelectWindow(TestDetailOfflineActivity.this, mPopListData, new ExamSelectWindow.OnPopItemClickListener() {
            @Override
            public void onPopItemClick(int position) {
                mPopWindow.dismiss();
                int deltaPage = position-mCurrentPage;
                if (deltaPage > 0){
                    for(int i = 0; i < deltaPage; i++)
                        mPager.goNextPage();
                }else{
                    for (int i = 0; i < deltaPage*-1; i++){
                        mPager.goPreviousPage();
                    }
                }
            }
        });
        // Dismissing the picker by any route unchecks the toggle, keeping its icon and state in
        // step with the window.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSelectBtn.setChecked(false);
            }
        });
    }


    /**
     * With a network available, submission goes straight to the completion check and confirmation
     * in SendResult.
     */
    private void showWindow_hasnetwork(){
        SendResult(jsonArray, false);
    }
    
    /**
     * Offline choice: try the submit anyway, or store the answers in the local cache under
     * resultID and mCurrentExamType and close the screen.
     */
    private void showWindow_nonetwork(){
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(TestDetailOfflineActivity.this);
        builder.setTitle(R.string.exam_submit_nonetwork_title);
        builder.setMessage(R.string.exam_submit_nonetwork_message);
        builder.setOnPositiveClickListener(R.string.exam_submit_nonetwork_ok, new MPSAlertInterface.PositiveClickListener() {
            
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                SendResult(jsonArray, false);
            }
        });
        builder.setOnNegativeClickListener(R.string.exam_submit_nonetwork_cancel, new MPSAlertInterface.NegativeClickListener() {
            
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                
                // syncE stores the answers as JSON text with the current time.
                // clearCacheAfterSubmitSuccess later removes the entry under the same resultID and
                // type.
                mDBManager.syncE(System.currentTimeMillis(), resultID, 
                        mCurrentExamType,jsonArray.toString());
                Toast.makeText(TestDetailOfflineActivity.this, R.string.exam_submit_again_worn, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        builder.create().show();
    }
    
    /**
     * Shown when a submit returns no JSON, or a failure code when not auto-submitting. Retrying
     * reruns SendResult with ifAuto false, so the completion dialogs appear again; cancelling
     * caches the answers and finishes.
     */
    private void showWindow_fail(){
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(TestDetailOfflineActivity.this);
        builder.setTitle(R.string.exam_submit_fail_title);
        builder.setMessage(R.string.exam_submit_fail_message);
        builder.setOnPositiveClickListener(R.string.exam_submit_fail_ok, new MPSAlertInterface.PositiveClickListener() {
            
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                SendResult(jsonArray, false);
            }
        });
        builder.setOnNegativeClickListener(R.string.exam_submit_fail_cancel, new MPSAlertInterface.NegativeClickListener() {
            
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                
                mDBManager.syncE(System.currentTimeMillis(), resultID, 
                        mCurrentExamType,jsonArray.toString());
                Toast.makeText(TestDetailOfflineActivity.this, R.string.exam_submit_again_worn, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        builder.create().show();
    }
    
    /**
     * Deletes the cached answers for this result and type, once the server has accepted a
     * submission.
     */
    private void clearCacheAfterSubmitSuccess(){
        mDBManager.deleteE(resultID, mCurrentExamType);
    }

    /**
     * Toggles the photo-source popup. If it is showing, it is dismissed; otherwise a new
     * PopupWindow is built around textEntryView and shown centered. bgTxt is shown and hidden with
     * it as a backdrop.
     */
    @SuppressWarnings("deprecation")
	protected void ShowPw() {

        if(pw != null) {
            if (pw.isShowing()) {
                pw.dismiss();
                bgTxt.setVisibility(View.GONE);
            } else {
                pw = new PopupWindow(textEntryView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                pw.setAnimationStyle(com.galnotec.phone.xmz.R.style.popwin_anim_style);
                pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                bgTxt.setVisibility(View.VISIBLE);
            }
        }

        if(pw == null) {
            pw = new PopupWindow(textEntryView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            pw.setAnimationStyle(com.galnotec.phone.xmz.R.style.popwin_anim_style);
            pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            bgTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles messages from the recorder. what 0 shows the start toast; what 1 shows the cancel
     * toast, or, when cancelRecord is false, the stop toast followed by an upload of
     * recordFilePath. Any other value shows the failure toast.
     */
    private void initRecord(){

        mRecMicToMp3.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(TestDetailOfflineActivity.this, R.string.record_start_record, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        if(cancelRecord){
                            Toast.makeText(TestDetailOfflineActivity.this, R.string.record_cancel_record, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(TestDetailOfflineActivity.this, R.string.record_stop_record, Toast.LENGTH_SHORT).show();
                            FileUploadUtils fileUploadUtils = new FileUploadUtils(TestDetailOfflineActivity.this,recordFilePath);
                            // upload type 3 is a record
                            fileUploadUtils.upload(3, 3);
                        }
                        break;
                    default:
                        Toast.makeText(TestDetailOfflineActivity.this, R.string.record_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
    /**
     * All three popup buttons share one MyOnClickListener, which tells them apart by identity.
     */
    private void setClickListener(){
        MyOnClickListener listener = new MyOnClickListener();
        fromGallery.setOnClickListener(listener);
        fromCamera.setOnClickListener(listener);
        cancle.setOnClickListener(listener);
    }

    /**
     * Start/stop recording dialog built on the platform AlertDialog rather than the MPS dialogs
     * used elsewhere.
     */
    protected void ShowRecordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(R.string.record_dialog_msg);
        builder.setPositiveButton(R.string.record_dialog_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Uses reflection to set the private "mShowing" field of the dialog's
                    // superclass to false before starting the recorder. The stop button sets it
                    // back to true after stopping, so the two buttons work as a pair. Any
                    // reflection error is printed and ignored.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, Boolean.valueOf(false));
                    mRecMicToMp3.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.record_dialog_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mRecMicToMp3.stop();
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, Boolean.valueOf(true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }


    /**
     * Checks whether every question has an answer, then submits or asks first. The loop indexes
     * topic.getQuestions() by the adapter count, which holds because the handler set the adapter's
     * list to that same question list.
     */
    private void SendResult(JSONArray list, boolean ifAuto) {
        Boolean allFinished = true;
        // Survey rules: a type 2 question needs a sub-answer. Types 0, 1 and 5 need at least one
        // checked option, and a question with a null option list counts as answered.
        if(isSruvey){
            for (int i = 0; i < adapter.getCount();i++){
                if (2 == topic.getQuestions().get(i).get_Type()){
                    if (topic.getQuestions().get(i).getSubAnswer() == null){
                        allFinished = false;
                    }
                }else if (topic.getQuestions().get(i).get_Type() == 0||1 == topic.getQuestions().get(i).get_Type()||5 == topic.getQuestions().get(i).get_Type()){
                    if(topic.getQuestions().get(i).getOptions() != null){
                        boolean bChecked = false;
                        for (OptionEntity oEntity : topic.getQuestions().get(i).getOptions()){
                            if (oEntity.isChecked()){
                                bChecked = true;
                                break;
                            }
                        }
                        if (!bChecked)
                            allFinished = false;
                    }
                }
            }
        }else{
            // Test and quiz rules: type 2 needs any one of a sub-answer, video, record or image.
            // Types 0, 1 and 4 need a checked option, and type 5 needs a non-empty sort list.
            for (int i = 0; i < adapter.getCount();i++){
                if (2 == topic.getQuestions().get(i).get_Type()){
                    QuestionEntity entity = topic.getQuestions().get(i);
                    if(entity != null){
                        List<QuestionEntity.imageUrl> imUrls = entity.getImageUrls();
                        if (entity.getSubAnswer() == null &&entity.getVideoUrl()==null&&
                                entity.getRecordUrl() == null && (imUrls!= null && imUrls.size()<1 )){
                            allFinished = false;
                        }
                    }else{
                        allFinished = false;
                    }
                }else if (topic.getQuestions().get(i).get_Type() == 0||1 == topic.getQuestions().get(i).get_Type()||4 == topic.getQuestions().get(i).get_Type()){
                    if(topic.getQuestions().get(i).getOptions() != null){
                        boolean bChecked = false;
                        for (OptionEntity oEntity : topic.getQuestions().get(i).getOptions()){
                            if (oEntity.isChecked()){
                                bChecked = true;
                                break;
                            }
                        }
                        if (!bChecked)
                            allFinished = false;
                    }
                }else if(5 == topic.getQuestions().get(i).get_Type()){
                    if(TextUtils.isEmpty(topic.getQuestions().get(i).getSortList())){
                        allFinished = false;
                    }
                }
            }
        }

        // An automatic (time-out) submit skips all prompts, whatever the completion state.
        if(ifAuto){
            submit(list);
        }else{
            // Three outcomes: all answered gives a confirm-or-cancel dialog; an unfinished survey
            // gives a one-button notice that never submits; an unfinished test or quiz may still
            // be submitted from the warning dialog.
            if (allFinished){
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(TestDetailOfflineActivity.this);
                builder.setMessage(R.string.test_all_finished);
                builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        submit(list);
                    }
                });

                builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }else if(isSruvey){
                MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(TestDetailOfflineActivity.this);
                builder.setMessage(R.string.survey_notall_finished);
                builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }else{
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(TestDetailOfflineActivity.this);
                builder.setMessage(R.string.test_notall_finished);
                builder.setOnPositiveClickListener(R.string.test_notall_finished_ok, new MPSAlertInterface.PositiveClickListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        submit(list);
                    }
                });
                builder.setOnNegativeClickListener(R.string.test_notall_finished_cancel, new MPSAlertInterface.NegativeClickListener() {

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Posts {result id, answers} to the endpoint for the mode and turns the reply into dialogs. In
     * every mode, 401 triggers the re-login flow and a null reply shows the retry/cache dialog.
     */
    private void submit(JSONArray list){
        if(isExam){
            JSONObject object = new JSONObject();
            try {
                object.put("exam_result", resultID);
                object.put("answers",list);
                Trace.i("mzw","the exam data == "+object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils httpUtils = HttpUtils.getInstance();
            // Tests use the v2 answer endpoint. Quizzes post the same body shape to the non-v2
            // path further down.
            String examUrl = AppConfig.getHost() + "quiz/v2/learner/exam/answer/";
            httpUtils.post(TestDetailOfflineActivity.this, examUrl, object, token, true, false, 50000, new IQueryCallback()
            {
                @Override
                public void callback(String url, Object json,
                                     AjaxStatus status)
                {
                    Trace.i("mzw", "submit return data == " + json + "||| status == " + status.getCode());
                    if(401 == status.getCode()){
                        GeneralTools.loginWhenTokenExpired(TestDetailOfflineActivity.this);
                    }else{
                        if (json == null){
                            showWindow_fail();
                        }
                        else
                        {
                            JSONObject result = (JSONObject)json;
                            if(result != null){
                                JSONObject resultDetail = result.optJSONObject("detail");
                                int code = result.optInt("code");
                                // Code 0 means the server accepted the answers. detail then
                                // supplies score, left_spent_time and status, where status 1 and 2
                                // pick the two result dialogs below.
                                if(code == 0){
                                    String score = resultDetail.optString("score");
                                    int left_spend_time = resultDetail.optInt("left_spent_time");
                                    int statusInt = resultDetail.optInt("status");

                                    // For manual submits, status 1 shows the waiting-for-marking
                                    // text. Its confirm, like every confirm in this branch, clears
                                    // the cache and finishes.
                                    if(!ifAuto){
                                        if(1 == statusInt){
                                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(TestDetailOfflineActivity.this);
                                            builder.setTitle(R.string.dialog_general_title);
                                            builder.setMessage(getString(R.string.test_result_submit_success_wait) + getString(R.string.test_result_submit_success_marking));

                                            builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                                                @Override
                                                public void onPositiveClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    clearCacheAfterSubmitSuccess();
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        }else if(2 == statusInt){
                                            // The message for status 2 depends on
                                            // current_is_passed and left_spent_time. When the
                                            // package is ZHIDING_PACKAGE, each case uses the
                                            // shorter task_exam_* texts in place of the pass/fail
                                            // prefix.
                                            String msg;
                                            if(resultDetail.optBoolean("current_is_passed")){
                                                if(AppConfig.ZHIDING_PACKAGE.equals(AppConfig.getPackage())){
                                                    msg = String.format(getString(R.string.task_exam_socre), score);
                                                }else{
                                                    msg = getString(R.string.test_result_submit_success)
                                                            + String.format(getString(R.string.test_result_submit_success_score), score);
                                                }
                                            }else{
                                                // A left_spent_time of exactly 255 selects the
                                                // no-limit text instead of a count.
                                                if(255 == left_spend_time){
                                                    if(AppConfig.ZHIDING_PACKAGE.equals(AppConfig.getPackage())){
                                                        msg = String.format(getString(R.string.task_exam_socre), score)
                                                                + getString(R.string.test_left_spend_time_no_limited);
                                                    }else{
                                                        msg = getString(R.string.test_result_submit_success_fail)
                                                                + String.format(getString(R.string.test_result_submit_success_score), score)
                                                                + getString(R.string.test_left_spend_time_no_limited);
                                                    }
                                                }else{
                                                    // Zero or below adds task_exam_worn. A positive
                                                    // count is inserted into the text; for example, 2
                                                    // gives test_result_left_spend_time formatted with
                                                    // 2.
                                                    if(left_spend_time<=0){
                                                        if(AppConfig.ZHIDING_PACKAGE.equals(AppConfig.getPackage())){
                                                            msg = String.format(getString(R.string.task_exam_socre), score)
                                                                    + getString(R.string.task_exam_worn);
                                                        }else{
                                                            msg = getString(R.string.test_result_submit_success_fail)
                                                                    + String.format(getString(R.string.test_result_submit_success_score), score)
                                                                    + getString(R.string.task_exam_worn);
                                                        }
                                                    }else{
                                                        if(AppConfig.ZHIDING_PACKAGE.equals(AppConfig.getPackage())){
                                                            msg = String.format(getString(R.string.task_exam_socre), score)
                                                                    + String.format(getString(R.string.task_exam_description), left_spend_time);
                                                        }else{
                                                            msg = getString(R.string.test_result_submit_success_fail)
                                                                    + String.format(getString(R.string.test_result_submit_success_score), score)
                                                                    + String.format(getString(R.string.test_result_left_spend_time), left_spend_time);
                                                        }
                                                    }

                                                }
                                            }
                                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(TestDetailOfflineActivity.this);
                                            builder.setTitle(R.string.dialog_general_title);
                                            builder.setMessage(msg);

                                            builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                                                @Override
                                                public void onPositiveClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    clearCacheAfterSubmitSuccess();
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }else{
                                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(TestDetailOfflineActivity.this);
                                        builder.setTitle(R.string.dialog_general_title);
                                        builder.setMessage(getString(R.string.exam_time_out)
                                                + String.format(getString(R.string.test_result_submit_success_score), score));
                                        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                                            @Override
                                            public void onPositiveClick(Dialog dialog) {
                                                dialog.dismiss();
                                                clearCacheAfterSubmitSuccess();
                                                finish();
                                            }
                                        });
                                        builder.create().show();
                                    }

                                    // After any code-0 reply, the learning-record list is asked to
                                    // refresh, but only when LearnRecordFragment.context is set.
                                    if(LearnRecordFragment.context != null){
                                        ((LearnRecordFragment)LearnRecordFragment.context).notifyRefreshData();
                                    }

                                }else{
                                    // Codes 40615, 40610 and 40605 each show their own toast and
                                    // finish. Any other code shows the retry dialog, and only for
                                    // manual submits, so a failed time-out submit leaves the
                                    // screen as it is.
                                    if(40615 == code){
                                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_submit_repeat_error, Toast.LENGTH_SHORT).show();
                                        TestDetailOfflineActivity.this.finish();
                                    }else if(40610 == code){
                                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_failed_select_error, Toast.LENGTH_SHORT).show();
                                        TestDetailOfflineActivity.this.finish();
                                    }else if(40605 == code){
                                        Toast.makeText(TestDetailOfflineActivity.this, R.string.task_exam_worn, Toast.LENGTH_SHORT).show();
                                        TestDetailOfflineActivity.this.finish();
                                    }else if(!ifAuto){
                                        showWindow_fail();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }else if(isSruvey){
            // Surveys send the id under "survey_result". Success is recognised only when "detail"
            // is exactly the text "Success"; anything else offers retry or cache.
            JSONObject object = new JSONObject();
            try {
                object.put("survey_result", resultID);
                object.put("answers", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Trace.i("mzw", "the survey answers == "+object);
            HttpUtils httpUtils = HttpUtils.getInstance();
            String examUrl = AppConfig.getHost() + "survey/learner/survey/answers/";
            httpUtils.post(TestDetailOfflineActivity.this, examUrl, object, token, true, false,50000, new IQueryCallback(){

                @Override
                public void callback(String url, Object json, AjaxStatus status)
                {
                    if(401 == status.getCode()){
                        GeneralTools.loginWhenTokenExpired(TestDetailOfflineActivity.this);
                    }else{
                        Trace.i("mzw", " the survey result == "+json+"||||"+url +"|||"+status.getCode());
                        if (json == null){
                            showWindow_fail();
                        }
                        else
                        {
                            JSONObject result = (JSONObject)json;
                            if(result != null){
                                String detail = result.optString("detail");
                                if("Success".equals(detail)){
                                    Toast.makeText(TestDetailOfflineActivity.this, R.string.survey_result_submit_success, Toast.LENGTH_SHORT).show();
                                    clearCacheAfterSubmitSuccess();
                                    finish();
                                }else{
                                    showWindow_fail();
                                }
                            }
                        }
                    }
                }
            });
        }else if(isQuzi){
            // Quiz replies mirror the test flow with status 1 and 2. Here confirming clears the
            // cache and closes only the dialog, and just codes 40615 and 40610 finish the
            // activity.
            JSONObject object = new JSONObject();
            try {
                object.put("exam_result", resultID);
                object.put("answers", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils httpUtils = HttpUtils.getInstance();
            String examUrl = AppConfig.getHost() + "quiz/learner/exam/answer/";

            httpUtils.post(TestDetailOfflineActivity.this,examUrl,object,token,true,false,50000,new IQueryCallback(){
                @Override
                public void callback(String url, Object json,
                                     AjaxStatus httpStatus) {
                    if(401 == httpStatus.getCode()){
                        GeneralTools.loginWhenTokenExpired(TestDetailOfflineActivity.this);
                    }else{
                        if (json == null){
                            showWindow_fail();
                        } else{
                            JSONObject result = (JSONObject)json;
                            if(result != null){
                                JSONObject resultDetail = result.optJSONObject("detail");
                                int code = result.optInt("code");
                                if(code == 0){
                                    String score = resultDetail.optString("score");
                                    int status = resultDetail.optInt("status");

                                    if(!ifAuto){
                                        if(1 == status){
                                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(TestDetailOfflineActivity.this);
                                            builder.setTitle(R.string.dialog_general_title);
                                            builder.setMessage(getString(R.string.quzi_result_submit_success) + getString(R.string.test_result_submit_success_marking));

                                            builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                                                @Override
                                                public void onPositiveClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    clearCacheAfterSubmitSuccess();
                                                }
                                            });
                                            builder.create().show();
                                        }else if(2 == status){
                                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(TestDetailOfflineActivity.this);
                                            builder.setTitle(R.string.dialog_general_title);
                                            builder.setMessage(getString(R.string.quzi_result_submit_success)+String.format(getString(R.string.test_result_submit_success_score), score));

                                            builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                                                @Override
                                                public void onPositiveClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    clearCacheAfterSubmitSuccess();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }else{
                                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(TestDetailOfflineActivity.this);
                                        builder.setTitle(R.string.dialog_general_title);
                                        builder.setMessage(getString(R.string.exam_time_out)+String.format(getString(R.string.test_result_submit_success_score), score));
                                        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                                            @Override
                                            public void onPositiveClick(Dialog dialog) {
                                                dialog.dismiss();
                                                clearCacheAfterSubmitSuccess();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }else{
                                    if(40615 == code){
                                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_submit_repeat_error, Toast.LENGTH_SHORT).show();
                                        TestDetailOfflineActivity.this.finish();
                                    }else if(40610 == code){
                                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_failed_select_error, Toast.LENGTH_SHORT).show();
                                        TestDetailOfflineActivity.this.finish();
                                    }else if(!ifAuto){
                                        showWindow_fail();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads a finished exam with its answers for review. isAnswer is set first so that pageInit
     * hides Submit and the timer. The resultID parameter is used only in the URL and is not stored
     * in the field.
     */
    private void initAnswerData(String id, String resultID) {
        isAnswer = true;
        
        String url = AppConfig.getHost() + "quiz/learner/exam/answer/" + id + "/?exam_result=" + resultID;
        String token = Preferences.getString("token", "");
        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get(this, url, token, true, true,new IQueryCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status)
            {
                if(401 == status.getCode()){
                    GeneralTools.loginWhenTokenExpired(TestDetailOfflineActivity.this);
                }else{
                    Trace.e("mzw", "the answer return data == " + json);
                    if (json == null){
                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_failed_answer, Toast.LENGTH_SHORT).show();
                        TestDetailOfflineActivity.this.finish();
                    }
                    else
                    {
                        // Codes 40606, 40607 and 40610 each toast and close the screen. Any other
                        // code is parsed as the topic, and a parse failure also closes it.
                        int code = ((JSONObject)json).optInt("code");
                        if(code == 40606){
                            Toast.makeText(TestDetailOfflineActivity.this, R.string.test_failed_answer, Toast.LENGTH_SHORT).show();
                            TestDetailOfflineActivity.this.finish();
                        }else if(code == 40607){
                            Toast.makeText(TestDetailOfflineActivity.this, R.string.test_failed_answer_has_left, Toast.LENGTH_SHORT).show();
                            TestDetailOfflineActivity.this.finish();
                        }else if(code == 40610){
                            Toast.makeText(TestDetailOfflineActivity.this, R.string.test_failed_select_error, Toast.LENGTH_SHORT).show();
                            TestDetailOfflineActivity.this.finish();
                        }else{
                            topic = Tools.json2TestTopic(json.toString());
                            if (topic != null)
                            {
                                // The handler binds the list. The picker toggle's icon is set
                                // right after posting, in parallel with that.
                                handler.sendEmptyMessage(ANSWER);
                                Drawable add = getResources().getDrawable(com.galnotec.phone.xmz.R.drawable.exam_pull_down);
                                add.setBounds(0,0,add.getMinimumWidth(),add.getMinimumHeight());
                                mSelectBtn.setCompoundDrawables(null,null,add,null);
                            }else{
                                GeneralTools.showToast(TestDetailOfflineActivity.context, R.string.test_failed_answer);
                                TestDetailOfflineActivity.this.finish();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the test questions for this exam id and result id, then posts QUESTION_LIST. resultID
     * is stored first, because every later submission and cache entry uses it.
     */
    private void initData(String id, String resultID) {
        this.resultID = resultID;
        String url = AppConfig.getHost() + "quiz/v2/learner/exam/" + id + "/?exam_result=" + resultID;
        String token = Preferences.getString("token", "");
        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get(this, url, token, true, true,new IQueryCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status)
            {
                Trace.i("mzw", "the exam return data == " + json);
                if(401 == status.getCode()){
                    GeneralTools.loginWhenTokenExpired(TestDetailOfflineActivity.this);
                }else{
                    if (json == null){
                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_content_fail, Toast.LENGTH_SHORT).show();
                        TestDetailOfflineActivity.this.finish();
                    }
                    else
                    {
                        int code = ((JSONObject)json).optInt("code");
                        // 40612 and 40610 close the screen with a toast. A topic that fails to
                        // parse leaves the screen open and empty.
                        if(40612 == code){
                            Toast.makeText(TestDetailOfflineActivity.this, R.string.task_exam_reviewing, Toast.LENGTH_SHORT).show();
                            TestDetailOfflineActivity.this.finish();
                        }else if(40610 == code){
                            Toast.makeText(TestDetailOfflineActivity.this, R.string.test_failed_select_error, Toast.LENGTH_SHORT).show();
                            TestDetailOfflineActivity.this.finish();
                        }else{
                            topic = Tools.json2TestTopic(json.toString());
                            if (topic != null) {
                                handler.sendEmptyMessage(QUESTION_LIST);
                                Drawable add = getResources().getDrawable(com.galnotec.phone.xmz.R.drawable.exam_pull_down);
                                add.setBounds(0,0,add.getMinimumWidth(),add.getMinimumHeight());
                                mSelectBtn.setCompoundDrawables(null,null,add,null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads survey questions by id only. The result id is kept for the submit and is not sent
     * here.
     */
    private void initSurveyData(String id, String resultID) {
        this.resultID = resultID;
        String url = AppConfig.getHost() + "survey/learner/survey/questions/" + id + "/";
        String token = Preferences.getString("token", "");
        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get(this, url, token, true, true,new IQueryCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status)
            {
                if(401 == status.getCode()){
                    GeneralTools.loginWhenTokenExpired(TestDetailOfflineActivity.this);
                }else{
                    Trace.i("mzw", "test detail survey data == "+json);
                    if (json == null){
                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_content_fail, Toast.LENGTH_SHORT).show();
                        TestDetailOfflineActivity.this.finish();
                    }
                    else
                    {
                        topic = Tools.json2TestTopic(json.toString());
                        if (topic != null)
                        {
                            handler.sendEmptyMessage(SURVEY_LIST);
                            Drawable add = getResources().getDrawable(com.galnotec.phone.xmz.R.drawable.exam_pull_down);
                            add.setBounds(0,0,add.getMinimumWidth(),add.getMinimumHeight());
                            mSelectBtn.setCompoundDrawables(null,null,add,null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads quiz details by id. The raw JSON is kept in `detail` for the title, then the parsed
     * topic is posted as QUZI_LIST.
     */
    private void initQuziData(String id, String resultID) {
        this.resultID = resultID;
        
        String url = AppConfig.getHost() + "quiz/learner/quiz-detail/" + id + "/";
        String token = Preferences.getString("token", "");
        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get(this, url, token, true, true,new IQueryCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status)
            {
                if(401 == status.getCode()){
                    GeneralTools.loginWhenTokenExpired(TestDetailOfflineActivity.this);
                }else{
                    if (json == null){
                        Toast.makeText(TestDetailOfflineActivity.this, R.string.test_content_fail, Toast.LENGTH_SHORT).show();
                        TestDetailOfflineActivity.this.finish();
                    }
                    else
                    {
                        detail = (JSONObject) json;
                        topic = Tools.json2TestTopic(json.toString());
                        if (topic != null)
                        {
                            handler.sendEmptyMessage(QUZI_LIST);
                            Drawable add = getResources().getDrawable(com.galnotec.phone.xmz.R.drawable.exam_pull_down);
                            add.setBounds(0,0,add.getMinimumWidth(),add.getMinimumHeight());
                            mSelectBtn.setCompoundDrawables(null,null,add,null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels the countdown before teardown. Otherwise its onFinish could still auto-submit and
     * broadcast after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 拍照类
     */
    class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The camera writes to a timestamp-named JPEG in the external storage root. ImageName
            // keeps that name so that onActivityResult can upload the same file.
            if(v == fromCamera){
                ImageName ="/"+ getStringToday()+".jpg";
                Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), ImageName)));
                startActivityForResult(intent, TYPE_IMAGE);
            }else if(v == fromGallery){
                // Gallery picks come back as PHOTOZOOM and then pass through the crop step before
                // upload.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intent, TestDetailOfflineActivity.PHOTOZOOM);
            }else if(v == cancle){
                // Cancel only closes the popup and its backdrop, and only while it is showing.
                if(pw != null && pw.isShowing()){
                    pw.dismiss();
                    bgTxt.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Main-thread dispatcher shared by the loaders, the adapter, UploadImageUtil and
     * uploadCallback. It binds question lists and applies uploaded media to the views saved by the
     * adapter callbacks.
     */
    Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Each list case sets its mode flag before pageInit, because pageInit reads
                    // isQuzi and isAnswer to decide on the countdown and the Submit button.
                    case QUESTION_LIST:
                        isExam = true;
                        mCurrentExamType = "exam";
                        adapter.setList(topic.getQuestions());
                        adapter.notifyDataSetChanged();
                        mPager.setAdapter(adapter);
                        pageInit();
                        break;
                    case SURVEY_LIST:
                        isSruvey = true;
                        mCurrentExamType = "survey";
                        adapter.setList(topic.getQuestions());
                        adapter.notifyDataSetChanged();
                        mPager.setAdapter(adapter);
                        pageInit();
                        break;
                    case QUZI_LIST:
                        isQuzi = true;
                        mCurrentExamType = "quzi";
                        // The quiz title joins the quiz name with its pass mark, read from the
                        // stored detail JSON.
                        testDetailTitle.setText(detail.optString("name")+"(通过："+detail.optInt("passmark")+"分)");
                        adapter.setList(topic.getQuestions());
                        adapter.notifyDataSetChanged();
                        mPager.setAdapter(adapter);
                        pageInit();
                        break;
                    case ANSWER:
                        adapter.setIsDisplayAnswer(isAnswer);
                        adapter.setList(topic.getQuestions());
                        adapter.notifyDataSetChanged();
                        mPager.setAdapter(adapter);
                        pageInit();
                        break;
                    // Marks the saved image view as uploaded. imageBg must already be set by an
                    // image upload callback.
                    case CHANGE_IMAGE_BG:
                        imageBg.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.uploaded_image_icon);
                        break;
                    // Shows the listen, length and delete controls for the finished recording. The
                    // length is recordCountTime followed by an apostrophe, for example "3'".
                    case CHANGE_RECORD_BG:
                        recordListen.setVisibility(View.VISIBLE);
                        recordDuration.setVisibility(View.VISIBLE);
                        recordDeleteBtn.setVisibility(View.VISIBLE);
                        recordDuration.setText(recordCountTime+"'");
                        recordListen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recordListen.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.uploaded_record_playing);
                                PlayRecord();
                            }
                        });
                        break;
                    // Refreshes the image count after ImagesShowerActivity returns, and hides the
                    // count and thumbnail when no image is left.
                    case FRESH_IMAGE_URL:
                        imageNumTxt.setText(imageUrls.size()+"");
                        if(imageUrls.size() == 0) {
                            imageNumTxt.setVisibility(View.INVISIBLE);
                            imageBg.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Adds an uploaded image URL. Once any regular image question has been used,
                    // imageQuestion stays set, so every later image goes down this branch rather
                    // than the survey one.
                    case IMAGE_URL:
                        Bundle bundle = msg.getData();
                        if(bundle != null) {
                            Toast.makeText(context, R.string.upload_success, Toast.LENGTH_SHORT).show();
                            String url = bundle.getString(IMAGE_STRING_URL);
                            // The question's image list is set to the shared imageUrls, the
                            // thumbnail loads the new URL, and the badge shows the total; for
                            // example, a third upload shows "3".
                            if(imageQuestion != null) {
                                QuestionEntity.imageUrl image = new QuestionEntity().new imageUrl();
                                image.setImageUrl(url);
                                imageUrls.add(image);
                                imageQuestion.setImageUrls(imageUrls);
                                AQuery aq = new AQuery(imageBg).policy(0);
                                aq.image(url, false, false);
                                imageNumTxt.setVisibility(View.VISIBLE);
                                imageBg.setVisibility(View.VISIBLE);
                                imageNumTxt.setText(imageUrls.size()+"");
                            }else {

                                // Survey images are added to the question's own list, which is
                                // created on the first upload. The adapter is refreshed so that
                                // the page redraws them.
                                QuestionEntity.surveyImageUrl surveyImageUrl = new QuestionEntity().new surveyImageUrl();
                                surveyImageUrl.setImageUrl(url);
                                List<QuestionEntity.surveyImageUrl> emageUrls = surveyQuestion.getSurveyImageUrls();
                                if(emageUrls != null) {
                                    emageUrls.add(surveyImageUrl);
                                }else {
                                    emageUrls = new ArrayList<QuestionEntity.surveyImageUrl>();
                                    emageUrls.add(surveyImageUrl);
                                }
                                surveyQuestion.setSurveyImageUrls(emageUrls);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    // Opens the image viewer for the serialized question in the message. Its
                    // edited list comes back through IMAGE_FRESH.
                    case GO_TO_IMAGES_SHOWER:
                        Bundle data = msg.getData();
                        QuestionEntity question = (QuestionEntity) data.getSerializable("question_entity");
                        Intent intent = new Intent();
                        intent.putExtra("question_entity", question);
                        intent.setClass(context, ImagesShowerActivity.class);
                        startActivityForResult(intent, IMAGE_FRESH);
                        break;
                }
                super.handleMessage(msg);
            }
    };

    /**
     * Plays recordFilePath once with a new MediaPlayer. On completion the listen icon is restored;
     * any setup error is printed, and the icon then stays in its playing state.
     */
    private void PlayRecord(){
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(recordFilePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    recordListen.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.uploaded_record);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the camera file name from the current time, formatted as hyphen-separated fields down
     * to the second.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SimpleDateFormat")
    public static String getStringToday(){
        Date currentTime = new Date();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
        String mDateTime = sDateFormat.format(currentTime);
        Trace.e("获取当前时间："+mDateTime);
        return mDateTime;
    }


    /**
     * Routes results from camera, gallery, crop, video, record and image-viewer screens back into
     * uploads and the current question.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the clock paused for video capture with the milliseconds left when capture
        // began, whatever the result. For example, 754,000 ms resumes at 00:12:34.
        if(requestCode == TYPE_VIDEO && countDownTimer != null){
            restartCountDown(currentTime);
        }
        // Other handling ignores cancelled results entirely.
        if(resultCode != RESULT_CANCELED) {
            // TYPE_IMAGE is the camera capture started in MyOnClickListener. The photo was
            // written to external storage under ImageName.
            if(requestCode == TYPE_IMAGE){
                FileUploadUtils fileUploadUtils = new FileUploadUtils(this, Environment.getExternalStorageDirectory() + ImageName);
                // upload type 1 is an image
                fileUploadUtils.upload(1, 3);
            }else if(requestCode == TYPE_VIDEO){
                // The capture screen returns the video URL under VIDEO_STRING_URL.
                String urlString = data.getStringExtra(VIDEO_STRING_URL);
                // A URL equal to the literal text "null" leaves the question unchanged. Otherwise
                // the URL is stored, a thumbnail is loaded from it with a fixed query suffix, and
                // the play and delete buttons appear.
                if(!"null".equals(urlString)) {
                    videoQuestion.setVideoUrl(urlString);
                    AQuery aq = new AQuery(videoShort).policy(0);
                    aq.image(urlString+"?vframe/jpg/offset/1/w/75/h/75", false, false);
                    videoShort.setVisibility(View.VISIBLE);
                    videoPlayBtn.setVisibility(View.VISIBLE);
                    videoDeleteBtn.setVisibility(View.VISIBLE);
                }
            }else if(requestCode == TYPE_RECORD) {
                // A record result is uploaded from the path it returns, using the same upload
                // arguments as the recorder's own stop path.
                String recordString = data.getStringExtra(RECORD_STRING_URL);
                FileUploadUtils fileUploadUtils = new FileUploadUtils(this, recordString);
                fileUploadUtils.upload(3, 3);
            }else if(requestCode == PHOTOZOOM) {
                // Gallery picks go to the crop step, which returns PHOTORESOULT with the cropped
                // bitmap in its extras.
                startPhotoZoom(data.getData());
            }else if (requestCode == PHOTORESOULT) {
                //获取图片裁剪后的数据
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The cropped bitmap is re-encoded as JPEG at quality 100 into memory and
                    // handed to UploadImageUtil with the shared handler.
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    InputStream isBm = new ByteArrayInputStream(stream.toByteArray());
                    UploadImageUtil imageUtil = new UploadImageUtil(context,handler);
                    imageUtil.change2Local(isBm);
                }
            }else if(requestCode == IMAGE_FRESH) {
                new QuestionEntity();
                // The viewer returns the edited question. Its images replace the shared list in
                // place, and FRESH_IMAGE_URL then redraws the count.
                QuestionEntity question = (QuestionEntity) data.getSerializableExtra("image_refresh_data");
                imageUrls.clear();
                imageUrls.addAll(question.getImageUrls());
                Trace.e("mzw","the image size == "+question.getImageUrls().size());
                handler.sendEmptyMessage(FRESH_IMAGE_URL);
            }else {
                Trace.e("mzw","----------------");
            }
        }
    }

    /**
     * Receives upload results by type. Type 1 posts the URL as an IMAGE_URL message; type 3 shows
     * the record controls and stores the URL on recordQuestion. Failed uploads are ignored.
     */
    public void uploadCallback(boolean isSuccess, int type,String qiniuUrl) {
        if(isSuccess) {
        	Trace.e("mzw","the type == "+type+"|||the url == "+qiniuUrl);
            if(1 == type) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString(IMAGE_STRING_URL,qiniuUrl);
                msg.setData(bundle);
                msg.what = IMAGE_URL;
                handler.sendMessage(msg);
            }else if(3 == type) {
                handler.sendEmptyMessage(CHANGE_RECORD_BG);
                recordQuestion.setRecordUrl(qiniuUrl);
            }
        }
    }
    /**
     * Broadcasts "close_other_activity" when the countdown of pageInit ends. Receivers elsewhere
     * decide what to close.
     */
    private void colseOtherActivity(){
        Intent intent = new Intent("close_other_activity");
        sendBroadcast(intent);
    }
    /**
     * Asks the system crop action for a square 256x256 crop of the picked image, with the bitmap
     * returned in the result rather than written to a file.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        // "return-data" makes the crop screen put the bitmap under "data" in the result extras,
        // which is where the PHOTORESOULT branch reads it.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }
}
