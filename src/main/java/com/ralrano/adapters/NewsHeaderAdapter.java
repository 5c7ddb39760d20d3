/*
 * Supplies the pages of a headline carousel, each one a cover image that opens the detail screen
 * when tapped. Pages are created in instantiateItem, added to the container by hand and returned
 * as their own key. isViewFromObject and destroyItem rely on that identity.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.galnotec.phone.entity.NewsEntity;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.ui.NewsDetailPager;

import java.util.List;

/**
 * 资讯头条轮播：每页一张封面图，点击进入资讯详情
 */
public class NewsHeaderAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<NewsEntity> mDatas;

	public NewsHeaderAdapter(Context context, List<NewsEntity> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据刷新后重建所有页面
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final NewsEntity entity = mDatas.get(position);
		// Inflated without attaching, because the view is added to the container explicitly below
		// and the same object must be returned as the page key.
		View view = mInflater.inflate(R.layout.header_layout, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.img);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		MPSImageLoader.showHttpImage(entity.getBigCover(), image);
		// The listener captures this page's entity, so a click always describes the item the page
		// was built for, even if the list changes later.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsDetailPager.class);
				// These bundle keys are what the detail screen receives. Renaming any of them here
				// breaks the hand-off unless the reader is changed too.
				Bundle bundle = new Bundle();
				bundle.putInt("news_id", entity.getId());
				bundle.putInt("news_praise_count", entity.getPraiseCount());
				bundle.putInt("news_browse_count", entity.getBrowseCount());
				bundle.putInt("news_comment_count", entity.getCommentCount());
				bundle.putBoolean("news_comment_able", entity.isComment());
				bundle.putString("news_cover_url", entity.getBigCover());
				bundle.putString("news_title", entity.getName());
				bundle.putString("news_abstract", entity.getNewsAbstract());
				bundle.putBoolean("share_able", entity.isShareable());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Works because instantiateItem returned the page view itself as the key object.
		container.removeView((View) object);
	}
}
