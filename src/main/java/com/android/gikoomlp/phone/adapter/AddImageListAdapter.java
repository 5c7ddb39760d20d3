/*
 * Backs a list of picked bitmaps plus one extra trailing cell that acts as an add-picture
 * placeholder. getCount reports one more than the bitmap list, and getView uses the position to
 * choose between a stored bitmap with its delete button and the add icon with the button hidden.
 * Row views are reused through a holder kept in the view tag.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.galnotec.phone.xmz.R;

import java.util.ArrayList;

public class AddImageListAdapter extends BaseAdapter{
	private ArrayList<Bitmap> datas;
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;

	public AddImageListAdapter(Context context , ArrayList<Bitmap> datas,Handler handler) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.datas=datas;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The extra slot is the placeholder: with 3 bitmaps the count is 4 and position 3 becomes
		// the add cell.
		return datas.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MyViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new MyViewHolder();
			view = inflater.inflate(R.layout.add_image_list_item, null);
			viewHolder.hadAddImg= (ImageView) view.findViewById(R.id.add_img);
			viewHolder.deletBtn = (Button) view.findViewById(R.id.delet_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) view.getTag();
		}

		// the last cell is the "add picture" placeholder
		if (position<datas.size()) {
			// Both branches set the button visibility and the image, so a recycled cell that last
			// showed a bitmap is fully reset when it becomes the placeholder, and the reverse.
			viewHolder.deletBtn.setVisibility(View.VISIBLE);
			viewHolder.hadAddImg.setImageBitmap(datas.get(position));
		}else if (position == datas.size()) {
			// INVISIBLE rather than GONE keeps the button's space, so the placeholder cell lays
			// out like the image cells.
			viewHolder.deletBtn.setVisibility(View.INVISIBLE);
			viewHolder.hadAddImg.setImageResource(R.drawable.pic_add);
		}
				
		return view;
	}
	private class MyViewHolder{
		ImageView hadAddImg;
		Button deletBtn;
	}
}
