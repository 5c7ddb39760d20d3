/*
 * Shows one folder's images and videos in a grid and lets the user tick up to mMaxCount of them.
 * Selection is held as list positions in the order they were picked. Each tap goes through toggle,
 * which updates that list, redraws and reports the positions and matching beans to the listener.
 * showThumbnail is also used by the drag and group adapters. It loads thumbnails asynchronously
 * and guards recycled views with a path tag.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.ThumbnailTools;
import com.ralrano.entities.SDCardChildBean;
import com.ralrano.listeners.OnSDCardSelectChanged;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的图片/视频，点击勾选，最多选 maxCount 个；每次变化都回调选中的位置和文件
 */
public class SDCardChildAdapter extends BaseAdapter {

	private static final int THUMB_SIZE = 160;

	private Context mContext;
	private LayoutInflater mInflater;
	private int mMaxCount;
	private String mFolder;
	private List<SDCardChildBean> mDatas;
	private OnSDCardSelectChanged mListener;
	/**
	 * Holds positions into mDatas, not beans, so it only stays valid while the list keeps the same
	 * order and length.
	 */
	private List<Integer> mSelectPositions = new ArrayList<Integer>();

	public SDCardChildAdapter(Context context, int maxCount, String folder, List<SDCardChildBean> datas,
			OnSDCardSelectChanged listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mMaxCount = maxCount;
		mFolder = folder;
		mDatas = datas;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public SDCardChildBean getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sdcard_child_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.sdcard_child_image);
			holder.overlay = convertView.findViewById(R.id.sdcard_child_overlay);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.sdcard_child_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Check state and overlay are rebuilt from mSelectPositions on every bind, because
		// recycled rows would otherwise keep another cell's state.
		boolean checked = mSelectPositions.contains(position);
		holder.checkBox.setChecked(checked);
		holder.overlay.setVisibility(checked ? View.VISIBLE : View.GONE);
		showThumbnail(getItem(position), holder.image, THUMB_SIZE, R.drawable.plantask_thumb_small);
		// Set on every bind so the listener captures the row's current position instead of the one
		// it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(position);
			}
		});
		return convertView;
	}

	/**
	 * For example, with max 3 and selection [5,1,7], tapping 2 shows the limit toast and returns
	 * with no redraw or callback, while tapping 1 leaves [5,7]. With max 0, every new selection is
	 * refused.
	 */
	private void toggle(int position) {
		if (mSelectPositions.contains(position)) {
			// Integer.valueOf forces removal by value. remove(int) would instead remove the
			// element at that index.
			mSelectPositions.remove(Integer.valueOf(position));
		} else if (mSelectPositions.size() >= mMaxCount) {
			Toast.makeText(mContext, mContext.getString(ralrano.core.R.string.plantask_select_pic_max, mMaxCount),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelectPositions.add(position);
		}
		notifyDataSetChanged();
		List<SDCardChildBean> selectItems = new ArrayList<SDCardChildBean>();
		for (Integer pos : mSelectPositions) {
			selectItems.add(mDatas.get(pos));
		}
		// The listener is called with no null check, so it must be set. It receives a copy of the
		// positions, so later taps don't change the list it was given.
		mListener.onSelectChanged(mFolder, new ArrayList<Integer>(mSelectPositions), selectItems);
	}

	/**
	 * 异步加载缩略图：视频优先用已保存的缩略图
	 */
	static void showThumbnail(SDCardChildBean bean, final ImageView image, int size, int defaultRes) {
		ThumbnailTools.ThumbnailType type = ThumbnailTools.ThumbnailType.Image;
		String path = bean.getRealPath();
		if (bean.getType() == 1) {
			if (GeneralTools.isEmpty(bean.getThumbPath())) {
				type = ThumbnailTools.ThumbnailType.Video;
			} else {
				path = bean.getThumbPath();
			}
		}
		// The tag marks which path this view is waiting for. The callback draws only when its path
		// still matches, so a recycled view never shows a late bitmap for an earlier item.
		image.setTag(path);
		Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(type, path, size, size,
				new ThumbnailTools.LoadThumbnailCallBack() {
					@Override
					public void onLoad(Bitmap bitmap, String path) {
						if (bitmap != null && path.equals(image.getTag())) {
							image.setImageBitmap(bitmap);
						}
					}
				});
		// A bitmap returned at once is shown directly. Otherwise the placeholder stays until the
		// callback, if any, delivers a match.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(defaultRes);
		}
	}

	static class ViewHolder {
		ImageView image;
		View overlay;
		CheckBox checkBox;
	}
}
