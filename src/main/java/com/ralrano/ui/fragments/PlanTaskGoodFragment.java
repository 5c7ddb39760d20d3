/*
 * Shows plan-task rows pushed to it as JSON objects in a list. Tapping a row fetches that row's
 * conf_url text and opens it in PlanTaskPreviewPager. Rows arrive only through
 * onPlanTaskDataChanged, which the fragment receives after it adds itself to the static listeners
 * proxy; refreshList then refills the single backing list the adapter was built on. A tap shows
 * the wait dialog and issues a GET through the per-tag request helper, and each result path
 * dismisses the dialog before it opens the preview or shows the invalid-configuration message.
 * Cancelling the dialog or pausing the fragment cancels the request.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.PlanTaskGoodAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.PlanTaskDataChangeListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.PlanTaskPreviewPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTaskGoodFragment extends Fragment implements PlanTaskDataChangeListener {
	
	private static final String TAG = "PlanTaskGoodFragment";
	
	/**
	 * One proxy shared by every instance of the class; each fragment adds itself in
	 * onActivityCreated, and onDestroy calls removeAllListeners on it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskDataChangeListener.class);
	
	private ListView mGoodList;
	
	/**
	 * Handed to the adapter once in initDatas; refreshList changes it in place, so assigning a new
	 * list here would leave the adapter showing the old one.
	 */
	private List<JSONObject> mGoodListDatas;
	private PlanTaskGoodAdapter mGoodAdapter;

	private VolleyRequestHelper mRequestHelper;
	
	private MPSWaitDialog mDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout params of the XML root are not resolved
		// against the container.
		View v = inflater.inflate(R.layout.plantask_good_frame,null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listeners.addListener(this);
		
		mGoodList = (ListView)getView().findViewById(R.id.plantask_good_list);
		mGoodList.setEmptyView(getView().findViewById(R.id.plantask_good_empty));
		
		// The wait dialog's cancel and onPause both cancel requests through this helper.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		// Cancelling the wait dialog cancels the pending conf request through the helper.
		mDialog = new MPSWaitDialog(getActivity(),R.string.aq_wait_msg,true,new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});		
		
		// Runs last because initDatas needs mGoodList, and its click handler uses mDialog and
		// mRequestHelper.
		initDatas();		
	}
	
	protected void initDatas(){
		
		mGoodListDatas=new ArrayList<JSONObject>();
		mGoodAdapter = new PlanTaskGoodAdapter(getActivity(),mGoodListDatas);
		mGoodList.setAdapter(mGoodAdapter);
		
		mGoodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonItem = (JSONObject) parent.getItemAtPosition(position);
				if(jsonItem != null){
					// optString gives an empty string for a missing key, and a JSON null comes
					// back as the text "null"; both cases reach the invalid-configuration message
					// instead of a request.
					String confUrl = jsonItem.optString("conf_url");
					if(!GeneralTools.isEmpty(confUrl) && !"null".equals(confUrl)){
						mDialog.show();
						Response.Listener<String> success = new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.v("sample", "get conf content:"+response);
								mDialog.dismiss();
								// A null body is treated as an invalid configuration; any non-null
								// text, even an empty one, is passed on as net_conf.
								if(response!=null){
									Intent intent = new Intent(getActivity(),PlanTaskPreviewPager.class);
					        		intent.putExtra("net_conf", response);
					        		intent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
					        		startActivity(intent);
								}
								else{
									MsgHelper.createComplexMsg(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid,
											AppMsg.STYLE_INFO, 2000, 48).show();
								}
							}
						};
						
						Response.ErrorListener error = new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								mDialog.dismiss();
								// Only an HTTP 401 goes to loginWhenTokenExpired; a null error, or
								// one with no network response such as a Volley timeout, falls
								// through to the generic message.
								if (error != null && error.networkResponse != null
										&& error.networkResponse.statusCode == 401) {
									// show relogin dialog
									GeneralTools.loginWhenTokenExpired(getActivity());
								} else {
									MsgHelper.createComplexMsg(getActivity(),
											ralrano.core.R.string.plantask_comment_conf_invalid,
											AppMsg.STYLE_INFO, 2000, 48).show();
								}
								
							}
							
						};
						
						mRequestHelper.getStringObject4Get(confUrl,
								5000,false, success, error);
						
					}
					else{
						MsgHelper.createComplexMsg(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid,
								AppMsg.STYLE_INFO, 2000, 48).show();
					}
				}
			}
		});
	}

	
	@Override
	public void onPause() {
		// Pausing drops the outstanding conf request; a later tap issues a new one.
		mRequestHelper.cancelRequest();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listeners.removeAllListeners();
	}


	/**
	*@category <刷新内容列表>
	*@param jsonArr
	*/
	
	private void refreshList(JSONArray jsonArr){
		// A null array leaves the current rows on screen; an empty array clears the list.
		if(jsonArr!=null){
			// Clear then refill, so each push replaces every row. optJSONObject turns an element
			// that is not an object into a null row, which keeps positions aligned with the array;
			// for example, [{...}, 5] gives the rows {...} and null.
			mGoodListDatas.clear();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				mGoodListDatas.add(jsonObj);			
			}
			mGoodAdapter.notifyDataSetChanged();			
		}
	}

	@Override
	public void onPlanTaskDataChanged(JSONArray jsonArr) {
		// Needs initDatas to have run first, because refreshList writes to the backing list and
		// adapter that it creates.
		refreshList(jsonArr);
	}

}
