/*
 * Lists task categories for the signed-in account and opens YIXIN_TaskActivity for the tapped one.
 * initUI reads the account name and a private preference file, and wires pull-to-refresh, the two
 * menu buttons and item clicks. initListData then shows that account's cached reply at once and
 * requests a fresh list from the server. Each non-null reply is stored back under the account name
 * and, after a name filter, passed to notifyDataChanged, which creates the adapter the first time
 * and updates it after that.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.YIXIN_TaskCategoryAdapter;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.YIXIN_TaskActivity;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class YIXIN_TaskCategoryFragment extends Fragment {
	
	public static final String TAG = YIXIN_TaskCategoryFragment.class.getSimpleName();

	private static final String TASK_SCHEME = "settings";
	
	private static final String TASK_AUTHORITY = "task";
	
	public static final Uri TASK_CENTER_URI = new Uri.Builder().scheme(TASK_SCHEME).authority(TASK_AUTHORITY).build();
	
	private SharedPreferences customTypePref;
	
	private static final String CUSTOM_PREF_NAME = "custom_pref_type_name";
	
	/**
	 * Static, so all instances share one value; initUI sets it again each time, and it is the key
	 * for the cached reply in customTypePref.
	 */
	private static String accountName;
	
	private PullToRefreshListView categoryList;
	
	private ListView mListView;
	
	private ImageView mMenuLeft;
	
	private ImageView mMenuRight;
	
	private YIXIN_TaskCategoryAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.yixin_task_category_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initUI();
		// Must follow initUI, which sets customTypePref, accountName and categoryList that
		// initListData uses.
		initListData();
	}
	
	private void initUI() {
		accountName = Preferences.getString("account_name", "");
		customTypePref = getActivity().getSharedPreferences(CUSTOM_PREF_NAME, Context.MODE_PRIVATE);
		
		categoryList = (PullToRefreshListView) getView().findViewById(R.id.category_list);
		mListView = categoryList.getRefreshableView();
		
		categoryList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time in abbreviated form and is set before
				// the reload starts.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				categoryList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initListData();
			}
		});
		
		mMenuLeft = (ImageView) getView().findViewById(R.id.menu_left);
		mMenuLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null && getActivity() instanceof MPSMainPager) {
					MPSMainPager mmp = (MPSMainPager) getActivity();
					mmp.showMenu();
				}
			}
		});
		
		mMenuRight = (ImageView) getView().findViewById(R.id.menu_right);
		mMenuRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null && getActivity() instanceof MPSMainPager) {
					MPSMainPager mps = (MPSMainPager) getActivity();
					mps.showSecondaryMenu();
				}
			}
		});
		
		// The right menu button and both sliding menus appear only with plan permission. With no
		// host activity, initUI returns here, so item clicks are never wired.
		if (AppConfig.hasPlanPermission()) {
			if (getActivity() == null) return;
			if (getActivity() instanceof MPSMainPager) {
				mMenuRight.setVisibility(View.VISIBLE);
				MPSMainPager mps = (MPSMainPager) getActivity();
				// both side menus
				mps.getSlidingMenu().setMode(2);
			}
		} else {	
			if (getActivity() == null) return;
			if (getActivity() instanceof MPSMainPager) {
				mMenuRight.setVisibility(View.GONE);
				MPSMainPager mps = (MPSMainPager) getActivity();
				// left menu only
				mps.getSlidingMenu().setMode(0);
			}
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Items are the JSONObject entries handed to the adapter; each entry's "name" goes
				// to the task screen as category_type.
				JSONObject object = (JSONObject) parent.getItemAtPosition(position);
				String categoryName = object.optString("name");
				
				Intent intent = new Intent(getActivity(), YIXIN_TaskActivity.class);
				intent.putExtra("category_type", categoryName);
				
				startActivity(intent);
			}
		});
	}

	private void initListData() {
		try {
			// The cached reply is keyed by account name and shown before the network call, so the
			// list fills without waiting for the server.
			String jsonCache = customTypePref.getString(accountName, "");
			if (!TextUtils.isEmpty(jsonCache)) {
				JSONObject object = new JSONObject(jsonCache);
				JSONArray array = object.optJSONArray("results");
				notifyDataChanged(array);
			}
			
			String url = AppConfig.getHost() + "course/category/" + "?content_type=plan&count=100000000";
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.get(getActivity(), url, AppConfig.getToken(), false, false, new IQueryCallback() {
				@Override
				public void callback(String url, Object json, AjaxStatus status) {
					// With a null reply the cache is left as it was.
					categoryList.onRefreshComplete();
					if (json != null) {
						
						// The raw reply is cached before filtering, so the cache path in
						// initListData later shows all of its results, including the entry dropped
						// below.
						customTypePref.edit().putString(accountName, json.toString()).commit();
						
						JSONArray array = ((JSONObject) json).optJSONArray("results");
						if (array == null) return;
						JSONArray lastArray = new JSONArray();
						// A reply without "results" leaves the list as it was.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							// Drops entries whose name equals this fixed literal and keeps the
							// rest in order; for example, three results where the second matches
							// leave two.
							if (!"其他".equals(object.optString("name"))) {
								lastArray.put(object);
							} 
						}
						notifyDataChanged(lastArray);
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyDataChanged(JSONArray array) {
		if (array != null) {
			try {
				// The first data creates the adapter and attaches it, and later calls reuse it. A
				// null array, such as a cached reply without "results", leaves the list unchanged.
				if (adapter == null) {
					adapter = new YIXIN_TaskCategoryAdapter(getActivity(), array);
					mListView.setAdapter(adapter);
				} else {
					adapter.setData(array);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
