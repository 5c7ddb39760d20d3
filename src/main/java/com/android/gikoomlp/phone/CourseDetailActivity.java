/*
 * Shows one course's sections on two tabbed pages: a list of sections, with a quiz row after any
 * section that has a quiz, and a description page. A tapped row opens a video, a PDF or an offline
 * quiz. On create it reads the course keys from the launching intent, shows any section JSON
 * cached in the cache database, then fetches fresh JSON from the server and writes it back to the
 * database before redrawing. A background read of the download table, kept current by a broadcast
 * receiver, decides whether a video streams or plays from a local file. Background threads and
 * network callbacks hand their results to the main thread through one Handler, using the message
 * codes declared below.
 */
package com.android.gikoomlp.phone;

import com.android.galnotec.phone.GikooPDFActivity;
import com.android.galnotec.phone.AirplaneImageShower;
import com.android.galnotec.phone.ActivityVideoPlayer;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.cache.CacheDBManager;
import com.android.gikoomlp.phone.adapter.CourseDetailFrameAdapter;
import com.android.gikoomlp.phone.adapter.CourseDetailItemDetailAdapter;
import com.android.gikoomlp.phone.adapter.CuntomPagerAdapter;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.galnotec.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pdf.PDFGkp;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.ui.viewer.PDFConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course keys live in static fields, so they are shared by every instance of this activity,
 * and each onCreate overwrites them from its own intent.
 */
@SuppressLint("HandlerLeak")
public class CourseDetailActivity extends Activity {

	public static final int downloading = 1;
	public static final int ready = 0;
	public static final int failed = 2;
	public static final int completed = 3;
	public static final int CHANGESTATUS = 5;
	/**
	 * Handler message codes. FRAM_DATA is 0, so the bare sendEmptyMessage(0) in DatabaseSyncThread
	 * also rebuilds the section list.
	 */
	private static final int FRAM_DATA = 0;
	private static final int SYNC_DB_ACTION = 9;
	private static final int INIT_DETAIL = 8;
	private static final int GET_RATIO_ID = 6;
	private static final int REFRESH_LIST = 7;
	private static final int UPDATE = 3;
	/**
	 * Set to the newest instance in onCreate. ShowDetail passes it to the HTTP helper.
	 */
	public  static Context context;
	public static final String TAG = CourseDetailActivity.class
			.getSimpleName();
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	/**
	 * Distance the tab cursor moves between the two tabs. initImage sets it to offset*2+bmpW,
	 * which is about half the screen width.
	 */
	int tabStep;
	private ImageView cursor;
	private View FrameView;
	private View DetailView;
	private View DetailHead;
	private TextView detailTxt;
	private LayoutInflater inflater;
	private CourseDetailFrameAdapter adapter;
	private CourseDetailItemDetailAdapter itemDetailAdapter;
	private ListView courseList;
	private ListView itemDetail;
	private ImageView courseImg;
	private TextView courseTitle, pageTitle;
	private Button frame, detail;
	private ImageButton back;
	/**
	 * Written by changeURL and read as the SharedPreferences key by both paths of download, so
	 * changeURL must run before download.
	 */
	private String pdfId;
	private boolean hasShowDetail = false;
	private List<View> list;
	private ViewPager pager;
	/**
	 * array holds the raw "results" sections from the cache database, jsonArray holds the expanded
	 * rows shown in the list (indexed by tapped position), and desArray feeds the description
	 * page.
	 */
	private JSONArray array, desArray, jsonArray;
	private CacheDBManager mDBManager;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;

	/** 按pdfId缓存gkp数据 **/
	private SharedPreferences pdfPref = null;

	/**
	 * Filled from the intent extras in InitUI, then read by the query thread, the handler, the
	 * click paths and the PDF code.
	 */
	private static String taskId = "";
	private static String accountName = "";
	private static String courseId = "";
	private static String courseName = "";
	private static String bigCover = "";
	private static boolean fromRecord;
	private String description;
	/**
	 * Screen width in pixels. It sizes the cover image in InitUI.
	 */
	private int _width;
	/** 用于存放下载的全部下载项目的数组 **/
	ArrayList<DownloadItem> _arrayList;
	/** 下载广播接收器 **/
	private DownloadReceiver _mDownloadReceiver;
	/** 单个下载项 **/
	private DownloadItem _downloadItem;

	// 图片缓存
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Built as object_id followed by courseId on each tap and passed to the player as the "urlID"
	 * extra.
	 */
	private String urlID;

