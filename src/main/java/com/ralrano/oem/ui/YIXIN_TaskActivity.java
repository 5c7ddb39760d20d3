/*
 * Shows the user's ongoing tasks in a pull-to-refresh expandable list, filtered by a category
 * taken from the launching intent or from the filter buttons. Each load is cache-first:
 * DatabaseQueryThread reads a window of cached rows into listData, then getNetData requests the
 * matching server page. A non-empty reply is posted to handler as SYNC_DB_ACTION, and
 * DatabaseSyncThread writes it to the cache and reads the rows back into listData. The static
 * loadFinish flag blocks overlapping loads from false in DatabaseQueryThread.onPreExecute until
 * dismissRefresh sets it true. Child clicks open a screen chosen by the content's type, and
 * onResume refreshes the task last opened.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.CacheDBManager;
import com.android.gikoomlp.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.TaskAttendActivity;
import com.android.gikoomlp.phone.TestDetailOfflineActivity;
import com.android.gikoomlp.phone.adapter.TaskListAdapter;
import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.galnotec.phone.entity.NoticeEntity;
import com.android.gikoomlp.phone.service.NetStateService;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.google.gson.Gson;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.utils.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: logic of task list page 
 */
@SuppressLint("HandlerLeak")
public class YIXIN_TaskActivity extends Activity implements View.OnClickListener {

	public static final String TAG = YIXIN_TaskActivity.class.getSimpleName();

	public static final Uri TASK_CENTER_URI = new Uri.Builder().scheme("settings").authority("task").build();

	private static final String TASK_SCHEME = "settings";

	private static final String TASK_AUTHORITY = "task";

	/**
	 * Set to this activity in initUI, so it refers to the most recently created instance.
	 */
	public static Context context = null;

	private TextView titleTxt;

	private PullToRefreshExpandableListView refreshExpandListView; // view that enables pulling down to refresh

	private ExpandableListView expandedList; // view that shows content of task list

	/**
	 * The one list object given to the adapter in initExpandedList; every loader clears or appends
	 * to this same instance, and group positions in the list view index into it.
	 */
	private List<LearnRecordEntity.Results> listData = null; // content of task item

	/**
	 * Created in initUI on the main thread, so its messages are handled there; network callbacks
	 * post cache syncs to it as SYNC_DB_ACTION.
	 */
	Handler handler;

	private TaskListAdapter listAdater = null; // logic of task item

	// animation taking effect
	private Animation animationUp;

	// animation taking effect
	private Animation animationDown;

	/**
	 * Starts true because initUI plays the slide-up animation once; SHOW_BOTTOM and GONE_BOTTOM
	 * act only when this differs, so repeated scroll events do not restart an animation.
	 */
	private boolean isBottomShow = true; // state of bottom bar, True:shown, False:not shown

	private ImageButton taskBack;

	private ImageButton allBtn;

	private ImageButton courseBtn;

	private ImageButton examBtn;

	private ImageButton researchBtn;

	private ImageButton noticeBtn;

	private ImageView ifSun;

	private TextView ifSunTxt; // message shown when the list is empty

	private TextView taskForm;

	private TextView taskBg; // tapping it hides the task type selector

	private View rl; // layout shown when the list is empty

	private View rlView; // layout of bottom bar

	public static final String TYPE_LIVE_COURSE = "livecourse"; // live course

	public static final String TYPE_APPLY_SYSTEM = "applysystem"; // apply

	public static final String TYPE_COURSE = "course"; // course

	public static final String TYPE_EXAM = "exam"; // exam

	public static final String TYPE_SURVEY = "survey"; // survey

	public static final String TYPE_NOTICE = "notice"; // notice

	public static final String TYPE_ALL = "all"; // all task

	/**
	 * Static; set from the "category_type" extra in onCreate and by the filter buttons, and read
	 * again by the load-more listener, refreshScreenAfterRatioSubmit and freshSlider to rebuild
	 * the request.
	 */
	public static String currentType = TYPE_ALL;

	/**
	 * These key strings match the literal keys freshSlider writes into its broadcast bundle.
	 */
	public static final String IF_HAS_EXAM = "if_has_exam";

	public static final String IF_HAS_APPLY = "if_has_apply";

	public static final String IF_HAS_NOTIC = "if_has_notice";

	public static final String IF_HAS_COURSE = "if_has_course";

	/**
	 * The count field of the latest server reply; for TYPE_ALL it is passed to the menu's
	 * task-count listener, and freshSlider broadcasts it.
	 */
	private int taskNum; // total number of task item

	/**
	 * Read from preferences in initUI, which onCreate runs before it hands this value to the first
	 * query.
	 */
	private static String accountName = null; // account of current user

	private NoticeEntity noticeEntity = null; // notice entity object

	private String noticeResult = ""; // result of notice

	private View moreFootView; // view that comes up when user scrolls to the bottom of the list

	/**
	 * Empty when the last reply had no next link; the load-more listener starts a request only
	 * when this is non-empty.
	 */
	private String nextPage; // url of next data page

	private static final int ACTION_INIT = 0;

	private static final int ACTION_UP_REFRESH = 1; // reload list from the first page

	private static final int ACTION_DOWN_REFRESH = 2; // load more data at the bottom

