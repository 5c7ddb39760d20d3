/*
 * Shows the given labels as a dropdown list and passes the tapped row's position to the listener.
 * The list is held by reference, so the caller can fill it after construction and then call
 * setSelectedPosition, which also redraws the rows. A tap does not dismiss the window; that is
 * left to the listener or to a touch outside.
 */
package com.android.gikoomlp.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import java.util.List;

/**
 * 考试题号下拉框：列出“第 n 题”，高亮当前题，点击跳到该题
 */
public class ExamSelectWindow extends PopupWindow {

	public interface OnPopItemClickListener {
		void onPopItemClick(int position);
	}

	private LayoutInflater mInflater;
	private List<String> mDatas;
	private PopAdapter mAdapter;
	/**
	 * Row index drawn in the highlight colour; it marks the first row until set.
	 */
	private int mSelectedPosition = 0;

	public ExamSelectWindow(Context context, List<String> datas, final OnPopItemClickListener listener) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		View contentView = mInflater.inflate(R.layout.exam_pop_window, null);
		ListView list = (ListView) contentView.findViewById(R.id.pop_list);
		mAdapter = new PopAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With a null listener the window still opens, but tapping rows does nothing.
				if (listener != null) {
					listener.onPopItemClick(position);
				}
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the window take the back key and outside touches so that it closes
		// instead of passing them on.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景才能点外面关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 标出当前题，题目列表可能刚刚填好，顺便刷新
	 */
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		mAdapter.notifyDataSetChanged();
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public String getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			// Rows are recycled, so the TextView is cached in the tag and both text and colour are
			// set on every call. Without resetting the colour, a recycled row could keep the
			// highlight.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exam_pop_window_item, null);
				text = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(text);
			} else {
				text = (TextView) convertView.getTag();
			}
			text.setText(getItem(position));
			text.setTextColor(position == mSelectedPosition ? Color.rgb(47, 143, 216) : Color.rgb(51, 51, 51));
			return convertView;
		}
	}
}
