/*
 * Lists question contents as single-text rows from a list that may be null. A null list reports
 * zero rows and null items, and getView skips binding when it has no item.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.galnotec.phone.entity.AirPlaneGetEntity;
import com.galnotec.phone.xmz.R;

import ralrano.core.utils.Trace;

import java.util.List;

public class QuestionTipAdapter extends BaseAdapter {

	private Context context;
	private List<AirPlaneGetEntity.AirPlaneResults> listData;
	private LayoutInflater inflater;

	public QuestionTipAdapter(Context context,
			List<AirPlaneGetEntity.AirPlaneResults> listData) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listData = listData;
		// Logs the list as it is received. String concatenation prints "null" for a missing list
		// rather than throwing.
		Trace.e("listdata"+listData);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the framework does not ask for views in that case.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		// position must lie within the list. Otherwise List.get throws IndexOutOfBoundsException.
		return listData == null ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AirPlaneGetEntity.AirPlaneResults planeInfos = null;
		if (listData != null) {
			planeInfos = listData.get(position);
		}
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.question_tip_item, null);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.tip_question);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}

		if (null != planeInfos) {
			String description = planeInfos.getContent();
			// The TextView is only written when the content is non-empty.
			if (!TextUtils.isEmpty(description)) {
				viewHolder.description.setText(description);
			}

		}

		return convertView;
	}

	/**
	 * Caches the single TextView of a row as the row's tag.
	 */
	class MyViewHolder {
		TextView description;
	}

}
