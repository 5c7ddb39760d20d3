/*
 * A popup window that searches a host for content and lists the results. A keyword comes from the
 * IME search action on the edit box, from goSearch, or from voice recognition, and
 * getSearchContent fetches it; its callback stores the results in the shared array field and posts
 * SHOW_SEARHC_CONTENT to searchHandler, which rebuilds the list adapter on the handler's thread. A
 * tap on a result branches on its type: course, plane or notice. Depending on the type, it shows a
 * permission dialog, or opens a detail activity either directly or after one more request. Scroll
 * direction on the list shows or hides the "to ask" view through messages to searchHandler. The
 * audio panel relies on audioLayoutIsShowing matching the panel's visibility, because
 * showOrHideAudioInputPanel flips both together on every call.
 */
package com.android.galnotec.phone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.AirplaneObtainActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.galnotec.phone.NoticeActivity;
import com.android.gikoomlp.phone.SendQuestionActivity;
import com.android.galnotec.phone.adapter.ZhiLiaoSearchContentAdapter;
import com.android.galnotec.phone.entity.AirPlaneGetEntity;
import com.android.galnotec.phone.entity.NoticeEntity;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.google.gson.Gson;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知了搜索详情窗口
 */
@SuppressLint("ViewConstructor")
public class ZhiLiaoSearchWindow extends PopupWindow implements View.OnClickListener, VoiceRecognizerListener {
    /**
     * Codes sent to the creator's handler when the window is cancelled; UP_REFRESH (0) goes first,
     * then DOWN_REFRESH (1).
     */
    final private static int UP_REFRESH = 0;

    final private static int DOWN_REFRESH = 1;

    /**
     * Handler supplied by the creator; it may be null, and onClick checks for that before sending.
     */
    private Handler handler;

    private Context context = null;

    private View contentView = null;

    private TextView searchCancel;

    private TextView toAsk;

    private Button micInput;

    private EditText searchEdit;

    private PullToRefreshListView mPullRefreshListView;

    private ListView searchList;

    private ZhiLiaoSearchContentAdapter adapter;

    private String accountName;

    private String token;

    /**
     * Results of the latest search, written by the request callback and read by searchHandler and
     * the item click listener; its indexes match the data rows of the list.
     */
    private JSONArray array;

    private static String nextPageUrl = null;

    /**
     * Static, so the last keyword is shared by every instance of this window in the process.
     */
    private static String searchKeyWords = null;

    /**
     * Message codes that searchHandler understands: rebuild the list, show the "to ask" view, hide
     * it.
     */
    private static final int SHOW_SEARHC_CONTENT = 1;

    private static final int SHOW_BOTTOM = 2;

    private static final int GONE_BOTTOM = 3;

    /**
     * Whether the "to ask" view counts as shown; onScroll reads it so that it sends a show or hide
     * message only when the state would change.
     */
    private boolean isBottomShow = true;

    private Animation animationUp;

    private Animation animationDown;

    private MPSWaitDialog progressDialog;

    private AirPlaneGetEntity entity = null;

    /**
     * Changed only by showOrHideAudioInputPanel, which flips it each time it runs.
     */
    private boolean audioLayoutIsShowing = false;

    /**
     * Set when the finger lifts from the mic button: true if it lifted inside the button, false if
     * outside.
     */
    private boolean mCanRecord = false;

    /**
     * Result of VoiceRecognizer.init; any value other than 0 is treated as a failed init.
     */
    private int mInitSucc = 0;

    private int mRecordX = 0;

    private int mRecordY = 0;

    /**
     * Size of the mic button, taken on press and used on release to decide whether the finger
     * stayed inside it.
     */
    private int mRecordWidth = 0;

    private int mRecordHeight = 0;

    private LinearLayout mAudioTipLayout = null;

    private LinearLayout mAudioBtnLayout = null;

    private ImageView mAudioStatuIcon = null;

    private TextView mAudioStatuText = null;

    private ImageView mAudioButton = null;

