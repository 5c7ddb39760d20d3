/*
 * Binds submitted homework entries: author, submission time, cover picture and either a rating or
 * a "pending review" label. It also holds two static helpers, showUser and showCover, which the
 * good-homework and unsubmitted-student adapters use for the same row parts. getView reuses rows
 * through a ViewHolder tag, and each bind resets all visibilities so recycled rows don't keep the
 * previous entry's state.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;

import org.json.JSONObject;

import java.util.List;

/**
 * 已交的作业：学员、提交时间、封面、评分；未点评的显示“待点评”
 */
public class PlanTaskCompletedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> mDatas;

	public PlanTaskCompletedAdapter(Context context, List<JSONObject> datas) {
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
			convertView = mInflater.inflate(R.layout.plantask_completed_items, null);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.plan_usericon);
			holder.userIconDefault = (TextView) convertView.findViewById(R.id.plan_usericon_default);
			holder.userName = (TextView) convertView.findViewById(R.id.plan_username);
			holder.createTime = (TextView) convertView.findViewById(R.id.plan_createtime);
			holder.picture = (ImageView) convertView.findViewById(R.id.plan_picture);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.plan_ratingbar);
			holder.isMarking = (TextView) convertView.findViewById(R.id.plan_ismarking);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = getItem(position);
		// A null entry is replaced by an empty object, so every opt lookup below returns its
		// default instead of throwing.
		if (obj == null) {
			obj = new JSONObject();
		}
		showUser(obj.optJSONObject("user_info"), holder.userIcon, holder.userIconDefault, holder.userName);
		holder.createTime.setText(GeneralTools.formatDate(obj.optString("create_time")));
		showCover(obj.optString("big_cover"), holder.picture);
		// review_id 为空表示还没有点评
		String reviewId = obj.optString("review_id");
		// An empty review_id, or the text "null" produced from a JSON null, counts as not yet
		// reviewed. A reviewed entry shows "scored" as whole stars, which falls back to 0 when
		// that field is absent.
		if (GeneralTools.isEmpty(reviewId) || "null".equals(reviewId)) {
			holder.ratingBar.setVisibility(View.GONE);
			holder.isMarking.setVisibility(View.VISIBLE);
		} else {
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.ratingBar.setRating(obj.optInt("scored"));
			holder.isMarking.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 头像（没有时显示名字的默认头像）和姓名（没有时显示账号）
	 */
	static void showUser(JSONObject userInfo, ImageView icon, TextView iconDefault, TextView name) {
		if (userInfo == null) {
			userInfo = new JSONObject();
		}
		String showName = userInfo.optString("real_name");
		if (GeneralTools.isEmpty(showName) || "null".equals(showName)) {
			showName = userInfo.optString("account_name");
		}
		name.setText(showName);
		String iconUrl = userInfo.optString("icon");
		if (!GeneralTools.isEmpty(iconUrl) && !"null".equals(iconUrl)) {
			icon.setVisibility(View.VISIBLE);
			iconDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(iconUrl, icon, R.drawable.user_default_icon,
					R.drawable.user_default_icon, R.drawable.user_default_icon);
		} else {
			icon.setVisibility(View.GONE);
			iconDefault.setVisibility(View.VISIBLE);
			GeneralTools.showDefaultHeader(iconDefault, GeneralTools.isEmpty(showName) ? "#" : showName, true);
		}
	}

	/**
	 * 作业封面，没有时显示默认图
	 */
	static void showCover(String cover, ImageView picture) {
		if (GeneralTools.isEmpty(cover) || "null".equals(cover)) {
			picture.setImageResource(R.drawable.plantask_thumb_small);
		} else {
			MPSImageLoader.showHttpImage(cover, picture, R.drawable.plantask_thumb_small,
					R.drawable.plantask_thumb_small, R.drawable.plantask_thumb_small);
		}
	}

	static class ViewHolder {
		ImageView userIcon;
		TextView userIconDefault;
		TextView userName;
		TextView createTime;
		ImageView picture;
		RatingBar ratingBar;
		TextView isMarking;
	}
}
