/*
 * Shows a home screen with the user's avatar, nickname, a TEI value and a task count, plus a
 * search bar that swaps in for one tile. onActivityCreated calls initViews once the view exists.
 * initViews registers a broadcast receiver, binds the views, fills them from Preferences and
 * starts an account request whose reply writes the TEI value back to Preferences and to the
 * screen. The search button's integer tag is kept in step by the edit field's remove listener, and
 * it decides whether a click toggles the search bar or opens a ZhiLiaoSearchWindow with the typed
 * query. onDestroyView unregisters the receiver that initViews registered.
 */
package com.android.gikoomlp.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.galnotec.phone.view.MetroEdit;
import com.android.galnotec.phone.view.ZhiLiaoSearchWindow;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.component.RoundedImageView;

import org.json.JSONObject;

public class MetroRybbabyFragment extends Fragment implements View.OnClickListener {

	private TextView mTei, mUsername;
	private LinearLayout mTaskView, mNewsView, mZhiliaoView, mHistoryView,
			mSearchSelectView;
	private TextView mTaskDes;
	private Button mSearchMicrophone, mSearchGo;
	private MetroEdit mSearchInput;
	private RoundedImageView mUserHeader;
	private ImageView mCourseNewDot, mNoticNewDot, mApplyNewDot, mExamNewDot;