	@Override
	protected void onPause() {
		// Cancels pending Volley requests made through the helper created with this class's TAG,
		// including the manlist request in openPDFDocument.
		mRequestHelper.cancelRequest();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that exception is caught and printed so destruction continues.
		try {
			if (_mDownloadReceiver != null)
				unregisterReceiver(_mDownloadReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		// Must be set before the image loader is initialised and before ShowDetail uses it.
		context = this;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		mDBManager = AppConfig.getDBManager();
		// Order matters: InitUI fills the static course keys that the query thread below reads,
		// and it also creates the views and list that later handler messages draw into.
		registerReceiver();
		InitUI();

		initArrayList();

		// Takes the cached course JSON first; its onPostExecute chooses between a silent refresh
		// and a refresh with a dialog.
		DatabaseQueryThread qt = new DatabaseQueryThread(taskId,
				courseId, accountName);
		qt.execute((Void) null);
	}

	private void InitUI() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Wait dialog for the PDF manlist request; cancelling it cancels the pending Volley
		// request.
		mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		pdfPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The launching intent must carry extras. Missing keys read back as null, or as false for
		// from_record.
		Bundle bundle = this.getIntent().getExtras();
		courseId = bundle.getString("course_id");
		bigCover = bundle.getString("big_cover");
		fromRecord = bundle.getBoolean("from_record");
		taskId = bundle.getString("task_id");
		accountName = bundle.getString("account_name");
		description = bundle.getString("description");
		courseName = bundle.getString("course_name");

		_width = Tools.getWidth(this);

		pager = (ViewPager) this.findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(new MyOnViewChangeListener());

		frame = (Button) this.findViewById(R.id.frame);
		detail = (Button) this.findViewById(R.id.detail);
		back = (ImageButton) this.findViewById(R.id.course_detail_back);

		courseImg = (ImageView) this.findViewById(R.id.course_image);
		initImage();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) courseImg.getLayoutParams();
		params.width = _width;
		// Keeps a 320:224 aspect ratio: a 720-pixel-wide screen gives a height of 720*224/320 =
		// 504.
		params.height = _width * 224 / 320;
		courseImg.setLayoutParams(params);
		courseTitle = (TextView) this.findViewById(R.id.course_name);
		pageTitle = (TextView) this.findViewById(R.id.course_detail_title);
		// When Tools.getAPNType returns -1, the title bar uses the other title string.
		if (Tools.getAPNType(this) == -1) {
			pageTitle
					.setText(ralrano.core.R.string.course_detail_title_bar_outline_title);
		} else {
			pageTitle
					.setText(ralrano.core.R.string.course_detail_title_bar_title);
		}
		list = new ArrayList<View>();

		inflater = LayoutInflater.from(this);
		// Page 0 is the section list and page 1 is the description; the click listener and
		// onPageSelected both rely on this order.
		FrameView = inflater.inflate(R.layout.course_detail_list, null);
		courseList = (ListView) FrameView.findViewById(R.id.frame_list);
		list.add(FrameView);

		// 详细
		DetailView = inflater.inflate(R.layout.course_detail_detail, null);
		itemDetail = (ListView) DetailView.findViewById(R.id.item_detail);
		DetailHead = inflater
				.inflate(R.layout.course_detail_detail_head, null);
		detailTxt = (TextView) DetailHead.findViewById(R.id.detail_text);
		// The description text sits in a header row above the detail list, so it scrolls together
		// with the detail items.
		itemDetail.addHeaderView(DetailHead);
		list.add(DetailView);

		pager.setAdapter(new CuntomPagerAdapter(list, this));
		pager.setCurrentItem(0);

		// 图片加载
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_detail_defaut)
				.showImageForEmptyUri(R.drawable.course_detail_defaut)
				.showImageOnFail(R.drawable.course_detail_defaut)
				.cacheInMemory(false).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(bigCover, courseImg, options);

