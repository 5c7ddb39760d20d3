/*
 * Builds the dashboard shown inside PYCF_MainPager: a user header, a TEI count and a set of
 * buttons that each open a content fragment in the pager. onActivityCreated adds this fragment to
 * the shared static listeners proxy and then runs initViews, which binds views, fills the name and
 * avatar from Preferences, creates the request helper and sends the TEI count request. onClick
 * maps the tapped view to a tag and a fragment, sets whether the pager's sliding menu can be
 * swiped, and hands the pair to switchContent. The pending request is cancelled in onPause and the
 * proxy is cleared in onDestroy.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.galnotec.phone.fragment.LearnRecordFragment;
import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.gikoomlp.phone.fragment.ZhiLiaoFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.ralrano.ui.fragments.TEIFragment;

import ralrano.core.component.RoundedImageView;

import org.json.JSONObject;

public class PYCF_MainFragment extends Fragment implements View.OnClickListener, OnLogoutListener, OnChangeHeadListener {

	public static final String TAG = "PYCF_MainFragment";
	
	private String mShowName;
	
	private RoundedImageView mHeader;
	
	private TextView mDefaultHeader;
	
	private TextView mUsername;
	
	private TextView mTei;
	
	private LinearLayout mCourseBtn;
	
	private LinearLayout mNoticeBtn;
	
	private LinearLayout mProductBtn;
	
	private LinearLayout mBoxBtn;
	
	private LinearLayout mZhiliaoBtn;
	
	private LinearLayout mTaskBtn;
	
	private LinearLayout mRecordBtn;
	
	private LinearLayout mNewsBtn;
	
	private ImageView mPoweredBy;
	
	private ImageView mMenuBtn;
	
	private static final String TASK_TAG = TaskFragment.TAG;
	
	private static final String COURSE_TAG = TaskFragment.TAG + "_course";
	
	private static final String NOTICE_TAG = TaskFragment.TAG + "_notice";
	
	private static final String PRODUCT_TAG = TaskFragment.TAG + "_product";
	
	private static final String BOX_TAG = TaskFragment.TAG + "_box";
	
	private static final String RECORD_TAG = LearnRecordFragment.TAG;
	
	private static final String NEWS_TAG = "MPSNewsFragment";
	
	private static final String ZHILIAO_TAG = ZhiLiaoFragment.TAG;
	
	private static final String TEI_TAG = TEIFragment.TAG;
	
	/**
	 * Static, so one proxy is shared by every instance; it is built for the logout and head-change
	 * listener interfaces, and each instance adds itself in onActivityCreated.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnLogoutListener.class, OnChangeHeadListener.class);
	
	private VolleyRequestHelper mRequestHelper;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so no layout parameters from the container are applied to
		// the root view.
		View view = inflater.inflate(R.layout.pycf_metro_frame, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		listeners.addListener(this);
		initViews();
	}

	private void initViews() {
		View self = getView();
		
		mHeader = (RoundedImageView) self.findViewById(R.id.pycf_header);
		mDefaultHeader = (TextView) self.findViewById(R.id.pycf_default_header);
		
		mUsername = (TextView) self.findViewById(R.id.pycf_username);
		mTei = (TextView) self.findViewById(R.id.pycf_tei);
		
		mCourseBtn = (LinearLayout) self.findViewById(R.id.pycf_course_btn);
		mNoticeBtn = (LinearLayout) self.findViewById(R.id.pycf_notice_btn);
		mProductBtn = (LinearLayout) self.findViewById(R.id.pycf_product_btn);
		mBoxBtn = (LinearLayout) self.findViewById(R.id.pycf_box_btn);
		mZhiliaoBtn = (LinearLayout) self.findViewById(R.id.pycf_zhiliao_btn);
		
		mTaskBtn = (LinearLayout) self.findViewById(R.id.pycf_task_btn);
		mRecordBtn = (LinearLayout) self.findViewById(R.id.pycf_record_btn);
		mNewsBtn = (LinearLayout) self.findViewById(R.id.pycf_news_btn);
		
		mMenuBtn = (ImageView) self.findViewById(R.id.pycf_menu_btn);
		
		mPoweredBy = (ImageView) self.findViewById(R.id.pycf_powered_by);
		
		mHeader.setOnClickListener(this);
		mDefaultHeader.setOnClickListener(this);
		mCourseBtn.setOnClickListener(this);
		mNoticeBtn.setOnClickListener(this);
		mProductBtn.setOnClickListener(this);
		mBoxBtn.setOnClickListener(this);
		mZhiliaoBtn.setOnClickListener(this);
		mTaskBtn.setOnClickListener(this);
		mRecordBtn.setOnClickListener(this);
		mNewsBtn.setOnClickListener(this);
		
		mMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null && getActivity() instanceof PYCF_MainPager) {
					PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
					mmp.showSecondaryMenu();
				}
			}
		});
		
		// With plan permission, the menu button shows and the sliding menu can be swiped; without
		// it, both are off. onClick later sets sliding again for each chosen screen.
		if (getActivity() != null) {
		PYCF_MainPager mps = (PYCF_MainPager) getActivity();
		if (AppConfig.hasPlanPermission()) {
				mMenuBtn.setVisibility(View.VISIBLE);
				mps.getSlidingMenu().setSlidingEnabled(true);
			} else {
				mMenuBtn.setVisibility(View.GONE);
				mps.getSlidingMenu().setSlidingEnabled(false);
			}
		}
		
		mPoweredBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.vendor.example");  
        		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
        		startActivity(it);
			}
		});
		
		String realname = Preferences.getString("real_name", "");
		String accountName = Preferences.getString("account_name", "");
		// Name fallback: real name, else account name, else "#". For example, an empty real name
		// and account "abc" show "abc"; if both are empty, "#" is shown.
		mShowName = !GeneralTools.isEmpty(realname) ? realname : accountName;
		mShowName = GeneralTools.isEmpty(mShowName) ? "#" : mShowName;
		mUsername.setText(mShowName);
		
		String headUrl = Preferences.getString("icon", "");
		// Must come after mShowName is set, because the text placeholder is built from it when no
		// icon URL is stored.
		setUserHeader(headUrl);
		
		// Created before setTeiCount, which sends through this helper; onPause also calls it, so
		// initViews has to have run first.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		setTeiCount();
	}
	
	/**
	 * With a URL, the rounded image shows and loads it, passing the default user icon in all three
	 * image slots; with an empty URL, the text placeholder shows instead, drawn from mShowName,
	 * and the last argument is false only for the YIXIN package.
	 */
	private void setUserHeader(String headUrl) {
		if (!GeneralTools.isEmpty(headUrl)) {
			mHeader.setVisibility(View.VISIBLE);
			mDefaultHeader.setVisibility(View.GONE);
			
			MPSImageLoader.showHttpImage(headUrl, mHeader, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
		} else {
			mHeader.setVisibility(View.GONE);
			mDefaultHeader.setVisibility(View.VISIBLE);
			if (AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())) {
				GeneralTools.showDefaultHeader(mDefaultHeader, mShowName, false);
			} else {
				GeneralTools.showDefaultHeader(mDefaultHeader, mShowName, true);
			}
		}
	}

	@Override
	public void onPause() {
		mRequestHelper.cancelRequest();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears the proxy's registrations when the fragment is destroyed, the counterpart of
		// addListener in onActivityCreated.
		listeners.removeAllListeners();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (getActivity() != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			
			Fragment fragment = null;
			String tag = null;
			
			// Header, course, notice, product, box and task taps remove any fragment already held
			// under the tag and build a new one, so those screens start fresh; zhiliao, record and
			// news reuse the tagged fragment if the manager still holds it. The task-style buttons
			// share TaskFragment and differ only in tag and the static currentType, e.g. product
			// gives TAG+"_product" and "notice_product".
			if (v == mHeader || v == mDefaultHeader) {
				tag = TEI_TAG;
				fragment = fm.findFragmentByTag(TEI_TAG);
				removeFragment(fragment);
				fragment = new TEIFragment();
			} else if (v == mCourseBtn) {
				tag = COURSE_TAG;
				fragment = fm.findFragmentByTag(COURSE_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "course";
			} else if (v == mNoticeBtn) {
				tag = NOTICE_TAG;
				fragment = fm.findFragmentByTag(NOTICE_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "notice";
			} else if (v == mProductBtn) {
				tag = PRODUCT_TAG;
				fragment = fm.findFragmentByTag(PRODUCT_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "notice_product";
			} else if (v == mBoxBtn) {
				tag = BOX_TAG;
				fragment = fm.findFragmentByTag(BOX_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "notice_box";
			} else if (v == mZhiliaoBtn) {
				tag = ZHILIAO_TAG;
				fragment = fm.findFragmentByTag(ZHILIAO_TAG);
				if (fragment == null) {
					fragment = new ZhiLiaoFragment();
				}
			} else if (v == mTaskBtn) {
				tag = TASK_TAG;
				fragment = fm.findFragmentByTag(TASK_TAG);
				removeFragment(fragment);
				fragment = new TaskFragment();
				TaskFragment.currentType = "all";
			} else if (v == mRecordBtn) {
				tag = RECORD_TAG;
				fragment = fm.findFragmentByTag(RECORD_TAG);
				if (fragment == null) {
					fragment = new LearnRecordFragment();
				}
			} else if (v == mNewsBtn) {
				tag = NEWS_TAG;
				fragment = fm.findFragmentByTag(NEWS_TAG);
				if (fragment == null) {
					fragment = new MPSNewsFragment();
				}
			}
			
			PYCF_MainPager mps = (PYCF_MainPager) getActivity();
			// Only the course, notice and task screens leave the menu swipeable. Every other tag
			// turns swiping off, including null when the tapped view matched no branch.
			if (COURSE_TAG.equals(tag) || NOTICE_TAG.equals(tag) || TASK_TAG.equals(tag)) {
				mps.getSlidingMenu().setSlidingEnabled(true);
			} else {
				mps.getSlidingMenu().setSlidingEnabled(false);
			}
			
			// A view that matched no branch leaves fragment null, so nothing is switched and only
			// the sliding state above changes.
			if (fragment != null) {
				switchFragment(fragment, tag);
			}
			
		}
	}
	
	/**
	 * The removal is committed in its own transaction before switchContent receives the
	 * replacement under the same tag.
	 */
	private void removeFragment(Fragment frg) {
		if (frg != null) {
			FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
			tr.remove(frg);
			tr.commit();
		}
	}
	
	private void switchFragment(Fragment fragment, String tag) {
		if (getActivity() != null && getActivity() instanceof PYCF_MainPager) {
			PYCF_MainPager mps = (PYCF_MainPager) getActivity();
			mps.switchContent(fragment, tag);
		}
	}

	/**
	 * On success, the reply's "tei" field is written as text, and optString gives "" when the
	 * field is absent. A 401 status sends the user to log in again through loginWhenTokenExpired;
	 * other errors leave the count unchanged.
	 */
	private void setTeiCount() {
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					String teiCount = response.optString("tei");
					mTei.setText(teiCount);
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
						GeneralTools.loginWhenTokenExpired(getActivity());
					}
				}
			}
		};
		
		String ue_id = Preferences.getString("ue_id", "");
		// The URL is host + URL_TEI + ue_id + '/', so an id of 42 ends in ...42/, and with no
		// stored id the id part is empty.
		String url = AppConfig.getHost() + AppHttpUrls.URL_TEI + ue_id + '/';
		mRequestHelper.getJSONObject4Get(url, 5000, true, success, error);
	}

	@Override
	public void changerHead(String iconUrl) {
		setUserHeader(iconUrl);
	}

	@Override
	public void onLogout() {
		if (getActivity() != null && getActivity() instanceof PYCF_MainPager) {
			PYCF_MainPager mps = (PYCF_MainPager) getActivity();
			mps.finish();
		}
	}
}
