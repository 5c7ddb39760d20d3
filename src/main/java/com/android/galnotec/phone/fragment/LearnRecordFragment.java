/*
 * Shows a pull-to-refresh, expandable list of a learner's finished task records, with each
 * record's course, exam, notice, survey and other items as children. Every load first reads a page
 * from the local cache through DatabaseQueryThread and shows it, then getNetData fetches the same
 * page from the server. A successful fetch is handed to the handler, which starts
 * DatabaseSyncThread to write the JSON into the cache and re-read it into listData. The static
 * loadFinish flag is lowered when a cache read starts and raised when a sync or failed fetch ends,
 * and scroll paging and pull-down refresh check it so loads do not overlap. Search, scroll-to-end
 * paging and reloads from outside all feed the same query, fetch and sync path.
 */
package com.android.galnotec.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.CacheDBManager;
import com.android.gikoomlp.phone.CoursVideoActivity;
import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.TaskAttendActivity;
import com.android.gikoomlp.phone.TestResultActivity;
import com.android.gikoomlp.phone.adapter.LearnRecordAdapter;
import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.galnotec.phone.entity.NoticeEntity;
import com.android.gikoomlp.phone.service.NetStateService;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;
import com.google.gson.Gson;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.utils.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 学习档案fragment类
 */
@SuppressLint("HandlerLeak")
public class LearnRecordFragment extends Fragment {

	/**
	 * Tell DatabaseQueryThread.onPostExecute how to call getNetData after the cache read.
	 * ACTION_UP_REFRESH is used by pull-down refresh and ACTION_DOWN_REFRESH by scroll-to-end
	 * paging.
	 */
	private static final int ACTION_INIT = 0;
	private static final int ACTION_SEARCH = 1;
	private static final int ACTION_UP_REFRESH = 2;
	private static final int ACTION_DOWN_REFRESH = 3;

	public static final String TAG = LearnRecordFragment.class.getSimpleName();

	/**
	 * Message codes for the handler. SYNC_DB_ACTION carries a fetched JSON page to be written to
	 * the cache, and REFRESH_LIST (below) triggers refreshScreenAfterRatioSubmit.
	 */
	public static final int SYNC_DB_ACTION = 1;
	private static final String LEARN_RECORD_SCHEME = "settings";
	private static final String LEARN_RECORD_AUTHORITY = "learnrecord";
	public static final Uri TLEARN_RECORD_URI = new Uri.Builder().scheme(
			LEARN_RECORD_SCHEME).authority(LEARN_RECORD_AUTHORITY).build();

	private NoticeEntity noticeEntity = null;
	/**
	 * Set to the current instance in initUI, so it holds whichever fragment last built its UI.
	 */
	public static Fragment context = null;

	/**
	 * Static and read from preferences in initUI; every query and sync thread is given this
	 * account.
	 */
	private static String accountName = null;

