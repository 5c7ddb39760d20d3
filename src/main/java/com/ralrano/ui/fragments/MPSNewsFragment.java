/*
 * Shows a news feed: a pull-to-refresh list of articles under a header pager that auto-scrolls
 * through up to five headline items. onCreate builds the header and footer views, and
 * onActivityCreated attaches them to the list and loads the first page behind a wait dialog.
 * Pull-to-refresh and onNewsRefresh reload the first page without the dialog, and reaching the
 * list end loads the page named by the last response's next URL. Every response goes through
 * refreshListView, which fills mHeaderDatas and mListDatas in place for the two adapters, while
 * update narrows both lists to one category.
 */
package com.ralrano.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gikoomlp.phone.adapter.NewsListAdapter;
import com.android.galnotec.phone.entity.NewsEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.NewsHeaderAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnNewsRefreshListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.pulltorefresh.library.PullToRefreshBase;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻
 * @ClassName: MPSNewsFragment
 */
public class MPSNewsFragment extends Fragment implements OnNewsRefreshListener, Observer{
    public static final String TAG = "MPSNewsFragment";
    /**
     * Static, so it is shared by every instance of this fragment rather than owned by one.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnNewsRefreshListener.class);
    private LayoutInflater mInflater;

    private ListView 	mListView;   
    
    private NewsListAdapter mListAdapter;    
    private List<NewsEntity> mListDatas;

    private PullToRefreshListView mPullRefreshView;

    private RelativeLayout mHeaderView;   
    private LinearLayout   mFooterView;
    private NewsHeaderAdapter mHeaderAdapter;
	private List<NewsEntity> mHeaderDatas;

    private CirclePageIndicator mPagerIndicator;
    private AutoScrollViewPager mAutoScrollPager;
    
    private LinearLayout		mHeadIndicatorContain;
    private ImageView 			mMenuLeft;
    private TextView			mHeaderTitle;
    private TextView            mNewTitle;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog       mDialog;
    /**
     * Set from each response's "next" field. org.json's optString gives an empty string when the
     * field is absent and "null" when it is JSON null, which is why the last-item check tests
     * both.
     */
    private String              mNextPageUrl;
    /**
     * True only while a load-more request is in flight: the last-item listener sets it and both
     * loadMoreDatas callbacks clear it. A first-page load never sets it.
     */
    private boolean             mIsLoading;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getActivity().getLayoutInflater();
		// Header and footer are built before any view exists because initViews adds them to the
		// list in onActivityCreated.
		initHeaderAndFooterView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mps_news_frame, container, false);
	}    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews calls getView(), so it can only run after onCreateView has returned the
        // layout.
        initViews();
        getAllDatas(true);
    }
    
    private void initViews() {
        if(!AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || !AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {

            listeners.addListener(this);
        }

        mRequestHelper = AppConfig.getRequestHelper(TAG);

        // Cancelling the wait dialog calls cancelRequest on mRequestHelper, so the helper has to
        // be created before the dialog can be cancelled.
        mDialog = new MPSWaitDialog(getActivity(), R.string.aq_wait_msg,
                true, new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });

    	View self = getView();
    	mMenuLeft = (ImageView) self.findViewById(R.id.menu_left);  
    	mPullRefreshView = (PullToRefreshListView) self.findViewById(R.id.pull_refresh_listview);
        mListView = mPullRefreshView.getRefreshableView();
        // refreshListView later removes this header or adds it back, depending on whether a
        // response held any headline items.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);   
        // mListAdapter keeps this same list object, so refreshListView and update change it in
        // place and then notify the adapter.
        mListDatas = new ArrayList<NewsEntity>();
        mListAdapter = new NewsListAdapter(getActivity(), mListDatas, this);

        mListView.setAdapter(mListAdapter);

        mNewTitle = (TextView) self.findViewById(R.id.news_title);
        // Only these four packages replace the title; any other package keeps the text from the
        // layout.
        if(AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {

            mNewTitle.setText(ralrano.core.R.string.gtalk_silder_news);
        } else if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){

            mNewTitle.setText("品牌动态");
        } else if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){

            mNewTitle.setText(ralrano.core.R.string.midh_easyring);
        } else if(AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {

            mNewTitle.setText(ralrano.core.R.string.seagate_silder_news);
        }
    	
    	if (Preferences.getBoolean("is_metro_style", false)) 
    		mMenuLeft.setImageResource(R.drawable.metro_home);
    	else
    		mMenuLeft.setImageResource(R.drawable.titlebar_menu_left);

        // These two packages get the home icon even when the metro preference is off.
        if(AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {

        	mMenuLeft.setImageResource(R.drawable.metro_home);
    	}
        
        mMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PYCF acts only when hosted by PYCF_MainPager. Other packages act only inside
				// MPSMainPager, where metro style returns to the main frame and otherwise the
				// sliding menu opens.
				if (MPSNewsFragment.this.getActivity() != null) { 
                    if(AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {

                        if(MPSNewsFragment.this.getActivity() instanceof PYCF_MainPager) {

                            PYCF_MainPager mmp = (PYCF_MainPager) MPSNewsFragment.this.getActivity();
                            mmp.showMainFrame();
                        }
                    } else {

    					if (MPSNewsFragment.this.getActivity() instanceof MPSMainPager) {
    						MPSMainPager mps = (MPSMainPager)MPSNewsFragment.this.getActivity();
    						if (Preferences.getBoolean("is_metro_style", false)) 
    							mps.showMainFrame();
    						else
    							mps.showMenu();
    					}	    					
                    }
				}
			}
		});
        
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh is ignored while a load-more runs. Otherwise it shows the pager,
                // indicator and container again, since update may have hidden them, and then
                // reloads the first page.
                if(!mIsLoading){

                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                    mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
                    mAutoScrollPager.setVisibility(View.VISIBLE);                       
                    mPagerIndicator.setVisibility(View.VISIBLE);
                    mHeadIndicatorContain.setVisibility(View.VISIBLE);
                    getAllDatas(false);
                }
            }
        });
        
        
        mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                
                // 判断是否还有下一页，没有就隐藏footer
                if (GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl)) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    // 加载更多
                    if(!mIsLoading){
                        // Set before the request so that repeated last-item callbacks during the
                        // load do not send the same page request twice.
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    }
                }
            }
        });

    }


    private void initHeaderAndFooterView() {
    	mFooterView = (LinearLayout)mInflater.inflate(ralrano.core.R.layout.mps_list_footer, null);
    	
		mHeaderView = (RelativeLayout)mInflater.inflate(R.layout.mps_news_frame_header, null);
		mHeaderTitle = (TextView)mHeaderView.findViewById(R.id.header_title);
		mHeadIndicatorContain = (LinearLayout)mHeaderView.findViewById(R.id.head_indicator_contain);
		mAutoScrollPager = (AutoScrollViewPager) mHeaderView.findViewById(R.id.header_view_pager);
        mPagerIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.header_indicator);
        mHeaderDatas = new ArrayList<NewsEntity>();
        // The pager adapter and the indicator both read mHeaderDatas, so the list is changed in
        // place and notifyDataSetChanged follows each change.
        mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas);
        mAutoScrollPager.setAdapter(mHeaderAdapter);
        mPagerIndicator.setViewPager(mAutoScrollPager);
        mAutoScrollPager.setInterval(2000);
        mAutoScrollPager.setSlideBorderMode(2);

		mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
			    if (MPSNewsFragment.this.getActivity() != null) {

			        // 第一页允许滑出菜单，其余页禁止
			        switch (position) {
                    case 0:

                        ((MPSMainPager)MPSNewsFragment.this.getActivity()).getSlidingMenu().setTouchModeAbove(1);
                        break;

                    default:
                        
                        ((MPSMainPager)MPSNewsFragment.this.getActivity()).getSlidingMenu().setTouchModeAbove(0);
                        break;
                    }
                    // The title follows the selected page, which depends on page positions
                    // matching indexes in mHeaderDatas.
                    mHeaderTitle.setText(mHeaderDatas.get(position).getName());
			    }
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});  												
		
		// Both start hidden. The header appears once refreshListView finds headline items. The
		// footer is shown when a load-more starts and hidden when the end is reached with no next
		// page.
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
    	
    	
    }

    /**
     * 获取数据
     */
    private void getAllDatas(boolean showDialog) {
    	
    	// Dismissing first keeps an earlier load's dialog from lingering; a silent reload
    	// (showDialog false) closes it as well.
    	if (mDialog.isShowing()) {
    		mDialog.dismiss();
		}

        if(showDialog) {
        	mDialog.show();
        }
    	        
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
				Log.v("sample", "news:" + response);
                mDialog.dismiss();    
                // Whichever action started the load, the pull-to-refresh indicator is stopped here
                // and in the error callback.
                mPullRefreshView.onRefreshComplete();
                if (null != response) {
                    refreshListView(response, false);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();

                // A 401 sends the user to log in again. Any other failure, including a timeout,
                // which has no networkResponse, shows a toast.
                if (error != null 
                        && error.networkResponse != null 
                        && error.networkResponse.statusCode == 401) {

                    // 401, token 过期，请重新登录
                    GeneralTools.loginWhenTokenExpired(getActivity());
                } else {
                    
                    // 获取数据失败
                    GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_getdata_failed);
                }

            }
        };

        // The first page always comes from the host plus URL_NEWS, whatever mNextPageUrl holds.
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_NEWS, 5000, true, success, error);
    }
    
    private void loadMoreDatas() {

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                mIsLoading = false;
                if (null != response) {
                    refreshListView(response, true);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures other than 401 make no sound or toast. Because mNextPageUrl is
                // unchanged, the next last-item event retries the same page.
                mIsLoading = false;

                if (error != null 
                        && error.networkResponse != null 
                        && error.networkResponse.statusCode == 401) {

                    // 401, token 过期，请重新登录
                    GeneralTools.loginWhenTokenExpired(getActivity());
                } 
            }
        };

        // Requests the next URL from the previous response; refreshListView then replaces it with
        // this response's own "next".
        mRequestHelper.getJSONObject4Get(mNextPageUrl, 5000, true, success, error);
    }

    /**
     * With isMore false both lists are replaced, and with isMore true items are appended.
     * mNextPageUrl is updated even when "results" is missing, while the lists stay as they were.
     * Any exception is printed and skips the remaining steps, including adapter notification.
     */
    private void refreshListView(JSONObject jsonObj, boolean isMore) {

        if (null != jsonObj) {

            try {
                mNextPageUrl = jsonObj.optString("next");
                JSONArray jsonArr = jsonObj.optJSONArray("results");
                if (null != jsonArr) {

                    if(!isMore) {

                        mHeaderDatas.clear();
                        mListDatas.clear();
                    }
                    JSONObject obj;
                    NewsEntity entity;

                    for (int i=0; i<jsonArr.length(); i++) {

                        obj = jsonArr.optJSONObject(i);
                        entity = new NewsEntity();
                        entity.setId(obj.optInt("id"));
                        entity.setCategory(obj.optInt("category"));
                        entity.setCategoryName(obj.optString("category_name"));
                        entity.setNewsAbstract(obj.optString("abstract"));
                        entity.setName(obj.optString("name"));
                        entity.setBigCover(obj.optString("big_cover"));
                        entity.setCreateTime(obj.optString("create_time"));
                        entity.setLastUpdateTime(obj.optString("last_update_time"));
                        // 0: 允许分享， 1: 不允许
                        int shareStr = obj.optInt("share_able");
                        // share_able 0, or a missing field (optInt gives 0), marks the item
                        // shareable; any other number, such as 1, does not.
                        entity.setShareable((shareStr == 0) ? true : false);
                        boolean commentAble = obj.optBoolean("is_comment", false);
                        // 只有 MIDH 包允许评论
                        if(!AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
                            commentAble = false;
                        }
                        entity.setComment(commentAble);
                        entity.setCommentCount(obj.optInt("comment_num", 0));
                        entity.setBrowseCount(obj.optInt("click_times", 0));
                        entity.setPraiseCount(obj.optInt("praise_num", 0));
                        boolean isHeadliner = obj.optBoolean("is_headliner");
                        entity.setHeadliner(isHeadliner);
                        // At most five headline items go to the pager, and later headliners fall
                        // into the list. With isMore the header list is kept, so later pages only
                        // top it up to five. Example: a first page with six headliners and two
                        // other items gives five pager pages and three list rows.
                        if(isHeadliner && mHeaderDatas.size() < 5) {
                            mHeaderDatas.add(entity);
                        } else {
                            mListDatas.add(entity);
                        }
                    }
                    
                    // With no headline items, auto-scroll stops and the header leaves the list.
                    // Otherwise the header is shown, added back if an earlier response removed it,
                    // and titled with the first item.
                    if (mHeaderDatas.size() == 0) {

                        mAutoScrollPager.stopAutoScroll();
                        if (mListView.getHeaderViewsCount() != 0) {
                            mListView.removeHeaderView(mHeaderView);
                        }
                    } else {


                        mHeaderView.setVisibility(View.VISIBLE);
                        if (mListView.getHeaderViewsCount() == 0) {
                            mListView.addHeaderView(mHeaderView);
                        }
                        mHeaderTitle.setText(mHeaderDatas.get(0).getName());                   
                        mAutoScrollPager.startAutoScroll();
                    }
                    
                    // The empty view is attached only when both lists come back empty, and later
                    // responses leave it attached.
                    if (mHeaderDatas.size() == 0 && mListDatas.size() == 0) {
                        View emptyView = getView().findViewById(R.id.news_empty_view);
                        mListView.setEmptyView(emptyView);
                    }
                    
                    mHeaderAdapter.notifyDataSetChanged();
                    mListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
    }

    @Override
    public void onNewsRefresh() {
        // Reloads the first page without the wait dialog, replacing both lists.
        getAllDatas(false);
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending load once the list is gone; while it is only paused a load still
		// ends and clears mIsLoading.
		mRequestHelper.cancelRequest();
		listeners.removeAllListeners();
	}

    @Override
    public void update(Observable observable, Object data) {
        // Keeps only the items in both lists whose category name equals that of the passed
        // NewsEntity; data of any other type is ignored. Filtering works only on items already
        // loaded, and a first-page reload restores the rest.
        if(data instanceof NewsEntity) {

            NewsEntity entity = (NewsEntity)data;
            ArrayList<NewsEntity> filterNews = new ArrayList<NewsEntity>();
            String cateGoryName = entity.getCategoryName();
            
            int i;
            for (i=0; i<mHeaderDatas.size(); i++) {

                NewsEntity temp = mHeaderDatas.get(i);
                if(temp.getCategoryName().equals(cateGoryName)) {

                    filterNews.add(temp);
                }
            }
            
            // With no matching headline items the pager parts are hidden, not removed. A pull
            // refresh makes them visible again.
            if(filterNews.size() == 0) {
                
                mAutoScrollPager.setVisibility(View.GONE);                       
                mPagerIndicator.setVisibility(View.GONE);
                mHeadIndicatorContain.setVisibility(View.GONE);  
            } else {
                
                mAutoScrollPager.setVisibility(View.VISIBLE);                       
                mPagerIndicator.setVisibility(View.VISIBLE);
                mHeadIndicatorContain.setVisibility(View.VISIBLE);    
            }
            
            mHeaderDatas.clear();
            mHeaderDatas.addAll(filterNews);
            mHeaderAdapter.notifyDataSetChanged();
            
            filterNews.clear();
            for (i=0; i<mListDatas.size(); i++) {

                NewsEntity temp = mListDatas.get(i);
                if(temp.getCategoryName().equals(cateGoryName)) {

                    filterNews.add(temp);
                }
            }
            
            mListDatas.clear();
            mListDatas.addAll(filterNews);
            mListAdapter.notifyDataSetChanged();
            mPagerIndicator.notifyDataSetChanged();
            
            // Dropping the next URL ties the filtered view to what is already loaded until a
            // first-page reload sets it again.
            mNextPageUrl = null;
        }
    }
}
