/*
 * Drives a tiled home screen: it fills the tiles from cached preferences, opens other fragments in
 * the host activity when tiles are tapped, runs voice input into the search box, and keeps the
 * pending-task count up to date. onActivityCreated wires the views, registers this fragment on the
 * shared static listener proxy and fetches the task count. Later updates come from
 * onTaskCountChanged, the "update_slider" broadcast and the two HTTP callbacks, all of which write
 * into the text views. The host must be an MPSMainPager, because several paths cast getActivity()
 * to it without a check to reach the sliding menu. The Go button's integer tag, set by the search
 * box's remove listener, decides whether a tap toggles the search bar or runs a search.
 */
package com.android.galnotec.phone.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.view.MetroEdit;
import com.android.galnotec.phone.view.ZhiLiaoSearchWindow;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSMainPager;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.ralrano.ui.fragments.TEIFragment;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.RoundedImageView;

import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance handles several roles: click listener for every tile, target for task-count, logout
 * and head-change events from the proxy, and voice recognizer callback. Each callback therefore
 * writes straight into this fragment's views.
 */
public class MetroDefaultFragment extends Fragment implements
												   View.OnClickListener,OnTaskCountChangeListener,VoiceRecognizerListener,OnLogoutListener,OnChangeHeadListener {
	
	private static final String NEWS_TAG = "MPSNewsFragment";

	/**
	 * Application key passed to the recognizer's init in startVoiceRecognizer.
	 */
	private static final String screKey = "YOUR_VOICE_RECOGNIZER_APP_KEY";
	public static final String TAG = MPSMenuFragment.class.getSimpleName();
	/**
	 * Static proxy built for the three listener interfaces this class implements.
	 * onActivityCreated adds this instance and onDestroy calls removeAllListeners on it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskCountChangeListener.class,OnLogoutListener.class,OnChangeHeadListener.class);
	
	private static final String TEI_TAG = TEIFragment.TAG;
	private static final String TASK_TAG = TaskFragment.TAG;
	/**
	 * Each TaskFragment variant gets its own tag by adding a suffix to TaskFragment.TAG. onClick
	 * can then find and remove an earlier instance of one variant without touching the others, and
	 * the same tags decide whether the sliding menu is enabled.
	 */
	private static final String COURSE_TAG = TaskFragment.TAG + "_course";
	private static final String NOTICE_TAG = TaskFragment.TAG + "_notice";
	private static final String EXAM_TAG = TaskFragment.TAG + "_exam";
	private static final String COMMENT_TAG = TaskFragment.TAG + "_comment";
	private static final String SIGN_TAG = TaskFragment.TAG + "_sign";
	private static final String RECORD_TAG = LearnRecordFragment.TAG;
	
	private LinearLayout mSearchNormalView;
	private LinearLayout mSearchSelectView;
	private RoundedImageView mUserHeader;
	private TextView mUsername;
	private TextView mTei;
	private TextView mTaskDes;
	private LinearLayout mTaskView;
	private LinearLayout mHistoryView;
	private LinearLayout mNewsView;
	private LinearLayout mZhiliaoView;
	private MetroEdit mSearchInput;
	private Button mSearchMicrophone;
	private Button mSearchGo;
	private LinearLayout mOfflineView;
	private LinearLayout mNoteView;
	private LinearLayout mChatView;
	private LinearLayout mCourseView;
	private LinearLayout mCommentView;
	private TextView mDefaultHeader;
	private ZhiLiaoSearchWindow searchWindow;
	private LayoutInflater inflater;
	private View searchContentView;
	private View mainLayout;
	private ImageView mExamNewDot;
	private ImageView mNoticNewDot;
	private ImageView mApplyNewDot;
	private ImageView mCourseNewDot;
	private String mShowName;
	//语音识别相关
	private int mInitSucc = 0;
	/**
	 * Single dialog created once in initViews. The microphone tap shows it, its cancel button
	 * cancels recognition, and the Complete record state dismisses it.
	 */
	private MPSAlert1BDialog mRecordDialog;
	private TextView newsLableTv;
	
	/**
	 * Alternate tiles for the midh package layout. initViews shows either mSearchNormalView_Midh
	 * or mSearchNormalView depending on the package.
	 */
	private LinearLayout mSearchNormalView_Midh;
	private LinearLayout mNewsView_Midh;
	private LinearLayout mMicrosell_Midh;
	private LinearLayout mZhiliaoView_Midh;
	/**
	 * Set in initViews and unregistered in onDestroy when non-null.
	 */
	private UpdateSliderReceiver sliderReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.metro_default_ui, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews calls getView() throughout, so it can only run after onCreateView has returned
		// the layout.
		initViews();
		listeners.addListener(this);
		((MPSMainPager)getActivity()).getSlidingMenu().setSlidingEnabled(false);
		// Starts the count request. Its callback replaces the zero task text that initViews sets.
		getAllTaskCount();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every listener from the shared static proxy, so no further count, logout or head
		// events reach this instance.
		listeners.removeAllListeners();
		// The receiver was registered on the activity in initViews, so it is unregistered on the
		// same activity.
		if(sliderReceiver != null) {
			getActivity().unregisterReceiver(sliderReceiver);
		}
	}
	/**
	 * 初始化控件
	 */
	void initViews() {
		// Registered before the view lookups. onReceive runs on the main thread, so it cannot run
		// until initViews has finished assigning mTaskDes and the dot views.
		registerUpdateSliderReceiver();
		//创建全局的录音dialog
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.record_recording);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				// Cancel both closes the dialog and cancels the shared recognizer instance that
				// startVoiceRecognizer started.
				dialog.dismiss();
				VoiceRecognizer.shareInstance().cancel();
			}
		});
		mRecordDialog = builder.create();
		// Anchor view for the search results window in showSearchResults.
		mainLayout = getView().findViewById(R.id.metro_parent_layout);
		mTei = (TextView) getView().findViewById(R.id.metro_tei);
		mUserHeader = (RoundedImageView) getView().findViewById(R.id.metro_user_header);
		mDefaultHeader = (TextView) getView().findViewById(R.id.metro_default_header);
		mUsername = (TextView) getView().findViewById(R.id.metro_user_nickname);
		mTaskView = (LinearLayout) getView().findViewById(R.id.metro_task_ll);
		mTaskDes = (TextView) getView().findViewById(R.id.metro_task_des);
		mHistoryView = (LinearLayout) getView().findViewById(R.id.metro_history_ll);
		mSearchNormalView = (LinearLayout) getView().findViewById(R.id.metro_search_normal_ll);
		mSearchSelectView = (LinearLayout) getView().findViewById(R.id.metro_search_select_ll);
		mNewsView = (LinearLayout) getView().findViewById(R.id.metro_news_ll);
		newsLableTv = (TextView) getView().findViewById(R.id.news_lable_tv);
		mZhiliaoView = (LinearLayout) getView().findViewById(R.id.metro_zhiliao_ll);
		mSearchInput = (MetroEdit) getView().findViewById(R.id.metro_search_input);
		mSearchMicrophone = (Button) getView().findViewById(R.id.metro_search_microphone);
		mSearchGo = (Button) getView().findViewById(R.id.metro_search_go);
		
		mOfflineView = (LinearLayout) getView().findViewById(R.id.metro_offline_ll);
		mNoteView= (LinearLayout) getView().findViewById(R.id.metro_note_ll);
		mChatView = (LinearLayout) getView().findViewById(R.id.metro_chat_ll);
		mCourseView = (LinearLayout) getView().findViewById(R.id.metro_course_ll);
		mCommentView = (LinearLayout) getView().findViewById(R.id.metro_comment_ll);
		
		mExamNewDot =(ImageView) getView().findViewById(R.id.exam_new_dot);
		mNoticNewDot = (ImageView) getView().findViewById(R.id.notice_new_dot);
		mApplyNewDot = (ImageView) getView().findViewById(R.id.sign_new_dot);
		mCourseNewDot = (ImageView) getView().findViewById(R.id.course_new_dot);
		
		mSearchNormalView_Midh = (LinearLayout) getView().findViewById(R.id.metro_search_normal_ll_midh);
		mNewsView_Midh = (LinearLayout) getView().findViewById(R.id.metro_news_ll_midh);
		mMicrosell_Midh = (LinearLayout) getView().findViewById(R.id.metro_microsell_ll_midh);
		mZhiliaoView_Midh = (LinearLayout) getView().findViewById(R.id.metro_zhiliao_ll_midh);
		
		// The midh search bar is shown and the standard one hidden for the midh package, and the
		// reverse otherwise. toggleSearchView still chooses which one to flip by package.
		boolean isMidh = AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE);
		mSearchNormalView_Midh.setVisibility(isMidh ? View.VISIBLE : View.GONE);
		mSearchNormalView.setVisibility(isMidh ? View.GONE : View.VISIBLE);
		// In the midh package the comment tile is also hidden and the news tile gets a different
		// label.
		if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			mCommentView.setVisibility(View.GONE);
			newsLableTv.setText(ralrano.core.R.string.midh_easyring);
		}
		String realname = Preferences.getString("real_name", "");
		String accountName = Preferences.getString("account_name", "");
		// The real name is used when non-empty, otherwise the account name; for example real_name
		// "" and account_name "user01" gives "user01".
		mShowName = !GeneralTools.isEmpty(realname) ? realname : accountName;
		mUsername.setText(mShowName);
		String headUrl = Preferences.getString("icon","");
		// Must follow the mShowName assignment, because the text avatar is taken from mShowName.
		setUserHeader(headUrl);
		mTei.setText(Preferences.getString("tei", ""));
		// Only starts the request. Its callback later writes the raw server value into mTei, over
		// the formatted zero set two lines below.
		HttpActions();
		// Tag 0 makes a Go tap toggle the search bar. The remove listener switches the tag between
		// 0 and 1, and 1 makes a tap run showSearchResults.
		mSearchGo.setTag(0);
		mTei.setText(String.format(getResources().getString(ralrano.core.R.string.metro_tei), "0"));
		mTaskDes.setText(String.format(getResources().getString(ralrano.core.R.string.metro_task_des), "0"));
		
		mSearchInput.setOnRemoveListener(new MetroEdit.OnRemoveListener() {
			@Override
			public void onRemove(boolean remove) {
				// True turns Go into a cancel button with tag 0; false shows "Go" with tag 1.
				if (remove) {
					mSearchGo.setText(ralrano.core.R.string.dialog_btn_cancel);
					mSearchGo.setTag(0);
				} else {
					mSearchGo.setText("Go");
					mSearchGo.setTag(1);
				}
			}
		});
		
		//设置点击事件.
		mUserHeader.setOnClickListener(this);
		mDefaultHeader.setOnClickListener(this);
		mTaskView.setOnClickListener(this);
		mHistoryView.setOnClickListener(this);
		mNewsView.setOnClickListener(this);
		mZhiliaoView.setOnClickListener(this);
		mOfflineView.setOnClickListener(this);
		mNoteView.setOnClickListener(this);
		mChatView.setOnClickListener(this);
		mCourseView.setOnClickListener(this);
		mCommentView.setOnClickListener(this);
		mSearchMicrophone.setOnClickListener(this);
		mSearchGo.setOnClickListener(this);
		mNewsView_Midh.setOnClickListener(this);
		mMicrosell_Midh.setOnClickListener(this);
		mZhiliaoView_Midh.setOnClickListener(this);
	}
	
	/**
	 * Shows the network image when a URL is cached or pushed through changerHead, with the default
	 * icon as the fallback drawable. Otherwise it shows a text avatar of the first letter of
	 * mShowName, upper-cased in the default locale: "user01" gives "U", and an empty name gives
	 * empty text.
	 */
	private void setUserHeader(String headUrl) {
		if(!GeneralTools.isEmpty(headUrl)) {
			mUserHeader.setVisibility(View.VISIBLE);
			mDefaultHeader.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, mUserHeader, R.drawable.user_default_icon, R.drawable.user_default_icon,R.drawable.user_default_icon);
		} else {
			mUserHeader.setVisibility(View.GONE);
			mDefaultHeader.setVisibility(View.VISIBLE);
			mDefaultHeader.setText(GeneralTools.isEmpty(mShowName) ? "" : (""+mShowName.charAt(0)).toUpperCase(Locale.getDefault()));
		}
	}
	/**
	 * Listens for "update_slider" broadcasts, which carry the fresh count and the new-item flags
	 * read by UpdateSliderReceiver.
	 */
	private void registerUpdateSliderReceiver() {
		sliderReceiver = new UpdateSliderReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_slider");
		getActivity().registerReceiver(sliderReceiver, filter);
	}
	/**
	 * Maps each tapped view to a fragment and a tag, sets the host's sliding menu, then hands any
	 * fragment to switchFragment. Task-type tiles remove the existing fragment under their tag and
	 * build a fresh TaskFragment. History and news reuse a fragment found by tag and only create
	 * one when none exists. Taps that toggle search, start voice input or launch another app leave
	 * fragment null, so nothing is switched.
	 */
	@Override
	public void onClick(View v) {
		// Clicks can arrive after detach, when getActivity() is null; in that case nothing
		// happens.
		if (getActivity()!=null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment fragment = null;
			String tag = null;
			if(v == mUserHeader || v== mDefaultHeader) {
				tag = TEI_TAG;
				fragment = fm.findFragmentByTag(tag);
				removeFragment(fragment);
				fragment = new TEIFragment();
			} else if(v == mTaskView) {
				tag = TASK_TAG;
				fragment = fm.findFragmentByTag(tag);
				removeFragment(fragment);
				fragment = new TaskFragment();
				// currentType is a shared static field, set before switchFragment runs; the most
				// recent tile tap decides its value.
				TaskFragment.currentType = "all";
			} else if(v == mHistoryView) {
				tag = RECORD_TAG;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new LearnRecordFragment();
				}
			} else if(v == mNewsView) {
				tag = NEWS_TAG;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new MPSNewsFragment();
				}
				
			} else if(v == mZhiliaoView || v == mZhiliaoView_Midh) {
				toggleSearchView();
			}  else if(v == mOfflineView) {
				tag = SIGN_TAG;
				fragment = fm.findFragmentByTag(tag);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "applysystem";
			} else if(v == mNoteView) {
				tag = EXAM_TAG;
				fragment = fm.findFragmentByTag(tag);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "exam";
			} else if(v == mChatView) {
				tag = NOTICE_TAG;
				fragment = fm.findFragmentByTag(tag);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "notice";
			} else if(v == mCourseView) {
				tag = COURSE_TAG;
				fragment = fm.findFragmentByTag(tag);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "course";
			}else if(v == mSearchMicrophone) {
				// Ignores repeat taps while the dialog is showing, so the recognizer is not
				// started a second time.
				if(mRecordDialog.isShowing()) {
					return;
				}
				startVoiceRecognizer();
				mRecordDialog.show();
			} else if(v == mSearchGo) {
				// initViews sets the tag before any listener is attached, so this unboxing never
				// sees null.
				int tag1 = (Integer)v.getTag();
				if (tag1==0) {
					toggleSearchView();
				} else {
					showSearchResults();
				}
			} else if(v == mNewsView_Midh) {
				tag = NEWS_TAG;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = new MPSNewsFragment();
				}
				
			} else if(v == mMicrosell_Midh) {
				// getLaunchIntentForPackage returns null when the app is not installed. The catch
				// turns any failed start into a toast saying the app is missing.
				Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("cn.infocell.android.cms.lenovommp");
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "你还没有安装微营销", 0).show();
				}
			} else if(v == mCommentView) {
				tag = COMMENT_TAG;
				fragment = fm.findFragmentByTag(tag);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "comment";
			}
			MPSMainPager mps = (MPSMainPager)getActivity();
			// Only the task-type tags can enable the sliding menu, and only with plan permission.
			// Every other tap, including taps that switch nothing, disables it.
			if (COURSE_TAG.equals(tag) || NOTICE_TAG.equals(tag) || EXAM_TAG.equals(tag)
					|| TASK_TAG.equals(tag) || COMMENT_TAG.equals(tag)
					|| SIGN_TAG.equals(tag)) {
				if(AppConfig.hasPlanPermission()){
					mps.getSlidingMenu().setSlidingEnabled(true);
				}else{
					mps.getSlidingMenu().setSlidingEnabled(false);
				}
			} else{
				mps.getSlidingMenu().setSlidingEnabled(false);
			}
			if(fragment != null) {
				switchFragment(fragment,tag);
			}
		}
	}
	/**
	 * Removes the earlier fragment in its own transaction. Because commit is asynchronous, the
	 * removal is queued ahead of the switch that follows in onClick.
	 */
	private void removeFragment(Fragment frg) {
		if(frg == null) {
			return;
		}
		FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
		tr.remove(frg);
		tr.commit();
	}
	
	private void switchFragment(Fragment fragment,String tag) {
		// Checks the type before casting, unlike onClick, so a detached or foreign host is skipped
		// silently.
		if (getActivity() != null && getActivity() instanceof MPSMainPager) {
			MPSMainPager mps = (MPSMainPager) getActivity();
			mps.switchContent(fragment,tag);
		}
	}
	
	/**
	 * Flips the package's normal bar and the shared select bar independently. A bar in the GONE
	 * state becomes VISIBLE, and a bar in any other state, INVISIBLE included, becomes GONE.
	 */
	private void toggleSearchView() {
		if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			int normalVisiblable = mSearchNormalView_Midh.getVisibility();
			int selectVisiblable = mSearchSelectView.getVisibility();
			mSearchNormalView_Midh.setVisibility(normalVisiblable == View.GONE ?  View.VISIBLE : View.GONE);
			mSearchSelectView.setVisibility(selectVisiblable == View.GONE ?  View.VISIBLE : View.GONE);
		} else {
			int normalVisiblable = mSearchNormalView.getVisibility();
			int selectVisiblable = mSearchSelectView.getVisibility();
			mSearchNormalView.setVisibility(normalVisiblable == View.GONE ?  View.VISIBLE : View.GONE);
			mSearchSelectView.setVisibility(selectVisiblable == View.GONE ?  View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Builds a new full-screen window on every search, runs the trimmed input text as the query,
	 * and shows the window anchored to mainLayout.
	 */
	private void showSearchResults() {
		inflater = LayoutInflater.from(getActivity());
		searchContentView = inflater.inflate(R.layout.zhi_liao_search_main, null);
		searchWindow = new ZhiLiaoSearchWindow(getActivity(), searchContentView,
					   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
					   false, null);
		searchWindow.goSearch(mSearchInput.getText().toString().trim());
		searchWindow.show(mainLayout);
	}
	
	/**
	 * Fetches the account record for the cached ue_id with the cached token; ue_id "42" gives the
	 * host followed by "user/account/flat/42/". On a non-null response, the tei field is cached
	 * and shown as it is. optString yields an empty string when the field is missing.
	 */
	private void HttpActions() {
		String ue_id = Preferences.getString("ue_id", "");
		String url = AppConfig.getHost()+"user/account/flat/"+ue_id+"/";
		String token = Preferences.getString("token", "");
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(getActivity(), url, token, false,false, new IQueryCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				if(json != null) {
					String teiCount = ((JSONObject)json).optString("tei");
					Preferences.putString("tei", teiCount);
					mTei.setText(teiCount);
				}
			}
		});
	}
	
	@Override
	public void onLogout() {
		// A logout raised elsewhere closes the whole host activity.
		if (getActivity()!=null && getActivity() instanceof MPSMainPager) {
			MPSMainPager mps = (MPSMainPager) getActivity();
			mps.finish();
		} 
	}
	
	/**
	 * 接收到通知后重新请求所有的数量 请求任务的数量
	 */
	@Override
	public void onTaskCountChanged(int count) {
		// The passed count is ignored; the total is fetched again from the server.
		getAllTaskCount();
		
	}
	
	/**
	 * 获取所有的新的任务的数量
	 */
	private void getAllTaskCount() {
		// count=1 asks for a count response. The callback formats the count into the task text,
		// and optInt gives 0 when the field is missing.
		String url = AppConfig.getHost()+"notification/learner/usertask/ongoing-plan/?count=1";
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(getActivity(), url, AppConfig.getToken(), false, false, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				JSONObject jsonObj = (JSONObject)object;
				if (jsonObj!=null) {
					int count = jsonObj.optInt("count");
					mTaskDes.setText(String.format(getResources().getString(ralrano.core.R.string.metro_task_des), count));
				}
			}
		});
	}
	
	private void startVoiceRecognizer() {
		VoiceRecognizer.shareInstance().setSilentTime(1500);
		// The listener is set before init, so state and result callbacks reach this fragment for
		// this session.
		VoiceRecognizer.shareInstance().setListener(this);
		// A nonzero value from init or start means failure. In that case a toast shows the
		// matching failure message and no recording runs.
		mInitSucc = VoiceRecognizer.shareInstance().init(getActivity(), screKey);
		if (mInitSucc != 0) {
			GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_init_failed);
		} else {
			int startRet = VoiceRecognizer.shareInstance().start();
			if (startRet != 0) {
				GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_start_failed);
			}
		}
	}
	@Override
	public void onGetError(int errorCode) {
		
	}
	
	@Override
	public void onGetResult(VoiceRecognizerResult result) {
		// Joins the recognized words, each with its spaces removed and preceded by CRLF, and adds
		// a trailing CRLF; words "a b" and "c" give "\r\nab\r\nc\r\n". A null result or word list
		// clears the search box instead.
		String mRecognizerResult = "";
		if (result!=null && result.words!=null) {
			int wordSize = result.words.size();
			StringBuilder results = new StringBuilder();
			for (int i=0;i<wordSize;++i) {
				VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word)result.words.get(i);
				if (word!=null && word.text!=null) {
					results.append("\r\n");
					results.append(word.text.replace(" ", ""));
				}
			}
			results.append("\r\n");
			mRecognizerResult = results.toString();
		} 
		mSearchInput.setText(mRecognizerResult);
		// Stops the recognizer once a result has been written, so recording ends after the first
		// result.
		VoiceRecognizer.shareInstance().stop();
	}
	@Override
	public void onVolumeChanged(int volume) {
	
	}
	@Override
	public void onGetVoiceRecordState(VoiceRecordState state) {
		// Start, Complete and Canceling each show a toast. Complete also closes the recording
		// dialog, and Canceled stops the recognizer.
		if (state == VoiceRecordState.Start) {
			GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_recording);
		} else if(state == VoiceRecordState.Complete) {
			GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_analysis);
			mRecordDialog.dismiss();
		} else if(state == VoiceRecordState.Canceling) {
			GeneralTools.showToast(getActivity(), ralrano.core.R.string.record_cancel);
		} else if(state == VoiceRecordState.Canceled) {
			VoiceRecognizer.shareInstance().stop();
		}
	}
	@Override
	public void changerHead(String iconUrl) {
		setUserHeader(iconUrl);
	}
	
	/**
	 * Reads the fresh count and four flags from the broadcast extras. Each true flag makes its dot
	 * INVISIBLE, and a false flag leaves its dot as it was.
	 */
	private class UpdateSliderReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_slider")) {
				Bundle bundle = intent.getExtras();
				//更新待办的item
				mTaskDes.setText(String.format(getResources().getString(ralrano.core.R.string.metro_task_des), ""+bundle.getInt("fresh_num")));
				boolean ifHasApply = bundle.getBoolean("if_has_apply");
				boolean ifHasExam = bundle.getBoolean("if_has_exam");
				boolean ifHasNotice = bundle.getBoolean("if_has_notice");
				boolean ifHasCourse = bundle.getBoolean("if_has_course");
				if (ifHasApply) {
					mApplyNewDot.setVisibility(View.INVISIBLE);
				}
				if(ifHasExam) {
					mExamNewDot.setVisibility(View.INVISIBLE);
				}
				if(ifHasNotice) {
					mNoticNewDot.setVisibility(View.INVISIBLE);
				}
				if(ifHasCourse) {
					mCourseNewDot.setVisibility(View.INVISIBLE);
				}
			}
			
		}
		
	}
	
}
