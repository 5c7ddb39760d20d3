/*
 * Shows a pull-to-refresh expandable list filled in memory, with a left menu button and a bottom
 * control bar driven by PoppyViewHelper as the list scrolls. A green footer row appears only when
 * scrolling stops at the last row. Views are built in initViews, which runs from onActivityCreated
 * because getView() must already return the inflated layout. The inner adapter reads groupArray
 * and childArray straight from the fragment, so both lists must be filled before setAdapter.
 * Pulling to refresh starts a background task that waits three seconds and then ends the refresh
 * animation; no data is reloaded.
 */
package com.ralrano.ui.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.components.TaskBottomViewController;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.poppyview.PoppyViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MPSTaskFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ExpandableListView> {
    private List<String> mListData;
    private LayoutInflater mInflater;
    private RelativeLayout mControllView;
    private PullToRefreshExpandableListView mPullRefreshView;
    private ExpandableListView mExpandableListView;
    private ExpandableAdapter adapter;
    private TextView mTitle, moreView, emptyView;
    private ImageView mMenuLeft, mMenuRight;
    private PoppyViewHelper mPoppyViewHelper;
    private int lastVisibleIndex;
    /**
     * Group labels, indexed by group position; the adapter uses that index as the group id and the
     * list size as the group count.
     */
    private List<String> groupArray;
    /**
     * One child list per group, at the same index as groupArray, so both lists must stay the same
     * length for getChildrenCount and getChild to work.
     */
    private List<List<String>> childArray;

    View poppyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the background on the host activity's whole window, not just this fragment's view,
        // and does so before any view is created.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        return inflater.inflate(R.layout.task_fragment2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    protected void initViews() {
        View self = getView();
        mTitle = (TextView) self.findViewById(R.id.task_title);
        mMenuLeft = (ImageView) self.findViewById(R.id.menu_left);
        mMenuRight = (ImageView) self.findViewById(R.id.menu_right);
        mPullRefreshView = (PullToRefreshExpandableListView) self.findViewById(R.id.task_expand_list);
        mExpandableListView = mPullRefreshView.getRefreshableView();
        mPullRefreshView.setOnRefreshListener(this);
        // Built in code and handed to the pull view, which shows it when the adapter reports no
        // items; the height of 100 is in pixels.
        emptyView = new TextView(getActivity());
        emptyView.setText("empty1");
        emptyView.setHeight(100);
        mPullRefreshView.setEmptyView(emptyView);

        mMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof test is already false for null, so the menu opens only when the
                // host is an MPSMainPager.
                if (getActivity() != null && getActivity() instanceof MPSMainPager) {
                    MPSMainPager mps = (MPSMainPager) getActivity();
                    mps.showMenu();
                }
            }
        });

        mInflater = getActivity().getLayoutInflater();
        mControllView = new TaskBottomViewController(getActivity());
        mPoppyViewHelper = new PoppyViewHelper(getActivity());
        poppyView = mInflater.inflate(R.layout.poppyview, null);
        // The helper gets the inner list, the bottom controller to show or hide, and this scroll
        // listener, which receives the list's scroll state changes.
        mPoppyViewHelper.createPoppyViewOnListView(
                mExpandableListView, mControllView,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        switch (scrollState) {
                            case SCROLL_STATE_IDLE:
                                // Runs only when scrolling comes to rest, not during touch scrolls
                                // or flings. The footer counts as a row in getCount(), so it is
                                // shown only when the final row is on screen.
                                if (view.getLastVisiblePosition() == view
                                        .getCount() - 1) {
                                    Log.v("sample", "onScrollStateChanged Bottom");
                                    moreView.setVisibility(View.VISIBLE);
                                } else {
                                    moreView.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }
                });
        // Fills 22 groups: the first has its own label and the other 21 share one label.
        groupArray = new ArrayList<String>();
        childArray = new ArrayList<List<String>>();
        groupArray.add("第一行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        groupArray.add("第二行");
        List<String> tempArray = new ArrayList<String>();
        tempArray.add("第一条");
        tempArray.add("第二条");
        tempArray.add("第三条");
        // Adds the same tempArray instance once per group, so all 22 groups expand to the same
        // three rows, and a change to tempArray shows under every group.
        for (int i = 0; i < groupArray.size(); i++) {
            childArray.add(tempArray);
        }
        adapter = new ExpandableAdapter(getActivity());
        moreView = new TextView(getActivity());
        moreView.setText("footer view");
        moreView.setBackgroundColor(0xFF00FF00);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions; it then stays hidden until the scroll listener finds the bottom.
        mExpandableListView.addFooterView(moreView);
        moreView.setVisibility(View.GONE);
        mExpandableListView.setAdapter(adapter);
    }

    @Override
    public void onRefresh(final PullToRefreshBase<ExpandableListView> refreshView) {
        // Formats the current time with abbreviated date and time and shows it as the pull view's
        // last-updated label.
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Do work to refresh the list here.
        new RefreshThread().execute();
    }

    /**
     * doInBackground sleeps 3000 ms off the UI thread. onPostExecute runs on the UI thread and
     * calls onRefreshComplete, which hides the loading header.
     */
    public class RefreshThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            SystemClock.sleep(3000);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mPullRefreshView.onRefreshComplete();
        }

    }

    public class ExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Used only as the Context for the TextViews that getGenericView creates.
         */
        Activity activity;

        public ExpandableAdapter(Activity act) {
            activity = act;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childArray.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; since hasStableIds returns false, the list does not rely on
            // them staying the same when the data changes.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childArray.get(groupPosition).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // convertView is ignored, so every call builds a fresh TextView through getGenericView
            // rather than reusing rows.
            String string = childArray.get(groupPosition).get(childPosition);

            return getGenericView(string);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupArray.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupArray.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String string = groupArray.get(groupPosition);

            return getGenericView(string);
        }

        /**
         * Builds each group and child row the same way: full width, 64 px high, text centred
         * vertically, with a 36 px left inset. All sizes are raw pixels, not dp.
         */
        public TextView getGenericView(String string) {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);

            TextView text = new TextView(activity);
            text.setLayoutParams(lp);
            // Center the text vertically
            text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
            text.setPadding(36, 0, 0, 0);
            text.setText(string);
            return text;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets clicks on child rows reach the list's child click handling.
            return true;
        }
    }
}
