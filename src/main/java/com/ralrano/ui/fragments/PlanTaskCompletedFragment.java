/*
 * Lists completed plan task entries, held as JSONObjects, in a pull-to-refresh list. Initial data
 * comes from the host PlanTaskManagerPager, and later updates arrive through the static listeners
 * proxy calling onPlanTaskDataChanged. A pull gesture is passed to the pager's refresh listener,
 * and the refresh indicator ends only when refreshList runs with new data. Tapping an item starts
 * an activity by action string, chosen by the host's current task status.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.PlanTaskCompletedAdapter;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.listeners.PlanTaskRefreshListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.ui.PlanTaskManagerPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTaskCompletedFragment extends Fragment implements
        PlanTaskDataChangeListener {
    private PullToRefreshListView mCompletedList;
    private PlanTaskCompletedAdapter mCompletedAdapter;
    /**
     * The adapter holds this list by reference, so refreshList changes it in place and then
     * notifies the adapter instead of building a new adapter.
     */
    private List<JSONObject> mCompletedListDatas;
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskDataChangeListener.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.plantask_completed_frame, null);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers on the shared static proxy before the list exists; onPlanTaskDataChanged needs
        // mCompletedList and mCompletedAdapter, which initDatas creates later in this method.
        listeners.addListener(this);
        mCompletedList = (PullToRefreshListView) getView().findViewById(R.id.plantask_completed_list);
        mCompletedList.setEmptyView(getView().findViewById(R.id.plantask_complete_empty));
        mCompletedList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Calls onRefresh(false) only when the pager has a registered listener; either
                // way, the indicator ends only when refreshList next runs.
                PlanTaskRefreshListener onRefreshListener = (PlanTaskRefreshListener)
                        PlanTaskManagerPager.listeners.getListener();
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(false);
                }
            }
        });
        initDatas();
    }

    protected void initDatas() {
        mCompletedListDatas = new ArrayList<JSONObject>();
        mCompletedAdapter = new PlanTaskCompletedAdapter(getActivity(), mCompletedListDatas);
        mCompletedList.setAdapter(mCompletedAdapter);
        mCompletedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() != null) {
                    // The host is cast to PlanTaskManagerPager after only a null check.
                    PlanTaskManagerPager mainPager = (PlanTaskManagerPager) getActivity();
                    JSONObject jsonItem = (JSONObject) parent.getItemAtPosition(position);
                    // Status 4 opens the browse action and every other status opens the edit
                    // action; both receive the row's JSON as a string and the current status.
                    if (mainPager.getCurrentTaskStatus() == 4) {
                        Intent intent = new Intent("ralrano.xmz.plantask.comment.broswer");
                        intent.putExtra("edit_json_detail", jsonItem.toString());
                        intent.putExtra("status", mainPager.getCurrentTaskStatus());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent("ralrano.xmz.plantask.comment.edit");
                        intent.putExtra("edit_json_detail", jsonItem.toString());
                        intent.putExtra("status", mainPager.getCurrentTaskStatus());
                        startActivity(intent);
                    }
                }
            }
        });

        // Fills the list once from the host's current data; later changes come only through
        // onPlanTaskDataChanged.
        if (getActivity() != null) {
            PlanTaskManagerPager mainPager = (PlanTaskManagerPager) getActivity();
            JSONArray jsonArr = mainPager.getCurrentCompletedData();
            refreshList(jsonArr);
        }
    }

    @Override
    public void onPlanTaskDataChanged(JSONArray jsonArr) {
        refreshList(jsonArr);
    }

    private void refreshList(JSONArray jsonArr) {
        // Clearing first makes each delivery replace the rows instead of adding to them; a null or
        // empty array leaves the list empty, so the empty view shows.
        mCompletedListDatas.clear();
        if (jsonArr != null && jsonArr.length() > 0) {
            for (int i = 0; i < jsonArr.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, and that null is
                // added as a row.
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                mCompletedListDatas.add(jsonObj);
            }
        }
        mCompletedAdapter.notifyDataSetChanged();
        // Called on every data delivery, including ones not started by a pull, to end any refresh
        // indicator.
        mCompletedList.onRefreshComplete();
    }
}
