/*
 * Shows a JSONArray of search hits as rows with an icon chosen by each item's "type", a title and
 * an optional description. getView reuses inflated rows through a ViewHolder stored as the view
 * tag. An item that is missing or not an object is shown as an empty question row.
 */
package com.android.galnotec.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知了搜索结果：课程、问题、通知，显示类型图标、标题和描述
 */
public class ZhiLiaoSearchContentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray array;

	public ZhiLiaoSearchContentAdapter(Context context, JSONArray array) {
		this.inflater = LayoutInflater.from(context);
		this.array = array;
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list.
		return array == null ? 0 : array.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null for an index out of range or for an item that is not an object.
		return array.optJSONObject(position);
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
			convertView = inflater.inflate(R.layout.zhiliao_search_content_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.zhiliao_search_icon);
			holder.title = (TextView) convertView.findViewById(R.id.zhiliao_search_type_name);
			holder.description = (TextView) convertView.findViewById(R.id.zhiliao_search_type_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = array.optJSONObject(position);
		if (object == null) {
			// An empty object makes every optString below return an empty string.
			object = new JSONObject();
		}
		String type = object.optString("type");
		if ("course".equals(type)) {
			holder.icon.setImageResource(R.drawable.zhiliao_course_icon);
		} else if ("notice".equals(type)) {
			holder.icon.setImageResource(R.drawable.zhiliao_notice_icon);
		} else {
			// Any other type, including a missing one, gets the question icon.
			holder.icon.setImageResource(R.drawable.zhiliao_question_icon);
		}
		// 问题没有标题，用内容代替
		String title = object.optString("title");
		String description = object.optString("description");
		// For title "" and description "How do I..." the title shows the description and the
		// description row is hidden.
		if (isBlank(title)) {
			title = description;
			description = "";
		}
		holder.title.setText(title);
		if (isBlank(description)) {
			holder.description.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(description);
		}
		return convertView;
	}

	private static boolean isBlank(String s) {
		// org.json's optString turns a JSON null into the text "null", so that text counts as
		// blank.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView description;
	}
}