	private LayoutInflater inflater;
	private View searchContentView;
	/**
	 * Replaced on each search, so only the latest window is held.
	 */
	private ZhiLiaoSearchWindow searchWindow;
	private View mainLayout;
	/**
	 * Non-null from initViews until onDestroyView; null means no receiver is currently registered.
	 */
	private UpdateSliderReceiver sliderReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.metro_rybbaby_ui, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because initViews reads getView(), which is only
		// set after onCreateView returns.
		initViews();
	}

	@Override
	public void onDestroyView() {
		if (sliderReceiver != null) {
			// The activity is still attached during onDestroyView, so the receiver is removed from
			// the same context that registered it.
			getActivity().unregisterReceiver(sliderReceiver);
			sliderReceiver = null;
		}
		super.onDestroyView();
	}

	void initViews() {
		registerUpdateSliderReceiver();
		mainLayout = getView().findViewById(R.id.metro_parent_layout);
		mTei = (TextView) getView().findViewById(R.id.metro_tei);
		mUserHeader = (RoundedImageView) getView().findViewById(
				R.id.metro_user_header);
		mUsername = (TextView) getView().findViewById(R.id.metro_user_nickname);
		mTaskView = (LinearLayout) getView().findViewById(R.id.metro_task_ll);
		mTaskDes = (TextView) getView().findViewById(R.id.metro_task_des);
		mHistoryView = (LinearLayout) getView().findViewById(
				R.id.metro_history_ll);
		mSearchSelectView = (LinearLayout) getView().findViewById(
				R.id.metro_search_select_ll);
		mNewsView = (LinearLayout) getView().findViewById(R.id.metro_news_ll);
		mZhiliaoView = (LinearLayout) getView().findViewById(
				R.id.metro_zhiliao_ll);
		mSearchInput = (MetroEdit) getView().findViewById(
				R.id.metro_search_input);
		mSearchMicrophone = (Button) getView().findViewById(
				R.id.metro_search_microphone);
		mSearchGo = (Button) getView().findViewById(R.id.metro_search_go);
		mExamNewDot = (ImageView) getView().findViewById(R.id.exam_new_dot);
		mNoticNewDot = (ImageView) getView().findViewById(R.id.notice_new_dot);
		mApplyNewDot = (ImageView) getView().findViewById(R.id.sign_new_dot);
		mCourseNewDot = (ImageView) getView().findViewById(R.id.course_new_dot);

		// An empty value or the literal text "null" means no avatar was saved, so no image is
		// loaded and the layout's default stays.
		String icon = Preferences.getString("icon", "");
		if (!"".equals(icon) && !"null".equals(icon)) {
			AQuery aQuery = new AQuery(mUserHeader);
			aQuery.image(icon, false, true);
		}
		String nickname = Preferences.getString("account_name", "");
		mUsername.setText(nickname);
		mTei.setText(Preferences.getString("tei", ""));
		// When the reply arrives it replaces the TEI text with "TEI:" plus the server value and
		// saves that value for the next launch.
		HttpActions();

		// Set before the click listener is attached, so the Integer cast in onClick never meets a
		// null tag.
		mSearchGo.setTag(0);//tag为0时点击切换搜索视图，为1时执行搜索
		// Shows a zero placeholder from the format string, replacing the saved value set a few
		// lines above.
		mTei.setText(String.format(
				getResources().getString(ralrano.core.R.string.metro_tei), "0"));
		mTaskDes.setText(String.format(
				getResources().getString(ralrano.core.R.string.metro_task_des), "0"));

		// 文本编辑框的回调监听
		mSearchInput.setOnRemoveListener(new MetroEdit.OnRemoveListener() {
			@Override
			public void onRemove(boolean remove) {
				// The tag always changes together with the label, so a click on the cancel label
				// collapses the search bar and a click on the go label runs the search.
				if (remove) {
					// 文本编辑框无文本时显示取消
					mSearchGo
							.setText(ralrano.core.R.string.dialog_btn_cancel);
					mSearchGo.setTag(0);
				} else {
					mSearchGo
							.setText(ralrano.core.R.string.metro_zhiliao_go);
					mSearchGo.setTag(1);
				}
			}
		});
		mUserHeader.setOnClickListener(this);
		mTaskView.setOnClickListener(this);
		mHistoryView.setOnClickListener(this);
		mNewsView.setOnClickListener(this);
		mZhiliaoView.setOnClickListener(this);
		mSearchMicrophone.setOnClickListener(this);
		mSearchGo.setOnClickListener(this);
		// 主页显示隐藏控制
		if (!MPSApplication.shouldShowModule(0)) {
			// shouldShowModule takes a fixed index per tile, 0 to 3 here; INVISIBLE hides the
			// children but keeps their space, so the other tiles do not shift.
			for (int i = 0; i < mTaskView.getChildCount(); i++) {
				mTaskView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		if (!MPSApplication.shouldShowModule(1)) {
			for (int i = 0; i < mHistoryView.getChildCount(); i++) {
				mHistoryView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		if (!MPSApplication.shouldShowModule(2)) {
			for (int i = 0; i < mNewsView.getChildCount(); i++) {
				mNewsView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		if (!MPSApplication.shouldShowModule(3)) {
			for (int i = 0; i < mZhiliaoView.getChildCount(); i++) {
				mZhiliaoView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	/***
	 * 注册更新任务数的广播接收器
	 */
	private void registerUpdateSliderReceiver(){
		sliderReceiver = new UpdateSliderReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		// Only intents with this exact action reach onReceive, matching the check made there.
		intentFilter.addAction("update_slider");
		// Registered on the activity and unregistered in onDestroyView, so each view has at most
		// one receiver.
		getActivity().registerReceiver(sliderReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.metro_zhiliao_ll:

			toggleSearchView();
			break;

		case R.id.metro_search_go:

			// The tag is always an Integer: initViews sets 0 and the remove listener sets 0 or 1.
			int tag = (Integer) v.getTag();
			if (tag == 0) {

				toggleSearchView();
			} else {

				showSearchResults();
			}
			break;
		}

	}

	private void toggleSearchView() {

		// Each view flips on its own between GONE and VISIBLE, and any other state becomes
		// VISIBLE; with one view GONE and the other VISIBLE, the two swap on every call.
		int normalVisiblable = mZhiliaoView.getVisibility();
		int selectVisiblable = mSearchSelectView.getVisibility();

		mZhiliaoView
				.setVisibility(normalVisiblable == View.GONE ? View.VISIBLE
						: View.GONE);

		mSearchSelectView
				.setVisibility(selectVisiblable == View.GONE ? View.VISIBLE
						: View.GONE);

	}

	/**
	 * 搜索结果显示
	 */
	private void showSearchResults() {

		// A new content view and window are inflated for every search, and earlier windows are not
		// reused.
		inflater = LayoutInflater.from(getActivity());
		searchContentView = inflater.inflate(R.layout.zhi_liao_search_main,
				null);
		searchWindow = new ZhiLiaoSearchWindow(getActivity(),
				searchContentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true, false, null);

		// Surrounding spaces are trimmed, so "  math " is searched as "math".
		searchWindow.goSearch(mSearchInput.getText().toString().trim());

		// Anchored to the parent layout found in initViews.
		searchWindow.show(mainLayout);
	}

	private void HttpActions() {

		String userId = Preferences.getString("ue_id", "");
		// With a user id of 42 the URL is the configured host followed by user/account/flat/42/;
		// an empty id gives user/account/flat//.
		String accountInfoUrl = new StringBuilder().append(AppConfig.getHost())
				.append("user/account/flat/").append(userId).append("/")
				.toString();

		String token = Preferences
				.getString("token", "");
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.get(getActivity(), accountInfoUrl, token, false, false,
				new IQueryCallback() {

					@Override
					public void callback(String url, Object json,
							AjaxStatus status) {
						// A null json leaves the screen and Preferences unchanged.
						if (json != null) {

							JSONObject obj = (JSONObject) json;
							// optString gives an empty string when the key is missing, so only
							// "TEI:" is shown and an empty value is saved.
							String tei_num = obj
									.optString("tei");
							Preferences.putString("tei", tei_num);
							mTei.setText("TEI:" + tei_num);
						}
					}
				});
	}

	/***
	 * 根据通知，更新任务数量
	 */
	private class UpdateSliderReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_slider")) {
				Bundle bundle = intent.getExtras();
				// getInt returns 0 when fresh_num is absent; the count is shown as bare digits,
				// replacing the formatted text set in initViews.
				mTaskDes.setText(""+bundle.getInt("fresh_num"));
			}
		}
	}
}