    /**
     * Key passed to VoiceRecognizer.init each time recording starts.
     */
    private static final String screKey = "YOUR_VOICE_RECOGNIZER_APP_KEY";

    /**
     * Created with no Looper argument, so it runs messages on the thread that builds the window;
     * HTTP callbacks and gestures post here instead of touching the list directly.
     */
    Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_SEARHC_CONTENT:
                    // A new adapter is made for every result set, so the list always shows the
                    // current array from the top.
                    adapter = new ZhiLiaoSearchContentAdapter(context, array);
                    searchList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case SHOW_BOTTOM:
                    // When isShoweToAsk is false, nothing changes and isBottomShow stays false, so
                    // every later downward scroll sends SHOW_BOTTOM again to no effect.
                    if (isShoweToAsk()) {
                        isBottomShow = true;
                        toAsk.setVisibility(View.VISIBLE);
                        toAsk.startAnimation(animationUp);
                    }

                    break;
                case GONE_BOTTOM:
                    // The flag is cleared before the animation starts, so onScroll stops sending
                    // GONE_BOTTOM at once.
                    isBottomShow = false;
                    toAsk.startAnimation(animationDown);
                    toAsk.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 构造函数，初始化相关操作
     */
    public ZhiLiaoSearchWindow(Context context, View contentView, int width, int height, boolean foucusable,
                               boolean centerAnim, Handler handler) {
        super(contentView, width, height, foucusable);
        this.context = context;
        this.contentView = contentView;
        // The centre or bottom animation style is chosen once, at construction.
        if (centerAnim) {
            setAnimationStyle(R.style.ZhiLiaoPopupTheme_Center);
        } else {
            setAnimationStyle(R.style.ZhiLiaoPopupTheme_Bottom);
        }
        setBackgroundDrawable(new PaintDrawable());
        this.handler = handler;
        // initUI looks up views in contentView, so contentView must be assigned before this call.
        initUI();
    }

