/*
 * Popup list of strings, half the screen wide, that reports a tapped row to the selection listener
 * and then closes. Paging works in a cycle. When scrolling stops on the last row, more data is
 * flagged and no load is running, it sets the loading flag and calls the load-more listener. The
 * caller then adds items to the list it passed in, clears the flag with setLoadingFlag and calls
 * notifyDataSetChanged, or calls setHasMore(false) to drop the footer. Visible height is capped at
 * six rows.
 */
package com.ralrano.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import java.util.List;

@SuppressLint("ViewConstructor") public class PlanTaskPopMenu extends PopupWindow {
    private Activity mContext;
    private ListView mPopList;
    private PopListAdapter mListAdapter;
    private List<String> mListItems;
    private OnSelectedListener mOnCheckedListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Guards against repeated load requests. The caller must reset it to false after each load
     * finishes.
     */
    private boolean mIsLoading;
    private View mFootView;
    /**
     * Starts false, so no load-more request fires until the caller calls setHasMore(true).
     */
    private boolean mHasMore;
    /**
     * Starts at 0, so the first row is drawn pressed until the caller changes it.
     */
    private int mCurrentSelectedIdx;
    
    public void setOnSelectedListener(OnSelectedListener onCheckedListener) {
        mOnCheckedListener = onCheckedListener;
    }
    
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }
    
    public void setLoadingFlag(boolean loadingFlag) {
        mIsLoading = loadingFlag;
    }
    
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        // Passing false removes the loading footer for good. Passing true again does not add it
        // back.
        if(!hasMore) {
            mPopList.removeFooterView(mFootView);
        }
    }
    
    /**
     * Updates the highlighted row, redraws the list and recomputes the height cap as the item
     * count grows.
     */
    public void notifyDataSetChanged(int currentSelectedIdx) {
        mCurrentSelectedIdx = currentSelectedIdx;
        mListAdapter.notifyDataSetChanged();
        caculateListViewHeight(mPopList);
    }
    
    public PlanTaskPopMenu(Activity context, List<String> listItems) {
        super(context);
        mContext = context;
        mListItems = listItems;
        
        initWindow();
        initViews();
    }
    
    private void initWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.plantask_popmenu, null);
        setContentView(contentView);
        
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
        setWidth(w/2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent background drawable so only the inflated layout's own styling shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }
    
    private void initViews() {
        mFootView = LayoutInflater.from(mContext).inflate(R.layout.plantask_popmenu_footer, null);
        mPopList = (ListView) getContentView().findViewById(R.id.pop_list);
        // The footer is added as not selectable, so taps on it never reach the item click
        // listener.
        mPopList.addFooterView(mFootView,null,false);
        mListAdapter = new PopListAdapter(mContext, mListItems);
        mPopList.setAdapter(mListAdapter);
        caculateListViewHeight(mPopList);
        mPopList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The count includes the footer while it is attached. For example, 10 items
                    // plus the footer give a count of 11, so the request fires when position 10 is
                    // visible.
                    if (view.getLastVisiblePosition() == view.getCount()-1) {
                        if(mHasMore && !mIsLoading) {
                            if(mOnLoadMoreListener != null) {
                                mIsLoading = true;
                                mOnLoadMoreListener.onLoadMore();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            
        });
        
        mPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is not selectable, so the tapped row is always a string from the
                // list.
                String item = (String) parent.getItemAtPosition(position);
                if(mOnCheckedListener != null) {
                    mOnCheckedListener.onSelected(position, item);
                }
                dismiss();
            }
        });

    }
    
    /**
     * Leaves the height alone for six or fewer rows, counting the footer while it is attached.
     * Otherwise it sets the height to six rows plus five dividers. For example, 48-pixel rows with
     * 1-pixel dividers give 6*48+5 = 293 pixels.
     */
    private void caculateListViewHeight(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null || listAdapter.getCount() <= 6) {
                return;
            }
            
            // limit the visible height to the first 6 items
            int maxHeigth = 0;
            int len = 6;
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // A zero spec on both axes means unspecified, so each row reports its natural
                // height.
                listItem.measure(0, 0); 
                maxHeigth += listItem.getMeasuredHeight(); 
            }
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = maxHeigth + listView.getDividerHeight() * (len - 1);
            listView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    class PopListAdapter extends ArrayAdapter<String> {
        
        public PopListAdapter(Context context , List<String> listData) {
            super(context, 0, listData);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String itemName = getItem(position);
            ViewHolder holdler;
            // Inflates a row once and caches its TextView in the tag. Recycled rows reuse the
            // cached holder.
            if(convertView == null) {
                holdler = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.plantask_popmenu_item, null);
                holdler.itemName = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(holdler);
            } else {
                holdler = (ViewHolder) convertView.getTag();
            }
            holdler.itemName.setText(itemName);
            // Forces the pressed state on the selected row and clears it on all others, since
            // recycled views keep their old state.
            if(position == mCurrentSelectedIdx) {
                holdler.itemName.setPressed(true);
            } else {
                holdler.itemName.setPressed(false);
            }
            return convertView;
        }
        
        class ViewHolder{
            TextView itemName;
        }
    }
    
    public interface OnSelectedListener {
        public void onSelected(int position, String item);
    }
    
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

}
