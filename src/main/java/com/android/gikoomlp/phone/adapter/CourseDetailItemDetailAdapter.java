/*
 * Lists a course's sections from a JSON array, each row showing a numbered section title and, when
 * present, its description. Rows are recycled through a view holder stored as the row's tag.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情页“详细”一栏：每个章节的标题和简介
 */
public class CourseDetailItemDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray array;

	public CourseDetailItemDetailAdapter(Context context, JSONArray array) {
		this.inflater = LayoutInflater.from(context);
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.course_detail_item_, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.text = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = array.optJSONObject(position);
		// A missing element or a missing section object falls back to an empty object, so the row
		// shows its number with an empty title instead of failing.
		JSONObject section = object == null ? null : object.optJSONObject("section");
		if (section == null) {
			section = new JSONObject();
		}
		// Numbering is one-based: position 0 shows "1. " followed by the title.
		holder.title.setText((position + 1) + ". " + section.optString("title"));
		String description = section.optString("description");
		// The text "null" counts as empty, because optString turns a JSON null into that string.
		// The view is hidden in that case and made visible again for recycled rows that do have a
		// description.
		if (description.length() == 0 || "null".equals(description)) {
			holder.text.setVisibility(View.GONE);
		} else {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(description);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView text;
	}
}
