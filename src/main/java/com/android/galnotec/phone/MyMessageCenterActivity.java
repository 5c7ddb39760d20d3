/*
 * Shows three paged tabs of plane messages (question, attention and square), each a ListView
 * filled from GET requests that carry the stored token. onResume and page changes call a
 * first-page loader for the active tab. The loader keeps the raw JSONObject and the next-page URL,
 * parses the response with Gson into that tab's list, and posts a message to the handler, which
 * creates the tab's adapter or refreshes it. Scrolling a list to its footer calls the matching
 * AddData method with the stored next URL, which appends rows. Taps build an AirPlaneGetEntity for
 * AirplaneObtainActivity. A 401 status sends the user to log in.
 */
package com.android.galnotec.phone;

import com.android.gikoomlp.phone.AirplaneObtainActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.android.gikoomlp.phone.adapter.CuntomPagerAdapter;
import com.android.gikoomlp.phone.adapter.MessageAttentionAdapter;
import com.android.gikoomlp.phone.adapter.MessageQuesitonAdapter;
import com.android.gikoomlp.phone.adapter.QuestionTipAdapter;
import com.android.galnotec.phone.entity.AirPlaneGetEntity;
import com.android.galnotec.phone.entity.MyMessageEntity;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.google.gson.Gson;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MyMessageCenterActivity
 * @Description: 我的消息中心
 * 
 */
@SuppressLint("HandlerLeak")
public class MyMessageCenterActivity extends Activity {
	private ImageButton back;
	private ImageButton send;
	private Context context;
	/** 我的问答页面 **/
	private View mQeustion;
	/** 我的关注界面 **/
	private View mAttention;
	/** 广场界面 **/
	private View mSquare;
	private ViewPager pager;
	/**
	 * Tab indices; each also equals its page position in the ViewPager, since pages are added in
	 * this order.
	 */
	private static final int SELECT_ASK = 0;
	private static final int SELECT_ATTENTION = 1;
	private static final int SELECT_SQUARE = 2;
	/**
	 * The tab that must stay checked. The toggle listeners read it to refuse un-checking the
	 * active button.
	 */
	private int mCurrentSelected = SELECT_ASK;
	private LayoutInflater mInflater;
	private ArrayList<View> mViewList;
	private ToggleButton mAskBtn;// 我的问答
	private ToggleButton mAttentionBtn;// 我的关注
	private ToggleButton mSquareBtn;// 广场

	/**
	 * Page index the cursor animation starts from. onPageSelected sets it after each animation; it
	 * starts at 0.
	 */
	int curIndex;
	/**
	 * Cursor x positions in pixels for pages 1 and 2, computed in initImage.
	 */
	int one, two;
	/**
	 * Handler message codes; each makes the handler bind or refresh one tab's adapter.
	 */
	private static final int SHOW_ATTENTION = 0x000;
	private static final int SHOW_SQUARE = 0x001;
	private static final int SHOW_QUESTION = 0x002;