	/**
	 * Set false when a DatabaseQueryThread starts and true only in dismissRefresh; the pull and
	 * load-more handlers ignore new requests while it is false.
	 */
	private static boolean loadFinish = true; // false while a request is running

	private LayoutInflater inflater;

	private View pagerLl; // task type selector

	private static final int SHOW_BOTTOM = 5; // render taskBottomBar

	private static final int GONE_BOTTOM = 6; // hide taskBottomBar

	/**
	 * Posted 200 ms after GONE_BOTTOM, so taskForm becomes GONE only after the slide-down
	 * animation has run.
	 */
	private static final int INVISIABLE_VIEW = 8; // hide taskBottomBar

	private static final int REFRESH_LIST = 9; // refresh task list data

	/**
	 * Carries a bundle with json, autoType, offsetItem, totalItem and clearList, which the handler
	 * passes to a DatabaseSyncThread.
	 */
	public static final int SYNC_DB_ACTION = 10; // sync network data into database

	private CacheDBManager mDBManager; // instance of database operation

	/**
	 * Page size used by refreshScreenAfterRatioSubmit; never below 20.
	 */
	static int itemSize;

	int one;

	// gesture detecter
	private GestureDetector mGestureDetector;

	/**
	 * Recorded on each child click; onResume uses the position and id to refresh only that task
	 * after the user comes back.
	 */
	private int mSaveGroupPos;
	private String mSaveTaskID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI must run before initExpandedList and the first query: it finds expandedList, sets
		// accountName and finds titleTxt, which setAutoType writes to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yixin_task_activity);
		mDBManager = AppConfig.getDBManager();
		currentType = getIntent().getStringExtra("category_type");
		mSaveGroupPos = 0;
		mSaveTaskID = null;
		initUI();
		initExpandedList();
		// First load reads cache rows from offset 0, count 20, replacing the list; ACTION_INIT
		// then requests the server page.
		DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
		qt.setAccount(accountName);
		qt.setAutoType(currentType);
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(true);
		qt.execute((Void) null);
	}
	
	@Override
	public void onResume() {
		// Skipped until a child has been clicked, because mSaveTaskID starts null; afterwards
		// every resume fetches that single task from the server.
		if(mSaveGroupPos>=0 && !TextUtils.isEmpty(mSaveTaskID)){
			final int savePos = mSaveGroupPos;
			final String saveId = mSaveTaskID;
			try {
                String refreshUrl =  AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/" + saveId + "/";
                HttpUtils httpUtils = HttpUtils.getInstance();
                httpUtils.get(this, refreshUrl, AppConfig.getToken(), false, false, new IQueryCallback(){
				@Override
				public void callback(String url, final Object json, AjaxStatus status) {
					if(null != json){
						LearnRecordEntity.Results result = new Gson().fromJson(json.toString(), LearnRecordEntity.Results.class);
						// A task below 100 is updated in place; at 100 the whole list is reloaded
						// instead, since the finished task's row may no longer belong there.
						if(result.getRatio()!=100){
							// Replaces the row only if the saved index is still in range and still
							// holds the same task id, because the list may have been reloaded
							// since the click.
							if(savePos < listData.size() && saveId.equals(""+listData.get(savePos).getId())){
								listData.remove(savePos);
								listData.add(savePos, result);
								listAdater.setData(listData);
								listAdater.notifyDataSetChanged();
							}
							// The cache write for this single task runs on its own thread instead
							// of inside the callback.
							new Thread(new Runnable() {
								@Override
								public void run() {
									mDBManager.singleSyncT((JSONObject)json, accountName);
								}
							}).start();
						}else{
							// Clearing the id stops later resumes from fetching this task again
							// until another child is clicked.
							mSaveTaskID = null;
							notifyRefreshData();
						}
					}
				}});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	/**
	 * init ui, various views
	 */
	private void initUI() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Dispatches the bottom-bar animation steps, the post-submit refresh and the cache
				// sync, all on the main thread.
				switch (msg.what) {
				case SHOW_BOTTOM:
					if (!isBottomShow) {
						isBottomShow = true;
						taskForm.setVisibility(View.VISIBLE);
						rlView.setVisibility(View.VISIBLE);
						taskForm.startAnimation(animationUp);
					}
					break;
				case GONE_BOTTOM:
					if (isBottomShow) {
						isBottomShow = false;
						taskForm.startAnimation(animationDown);
						// Animation state flips at once; the view is hidden later by
						// INVISIABLE_VIEW.
						handler.sendEmptyMessageDelayed(INVISIABLE_VIEW, 200);
					}
					break;
				case INVISIABLE_VIEW:
					taskForm.setVisibility(View.GONE);
					break;
				case REFRESH_LIST:
					refreshScreenAfterRatioSubmit();
					break;
				case SYNC_DB_ACTION:
					Bundle bundle = msg.getData();
					String json = bundle.getString("json");
					String autoType = bundle.getString("autoType");
					int offsetItem = bundle.getInt("offsetItem");
					int totalItem = bundle.getInt("totalItem");
					boolean clearList = bundle.getBoolean("clearList");
					JSONObject jsonObj = null;
					try{
						// A string that does not parse leaves jsonObj null, and then no sync
						// thread starts.
						jsonObj = new JSONObject(json);
					}catch(JSONException e){}
					if(null != jsonObj){
						DatabaseSyncThread st = new DatabaseSyncThread(jsonObj);
						st.setAccount(accountName);
						st.setAutoType(autoType);
						st.setOffsetItem(offsetItem);
						st.setTotalItem(totalItem);
						st.setClearList(clearList);
						st.execute((Void) null);
					}
					break;
				}
				super.handleMessage(msg);
			}

		};
		context = this;
		// Defaults to an empty account name when the preference is missing.
		accountName = Preferences.getString("account_name", "");
		refreshExpandListView = (PullToRefreshExpandableListView) findViewById(R.id.home_list);
		rlView = findViewById(R.id.task_bottom_ll);
		expandedList = refreshExpandListView.getRefreshableView();

		taskBack = (ImageButton) findViewById(R.id.task_back);
		taskBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		titleTxt = (TextView) findViewById(R.id.task_title);
		allBtn = (ImageButton) findViewById(R.id.all_btn);
		courseBtn = (ImageButton) findViewById(R.id.course_btn);
		examBtn = (ImageButton) findViewById(R.id.exam_btn);
		researchBtn = (ImageButton) findViewById(R.id.research_btn);
		noticeBtn = (ImageButton) findViewById(R.id.notice_btn);

		ifSun = (ImageView) findViewById(R.id.if_sun);
		ifSunTxt = (TextView) findViewById(R.id.if_sun_txt);
		taskForm = (TextView) findViewById(R.id.task_form);
		taskBg = (TextView) findViewById(R.id.task_bg);

		rl = findViewById(R.id.rl);

		inflater = LayoutInflater.from(this);
		moreFootView = inflater.inflate(R.layout.list_foot_fresh_view,
				null);
		pagerLl = findViewById(R.id.pager_ll);
		
		// detector to monitor the visibility of bottom bar
		mGestureDetector = new GestureDetector(new MyGestureListener());
		
		animationUp = AnimationUtils.loadAnimation(this,
				R.anim.bottom_up);
		animationDown = AnimationUtils.loadAnimation(this,
				R.anim.bottom_down);
		// Keeps each view at its end position after the animation finishes instead of snapping
		// back.
		animationUp.setFillAfter(true);
		animationDown.setFillAfter(true);

		taskForm.startAnimation(animationUp);

		expandedList.setVisibility(View.VISIBLE);

		// The footer is the last item of the list, so the scroll listener below sees it as
		// position getCount() - 1.
		expandedList.addFooterView(moreFootView);
		expandedList.setFooterDividersEnabled(false);

		expandedList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only once scrolling stops with the footer on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (!NetStateService.getState()) {
                            // Without a network the footer is hidden and a toast is shown, and no
                            // load starts.
                            moreFootView.setVisibility(View.GONE);
							Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
							return;
						}
						// A load is already running, so the footer is hidden and no second request
						// starts.
						if (!loadFinish) {
                            moreFootView.setVisibility(View.GONE);
							return;
						}
						if (!TextUtils.isEmpty(nextPage)) {
                            moreFootView.setVisibility(View.VISIBLE);
							// Appends the next cached window: with 20 rows shown it reads cache
							// rows from offset 20, count 20 ("20,20"), then ACTION_DOWN_REFRESH
							// requests nextPage.
							DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_DOWN_REFRESH);
							qt.setAccount(accountName);
							qt.setAutoType(currentType);
							qt.setTotalItem(20);
							qt.setOffsetItem(listData.size());
							qt.setClearList(false);
							qt.execute((Void) null);
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		rl.setVisibility(View.GONE);
		refreshExpandListView.setPullToRefreshEnabled(true);
		refreshExpandListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Every early return calls onRefreshComplete so the pull indicator does
						// not stay spinning.
						if (!NetStateService.getState()) {
							refreshExpandListView.onRefreshComplete();
							Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
							return;
						}
						if (!loadFinish) {
							refreshExpandListView.onRefreshComplete();
							return;
						}
						String label = DateUtils.formatDateTime(YIXIN_TaskActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshExpandListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						Log.v("sstemp", "begin query local");
						// A pull reloads from the first cached page, replacing the list, and then
						// fetches the first server page without a progress dialog.
						DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_UP_REFRESH);
						qt.setAccount(accountName);
						qt.setAutoType(currentType);
						qt.setTotalItem(20);
						qt.setOffsetItem(0);
						qt.setClearList(true);
						qt.execute((Void) null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						
					}
				});

		expandedList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				// Returning false lets the list still scroll and take clicks after the detector
				// has seen the event.
				return false;
			}
		});
		
		allBtn.setOnClickListener(this);
		courseBtn.setOnClickListener(this);
		examBtn.setOnClickListener(this);
		researchBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
		taskForm.setOnClickListener(this);
		taskBg.setOnClickListener(this);

	}

	/**
	 * initialize expand list, set data for it, render it
	 */
	private void initExpandedList() {
		// The adapter keeps this list, and every loader mutates this same object before calling
		// setData and notifyDataSetChanged.
		listData = new ArrayList<>();
		listAdater = new TaskListAdapter(this, listData);
		if(null != expandedList){
			expandedList.setAdapter(listAdater);
		}

		expandedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

                // Saved before any check, so onResume refreshes this task even when the order rule
                // below blocks opening it.
                mSaveTaskID = ""+listData.get(groupPosition).getId();
                mSaveGroupPos = groupPosition;
				List<LearnRecordEntity.ResultContents> contents = listData.get(groupPosition).getContent();
				String orderControl = listData.get(groupPosition).getOrder_control();
				Trace.e("mzw", "get order control == " + orderControl);
				int task = listData.get(groupPosition).getTask();
				LearnRecordEntity.ResultContents content = contents.get(childPosition);
				// With order control "true", any child after the first opens only if the previous
				// child's status is 3. For example, clicking child 2 while child 1 has status 1
				// shows a warning toast instead.
				if ("true".equals(orderControl) && childPosition > 0) {
					LearnRecordEntity.ResultContents contentLast = contents.get(childPosition - 1);
					int statusLast = contentLast.getStatus();
					if (3 != statusLast) {
						Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.task_control_ture_worn,
								Toast.LENGTH_SHORT).show();
					} else {
						Go2Other(content, groupPosition, task);
					}
				} else {
					Go2Other(content, groupPosition, task);
				}
				// Returning true consumes the click.
				return true;
			}
		});

		expandedList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean flag = false;
				String itemType = null;
				try {
					// Only the group's first content decides; an empty or missing content list
					// throws here, leaving itemType null, so the group expands normally.
					itemType = listData.get(groupPosition).getContent().get(0).getType();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A "mobiletask" group opens its own screen with the whole row serialized and
				// returns true, so the group is not expanded.
				if ("mobiletask".equals(itemType)) {
					Intent intent = new Intent("ralrano.xmz.plantask.edit");
					intent.putExtra("results", (Serializable) listData.get(groupPosition));
					YIXIN_TaskActivity.this.startActivity(intent);
					flag = true;
				}
				return flag;
			}
		});

		expandedList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				List<LearnRecordEntity.ResultDepends> depends = listData.get(groupPosition).getDepends();
				String wornText = "";
				boolean canGo = true;
				boolean ifValid = false;
				String invalid = listData.get(groupPosition).getInvalid();
				// Only the exact string "true" marks the task invalid.
				if ("true".equals(invalid)) {
					ifValid = true;
				}
				if(ifValid){
					// An invalid task is collapsed again right after expanding and a toast
					// explains why.
					for (int i = 0; i < listData.size(); i++) {

						if (groupPosition == i) {
							expandedList.collapseGroup(i);
						}

					}
					Toast.makeText(YIXIN_TaskActivity.this, getString(ralrano.core.R.string.task_has_invalid),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (depends != null && depends.size() > 0) {
					// Every dependency with a status other than 3 blocks expansion; wornText keeps
					// the name of the last such one. With dependencies A status 3, B status 1, C
					// status 2, the toast names C.
					for (int l = 0; l < depends.size(); l++) {
						LearnRecordEntity.ResultDepends depend = depends.get(l);
						if (3 != depend.getStatus()) {
							wornText = depend.getName();
							canGo = false;
						}
					}
				}
				if (!canGo) {
					for (int i = 0; i < listData.size(); i++) {

						if (groupPosition == i) {
							expandedList.collapseGroup(i);
						}

					}
					Toast.makeText(
							YIXIN_TaskActivity.this,
							new StringBuilder(getString(ralrano.core.R.string.task_do_first)).append(wornText)
									.toString(), Toast.LENGTH_SHORT).show();

				} else {
					// When expansion is allowed, every other group is collapsed, so at most one
					// group stays open.
					for (int i = 0; i < listData.size(); i++) {
						if (groupPosition != i) {
							expandedList.collapseGroup(i);
						}
					}
				}
			}

		});
	}

	/**
	 * enter into different task page
	 * 
	 * @param content
	 * @param groupPosition
	 * @param task
	 */
	protected void Go2Other(LearnRecordEntity.ResultContents content, int groupPosition, int task) {
		// A null content, or a type none of the branches match, does nothing.
		if (null != content) {
			String type = content.getType();

			if (TYPE_COURSE.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", new StringBuilder().append(listData.get(groupPosition).getId()).toString());
				bundle.putString("account_name", accountName);
				bundle.putString("course_id", new StringBuilder().append(content.getId()).toString());
				bundle.putBoolean("from_record", false);
				bundle.putString("big_cover", content.getContent().getBig_cover());
				bundle.putString("description", content.getContent().getDescription());
				bundle.putString("course_name", content.getContent().getName());
				intent.putExtras(bundle);
				intent.setClass(this, CourseDetailActivity.class);
				YIXIN_TaskActivity.this.startActivity(intent);
			} else if (TYPE_EXAM.equals(type)) {
				// An exam opens only when its left time is above zero; then a ratio of 100 or a
				// content status of 1 shows a toast, and any other case shows the confirmation
				// dialog.
				if (content.getContent().getLeft_spent_time() > 0) {
					if (content.getRatio() == 100) {
						Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.task_exam_has_pass,
								Toast.LENGTH_LONG).show();
					} else if (1 == content.getContent().getStatus()) {
						Toast.makeText(YIXIN_TaskActivity.this, ralrano.core.R.string.task_exam_reviewing, Toast.LENGTH_SHORT).show();
					} else {
						showWornDialog(content);
					}
				} else {
					Toast.makeText(this, ralrano.core.R.string.task_exam_worn, Toast.LENGTH_SHORT).show();
				}

			} else if (TYPE_SURVEY.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_id", new StringBuilder().append(content.getContent().getId()).toString());
				bundle.putString("exam_result", new StringBuilder().append(content.getContent().getSurvey_result())
						.toString());
				bundle.putString("exam_type", "survey");
				intent.putExtras(bundle);
				intent.setClass(this, TestDetailOfflineActivity.class);
				YIXIN_TaskActivity.this.startActivity(intent);
			} else if (TYPE_NOTICE.equals(type)) {
				// Stored in a field before the asynchronous request so the callback can put it in
				// the notice screen's bundle.
				noticeResult = new StringBuilder().append(content.getContent().getNotice_result()).toString();
				int noticeId = content.getContent().getId();

				// The URL is host + URL_ACTION_NOTICE + notice id + "/?task=" + task id, sent with
				// the "token" preference.
				String getNoticeUrl = AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE + noticeId + "/?task=" + task;
				String token = Preferences.getString("token", "");
                HttpUtils httpUtils = HttpUtils.getInstance();
                httpUtils.get(this, getNoticeUrl, token , true, true, new IQueryCallback(){
					@Override
					public void callback(String url, Object json, AjaxStatus status) {
						Log.v("sample", "json:"+json);
						// Status code -101 shows the network alert; a null reply otherwise is
						// shown as a deleted notice.
						if (-101 == status.getCode()) {
							showAlertDialog(ralrano.core.R.string.common_network_disable);
						} else if (null != json) {
							noticeEntity = new Gson().fromJson(json.toString(), NoticeEntity.class);
							if (noticeEntity != null) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("notice_entity", noticeEntity);
								bundle.putString("notice_result", noticeResult);
								bundle.putString("notice_id", new StringBuilder().append(noticeId).toString());
								bundle.putString("notice_task", new StringBuilder().append(task).toString());
								Intent intent = new Intent("ralrano.xmz.action.notice.edit");
								intent.putExtras(bundle);
								YIXIN_TaskActivity.this.startActivity(intent);
							} else {
								showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
							}
						} else {
							showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
						}
					}});
			} else if (TYPE_APPLY_SYSTEM.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", new StringBuilder().append(listData.get(groupPosition).getId()).toString());
				bundle.putString("apply_system_id", new StringBuilder().append(content.getContent().getId())
						.toString());
				intent.putExtras(bundle);
				intent.setClass(this, TaskAttendActivity.class);
				YIXIN_TaskActivity.this.startActivity(intent);
			} else if (TYPE_LIVE_COURSE.equals(type)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", new StringBuilder().append(listData.get(groupPosition).getId()).toString());
				bundle.putString("live_course_id", new StringBuilder().append(content.getContent().getId()).toString());
				intent.putExtras(bundle);
				intent.setClass(this, CoursVideoActivity.class);
				YIXIN_TaskActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * monitor user's click action
	 */
	@Override
	public void onClick(View v) {
		// Each filter button sets currentType and starts an ACTION_INIT load that replaces the
		// list; setAutoType also changes the title and URL. No button here selects
		// TYPE_APPLY_SYSTEM.
		int id = v.getId();
		switch (id) {
		case R.id.all_btn:
			currentType = TYPE_ALL;
			DatabaseQueryThread allThread = new DatabaseQueryThread(ACTION_INIT);
			allThread.setAccount(accountName);
			allThread.setAutoType(TYPE_ALL);
			allThread.setTotalItem(20);
			allThread.setOffsetItem(0);
			allThread.setClearList(true);
			allThread.execute((Void) null);
			break;
		case R.id.course_btn:
			currentType = TYPE_COURSE;
			DatabaseQueryThread courseThread = new DatabaseQueryThread(ACTION_INIT);
			courseThread.setAccount(accountName);
			courseThread.setAutoType(TYPE_COURSE);
			courseThread.setTotalItem(20);
			courseThread.setOffsetItem(0);
			courseThread.setClearList(true);
			courseThread.execute((Void) null);
			break;
		case R.id.research_btn:
			currentType = TYPE_SURVEY;
			DatabaseQueryThread researchThread = new DatabaseQueryThread(ACTION_INIT);
			researchThread.setAccount(accountName);
			researchThread.setAutoType(TYPE_SURVEY);
			researchThread.setTotalItem(20);
			researchThread.setOffsetItem(0);
			researchThread.setClearList(true);
			researchThread.execute((Void) null);
			break;
		case R.id.notice_btn:
			currentType = TYPE_NOTICE;
			DatabaseQueryThread noticeThread = new DatabaseQueryThread(ACTION_INIT);
			noticeThread.setAccount(accountName);
			noticeThread.setAutoType(TYPE_NOTICE);
			noticeThread.setTotalItem(20);
			noticeThread.setOffsetItem(0);
			noticeThread.setClearList(true);
			noticeThread.execute((Void) null);
			break;
		case R.id.exam_btn:
			currentType = TYPE_EXAM;
			DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
			qt.setAccount(accountName);
			qt.setAutoType(TYPE_EXAM);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setClearList(true);
			qt.execute((Void) null);
			break;
		case R.id.task_form:
			// The category text toggles the type selector; the background view only hides it, and
			// every finished DatabaseQueryThread hides it too.
			if (pagerLl.getVisibility() == View.VISIBLE) {
				pagerLl.setVisibility(View.GONE);
			} else {
				pagerLl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.task_bg:
			pagerLl.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * get data from network
	 * 
	 * @param url
	 * @param clearList
	 * @param autoType
	 * @param offsetItem
	 * @param totalItem
	 */
	private void getNetData(boolean showDialog, String url, final boolean clearList,
			final String autoType, final int offsetItem, final int totalItem) {
		// The reply is not applied here: a non-empty page goes to the cache first, and the list
		// changes only when DatabaseSyncThread reads it back.
		Log.v("sstemp", "begin request network,url == " + url);
		// An empty URL, such as nextPage after the last page, ends the load at once so loadFinish
		// returns to true.
		if (TextUtils.isEmpty(url)) {
			dismissRefresh();
            return;
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get(this, url, AppConfig.getToken(), showDialog, true, new IQueryCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// On 401 the login flow starts and nothing else in this callback runs.
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(YIXIN_TaskActivity.this);
					return;
				}

				Log.v("sstemp", "net res:" + json);
				
				if (null == json) {
					dismissRefresh();
					// A failed request shows the error layout only when nothing is listed; rows
					// already shown stay.
					if (0 == listData.size()) {
						rl.setVisibility(View.VISIBLE);
						expandedList.setVisibility(View.INVISIBLE);
						ifSun.setBackgroundResource(R.drawable.sad_bg);
						ifSunTxt.setText(ralrano.core.R.string.get_data_fail);
					}
					return;
				}
				LearnRecordEntity entity = new Gson().fromJson(json.toString(), LearnRecordEntity.class);
				if (null != entity) {
					taskNum = entity.getCount();
					if (YIXIN_TaskActivity.TYPE_ALL.equals(autoType)) {
						OnTaskCountChangeListener listener = (OnTaskCountChangeListener) MPSMenuFragment.listeners
								.getListener();
						listener.onTaskCountChanged(taskNum);
					}
					// A count of zero shows the all-done layout, empties listData and deletes this
					// account's cached rows for the type, with no sync.
					if (entity.getCount() == 0) {
						dismissRefresh();
						rl.setVisibility(View.VISIBLE);
						expandedList.setVisibility(View.INVISIBLE);
						ifSun.setBackgroundResource(R.drawable.smile_bg);
						ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
						listData.clear();
						if (null != mDBManager) {
							mDBManager.deleteT(accountName, autoType);
						}
					} else {
						rl.setVisibility(View.GONE);
						expandedList.setVisibility(View.VISIBLE);
						// A missing next link becomes "", which later stops load-more.
						if (TextUtils.isEmpty(entity.getNext())) {
							nextPage = "";
						} else {
							nextPage = entity.getNext();
						}
						Message msg = new Message();
						msg.what = YIXIN_TaskActivity.SYNC_DB_ACTION;
						// Message.getData creates the bundle and attaches it to the message, so
						// values put here arrive with it.
						Bundle bundle = msg.getData();
						bundle.putString("json", json.toString());
						bundle.putString("autoType", autoType);
						bundle.putInt("offsetItem", offsetItem);
						bundle.putInt("totalItem", totalItem);
						bundle.putBoolean("clearList", clearList);
						// dismissRefresh is not called on this path; DatabaseSyncThread calls it
						// when the sync ends.
						handler.sendMessage(msg);
						return;
					}
				} else {
					dismissRefresh();
					return;
				}
		}});
	}
	
	/**
	 * notify task list data has been changed
	 */
	public void notifyRefreshData(){
		// Posts to handler so the refresh runs on the main thread even when called from another
		// thread.
		handler.sendEmptyMessage(REFRESH_LIST);
	}

	/**
	 * get newest task list data when task has been finished
	 */
	public void refreshScreenAfterRatioSubmit() {
		if(null != listData){
			// Requests at least as many rows as are shown, minimum 20: with 35 rows count=35, with
			// 12 rows count=20.
			if(listData.size()>20){
				itemSize = listData.size();
			}else{
				itemSize = 20;
			}
		}
		String url = null;
		// Mirrors the URL choice in setAutoType, using itemSize in place of the fixed 20.
		if (YIXIN_TaskActivity.TYPE_ALL.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?count=" + itemSize;
		} else if (YIXIN_TaskActivity.TYPE_SURVEY.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=survey&count=" + itemSize;
		} else if (YIXIN_TaskActivity.TYPE_EXAM.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=exam&count=" + itemSize;
		} else if (YIXIN_TaskActivity.TYPE_COURSE.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=course&count=" + itemSize;
		} else if (YIXIN_TaskActivity.TYPE_NOTICE.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=notice&count=" + itemSize;
		} else if (YIXIN_TaskActivity.TYPE_APPLY_SYSTEM.equals(currentType)) {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=applysystem&count=" + itemSize;
		} else {
			url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?count=" + itemSize + "&category=" + currentType;
		}

        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.get(this, url, AppConfig.getToken(), false, false, new IQueryCallback(){
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(YIXIN_TaskActivity.this);
				} else if (null == json) {
					dismissRefresh();
				} else {
					LearnRecordEntity entity = new Gson().fromJson(json.toString(), LearnRecordEntity.class);
					if (null != entity) {
						Message msg = new Message();
						msg.what = YIXIN_TaskActivity.SYNC_DB_ACTION;
						Bundle bundle = msg.getData();
						bundle.putString("json", json.toString());
						bundle.putString("autoType", YIXIN_TaskActivity.currentType);
						// The sync replaces the list from offset 0 with itemSize rows.
						bundle.putInt("offsetItem", 0);
						bundle.putInt("totalItem", itemSize);
						bundle.putBoolean("clearList", true);
						handler.sendMessage(msg);
						// Called as soon as the sync is posted; DatabaseSyncThread calls it again
						// when it finishes.
						dismissRefresh();
					} else {
						return;
					}

				}
			}});
	}

	/**
	 * pop up dialog if exam
	 * 
	 * @param content
	 */
	protected void showWornDialog(final LearnRecordEntity.ResultContents content) {
		int examLeftTime = content.getContent().getLeft_spent_time();
		int score = content.getContent().getScore();
		String message = "";
		// A left time of 255 selects the unlimited text; any other value is formatted into the
		// description, and the score is added after either.
		if (255 == examLeftTime) {
			message = new StringBuilder().append(getResources().getString(ralrano.core.R.string.task_exam_unlimited))
					.append(String.format(getString(ralrano.core.R.string.task_exam_socre), score)).toString();
		} else {
			message = new StringBuilder().append(
					String.format(getString(ralrano.core.R.string.task_exam_description), content.getContent().getLeft_spent_time()))
					.append(String.format(getString(ralrano.core.R.string.task_exam_socre), score)).toString();
		}
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.task_exam_tip);
		builder.setMessage(message);
		// Confirm opens the exam with exam_type "test" and its result; cancel only closes the
		// dialog.
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_id", new StringBuilder().append(content.getContent().getId()).toString());
				bundle.putString("exam_type", "test");
				bundle.putString("exam_result", new StringBuilder().append(content.getContent().getExam_result())
						.toString());
				intent.putExtras(bundle);
				intent.setClass(YIXIN_TaskActivity.this, TestDetailOfflineActivity.class);
				YIXIN_TaskActivity.this.startActivity(intent);
			}
		});

		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {

			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * cancel loading layout
	 */
	private void dismissRefresh() {
        // The only place loadFinish returns to true, so any load path that never reaches here
        // keeps later pulls and load-more requests blocked.
        refreshExpandListView.onRefreshComplete();
        moreFootView.setVisibility(View.GONE);
		loadFinish = true;
	}

    protected void freshSlider() {
        try {
            boolean ifHasExam = false;
            boolean ifHasApply = false;
            boolean ifHasNotice = false;
            boolean ifHasCourse = false;
            boolean fromApply = false;
            boolean fromAll = false;

            // fromAll is set only when currentType is TYPE_ALL; every other type leaves all four
            // flags false, except apply.
            if (currentType.equals(TYPE_APPLY_SYSTEM)) {
                fromApply = true;
            } else if (!currentType.equals(TYPE_NOTICE) && !currentType.equals(TYPE_EXAM)
                    && !currentType.equals(TYPE_COURSE) && currentType.equals(TYPE_ALL)) {
                fromAll = true;
            }

            Intent intent = new Intent("update_slider");
            Bundle bundle = new Bundle();
            if (fromAll) {
                // For the all view, scans every content of every row and sets a flag for each
                // known type it finds.
                for (int i = 0; i < listData.size(); i++) {
                    List<LearnRecordEntity.ResultContents> contents = listData.get(i).getContent();
                    for (int j = 0; j < contents.size(); j++) {
                        String type = contents.get(j).getType();

                        if (TYPE_EXAM.equals(type)) {
                            ifHasExam = true;
                        } else if (TYPE_APPLY_SYSTEM.equals(type)) {
                            ifHasApply = true;
                        } else if (TYPE_NOTICE.equals(type)) {
                            ifHasNotice = true;
                        } else if (TYPE_COURSE.equals(type)) {
                            ifHasCourse = true;
                        }
                    }
                }
            } else if (fromApply && (listData.size() > 0)) {
                ifHasApply = true;
            }

            // Any exception, including a null currentType at equals above, is caught and printed,
            // and no broadcast is sent.
            bundle.putInt("fresh_num", taskNum);
            bundle.putBoolean("if_has_exam", ifHasExam);
            bundle.putBoolean("if_has_apply", ifHasApply);
            bundle.putBoolean("if_has_notice", ifHasNotice);
            bundle.putBoolean("if_has_course", ifHasCourse);
            intent.putExtras(bundle);
            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * monitor click event key, return if keyback pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * pop up dialog
	 * 
	 * @param resId
	 */
	private void showAlertDialog(int resId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(resId);
		// A null listener for the single confirm button.
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
	/**
	 * asyntask for query data from database 
	 */
	class DatabaseQueryThread extends AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private String account;

		private String autoType;

		private int totalItem = 20;

		private int offsetItem = 0;

		private boolean clearList = false;

		private int actionType;

		/**
		 * Built by setAutoType; setAutoType must therefore be called before execute.
		 */
		private String url;

		public DatabaseQueryThread(int actionType) {
			this.actionType = actionType;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setAutoType(String autoType) {
			// Also updates the title bar, so it must run on the main thread. An unrecognized type
			// is shown as the title itself and sent as a category parameter.
			this.autoType = autoType;
			if (YIXIN_TaskActivity.TYPE_ALL.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_title);
			} else if (YIXIN_TaskActivity.TYPE_SURVEY.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=survey&count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_surveys);
			} else if (YIXIN_TaskActivity.TYPE_EXAM.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=exam&count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_exams);
			} else if (YIXIN_TaskActivity.TYPE_COURSE.equals(autoType)) {
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=course&count=20";
				titleTxt.setText(ralrano.core.R.string.task_title_bar_course);
			} else if (YIXIN_TaskActivity.TYPE_NOTICE.equals(autoType)) {
				titleTxt.setText(ralrano.core.R.string.task_title_bar_notices);
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=notice&count=20";
			} else if (YIXIN_TaskActivity.TYPE_APPLY_SYSTEM.equals(autoType)) {
				titleTxt.setText(ralrano.core.R.string.task_attend_bar_title);
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?content=applysystem&count=20";
			} else {
				titleTxt.setText(autoType);
				url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/?count=20&category=" + autoType;
			}
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadFinish = false;
		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try{
				// The window is passed as "offset,count"; offset 40 with 20 items gives "40,20".
				// An exception leaves results null.
				results = mDBManager.queryT(account, autoType, offsetItem + "," + totalItem);
			}catch(Exception e){
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			try{
				pagerLl.setVisibility(View.GONE);
				// clearList is applied before the append, so ACTION_INIT and pull refresh replace
				// the list while load-more extends it.
				if (clearList) {
					listData.clear();
				}
				listData.addAll(results);
				listAdater.setData(listData);
				listAdater.notifyDataSetChanged();
				rl.setVisibility(View.GONE);
				expandedList.setVisibility(View.VISIBLE);
				switch(actionType){
				case ACTION_INIT:
					// ACTION_INIT shows the server progress dialog only when the cache had nothing
					// to show.
					if (null != results && results.size() > 0) {
						getNetData(false, url, true, autoType, offsetItem, totalItem);
					} else {
						getNetData(true, url, true, autoType, offsetItem, totalItem);
					}
					break;
				case ACTION_UP_REFRESH:
					getNetData(false, url, true, autoType, offsetItem, totalItem);
					break;
				case ACTION_DOWN_REFRESH:
					if (null != results) {
						// If cache rows were appended, the sync re-reads the whole list from 0
						// with clearList true: 20 shown plus 20 cached reads "0,40". If the cache
						// gave none, the sync appends its own window, such as "20,20".
						if (results.size() > 0) {
                            getNetData(false, nextPage, true, autoType, 0, listData.size());
						} else {
                            getNetData(false, nextPage, false, autoType, offsetItem, totalItem);
						}
					}
					break;
				}
				this.cancel(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * asyntask for synchronizing data to database 
	 */
	class DatabaseSyncThread extends AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private String account;

		private String autoType;

		private int totalItem = 20;

		private int offsetItem = 0;

		private boolean clearList = false;
		
		private JSONObject jsonObj;

		public DatabaseSyncThread(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setAutoType(String autoType) {
			this.autoType = autoType;
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try{
				// The write comes before the read so the query sees the rows just synced; an
				// exception leaves results null.
				mDBManager.syncT(jsonObj, account, autoType);
				results = mDBManager.queryT(account, autoType, offsetItem + "," + totalItem);
			}catch(Exception e){
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// Null results leave the list untouched; an empty window shows the all-done layout and
			// deletes this account's cached rows for the type.
			if (null != results){
				if(results.size() > 0) {
					if (clearList) {
						listData.clear();
					}
					listData.addAll(results);
					listAdater.setData(listData);
					listAdater.notifyDataSetChanged();
				}else {
					rl.setVisibility(View.VISIBLE);
					expandedList.setVisibility(View.INVISIBLE);
					ifSun.setBackgroundResource(R.drawable.smile_bg);
					ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
					if(null != mDBManager){
						mDBManager.deleteT(accountName, autoType);
					}
				}
			}
			Log.v("sstemp", "sync success close progress");
			// Reached on every outcome, so the pull indicator and footer close and loadFinish
			// returns to true.
			dismissRefresh();
			this.cancel(true);
		}

	}
	
	/**
	 * monitor the visibility of task bottom bar
	 */
    class MyGestureListener implements GestureDetector.OnGestureListener{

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

            // Either event may be missing, and then the bar is left as it is.
            if (null != e1 && null != e2) {
                float y1 = e1.getY();
                float y2 = e2.getY();

                // e1 is where the gesture began and e2 the current point: starting at y 500 and
                // now at 420 means an upward move, which posts GONE_BOTTOM.
                if (y1 > y2 && isBottomShow) {
                    handler.sendEmptyMessage(GONE_BOTTOM);
                }

                if (y1 < y2 && !isBottomShow) {
                    handler.sendEmptyMessage(SHOW_BOTTOM);
                }

            }

            // Returning false leaves the scroll to the list.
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

}
