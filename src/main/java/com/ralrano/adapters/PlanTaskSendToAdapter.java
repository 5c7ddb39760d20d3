/*
 * Lists the chosen send targets by their item name, with an optional delete mark on every row. The
 * flag is read only in getView, so after setDeleteIconVisibility the caller must call
 * notifyDataSetChanged for the marks to appear or vanish.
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

import java.util.List;

import ralrano.core.component.pulldialog.PullDialogGroupBean;

/**
 * 发送对象：选中的群组和输入的账号，删除模式下显示删除标记
 */
public class PlanTaskSendToAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PullDialogGroupBean> mDatas;
	private boolean mShowDeleteIcon = false;

	public PlanTaskSendToAdapter(Context context, List<PullDialogGroupBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	public boolean getDeleteIconVisibility() {
		return mShowDeleteIcon;
	}

	public void setDeleteIconVisibility(boolean show) {
		mShowDeleteIcon = show;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public PullDialogGroupBean getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created once per inflated row and then taken from the tag on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plantask_sendto_items, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_text);
			holder.delete = (ImageView) convertView.findViewById(R.id.delet_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(getItem(position).getItemName());
		// Set on every bind, because a recycled row may still carry the previous mode's
		// visibility.
		holder.delete.setVisibility(mShowDeleteIcon ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView delete;
	}
}
