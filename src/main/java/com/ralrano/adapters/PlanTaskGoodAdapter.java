/*
 * Binds highlighted homework entries. Author and cover are drawn with the static helpers of
 * PlanTaskCompletedAdapter, and a star rating comes from the entry's first review. getView reuses
 * rows through a ViewHolder tag, and the rating bar's visibility is set on every bind so recycled
 * rows stay consistent.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 优秀作业：学员、提交时间、封面、点评的评分
 */
public class PlanTaskGoodAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> mDatas;

	public PlanTaskGoodAdapter(Context context, List<JSONObject> datas) {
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
			convertView = mInflater.inflate(R.layout.plantask_good_items, null);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.plan_usericon);
			holder.userIconDefault = (TextView) convertView.findViewById(R.id.plan_usericon_default);
			holder.userName = (TextView) convertView.findViewById(R.id.plan_username);
			holder.createTime = (TextView) convertView.findViewById(R.id.plan_createtime);
			holder.picture = (ImageView) convertView.findViewById(R.id.plan_picture);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.plan_ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = getItem(position);
		// A null entry becomes an empty object, so the helpers and opt lookups below fall back to
		// empty values.
		if (obj == null) {
			obj = new JSONObject();
		}
		PlanTaskCompletedAdapter.showUser(obj.optJSONObject("user_info"), holder.userIcon,
				holder.userIconDefault, holder.userName);
		holder.createTime.setText(GeneralTools.formatDate(obj.optString("create_time")));
		PlanTaskCompletedAdapter.showCover(obj.optString("big_cover"), holder.picture);
		// Only the first element of its_reviews is used. A missing array, an empty array or a
		// non-object first element all give null here and hide the rating. Otherwise "score" is
		// shown as whole stars, defaulting to 0.
		JSONArray reviews = obj.optJSONArray("its_reviews");
		JSONObject review = reviews == null ? null : reviews.optJSONObject(0);
		if (review == null) {
			holder.ratingBar.setVisibility(View.GONE);
		} else {
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.ratingBar.setRating(review.optInt("score"));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView userIcon;
		TextView userIconDefault;
		TextView userName;
		TextView createTime;
		ImageView picture;
		RatingBar ratingBar;
	}
}
