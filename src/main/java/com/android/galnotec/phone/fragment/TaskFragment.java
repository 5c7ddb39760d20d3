/*
 * Shows the user's ongoing tasks as an expandable list, with each row filled first from a local
 * cache database and then refreshed from the server. A load starts with a DatabaseQueryThread,
 * which reads one page of cached rows for the current type through CacheDBManager and shows them.
 * It then calls getNetData, whose response is posted to the handler as SYNC_DB_ACTION. That starts
 * a DatabaseSyncThread, which writes the JSON into the cache and reads the page back into
 * listData, the single list behind the adapter. The static fields currentType, currentCatId,
 * accountName and loadFinish are shared by all of these steps. Opening a child row goes through
 * Go2Other, and onResume refetches the last opened task to update or reload its row.
 */
package com.android.galnotec.phone.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.CacheDBManager;
import com.android.gikoomlp.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.TaskAttendActivity;
import com.android.gikoomlp.phone.TestDetailOfflineActivity;
import com.android.gikoomlp.phone.adapter.CategoryListAdapter;
import com.android.gikoomlp.phone.adapter.CuntomPagerAdapter;
import com.android.gikoomlp.phone.adapter.TaskListAdapter;
import com.android.galnotec.phone.entity.CategoryEntity;
import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.galnotec.phone.entity.NoticeEntity;
import com.android.gikoomlp.phone.service.NetStateService;
import com.android.galnotec.phone.view.TaskCategoryWindow;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnMenuTabChangedListener;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.oem.AppBuilder;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.google.gson.Gson;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.slidingmenu.app.SlidingFragmentActivity;
import ralrano.core.slidingmenu.lib.SlidingMenu;
import ralrano.core.utils.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: TaskFragment
 * @Description: 我的任务界面的fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class TaskFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = TaskFragment.class.getSimpleName();
	private static final String TASK_SCHEME = "settings";
	private static final String TASK_AUTHORITY = "task";
	/**
	 * Built only from the scheme and authority constants, so the URI has no path or query.
	 */
	public static final Uri TASK_CENTER_URI = new Uri.Builder()
			.scheme(TASK_SCHEME).authority(TASK_AUTHORITY).build();
	/**
	 * Set to the current instance in initUI, so it always refers to the most recently initialised
	 * fragment, not to a particular one.
	 */
	public static Fragment context = null;
	private static final String CUSTOM_PREF_NAME = "custom_pref_type_name";
	/**
	 * listview刷新时 初始化列表显示条数的常量 动作为初始化的日志状态量
	 */
	private static final int ACTION_INIT = 0;
	/**
	 * listview滚动到底部 加载更多时的日志状态量
	 */
	private static final int ACTION_DOWN_REFRESH = 2;
	/**
	 * listview刷新时 下拉刷新时的日志状态量
	 */
	private static final int ACTION_UP_REFRESH = 1;
	/**
	 * 从metro界面跳转时的常量
	 */
	private static final int SHOW_FROM_METRO = 3;
	/**
	 * Message codes for the handler below; each is handled in its own case of handleMessage.
	 */
	private static final int SHOW_BOTTOM = 5;
	private static final int GONE_BOTTOM = 6;
	private static final int INIT_TYPE_LIST = 7;
	private static final int REFRESH_LIST = 9;
	// 同步数据库的更新
	public static final int SYNC_DB_ACTION = 10;

	/**
	 * Sent when a network load returns no data while listData is empty; the handler then shows the
	 * failure face in the empty view.
	 */
	private static final int SET_EMPTY_VIEW = 11;
	/**
	 * Written by showFromMetro; the SHOW_FROM_METRO handler case reloads the list only while this
	 * is true.
	 */
	private static boolean ifHasStart = false;
	// 课程作业/课程考试/课程问卷的常量:是否有新的类型课程和任务的状态值
	public static final String IF_HAS_COURSE = "if_has_course";

	public static final String IF_HAS_EXAM = "if_has_exam";

	public static final String IF_HAS_APPLY = "if_has_apply";

	public static final String IF_HAS_NOTIC = "if_has_notice";

	/**
	 * These strings serve both as the cache key passed as autoType to queryT, syncT and deleteT,
	 * and as the switch that setAutoType and refreshScreenAfterRatioSubmit use to build a URL. Any
	 * other string reaching those methods is treated as a category name.
	 */
	public static final String TYPE_ALL = "all";
	public static final String TYPE_SURVEY = "survey";
	public static final String TYPE_EXAM = "exam";
	public static final String TYPE_COURSE = "course";
	public static final String TYPE_NOTICE = "notice";
	public static final String TYPE_COMMENT = "comment";
	public static final String TYPE_APPLY_SYSTEM = "applysystem";
	public static final String TYPE_NOTICE_PRODUCT = "notice_product";
	public static final String TYPE_NOTICE_BOX = "notice_box";
	public static final String TYPE_LIVE_COURSE = "livecourse";
	/**
	 * Read from Preferences in initUI, with "" when unset. It keys both the cached task rows and
	 * the cached category JSON in customTypePref.
	 */
	private static String accountName = null;
	/**
	 * Static, so the last chosen type survives this fragment being recreated and is what
	 * onActivityCreated loads first.
	 */
	public static String currentType = TYPE_ALL;
	/**
	 * Set from the category grid or the popup; -99999999 is the id given to the added "all"
	 * category entry, and -1 is the start value before any selection.
	 */
	public static int currentCatId = -1;
	private RotateAnimation mRotateAnimation;
	/**
	 * Set to false in DatabaseQueryThread.onPreExecute and back to true only in dismissRefresh.
	 * While false, pull-down and load-more are refused, so only one load runs at a time.
	 */
	private static boolean loadFinish = true;
	/**
	 * Taken from the "next" field of the last getNetData response, or "" when the server sent
	 * none. Load-more passes it unchanged as the request URL, and an empty value stops further
	 * paging.
	 */
	private String nextPage;
	private RelativeLayout mParentLayout;
	private TaskCategoryWindow mCategoryWindow;
	private TextView mCourseText;
	private TextView mExamText;
	private TextView mNoticeText;

	private ImageView ifSun;
	private TextView ifSunTxt;
	/**
	 * Holds the server's total count from the last getNetData response; freshSlider pushes this
	 * value to the side menu, even after a load that only read the cache.
	 */
	private int taskNum;
	/**
	 * list的动画
	 */
	private Animation animationDown;
	private Animation animationUp;
	/**
	 * Backs listAdater and is changed only on the main thread, in onPostExecute methods and
	 * network callbacks. Group positions used by the click listeners index into it directly.
	 */
	private List<LearnRecordEntity.Results> listData = null;
	private TaskListAdapter listAdater = null;

	/**
	 * listview
	 */
	private PullToRefreshExpandableListView refreshExpandListView;
	private ExpandableListView expandedList;
	private RelativeLayout emptyView;
	/**
	 * Tracks the bottom bar's animated state, so the SHOW_BOTTOM and GONE_BOTTOM cases do not
	 * replay an animation that is already in place.
	 */
	private boolean isBottomShow = true;// 底部条初始状态为显示
	private CacheDBManager mDBManager;
	private TextView titleTxt;
	private NoticeEntity noticeEntity = null;
	// 阅读状态
	private String noticeResult = "";

	/**
	 * Pages of the ViewPager: the category grid first, then the form buttons, which are added in
	 * all but one package. setTaskTypeVisible(false) later removes the grid page.
	 */
	private List<View> list;// viewpager的view数组
	private View taskFormView;
	private View taskTypeView;
	private View moreFootView;
	private View newsLl;
	private TextView newsText;
	private View pagerLl;
	private TextView taskBg;
	private ImageView cursor;// 动画图片
	private TextView taskType;
	private TextView taskForm;
	private ViewPager pager;// viewpager
	private GridView taskTypeGrid;
	private ImageButton allBtn;
	private ImageButton courseBtn;
	private ImageButton researchBtn;
	private ImageButton examBtn;
	private ImageButton noticeBtn;
	private ImageButton newsBtn;
	private TextView researchTxt;
	/**
	 * Filled in by initImage; offset is where the cursor starts, and one is the cursor's travel
	 * between the two tabs.
	 */
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	int one;// 单个水平动画位移

	private LayoutInflater inflater;
	private ImageView taskMenu;
	private ImageView taskSecondaryMenu;
	/**
	 * Remembered so that SHOW_BOTTOM can restore the type tab's visibility after the bar has been
	 * hidden.
	 */
	private boolean showTaskType = true;

	private CategoryListAdapter adapter;
	private List<CategoryEntity.Result> categoryListData;
	private SlidingMenu.OnCloseListener slidingCloselistener;
	private SlidingMenu.OnOpenListener secondSlidingOpenListener;
	// 旋转角度
	private float rotationOffset = 0;
	// 抓取数据条数
	static int itemSize;
	// 缓存类型
	private SharedPreferences customTypePref = null;
	/**
	 * True between the secondary menu opening and the next close event, so a close of the primary
	 * menu does not rotate the icon.
	 */
	private boolean secondSlidingIsOpen = false;

	/**
	 * Together with mSaveGroupPos, this records the task whose child or plan group was last
	 * opened. onResume refetches that task only when both are set, with -1 and null meaning
	 * nothing is pending.
	 */
	private String mSaveTaskID;
	private int mSaveGroupPos;
	// 是否是开火地图任务的标识
	private boolean mIsFireTask;
	/**
	 * Receives every touch on the list, through the touch listener in initUI, so that vertical
	 * flings can hide or show the bottom bar.
	 */
	private GestureDetector mGestureDetector;

	// 只保留 question_type 为 3 的通知内容，重新组装任务json
	private JSONObject initCommentNotice(JSONObject baseJsonObj) {
		// Builds a new object and does not edit baseJsonObj in place. Only the listed fields are
		// copied, and the opt getters put 0, "" or false where a key is missing.
		JSONObject targetJsonObj = new JSONObject();
		JSONArray targetJsonArr = new JSONArray();
		try {
			JSONArray baseJsonArr = baseJsonObj.optJSONArray("results");
			targetJsonObj.put("previous", baseJsonObj.optString("previous"));
			targetJsonObj.put("next", baseJsonObj.optString("next"));
			targetJsonObj.put("count", baseJsonObj.optInt("count"));
			// Each task item is rebuilt field by field, so any field that is not listed here is
			// dropped from the result.
			for (int i = 0; i < baseJsonArr.length(); i++) {
				JSONObject baseSubObj = baseJsonArr.getJSONObject(i);
				JSONObject targetSubObj = new JSONObject();
				targetSubObj.put("last_update_time",
						baseSubObj.optString("last_update_time"));
				targetSubObj.put("expired_time",
						baseSubObj.optString("expired_time"));
				targetSubObj.put("status", baseSubObj.optInt("status"));
				targetSubObj.put("task", baseSubObj.optInt("task"));
				targetSubObj.put("finish_time",
						baseSubObj.optString("finish_time"));
				targetSubObj.put("plan_settop",
						baseSubObj.optInt("plan_settop"));
				targetSubObj.put("type", baseSubObj.optString("type"));
				targetSubObj.put("urgency", baseSubObj.optInt("urgency"));
				targetSubObj.put("id", baseSubObj.optInt("id"));
				targetSubObj.put("title", baseSubObj.optString("title"));
				targetSubObj.put("category", baseSubObj.optString("category"));
				targetSubObj.put("invalid", baseSubObj.optBoolean("invalid"));
				targetSubObj.put("order_control",
						baseSubObj.optBoolean("order_control"));
				targetSubObj.put("ratio", baseSubObj.optInt("ratio"));
				targetSubObj.put("create_time",
						baseSubObj.optString("create_time"));
				targetSubObj.put("release_time",
						baseSubObj.optString("release_time"));
				// Dependencies are copied with five fields each, in their original order.
				JSONArray targetSubDependArr = new JSONArray();
				JSONArray baseSubDependArr = baseSubObj.optJSONArray("depends");
				for (int j = 0; j < baseSubDependArr.length(); j++) {
					JSONObject baseSubDependObj = baseSubDependArr
							.getJSONObject(j);
					JSONObject targetSubDependObj = new JSONObject();
					targetSubDependObj.put("id", baseSubDependObj.optInt("id"));
					targetSubDependObj.put("name",
							baseSubDependObj.optString("name"));
					targetSubDependObj.put("ratio",
							baseSubDependObj.optInt("ratio"));
					targetSubDependObj.put("status",
							baseSubDependObj.optInt("status"));
					targetSubDependObj.put("type",
							baseSubDependObj.optString("type"));
					targetSubDependArr.put(targetSubDependObj);
				}
				targetSubObj.put("depends", targetSubDependArr);
				JSONArray tempContentsArr = new JSONArray();
				JSONArray baseSubContentArr = baseSubObj.optJSONArray("content");
				// Keeps a content entry only when its nested content has question_type 3. For
				// example, entries with types 1, 3 and 2 leave a one-element array, and a task
				// with no match keeps an empty content array but stays in results.
				for (int m = 0; m < baseSubContentArr.length(); m++) {
					JSONObject baseSubContentObj = baseSubContentArr
							.getJSONObject(m);
					if (3 == baseSubContentObj.optJSONObject("content").optInt(
							"question_type")) {
						JSONObject targetSubContentObj = new JSONObject();
						targetSubContentObj.put("id",
								baseSubContentObj.optInt("id"));
						targetSubContentObj.put("type",
								baseSubContentObj.optString("type"));
						targetSubContentObj.put("ratio",
								baseSubContentObj.optInt("ratio"));
						targetSubContentObj.put("status",
								baseSubContentObj.optInt("status"));
						JSONObject baseSubSubContentObj = baseSubContentObj
								.optJSONObject("content");
						JSONObject targetSubSubContentObj = new JSONObject();
						targetSubSubContentObj.put("id",
								baseSubSubContentObj.optInt("id"));
						targetSubSubContentObj.put("notice_result",
								baseSubSubContentObj.optInt("notice_result"));
						targetSubSubContentObj.put("question_type",
								baseSubSubContentObj.optInt("question_type"));
						targetSubSubContentObj.put("name",
								baseSubSubContentObj.optString("name"));
						targetSubContentObj.put("content",
								targetSubSubContentObj);
						tempContentsArr.put(targetSubContentObj);
					}
				}
				targetSubObj.put("content", tempContentsArr);
				targetJsonArr.put(targetSubObj);
			}
			targetJsonObj.put("results", targetJsonArr);
			return targetJsonObj;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a JSONException, returning whatever had been put into the object before
		// the failure.
		return targetJsonObj;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.task_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("sample", "*********************,currentType:" + currentType);
		// The cache manager must be set before the first DatabaseQueryThread runs, because both
		// worker classes call it from doInBackground.
		mDBManager = AppConfig.getDBManager();

		// Clears any pending refresh, so onResume does nothing until the user opens a task in this
		// instance.
		mSaveGroupPos = -1;
		mSaveTaskID = null;
		mIsFireTask = false;
		// Order matters: initUI finds the list, empty view and pager that the next two calls use.
		// initExpandedList creates listData, which the query thread's onPostExecute fills.
		initUI();
		initExpandedList();
		initListeners();
		// The first load reads cached rows 0 to 19 for currentType and replaces the list.
		// ACTION_INIT then fetches the same type from the network, showing a dialog only when the
		// cache was empty.
		DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
		qt.setAccount(accountName);
		qt.setAutoType(currentType);
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(true);
		qt.execute((Void) null);
	}

	private void initListeners() {
		// Closing the menu rotates the right icon back only when the secondary menu had been
		// opened, so the two calls add up to a half turn that returns the icon to its start.
		slidingCloselistener = new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				if (secondSlidingIsOpen) {
					secondSlidingIsOpen = false;
					startRightMenuAnimal();
				}
			}
		};

		// Marks the secondary menu as open before rotating, so the matching close event knows it
		// must rotate back.
		secondSlidingOpenListener = new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				secondSlidingIsOpen = true;
				startRightMenuAnimal();
			}
		};
	}

	@Override
	public void onResume() {
		// Listeners are attached here and removed in onPause, so the sliding menu calls back only
		// while this fragment is resumed. The cast assumes the host activity is a
		// SlidingFragmentActivity.
		SlidingFragmentActivity slidingMenu = (SlidingFragmentActivity) getActivity();
		slidingMenu.getSlidingMenu().setOnCloseListener(slidingCloselistener);
		slidingMenu.getSlidingMenu().setSecondaryOnOpenListner(
				secondSlidingOpenListener);
		Log.v("sample", "task onresume call |||" + mSaveTaskID);
		// Only when the user opened a task and came back: its single record is fetched so that its
		// row can show new progress.
		if (mSaveGroupPos >= 0 && !TextUtils.isEmpty(mSaveTaskID)) {

			try {
				Log.v("sample", "mSaveGroupPos:" + mSaveGroupPos
						+ " ,mSaveTaskID:" + mSaveTaskID);
				// The URL is the host plus the ongoing-plan path and the saved id, for example
				// task 42 gives ".../ongoing-plan/42/".
				String refreshUrl = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append(mSaveTaskID).append("/").toString();
				String token = Preferences.getString("token", "");
				HttpUtils httpUtils = HttpUtils.getInstance();
				httpUtils.get(getActivity(), refreshUrl, token, false, false,
						new IQueryCallback() {

							@Override
							public void callback(String url, Object json,
									AjaxStatus status) {
								// Hosts containing this fixed substring get an extra 404 check;
								// elsewhere a null response leaves the list and the saved position
								// untouched, so the next resume tries again.
								if (AppConfig.getHost().contains("qcmps")) {
									// A 404 means the task is no longer ongoing, so all groups are
									// collapsed and the whole list is reloaded. For a fire task
									// with the fire feature, the group is flagged in the adapter
									// first and the reload waits 500 ms so that the flag can be
									// drawn.
									if (status.getCode() == 404) {
										if (mIsFireTask
												&& AppBuilder.hasFireFeature()) {
											for (int i = 0; i < listData.size(); i++) {
												expandedList.collapseGroup(i);
											}
											listAdater.setShowFireGroupPosition(
													true, mSaveGroupPos);
											listAdater.notifyDataSetChanged();
											new Handler().postDelayed(
													new Runnable() {
														@Override
														public void run() {
															notifyRefreshData();
														}
													}, 500);
										} else {
											for (int i = 0; i < listData.size(); i++) {
												expandedList.collapseGroup(i);
											}
											notifyRefreshData();
										}
										// Clearing the saved position stops later resumes from
										// refetching a task that has been dealt with.
										mSaveGroupPos = -1;
										mIsFireTask = false;
									} else if (json != null) {
										Gson gson = new Gson();
										LearnRecordEntity.Results result = gson
												.fromJson(
														json.toString(),
														LearnRecordEntity.Results.class);
										// A ratio other than 100 means the task is still in
										// progress, so only its row is swapped. mSaveGroupPos is
										// not reset here, so each later resume fetches that task
										// again.
										if (result.getRatio() != 100) {
											// Remove then add at the same index keeps the row
											// order, when the row there is still the saved task.
											if (mSaveGroupPos < listData.size() && mSaveTaskID.equals("" + listData.get(mSaveGroupPos).getId())) {
												listData.remove(mSaveGroupPos);
												listData.add(mSaveGroupPos, result);
											}
											listAdater.setData(listData);
											listAdater.setShowFire(false);
											listAdater.notifyDataSetChanged();
											// The single-record cache write runs on a plain
											// thread; the screen already shows the parsed result,
											// so nothing waits for it.
											new Thread(
													new Runnable() {
														@Override
														public void run() {
															mDBManager
																	.singleSyncT(
																			(JSONObject) json,
																			accountName);
														}
													}).start();
										} else {
											// Ratio 100 means finished: the same
											// collapse-and-reload path as the 404 case, with the
											// delayed fire highlight where it applies.
											if (mIsFireTask
													&& AppBuilder
															.hasFireFeature()) {
												for (int i = 0; i < listData
														.size(); i++) {
													expandedList
															.collapseGroup(i);
												}
												listAdater
														.setShowFireGroupPosition(
																true,
																mSaveGroupPos);
												listAdater
														.notifyDataSetChanged();
												new Handler()
														.postDelayed(
																new Runnable() {

																	@Override
																	public void run() {
																		notifyRefreshData();
																	}
																}, 500);
											} else {
												for (int i = 0; i < listData
														.size(); i++) {
													expandedList
															.collapseGroup(i);
												}
												notifyRefreshData();
											}
											mSaveGroupPos = -1;
											mIsFireTask = false;
										}
									}

								} else {
									// On these hosts there is no status check; a non-null body is
									// parsed and handled by its ratio in the same way.
									if (json != null) {
										Gson gson = new Gson();
										LearnRecordEntity.Results result = gson
												.fromJson(
														json.toString(),
														LearnRecordEntity.Results.class);
										if (result.getRatio() != 100) {
											if (mSaveGroupPos < listData.size() && mSaveTaskID.equals("" + listData.get(mSaveGroupPos).getId())) {
												listData.remove(mSaveGroupPos);
												listData.add(mSaveGroupPos, result);
											}
											listAdater.setData(listData);
											listAdater.setShowFire(false);
											listAdater.notifyDataSetChanged();
											new Thread(
													new Runnable() {
														@Override
														public void run() {
															mDBManager
																	.singleSyncT(
																			(JSONObject) json,
																			accountName);
														}
													}).start();
										} else {
											// "type": "course"
											// "type":
											// "mobiletask"
											String itemType = result
													.getContent().get(0)
													.getType();
											// The first content entry's type decides whether this
											// is a plan task; "mobiletask" skips the fire
											// highlight even when mIsFireTask is set.
											boolean isPlaneTask = false;
											if (itemType.equals("mobiletask")) {
												isPlaneTask = true;
											}
											// The fire highlight is used only for a fire task that
											// is not a plan task, and only in a fixed set of
											// package builds; all others collapse and reload at
											// once.
											if (!isPlaneTask
													&& mIsFireTask
													&& (AppConfig
															.getPackage()
															.equals(AppConfig.PACKAGE_NAME)
															|| AppConfig
																	.getPackage()
																	.equals(AppConfig.CCFA_PACKAGE)
															|| AppConfig
																	.getPackage()
																	.equals(AppConfig.WXY_PACKAGE_NAME)
															|| AppConfig
																	.getPackage()
																	.equals(AppConfig.WIWJ_PACKAGE) || AppConfig
															.getPackage()
															.equals(AppConfig.LENOVO_LOS_PACKAGE))) {
												for (int i = 0; i < listData
														.size(); i++) {
													expandedList
															.collapseGroup(i);
												}
												listAdater
														.setShowFireGroupPosition(
																true,
																mSaveGroupPos);
												listAdater
														.notifyDataSetChanged();
												new Handler()
														.postDelayed(
																new Runnable() {

																	@Override
																	public void run() {
																		notifyRefreshData();
																	}
																}, 500);
											} else {
												for (int i = 0; i < listData
														.size(); i++) {
													expandedList
															.collapseGroup(i);
												}
												notifyRefreshData();
											}
											mSaveGroupPos = -1;
											mIsFireTask = false;
										}
									}
								}
							}
						});

			} catch (Exception e) {
				// The catch covers only building and sending the request; the callback runs later,
				// outside this try.
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Removing the listeners stops closes and opens made while paused from rotating the icon
		// or changing secondSlidingIsOpen.
		SlidingFragmentActivity slidingMenu = (SlidingFragmentActivity) getActivity();
		slidingMenu.getSlidingMenu().setOnCloseListener(null);
		slidingMenu.getSlidingMenu().setSecondaryOnOpenListner(null);
		super.onPause();
	}

	private void initUI() {
		context = this;
		// The account name is read before any query object is built, because every
		// DatabaseQueryThread and DatabaseSyncThread copies it.
		accountName = Preferences.getString("account_name", "");
		customTypePref = getActivity().getSharedPreferences(CUSTOM_PREF_NAME,
				Context.MODE_PRIVATE);
		// 列表
		refreshExpandListView = (PullToRefreshExpandableListView) getView()
				.findViewById(R.id.home_list);
		expandedList = refreshExpandListView.getRefreshableView();
		// 左上角图标
		taskMenu = (ImageView) getView().findViewById(R.id.menu_left);
		taskSecondaryMenu = (ImageView) getView().findViewById(
				R.id.menu_right);
		// The metro preference picks the left icon, and two packages then override it to the metro
		// icon whatever the preference says.
		if (Preferences.getBoolean("is_metro_style", false)) {
			// true 是metro风格
			taskMenu.setImageResource(R.drawable.metro_home);
		} else {
			// 默认风格
			taskMenu.setImageResource(R.drawable.titlebar_menu_left);
		}

		// 这两个包默认样式就是 METRO 样式
		if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
			taskMenu.setImageResource(R.drawable.metro_home);
		}

		// In one package the left icon always shows the main frame. Elsewhere it shows the main
		// frame or the menu, depending on the metro preference. The instanceof checks make it do
		// nothing under any other host activity.
		taskMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					if (AppConfig.PYCF_PACKAGE
							.equals(AppConfig.getPackage())) {

						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}

					} else {
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mmp = (MPSMainPager) getActivity();
							if (Preferences.getBoolean(
									"is_metro_style", false)) {
								mmp.showMainFrame();
							} else {
								mmp.showMenu();
							}
						}

					}
				}
			}
		});

		// Opens the secondary menu through whichever main pager hosts the fragment; the menu's
		// open listener then starts the icon rotation.
		taskSecondaryMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {

					if (AppConfig.PYCF_PACKAGE
							.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showSecondaryMenu();
						}
					} else {
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mps = (MPSMainPager) getActivity();
							mps.showSecondaryMenu();
						}
					}

				}
			}
		});

		// The right-hand menu button appears only when AppConfig reports plan permission.
		if (AppConfig.hasPlanPermission()) {
			taskSecondaryMenu.setVisibility(View.VISIBLE);
		} else {
			taskSecondaryMenu.setVisibility(View.GONE);
		}

		mParentLayout = (RelativeLayout) getView().findViewById(
				R.id.task_parent_layout);
		titleTxt = (TextView) getView().findViewById(R.id.task_title);

		// 列表为空的界面
		emptyView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.task_fragment_emptyview, null);
		ifSunTxt = (TextView) emptyView.findViewById(R.id.if_sun_txt);
		ifSun = (ImageView) emptyView.findViewById(R.id.if_sun);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The empty view is added to the list's parent so that setEmptyView can swap between them.
		// It starts hidden, and the load paths show it when needed.
		ViewGroup parent = (ViewGroup) refreshExpandListView.getParent();
		parent.addView(emptyView);
		refreshExpandListView.setEmptyView(emptyView);
		emptyView.setVisibility(View.GONE);
		// Tapping the empty-view image retries: with no network it only ends the refresh and shows
		// a toast; otherwise it reloads the first 20 cached rows and then the network.
		ifSun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!NetStateService.getState()) {
					refreshExpandListView.onRefreshComplete();
					Toast.makeText(getActivity(),
							ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					DatabaseQueryThread qt = new DatabaseQueryThread(
							ACTION_UP_REFRESH);
					qt.setAccount(accountName);
					qt.setAutoType(currentType);
					qt.setTotalItem(20);
					qt.setOffsetItem(0);
					qt.setClearList(true);
					qt.execute((Void) null);
				}
			}
		});

		taskType = (TextView) getView().findViewById(R.id.task_type);
		taskForm = (TextView) getView().findViewById(R.id.task_form);
		taskBg = (TextView) getView().findViewById(R.id.task_bg);
		cursor = (ImageView) getView().findViewById(R.id.cursor);
		// Pager pages are collected here; the grid page is always added first, so it becomes page
		// 0.
		list = new ArrayList<View>();
		inflater = LayoutInflater.from(getActivity());
		// The footer is shown while a next page loads and is hidden again by dismissRefresh.
		moreFootView = inflater.inflate(R.layout.list_foot_fresh_view, null);
		taskTypeView = inflater.inflate(R.layout.task_type, null);
		taskTypeGrid = (GridView) taskTypeView
				.findViewById(R.id.task_type_grid);

		list.add(taskTypeView);
		pager = (ViewPager) getView().findViewById(R.id.viewpager);

		// Must run before the button lookups below, because it inflates taskFormView. It also uses
		// taskType and taskForm, which were found just above.
		changeCategoryType();
		allBtn = (ImageButton) taskFormView.findViewById(R.id.all_btn);
		courseBtn = (ImageButton) taskFormView.findViewById(R.id.course_btn);
		researchBtn = (ImageButton) taskFormView.findViewById(R.id.research_btn);
		examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
		noticeBtn = (ImageButton) taskFormView.findViewById(R.id.notice_btn);
		researchTxt = (TextView) taskFormView.findViewById(R.id.research_txt);
		// 该包的调查和问卷是两个类型，字段对应不同
		if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
			researchTxt.setText(ralrano.core.R.string.fornet_task_kind_survey);
		}
		noticeBtn = (ImageButton) taskFormView.findViewById(R.id.notice_btn);
		// In one package the form page and the cursor listener are left out, so the pager holds
		// only the category grid.
		if (!AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
			pager.setOnPageChangeListener(new MyOnViewChangeListener());
			list.add(taskFormView);
		}
		pager.setAdapter(new CuntomPagerAdapter(list, getActivity()));
		pagerLl = getView().findViewById(R.id.pager_ll);
		mGestureDetector = new GestureDetector(new MyGestureListener());
		bottomView = getView().findViewById(R.id.task_bottom_operator);
		bottomLL = getView().findViewById(R.id.task_bottom_ll);
		// Two packages hide the whole bottom row, while the animated bar below is still controlled
		// by the handler.
		if (AppConfig.FORNET_SCRET_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.HUA_WEI_PACKAGE.equals(AppConfig.getPackage())) {
			bottomLL.setVisibility(View.GONE);
		}
		// The bar starts hidden; the INIT_TYPE_LIST case makes it visible and slides it up once
		// the categories are ready.
		bottomView.setVisibility(View.GONE);

		// 底部条显示动画
		animationUp = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_up);

		// 底部条消失动画
		animationDown = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_down);
		// 动画结束后保持状态
		animationUp.setFillAfter(true);
		// View animations do not move the view itself, so fill-after keeps the bar at its end
		// position instead of jumping back.
		animationDown.setFillAfter(true);

		expandedList.setVisibility(View.VISIBLE);
		expandedList.addFooterView(moreFootView);
		expandedList.setFooterDividersEnabled(false);
		expandedList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more fires when scrolling stops with the last position visible; that
				// position is the footer, because getCount includes it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!NetStateService.getState()) {
							moreFootView.setVisibility(View.GONE);
							Toast.makeText(getActivity(),
									ralrano.core.R.string.common_network_disable,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							if (!loadFinish) {
								moreFootView.setVisibility(View.GONE);
							} else {
								if (!TextUtils.isEmpty(nextPage)) {
									moreFootView.setVisibility(View.VISIBLE);
									DatabaseQueryThread qt = new DatabaseQueryThread(
											ACTION_DOWN_REFRESH);
									qt.setAccount(accountName);
									qt.setAutoType(currentType);
									qt.setTotalItem(20);
									// The cache offset is the number of rows already shown, for
									// example 20 loaded rows make the query read rows 20 to 39 and
									// append them.
									qt.setOffsetItem(listData.size());
									qt.setClearList(false);
									qt.execute((Void) null);
								}

							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		emptyView.setVisibility(View.GONE);
		initImage();

		refreshExpandListView.setPullToRefreshEnabled(true);
		refreshExpandListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						if (!NetStateService.getState()) {
							refreshExpandListView.onRefreshComplete();
							Toast.makeText(getActivity(),
									ralrano.core.R.string.common_network_disable,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// A new pull is refused while loadFinish is false, which ends the pull
							// animation at once instead of starting a second load.
							if (loadFinish) {
								String label = DateUtils.formatDateTime(
										getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								refreshExpandListView
										.getLoadingLayoutProxy()
										.setLastUpdatedLabel(
												label);
								Log.v("sstemp", "begin query local");
								// Groups are collapsed before the list is replaced, so no group
								// stays expanded at a position that now holds a different task.
								for (int i = 0; i < listData.size(); i++) {
									expandedList.collapseGroup(i);
								}
								DatabaseQueryThread qt = new DatabaseQueryThread(
										ACTION_UP_REFRESH);
								qt.setAccount(accountName);
								qt.setAutoType(currentType);
								qt.setTotalItem(20);
								qt.setOffsetItem(0);
								qt.setClearList(true);
								qt.execute((Void) null);
							} else {
								refreshExpandListView.onRefreshComplete();
							}
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {

					}
				});
		// The detector sees each touch, but returning false leaves scrolling and clicks to the
		// list.
		expandedList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("onTouch");
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});

		// Needs taskTypeGrid and the type tab, which are set up above, and it is the only place
		// that starts a category load.
		initTypeList();

		// The exam button gets a listener in all but one package, and the news button only in the
		// one package whose layout branch looks it up.
		allBtn.setOnClickListener(this);
		courseBtn.setOnClickListener(this);
		if (!AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			examBtn.setOnClickListener(this);
		}
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			newsBtn.setOnClickListener(this);
		}
		researchBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
		taskForm.setOnClickListener(this);
		taskType.setOnClickListener(this);
		taskBg.setOnClickListener(this);
	}

	private void changeCategoryType() {
		// Chooses the form layout and tab labels per package. Some branches also look up buttons
		// or texts that only their layout variant uses.
		if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.ccfa_task_form, null);
			taskType.setText(ralrano.core.R.string.ccfa_task_category);
			taskForm.setText(ralrano.core.R.string.ccfa_task_kind);
			taskForm.setVisibility(View.GONE);
		} else if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			taskType.setText(ralrano.core.R.string.fornet_task_category);
			taskForm.setText(ralrano.core.R.string.fornet_task_kind);
		}
		else if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
			newsBtn = (ImageButton) taskFormView.findViewById(R.id.news_btn);
			newsText = (TextView) taskFormView.findViewById(R.id.news_text);
			newsLl = taskFormView.findViewById(R.id.new_ll);
			newsLl.setVisibility(View.VISIBLE);
		}
		else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			mCourseText = (TextView) taskFormView.findViewById(R.id.course_text);
			mExamText = (TextView) taskFormView.findViewById(R.id.exam_text);
			mNoticeText = (TextView) taskFormView.findViewById(R.id.notice_text);
			taskType.setText(ralrano.core.R.string.g_talk_type);
			taskForm.setText(ralrano.core.R.string.g_talk_form);
			mCourseText.setText(ralrano.core.R.string.g_talk_title_bar_course);
			mExamText.setText(ralrano.core.R.string.g_talk_title_bar_test);
			mNoticeText.setText(ralrano.core.R.string.g_talk_title_bar_notice);
		} else if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
			taskType.setText("分类");
			taskForm.setText("形式");
		} else {
			taskFormView = inflater.inflate(R.layout.task_form, null);
			examBtn = (ImageButton) taskFormView.findViewById(R.id.exam_btn);
		}
	}

	/**
	 * 显示来自每个任务的类型
	 * 
	 * @param type
	 */
	public void showFromMetro(String type, boolean ifStart) {
		// Because currentType is static, the type is kept even when ifStart is false, and the next
		// onActivityCreated loads it.
		currentType = type;
		Log.v("sample", "currentType:" + currentType);
		ifHasStart = ifStart;
		// Removing any pending message first means several quick calls lead to a single reload.
		handler.removeMessages(SHOW_FROM_METRO);
		handler.sendEmptyMessage(SHOW_FROM_METRO);
	}

	private void initExpandedList() {
		// The adapter keeps this list, and later code mutates listData and passes the same list
		// back through setData.
		listData = new ArrayList<LearnRecordEntity.Results>();
		listAdater = new TaskListAdapter(getActivity(), listData);
		if (expandedList != null) {
			expandedList.setAdapter(listAdater);
		}
		expandedList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// 得到每个分组的任务id是多少
						mSaveGroupPos = groupPosition;
						// The position and id are saved before navigating so that onResume can
						// refetch this task; plan type 10 sets mIsFireTask.
						mSaveTaskID = ""
								+ listData.get(groupPosition).getId();
						int planType = listData.get(groupPosition)
								.getPlan_type();
						Log.v("sample", "planType:" + planType);
						if (planType == 10) {
							// 10表示为开火地图的任务类型
							mIsFireTask = true;
						} else {
							mIsFireTask = false;
						}
						Log.v("sample", "is fire task:" + mIsFireTask);
						List<LearnRecordEntity.ResultContents> contents = listData
								.get(groupPosition).getContent();
						String orderControl = listData.get(groupPosition)
								.getOrder_control();
						final int task = listData.get(groupPosition).getTask();
						Trace.e("mzw", "get task == " + task);
						// 点击的子项的ResultContents
						final LearnRecordEntity.ResultContents content = contents
								.get(childPosition);

						// With order control, a child after the first opens only if the previous
						// child's status is 3. For example, tapping child 2 while child 1 has
						// status 2 shows a warning toast instead.
						if ("true".equals(orderControl) && childPosition > 0) {
							// 任务需要控制顺序，而且不是第一个
							// 前一个task
							LearnRecordEntity.ResultContents contentLast = contents
									.get(childPosition - 1);
							int statusLast = contentLast.getStatus();
							if (3 != statusLast) {
								// 前一项课程还没有学习完
								Toast.makeText(
										getActivity(),
										ralrano.core.R.string.task_control_ture_worn,
										Toast.LENGTH_SHORT).show();
							} else {
								// 前一项已经学习完
								Go2Other(content, groupPosition, task);
							}
						} else {
							// 任务不需要控制顺序
							Go2Other(content, groupPosition, task);
						}
						// Returning true marks the click as handled.
						return true;
					}
				});
		expandedList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// An exception while reading the first content entry, such as an empty
						// content list, leaves itemType null, so the group expands normally.
						boolean ifPlanTask = false;
						String itemType = null;
						try {
							itemType = listData.get(groupPosition).getContent()
									.get(0).getType();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A plan-task group opens the editor through an implicit action intent,
						// with the whole record as a Serializable extra, and the saved position
						// lets onResume refresh it.
						if ("mobiletask".equals(itemType)) {
							// mobiletask
							ifPlanTask = true;
							mSaveGroupPos = groupPosition;
							mSaveTaskID = "" + listData.get(groupPosition).getId();
							if (listData.get(groupPosition).getPlan_type() == 10) {
								// 10表示为开火地图的任务类型
								mIsFireTask = true;
							} else {
								mIsFireTask = false;
							}
							Intent intent = new Intent(
									"ralrano.xmz.plantask.edit");
							intent.putExtra("results",
									(Serializable) listData.get(groupPosition));
							startActivity(intent);
						}
						// True for plan tasks, which stops the list from expanding them; false
						// lets other groups expand and reach the expand listener.
						return ifPlanTask;
					}
				});
		expandedList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						List<LearnRecordEntity.ResultDepends> depends = listData
								.get(groupPosition).getDepends();
						String wornText = "";
						boolean canGo = true;
						// 考虑非法化情况
						boolean ifValid = false;
						String invalid = listData.get(groupPosition)
								.getInvalid();
						// An invalid task is collapsed again straight away and a toast is shown,
						// before any dependency check.
						if ("true".equals(invalid)) {
							ifValid = true;
						}
						// 先判断task是否非法
						if (ifValid) {
							// 任务非法
							for (int i = 0; i < listData.size(); i++) {
								if (groupPosition == i) {
									expandedList.collapseGroup(i);
								}
							}
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											ralrano.core.R.string.task_has_invalid),
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// 考虑task相互依赖关系
							if (depends != null && depends.size() > 0) {
								// Every dependency whose status is not 3 blocks expansion, and
								// wornText keeps the last such name. For example, depends A(3),
								// B(1), C(2) produce a toast naming C.
								for (int l = 0; l < depends.size(); l++) {
									LearnRecordEntity.ResultDepends depend = depends.get(l);
									if (3 != depend.getStatus()) {
										canGo = false;
										wornText = depend.getName();
									}
								}
							}
						}
						if (!canGo) {
							// 直接提示错误信息
							for (int i = 0; i < listData.size(); i++) {
								if (groupPosition == i) {
									expandedList.collapseGroup(i);
								}
							}
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											ralrano.core.R.string.task_do_first) + wornText,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							// 任务可以展开
							for (int i = 0; i < listData.size(); i++) {
								// When expansion is allowed, every other group is collapsed, so at
								// most one group is open.
								if (groupPosition != i) {
									expandedList.collapseGroup(i);
								}
							}
						}
					}
				});
	}

	protected void Go2Other(final LearnRecordEntity.ResultContents content, int groupPosition,
			final int task) {

		if (content != null) {
			// Null content and unknown types do nothing. For exams, a left_spent_time above 0
			// checks ratio 100 (passed), then content status 1 (under review), and otherwise
			// offers a retry; 0 or less shows the expired dialog.
			final String type = content.getType();// course
			if (TYPE_COURSE.equals(type)) {
				// 课程
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", "" + listData.get(groupPosition).getId());
				bundle.putString("account_name", accountName);
				bundle.putString("course_id", "" + content.getId());
				bundle.putBoolean("from_record", false);
				bundle.putString("big_cover",
						content.getContent().getBig_cover());
				bundle.putString("description", content.getContent().getDescription());
				bundle.putString("course_name", content.getContent().getName());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), CourseDetailActivity.class);
				getActivity().startActivity(intent);
			} else if (TYPE_EXAM.equals(type)) {
				// 考试

				if (content.getContent().getLeft_spent_time() > 0) {
					// 考试还有剩余时间
					if (content.getRatio() == 100) {
						// 考试已通过，不能再做考试
						this.showAlertDialog(ralrano.core.R.string.task_exam_has_pass);
					} else if (1 == content.getContent().getStatus()) {
						// 正在审阅中
						showAlertDialog(ralrano.core.R.string.task_exam_reviewing);
					} else {
						// 考试未合格，显示再学习框
						showWornDialog(content);
					}
				} else {
					// 没有考试时间了，考试过期了
					showAlertDialog(ralrano.core.R.string.task_exam_worn);
				}

			} else if (TYPE_SURVEY.equals(type)) {
				// 调查问卷
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_id", ""
						+ content.getContent().getId());
				bundle.putString("exam_result", ""
						+ content.getContent().getSurvey_result());
				bundle.putString("exam_type", "survey");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), TestDetailOfflineActivity.class);
				getActivity().startActivity(intent);
			} else if (TYPE_NOTICE.equals(type)) {
				// 通知
				noticeResult = "" + content.getContent().getNotice_result();
				// noticeResult is stored in a field before the request and read in its callback,
				// so a second notice tap before the first reply changes what the first one passes
				// on.
				final int noticeId = content.getContent().getId();
				// The URL is the host, the notice path and the notice id, with the task id as a
				// query parameter, for example notice 15 in task 7 gives ".../15/?task=7".
				String getNoticeUrl = new StringBuilder(
						String.valueOf(AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE)).append(
						noticeId).append("/?task=")
						.append(task).toString();
				String token = Preferences.getString("token", "");
				HttpUtils httpUtils = HttpUtils.getInstance();
				httpUtils.get(getActivity(), getNoticeUrl, token, true, true,
						new IQueryCallback() {
							@Override
							public void callback(String url, Object json,
									AjaxStatus status) {
								Log.v("sample", "json:" + json);
								// Status -101 is treated as having no network, and a dialog is
								// shown instead of the notice.
								if (status.getCode() == -101) {
									showAlertDialog(ralrano.core.R.string.common_network_disable);
								} else {
									// A null body means the notice was deleted, and a body that
									// Gson cannot turn into an entity shows the no-data tip.
									if (json != null) {
										Gson gson = new Gson();
										noticeEntity = gson.fromJson(
												json.toString(),
												NoticeEntity.class);
										if (noticeEntity != null) {
											// 当通知还存在时候
											Bundle bundle = new Bundle();
											bundle.putSerializable("notice_entity",
													noticeEntity);
											bundle.putString("notice_result",
													noticeResult);
											bundle.putString("notice_id",
													"" + noticeId);
											bundle.putString("notice_task",
													"" + task);
											Intent intent = new Intent(
													"ralrano.xmz.action.notice.edit");
											intent.putExtras(bundle);
											getActivity().startActivity(intent);
										} else {
											showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
										}

									} else {
										showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
									}
								}
							}
						});

			} else if (TYPE_APPLY_SYSTEM.equals(type)) {
				// 课程报名系统
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// For the apply-system and live-course types, task_id carries the content entry's
				// id, whereas the course branch sends the group's task id.
				bundle.putString("task_id", "" + content.getId());
				bundle.putString("apply_system_id",
						"" + content.getContent().getId());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), TaskAttendActivity.class);
				startActivity(intent);
			} else if (TYPE_LIVE_COURSE.equals(type)) {
				// 网络直播课跳转
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("task_id", "" + content.getId());
				bundle.putString("live_course_id",
						"" + content.getContent().getId());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), CoursVideoActivity.class);
				startActivity(intent);
			}
		}

	}

	private void showAlertDialog(int resId) {
		// A single confirm button with no listener, so tapping it just closes the dialog.
		final MPSAlert1BDialog.Builder builder1B = new MPSAlert1BDialog.Builder(
				getActivity());
		builder1B.setTitle(ralrano.core.R.string.dialog_general_title);
		builder1B.setMessage(resId);
		builder1B.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
		builder1B.create().show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		DatabaseQueryThread qt = null;
		// The type buttons set the static currentType and reload rows 0 to 19 from the cache; the
		// URL and the title come from setAutoType inside the query object.
		switch (id) {
		case R.id.all_btn:
			currentType = TYPE_ALL;
			qt = new DatabaseQueryThread(
					ACTION_INIT);
			qt.setAccount(accountName);
			qt.setAutoType(currentType);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setClearList(true);
			qt.execute((Void) null);
			break;
		case R.id.course_btn:
			currentType = TYPE_COURSE;
			qt = new DatabaseQueryThread(
					ACTION_INIT);
			qt.setAccount(accountName);
			qt.setAutoType(currentType);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setClearList(true);
			qt.execute((Void) null);
			break;
		case R.id.research_btn:
			currentType = TYPE_SURVEY;
			qt = new DatabaseQueryThread(
					ACTION_INIT);
			qt.setAccount(accountName);
			qt.setAutoType(currentType);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setClearList(true);
			qt.execute((Void) null);
			break;
		case R.id.notice_btn:
			currentType = TYPE_NOTICE;
			qt = new DatabaseQueryThread(
					ACTION_INIT);
			qt.setAccount(accountName);
			qt.setAutoType(currentType);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setClearList(true);
			qt.execute((Void) null);
			break;
		case R.id.exam_btn:
			currentType = TYPE_EXAM;
			qt = new DatabaseQueryThread(
					ACTION_INIT);
			qt.setAccount(accountName);
			qt.setAutoType(currentType);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setClearList(true);
			qt.execute((Void) null);
			break;
		// The news button switches the menu tab through the listener held by MPSMenuFragment, when
		// one is registered.
		case R.id.news_btn:
			OnMenuTabChangedListener listener = (OnMenuTabChangedListener) MPSMenuFragment.listeners
					.getListener();
			if (listener != null) {
				listener.changeMenuTab("MPSNewsFragment");
			}
			break;

		case R.id.task_type:
			// A tab toggles the pager panel: tapping the tab whose page is already open closes the
			// panel, and otherwise the panel opens on that page.
			if (pagerLl.getVisibility() == View.VISIBLE
					&& pager.getCurrentItem() == 0) {
				pagerLl.setVisibility(View.GONE);
				taskBg.setVisibility(View.GONE);
			} else {
				pager.setCurrentItem(0);
				pagerLl.setVisibility(View.VISIBLE);
				taskBg.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.task_form:
			if (pagerLl.getVisibility() == View.VISIBLE
					&& pager.getCurrentItem() == 1) {
				pagerLl.setVisibility(View.GONE);
				taskBg.setVisibility(View.GONE);
			} else {
				pager.setCurrentItem(1);
				pagerLl.setVisibility(View.VISIBLE);
				taskBg.setVisibility(View.VISIBLE);
			}
			break;
		// The dimmed background behind the panel closes the panel when tapped.
		case R.id.task_bg:
			pagerLl.setVisibility(View.GONE);
			taskBg.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void getNetData(boolean showDialog, String url,
			final boolean clearList, final String autoType,
			final int offsetItem, final int totalItem) {
		Log.v("sample", "url=" + url);
		// An empty URL, such as nextPage when there is no further page, just ends the refresh
		// state and sends no request.
		if (TextUtils.isEmpty(url)) {
			dismissRefresh();
			return;
		} else {
			String token = Preferences.getString("token", "");
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.get(getActivity(), url, token, showDialog, true,
					new IQueryCallback() {
						@Override
						public void callback(String url, Object json,
								AjaxStatus status) {
							// On 401 the token-expiry login is started, and the refresh state is
							// not ended here.
							if (401 == status.getCode()) {
								GeneralTools
										.loginWhenTokenExpired(getActivity());
							} else {
								Log.v("sample", "net res:" + json);
								// A null body ends the refresh, and it shows the failure view only
								// when nothing is on screen, so cached rows stay visible.
								if (json == null) {
									dismissRefresh();
									if (listData.size() == 0) {
										handler.sendMessage(handler
												.obtainMessage(SET_EMPTY_VIEW));
									}
								} else {
									Gson gson = new Gson();
									LearnRecordEntity entity = gson.fromJson(
											json.toString(),
											LearnRecordEntity.class);
									if (entity != null) {
										taskNum = entity.getCount();
										// A count of 0 shows the "all done" view, clears the list
										// and deletes this type's cached rows so that a later
										// cache read does not bring back old tasks.
										if (entity.getCount() == 0) {
											dismissRefresh();
											// 空布局
											emptyView.setVisibility(View.VISIBLE);
											expandedList
													.setVisibility(View.INVISIBLE);
											ifSun.setBackgroundResource(R.drawable.smile_bg);
											if (AppConfig.getPackage().equals(
													AppConfig.SEAGATE_PACKAGE)) {
												if (TYPE_COURSE
														.equals(currentType)) {
													ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_course);
												} else if (TYPE_EXAM
														.equals(currentType)) {
													ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_exam);
												} else if (TYPE_SURVEY
														.equals(currentType)) {
													ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_survey);
												} else if (TYPE_NOTICE
														.equals(currentType)) {
													ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_notice);
												} else {
													ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_task);
												}
											} else {
												ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
											}
											listData.clear();
											freshSlider();
											if (mDBManager != null) {

												mDBManager.deleteT(accountName,
														autoType);

											}
										} else {
											// 来自webservice
											emptyView
													.setVisibility(View.GONE);
											expandedList
													.setVisibility(View.VISIBLE);
											// A missing next link stores "", which stops further
											// load-more requests.
											if (TextUtils.isEmpty(entity
													.getNext())) {
												nextPage = "";
											} else {
												nextPage = entity.getNext();
											}
											// The JSON and paging values go through the handler to
											// a DatabaseSyncThread. loadFinish stays false until
											// that thread's onPostExecute calls dismissRefresh.
											Message msg = new Message();
											msg.what = SYNC_DB_ACTION;
											Bundle bundle = msg.getData();
											bundle.putString("json",
													json.toString());
											bundle.putString("autoType",
													autoType);
											bundle.putInt(
													"offsetItem",
													offsetItem);
											bundle.putInt(
													"totalItem",
													totalItem);
											bundle.putBoolean(
													"clearList",
													clearList);
											handler.sendMessage(msg);
										}
									} else {
										dismissRefresh();
									}
								}
							}
						}
					});
		}
	}

	public void notifyRefreshData() {
		// Posting to the handler makes the reload run on the handler's thread, whichever thread
		// calls this.
		handler.sendEmptyMessage(REFRESH_LIST);
	}

	public void refreshScreenAfterRatioSubmit() {
		// itemSize becomes the larger of the row count and 20, for example 35 shown rows request
		// count=35 and 12 rows request 20, so the reload covers everything already on screen.
		if (listData != null) {
			if (listData.size() > 20) {
				itemSize = listData.size();
			} else {
				itemSize = 20;
			}
		}
		String url = null;
		boolean showDialog = false;
		// The URLs follow setAutoType for each type, but with count set to itemSize instead of 20.
		if (TYPE_ALL.equals(currentType)) {
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?count=").append(itemSize).toString();
		} else if (TYPE_SURVEY.equals(currentType)) {
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?content=").append("survey").append("&count=")
					.append(itemSize).toString();
		} else if (TYPE_EXAM.equals(currentType)) {
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?content=").append("exam").append("&count=")
					.append(itemSize).toString();
		} else if (TYPE_COURSE.equals(currentType)) {
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?content=").append("course").append("&count=")
					.append(itemSize).toString();
		} else if (TYPE_NOTICE.equals(currentType)) {
			// In one package the plain notice list leaves out the two notice categories that have
			// their own types below.
			if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("notice")
						.append("&is_exclude=1&exclude_category=产品库")
						.append("&exclude_category=百宝箱")
						.append("&count=").append(itemSize).toString();

			} else {
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("notice").append("&count=")
						.append(itemSize).toString();

			}

		} else if (TYPE_APPLY_SYSTEM.equals(currentType)) {
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?content=").append("applysystem").append("&count=")
					.append(itemSize).toString();
		} else if (TYPE_NOTICE_PRODUCT.equals(currentType)) {
			// 产品库
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?content=").append("notice")
					.append("&category=产品库")
					.append("&count=").append(itemSize).toString();
		} else if (TYPE_NOTICE_BOX.equals(currentType)) {

			// 百宝箱
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?content=").append("notice")
					.append("&category=百宝箱")
					.append("&count=").append(itemSize).toString();
		} else if (TYPE_COMMENT.equals(currentType)) {
			url = new StringBuilder(String.valueOf(AppConfig.getHost()))
					.append("notification/learner/usertask/ongoing-plan/")
					.append("?content=").append("notice")
					.append("&notice_comment=1&").append("count=")
					.append(itemSize).toString();
		}

		else {

			// Except for the HOMEINNS and RYBBABY builds, a category is filtered by its name;
			// those two filter by cat_id. In every build -99999999, the "all" entry, drops the
			// filter.
			if (-99999999 != currentCatId
					&& !AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
					&& !AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?count=").append(itemSize).append("&category=")
						.append(currentType).toString();
			} else {
				if (-99999999 == currentCatId) {
					url = new StringBuilder(String.valueOf(AppConfig.getHost()))
							.append("notification/learner/usertask/ongoing-plan/")
							.append("?count=").append(itemSize).toString();

				} else {
					url = new StringBuilder(String.valueOf(AppConfig.getHost()))
							.append("notification/learner/usertask/ongoing-plan/")
							.append("?count=").append(itemSize)
							.append("&cat_id=")
							.append(currentCatId).toString();

				}
			}
		}

		String token = Preferences.getString("token", "");
		HttpUtils httpUtils = HttpUtils.getInstance();
		// A silent request whose result replaces the list from offset 0 with itemSize rows;
		// nextPage is not updated here.
		httpUtils.get(getActivity(), url, token, showDialog, false,
				new IQueryCallback() {
					@Override
					public void callback(String url, Object json,
							AjaxStatus status) {
						Log.v("sample", "response code 404 -> refresh json:"
								+ json);
						if (401 == status.getCode()) {
							GeneralTools
									.loginWhenTokenExpired(getActivity());
						} else {
							if (json == null) {
								dismissRefresh();
							} else {
								Gson gson = new Gson();
								LearnRecordEntity entity = gson.fromJson(
										json.toString(),
										LearnRecordEntity.class);
								if (entity != null) {
									Message msg = new Message();
									msg.what = SYNC_DB_ACTION;
									Bundle bundle = msg.getData();
									bundle.putString("json",
											json.toString());
									bundle.putString("autoType",
											currentType);
									bundle.putInt(
											"offsetItem", 0);
									bundle.putInt(
											"totalItem",
											itemSize);
									bundle.putBoolean(
											"clearList", true);

									handler.sendMessage(msg);
									// The refresh state ends here before the sync finishes; the
									// sync thread's onPostExecute calls dismissRefresh again.
									dismissRefresh();

								}
							}
						}

					}
				});
	}

	protected void showWornDialog(LearnRecordEntity.ResultContents content) {
		// The message starts from the score; a left_spent_time of 255 selects the unlimited text.
		int examLeftTime = content.getContent().getLeft_spent_time();
		String score = "" + content.getContent().getScore();
		String message;
		if (examLeftTime == 255) {
			message = String.format(getString(ralrano.core.R.string.task_exam_socre), score)
					+ getString(ralrano.core.R.string.task_exam_unlimited);
		} else {
			// Two formatting passes: the first puts the score into the score string, and the
			// second formats that text joined with the description, filling in the remaining
			// count. For example, score 60 and 2 left give both numbers in one message.
			message = String.format(
					String.format(getString(ralrano.core.R.string.task_exam_socre), score)
							+ getString(ralrano.core.R.string.task_exam_description),
					content.getContent().getLeft_spent_time());
		}
		final MPSAlert2BDialog.Builder builder2B = new MPSAlert2BDialog.Builder(
				getActivity());
		builder2B.setTitle(ralrano.core.R.string.task_exam_tip);
		builder2B.setMessage(message);
		// Confirming opens the exam screen as type "test" with the content's id and previous
		// result.
		builder2B.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("exam_id", ""
								+ content.getContent().getId());
						bundle.putString("exam_type", "test");
						bundle.putString("exam_result", ""
								+ content.getContent().getExam_result());
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								TestDetailOfflineActivity.class);
						getActivity().startActivity(intent);
					}
				});
		builder2B.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder2B.create().show();
	}

	private void dismissRefresh() {
		// Ends the pull animation, hides the load-more footer and allows the next load. Every load
		// path reaches here, either directly or from DatabaseSyncThread.
		refreshExpandListView.onRefreshComplete();
		moreFootView.setVisibility(View.GONE);
		loadFinish = true;
	}

	protected void freshSlider() {

		// The task count goes to the metro listener or the default menu listener, depending on the
		// style preference, and any exception is only logged.
		try {
			// 通知侧边栏刷新任务数量
			if (Preferences.getBoolean("is_metro_style", false)) {
				// metro 样式
				OnTaskCountChangeListener listener = (OnTaskCountChangeListener) MetroDefaultFragment.listeners
						.getListener();
				if (listener != null) {
					listener.onTaskCountChanged(taskNum);
				}
			} else {
				// 默认样式
				OnTaskCountChangeListener listener = (OnTaskCountChangeListener) MPSMenuFragment.listeners
						.getListener();
				if (listener != null) {
					listener.onTaskCountChanged(taskNum);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the fragment, so its messages run on the main thread; this is where every
	 * DatabaseSyncThread is started.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Reloads only when showFromMetro was called with ifStart true; otherwise only the
			// type change was wanted.
			case SHOW_FROM_METRO:
				if (ifHasStart) {
					DatabaseQueryThread qt = new DatabaseQueryThread(
							ACTION_INIT);
					qt.setAccount(accountName);
					qt.setAutoType(currentType);
					qt.setTotalItem(20);
					qt.setOffsetItem(0);
					qt.setClearList(true);
					qt.execute((Void) null);
				}

				break;
			// A sad face and a "failed to get data" text, with a package-specific wording in one
			// build.
			case SET_EMPTY_VIEW:
				emptyView.setVisibility(View.VISIBLE);
				ifSun.setBackgroundResource(R.drawable.sad_bg);
				if (AppConfig.HUA_WEI_PACKAGE.equals(AppConfig.getPackage())) {
					ifSunTxt.setText(ralrano.core.R.string.get_data_fail_huawei);
				} else {
					ifSunTxt.setText(ralrano.core.R.string.get_data_fail);
				}
				break;
			// Shows the bar only if it is hidden, and restores the type tab by showTaskType and
			// the form tab for all but one package.
			case SHOW_BOTTOM:
				System.out.println("显示");
				if (!isBottomShow) {
					isBottomShow = true;
					if (showTaskType) {
						taskType.setVisibility(View.VISIBLE);
					} else {
						taskType.setVisibility(View.GONE);
					}
					if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
						taskForm.setVisibility(View.GONE);
					} else {
						taskForm.setVisibility(View.VISIBLE);
					}
					bottomView.startAnimation(animationUp);
					taskType.setClickable(true);
					taskForm.setClickable(true);
				}
				break;
			// Hiding the bar also makes the tabs unclickable, so taps on the hidden bar do
			// nothing.
			case GONE_BOTTOM:
				System.out.println("隐藏");

				if (isBottomShow) {
					isBottomShow = false;
					bottomView.startAnimation(animationDown);
					taskType.setClickable(false);
					taskForm.setClickable(false);
				}
				break;
			// initTypeList sends this twice, once for the cache and once for the network reply.
			// The first one makes the bar visible, and each one rebuilds the grid adapter from
			// categoryListData.
			case INIT_TYPE_LIST:
				if (bottomView.getVisibility() == View.GONE) {
					bottomView.setVisibility(View.VISIBLE);
					bottomView.startAnimation(animationUp);
				}
				// categoryListData is still null when neither the cache nor the server gave
				// categories, and any failure in building the adapter is caught here.
				try {
					adapter = new CategoryListAdapter(getActivity(),
							categoryListData);
					taskTypeGrid.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//当选择类型之后，改变页面
				taskTypeGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								try {
									CategoryEntity.Result rslt = (CategoryEntity.Result) arg0
											.getItemAtPosition(position);
									List<CategoryEntity.Children> childrens = rslt
											.getChildren();
									// A category with children opens a popup to pick one; the
									// choice sets currentCatId and then loads by the child's name.
									if (childrens != null
											&& childrens.size() > 0) {
										// 有二级目录
										mCategoryWindow = new TaskCategoryWindow(
												getActivity(),
												mParentLayout.getHeight(),
												rslt.getName(), childrens);
										mCategoryWindow
												.setOnCheckedListener(new TaskCategoryWindow.OnCheckedListener() {
													@Override
													public void onChecked(
															CategoryEntity.Children child) {
														if (child != null) {
															currentCatId = child
																	.getId();
															categroySelected(child
																	.getName());
														}
													}
												});
										mCategoryWindow
												.showAtLocation(
														mParentLayout,
														Gravity.BOTTOM, 0, 0);

									} else {
										// 没有二级目录,直接跳转
										currentCatId = rslt.getId();
										// currentCatId is set before categroySelected because
										// setAutoType reads it when building the URL.
										categroySelected(rslt.getName());
									}
								} catch (Exception e) {

								}

							}
						});
				taskTypeGrid
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								// A long press only shows the full category name in a centred
								// toast and consumes the event.
								CategoryEntity.Result rslt = (CategoryEntity.Result) arg0
										.getItemAtPosition(position);
								if (rslt != null) {
									Toast toast = Toast.makeText(
											getActivity(), rslt.getName(),
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								return true;
							}
						});
				break;
			case REFRESH_LIST:
				refreshScreenAfterRatioSubmit();
				break;
			case SYNC_DB_ACTION:
				// Unpacks the values getNetData or refreshScreenAfterRatioSubmit put in the
				// bundle; a body that cannot be parsed as a JSON object is dropped without
				// syncing.
				Bundle bundle = msg.getData();
				String json = bundle.getString("json");
				String autoType = bundle.getString("autoType");
				int offsetItem = bundle.getInt(
						"offsetItem");
				int totalItem = bundle.getInt(
						"totalItem");
				boolean clearList = bundle.getBoolean(
						"clearList");
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(json);
				} catch (JSONException e) {

				}
				if (jsonObj != null) {
					DatabaseSyncThread st = new DatabaseSyncThread(jsonObj);
					st.setAccount(accountName);
					st.setAutoType(autoType);
					st.setOffsetItem(offsetItem);
					st.setTotalItem(totalItem);
					st.setClearList(clearList);
					st.execute((Void) null);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 联网初始化类型的列表
	 */
	private void initTypeList() {
		try {
			// Cache then network: the category JSON stored under the account name is shown at
			// once, and the server reply then replaces both the stored copy and the grid.
			String jsonCache = customTypePref.getString(
					accountName, "");
			// When the only category is named 其他, the type tab is hidden; otherwise the list is
			// reordered with the "all" entry added.
			if (!TextUtils.isEmpty(jsonCache)) {
				//用语解析json为对象
				CategoryEntity categoryEntity = new Gson().fromJson(jsonCache,
						CategoryEntity.class);
				if (categoryEntity.getResults().size() == 1
						&& "其他".equals(categoryEntity.getResults().get(0)
								.getName())) {
					setTaskTypeVisible(false);//设置任务类别选项隐藏
				} else {
					setTaskTypeVisible(true);
					categoryListData = reorderCategory(categoryEntity);
				}
			}
			handler.sendEmptyMessage(INIT_TYPE_LIST);
			String token = Preferences.getString("token", "");
			final String url = AppConfig.getHost()
					+ "course/category/"
					+ "?content_type=plan&count=100000000";
			HttpUtils httpUtils = HttpUtils.getInstance();
			//用于在线获取任务分类的json数据
			httpUtils.get(getActivity(), url, token, false, false,
					new IQueryCallback() {
						@Override
						public void callback(String url, Object json,
								AjaxStatus status) {
							if (json != null) {
								Log.v("sample", "json:" + json.toString());
								// commit writes the category JSON synchronously, so the next start
								// can show it before the network replies.
								customTypePref
										.edit()
										.putString(accountName,
												json.toString())
										.commit();
								CategoryEntity categoryEntity = new Gson()
										.fromJson(json.toString(),
												CategoryEntity.class);
								if (categoryEntity.getResults().size() == 1
										&& "其他".equals(categoryEntity.getResults()
												.get(0).getName())) {
									setTaskTypeVisible(false);//设置任务类别选项隐藏
								} else {
									setTaskTypeVisible(true);
									categoryListData = reorderCategory(categoryEntity);
								}
							}
							// Sent even when the body is null, so the grid is rebuilt from
							// whatever categoryListData already holds.
							handler.sendEmptyMessage(INIT_TYPE_LIST);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<CategoryEntity.Result> reorderCategory(
			CategoryEntity categoryEntity) {
		// Works on the entity's own list in place and returns that same list.
		List<CategoryEntity.Result> rslt = categoryEntity.getResults();
		CategoryEntity.Result temp = null;
		try {
			// Only the first category named 其他 is taken out; it is put back at the end below,
			// except in one package.
			for (int i = 0; i < rslt.size(); i++) {
				if ("其他".equals(rslt.get(i).getName())) {
					temp = rslt.get(i);
					rslt.remove(i);
					break;
				}
			}

			// 添加“全部”分类，id 为 -99999999
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
				// In this package the "all" entry is appended last and 其他 is not re-added, for
				// example [A, 其他, B] becomes [A, B, all].
				CategoryEntity entity = new CategoryEntity();
				CategoryEntity.Result result = entity.new Result();
				result.setName(getString(ralrano.core.R.string.title_bar_all));
				result.setId(-99999999);
				rslt.add(result);
			} else {
				// Elsewhere "all" goes first and 其他 last, for example [A, 其他, B] becomes [all, A,
				// B, 其他].
				CategoryEntity entity = new CategoryEntity();
				CategoryEntity.Result result = entity.new Result();
				result.setName(getString(ralrano.core.R.string.title_bar_all));
				result.setId(-99999999);
				rslt.add(0, result);

				if (temp != null) {
					rslt.add(temp);
				}
			}

		} catch (Exception e) {

		}
		// After an exception the list is returned as far as it had been reordered.
		return rslt;
	}

	private void setTaskTypeVisible(boolean visible) {
		// The flag is stored first so that SHOW_BOTTOM can restore the tab later.
		showTaskType = visible;
		if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
			// 该包任务类型只有一个是显示在形式下面
			taskForm.setVisibility(View.GONE);
			cursor.setVisibility(View.INVISIBLE);
		} else if (visible) {
			taskType.setVisibility(View.VISIBLE);
			cursor.setVisibility(View.VISIBLE);
		} else {

			taskType.setVisibility(View.GONE);
			cursor.setVisibility(View.INVISIBLE);
			// Removing the grid page and setting a new adapter makes the form page page 0; a
			// second call removes nothing more.
			list.remove(taskTypeView);
			pager.setAdapter(new CuntomPagerAdapter(list, getActivity()));

		}

	}

	private void categroySelected(String categoryName) {
		// Closes the category panel before the load.
		pagerLl.setVisibility(View.GONE);
		taskBg.setVisibility(View.GONE);
		// The category name becomes currentType, so setAutoType uses its last branch: the name
		// becomes the title, and filtering is by name or cat_id depending on the package.
		currentType = categoryName;
		DatabaseQueryThread qt = new DatabaseQueryThread(
				ACTION_INIT);
		qt.setAccount(accountName);
		qt.setAutoType(currentType);
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(true);
		qt.execute((Void) null);
	}

	/**
	 * Reads one page of cached rows on a background thread and shows them, then starts the network
	 * step chosen by actionType.
	 */
	class DatabaseQueryThread
			extends
			AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private String account;
		private String autoType;
		private String url;
		private int totalItem = 20;
		private int offsetItem = 0;
		private boolean clearList = false;

		private int actionType;

		public DatabaseQueryThread(int actionType) {
			super();
			this.actionType = actionType;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		/**
		 * Also sets the title bar, so it must be called on the main thread, and it must come after
		 * currentCatId is set. Every URL it builds uses count=20, whatever totalItem is.
		 */
		public void setAutoType(String autoType) {
			this.autoType = autoType;

			// The "all" type has no content filter, and its title depends on the package.
			if (TYPE_ALL.equals(autoType)) {
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?count=").append(20).toString();
				if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.seagate_silder_task);
				} else if (AppConfig.getPackage().equals(
						AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_slider_task);
				} else if (AppConfig.getPackage().equals(
						AppConfig.G_TALK_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.gtalk_silder_task);
				} else if (AppConfig.getPackage().equals(
						AppConfig.RYBBABY_PACKAGE)) {
					titleTxt.setText("趣学习");
				} else if(AppConfig.getPackage().equals(
						AppConfig.FORNET_SCRET_PACKAGE)) {
					titleTxt.setText("我的问卷");
				} else {
					titleTxt.setText(ralrano.core.R.string.silder_task);
				}
			} else if (TYPE_SURVEY.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.fornet_task_kind_survey);
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_surveys);
				}
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("survey").append("&count=")
						.append(20).toString();
			} else if (TYPE_EXAM.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.g_talk_title_bar_test);
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_exams);
				}
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("exam").append("&count=")
						.append(20).toString();
			} else if (TYPE_COURSE.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_tilte_bar_course);
				} else if (AppConfig.getPackage().equals(
						AppConfig.G_TALK_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.g_talk_title_bar_course);
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_course);
				}
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("course").append("&count=")
						.append(20).toString();
			} else if (TYPE_NOTICE.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_title_bar_notice);
				} else if (AppConfig.getPackage().equals(
						AppConfig.G_TALK_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.g_talk_title_bar_notice);
				} else {
					titleTxt.setText(ralrano.core.R.string.task_title_bar_notices);
				}
				if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
					url = new StringBuilder(String.valueOf(AppConfig.getHost()))
							.append("notification/learner/usertask/ongoing-plan/")
							.append("?content=").append("notice")
							.append("&count=")
							.append(20)
							.append("&is_exclude=1&exclude_category=产品库")
							.append("&exclude_category=百宝箱").toString();
				} else {
					url = new StringBuilder(String.valueOf(AppConfig.getHost()))
							.append("notification/learner/usertask/ongoing-plan/")
							.append("?content=").append("notice")
							.append("&count=").append(20).toString();
				}

			} else if (TYPE_COMMENT.equals(autoType)) {
				if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					titleTxt.setText(ralrano.core.R.string.ccfa_title_bar_notice);
				} else {
					titleTxt.setText(ralrano.core.R.string.metro_comment);
				}
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("notice")
						.append("&notice_comment=1&").append("count=")
						.append(20).toString();
			} else if (TYPE_APPLY_SYSTEM.equals(autoType)) {
				titleTxt.setText(ralrano.core.R.string.task_attend_bar_title);
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("applysystem")
						.append("&count=").append(20).toString();
			} else if (TYPE_NOTICE_PRODUCT.equals(autoType)) {
				titleTxt.setText("产品库");
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("notice")
						.append("&count=").append(20).append("&category=产品库")
						.toString();
			} else if (TYPE_NOTICE_BOX.equals(autoType)) {
				titleTxt.setText("百宝箱");
				url = new StringBuilder(String.valueOf(AppConfig.getHost()))
						.append("notification/learner/usertask/ongoing-plan/")
						.append("?content=").append("notice")
						.append("&count=").append(20).append("&category=百宝箱")
						.toString();
			}

			else {
				// Any string that is not a known type is shown as the title and used as a category
				// filter. -99999999 drops the filter, and two packages filter by cat_id instead of
				// by name.
				titleTxt.setText(autoType);

				// These two packages are the ones that filter by cat_id.
				if (!AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
						&& !AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
					if (-99999999 == currentCatId) {
						url = new StringBuilder(String.valueOf(AppConfig.getHost()))
								.append("notification/learner/usertask/ongoing-plan/")
								.append("?count=").append(20).toString();
					} else {
						url = new StringBuilder(String.valueOf(AppConfig.getHost()))
								.append("notification/learner/usertask/ongoing-plan/")
								.append("?count=").append(20)
								.append("&category=").append(autoType)
								.toString();
					}
				} else {
					if (-99999999 == currentCatId) {
						url = new StringBuilder(String.valueOf(AppConfig.getHost()))
								.append("notification/learner/usertask/ongoing-plan/")
								.append("?count=").append(20).toString();
					} else {

						url = new StringBuilder(String.valueOf(AppConfig.getHost()))
								.append("notification/learner/usertask/ongoing-plan/")
								.append("?count=").append(20)
								.append("&cat_id=").append(currentCatId)
								.toString();
					}
				}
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
			// Runs on the main thread before the query, blocking further pull and load-more
			// requests until dismissRefresh.
			loadFinish = false;

		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(
				Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try {
				// The page is passed as an "offset,count" string, for example offset 20 with 20
				// items gives "20,20".
				results = mDBManager.queryT(account, autoType,
						"" + offsetItem + "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			try {
				pagerLl.setVisibility(View.GONE);
				taskBg.setVisibility(View.GONE);

				// clearList replaces the shown rows; without it the page is appended, as load-more
				// needs.
				if (clearList) {
					listData.clear();
				}
				listData.addAll(results);
				listAdater.setData(listData);
				listAdater.setShowFire(false);

				listAdater.notifyDataSetChanged();
				freshSlider();

				emptyView.setVisibility(View.GONE);
				expandedList.setVisibility(View.VISIBLE);
				// ACTION_INIT fetches silently when the cache had rows (one package still shows
				// the dialog) and with a dialog when it was empty. ACTION_UP_REFRESH always
				// fetches silently.
				switch (actionType) {
				case ACTION_INIT:
					if (results != null && results.size() > 0) {
						if (AppConfig.getPackage().equals(
								AppConfig.HUA_WEI_PACKAGE)) {
							// 该包有缓存时也显示加载框
							getNetData(true, url, true, autoType, offsetItem,
									totalItem);
						} else {
							getNetData(false, url, true, autoType, offsetItem,
									totalItem);
						}
					} else {
						// 第一次加载需要加载网络数据
						getNetData(true, url, true, autoType, offsetItem,
								totalItem);
					}
					break;
				case ACTION_UP_REFRESH:
					// 从最上端全新加载
					getNetData(false, url, true, autoType, offsetItem,
							totalItem);
					break;
				// For load-more with cached rows, the next page is synced and the list is rebuilt
				// from 0 up to the new size, for example 40 shown rows re-read 0 to 39. With no
				// cached rows, the next page is synced and appended at offsetItem.
				case ACTION_DOWN_REFRESH:
					if (results != null) {
						if (results.size() > 0) {
							// 查询到的数据个数，大于0，将全部数据都发给服务器进行同步，并进行数据更新
							getNetData(false, nextPage, true, autoType, 0,
									listData.size());
						} else {
							// 没有查询到加载的数据，直接从服务器下一页获取
							getNetData(false, nextPage, false, autoType,
									offsetItem, totalItem);
						}
					}
					break;
				}
				// Runs after the result has already been delivered, so it does not change what was
				// shown.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Writes a server response into the cache, then reads the requested page back, so the screen
	 * shows cache contents and not the raw response.
	 */
	class DatabaseSyncThread
			extends
			AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private String account;
		private String autoType;
		private int totalItem = 20;
		private int offsetItem = 0;
		private boolean clearList = false;
		private JSONObject jsonObj;

		public DatabaseSyncThread(JSONObject jsonObj) {
			super();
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
		protected List<LearnRecordEntity.Results> doInBackground(
				Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try {
				// The sync must finish before the query, because the query reads the rows it just
				// wrote.
				mDBManager.syncT((JSONObject) jsonObj, account,
						autoType);
				results = mDBManager.queryT(account, autoType,
						"" + offsetItem + "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// A null result, meaning the sync or query threw, leaves the list as it is and only
			// ends the refresh.
			if (results != null) {
				if (results.size() > 0) {
					emptyView.setVisibility(View.GONE);
					if (clearList) {
						listData.clear();
					}
					listData.addAll(results);
					listAdater.setData(listData);
					listAdater.setShowFire(false);
					listAdater.notifyDataSetChanged();
					freshSlider();

				} else {
					// An empty result after syncing shows the "all done" view and clears this
					// type's cache. Rows already in listData are cleared when clearList is set.
					if (clearList) {
						listData.clear();
						listAdater.setData(listData);
						listAdater.notifyDataSetChanged();
					}
					emptyView.setVisibility(View.VISIBLE);
					ifSun.setBackgroundResource(R.drawable.smile_bg);
					if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
						if (TYPE_ALL.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_task);
						} else if (TYPE_COURSE.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_course);
						} else if (TYPE_EXAM.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_exam);
						} else if (TYPE_SURVEY.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_survey);
						} else if (TYPE_NOTICE.equals(currentType)) {
							ifSunTxt.setText(ralrano.core.R.string.seagate_finish_all_notice);
						}
					} else {
						ifSunTxt.setText(ralrano.core.R.string.finish_all_task);
					}
					freshSlider();

					// The cached rows are deleted by the static accountName, not by this task's
					// own account field.
					if (mDBManager != null) {
							mDBManager.deleteT(accountName,
									autoType);
					}

				}
			}
			Log.v("sstemp", "sync success close progress");
			// Reached on every path, which ends the load cycle started by DatabaseQueryThread.
			dismissRefresh();
			cancel(true);
		}

	}

	/**
	 * Assigned in initUI and animated by the SHOW_BOTTOM, GONE_BOTTOM and INIT_TYPE_LIST handler
	 * cases.
	 */
	private View bottomView;
	private View bottomLL;

	/**
	 * 设置初始动画
	 */
	private void initImage() {
		// The cursor bitmap's width sets its start position.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// offset centres the cursor in the left half of the screen, and one works out to about
		// half the screen width. For example, 1080 px wide with a 100 px bitmap gives offset 220
		// and one 540.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		one = offset * 2 + bmpW;// 单个移动的单位

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Moves the tab cursor when the pager page changes.
	 */
	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {
		int two = one * 2;// 移动两个单位的距离

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;

			// Page 0 slides the cursor from one back to 0, and page 1 slides it from offset to
			// one; fill-after keeps it there. One package hides the cursor after each change.
			switch (arg0) {
			case 0:
				animation = new TranslateAnimation(one, 0, 0, 0);
				break;
			case 1:
				pager.setCurrentItem(1);
				animation = new TranslateAnimation(offset, one, 0, 0);
				break;

			default:
				break;
			}
			animation.setFillAfter(true);// 动画终止时停留在最后一帧~不然会回到没有执行前的状态
			animation.setDuration(300);// 动画持续时间0.3秒
			cursor.startAnimation(animation);// 是用imageview来显示动画

			if (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
				cursor.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 启动右边slide 动画
	 */
	public void startRightMenuAnimal() {
		// The pending animation is cleared first, so a fast open and close starts the next quarter
		// turn from the stored angle.
		taskSecondaryMenu.clearAnimation();
		mRotateAnimation = new RotateAnimation(rotationOffset,
				rotationOffset + 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(500);
		mRotateAnimation.setFillAfter(true);
		taskSecondaryMenu.setAnimation(mRotateAnimation);
		taskSecondaryMenu.startAnimation(mRotateAnimation);
		// The stored angle goes 0, 90, 180, 270 and back to 0, so each animation continues from
		// where the last one ended.
		rotationOffset = (rotationOffset + 90) % 360;
	}

	/**
	 * Only flings have an effect: an upward fling hides the bottom bar and a downward one shows
	 * it. Every method returns false, so the list still handles the events.
	 */
	class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			Trace.i("mzw", "on down");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Trace.i("mzw", "on fling");
			if (e1 != null && e2 != null) {
				float y1 = e1.getY();
				float y2 = e2.getY();
				// Comparing the start and end y values gives the direction; equal values change
				// nothing.
				if (y1 > y2) {
					System.out.println("上");
					if (isBottomShow) {
						handler.sendEmptyMessage(GONE_BOTTOM);
					}
				}
				if (y1 < y2) {
					System.out.println("下");

					if (!isBottomShow) {
						handler.sendEmptyMessage(SHOW_BOTTOM);
					}
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Trace.i("mzw", "on long press");

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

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