	/**
	 * First page of records, 20 per request, newest update first; this count matches the
	 * setTotalItem(20) used with it.
	 */
	private static final String BASE_URL = AppConfig.getHost()
			+ "notification/learner/usertask/ongoing-plan/?status=2&count=20"
			+ "&order=-last_update_time";
	/**
	 * Same request as BASE_URL but ending in "keyword=", so callers append the URI-encoded search
	 * text.
	 */
	private static final String SEARCH_URL = AppConfig.getHost()
			+ "notification/learner/usertask/ongoing-plan/?status=2&count=20"
			+ "&order=-last_update_time&keyword=";
	private static final int REFRESH_LIST = 0;
	/**
	 * Row count for refreshScreenAfterRatioSubmit; at least 20, or the current list size when that
	 * is larger.
	 */
	static int itemSize;
	/**
	 * False while a load is in progress, from DatabaseQueryThread.onPreExecute until
	 * DatabaseSyncThread finishes or getNetData bails out. It is static, so it is shared by all
	 * instances.
	 */
	private static boolean loadFinish = true;
	/**
	 * Server link to the next page from the last successful fetch; empty when the server sent
	 * none, which stops scroll paging.
	 */
	private String nextPage;
	private LearnRecordAdapter adapter;
	/**
	 * The list the adapter shows; the query and sync threads clear and refill it on the main
	 * thread in onPostExecute.
	 */
	private List<LearnRecordEntity.Results> listData;
	private PullToRefreshExpandableListView refreshExpandListView;
	private ExpandableListView expandList;
	private LayoutInflater inflater;
	private View moreFootView;
	private ImageView taskMenu;
	private TextView recordTitle;
	private CacheDBManager mDBManager;
	private View searchView;
	private EditText searchEdit;
	private Button cancelBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.time_line_fragment, container,
				false);
		return view;
	}

	/**
	 * initUI must run first: it reads accountName and creates listData and the adapter that the
	 * cache query below fills. mDBManager must be set before execute, because doInBackground uses
	 * it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initUI();
		mDBManager = AppConfig.getDBManager();
		DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_INIT);
		qt.setUrl(BASE_URL);
		qt.setAccount(accountName);
		qt.setTotalItem(20);
		qt.setOffsetItem(0);
		qt.setClearList(false);
		qt.execute((Void) null);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Finds the views, picks title and menu icon per app package, and wires the menu, scroll
	 * paging, pull-to-refresh, child, group and expand listeners before setting up search.
	 */
	private void initUI() {
		context = this;

		taskMenu = (ImageView) getView().findViewById(R.id.menu_left);
		recordTitle = (TextView) getView().findViewById(R.id.task_title);
		// Packages not matched here or below keep the title from the layout.
		if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			recordTitle.setText(ralrano.core.R.string.ccfa_slider_history);
		} else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
			recordTitle.setText(ralrano.core.R.string.gtalk_silder_history);
		} else if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
			recordTitle.setText(ralrano.core.R.string.seagate_silder_history);
		}
		boolean isMetroStyle = Preferences.getBoolean("is_metro_style", false);
		if (isMetroStyle) {
			taskMenu.setImageResource(R.drawable.metro_home);
		} else {
			taskMenu.setImageResource(R.drawable.titlebar_menu_left);
		}
		// These checks run after the metro-style choice, so for these packages they override the
		// icon or title chosen above.
		if(AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())){
			taskMenu.setImageResource(R.drawable.metro_home);
			recordTitle.setText("学习档案");
		}else if(AppConfig.FORNET_SCRET_PACKAGE.equals(AppConfig.getPackage())){
			recordTitle.setText("已完成问卷");
		}
		if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
			taskMenu.setImageResource(R.drawable.metro_home);
		}
		// For the PYCF package the button returns to the main frame. Otherwise, on an MPSMainPager
		// host, metro style shows the main frame and the classic style opens the side menu.
		taskMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LearnRecordFragment.this.getActivity() != null) {

					if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}
					} else {
						if (LearnRecordFragment.this.getActivity() instanceof MPSMainPager) {
							MPSMainPager mmp = (MPSMainPager) getActivity();
							boolean isMetroStyle = Preferences.getBoolean("is_metro_style",
									false);
							if (isMetroStyle) {
								mmp.showMainFrame();
							} else {
								mmp.showMenu();
							}
						}
					}

				}
			}
		});
		accountName = Preferences
				.getString("account_name", "");
		refreshExpandListView = (PullToRefreshExpandableListView) getView()
				.findViewById(R.id.refreshExpandList);
		expandList = refreshExpandListView.getRefreshableView();
		inflater = LayoutInflater.from(getActivity());
		// Footer row shown while a further page loads; DatabaseSyncThread and the failure paths
		// hide it again.
		moreFootView = inflater.inflate(R.layout.list_foot_fresh_view, null);
		expandList.addFooterView(moreFootView);
		expandList.setFooterDividersEnabled(false);

		expandList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only when scrolling stops with the last row visible, the network is up, no
				// load is running and the server gave a next page. With no network or a load in
				// progress, the footer is hidden instead.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!NetStateService.getState()) {
							moreFootView.setVisibility(View.GONE);
							Toast.makeText(getActivity(),
									ralrano.core.R.string.common_network_disable,
									Toast.LENGTH_SHORT).show();
						} else if (!loadFinish) {
							moreFootView.setVisibility(View.GONE);
						} else {
							if (!TextUtils.isEmpty(nextPage)) {
								moreFootView.setVisibility(View.VISIBLE);

								DatabaseQueryThread qt = new DatabaseQueryThread(
										ACTION_DOWN_REFRESH);
								qt.setUrl(nextPage);
								qt.setAccount(accountName);
								qt.setTotalItem(20);
								// Reads the cache from the end of what is shown; with 20 rows
								// shown this asks for rows 20 to 39.
								qt.setOffsetItem(listData.size());
								qt.setClearList(false);
								qt.execute((Void) null);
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
		// Only pull-down is handled; the pull-up callback is empty because paging is done by the
		// scroll listener.
		refreshExpandListView.setPullToRefreshEnabled(true);
		refreshExpandListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						loadOnPullDownData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
					}
				});
		// The adapter is built on this same list, and every later load updates it in place before
		// notifyDataSetChanged.
		listData = new ArrayList<LearnRecordEntity.Results>();
		adapter = new LearnRecordAdapter(getActivity(), listData);
		expandList.setAdapter(adapter);

		expandList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Opens a screen chosen by the child's content type, passing the group's
						// task id and the child's ids in the extras. Types not listed here do
						// nothing, but the click is still consumed.
						LearnRecordEntity.Results result = listData.get(groupPosition);
						final int task = listData.get(groupPosition).getTask();
						LearnRecordEntity.ResultContents content = result
								.getContent().get(childPosition);
						String type = content.getType();
						if ("course".equals(type)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.setClass(getActivity(),
									CourseDetailActivity.class);
							bundle.putString("task_id",
									"" + listData.get(groupPosition).getId());
							bundle.putString("account_name", accountName);
							bundle.putString("course_id", "" + content.getId());
							bundle.putBoolean("from_record", true);
							bundle.putString("big_cover", content.getContent().getBig_cover());
							bundle.putString("description", content.getContent().getDescription());
							bundle.putString("course_name", content.getContent().getName());
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						} else if ("exam".equals(type)) {
							LearnRecordEntity.Results results = listData.get(groupPosition);
							int status = results.getStatus();
							// A group status of 4 takes the else branch, which shows the
							// overdue-exam toast instead of opening the result screen.
							if (4 != status) // 非过期试题
							{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(getActivity(),
										TestResultActivity.class);
								bundle.putString(
										"usertask_id",
										""
												+ results.getContent().get(
														childPosition).getId());
								bundle.putString("exam_time", content
										.getContent().getExam_time());
								bundle.putString(
										"exam_score",
										""
												+ content.getContent()
														.getScore());
								bundle.putString("exam_id",
										"" + content.getContent().getId());
								bundle.putString(
										"exam_result",
										""
												+ content.getContent()
														.getExam_result());
								bundle.putString(
										"left_spend_time",
										""
												+ content.getContent()
														.getLeft_spent_time());
								bundle.putBoolean("exam_if_passed", content
										.getContent().getIs_passed());
								intent.putExtras(bundle);
								getActivity().startActivity(intent);
							} else {
								Toast.makeText(
										getActivity(),
										ralrano.core.R.string.learn_record_overdue_exam_worn,
										Toast.LENGTH_SHORT).show();
							}
						} else if ("notice".equals(type)) {

							// A notice is fetched from the server before anything opens. The
							// request carries the notice id and its group's task number, and the
							// parsed NoticeEntity is passed on as a serializable extra.
							final int noticeId = content.getContent().getId();
							final String getNoticeUrl = AppConfig.getHost() + AppHttpUrls.URL_ACTION_NOTICE
									+ noticeId + "/?task=" + task;
							String token = Preferences.getString(
									"token", "");
							HttpUtils httpUtils = HttpUtils.getInstance();
							httpUtils.get(getActivity(), getNoticeUrl, token,
									true, true, new IQueryCallback() {
										@Override
										public void callback(String url,
												Object json, AjaxStatus status) {
											if (json != null) {
												noticeEntity = new Gson()
														.fromJson(
																json.toString(),
																NoticeEntity.class);
												if (noticeEntity != null) {
													Bundle bundle = new Bundle();
													bundle.putSerializable(
															"notice_entity",
															noticeEntity);
													bundle.putString(
															"notice_id",
															"" + noticeId);
													bundle.putString(
															"notice_task",
															""
																	+ task);
													// Opened by action string rather than by class, so
													// the activity that handles this action receives the
													// notice.
													Intent intent = new Intent(
															"ralrano.xmz.action.notice.broswer");
													intent.putExtras(bundle);
													getActivity().startActivity(
															intent);
												} else {
													Toast.makeText(
															getActivity(),
															ralrano.core.R.string.learn_record_nodata_tip,
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												Toast.makeText(
														getActivity(),
														ralrano.core.R.string.learn_record_null_tip,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});

						} else if ("survey".equals(type)) {
							Toast.makeText(getActivity(),
									ralrano.core.R.string.learn_record_survey_worn,
									Toast.LENGTH_SHORT).show();
						} else if ("applysystem".equals(type)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("task_id",
									"" + listData.get(groupPosition).getId());
							bundle.putString("apply_system_id", ""
									+ content.getContent().getId());
							intent.putExtras(bundle);
							intent.setClass(getActivity(),
									TaskAttendActivity.class);
							startActivity(intent);
						} else if ("livecourse".equals(type)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("task_id", "" + listData.get(groupPosition).getId());
							bundle.putString("live_course_id", "" + content.getContent().getId());
							bundle.putBoolean("live_course_ratio_false", true);
							intent.putExtras(bundle);
							intent.setClass(getActivity(),
									CoursVideoActivity.class);
							startActivity(intent);
						}

						// Returning true marks the child click handled, for every type.
						return true;
					}
				});
		expandList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Reads the group's first content item, so each group needs at least one
						// child. A "mobiletask" group opens the plan-task browser with the whole
						// record and returns true, so the group does not expand.
						String itemType = listData.get(groupPosition)
								.getContent().get(0).getType();
						if ("mobiletask".equals(itemType)) {
							Intent intent = new Intent(
									"ralrano.xmz.plantask.broswer");
							intent.putExtra("results", (Serializable)listData.get(groupPosition));
							startActivity(intent);
							return true;
						}
						return false;
					}
				});
		// When the record's invalid field is exactly "true", the group just expanded is collapsed
		// again and a toast is shown. Otherwise every other group is collapsed, so at most one
		// stays open.
		expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				
				String invalid = listData.get(groupPosition).getInvalid();
				boolean ifValid = "true".equals(invalid)? true : false;
				if (ifValid) {
					for (int i = 0; i < listData.size(); i++) {
						if (groupPosition == i) {
							expandList.collapseGroup(i);
						}
					}
					Toast.makeText(
							getActivity(),
							getActivity().getString(
									ralrano.core.R.string.task_has_invalid),
										
							Toast.LENGTH_SHORT).show();
				} else {
					for (int i = 0; i < listData.size(); i++) {
						if (groupPosition != i) {
							expandList.collapseGroup(i);
						}
					}
				}
			}
		});
		initRujia();
	}
	
	/**
	 * The search bar is shown only for the HOMEINNS_PACKAGE build, but the search and cancel
	 * listeners are set for every package.
	 */
	private void initRujia(){
		
		searchView=getView().findViewById(R.id.search_rl);
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			searchView.setVisibility(View.VISIBLE);
		}
		searchEdit=(EditText)getView().findViewById(R.id.search_et);
		cancelBt = (Button)getView().findViewById(R.id.cancel_bt);
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				 // A search replaces the list (clearList true) and starts at offset 0. An empty
				 // key only shows a hint.
				 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        	String searchKey = searchEdit.getText().toString().trim();
						if (TextUtils.isEmpty(searchKey)) {
							GeneralTools.showToast(getActivity(), ralrano.core.R.string.task_search_tip, Gravity.CENTER);
							return false;
						}
						DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_SEARCH);
						qt.setUrl(SEARCH_URL + Uri.encode(searchKey));
						qt.setAccount(accountName);
						qt.setTotalItem(20);
						qt.setOffsetItem(0);
						qt.setSearchKey(searchKey);
						qt.setClearList(true);
						qt.execute((Void) null);
			        }
			        // Always returns false, including after starting a search.
			        return false;
			}
		});
		// Clearing the text makes loadOnPullDownData see an empty key, so it reloads the full
		// unfiltered list.
		cancelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = searchEdit.getText().toString().trim();
				searchEdit.setText("");
				loadOnPullDownData();
			}
		});
	}

	/**
	 * With text in the search box, a pull-down reruns that search and does not check network or
	 * loadFinish. Without text, it ends at once when offline or when a load is running. Otherwise
	 * it collapses all groups and reloads the first page, replacing the list.
	 */
	private void loadOnPullDownData() {
		String searchKey = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(searchKey)) {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			if (!NetStateService.getState()) {
				refreshExpandListView.onRefreshComplete();
				Toast.makeText(getActivity(),
						ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (loadFinish) {
					// The label is the current date and time, formatted above, shown as the last
					// update.
					refreshExpandListView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					for (int i = 0; i < listData.size(); i++) {
						expandList.collapseGroup(i);
					}
					DatabaseQueryThread qt = new DatabaseQueryThread(
							ACTION_UP_REFRESH);
					qt.setUrl(BASE_URL);
					qt.setAccount(accountName);
					qt.setTotalItem(20);
					qt.setOffsetItem(0);
					qt.setClearList(true);
					qt.execute((Void) null);
				} else {
					refreshExpandListView.onRefreshComplete();
				}
			}
		}else{
			// Same request as the search action in initRujia, so refreshing keeps the filter.
			DatabaseQueryThread qt = new DatabaseQueryThread(ACTION_SEARCH);
			qt.setUrl(SEARCH_URL + Uri.encode(searchKey));
			qt.setAccount(accountName);
			qt.setTotalItem(20);
			qt.setOffsetItem(0);
			qt.setSearchKey(searchKey);
			qt.setClearList(true);
			qt.execute((Void) null);
		}
	}

	/**
	 * Fetches one page from the server. On success it saves the next-page link and posts
	 * SYNC_DB_ACTION with the JSON and the page values, so the sync runs from the handler. A
	 * missing url, a null response or JSON that Gson maps to null all end the refresh, hide the
	 * footer and set loadFinish back to true.
	 */
	private void getNetData(final boolean showDialog, final String url,
			final String searchKey, final boolean clearList,
			final int offsetItem, final int totalItem) {
		// An empty url can only come from an empty nextPage, since the fixed URLs are never empty.
		if (TextUtils.isEmpty(url)) {
			refreshExpandListView.onRefreshComplete();
			moreFootView.setVisibility(View.GONE);
			loadFinish = true;
		} else {
			String token = Preferences.getString("token", "");
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.get(getActivity(), url, token, showDialog, true,
					new IQueryCallback() {
						@Override
						public void callback(String url, Object json, AjaxStatus status) {
							// On HTTP 401 the user is sent to log in again; loadFinish is not
							// reset on this path.
							if (401 == status.getCode()) {
								GeneralTools.loginWhenTokenExpired(getActivity());
							} else {
								Trace.i("mzw", "learn record net data == " + json);
								if (json == null) {
									refreshExpandListView.onRefreshComplete();
									moreFootView.setVisibility(View.GONE);
									loadFinish = true;
								} else {
									LearnRecordEntity entity = new Gson().fromJson(json.toString(), LearnRecordEntity.class);
									if (entity != null) {
										// nextPage is updated before the sync finishes, so the
										// next scroll page uses the new link.
										if (TextUtils.isEmpty(entity.getNext())) {
											nextPage = "";
										} else {
											nextPage = entity.getNext();
										}
										// Bundle values let the handler rebuild the same offset,
										// count, search key and clearList for DatabaseSyncThread.
										Message msg = new Message();
										msg.what = SYNC_DB_ACTION;
										Bundle bundle = msg.getData();
										bundle.putString("json", json.toString());
										bundle.putInt("offsetItem", offsetItem);
										bundle.putInt("totalItem", totalItem);
										bundle.putString("searchKey", searchKey);
										bundle.putBoolean("clearList", clearList);
										handler.sendMessage(msg);
									} else {
										refreshExpandListView.onRefreshComplete();
										moreFootView.setVisibility(View.GONE);
										loadFinish = true;
									}
								}
							}
						}
					});
		}
	}
	
	/**
	 * Lets other code ask for a reload; the work starts from the handler as REFRESH_LIST.
	 */
	public void notifyRefreshData() {
		handler.sendEmptyMessage(REFRESH_LIST);
	}
	
	/**
	 * Reloads everything shown in one request, so the list keeps its length: 35 rows ask for
	 * count=35, while 12 rows still ask for 20. The result is synced and re-read from offset 0,
	 * replacing the list.
	 */
	public void refreshScreenAfterRatioSubmit() {
		if (listData != null) {
			if (listData.size() > 20) {
				itemSize = listData.size();
			} else {
				itemSize = 20;
			}
		}
		String url = AppConfig.getHost()
				+ "notification/learner/usertask/ongoing-plan/?status=2&year=2013&order=-last_update_time&count="
				+ itemSize;
		String token = Preferences.getString("token", "");
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(getActivity(), url, token, false, false,
				new IQueryCallback() {
					@Override
					public void callback(String url, Object json,
							AjaxStatus status) {
						if (401 == status
								.getCode()) {
							GeneralTools
									.loginWhenTokenExpired(getActivity());
						} else {
							if (json == null) {
								refreshExpandListView.onRefreshComplete();
							} else {
								Log.v("tbp", "json=" + json);
								LearnRecordEntity entity = new Gson()
										.fromJson(json.toString(),
												LearnRecordEntity.class);
								if (entity != null) {
									// The callback's json is cast straight to JSONObject here,
									// unlike the handler path, which re-parses a string.
									DatabaseSyncThread syncThread = new DatabaseSyncThread(
											(JSONObject) json);
									syncThread.setAccount(accountName);
									syncThread.setOffsetItem(0);
									syncThread.setTotalItem(itemSize);
									syncThread.setClearList(true);
									syncThread.execute((Void) null);
								} else {
									refreshExpandListView.onRefreshComplete();
								}
							}
						}
					}
				});
	}

	/**
	 * Created on the fragment's thread, so the sync threads it starts are created and executed
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SYNC_DB_ACTION: {
				Bundle bundle = msg.getData();
				String json = bundle.getString("json");
				int offsetItem = bundle.getInt("offsetItem");
				int totalItem = bundle.getInt("totalItem");
				String searchKey = bundle.getString("searchKey");
				boolean clearList = bundle.getBoolean("clearList");

				// If the stored string fails to parse, jsonObj stays null and no sync runs.
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(json);
				} catch (JSONException e) {

				}
				if (jsonObj != null) {
					DatabaseSyncThread syncThread = new DatabaseSyncThread(
							jsonObj);
					syncThread.setAccount(accountName);
					syncThread.setOffsetItem(offsetItem);
					syncThread.setTotalItem(totalItem);
					syncThread.setSearchKey(searchKey);
					syncThread.setClearList(clearList);
					syncThread.execute((Void) null);
				}

				break;
			}
			case REFRESH_LIST: {
				refreshScreenAfterRatioSubmit();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Reads one page of cached records for the account and optional search key, shows it if
	 * non-empty, then starts a network fetch chosen by actionType.
	 */
	class DatabaseQueryThread extends
			AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private String url;
		private String account;
		private int totalItem = 20;
		private int offsetItem = 0;
		private String searchKey = null;
		private boolean clearList = false;
		private int actionType;

		public DatabaseQueryThread(int type) {
			actionType = type;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setSearchKey(String key) {
			this.searchKey = key;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The only place loadFinish is set to false; it marks that a load has started.
			loadFinish = false;
		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try {
				// The page goes to the cache as an "offset,count" string, e.g. offset 20 with 20
				// items gives "20,20". An exception leaves results null.
				results = mDBManager.queryR(account, searchKey, offsetItem
						+ "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// An empty or null result leaves the list as it was.
			if (results != null && results.size() > 0) {
				if (clearList) {
					listData.clear();
				}
				listData.addAll(results);
				adapter.setData(listData);
				adapter.notifyDataSetChanged();
			}
			switch (actionType) {
			case ACTION_INIT:
				// A progress dialog is shown only when the cache had nothing to show. Either way
				// the fetched page replaces the list.
				if (results == null || results.size() <= 0) { // db没有数据
					getNetData(true, url, searchKey, true, offsetItem,
							totalItem);
				} else {
					getNetData(false, url, searchKey, true, offsetItem,
							totalItem);
				}
				break;
			case ACTION_SEARCH:
				if (results == null || results.size() <= 0) { // db没有数据
					getNetData(true, url, searchKey, true, offsetItem,
							totalItem);
				} else {
					getNetData(false, url, searchKey, true, offsetItem,
							totalItem);
				}
				break;
			// Pull-down always fetches quietly and replaces the list from offset 0.
			case ACTION_UP_REFRESH:
				getNetData(false, url, searchKey, true, offsetItem, totalItem);
				break;
			// If the cache read failed (null), no network request is made.
			case ACTION_DOWN_REFRESH:
				if (results != null) {
					if (results.size() > 0) {
						// Cached rows were already appended, so the sync re-reads all rows from 0
						// and replaces the list. With 20 rows shown and 20 cached, it reads
						// "0,40".
						getNetData(false, url, searchKey, true, 0, listData.size());
					} else {
						// Nothing was cached past the end, so the fetched page is synced and
						// appended at the old offset.
						getNetData(false, url, searchKey, false, offsetItem, totalItem);
					}
				}
				break;
			default:
				break;
			}
			cancel(true);
		}
	}

	/**
	 * Writes a fetched JSON page into the cache, re-reads the requested range and puts it into
	 * listData. On completion it always ends the refresh, hides the footer and sets loadFinish to
	 * true.
	 */
	class DatabaseSyncThread extends
			AsyncTask<Void, List<LearnRecordEntity.Results>, List<LearnRecordEntity.Results>> {
		private JSONObject jsonObj;
		private String account;
		private int totalItem = 20;
		private int offsetItem = 0;
		private String searchKey = null;
		private boolean clearList = false;

		public DatabaseSyncThread(JSONObject jsonObj) {
			this.jsonObj = jsonObj;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setTotalItem(int totalItem) {
			this.totalItem = totalItem;
		}

		public void setOffsetItem(int offsetItem) {
			this.offsetItem = offsetItem;
		}

		public void setSearchKey(String key) {
			this.searchKey = key;
		}

		public void setClearList(boolean clearList) {
			this.clearList = clearList;
		}

		@Override
		protected List<LearnRecordEntity.Results> doInBackground(Void... params) {
			List<LearnRecordEntity.Results> results = null;
			try {
				// The write must come before the query so the read-back includes the new page; a
				// failure in either leaves results null.
				mDBManager.syncR(jsonObj, account, searchKey);
				results = mDBManager.queryR(account, searchKey, offsetItem
						+ "," + totalItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<LearnRecordEntity.Results> results) {
			super.onPostExecute(results);
			// Unlike the query thread, an empty non-null result still clears the list when
			// clearList is set.
			if (results != null) {
				if (clearList) {
					listData.clear();
				}
				listData.addAll(results);
				adapter.setData(listData);
				adapter.notifyDataSetChanged();
			}
			// Runs even when results is null, so a failed sync still ends the loading state.
			refreshExpandListView.onRefreshComplete();
			moreFootView.setVisibility(View.GONE);
			loadFinish = true;
			cancel(true);
		}
	}
}
