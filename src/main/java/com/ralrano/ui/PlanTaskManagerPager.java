/*
 * Shows one plan task at a time, picked from a pop-up menu under the title, with its completed,
 * uncompleted and attachment parts on three ViewPager pages tied to a sliding tab strip. Startup
 * must run initViews, then initListeners, then getAllTaskDatas: the list request fills the menu
 * names and mJsonArr in the same order, then a detail request for the selected index pushes each
 * part to its fragment through that fragment's static listener registry. Fragments can also pull
 * the latest values through the public getters. The menu pages through the server's "next" link,
 * and onRefresh reloads either the whole list or only the current detail.
 */
package com.ralrano.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.PlanTaskManagerPagerAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.components.PlanTaskPopMenu;
import com.ralrano.listeners.PlanTaskAttachmentChangedListener;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.listeners.PlanTaskRefreshListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.PlanTaskAttachmentFragment;
import com.ralrano.ui.fragments.PlanTaskCompletedFragment;
import com.ralrano.ui.fragments.PlanTaskUnCompletedFragment;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTaskManagerPager extends FragmentActivity implements PlanTaskRefreshListener {

    /**
     * Besides logging, this value is the key passed to AppConfig.getRequestHelper, so changing it
     * changes which helper this screen gets.
     */
    public static final String TAG = "RichTaskPager4Manager";

    /**
     * Static registry of refresh listeners; this activity adds itself in initViews, and because
     * the field outlives any instance, onDestroy empties it.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskRefreshListener.class);
    
    private MPSWaitDialog mDialog = null;
    private SlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private TextView mTitle;    
    private ImageView mBack;
    private ImageView mAdd;
    private TextView mContentTitle;
    private TextView mContentTime;
    private TextView mContentText;
    /**
     * Set from the "undone" part of the detail response and set to null by getTaskDetailFailed, so
     * readers of getCurrentUnCompletedData must handle null.
     */
    private JSONArray mUnCompletedJsonArr;
    /**
     * Set from the first "mt_content" entry's "its_works" array, and set to null on a failed
     * detail load.
     */
    private JSONArray mCompletedJsonArr;
    private TextView mTab0;
    private TextView mTab1;
    private TextView mTab2;
    /**
     * Paints are taken once from the tab views; toggling fake bold on them is how the selected tab
     * is marked.
     */
    private TextPaint mTp0;
    private TextPaint mTp1;
    private TextPaint mTp2;
    //popup window
    private List<String> mPopMenuDatas = null;
    /**
     * Built over the same list object as mPopMenuDatas, so edits to that list reach the menu once
     * notifyDataSetChanged is called.
     */
    private PlanTaskPopMenu mPopMenu;
    /**
     * Holds the server's "next" link; optString gives an empty string when the key is missing and
     * the text "null" when it holds JSON null, which is why both are checked before enabling
     * load-more.
     */
    private String mNextUrl;//nextpage
    //requests
    private VolleyRequestHelper mRequestHelper;
    /**
     * Parallel to mPopMenuDatas: entry i here is the task whose name is menu item i, because both
     * are filled from the same results in the same order, both on full load and on load-more.
     */
    private JSONArray mJsonArr = null;
    //attachment
    private String mAttachmentUrl;
    private String mAttachmentIcon;
    //task status
    private int mTaskStatus;
    //current selected menu's index
    private int mCurrentSelectedIdx = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.plantask_pager_manager);
        // initViews must come first, since initListeners uses the views, the pager and the pop-up
        // menu that it creates.
        initViews();
        // The list request that follows shows the wait dialog, and its success handler chains the
        // detail request.
        initListeners();
        //get all task datas
        getAllTaskDatas(true);     
	}

    protected void initViews() {
        // 添加观察者
        listeners.addListener(this);
        // The same helper's cancelRequest is used both by the dialog's cancel action and by
        // onDestroy.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mSlidingTabStrip = (SlidingTabStrip)findViewById(R.id.slidingTabStrip);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mTitle = (TextView)findViewById(R.id.plan_title);//task title
        mBack = (ImageView)findViewById(R.id.plan_back);
        mAdd = (ImageView)findViewById(R.id.plan_add);
        mContentTitle = (TextView)findViewById(R.id.plan_content_title);//task content
        mContentTime = (TextView)findViewById(R.id.plan_content_time);
        mContentText = (TextView)findViewById(R.id.plan_content_text);
        mTab0 = (TextView)findViewById(R.id.plan_tab0);
        mTab1 = (TextView)findViewById(R.id.plan_tab1);
        mTab2 = (TextView)findViewById(R.id.plan_tab2);
        mTp0 = mTab0.getPaint();
        mTp1 = mTab1.getPaint();
        mTp2 = mTab2.getPaint();
        // Counts start at zero until a detail response arrives; the third tab gets no count text.
        mTab0.setText(getResources().getText(ralrano.core.R.string.plantask_completed) + "（0）");
        mTab1.setText(getResources().getText(ralrano.core.R.string.plantask_uncompleted) + "（0）");
        //fragments        
        List<Fragment> views = new ArrayList<Fragment>();
        // List order fixes page indexes: 0 completed, 1 uncompleted, 2 attachment, matching mTab0
        // to mTab2 and the cases in onPageSelected.
        views.add(new PlanTaskCompletedFragment());
        views.add(new PlanTaskUnCompletedFragment());
        views.add(new PlanTaskAttachmentFragment());
        FragmentPagerAdapter adapter = new PlanTaskManagerPagerAdapter(getSupportFragmentManager(), views);        
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0); 
        // Page 0 is bolded by hand because onPageSelected fires only when the page changes, not
        // for the initial item.
        mTp0.setFakeBoldText(true);
        mPopMenuDatas = new ArrayList<String>();
        mPopMenu = new PlanTaskPopMenu(this, mPopMenuDatas);
        mPopMenu.setOnSelectedListener(new PlanTaskPopMenu.OnSelectedListener() {
             @Override
             public void onSelected(int position, String item) {
                 // Picking the entry that is already selected does nothing, so no duplicate detail
                 // request is sent.
                 if(position != mCurrentSelectedIdx) {
                     try {                         
                         mCurrentSelectedIdx = position;
                         mPopMenu.notifyDataSetChanged(mCurrentSelectedIdx);
                         mTitle.setText(mPopMenuDatas.get(mCurrentSelectedIdx));
                         // Sends the detail request for the newly selected index, which reads the
                         // id from mJsonArr at that position.
                         getTaskDetailDatas(true);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
             }
        });
        mPopMenu.setOnLoadMoreListener(new PlanTaskPopMenu.OnLoadMoreListener() {
             @Override
             public void onLoadMore() {
                 loadMoreTaskDatas();
             }
        });
        // Restores the pull-down arrow whenever the menu closes; the title click handler swaps in
        // the pull-up arrow when it opens.
        mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.plantask_pulldown);
                // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set
                // to the drawable's minimum size first.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, rightDrawable, null);
            }
        });
    }

    /**
     * Depends on the views, pager and menu created in initViews.
     */
    protected void initListeners() {
        // 添加SlidingTabStrip的滑动Drawable的颜色
        mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.sliding_tab_cursor));
        //关联ViewPager
        mSlidingTabStrip.setViewPager(mViewPager);
        // 监听ViewPager页发生变化时调用
        mSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab paint is bold for each of the three pages; any other position
                // leaves the paints unchanged.
                if(position == 0) {
                    mTp0.setFakeBoldText(true);
                    mTp1.setFakeBoldText(false);
                    mTp2.setFakeBoldText(false);
                }else if(position == 1) {
                    mTp0.setFakeBoldText(false);
                    mTp1.setFakeBoldText(true);
                    mTp2.setFakeBoldText(false);
                }else if(position == 2) {
                    mTp0.setFakeBoldText(false);
                    mTp1.setFakeBoldText(false);
                    mTp2.setFakeBoldText(true);
                }
            }
        });
        mTitle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                 
                 // Centers the menu under the title: a 400 px title and a 300 px menu give 200 -
                 // 150 = 50 px to the right of the title's left edge.
                 int xOffsetInPixels = mTitle.getWidth()/2 - mPopMenu.getWidth()/2;// how many pixels the pop-up should be offset from the view’s x coordinate
                 if (mPopMenu != null) { 
                     Drawable rightDrawable = getResources().getDrawable(R.drawable.plantask_pullup);
                     rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                     mTitle.setCompoundDrawables(null, null, rightDrawable, null);
                     mPopMenu.showAsDropDown(mTitle, xOffsetInPixels, 0);    
                 } 
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the task creation screen; this screen is reloaded only through onRefresh.
                Intent intent = new Intent(PlanTaskManagerPager.this, PlanTaskCreatePager.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Called by the menu's load-more listener; it requests the stored next link and appends the
     * returned tasks to mJsonArr and the menu names, without changing the selection or the shown
     * detail. mJsonArr must already have been set by a full load.
     */
    protected void loadMoreTaskDatas() {
        //success
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                try {
                    if (response != null) {
                        // Replaces the link with the next page's, so each load-more call moves one
                        // page forward.
                        mNextUrl = response.optString("next");
                        JSONArray jsonArr = response.optJSONArray("results"); 
                        int i;
                        if (jsonArr != null && jsonArr.length() > 0) {    
                            for(i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.optJSONObject(i);
                                mJsonArr.put(jsonObj);
                            }
                        }
                        // A response without "results" adds no menu entry and still clears the
                        // loading flag.
                        for (i = 0; jsonArr != null && i < jsonArr.length(); i++) {
                            String name = jsonArr.getJSONObject(i).optString("name");
                            mPopMenuDatas.add(name);
                        }
                        // Redraws with the unchanged selected index, since appended entries go
                        // after the existing ones.
                        mPopMenu.notifyDataSetChanged(mCurrentSelectedIdx);
                        mPopMenu.setLoadingFlag(false);
                        // More pages remain only when the link is non-empty and not the text
                        // "null"; otherwise the menu stops offering load-more.
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mPopMenu.setHasMore(true);
                        } else {
                            mPopMenu.setHasMore(false);
                        }   
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }                                        
            }
        };
        //errorListener
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Clearing the loading flag on error lets the menu ask for the page again.
                mPopMenu.setLoadingFlag(false);
                // A 401 status means the token has expired, so the user is sent to log in again;
                // other errors are silent here.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(PlanTaskManagerPager.this);
                }               
            }
        };
        mRequestHelper.getJSONObject4Get(mNextUrl, 5000, true, success, error);        
    }
    
    /**
     * Loads the full task list from the first page, rebuilds the menu from it, then loads the
     * detail of the selected task; with an empty list it clears the three pages instead.
     */
    protected void getAllTaskDatas(boolean showDialog) {
        if (showDialog && mDialog != null) {
            mDialog.show();
        }
        //success
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Logs the raw response at verbose level under the tag "sample".
                Log.v("sample", "**res:" + response);
                mDialog.dismiss();
                if (response == null) {  
                    MsgHelper.createComplexMsg(PlanTaskManagerPager.this,
                            ralrano.core.R.string.plantask_getdata_failed, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
                } else {
                    try {
                        mNextUrl = response.optString("next");
                        // A response without "results" is treated as an empty list, which then
                        // takes the empty-menu branch below.
                        mJsonArr = response.optJSONArray("results"); 
                        if (mJsonArr == null) {
                            mJsonArr = new JSONArray();
                        }
                        // Clearing before refilling keeps the menu names aligned index for index
                        // with the new mJsonArr.
                        mPopMenuDatas.clear();
                        for (int i = 0; i < mJsonArr.length(); i++) {
                            String name = mJsonArr.getJSONObject(i).optString("name");
                            mPopMenuDatas.add(name);
                        }
                        // Keeps the previous selection when it still exists; for example, index 5
                        // with only 3 tasks returned falls back to 0.
                        if (mCurrentSelectedIdx >= mPopMenuDatas.size()) {
                            mCurrentSelectedIdx = 0;
                        }
                        mPopMenu.notifyDataSetChanged(mCurrentSelectedIdx);
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mPopMenu.setHasMore(true);   
                        } else {
                            mPopMenu.setHasMore(false);
                        }
                        //显示当前选中Menu的数据
                        if (mPopMenuDatas.isEmpty()) {
                            // With no tasks there is no entry to request, so the pages are reset
                            // to empty instead.
                            getTaskDetailFailed();
                        } else {
                            mTitle.setText(mPopMenuDatas.get(mCurrentSelectedIdx));
                            mTitle.setVisibility(View.VISIBLE);
                            // The detail request shows the dialog even when this list load was
                            // started with showDialog false.
                            getTaskDetailDatas(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }   
                }    
            }
        };
        //errorListener
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == 401) {
                    GeneralTools.loginWhenTokenExpired(PlanTaskManagerPager.this);
                } else {
                    MsgHelper.createComplexMsg(PlanTaskManagerPager.this,
                            ralrano.core.R.string.plantask_getdata_failed, AppMsg.STYLE_INFO, 2000, Gravity.TOP).show();
                }                
            }
        };
        // The list always starts from the base plan-task path; later pages come only from
        // mNextUrl.
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_PLAN_TASK, 5000, true, success, error);
    }
    
    /**
     * Requests the detail of the task at mCurrentSelectedIdx in mJsonArr, recording its status
     * first; a null response or an error resets the pages, and a 401 also sends the user to log in
     * again.
     */
    public void getTaskDetailDatas(boolean showDialog) {
        if (showDialog && mDialog != null) {
            mDialog.show();
        }
        try {
            // Status and id come from the list entry, so they reflect the list as last loaded
            // rather than the detail response.
            mTaskStatus = mJsonArr.optJSONObject(mCurrentSelectedIdx).optInt("status");
            String currentSelectId = mJsonArr.optJSONObject(mCurrentSelectedIdx).optString("id");
            //success
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // A null response is handled as a failed load, so the pages are cleared rather
                    // than left showing the previous task.
                    if(response != null){
                        getTaskDetailSuccessed(response);
                    }else {
                        getTaskDetailFailed();
                    }
                }
            };
            //errorListener
            Response.ErrorListener error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    // Pages are cleared before the 401 check, so they are empty even when the user
                    // is sent to log in.
                    getTaskDetailFailed();
                    if (error != null && error.networkResponse != null
                            && error.networkResponse.statusCode == 401) {
                        GeneralTools.loginWhenTokenExpired(PlanTaskManagerPager.this);
                    }
                }
            };
            mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_PLAN_TASK_DETAIL + currentSelectId + "/", 5000, true, success, error);       
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Expects "undone.results" for the uncompleted page and the first entry of "mt_content" for
     * the completed works, attachment link, cover and header texts. Steps run in order inside one
     * try, so when an earlier part is absent the later parts are not updated.
     */
    private void getTaskDetailSuccessed(JSONObject response) {
        try {
            mUnCompletedJsonArr = response.optJSONObject("undone").optJSONArray("results");
            // The tab shows the count in full-width brackets; three undone items give the
            // uncompleted label followed by "（3）".
            mTab1.setText(getResources().getText(ralrano.core.R.string.plantask_uncompleted) + "（" + mUnCompletedJsonArr.length() + "）");
            // When the registry returns no listener the push is skipped, and the fragment can
            // still read the array through getCurrentUnCompletedData.
            PlanTaskDataChangeListener unCompleteListener = (PlanTaskDataChangeListener) PlanTaskUnCompletedFragment.listeners.getListener();
            if (unCompleteListener != null) {
                unCompleteListener.onPlanTaskDataChanged(mUnCompletedJsonArr);
            }
            // Only the first element of "mt_content" is used; the others are ignored.
            JSONObject detailJson = response.optJSONArray("mt_content").optJSONObject(0);
            mCompletedJsonArr = detailJson.optJSONArray("its_works");
            mTab0.setText(getResources().getText(ralrano.core.R.string.plantask_completed) + "（" + mCompletedJsonArr.length() + "）");
            PlanTaskDataChangeListener completeListener = (PlanTaskDataChangeListener) PlanTaskCompletedFragment.listeners.getListener();
            if (completeListener != null) {
                completeListener.onPlanTaskDataChanged(mCompletedJsonArr);
            } 
            // The attachment link and its cover image are stored before notifying, so the getters
            // return the same values the listener receives.
            mAttachmentUrl = detailJson.optString("res_url");
            mAttachmentIcon = detailJson.optString("big_cover");
            PlanTaskAttachmentChangedListener listener = (PlanTaskAttachmentChangedListener) PlanTaskAttachmentFragment.listeners.getListener();
            if (listener != null) {
                listener.onAttachmentChanged(mAttachmentUrl, mAttachmentIcon);
            }
            String name = detailJson.optString("name");
            String createTime = detailJson.optString("create_time");
            String description = detailJson.optString("description");
            mContentTitle.setText(name);
            // The raw create_time text goes through GeneralTools.formatDate before it is shown.
            mContentTime.setText(GeneralTools.formatDate(createTime));
            mContentText.setText(description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Resets the completed and uncompleted arrays and the attachment fields to null, sets both
     * counts back to zero, and sends these values to each fragment listener that is registered.
     */
    private void getTaskDetailFailed() {
        try {
            mUnCompletedJsonArr = null;
            mTab1.setText(getResources().getText(ralrano.core.R.string.plantask_uncompleted) + "（0）");
            PlanTaskDataChangeListener unCompleteListener = (PlanTaskDataChangeListener) PlanTaskUnCompletedFragment.listeners.getListener();
            if (unCompleteListener != null) {
                unCompleteListener.onPlanTaskDataChanged(mUnCompletedJsonArr);
            }
            mCompletedJsonArr = null;
            mTab0.setText(getResources().getText(ralrano.core.R.string.plantask_completed) + "（0）");
            PlanTaskDataChangeListener completeListener = (PlanTaskDataChangeListener) PlanTaskCompletedFragment.listeners.getListener();
            if (completeListener != null) {
                completeListener.onPlanTaskDataChanged(mCompletedJsonArr);
            }  
            mAttachmentUrl = null;
            mAttachmentIcon = null;
            PlanTaskAttachmentChangedListener listener = (PlanTaskAttachmentChangedListener) PlanTaskAttachmentFragment.listeners.getListener();
            if (listener != null) {
                listener.onAttachmentChanged(mAttachmentUrl, mAttachmentIcon);
            }           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Pull-side access for fragments; each getter returns the value from the latest detail load,
     * null before the first load or after a failure.
     */
    public String getCurrentAttachment(){
        return mAttachmentUrl;
    }
    public String getCurrentAttachmentIcon() {
        return mAttachmentIcon;
    }
    public JSONArray getCurrentCompletedData(){
        return mCompletedJsonArr;
    }
    /**
     * Holds 0 until the first detail request has started.
     */
    public int getCurrentTaskStatus(){
        return mTaskStatus;
    }
    public JSONArray getCurrentUnCompletedData(){
        return mUnCompletedJsonArr;
    }
    
    /**
     * Cancels in-flight requests, which keep running while the screen is only paused, and clears
     * the static listener registries of this activity and its three fragments so none of them
     * holds a destroyed instance.
     */
    @Override
    protected void onDestroy() {
        mRequestHelper.cancelRequest();
        listeners.removeAllListeners();
        PlanTaskAttachmentFragment.listeners.removeAllListeners();
        PlanTaskCompletedFragment.listeners.removeAllListeners();
        PlanTaskUnCompletedFragment.listeners.removeAllListeners();
        super.onDestroy();
    }

    @Override
	public void onRefresh(boolean isAll) {
       if(isAll){
           getAllTaskDatas(false);
       }else{
           getTaskDetailDatas(false);
       }
	}
}
