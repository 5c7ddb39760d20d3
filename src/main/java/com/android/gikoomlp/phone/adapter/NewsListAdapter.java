/*
 * Binds news entities to recycled list rows. Each row shows a date header only on the first item
 * of its day, browse and praise counters only for commentable news, and a cover image, title,
 * abstract and category. Tapping a row starts NewsDetailPager with the entity's fields packed in a
 * Bundle. Under two configured package constants, tapping the category button instead passes the
 * entity to the Observer given at construction. MyViewHolder caches the view lookups so that a
 * recycled row only needs its data rebound.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.galnotec.phone.entity.NewsEntity;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.NewsDetailPager;

import java.util.List;
import java.util.Observer;

public class NewsListAdapter extends ArrayAdapter<NewsEntity> {

	/**
	 * Gets the tapped entity as the update argument, with a null Observable. It is only wired up
	 * when the package check in getView passes.
	 */
	private Observer observer;
	/**
	 * Used as the Intent's source and to call startActivity when a row is tapped.
	 */
	private Context context;
	private LayoutInflater inflater;

	public NewsListAdapter(Context context, List<NewsEntity> list,
			Observer observer) {
		// Passes resource id 0 because getView inflates its own layout. The list backs getItem and
		// getCount, and both getView and the previous-item lookup read it.
		super(context, 0, list);
		this.observer = observer;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsEntity entity = getItem(position);

		MyViewHolder viewHolder;
		// Only a fresh row inflates the layout and looks up its children. The holder is stored as
		// the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.new_list_item, null);
			viewHolder.rl = convertView.findViewById(R.id.rl);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.tilte = (TextView) convertView.findViewById(R.id.title);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.decraption);
			viewHolder.type = (Button) convertView.findViewById(R.id.type);
			viewHolder.dateFl = convertView.findViewById(R.id.date_fl);
			viewHolder.dateTxt = (TextView) convertView
					.findViewById(R.id.date_txt);
			viewHolder.browseLayout = (LinearLayout) convertView
					.findViewById(R.id.browse_layout);
			viewHolder.praiseLayout = (LinearLayout) convertView
					.findViewById(R.id.praise_layout);
			viewHolder.browseCount = (TextView) convertView
					.findViewById(R.id.browse_count);
			viewHolder.praiseCount = (TextView) convertView
					.findViewById(R.id.praise_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}

		// The first ten characters of createTime are treated as the day key. A createTime shorter
		// than ten characters makes substring throw StringIndexOutOfBoundsException.
		String time = entity.getCreateTime().substring(0, 10);
		viewHolder.dateTxt.setText(time);

		// The header shows when the row is first or when its day key differs from the previous
		// item's. For example, if items 3 and 4 share the same ten-character prefix, item 4 hides
		// its header. The list therefore needs same-day items to be adjacent for each day to get
		// exactly one header.
		if (position == 0) {
			viewHolder.dateFl.setVisibility(View.VISIBLE);
		} else {
			NewsEntity preEntity = getItem(position - 1);
			String preTime = preEntity.getCreateTime().substring(0, 10);
			if (preTime.equals(time)) {
				viewHolder.dateFl.setVisibility(View.GONE);
			} else {
				viewHolder.dateFl.setVisibility(View.VISIBLE);
			}
		}

		// Prefixing "" turns the int into a String, because TextView.setText(int) would treat the
		// number as a string resource id.
		viewHolder.browseCount.setText("" + entity.getBrowseCount());
		viewHolder.praiseCount.setText("" + entity.getPraiseCount());
		// One flag controls both counters, so they always appear or hide together.
		if (entity.isComment()) {
			viewHolder.browseLayout.setVisibility(View.VISIBLE);
			viewHolder.praiseLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.browseLayout.setVisibility(View.GONE);
			viewHolder.praiseLayout.setVisibility(View.GONE);
		}

		// A new listener is created on every bind and captures this position's entity, so a
		// recycled row opens the news it currently shows.
		viewHolder.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsDetailPager.class);
				Bundle bundle = new Bundle();
				// The detail screen receives the id, the three counts, the comment and share
				// flags, the cover URL, the title and the abstract under fixed string keys.
				// Renaming a key here requires the same change where the extras are read.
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
				context.startActivity(intent);
			}
		});

		// The package is compared against two constants. Only those builds give the category
		// button a listener that notifies the observer.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			viewHolder.type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					observer.update(null, entity);
				}

			});
		}

		String bigCover = entity.getBigCover();
		// An empty cover sets the placeholder drawable. Otherwise the loader fetches the URL into
		// the view. Either way, the image is reset on every bind, so a recycled row never shows
		// the previous item's cover.
		if (GeneralTools.isEmpty(bigCover)) {
			viewHolder.image.setImageResource(R.drawable.display_image_onloading);
		} else {
			MPSImageLoader.showHttpImage(bigCover, viewHolder.image);
		}

		viewHolder.tilte.setText(entity.getName());
		viewHolder.description.setText(entity.getNewsAbstract());
		viewHolder.type.setText(entity.getCategoryName());
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row. It is attached as the row's tag and read back
	 * when the row is recycled.
	 */
	class MyViewHolder {
		TextView description, tilte, dateTxt, browseCount, praiseCount;
		ImageView image;
		Button type;
		View rl;
		View dateFl;
		LinearLayout browseLayout;
		LinearLayout praiseLayout;

	}

}