		courseTitle.setText("《" + courseName + "》");
		// Two package constants change the header: one hides the course title, the other swaps the
		// page title and the first tab's label.
		if (AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE)) {
			courseTitle.setVisibility(View.INVISIBLE);
		}

		if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			pageTitle.setText(ralrano.core.R.string.ccfa_course_detail_title);
			frame.setText(ralrano.core.R.string.ccfa_course_detail_frame);
		}
	}

	private void initImage() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the first half of the screen. With a screen width of 720 and bmpW
		// of 120, offset = (360-120)/2 = 120 and tabStep = 240+120 = 360.
		offset = (screenW / 2 - bmpW) / 2;
		tabStep = offset * 2 + bmpW;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new click listener is attached on every resume; each assignment replaces the previous
		// one.
		SetOnClickListener();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so every adapter and view change from threads or callbacks
			// passes through here.
			switch (msg.what) {
			case FRAM_DATA:
				ShowFrame(_arrayList);
				break;
			case GET_RATIO_ID:
				String result = (String) msg.obj;
				if (!"".equals(result)) {
				}
				break;
			case INIT_DETAIL:
				if (desArray != null) {
					itemDetailAdapter = new CourseDetailItemDetailAdapter(
							CourseDetailActivity.this, desArray);
					itemDetail.setAdapter(itemDetailAdapter);
				}
				break;
			case REFRESH_LIST:
				getNetData(false, taskId, courseId, accountName);
				break;
			// taskId and courseId come from the message bundle; accountName is the static field,
			// because getNetData does not put it in the bundle.
			case SYNC_DB_ACTION:
				Bundle bundle = msg.getData();
				String json = bundle.getString("json");
				String taskId = bundle.getString("taskId");
				String courseId = bundle.getString("courseId");
				JSONObject jsonObj = null;
				try {
					// A reply that does not parse as a JSON object leaves jsonObj null, and
					// nothing is written to the database.
					jsonObj = new JSONObject(json);
				} catch (JSONException e) {
				}
				if (jsonObj != null) {
					DatabaseSyncThread st = new DatabaseSyncThread(
							json.toString(), taskId, courseId, accountName);
					st.execute((Void) null);
				}
				break;
			case CHANGESTATUS:
				// Redraws the existing rows for a progress change without rebuilding the adapter.
				// The adapter also receives this handler in ShowFrame.
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;

			// Re-reads the whole download table, which then posts FRAM_DATA to rebuild the list.
			case UPDATE:
				initArrayList();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Writes the fresh server JSON into the cache database and reads it back, so the list is
	 * always drawn from what the database returns.
	 */
	class DatabaseSyncThread extends AsyncTask<Void, JSONObject, JSONObject> {

		private String jsonStr;
		private String taskId, courseId, accountName;

		public DatabaseSyncThread(String jsonStr, String taskId,
				String courseId, String accountName) {
			super();
			this.jsonStr = jsonStr;
			this.taskId = taskId;
			this.courseId = courseId;
			this.accountName = accountName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;
			try {
				// An exception in either call leaves jsonObj null, and the list keeps its previous
				// data.
				mDBManager.syncD(taskId, courseId, accountName, jsonStr);
				jsonObj = mDBManager.queryD(taskId, courseId, accountName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			if (jsonObj != null) {
				array = jsonObj.optJSONArray("results");
				Log.v("stemp", "db sync json obj:" + jsonObj);
				array = jsonObj.optJSONArray("results");
				// 0 is FRAM_DATA, which rebuilds the list through ShowFrame and getAllDate.
				handler.sendEmptyMessage(0);
			}
			this.cancel(true);
		}
	}

	/**
	 * Reads the cached course JSON off the main thread.
	 */
	class DatabaseQueryThread extends AsyncTask<Void, JSONObject, JSONObject> {

		private String taskId, courseId, accountName;

		public DatabaseQueryThread(String taskId, String courseId,
				String accountName) {
			super();
			this.taskId = taskId;
			this.courseId = courseId;
			this.accountName = accountName;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;
			try {
				jsonObj = mDBManager.queryD(taskId, courseId, accountName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);

			// With cached data, the list is drawn at once and refreshed from the network without a
			// dialog. With no cache, the network fetch shows its dialog.
			if (jsonObj != null) {
				array = jsonObj.optJSONArray("results");
				handler.sendEmptyMessage(0);
				getNetData(false, taskId, courseId, accountName);
			} else {
				getNetData(true, taskId, courseId, accountName);
			}
			this.cancel(true);
		}

	}

	// 从下载表读取全部下载项
	private void initArrayList() {
		// Reads the download table off the main thread and hands the result to the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Trace.i("ActivityOffline, initArrayList");
				// Each run replaces the list object; receiver methods then work on the new list.
				_arrayList = new ArrayList<DownloadItem>();
				Cursor offlineCursor = DataHandler.select(
						CourseDetailActivity.this, "download_table", new String[] { "id","fvid", "title",
								"percent", "readcount", "filesize", "status",
								"videoUrl", "completeSize", "pic" }, null,
						null, null, null, null, null);
				if (offlineCursor != null) {
					offlineCursor.moveToFirst();
					while (!offlineCursor.isAfterLast()) {
						DownloadItem item = new DownloadItem();
						item.fvid = offlineCursor.getString(offlineCursor
								.getColumnIndexOrThrow("fvid"));
						item.title = offlineCursor.getString(offlineCursor
								.getColumnIndexOrThrow("title"));
						item.percent = offlineCursor.getInt(offlineCursor
								.getColumnIndexOrThrow("percent"));
						item.readcount = offlineCursor.getInt(offlineCursor
								.getColumnIndexOrThrow("readcount"));

						item.filesize = offlineCursor.getInt(offlineCursor
								.getColumnIndexOrThrow("filesize"));
						item.videoUrl = offlineCursor.getString(offlineCursor
								.getColumnIndexOrThrow("videoUrl"));
						item.completeSize = offlineCursor
								.getInt(offlineCursor
										.getColumnIndexOrThrow("completeSize"));

						item.status = offlineCursor.getString(offlineCursor
								.getColumnIndexOrThrow("status"));
						// A paused item whose remaining bytes do not fit gets the out-of-space
						// label. For example, filesize 100 and completeSize 30 asks
						// Tools.hasSufficientSpace for 70. The comparison uses the paused string
						// with its trailing space, the same string pause() writes.
						if(!Tools.hasSufficientSpace(item.filesize-item.completeSize) && item.status.equals("暂停 ")){
							item.status = "暂停(空间不足)";
						}
						item.pic = offlineCursor.getString(offlineCursor
								.getColumnIndexOrThrow("pic"));
						Trace.e("mzw",
								"the video status == " + item.status + "|||"
										+ item.fvid);
						_arrayList.add(item);
						offlineCursor.moveToNext();
					}
					offlineCursor.close();
					// Only posted when a cursor was returned; a null cursor leaves the list
					// unrendered by this path.
					handler.sendEmptyMessage(FRAM_DATA);
				}
			}
		}).start();
	}

	/**
	 * Action names must match the ones the download side broadcasts. The receiver is unregistered
	 * in onDestroy.
	 */
	private void registerReceiver() {
		_mDownloadReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gikoo.update");
		filter.addAction("complete");
		filter.addAction("pause");
		filter.addAction("remove");
		filter.addAction("changestatus");
		filter.addAction("item_update");
		this.registerReceiver(_mDownloadReceiver, filter);
	}

	/**
	 * 下载广播接收器 处理下载进度、暂停、下载完成、删除下载和状态变更
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Progress updates carry fvid as an int extra. Every other action carries fvid as a
			// CharSequence, cast to String.
			if (intent.getAction().equals("com.gikoo.update")) {

				Bundle bundle = intent.getExtras();
				int percent = bundle.getInt("percent");
				int fvid = bundle.getInt("fvid");

				update(percent, fvid);
			} else if (intent.getAction().equals("pause")) {
				String fvid = (String) intent.getExtras().getCharSequence(
						"fvid");

				pause(fvid);
			} else if (intent.getAction().equals("complete")) {
				// 获取视频的fvid来更新视频的状态
				String fvid = (String) intent.getExtras().getCharSequence(
						"fvid");
				complete(fvid);
			} else if (intent.getAction().equals("remove")) {
				// 获取视频的fvid来来移除视频
				String fvid = (String) intent.getExtras().getCharSequence(
						"fvid");
				remove(fvid);
			} else if (intent.getAction().equals("changestatus")) {
				// 获取视频的fvid来更新视频的状态
				Bundle bundle = intent.getExtras();
				String fvid = (String) bundle.getCharSequence("fvid");
				String status = (String) bundle.getCharSequence("status");
				changeStatus(fvid, status);
			}
		}

		/**
		 * Changes only the first item with a matching fvid. The UPDATE message then reloads the
		 * list from the table, so the stored status is what finally shows.
		 */
		private void changeStatus(String fvid, String status) {
			for (int i = 0; i < _arrayList.size(); i++) {
				if (_arrayList.get(i).fvid.equals(fvid)) {
					_arrayList.get(i).status = status;
					break;
				}
			}
			handler.sendEmptyMessage(UPDATE);
		}

		/**
		 * Removes only the first match and posts a redraw only when something was removed.
		 */
		private void remove(String fvid) {
			for (int i = 0; i < _arrayList.size(); i++) {
				if (_arrayList.get(i).fvid.equals(fvid)) {
					_arrayList.remove(i);
					handler.sendEmptyMessage(FRAM_DATA);
					break;
				}
			}
		}

		/**
		 * Marks the matching item as fully cached (percent 100, completeSize equal to filesize),
		 * which is the status string itemDo requires for local playback.
		 */
		private void complete(String fvid) {
			for (int i = 0; i < _arrayList.size(); i++) {
				DownloadItem item = _arrayList.get(i);
				if (item.fvid.equals(fvid)) {
					item.percent = 100;
					item.completeSize = item.filesize;
					item.status = "缓存完成";
					break;
				}
			}
			handler.sendEmptyMessage(FRAM_DATA);
		}

		/**
		 * Sets the paused status string, with its trailing space, in memory only. No message is
		 * posted, so the row changes on the next redraw.
		 */
		private void pause(String fvid) {
			for (int i = 0; i < _arrayList.size(); i++) {
				if (_arrayList.get(i).fvid.equals(fvid)) {
					_arrayList.get(i).status = "暂停 ";
					break;
				}
			}
		}
	}

	/**
	 * Matches the item by comparing its fvid with the decimal text of the int; for example fvid
	 * 123 matches the string "123". CHANGESTATUS is posted even when no item matched.
	 */
	public void update(int percent, int fvid) {
		// 更新_arrayList里的fvid和percent的值
		for (int i = 0; i < _arrayList.size(); i++) {
			if (!_arrayList.get(i).fvid.equals(String.valueOf(fvid)))
				continue;
			DownloadItem item = _arrayList.get(i);
			item.fvid = String.valueOf(fvid);
			item.percent = percent;
			_arrayList.get(i).percent = percent;
			break;
		}
		handler.sendEmptyMessage(CHANGESTATUS);
	}

	private void SetOnClickListener() {
		MyOnClickListener listener = new MyOnClickListener();
		frame.setOnClickListener(listener);
		detail.setOnClickListener(listener);
		back.setOnClickListener(listener);
	}

	/**
	 * The two tab buttons switch pages and colours; back closes the activity.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == frame) {
				pager.setCurrentItem(0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				ShowFrame(_arrayList);
			} else if (v == detail) {
				pager.setCurrentItem(1);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				if (!hasShowDetail) {
					ShowDetail();
				}
			} else if (v == back) {
				finish();
			}

		}

	}

	/**
	 * Rebuilds the adapter from the latest section data plus download items, and stores the
	 * expanded rows in jsonArray so that tap positions map onto them.
	 */
	public void ShowFrame(final ArrayList<DownloadItem> items) {
		final JSONArray allArray = getAllDate();
		jsonArray = allArray;
		Log.v("stemp", "ShowFrame() jsonArray=" + jsonArray + " ,allArray="
				+ allArray);
		adapter = new CourseDetailFrameAdapter(this, allArray, items, handler);
		adapter.notifyDataSetChanged();
		courseList.setAdapter(adapter);
		// The row position indexes jsonArray, which includes the quiz rows that getAllDate
		// inserted.
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.v("stemp", "jsonArray:" + jsonArray.toString());
				Tools.getAPNType(CourseDetailActivity.this);
				itemDo(position);
			}

		});
	}

	/**
	 * 提示用户
	 */
	protected void ShowNetWorkWorn(final int position) {
		// Confirming runs itemDo for the same position; cancelling only closes the dialog.
		MPSAlert2BDialog.Builder localBuilder = new MPSAlert2BDialog.Builder(
				this);
		localBuilder.setTitle(ralrano.core.R.string.course_dialog_tip);
		localBuilder.setMessage(ralrano.core.R.string.course_dialog_net_worn);
		localBuilder.setOnPositiveClickListener(
				ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						itemDo(position);
					}
				});
		localBuilder.setOnNegativeClickListener(
				ralrano.core.R.string.dialog_btn_cancel,
				new MPSAlertInterface.NegativeClickListener() {

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		localBuilder.create().show();
	}

	/**
	 * 每次去掉前两位，直到长度小于10
	 */
	private String getId(String fvid) {
		// Drops two leading characters at a time until fewer than 10 remain: "1234567890ab"
		// becomes "34567890ab", then "567890ab".
		while (fvid.length() >= 10) {
			fvid = fvid.substring(2);
		}
		return fvid;
	}

	/**
	 * 跳转播放活继续学习
	 * 
	 * @param object
	 */
	public void continueLearn(JSONObject object) {
		// Makes the same quiz, PDF, stream or local-play choice as itemDo, but for a given section
		// object instead of a list position.
		if (object != null) {
			if (5 == object.optInt("media_type")) {
				int quziID = object.optInt("quzi_id");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("exam_type", "quzi");
				bundle.putString("exam_id", String.valueOf(quziID));
				bundle.putString("exam_result", String.valueOf(quziID));
				intent.setClass(this, TestDetailOfflineActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				JSONObject section = object.optJSONObject("section");
				Trace.i("课程信息：" + object);
				String vid;
				String videourl;
				String id;
				String objectId = object.optString("object_id");
				id = object.optString("id");
				urlID = objectId + courseId;
				vid = getId(object.optString("id") + objectId);

				videourl = section.optString("url");
				int currentRatio = object.optInt("ratio");
				int media_type = section.optInt("media_type");
				if (1 == media_type) {
					openPDFDocument(id, videourl, currentRatio);
				} else {
					for (int i = 0; i < _arrayList.size(); i++) {
						DownloadItem item = _arrayList.get(i);
						Log.v("mzw", "视频的fvid == " + item.fvid + "||||||" + vid);
						if (item.fvid.equals(vid)) {
							_downloadItem = item;
							break;
						} else {
							_downloadItem = null;
						}
					}
					if (_arrayList.size() == 0)
						_downloadItem = null;
					// 如果没有在线直接播放
					if (_downloadItem == null) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url", videourl);
						bundle.putString("play_type", "2");
						bundle.putString("id", id);
						bundle.putString("urlID", urlID);
						bundle.putInt("current_ratio", currentRatio);
						bundle.putBoolean("from_record", fromRecord);
						bundle.putString("big_cover", bigCover);
						intent.putExtras(bundle);
						intent.setClass(this, ActivityVideoPlayer.class);
						startActivity(intent);
					} else {
						// 如果是未下载
						if (_downloadItem.percent == 0) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", videourl);
							bundle.putString("play_type", "2");
							bundle.putString("id", id);
							bundle.putString("urlID", urlID);
							bundle.putInt("current_ratio", currentRatio);
							bundle.putBoolean("from_record", fromRecord);
							bundle.putString("big_cover", bigCover);
							intent.putExtras(bundle);
							intent.setClass(this, ActivityVideoPlayer.class);
							startActivity(intent);
						} else {
							// 如果文件不存在
							if (!Tools.isFileExist(Tools.getSavePath(_downloadItem.fvid)
									+ _downloadItem.fvid + ".mp4")) {
								showDialog_no(getResources().getString(
										ralrano.core.R.string.filenoexist));
							} else if ("缓存完成".equals(_downloadItem.status)) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("video_url", Tools
										.getSavePath(_downloadItem.fvid)
										+ _downloadItem.fvid + ".mp4");
								bundle.putString("play_type", "1");
								bundle.putString("id", id);
								bundle.putString("urlID", urlID);
								bundle.putInt("current_ratio", currentRatio);
								bundle.putBoolean("from_record", fromRecord);
								bundle.putString("big_cover", bigCover);
								intent.putExtras(bundle);
								intent.setClass(this, ActivityVideoPlayer.class);
								startActivity(intent);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * 提示用户
	 */
	protected void showDialog_no(String noticeString) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.updateTip);
		builder.setMessage(noticeString);
		builder.setOnPositiveClickListener(
				ralrano.core.R.string.confirm,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 得到全部数据
	private JSONArray getAllDate() {
		// Expands the sections into list rows: a section with section.quiz > 0 is followed by a
		// quiz row {media_type 5, quzi_id}. Three sections where only the second has quiz 42
		// become s0, s1, {5, 42}, s2.
		JSONArray allArray = new JSONArray();
		if (array != null) {
			Log.v("stemp", "array != null and array size:" + array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				// Every element must have a "section" object; a missing one makes optJSONObject
				// return null and throws here.
				int quizID = object.optJSONObject("section").optInt("quiz");
				JSONObject quziObject = new JSONObject();
				if (quizID > 0) {
					try {
						quziObject.put("media_type", 5);
						quziObject.put("quzi_id", quizID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					allArray.put(object);
					allArray.put(quziObject);
				} else {
					allArray.put(object);
				}
			}
		} else {
			Log.v("stemp", "array == null");
		}
		return allArray;
	}

	/**
	 * 用于响应用户的不同点击情况
	 * 
	 * @param position
	 */
	private void itemDo(int position) {
		// Row types: media_type 5 opens the offline quiz, section media_type 1 opens a PDF, and
		// anything else is treated as a video.
		JSONObject object = jsonArray.optJSONObject(position);
		String vid;
		String videourl;
		String id;
		if (object == null) {
			Log.v("sample", "item object:" + object);
		} else if (5 == object
				.optInt("media_type")) {
			int quziID = object.optInt("quzi_id");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("exam_type", "quzi");
			bundle.putString("exam_id", String.valueOf(quziID));
			bundle.putString("exam_result", String.valueOf(quziID));
			intent.setClass(this, TestDetailOfflineActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			JSONObject section = object.optJSONObject("section");
			Trace.i("课程信息：" + object);
			String objectId = object.optString("object_id");
			urlID = objectId + courseId;
			id = object.optString("id");
			// The download key is the id and object_id joined and then cut by getId: id "1234" and
			// object_id "567890" give "1234567890", which becomes "34567890".
			vid = getId(object.optString("id") + objectId);
			videourl = section.optString("url");
			int currentRatio = object.optInt("ratio");
			int media_type = section.optInt("media_type");
			if (1 == media_type) {
				openPDFDocument(id, videourl, currentRatio);
			} else {
				// Ends with _downloadItem set to the matching item, or null when no item matched.
				for (int i = 0; i < _arrayList.size(); i++) {
					DownloadItem item = _arrayList.get(i);
					Log.i("mzw", "视频的fvid == " + item.fvid + "||||||" + vid);
					if (item.fvid.equals(vid)) {
						_downloadItem = item;
						break;
					} else {
						_downloadItem = null;
					}
				}
				if (_arrayList.size() == 0)
					_downloadItem = null;
				// 如果没有在线直接播放
				if (_downloadItem == null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("video_url", videourl);
					bundle.putString("play_type", "2");
					bundle.putString("id", id);
					bundle.putString("urlID", urlID);
					bundle.putInt("current_ratio", currentRatio);
					bundle.putBoolean("from_record", fromRecord);
					bundle.putString("big_cover", bigCover);
					intent.putExtras(bundle);
					intent.setClass(this, ActivityVideoPlayer.class);
					startActivity(intent);
				} else {
					// 如果是未下载
					if (_downloadItem.percent == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url", videourl);
						bundle.putString("play_type", "2");
						bundle.putString("id", id);
						bundle.putString("urlID", urlID);
						bundle.putInt("current_ratio", currentRatio);
						bundle.putBoolean("from_record", fromRecord);
						bundle.putString("big_cover", bigCover);
						intent.putExtras(bundle);
						intent.setClass(this, ActivityVideoPlayer.class);
						startActivity(intent);
					} else {
						// 如果文件不存在
						if (!Tools.isFileExist(Tools.getSavePath(_downloadItem.fvid)
								+ _downloadItem.fvid + ".mp4")) {
							showDialog_no(getResources().getString(
									ralrano.core.R.string.filenoexist));
						} else if ("缓存完成".equals(_downloadItem.status)) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url", Tools
									.getSavePath(_downloadItem.fvid)
									+ _downloadItem.fvid + ".mp4");
							bundle.putString("play_type", "1");
							bundle.putString("id", id);
							bundle.putString("urlID", urlID);
							bundle.putInt("current_ratio", currentRatio);
							bundle.putBoolean("from_record", fromRecord);
							bundle.putString("big_cover", bigCover);
							intent.putExtras(bundle);
							intent.setClass(this, ActivityVideoPlayer.class);
							startActivity(intent);
						}

					}
				}

			}
		}

	}

	private void openPDFDocument(final String pdfId, final String baseUrl,
			final int currentRatio) {
		Log.v("sample", "baseUrl:" + baseUrl);
		// An empty URL or id shows the parameter dialog. A cached manlist opens at once. Otherwise
		// the manlist is fetched online and the code falls back to changeURL.
		if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
			PDFOpenHelper.showDialog(this, ralrano.core.R.string.pdf_params_null);
		} else {
			// The manlist JSON is cached per pdfId by saveManlistContent, so a second open needs
			// no network.
			String manlistJsonStr = PDFOpenHelper.getManlistContent(this, pdfId);
			if (GeneralTools.isEmpty(manlistJsonStr)) {
				if (!GeneralTools.isNetworkConnected()) {
					PDFOpenHelper.showDialog(this, ralrano.core.R.string.common_network_disable);
				} else {
					mDialog.show();
					Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							mDialog.dismiss();
							if (response != null) {
								PDFOpenHelper.saveManlistContent(CourseDetailActivity.this,
										pdfId, response.toString());
								PDFManlist manList = GeneralTools.convertJsonToObject(
										response.toString(), PDFManlist.class);
								PDFParams params = new PDFParams(manList, pdfId, 0, true,
										false);
								params.setCurrentRatio(currentRatio);
								PDFOpenHelper.openDocument(CourseDetailActivity.this, params,
										false, null, PDFConfig.Direct.None);
							} else {
								changeURL(pdfId, baseUrl, currentRatio);
							}
						}
					};
					Response.ErrorListener error = new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mDialog.dismiss();
							if (error != null && error.networkResponse != null
									&& error.networkResponse.statusCode == 401) {
								GeneralTools.loginWhenTokenExpired(CourseDetailActivity.this);
							} else {
								changeURL(pdfId, baseUrl, currentRatio);
							}
						}
					};
					// Timeout argument of 5000. A null response, or an error other than 401, falls
					// back to the access-URL and gkp path in changeURL.
					mRequestHelper.getJSONObject4Get(baseUrl + ".manlist?v=2014", 5000,
							false, success, error);
				}
			} else {
				PDFManlist manList = GeneralTools.convertJsonToObject(manlistJsonStr,
						PDFManlist.class);
				PDFParams params = new PDFParams(manList, pdfId, 0, true, false);
				params.setCurrentRatio(currentRatio);
				PDFOpenHelper.openDocument(this, params, false, null, PDFConfig.Direct.None);
			}
		}
	}

	protected void changeURL(final String pdfId, final String url,
			final int currentRatio) {
		// Saved so the asynchronous download callbacks use this pdfId as their preferences key.
		this.pdfId = pdfId;
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, this.getString(ralrano.core.R.string.invalid_url),
					Toast.LENGTH_SHORT).show();
		} else {
			// Asks the host to resolve the raw URL into an access URL; the reply's detail.url is
			// then used by download.
			String url2 = AppConfig.getHost() + "util/accessurl/?url=" + url;
			
			String token = Preferences.getString("token", "");
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.get(CourseDetailActivity.this, url2,
					token, false, false, new IQueryCallback() {

						@Override
						public void callback(String url, Object json,
								AjaxStatus status) {
							if (401 == status.getCode()) {
								GeneralTools
										.loginWhenTokenExpired(CourseDetailActivity.this);
							} else if (json != null) {
								JSONObject ob = (JSONObject) json;
								String link = ob.optJSONObject("detail").optString(
										"url");
								download(link, currentRatio);
							}else{
								// A null reply still calls download with an empty URL, which opens
								// the cached gkp if one exists.
								download("", currentRatio);
							}
						}
					});
		}
	}

	protected void download(final String url, final int currentRatio) {

		if (!TextUtils.isEmpty(url)) {
			// Fetches the .gkp descriptor. A success is cached under pdfId so it can be opened
			// later without network.
			String url2 = url + ".gkp";
			Log.v("tbp", "gkpUrl:" + url2);
			String token = Preferences.getString("token", "");
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.get(CourseDetailActivity.this, url2,
					token, true, true, new IQueryCallback() {

						@Override
						public void callback(String url, Object object,
								AjaxStatus status) {
							Intent intent;
							if (401 == status.getCode()) {
								GeneralTools
										.loginWhenTokenExpired(CourseDetailActivity.this);
							}else
							if (object == null) {
								// On a failed fetch, a previously cached gkp still opens. With no
								// cache, code -101 shows the network-disabled toast and any other
								// code shows the invalid-URL toast.
								String jsonStr = pdfPref.getString(pdfId, "");
								if (!TextUtils.isEmpty(jsonStr)) {
									PDFGkp gkp = new Gson()
											.fromJson(jsonStr, PDFGkp.class);
									intent = new Intent(CourseDetailActivity.this,
											GikooPDFActivity.class);
									intent.putExtra("pdf_id", pdfId);
									intent.putExtra("pdf_gkp", gkp);
									if (fromRecord) {
										intent.putExtra("pdf_update_ratio_flag", false);
									} else {
										intent.putExtra("pdf_update_ratio_flag", true);
									}
									intent.putExtra("pdf_current_ratio", currentRatio);
									intent.putExtra("pdf_water_mark",
											Preferences.getString("account_name", ""));
									startActivity(intent);
								}else if(status.getCode() == -101){
									Toast.makeText(CourseDetailActivity.this, CourseDetailActivity.this.getString(ralrano.core.R.string.common_network_disable), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(CourseDetailActivity.this, CourseDetailActivity.this.getString(ralrano.core.R.string.invalid_url), Toast.LENGTH_SHORT).show();
								}
							} else {
								// Overwrites any earlier cached gkp for this pdfId before opening
								// the viewer.
								pdfPref.edit().putString(pdfId, object.toString()).commit();
								PDFGkp gkp = new Gson().fromJson(object.toString(),
										PDFGkp.class);
								intent = new Intent(CourseDetailActivity.this,
										GikooPDFActivity.class);
								intent.putExtra("pdf_id", pdfId);
								intent.putExtra("pdf_gkp", gkp);
								// Records launched from history open with pdf_update_ratio_flag
								// false; all other launches pass true.
								if (fromRecord) {
									intent.putExtra("pdf_update_ratio_flag", false);
								} else {
									intent.putExtra("pdf_update_ratio_flag", true);
								}
									intent.putExtra("pdf_current_ratio", currentRatio);
								intent.putExtra("pdf_water_mark",
										Preferences.getString("account_name", ""));
								startActivity(intent);
							}
						}
					});
		}else{
			// Without a URL, only a cached gkp can open. This path adds no pdf_water_mark extra.
			String jsonStr = pdfPref.getString(pdfId, "");
			if (!TextUtils.isEmpty(jsonStr)) {
				PDFGkp gkp = new Gson()
						.fromJson(jsonStr, PDFGkp.class);
				Intent intent = new Intent(CourseDetailActivity.this,
						GikooPDFActivity.class);
				intent.putExtra("pdf_id", pdfId);
				intent.putExtra("pdf_gkp", gkp);
				if (fromRecord) {
					intent.putExtra("pdf_update_ratio_flag", false);
				} else {
					intent.putExtra("pdf_update_ratio_flag", true);
				}
			    intent.putExtra("pdf_current_ratio", currentRatio);
				
				startActivity(intent);
			}else{
			
			Toast.makeText(CourseDetailActivity.this, CourseDetailActivity.this.getString(ralrano.core.R.string.common_network_disable), Toast.LENGTH_SHORT).show();
		}
		}
	}

	public void ShowDetail() {
		detailTxt.setText(description);
		// Fetches section descriptions (description=1) for the detail page; the base query matches
		// getNetData except for that flag.
		String url1 = AppConfig.getHost()
				+ "notification/user-task-for-mobile/?type=section&parent="
				+ courseId + "&order=create_time&count=999&description=1";
		String token = Preferences.getString("token", "");
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(context, url1, token, true, true, new IQueryCallback() {

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				Trace.i("mzw", "get the description == " + object);
				JSONObject json = (JSONObject) object;
				if (json != null) {
					desArray = json.optJSONArray("results");
					handler.sendEmptyMessage(INIT_DETAIL);
					// Set only when a reply arrives, so a failed fetch is retried on the next
					// switch to the detail tab.
					hasShowDetail = true;
				}
			}
		});
	}

	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed when the listener is built in InitUI, which happens before initImage sets
		 * tabStep, so it holds 0.
		 */
		int doubleTabStep = tabStep * 2;

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int i) {
			Animation animation = null;
			switch (i) {
			case 0:
				// Moves the cursor back from the second tab. setFillAfter keeps it at the end
				// position, on top of the offset matrix set in initImage.
				animation = new TranslateAnimation(tabStep, 0, 0, 0);
				frame.setTextColor(Color.rgb(228, 147, 12));
				detail.setTextColor(Color.BLACK);
				break;
			case 1:

				pager.setCurrentItem(1);
				animation = new TranslateAnimation(offset, tabStep, 0, 0);
				frame.setTextColor(Color.BLACK);
				detail.setTextColor(Color.rgb(228, 147, 12));
				if (!hasShowDetail) {
					ShowDetail();
				}
				break;
			}
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}

	private void getNetData(boolean showDialog, final String taskId,
			final String courseId, final String accountName) {
		// Asks for up to 999 sections of the course without descriptions. The reply is written to
		// the database through SYNC_DB_ACTION before the list redraws; a 401 status triggers the
		// login flow instead.
		String url1 = AppConfig.getHost()
				+ "notification/user-task-for-mobile/?type=section&parent="
				+ courseId + "&order=create_time&count=999&description=0";

		String token = Preferences.getString("token", "");
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(CourseDetailActivity.this, url1,
				token, showDialog, true, new IQueryCallback() {

					@Override
					public void callback(String url, Object json,
							AjaxStatus status) {
						if (401 == status.getCode()) {
							GeneralTools
									.loginWhenTokenExpired(CourseDetailActivity.this);
						} else if (json != null) {
							// 响应成功且内容不为空，将json字符串存到数据库中，并更新UI
							Log.v("sample", "course json:" + json);
							Message msg = new Message();
							msg.what = SYNC_DB_ACTION;
							Bundle bundle = msg.getData();
							bundle.putString("json", json.toString());
							bundle.putString("taskId", taskId);
							bundle.putString("courseId", courseId);
							handler.sendMessage(msg);
						}
					}
				});

	}

	/**
	 * 用于其他线程通知UI进行刷新操作
	 */
	public void notifyRefreshData() {
		// Safe to call from any thread, since it only posts REFRESH_LIST; the handler then
		// refetches silently using the static course keys.
		handler.sendEmptyMessage(REFRESH_LIST);
	}
}
