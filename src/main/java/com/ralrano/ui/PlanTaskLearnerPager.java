/*
 * Shows one plan task to a learner: it reads a serialized LearnRecordEntity.Results from the
 * launching intent, fills the header text, and hosts a two-page ViewPager with a "good works"
 * fragment and an attachment fragment under a SlidingTabStrip. onCreate copies fields from the
 * first content entry and picks edit or browse mode from the intent action. It then calls
 * initViews, initListeners and initDatas in that order, because the listeners and the request use
 * the views and request helper that initViews creates. initDatas fetches the task's works and
 * attachment over Volley and passes the results to the fragments through static listener holders
 * on the fragment classes.
 */
package com.ralrano.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.PlanTaskManagerPagerAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.PlanTaskAttachmentChangedListener;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.PlanTaskAttachmentFragment;
import com.ralrano.ui.fragments.PlanTaskGoodFragment;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared onClick handles the back, refresh, do-work and see-work views by comparing the
 * clicked view with each stored reference.
 */
public class PlanTaskLearnerPager extends FragmentActivity implements View.OnClickListener {
    public static final String TAG = "PlanTaskLeanerPager";

    private SlidingTabStrip mSlidingTabStrip;

    private ViewPager mViewPager;

    private ImageView mBack;
    private ImageView mRefresh;
    private RelativeLayout mDoWorkLayout;
    private RelativeLayout mSeeWorkLayout;
    private TextView mDoWork;
    private TextView mSeeWork;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * Null when the intent has no "results" extra; all the task strings below then stay null and
     * the header is left untouched.
     */
    private LearnRecordEntity.Results mResults;

    private TextView mTitle;
    private TextView mCreatorAndDate;
    private TextView mDescription;
    private String mTaskTitle;
    private String mTaskCreator;
    private String mTaskDate;
    private String mTaskDescription;
    private String mTaskId;
    private String mUserTask;
    private String mUserTaskId;

    /**
     * Holds the "its_works" array from the latest successful response and stays null until one
     * arrives.
     */
    private JSONArray mGoodJsonArr;
    private TextView mGoodCount;

    private String mAttachmentUrl;

    private String mAttachmentIcon;

    private TextView mTab0;

    private TextView mTab1;

    private TextPaint mTp0;

    private TextPaint mTp1;

    private Context mContext;