	private ListView questionList;
	private ListView attentionList;
	private ListView squareList;
	private MessageAttentionAdapter attentionAdapter;
	private MessageQuesitonAdapter questionAdapter;
	private QuestionTipAdapter squareAdapter;
	/**
	 * Backing lists handed to the adapters on first bind. Later loads clear or append to the same
	 * list object, so notifyDataSetChanged sees the new rows.
	 */
	private List<AirPlaneGetEntity.AirPlaneResults> squareData;
	private List<MyMessageEntity.Results> attentionData;
	private List<MyMessageEntity.Results> questionData;
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private ImageView cursor;// 动画图片
	/**
	 * An empty next-page string means there are no more pages. The scroll listener then hides the
	 * footer instead of fetching.
	 */
	private View questionFootView;
	private String questionNextPage;
	private View attentionFootView;
	private String attentionNextPage;
	private View squareFootView;
	private String squareNextPage;
	/**
	 * Raw responses. Question and attention taps index into their "results" arrays by row
	 * position, so changeObject extends them with each appended page.
	 */
	private JSONObject questionObject;
	private JSONObject attentionObject;
	private JSONObject squareObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按应用配置设置主题
		setTheme( MPSApplication.instance().getAppConfig().getMsgCenterThemeResId() );
		setContentView(R.layout.activity_my_message_center);
		initUI();
	}

	private void initUI() {

		// initImage uses findViewById, so it needs the content view set in onCreate before initUI
		// runs.
		initImage();

		context = this;
		mInflater = LayoutInflater.from(context);
		mViewList = new ArrayList<View>();

		back = (ImageButton) findViewById(R.id.back);
		send = (ImageButton) findViewById(R.id.to_send);
		mQeustion = mInflater.inflate(R.layout.my_message_center_question, null);
		questionFootView = mInflater.inflate(R.layout.list_foot_fresh_view, null);
		questionList = (ListView) mQeustion.findViewById(R.id.question_list);
		// The footer is added here, before the handler sets any adapter on this list.
		questionList.addFooterView(questionFootView);
		questionList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this fires only once scrolling stops with
					// the footer row visible. For example, with 10 rows plus the footer the count
					// is 11, and position 10 must be the last one visible.
					if (view.getLastVisiblePosition() == view.getCount()-1) {
						if (TextUtils.isEmpty(questionNextPage)) {
							questionFootView.setVisibility(View.GONE);
						}else{
							questionFootView.setVisibility(View.VISIBLE);
							questionAddData(questionNextPage);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Footer taps and responses whose result field equals this marker string are
				// ignored. Otherwise the row position picks the entry in questionObject's
				// "results" array.
				if (!"-2147483648".equals(questionObject
						.optString("result")) && view != questionFootView) {
					JSONArray object = questionObject.optJSONArray("results");
					JSONObject toObtain = object.optJSONObject(position)
							.optJSONObject("plane_info");
					// The single plane_info is wrapped as {"results":[plane]} so Gson parses it
					// into an AirPlaneGetEntity that holds one plane.
					JSONArray array = new JSONArray();
					array.put(toObtain);
					JSONObject jb = new JSONObject();
					try {
						jb.putOpt("results", array);
						Log.v("tbp", "question:" + jb);
						Trace.e(jb.toString());
						AirPlaneGetEntity entity = new Gson().fromJson(
								jb.toString(), AirPlaneGetEntity.class);

						Intent intent = new Intent(
								MyMessageCenterActivity.this,
								AirplaneObtainActivity.class);
						intent.putExtra("air_flutter_plane", entity);
						// Marks the launch as coming from the question (message box) tab.
						intent.putExtra(
								"intent_action_from_airplane_message_box",
								true);
						startActivity(intent);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

			}
		});
		mAskBtn = (ToggleButton) findViewById(R.id.my_question);
		mViewList.add(mQeustion);

		mAttention = mInflater.inflate(R.layout.my_message_center_attention,
				null);
		attentionFootView = mInflater.inflate(R.layout.list_foot_fresh_view, null);
		attentionList = (ListView) mAttention.findViewById(R.id.attention_list);
		attentionList.addFooterView(attentionFootView);
		attentionList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount()-1) {
						if (TextUtils.isEmpty(attentionNextPage)) {
							attentionFootView.setVisibility(View.GONE);
						}else{
							attentionFootView.setVisibility(View.VISIBLE);
							attentionAddData(attentionNextPage);
						}
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!"-2147483648"
						.equals(attentionObject.optString("result")) && view != attentionFootView) {
					JSONArray object = attentionObject.optJSONArray("results");

					// Besides the wrapped plane, the attention path passes the row's id and the
					// message_get flag.
					String attentionId = object.optJSONObject(position)
							.optString("id");
					JSONObject toObtain = object.optJSONObject(position)
							.optJSONObject("plane_info");
					JSONArray array = new JSONArray();
					array.put(toObtain);
					JSONObject jb = new JSONObject();
					try {
						jb.putOpt("results", array);

						AirPlaneGetEntity entity = new Gson().fromJson(
								jb.toString(), AirPlaneGetEntity.class);

						Intent intent = new Intent(
								MyMessageCenterActivity.this,
								AirplaneObtainActivity.class);
						intent.putExtra("air_flutter_plane", entity);
						intent.putExtra(
								"intent_action_from_airplane_message_get",
								true);

						intent.putExtra("air_flutter_plane_get_attention_id",
								attentionId);
						startActivity(intent);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

			}
		});
		mAttentionBtn = (ToggleButton) findViewById(R.id.my_attention);
		mViewList.add(mAttention);

		mSquare = mInflater.inflate(R.layout.my_message_center_square, null);
		squareFootView = mInflater.inflate(R.layout.list_foot_fresh_view, null);
		squareList = (ListView) mSquare.findViewById(R.id.square_list);
		squareList.addFooterView(squareFootView);
		squareList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount()-1) {
						if (TextUtils.isEmpty(squareNextPage)) {
							squareFootView.setVisibility(View.GONE);
						}else{
							squareFootView.setVisibility(View.VISIBLE);
							squareAddData(squareNextPage);
						}
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		squareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the other tabs, this passes the whole first-page square response plus the
				// tapped position, not a single wrapped item. Both source flags are false.
				Intent intent = new Intent(MyMessageCenterActivity.this,AirplaneObtainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				
				// squareObject is set only by ShowSquare, so a tap before that load completes has
				// no response to parse.
				AirPlaneGetEntity entity = new Gson().fromJson(
						squareObject.toString(), AirPlaneGetEntity.class);

				intent.putExtra("air_flutter_plane",entity);
				intent.putExtra(
						"intent_action_from_airplane_message_box",
						false);
				intent.putExtra(
						"intent_action_from_airplane_message_get",
						false);
				startActivity(intent);
			}
		});
		mSquareBtn = (ToggleButton) findViewById(R.id.my_square);
		mViewList.add(mSquare);

		pager = (ViewPager) findViewById(R.id.viewpager);
		// Pages sit at 0 question, 1 attention and 2 square, matching SELECT_ASK, SELECT_ATTENTION
		// and SELECT_SQUARE. The change listener is attached before the adapter and the first
		// setCurrentItem.
		pager.setOnPageChangeListener(new MyOnViewChangeListener());
		pager.setAdapter(new CuntomPagerAdapter(mViewList, context));
		pager.setCurrentItem(0);

		setOnClickListener();
	}

	/**
	 * Loads a further square page from its next URL. It appends to squareData, or adopts the
	 * returned list if none exists yet. squareObject is not touched, so square taps still parse
	 * the first-page response.
	 */
	protected void squareAddData(String next) {


		String token = Preferences.getString("token",
				"");

		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(this, next, token, false, false, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				
				// 因为Token过期导致异常，请求登录
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(MyMessageCenterActivity.this);
				}else {

					if (object != null) {
						
						AirPlaneGetEntity entity2 = new Gson().fromJson(object.toString(),
								AirPlaneGetEntity.class);
						String result = entity2.getResult();
						// With no further page, the footer is made INVISIBLE so it keeps its
						// space; the scroll listener later uses GONE.
						if (TextUtils.isEmpty(entity2.getNext())) {
							squareNextPage = "";
							squareFootView.setVisibility(View.INVISIBLE);
						}else{
							squareNextPage = entity2.getNext();
						}
						// Rows are taken only when the result field is empty. Any other value
						// leaves the list as it was, although the next URL has already been
						// updated.
						if (TextUtils.isEmpty(result)) {
							
							if (squareData == null) {
								squareData = entity2.getResults();
							}else{
								squareData.addAll(entity2.getResults());
							}
							handler.sendEmptyMessage(SHOW_SQUARE);
						}
					}

				}
			}
		});

	}

	/**
	 * Loads a further attention page. The raw page is merged into attentionObject first, so tap
	 * positions keep matching rows. This needs attentionObject from ShowAttention.
	 */
	protected void attentionAddData(String next) {

		String token = Preferences.getString("token",
				"");

		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(this, next, token, false, false, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				
				// 因为Token过期导致异常，请求登录
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(MyMessageCenterActivity.this);
				} else {

					if (json != null) {
						JSONObject object = (JSONObject)json;
						// The return value is unused; changeObject edits attentionObject in place.
						changeObject(object,attentionObject);
						MyMessageEntity entity = new Gson().fromJson(
								json.toString(), MyMessageEntity.class);
						if (TextUtils.isEmpty(entity.getNext())) {
							attentionNextPage = "";
						}else{
							attentionNextPage = entity.getNext();
						}
						String result = entity.getResult();
						if (TextUtils.isEmpty(result)) {
							if (attentionData == null) {
								attentionData = new ArrayList<MyMessageEntity.Results>();
								attentionData.addAll(entity.getResults());
							}else{
								attentionData.addAll(entity.getResults());
							}
							handler.sendEmptyMessage(SHOW_ATTENTION);
						}
					}

				}
			}
		});

	
	}
	/**
	 * Appends each element of object's "results" array to target's "results" array and returns the
	 * same target. For example, a target with 2 entries and a page with 3 ends with 5, in order.
	 * target must already hold a "results" array. A page without one adds nothing.
	 */
	protected JSONObject changeObject(JSONObject object, JSONObject target) {
		JSONArray array = target.optJSONArray("results");
		// 将新一页的结果逐条追加到已有结果之后
		JSONArray added = object.optJSONArray("results");
		if (added != null) {
			for (int i = 0; i < added.length(); i++) {
				array.put(added.opt(i));
			}
		}

		try {
			target.put("results", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return target;
	}

	/**
	 * Loads a further question page. It mirrors attentionAddData: it merges raw JSON into
	 * questionObject, updates questionNextPage, then appends parsed rows and posts SHOW_QUESTION.
	 */
	protected void questionAddData(String next) {


		String token = Preferences.getString("token",
				"");

		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(this, next, token, false, false, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				
				// 因为Token过期导致异常，请求登录
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(MyMessageCenterActivity.this);
				} else {

					if (json != null) {
						JSONObject object = (JSONObject) json;
						changeObject(object,questionObject);
						MyMessageEntity entity = new Gson().fromJson(
								json.toString(), MyMessageEntity.class);
						if (TextUtils.isEmpty(entity.getNext())) {
							questionNextPage = "";
						}else{
							questionNextPage = entity.getNext();
						}
						String result = entity.getResult();
						if (TextUtils.isEmpty(result)) {

							if (questionData == null) {
								questionData = entity.getResults();
								Trace.e(entity.getResults().get(1).getPlane_info().toString());
							}else{
								questionData.addAll(entity.getResults());
							}
							handler.sendEmptyMessage(SHOW_QUESTION);

						}
					}

				}
			}
		});

	}

	/**
	 * Makes the three toggles act as a radio group. Checking one records it in mCurrentSelected,
	 * unchecks the others and moves the pager.
	 */
	private void setOnClickListener() {
		mAskBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mCurrentSelected = SELECT_ASK;
					mAskBtn.setChecked(true);
					mAttentionBtn.setChecked(false);
					mSquareBtn.setChecked(false);
					pager.setCurrentItem(0);
				} else {
					// A user tap that unchecks the active button re-checks it. When another
					// listener unchecks this button, mCurrentSelected has already changed, so
					// nothing happens.
					if (mCurrentSelected == SELECT_ASK) {
						mAskBtn.setChecked(true);
					}
				}

			}
		});

		mAttentionBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// mCurrentSelected is assigned before the other buttons are unchecked, so
					// their listeners see a different selection and do not re-check themselves.
					mCurrentSelected = SELECT_ATTENTION;
					mAskBtn.setChecked(false);
					mAttentionBtn.setChecked(true);
					mSquareBtn.setChecked(false);
					pager.setCurrentItem(1);
				} else {
					if (mCurrentSelected == SELECT_ATTENTION) {
						mAttentionBtn.setChecked(true);
					}
				}

			}
		});

		mSquareBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mCurrentSelected = SELECT_SQUARE;
					mAskBtn.setChecked(false);
					mAttentionBtn.setChecked(false);
					mSquareBtn.setChecked(true);
					// Moving the pager also reaches onPageSelected, which syncs the toggles again
					// and reloads this tab.
					pager.setCurrentItem(2);
				} else {
					if (mCurrentSelected == SELECT_SQUARE) {
						mSquareBtn.setChecked(true);
					}
				}

			}
		});

		MyOnClickListener listener = new MyOnClickListener();
		back.setOnClickListener(listener);
		send.setOnClickListener(listener);

	}

	/**
	 * Centres the cursor bitmap within one third of the screen width and precomputes the tab
	 * positions. For example, with a 720 px screen and a 60 px bitmap, offset is (240 - 60) / 2 =
	 * 90, one is 180 + 60 = 240 and two is 480.
	 */
	private void initImage() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		two = one * 2;// 页卡1 -> 页卡3 偏移量
		// The matrix shifts the drawn image by offset, so the cursor starts under the first tab.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page of the tab whose toggle is checked, so returning to the activity
		// refreshes it. When neither attention nor ask is checked, the square tab loads.
		if (mAttentionBtn.isChecked()) {
			ShowAttention();
		} else if (mAskBtn.isChecked()) {
			initData();
		} else {
			ShowSquare();
		}
		
	}

	/**
	 * Fetches the first question page (type=1) and stores the raw response in questionObject for
	 * row taps.
	 */
	private void initData() {
		String url = AppConfig.getHost() + "social/plane/parking-apron"
				+ "?type=1";

		String token = Preferences.getString("token",
				"");

		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(this, url, token, true, true, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				
				// 因为Token过期导致异常，请求登录
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(MyMessageCenterActivity.this);
				} else {

					if (json != null) {
						questionObject = (JSONObject) json;
						MyMessageEntity entity = new Gson().fromJson(
								json.toString(), MyMessageEntity.class);
						if (TextUtils.isEmpty(entity.getNext())) {
							questionNextPage = "";
						}else{
							questionNextPage = entity.getNext();
						}
						String result = entity.getResult();
						if (TextUtils.isEmpty(result)) {
							if (questionData == null) {
								questionData = entity.getResults();
							}else{
								// The existing list is cleared and refilled rather than replaced,
								// because an adapter may already hold this list object.
								questionData.clear();
								questionData.addAll(entity.getResults());
							}
							handler.sendEmptyMessage(SHOW_QUESTION);

						}
					}

				}
			}
		});

	
	}

	/**
	 * Handles the header buttons; back closes the activity.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == send) {
				Intent intent = new Intent();
			} else if (v == back) {
				finish();
			}

		}

	}

	public class MyOnViewChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Animates the cursor from the previous page's position to the new page's position, checks
		 * the matching toggle and reloads that tab's first page. For example, going from page 0 to
		 * page 1 slides from offset to one, and going from page 2 to page 0 slides from two to 0.
		 */
		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			switch (index) {
			case 0:
				if (curIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);

				} else if (curIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);

				}
				mCurrentSelected = SELECT_ASK;
				mAskBtn.setChecked(true);
				mAttentionBtn.setChecked(false);
				mSquareBtn.setChecked(false);
				initData();
				break;
			case 1:
				pager.setCurrentItem(1);
				if (curIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (curIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				mCurrentSelected = SELECT_ATTENTION;
				mAskBtn.setChecked(false);
				mAttentionBtn.setChecked(true);
				mSquareBtn.setChecked(false);
				ShowAttention();
				break;
			case 2:
				pager.setCurrentItem(2);
				if (curIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (curIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				mCurrentSelected = SELECT_SQUARE;
				mAskBtn.setChecked(false);
				mAttentionBtn.setChecked(false);
				mSquareBtn.setChecked(true);
				ShowSquare();
				break;

			}
			// The index is recorded after the switch, so the next animation starts from this page.
			curIndex = index;
			// With fill-after set, the cursor stays at the end position instead of jumping back to
			// its matrix offset.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}

	/**
	 * Fetches the square list in one request with an empty query and a count of 9999. It keeps the
	 * raw response in squareObject for taps and refills squareData in place.
	 */
	public void ShowSquare() {
		
		String url = AppConfig.getHost() + "social/plane/?q=" + "&count=" + 9999;
		
		String token = Preferences.getString("token",
				"");

		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(this, url, token, true, true, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
								
				// 因为Token过期导致异常，请求登录
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(MyMessageCenterActivity.this);
				}else {
					
					if (json != null) {
						
						squareObject = (JSONObject)json;
						
						AirPlaneGetEntity entity = new Gson().fromJson(json.toString(),
								AirPlaneGetEntity.class);
						String result = entity.getResult();
						if (TextUtils.isEmpty(entity.getNext())) {
							squareNextPage = "";
							squareFootView.setVisibility(View.INVISIBLE);
						}else{
							squareNextPage = entity.getNext();
						}
						if (TextUtils.isEmpty(result)) {

							if (squareData == null) {
								squareData = entity.getResults();
							}else{
								// The list is refilled in place so the adapter, bound to this list
								// object, shows the new rows.
								squareData.clear();
								squareData.addAll(entity.getResults());
							}
							handler.sendEmptyMessage(SHOW_SQUARE);

						}
					}

				}
			}
		});

	
	}
	/**
	 * Fetches the first attention page (type=2). attentionObject is replaced with the fresh
	 * response, so any pages merged earlier are dropped along with the old rows.
	 */
	public void ShowAttention() {
		String url = AppConfig.getHost() + "social/plane/parking-apron"
				+ "?type=2";

		String token = Preferences.getString("token",
				"");

		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(this, url, token, true, true, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
								
				// 因为Token过期导致异常，请求登录
				if (401 == status.getCode()) {
					GeneralTools.loginWhenTokenExpired(MyMessageCenterActivity.this);
				} else {

					if (json != null) {
						attentionObject = (JSONObject) json;
						MyMessageEntity entity = new Gson().fromJson(
								json.toString(), MyMessageEntity.class);
						if (TextUtils.isEmpty(entity.getNext())) {
							attentionNextPage = "";
						}else{
							attentionNextPage = entity.getNext();
						}
						String result = entity.getResult();
						if (TextUtils.isEmpty(result)) {
							// Here the first load copies the rows into a new ArrayList; the
							// question and square loaders keep the list Gson returns.
							if (attentionData == null) {
								attentionData = new ArrayList<MyMessageEntity.Results>();
								attentionData.addAll(entity.getResults());
							}else{
								attentionData.clear();
								attentionData.addAll(entity.getResults());
							}
							handler.sendEmptyMessage(SHOW_ATTENTION);

						}
					}

				}
			}
		});

	}

	/**
	 * Created during construction on the main thread, so messages posted from the request
	 * callbacks touch the views there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_ATTENTION:
				// The first message binds an adapter to the current list. Later messages only
				// notify, which relies on the loaders mutating that same list instead of assigning
				// a new one.
				if (attentionAdapter == null) {
					attentionAdapter = new MessageAttentionAdapter(context,
							attentionData);
					attentionList.setAdapter(attentionAdapter);
				} else {
					attentionAdapter.notifyDataSetChanged();
				}
				break;
			case SHOW_SQUARE:
				if (squareAdapter == null) {
					squareAdapter = new QuestionTipAdapter(context, squareData);
					squareList.setAdapter(squareAdapter);
				} else {
					squareAdapter.notifyDataSetChanged();
				}
				break;
			case SHOW_QUESTION:
				if (questionAdapter == null) {
					questionAdapter = new MessageQuesitonAdapter(context,
							questionData);
					questionList.setAdapter(questionAdapter);
				} else {
					questionAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
}
