/*
 * Lists task categories from a JSON array, one row per entry showing its "name" field. Rows are
 * reused through a ViewHolder tag.
 */
package com.ralrano.adapters;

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
 * 任务分类列表，每行一个分类名
 */
public class YIXIN_TaskCategoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private JSONArray mArray;

	public YIXIN_TaskCategoryAdapter(Context context, JSONArray array) {
		mInflater = LayoutInflater.from(context);
		mArray = array;
	}

	/**
	 * Only swaps the array reference. The caller must call notifyDataSetChanged for the list to
	 * show the new data.
	 */
	public void setData(JSONArray array) {
		mArray = array;
	}

	@Override
	public int getCount() {
		return mArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null for an out-of-range index or an element that is not an
		// object.
		return mArray.optJSONObject(position);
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
			convertView = mInflater.inflate(R.layout.yixin_task_category_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = getItem(position);
		// A null item is shown as an empty row, and a missing "name" also gives an empty string.
		holder.name.setText(object == null ? "" : object.optString("name"));
		return convertView;
	}

	static class ViewHolder {
		TextView name;
	}
}