    /**
     * Defaults to false, so any action other than the edit action behaves like browse mode.
     */
    private boolean mCanEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantask_pager_worker);

        Intent intent = getIntent();
        mResults = (LearnRecordEntity.Results) intent.getSerializableExtra("results");
        if (mResults != null) {
            mTaskTitle  = mResults.getTitle();
            // Every task field except the title, task number and release time comes from the first
            // content entry, so the content list is expected to hold at least one element.
            mTaskCreator = ((LearnRecordEntity.ResultContents) mResults.getContent().get(0)).getContent().getCreator();
            mTaskDate = mResults.getRelease_time();
            mTaskDescription = ((LearnRecordEntity.ResultContents) mResults.getContent().get(0)).getContent().getDescription();
            // Appending "" turns the numeric id into text, e.g. 42 becomes "42", which later
            // serves as a preference key suffix and a URL segment.
            mTaskId = ((LearnRecordEntity.ResultContents) mResults.getContent().get(0)).getContent().getId()+"";
            mUserTask = mResults.getTask() + "";
            mUserTaskId = ((LearnRecordEntity.ResultContents) mResults.getContent().get(0)).getId()+"";
        }

        String action = getIntent().getAction();
        if ("ralrano.xmz.plantask.edit".equals(action)) {
            mCanEdit = true;
        } else if ("ralrano.xmz.plantask.broswer".equals(action)) {
            mCanEdit = false;
        }
        // These must run after mCanEdit is set, because initViews chooses which button layout to
        // show from it.
        initViews();

        initListeners();

        initDatas();
    }

    protected void initViews() {
        mContext = this;
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The dialog is cancelable, and cancelling it aborts the pending request through the
        // helper obtained for this TAG.
        mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mSlidingTabStrip = (SlidingTabStrip)findViewById(R.id.slidingTabStrip);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);

        mBack = (ImageView)findViewById(R.id.plan_back);
        mRefresh=(ImageView) findViewById(R.id.plan_refresh_btn);
        mDoWorkLayout = (RelativeLayout)findViewById(R.id.plan_do_work_layout);
        mSeeWorkLayout = (RelativeLayout)findViewById(R.id.plan_see_work_layout);
        mDoWork = (TextView)findViewById(R.id.plan_do_work_btn);
        mSeeWork = (TextView)findViewById(R.id.plan_see_work_btn);
        mTitle = (TextView)findViewById(R.id.plan_task_title);
        mCreatorAndDate = (TextView)findViewById(R.id.plan_creator_and_date);
        mDescription = (TextView)findViewById(R.id.plan_description);
        mGoodCount = (TextView)findViewById(R.id.plan_good_count);

        mTab0 = (TextView)findViewById(R.id.tab0);
        mTab1 = (TextView)findViewById(R.id.tab1);
        // The paints are kept so the page listener can switch bold text on the tab labels without
        // looking the views up again.
        mTp0 = mTab0.getPaint();
        mTp1 = mTab1.getPaint();

        if (mCanEdit) {
            mDoWorkLayout.setVisibility(View.VISIBLE);
            mSeeWorkLayout.setVisibility(View.GONE);
            // The done flag for this task is stored under the account name followed directly by
            // the task id, e.g. "user1" and "42" give the key "user142"; once set, the do-work
            // button is disabled.
            SharedPreferences planPref = Preferences.getPlanPreferences();
            final String accountname = Preferences.getString("account_name", "");
            boolean isDone = planPref.getBoolean(accountname+mTaskId, false);
            if (isDone) {
                mDoWork.setEnabled(false);
            } else {
                mDoWork.setEnabled(true);
            }
        } else {
            // In browse mode the see-work button appears only if the first content entry lists at
            // least one of the learner's works; a null mResults or an empty list hides both
            // buttons.
            List<LearnRecordEntity.MyWork> works = mResults == null ? null : ((LearnRecordEntity.ResultContents) mResults.getContent().get(0)).getContent().getMy_work();
            if (works==null || works.size()==0) {
                mDoWorkLayout.setVisibility(View.GONE);
                mSeeWorkLayout.setVisibility(View.GONE);
            } else {
                mDoWorkLayout.setVisibility(View.GONE);
                mSeeWorkLayout.setVisibility(View.VISIBLE);
            }
        }

        // Page index 0 is the good-works fragment and index 1 is the attachment fragment, matching
        // tab0 and tab1.
        List<Fragment> views = new ArrayList<Fragment>();
        views.add(new PlanTaskGoodFragment());
        views.add(new PlanTaskAttachmentFragment());

        PlanTaskManagerPagerAdapter adapter = new PlanTaskManagerPagerAdapter(getSupportFragmentManager(), views);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);

        // Bolds the first tab label to match the page selected just above.
        mTp0.setFakeBoldText(true);

        if (mResults != null) {
            mTitle.setText(mTaskTitle);
            // Builds the plantask_from text, the creator, a space and the formatted release date
            // into one line.
            String info = getResources().getText(ralrano.core.R.string.plantask_from) + mTaskCreator +" "+ GeneralTools.formatDate(mTaskDate);
            mCreatorAndDate.setText(info);
            mDescription.setText(mTaskDescription);
        }
    }

    protected void initListeners() {
        mBack.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mDoWork.setOnClickListener(this);
        mSeeWork.setOnClickListener(this);
        mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.sliding_tab_cursor));
        mSlidingTabStrip.setViewPager(mViewPager);
        mSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Bolds the label of the selected page and clears bold from the other one.
                if (position == 0) {
                    mTp0.setFakeBoldText(true);
                    mTp1.setFakeBoldText(false);
                } else if (position == 1) {
                    mTp0.setFakeBoldText(false);
                    mTp1.setFakeBoldText(true);
                } else if (position == 2) {
                    mTp0.setFakeBoldText(false);
                    mTp1.setFakeBoldText(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void initDatas() {
        // Skipped when there is no task id, for example when mResults was null, so no dialog is
        // shown and no request is sent.
        if (!GeneralTools.isEmpty(mTaskId)) {
            mDialog.show();

            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed first on both the success and the error path.
                    mDialog.dismiss();
                    if (null != response) {
                        try {
                            Log.v("sample", "good response:"+response);
                            // optJSONArray returns null when the key is missing; the length call
                            // then throws into the catch below, and the count and fragments keep
                            // their previous state.
                            mGoodJsonArr = response.optJSONArray("its_works");
                            // The count is shown in full-width parentheses, e.g. three works
                            // display as "（3）".
                            mGoodCount.setText("（"+mGoodJsonArr.length()+"）");

                            // The fragment class holds its listener statically; if no listener is
                            // registered yet, this update is simply dropped and only a refresh
                            // delivers it again.
                            PlanTaskDataChangeListener listener = (PlanTaskDataChangeListener) PlanTaskGoodFragment.listeners.getListener();
                            if (listener != null) {
                                listener.onPlanTaskDataChanged(mGoodJsonArr);
                            }

                            // optString yields an empty string for missing keys, so the attachment
                            // listener may receive empty values.
                            mAttachmentUrl = response.optString("res_url");
                            mAttachmentIcon = response.optString("big_cover");

                            PlanTaskAttachmentChangedListener listenerAttachment = (PlanTaskAttachmentChangedListener) PlanTaskAttachmentFragment.listeners.getListener();
                            if (listenerAttachment != null) {
                                listenerAttachment.onAttachmentChanged(mAttachmentUrl, mAttachmentIcon);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    // A 401 status sends the user to log in again; every other failure, including
                    // one with no network response, shows a failure toast.
                    if (null != error && null != error.networkResponse && 401 == error.networkResponse.statusCode){
                        GeneralTools.loginWhenTokenExpired(PlanTaskLearnerPager.this);
                    }else{
                        GeneralTools.showToast(PlanTaskLearnerPager.this, ralrano.core.R.string.plantask_getdata_failed);
                    }
                }
            };

            // The URL is the host, the good-works path, the task id and a trailing slash, e.g. id
            // 42 ends in "42/".
            mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_GOOD_PLANTASK+mTaskId+"/", 5000, true, success, error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the outstanding request when the activity leaves the foreground, so its
        // callbacks do not update this screen while it is paused.
        mRequestHelper.cancelRequest();
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        } else if (v == mRefresh) {
            // Refresh runs the whole fetch again, showing the wait dialog and pushing fresh data
            // to both fragments.
            initDatas();
        } else if (v == mDoWork) {
            // The edit screen receives the task text and ids as string extras under these keys.
            Intent intent2 = new Intent(mContext, PlanTaskEditPager.class);
            intent2.putExtra("title", mTaskTitle);
            intent2.putExtra("description", mTaskDescription);
            intent2.putExtra("taskId", mTaskId);
            intent2.putExtra("usertask", mUserTask);
            intent2.putExtra("usertaskId", mUserTaskId);
            startActivity(intent2);
        } else if (v == mSeeWork) {
            // This screen is opened by an implicit action rather than a class, and it receives the
            // whole Results object so it can show the learner's work.
            Intent intent = new Intent("ralrano.xmz.plantask.comment.broswer");
            intent.putExtra("broswer_bean_detail", mResults);
            startActivity(intent);
        }
    }
}
