/*
 * Shows a full-width popup with a title, a back control and a list of second-level categories.
 * Picking a row records it as checked and redraws the list so only that row shows its mark. It
 * then reports the chosen child to the listener and dismisses the popup. The checked position
 * lives on the window instance, so a newly built window starts with nothing checked.
 */
package com.android.galnotec.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.galnotec.phone.entity.CategoryEntity;
import com.galnotec.phone.xmz.R;

import java.util.List;

/**
 * 任务分类的二级目录弹窗：标题是一级分类名，点选一个二级分类后关闭
 */
public class TaskCategoryWindow extends PopupWindow {

	public interface OnCheckedListener {
		void onChecked(CategoryEntity.Children child);
	}

	private LayoutInflater mInflater;
	private List<CategoryEntity.Children> mChildren;
	private OnCheckedListener mListener;
	/**
	 * -1 means nothing is checked yet, so no row shows the mark.
	 */
	private int mCheckedPosition = -1;

	public TaskCategoryWindow(Context context, int height, String parentName, List<CategoryEntity.Children> children) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mChildren = children;
		View contentView = mInflater.inflate(R.layout.task_category_pop_window, null);
		TextView title = (TextView) contentView.findViewById(R.id.category_parent_name);
		title.setText(parentName);
		contentView.findViewById(R.id.category_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView list = (ListView) contentView.findViewById(R.id.category_pop_list);
		final ChildAdapter adapter = new ChildAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCheckedPosition = position;
				// Redraws the rows before dismissing, so the mark has moved to the picked row if
				// this same window is shown again.
				adapter.notifyDataSetChanged();
				if (mListener != null) {
					// The listener is optional; without one, a pick only moves the check mark and
					// closes the popup.
					mListener.onChecked(mChildren.get(position));
				}
				dismiss();
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 盖住任务页面的高度
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background keeps the content's own look. It also gives the popup a
		// non-null background, which older platform versions need before outside touches dismiss
		// it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnCheckedListener(OnCheckedListener listener) {
		mListener = listener;
	}

	private class ChildAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChildren.size();
		}

		@Override
		public CategoryEntity.Children getItem(int position) {
			return mChildren.get(position);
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
				convertView = mInflater.inflate(R.layout.category_pop_window_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.category_pop_list_text);
				holder.check = (ImageView) convertView.findViewById(R.id.category_pop_check_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(getItem(position).getName());
			// INVISIBLE rather than GONE keeps every row's layout the same whether or not it is
			// checked, and recycled rows are reset here as well.
			holder.check.setVisibility(position == mCheckedPosition ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	/**
	 * Caches a row's two child views through setTag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
