/*
 * Supplies image rows for a scrolling banner built from a list of FocusModule entries. It reports
 * a near-endless row count and maps each position back onto the real list with a modulo. getView
 * inflates header_layout once per recycled view and caches its ImageView in a ViewHolder tag. It
 * then sizes the image to the screen width at a 0.618 height ratio and loads the entry's
 * android_pic URL through AQuery. Touches on the adapter are never consumed.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.galnotec.phone.entity.FocusModule;
import com.android.gikoomlp.phone.util.Tools;
import com.androidquery.AQuery;
import com.galnotec.phone.xmz.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements
		View.OnTouchListener {

	private Context _mContext;

	private ArrayList<FocusModule> _mImageIds;

	private LayoutInflater _inflater;

	private int _width;
	
	/**
	 * Real number of entries; it is the divisor for the position modulo in getView.
	 */
	private int count;

	public ImageAdapter(Context context, ArrayList<FocusModule> imageid) {
		this._mContext = context;
		this._mImageIds = imageid;
		_inflater = LayoutInflater.from(this._mContext);
	}

	// Reports an effectively endless list so the images cycle; the real size is kept in count
	public int getCount() {
		// count is refreshed here, so getView depends on getCount having run first; with an empty
		// list count is 0 and no rows are reported.
		count=_mImageIds.size();
		return count == 0 ? 0 : Integer.MAX_VALUE;
	}

	/**
	 * Indexes the list without the modulo, so only positions below the real size are valid here,
	 * unlike in getView.
	 */
	public Object getItem(int position) {
		return _mImageIds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
		ImageView imag;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.header_layout, null);
			holder.imag = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// The width is fetched again on every row bind rather than cached once.
		_width = Tools.getWidth(_mContext);
		
		 LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) holder.imag.getLayoutParams();
		 layoutParams.width = _width;
		 // Integer math truncates; for example, a width of 1080 gives 1080*618 = 667440, and
		 // 667440/1000 = 667 pixels high.
		 layoutParams.height = _width*618/1000;
		 holder.imag.setLayoutParams(layoutParams);
		// Wraps the large position onto a real entry: with 3 images, position 7 maps to entry 7%3
		// = 1. When the URL is empty or the literal text "null", nothing is loaded, and a recycled
		// ImageView keeps its previous image.
		if (!"".equals(_mImageIds.get(position%count).android_pic)&&!"null".equals(_mImageIds.get(position%count).android_pic)) {
			AQuery aq = new AQuery(holder.imag);
			// AQuery's image(url, memCache, fileCache) call: memory caching is off and file
			// caching is on.
			aq.image(_mImageIds.get(position%count).android_pic, false, true);
		}
		return convertView;
	}

	/**
	 * Returning false lets every touch event continue to other handlers.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
