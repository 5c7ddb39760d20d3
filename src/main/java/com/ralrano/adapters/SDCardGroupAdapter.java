/*
 * Lists media folders with a name, a count from the bean's size and a cover taken from the first
 * child. The cover goes through SDCardChildAdapter.showThumbnail at a larger size than the child
 * grid. Rows are reused through a ViewHolder tag.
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
import com.ralrano.entities.SDCardChildBean;
import com.ralrano.entities.SDCardGroupBean;

import java.util.List;

/**
 * SD 卡上的相册：封面（第一张）、相册名、数量
 */
public class SDCardGroupAdapter extends BaseAdapter {

	private static final int THUMB_SIZE = 200;

	private LayoutInflater mInflater;
	private List<SDCardGroupBean> mDatas;

	public SDCardGroupAdapter(Context context, List<SDCardGroupBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public SDCardGroupBean getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.sdcard_group_item, null);
			holder.topImage = (ImageView) convertView.findViewById(R.id.sdcard_topimage);
			holder.title = (TextView) convertView.findViewById(R.id.sdcard_title);
			holder.count = (TextView) convertView.findViewById(R.id.sdcard_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SDCardGroupBean bean = getItem(position);
		holder.title.setText(bean.getFolder());
		holder.count.setText(String.valueOf(bean.getSize()));
		List<SDCardChildBean> childs = bean.getChilds();
		// Folders with no children, or a null child list, get the default cover.
		if (childs != null && childs.size() > 0) {
			SDCardChildAdapter.showThumbnail(childs.get(0), holder.topImage, THUMB_SIZE,
					R.drawable.sdcard_parent_topimage_default);
		} else {
			// Clearing the tag stops a pending callback for the previous folder in this recycled
			// row, which checks the tag against its path, from replacing the default image.
			holder.topImage.setTag(null);
			holder.topImage.setImageResource(R.drawable.sdcard_parent_topimage_default);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView topImage;
		TextView title;
		TextView count;
	}
}
