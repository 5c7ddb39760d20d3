/*
 * Lists students who have not submitted, each row showing only avatar and name. getView reuses
 * rows through a ViewHolder tag and passes the entry's user_info to
 * PlanTaskCompletedAdapter.showUser, which chooses between the loaded icon and a generated default
 * header.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import org.json.JSONObject;

import java.util.List;

/**
 * 还没交作业的学员：头像和姓名
 */
public class PlanTaskUnCompletedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> mDatas;

	public PlanTaskUnCompletedAdapter(Context context, List<JSONObject> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plantask_uncompleted_items, null);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.plan_usericon);
			holder.userIconDefault = (TextView) convertView.findViewById(R.id.plan_usericon_default);
			holder.userName = (TextView) convertView.findViewById(R.id.plan_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = getItem(position);
		// A null entry or a missing user_info passes null, which showUser turns into an empty
		// object, leaving an empty name and a "#" header.
		JSONObject userInfo = obj == null ? null : obj.optJSONObject("user_info");
		PlanTaskCompletedAdapter.showUser(userInfo, holder.userIcon, holder.userIconDefault, holder.userName);
		return convertView;
	}

	static class ViewHolder {
		ImageView userIcon;
		TextView userIconDefault;
		TextView userName;
	}
}
