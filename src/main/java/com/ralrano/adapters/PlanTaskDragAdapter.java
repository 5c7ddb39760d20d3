/*
 * Backs a draggable grid of chosen media, where each item is a map whose "item_image" entry is
 * either a media bean or an Integer drawable id used for the trailing action cells. reorderItems
 * and removeItem update the list in place and keep mSelectedPosition pointing at the same element.
 * getView draws cells square and switches between media thumbnails and plain icons. The setters
 * only change fields, so callers must call notifyDataSetChanged to redraw.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnotec.phone.xmz.R;
import com.ralrano.entities.SDCardChildBean;

import java.util.HashMap;
import java.util.List;

import ralrano.core.component.draggridview.DragGridView;

/**
 * 做作业时选中的图片/视频，可拖动排序；末尾是添加/删除按钮（item_image 为图片资源 id）
 */
public class PlanTaskDragAdapter extends BaseAdapter implements DragGridView.DragGridAdapter {

	private static final int THUMB_SIZE = 160;

	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mDatas;
	private DragGridView mGridView;
	private boolean mShowDeleteIcon = false;
	private int mSelectedPosition = -1;

	public PlanTaskDragAdapter(Context context, List<HashMap<String, Object>> datas, DragGridView gridView) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		mGridView = gridView;
	}

	public int getItemsCount() {
		return mDatas.size();
	}

	public boolean getShowDelelteIcon() {
		return mShowDeleteIcon;
	}

	public void setShowDeleteIcon(boolean show) {
		mShowDeleteIcon = show;
	}

	public void setCurrentSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		HashMap<String, Object> item = mDatas.remove(oldPosition);
		mDatas.add(newPosition, item);
		// 选中项跟着移动
		if (mSelectedPosition == oldPosition) {
			mSelectedPosition = newPosition;
		} else if (oldPosition < mSelectedPosition && newPosition >= mSelectedPosition) {
			mSelectedPosition--;
		} else if (oldPosition > mSelectedPosition && newPosition <= mSelectedPosition) {
			mSelectedPosition++;
		}
	}

	@Override
	public void removeItem(int position) {
		mDatas.remove(position);
		// Removing the selected item moves the selection to index 0. Removing one before it shifts
		// the index down by one.
		if (mSelectedPosition == position) {
			mSelectedPosition = 0;
		} else if (mSelectedPosition > position) {
			mSelectedPosition--;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plantask_edit_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.delete = (ImageView) convertView.findViewById(R.id.delet_img);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.plan_play_icon);
			holder.selected = convertView.findViewById(R.id.selected_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 格子做成正方形
		int width = mGridView.getColumnWidth();
		if (width > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
		Object item = getItem(position).get("item_image");
		if (item instanceof SDCardChildBean) {
			SDCardChildBean bean = (SDCardChildBean) item;
			// Type 1 is the bean type that showThumbnail treats as video, so it gets the play
			// overlay. The selection marker is hidden while delete icons are shown.
			holder.playIcon.setVisibility(bean.getType() == 1 ? View.VISIBLE : View.GONE);
			holder.delete.setVisibility(mShowDeleteIcon ? View.VISIBLE : View.GONE);
			holder.selected.setVisibility(!mShowDeleteIcon && position == mSelectedPosition ? View.VISIBLE : View.GONE);
			SDCardChildAdapter.showThumbnail(bean, holder.image, THUMB_SIZE, R.drawable.plantask_thumb_small);
		} else {
			// 添加/删除按钮
			holder.image.setTag(null);
			holder.image.setImageResource((Integer) item);
			holder.playIcon.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			holder.selected.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView delete;
		ImageView playIcon;
		View selected;
	}
}
