/*
 * Shows uncompleted plan tasks in a pull-to-refresh grid. The first rows come from the host
 * PlanTaskManagerPager's getCurrentUnCompletedData. Later rows arrive through
 * onPlanTaskDataChanged once the fragment has registered on the static listeners proxy, and both
 * paths feed refreshList. A pull loads nothing by itself: it calls onRefresh(false) on the
 * listener held by PlanTaskManagerPager.listeners, and the pull indicator closes only when
 * refreshList next runs.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.PlanTaskUnCompletedAdapter;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.listeners.PlanTaskRefreshListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.ui.PlanTaskManagerPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTaskUnCompletedFragment extends Fragment implements PlanTaskDataChangeListener {
	
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskDataChangeListener.class);
	
	private List<JSONObject> mUnCompletedListDatas;
	
	private PullToRefreshGridView mUnCompletedGridView;
	private PlanTaskUnCompletedAdapter mUnCompletedAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.plantask_uncompleted_frame,null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for data pushes before the grid and backing list exist; refreshList depends on
		// initDatas having created them.
		listeners.addListener(this);
		
		mUnCompletedGridView = (PullToRefreshGridView)getView().findViewById(R.id.plantask_uncompleted_gridview);
		mUnCompletedGridView.setEmptyView(getView().findViewById(R.id.plantask_uncomplete_empty));
		mUnCompletedGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				//获取主界面的监听器
				PlanTaskRefreshListener onRefreshListener = (PlanTaskRefreshListener)PlanTaskManagerPager.listeners.getListener();
				// If no listener is registered, nothing is requested, and the pull indicator stays
				// until refreshList is next called.
				if(onRefreshListener!=null){
					onRefreshListener.onRefresh(false);
				}
			}
		});
		
		initDatas();
	}
	
	protected void initDatas(){
		
		mUnCompletedListDatas=new ArrayList<JSONObject>();
		mUnCompletedAdapter = new PlanTaskUnCompletedAdapter(getActivity(),mUnCompletedListDatas);
		mUnCompletedGridView.setAdapter(mUnCompletedAdapter);
		
		//获取mainpager中补全的数据
		if(getActivity()!=null){
			// The cast requires the host to be a PlanTaskManagerPager; any other activity throws
			// ClassCastException here.
			PlanTaskManagerPager mainPager = (PlanTaskManagerPager)getActivity();
			JSONArray jsonArr = mainPager.getCurrentUnCompletedData();
			refreshList(jsonArr);
		}
	}
	
	@Override
	public void onPlanTaskDataChanged(JSONArray jsonArr) {
		refreshList(jsonArr);
	}

	
	/**
	*@category <刷新内容列表>
	*@param jsonArr
	*/
	
	private void refreshList(JSONArray jsonArr){
		// Always clears first, so a null or empty array empties the grid, whereas the good-task
		// list keeps its rows on null. A non-object element becomes a null row. onRefreshComplete
		// runs on every call, so any data push ends a pull in progress.
		mUnCompletedListDatas.clear();
		if(jsonArr!=null && jsonArr.length()>0){
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				mUnCompletedListDatas.add(jsonObj);			
			}			
		}
		mUnCompletedAdapter.notifyDataSetChanged();
		mUnCompletedGridView.onRefreshComplete();
			
	}



}
