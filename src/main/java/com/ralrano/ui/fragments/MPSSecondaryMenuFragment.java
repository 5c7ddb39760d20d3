/*
 * Shows a secondary menu with a create-plan-task button and an invite button. When the activity is
 * created it requests the plan task list, and a non-empty results array stores has_more_plantask
 * as true. A later click on the create button reads that flag and opens the task manager instead
 * of the create page. This class only ever writes the flag as true, so once set it stays set on
 * later visits, and onPause cancels the request.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.PlanTaskCreatePager;
import com.ralrano.ui.PlanTaskManagerPager;
import com.ralrano.ui.SMSInvitePager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能模块二级菜单栏
 * @ClassName: MPSSecondaryMenuFragment 
 */
public class MPSSecondaryMenuFragment extends Fragment 
                                        implements View.OnClickListener {
    public static final String  TAG = MPSSecondaryMenuFragment.class.getSimpleName();

    private RelativeLayout      mCreateTaskBtn;
    private ImageView           mInviteBtn;
    private VolleyRequestHelper mRequestHelper;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mainpager_secondarymenu_items, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    
    private void initViews() {
        
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The request is started before the views are found. Its result only writes a preference,
        // so it does not depend on the views being ready.
        judgeTaskCount();
        View self = getView();
        mCreateTaskBtn = (RelativeLayout) self.findViewById(R.id.secondarymenu_create_task);
        mInviteBtn = (ImageView) self.findViewById(R.id.secondarymenu_invite_task);

        // Without plan permission the create button is hidden; its background image depends on
        // whether the device language is Chinese.
        if(AppConfig.hasPlanPermission()) {

            mCreateTaskBtn.setVisibility(View.VISIBLE);
        } else {

            mCreateTaskBtn.setVisibility(View.GONE);
        }
        if(Tools.isZhLanguage(getActivity())) {
            
            mCreateTaskBtn.setBackgroundResource(R.drawable.plantask_zh_icon_selector);
        } else {
            
            mCreateTaskBtn.setBackgroundResource(R.drawable.plantask_en_icon_selector);
        }
        mCreateTaskBtn.setOnClickListener(this);
        mInviteBtn.setOnClickListener(this);
    }
    
    
    @Override
    public void onClick(View v) {
        if(null != v) {
            if(v == mCreateTaskBtn) {
                // Read at click time, so a plan task response that arrives after the views were
                // built still takes effect.
                boolean hasMore = Preferences.getBoolean("has_more_plantask", false);
                if(hasMore) {
                    Intent intent = new Intent(getActivity(), PlanTaskManagerPager.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getActivity(), PlanTaskCreatePager.class);
                    startActivity(intent);
                }
            } else if(v == mInviteBtn) {
                Intent intent = new Intent(getActivity(), SMSInvitePager.class);
                startActivity(intent);
            }
        }
    }

    
    private void judgeTaskCount() {
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    if (null != response) {

                        JSONArray jsonArr = response.optJSONArray("results");
                        // An empty or missing results array writes nothing, leaving any earlier
                        // true in place.
                        if (jsonArr != null && jsonArr.length() > 0) {
                            Preferences.putBoolean("has_more_plantask", true);
                        } 
                    } 
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Failures other than 401 are ignored and leave the flag unchanged.
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {

                        // 401, token 过期，请重新登录
                        GeneralTools.loginWhenTokenExpired(getActivity());
                    } 
                }
            };

            mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_PLAN_TASK, 5000, true, success, error);
        }
    


    @Override
    public void onPause() {
        super.onPause();
        // If the fragment pauses before the answer arrives, the plan task request is dropped. Only
        // onActivityCreated starts it, so resuming does not send it again.
        mRequestHelper.cancelRequest();
    }


    
}