    // 控件初始化
    private void initUI() {
        progressDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, null);
        // Token and account name are read once here. The account name goes into the course
        // screen's extras, while each request below reads the token again.
        token = Preferences.getString("token", "");
        accountName = Preferences.getString("account_name", "");
        searchCancel = (TextView) contentView.findViewById(R.id.mine_say_search_cancel);
        micInput = (Button) contentView.findViewById(R.id.mine_say_search_btn);
        searchEdit = (EditText) contentView.findViewById(R.id.mine_say_search_edit);
        // Touching the edit box hides the "to ask" view; returning false lets the edit box still
        // take focus and show the keyboard.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchHandler.sendEmptyMessage(GONE_BOTTOM);
                return false;
            }
        });
        // Only the IME search action starts a search. An empty box shows a toast instead, and
        // returning false leaves the default editor handling in place.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(searchKey)) {
                        GeneralTools.showToast(context, ralrano.core.R.string.task_search_tip, Gravity.CENTER);
                    } else {
                        searchKeyWords = searchKey;
                        getSearchContent(searchKeyWords);
                    }
                }
                return false;
            }
        });
        toAsk = (TextView) contentView.findViewById(R.id.to_ask);
        // Hidden until the first search response arrives.
        toAsk.setVisibility(View.GONE);

        animationUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
        animationDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        searchCancel.setOnClickListener(this);
        toAsk.setOnClickListener(this);
        micInput.setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.mine_say_search_list);
        // Pull-to-refresh is turned off, so the widget serves only as a container for its inner
        // ListView.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        searchList = mPullRefreshListView.getRefreshableView();
        mGestureDetector = new GestureDetector(new MyGestureListener());
        // Touches are fed to the gesture detector for scroll direction; returning false lets the
        // list still scroll and receive item clicks.
        searchList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list view is the refreshable view of a pull-to-refresh list; header rows, if
                // any, come before the data, so they are taken off the position.
                JSONObject object = array.optJSONObject(position - searchList.getHeaderViewsCount());
                // Task and id are held in final locals so the request callbacks below can use
                // them.
                final String task = object.optString("task");
                final String noticeId = object.optString("id");
                String type = object.optString("type");
                if ("course".equals(type)) {
                    // optInt gives 0 when user_task_id is missing, so only an explicit negative
                    // value brings up the no-permission dialog; for example, -1 shows the dialog,
                    // while a missing key opens the course screen with an empty course_id.
                    if (object.optInt("user_task_id") < 0) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.zhiliao_service_nopermission);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
                        builder.create().show();
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // task_id takes the result's own id, and course_id takes its user_task_id.
                        bundle.putString("task_id", object.optString("id"));
                        bundle.putString("account_name", accountName);
                        bundle.putString("course_id", object.optString("user_task_id"));
                        bundle.putBoolean("from_record", false);
                        // The cover is taken from the first entry of images; it is empty when
                        // there is no such entry.
                        JSONArray coverImages = object.optJSONArray("images");
                        JSONObject cover = coverImages == null ? null : coverImages.optJSONObject(0);
                        bundle.putString("big_cover", cover == null ? "" : cover.optString("image"));
                        bundle.putString("description", object.optString("description"));
                        bundle.putString("course_name", object.optString("title"));
                        intent.putExtras(bundle);
                        intent.setClass(context, CourseDetailActivity.class);
                        context.startActivity(intent);
                    }
                } else if ("plane".equals(type)) {
                    // Fetches one plane by id; for id 42 the URL is the host followed by
                    // "social/plane/42/".
                    String url = new StringBuilder(String.valueOf(AppConfig.getHost())).append("social/plane/").append(object.optInt("id"))
                            .append("/").toString();
                    String token = Preferences.getString("token", "");
                    HttpUtils httpUtils = HttpUtils.getInstance();
                    httpUtils.get(context, url, token, true, true, new IQueryCallback() {
                        @Override
                        public void callback(String url, Object json, AjaxStatus status) {
                            // A 401 sends the user through the expired-token login and ends the
                            // callback, so no screen is opened.
                            if (401 == status.getCode()) {
                                GeneralTools.loginWhenTokenExpired(context);
                                return;
                            }
                            Trace.i("mzw", "get air obtain data == " + json);
                            // With no JSON body, the tap does nothing further.
                            if (json != null) {
                                JSONObject jsonObject = (JSONObject) json;
                                JSONObject ownObject = jsonObject.optJSONObject("owner_info");
                                if (ownObject == null) {
                                    // A missing owner_info becomes an empty object, so the opt
                                    // calls below give their defaults instead of failing on null.
                                    ownObject = new JSONObject();
                                }
                                AirPlaneGetEntity entity = new AirPlaneGetEntity();
                                List<AirPlaneGetEntity.AirPlaneResults> results = new ArrayList<>();

                                List<AirPlaneGetEntity.AirPlaneImages> images = new ArrayList<>();

                                // The nested types are inner classes, so each needs an enclosing
                                // AirPlaneGetEntity instance; a new, otherwise unused instance
                                // provides it.
                                AirPlaneGetEntity.OwnerInfo ownerInfo = new AirPlaneGetEntity().new OwnerInfo();
                                ownerInfo.setAccount_name(ownObject.optString("account_name"));
                                ownerInfo.setApproved_status(ownObject.optInt("approved_status"));
                                ownerInfo.setEmail(ownObject.optString("email"));
                                ownerInfo.setIcon(ownObject.optString("icon"));
                                ownerInfo.setId(ownObject.optInt("id"));
                                ownerInfo.setPhone(ownObject.optString("phone"));
                                ownerInfo.setReal_name(ownObject.optString("real_name"));
                                ownerInfo.setRole(ownObject.optInt("role"));

                                JSONArray imageArray = jsonObject.optJSONArray("images");
                                if (imageArray == null) {
                                    imageArray = new JSONArray();
                                }
                                for (int i = 0; i < imageArray.length(); i++) {
                                    AirPlaneGetEntity.AirPlaneImages image = new AirPlaneGetEntity().new AirPlaneImages();
                                    image.setImage(imageArray.optJSONObject(i).optString("image"));
                                    // Order is the image's index as a string: "0", "1", and so on.
                                    image.setOrder(new StringBuilder(String.valueOf(i)).toString());
                                    images.add(image);
                                }

                                AirPlaneGetEntity.AirPlaneResults result = new AirPlaneGetEntity().new AirPlaneResults();
                                result.setId(jsonObject.optInt("id"));
                                result.setTitle(jsonObject.optString("title"));
                                result.setContent(jsonObject.optString("content"));
                                result.setCreate_time(jsonObject.optString("create_time"));
                                result.setImages(images);
                                result.setOwner_info(ownerInfo);
                                result.setIs_anonymous(jsonObject.optString("is_anonymous"));
                                // The entity carries exactly one result, which is why the position
                                // extra below is 0.
                                results.add(result);
                                entity.setResults(results);

                                Intent intent = new Intent(context, AirplaneObtainActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("air_flutter_plane", entity);
                                bundle.putBoolean("from_zhiliao", true);
                                bundle.putInt("position", 0);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    });

                } else if ("notice".equals(type)) {
                    // A notice whose task is empty or the literal text "null" is fetched by id
                    // alone from "survey/notice/<id>/".
                    if (GeneralTools.isEmpty(task) || "null".equals(task)) {
                        // As with courses, only a negative notice_result_id blocks access; a
                        // missing one reads as 0 and goes on to the request.
                        if (object.optInt("notice_result_id") < 0) {
                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
                            builder.setTitle(ralrano.core.R.string.dialog_general_title);
                            builder.setMessage(ralrano.core.R.string.zhiliao_service_nopermission);
                            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
                            builder.create().show();
                        } else {
                            String url = new StringBuilder(String.valueOf(AppConfig.getHost())).append("survey/notice/")
                                    .append(object.optString("id")).append("/").toString();
                            String token = Preferences.getString("token", "");
                            HttpUtils httpUtils = HttpUtils.getInstance();
                            httpUtils.get(context, url, token, true, true, new IQueryCallback() {
                                @Override
                                public void callback(String url, Object json, AjaxStatus status) {
                                    if (401 == status.getCode()) {
                                        GeneralTools.loginWhenTokenExpired(context);
                                    } else if (null != json) {
                                        // The response is turned back into text and parsed by Gson
                                        // into a NoticeEntity; a null result shows the no-data
                                        // toast.
                                        NoticeEntity noticeEntity = new Gson().fromJson(json.toString(), NoticeEntity.class);
                                        if (null != noticeEntity) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("notice_entity", noticeEntity);
                                            bundle.putString("notice_result", object.optString("notice_result_id"));
                                            bundle.putString("notice_id", noticeId);
                                            Intent intent = new Intent();
                                            intent.setClass(context, NoticeActivity.class);
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                        } else {
                                            Toast.makeText(context, ralrano.core.R.string.learn_record_nodata_tip, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, ralrano.core.R.string.learn_record_null_tip, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } else {
                        // A notice with a task uses the same permission check, but it is fetched
                        // from URL_ACTION_NOTICE plus the id, with the task as a query parameter.
                        if (object.optInt("notice_result_id") < 0) {
                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
                            builder.setTitle(ralrano.core.R.string.dialog_general_title);
                            builder.setMessage(ralrano.core.R.string.zhiliao_service_nopermission);
                            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
                            builder.create().show();
                        } else {
                            // The status is read before the request so the callback can choose the
                            // target screen.
                            final int noticeStatus = object.optInt("status");
                            String getNoticeUrl = new StringBuilder(String.valueOf(AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE)).append(noticeId).append("/?task=")
                                    .append(task).toString();
                            String token = Preferences.getString("token", "");
                            HttpUtils httpUtils = HttpUtils.getInstance();
                            httpUtils.get(context, getNoticeUrl, token, true, true, new IQueryCallback() {
                                @Override
                                public void callback(String url, Object json, AjaxStatus status) {
                                    // Unlike the other branches, this callback does not check for
                                    // 401; any non-null body is parsed.
                                    Log.v("sample", "json:" + json);
                                    if (null != json) {
                                        NoticeEntity noticeEntity = new Gson().fromJson(json.toString(), NoticeEntity.class);
                                        if (null != noticeEntity) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("notice_entity", noticeEntity);
                                            bundle.putString("notice_result", object.optString("notice_result_id"));
                                            bundle.putString("notice_id", noticeId);
                                            bundle.putString("notice_task", task);
                                            Intent intent;
                                            // Statuses 3 and 4 open the browse action and all
                                            // others open the edit action; both are implicit
                                            // intents, resolved by whatever activity declares that
                                            // action.
                                            if (4 == noticeStatus || 3 == noticeStatus) {
                                                intent = new Intent("ralrano.xmz.action.notice.broswer");
                                            } else {
                                                intent = new Intent("ralrano.xmz.action.notice.edit");
                                            }
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        Toast.makeText(context, ralrano.core.R.string.learn_record_null_tip, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

        mAudioTipLayout = (LinearLayout) contentView.findViewById(R.id.audio_input_tip_ll);
        mAudioBtnLayout = (LinearLayout) contentView.findViewById(R.id.audio_input_btn_ll);
        mAudioStatuIcon = (ImageView) contentView.findViewById(R.id.audio_input_statu_icon);
        mAudioStatuText = (TextView) contentView.findViewById(R.id.audio_input_statu_text);
        mAudioButton = (ImageView) contentView.findViewById(R.id.audio_input_button);
        mAudioTipLayout.setVisibility(View.GONE);
        mAudioBtnLayout.setVisibility(View.GONE);

        // If the window closes while the audio panel is open, the recognizer is destroyed and the
        // panel toggled shut, so the panel and its flag start hidden the next time.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (audioLayoutIsShowing) {
                    VoiceRecognizer.shareInstance().destroy();
                    showOrHideAudioInputPanel();
                }
            }
        });

        // Press starts recognition and release decides whether to keep it. Returning true consumes
        // the press so that this listener also receives ACTION_UP.
        mAudioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mAudioButton.setBackgroundResource(R.drawable.audio_mic_pressed);
                        int[] location = new int[2];
                        // The on-screen position is stored as well, but only width and height take
                        // part in the release check.
                        mAudioButton.getLocationInWindow(location);
                        mRecordX = location[0];
                        mRecordY = location[1];
                        mRecordWidth = mAudioButton.getWidth();
                        mRecordHeight = mAudioButton.getHeight();
                        startVoiceRecognizer();
                        break;
                    case MotionEvent.ACTION_UP:
                        mAudioButton.setBackgroundResource(R.drawable.audio_mic_normal);
                        // event.getX and getY are relative to the button, so the button spans
                        // 0..width and 0..height. Release on the button keeps recognition
                        // running; a release off it cancels it.
                        if (event.getY() < 0) {
                            mCanRecord = false;
                        } else if (event.getY() > mRecordHeight) {
                            mCanRecord = false;
                        } else {
                            if (event.getX() < 0) {
                                mCanRecord = false;
                            } else if (event.getX() > mRecordWidth) {
                                mCanRecord = false;
                            } else {
                                mCanRecord = true;
                            }
                        }
                        // A release inside the button leaves recognition running, so the text
                        // arrives later through onGetResult.
                        if (!mCanRecord) {
                            VoiceRecognizer.shareInstance().cancel();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 直接进行搜索
     *
     * @param keywords 搜索关键字
     */
    public void goSearch(String keywords) {
        // Setting the text does not fire the IME action, so the search is started directly here.
        searchEdit.setText(keywords);
        searchKeyWords = keywords;
        getSearchContent(searchKeyWords);
    }

    /**
     * Asynchronous: the result is applied in the callback. For "a b" the query becomes "q=a%20b".
     */
    protected void getSearchContent(String keyWords) {
        // The keyword is appended URL encoded, and one request fetches up to 100 results
        // from page 0, with no further paging.
        String url = new StringBuilder(String.valueOf(AppConfig.getHost())).append("search/zhiliao/?q=").append(Uri.encode(keyWords))
                .append("&size=100&page=0").toString();
        String token = Preferences.getString("token", "");
        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get(context, url, token, true, true, new IQueryCallback() {
            @Override
            public void callback(String url, Object json, AjaxStatus status) {
                // The "to ask" view is shown on every response, even one with no body, unless
                // isShoweToAsk rules it out.
                if (isShoweToAsk()) {
                    toAsk.setVisibility(View.VISIBLE);
                    toAsk.startAnimation(animationUp);
                }
                if (null != json) {
                    Log.v("sample", "search json:" + json);
                    JSONObject object = (JSONObject) json;
                    // The "detail" array replaces the previous results before the message asks
                    // searchHandler to redraw.
                    array = object.optJSONArray("detail");
                    searchHandler.sendEmptyMessage(SHOW_SEARHC_CONTENT);
                }
            }
        });
    }

    /**
     * Only the text is cleared; the list and the stored results stay as they were.
     */
    public void resetWindowState() {
        searchEdit.setText("");
    }

    public void show(View parent) {
        // Shown centred on the parent's window, with no offset.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.mine_say_search_cancel:
                // The window is dismissed first, so its dismiss listener closes any open audio
                // panel before the creator is told to refresh.
                dismiss();
                if (null != handler) {
                    handler.sendEmptyMessage(UP_REFRESH);
                    handler.sendEmptyMessage(DOWN_REFRESH);
                }
                break;

            case R.id.mine_say_search_btn:
                // The mic button only opens or closes the panel; recording starts from the panel's
                // own button.
                showOrHideAudioInputPanel();
                break;
            case R.id.to_ask: {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The current search text is passed along as the starting question.
                bundle.putString("question_key", searchEdit.getText().toString());
                intent.putExtras(bundle);
                intent.setClass(context, SendQuestionActivity.class);
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The silent time and listener are set before init, and init runs with the key on every press.
     * A non-zero result from init or start only updates the status icon and text, and does not
     * close the panel.
     */
    private void startVoiceRecognizer() {
        VoiceRecognizer.shareInstance().setSilentTime(1500);
        VoiceRecognizer.shareInstance().setListener(this);
        mInitSucc = VoiceRecognizer.shareInstance().init(context, screKey);
        if (mInitSucc != 0) {
            mAudioStatuIcon.setImageResource(R.drawable.audio_record_light1);
            mAudioStatuText.setText(ralrano.core.R.string.record_init_failed);
            return;
        }
        if (VoiceRecognizer.shareInstance().start() != 0) {
            mAudioStatuIcon.setImageResource(R.drawable.audio_record_light1);
            mAudioStatuText.setText(ralrano.core.R.string.record_start_failed);
        }
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the edit box identifies which window's keyboard to hide.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void showOrHideAudioInputPanel() {
        // While the panel is open, the edit box is disabled so typing and voice input do not
        // compete; opening the panel also resets the status to the "push to record" prompt.
        if (audioLayoutIsShowing) {
            searchEdit.setEnabled(true);
            mAudioTipLayout.setVisibility(View.GONE);
            mAudioBtnLayout.setVisibility(View.GONE);
        } else {
            searchEdit.setEnabled(false);
            mAudioTipLayout.setVisibility(View.VISIBLE);
            mAudioBtnLayout.setVisibility(View.VISIBLE);
            mAudioStatuIcon.setImageResource(R.drawable.audio_record_light1);
            mAudioStatuText.setText(ralrano.core.R.string.record_push_to_record);
        }
        // The keyboard is hidden both when opening and when closing the panel.
        hideSoftKeyBoard();
        // Flipped last, after the views have been changed to match the old value.
        audioLayoutIsShowing = audioLayoutIsShowing ? false : true;
    }

    @Override
    public void onGetVoiceRecordState(VoiceRecordState voiceRecordState) {
        // The state callbacks only update the status icon and text, except for Canceled.
        if (voiceRecordState == VoiceRecordState.Start) {
            mAudioStatuIcon.setImageResource(R.drawable.audio_record_light);
            mAudioStatuText.setText(ralrano.core.R.string.record_recording);
        } else if (voiceRecordState == VoiceRecordState.Complete) {
            mAudioStatuIcon.setImageResource(R.drawable.audio_record_light);
            mAudioStatuText.setText(ralrano.core.R.string.record_analysis);
        } else if (voiceRecordState == VoiceRecordState.Canceling) {
            mAudioStatuIcon.setImageResource(R.drawable.audio_record_light1);
            mAudioStatuText.setText(ralrano.core.R.string.record_cancel);
        } else if (voiceRecordState == VoiceRecordState.Canceled) {
            // After a cancel the recognizer is stopped and the panel, open at this point, is
            // closed.
            VoiceRecognizer.shareInstance().stop();
            showOrHideAudioInputPanel();
        }
    }

    /**
     * Volume changes are ignored.
     */
    @Override
    public void onVolumeChanged(int i) {
    }

    /**
     * Each word has its spaces removed and is wrapped in "\r\n"; for words "ab" and "c d" the text
     * is "\r\nab\r\ncd\r\n", which trims to "ab\r\ncd". A null result gives "", and a search with
     * an empty q is still sent.
     */
    @Override
    public void onGetResult(VoiceRecognizerResult voiceRecognizerResult) {
        String mRecognizerResult = "";
        if (voiceRecognizerResult != null && voiceRecognizerResult.words != null) {
            int wordSize = voiceRecognizerResult.words.size();
            StringBuilder results = new StringBuilder();
            for (int i = 0; i < wordSize; i ++) {
                VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) voiceRecognizerResult.words.get(i);
                if (word != null && word.text != null) {
                    results.append("\r\n");
                    results.append(word.text.replace(" ", ""));
                }
            }
            results.append("\r\n");
            mRecognizerResult = results.toString();
        }
        // The recognized text goes into the box and is searched at once.
        goSearch(mRecognizerResult.trim());
        // Stopped after the search has started, then the panel is closed.
        VoiceRecognizer.shareInstance().stop();
        showOrHideAudioInputPanel();
    }

    /**
     * Errors are ignored, so the panel and its status text stay as they were.
     */
    @Override
    public void onGetError(int i) {
    }

    /**
     * Assigned in initUI and fed from the list's touch listener.
     */
    private GestureDetector mGestureDetector;

    /**
     * Only onScroll acts; the other callbacks log and return false, so they consume nothing.
     */
    class MyGestureListener implements android.view.GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Trace.i("mzw", "on down");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Trace.i("mzw", "on fling");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Trace.i("mzw", "on long press");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first event can be null, so the direction check is skipped in that case.
            if (null == e1 || null == e2) {
                return false;
            }
            float y1 = e1.getY();
            float y2 = e2.getY();
            // A finger moving up (y shrinking) hides the "to ask" view, and moving down shows it;
            // the flag check keeps a long scroll from sending the same message repeatedly.
            if (y1 > y2 && isBottomShow) {
                searchHandler.sendEmptyMessage(GONE_BOTTOM);
            }
            if (y1 < y2 && !isBottomShow) {
                searchHandler.sendEmptyMessage(SHOW_BOTTOM);
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Trace.i("mzw", "on show press");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Trace.i("mzw", "on show click");
            return false;
        }
    }

    /**
     * The "to ask" view is allowed everywhere except when the app's package equals MIDH_PACKAGE.
     */
    private boolean isShoweToAsk() {
        Boolean isShow = true;
        if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
            isShow = false;
        }
        return isShow;
    }
}
