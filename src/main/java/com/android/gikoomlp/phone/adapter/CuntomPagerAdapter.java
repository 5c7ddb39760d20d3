/*
 * Serves a caller-built list of views as pager pages, page i being the i-th view.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面适配器，页面就是调用方给出的 View 列表
 */
public class CuntomPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public CuntomPagerAdapter(List<View> views, Context context) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view that already has a parent is not added again, since adding an attached view
		// throws. It is still returned as the page's key.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching the page's view lets a later instantiateItem add it back.
		container.removeView((View) object);
	}
}
