/*
 * Builds a settings list whose rows are fixed by position rather than backed by data. getCount and
 * getView branch on the same package constants: the chosen branch sets how many rows exist and
 * what each position shows. Each row sets its icon, title and the visibility of the right-hand
 * image, the time text and the storage text. Toggle images read "can_push" and "can_download" from
 * Preferences, while storage and version text come from Tools. Adding or moving a row means
 * changing the count and the matching position block of that package together.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

public class SettingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	public SettingAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns 4 rows for HILL_STONE_PACKAGE, 7 for PACKAGE_NAME or MIDH_PACKAGE, 5 for
		// CCFA_PACKAGE, and 6 for anything else. Each count equals the number of position blocks
		// in the matching getView branch: 0 to 3, 0 to 6, 0 to 4 and 0 to 5. A larger count would
		// produce rows that no block fills in.
		if (AppConfig.getPackage().equals(AppConfig.HILL_STONE_PACKAGE)) {
			return 4;
		} else if (AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)
				|| AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			return 7;
		}else if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
			return 5;	
		}
		else {
			return 6;
		}
		
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object, so callers must identify a row by its position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, and it stays stable because the row order is fixed per
		// package.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyViewHolder viewHolder;
		// A fresh row inflates the layout and caches six child views in the holder. Recycled rows
		// reuse the holder from the tag.
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.setting_fragment_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.setting_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.setting_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.worn_time);
			viewHolder.storage = (TextView) convertView
					.findViewById(R.id.storage);
			viewHolder.button = (ImageView) convertView
					.findViewById(R.id.arrow_right);
			viewHolder.mainll = convertView.findViewById(R.id.main_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// The branch order and conditions match getCount, so a package always gets the same row
		// set in both methods.
		if (AppConfig.getPackage().equals(AppConfig.HILL_STONE_PACKAGE)) {
			// Every position block sets the visibility of the right-hand image, the time text and
			// the storage text. A recycled row may have come from another position and would
			// otherwise keep that row's visibility.
			if (position == 0) {
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_memory);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.setting_storage);
				// Joins the two Tools values with "G/" and "G". For example, results of 3 and 16
				// would show "3G/16G".
				viewHolder.storage.setText(Tools.readSDCard("GB") + "G/"
						+ Tools.totalStorage() + "G");
			} else if (position == 1) {
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_message);
				viewHolder.title.setText(ralrano.core.R.string.setting_push);
				// The preference defaults to "". A missing value or "0" shows the on image, and
				// any other value shows off.
				String canPush = Preferences.getString("can_push", "");
				if ("0".equals(canPush) || "".equals(canPush)) {
					viewHolder.button.setBackgroundResource(R.drawable.on);
				} else {
					viewHolder.button.setBackgroundResource(R.drawable.off);
				}
			} else if (position == 2) {
				viewHolder.button.setVisibility(View.VISIBLE);
				// INVISIBLE hides the time text but keeps its space in the layout, unlike the GONE
				// used in the other rows.
				viewHolder.time.setVisibility(View.INVISIBLE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.button.setBackgroundResource(R.drawable.arrow_right);
				viewHolder.icon.setBackgroundResource(R.drawable.setting_clock);
				viewHolder.title.setText(ralrano.core.R.string.setting_learn);
			} else if (position == 3) {

				// The last of the four rows shows the version string from Tools.getVersion in the
				// storage text.
				viewHolder.icon
						.setBackgroundResource(ralrano.core.R.drawable.release_icon);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.current_version);
				viewHolder.storage.setText(Tools.getVersion(context));
			}
		} else if (AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)
				|| AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			// This seven-row set adds the cache and mobile-network download rows, plus a final
			// navigation-style row.
			if (position == 0) {
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_memory);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.setting_storage);
				viewHolder.storage.setText(Tools.readSDCard("GB") + "G/"
						+ Tools.totalStorage() + "G");
			} else if (position == 1) {

				// The cache row shows only the arrow image. It has no preference state of its own.
				viewHolder.icon.setBackgroundResource(R.drawable.setting_delete);
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.button.setBackgroundResource(R.drawable.arrow_right);
				viewHolder.title.setText(ralrano.core.R.string.setting_cache);
			} else if (position == 2) {

				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_download);
				viewHolder.title.setText(ralrano.core.R.string.setting_2g_3g);
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				// The download toggle has the opposite mapping to push: a missing value or "0"
				// shows off, and any other value shows on.
				String canDownload = Preferences.getString("can_download", "");
				if ("0".equals(canDownload) || "".equals(canDownload)) {
					viewHolder.button.setBackgroundResource(R.drawable.off);
				} else {
					viewHolder.button.setBackgroundResource(R.drawable.on);
				}
			} else if (position == 3) {
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_message);
				viewHolder.title.setText(ralrano.core.R.string.setting_push);
				// Uses the same push mapping as the four-row branch, so "0" or "" means on.
				String canPush = Preferences.getString("can_push", "");
				if ("0".equals(canPush) || "".equals(canPush)) {
					viewHolder.button.setBackgroundResource(R.drawable.on);
				} else {
					viewHolder.button.setBackgroundResource(R.drawable.off);
				}
			} else if (position == 4) {
				viewHolder.button.setVisibility(View.VISIBLE);
				// This row also uses INVISIBLE for the time text, matching the learn row in the
				// four-row branch.
				viewHolder.time.setVisibility(View.INVISIBLE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.button.setBackgroundResource(R.drawable.arrow_right);
				viewHolder.icon.setBackgroundResource(R.drawable.setting_clock);
				viewHolder.title.setText(ralrano.core.R.string.setting_learn);
			} else if (position == 5) {
				// The version row sits at position 5 here, one later than in the five-row branch.
				viewHolder.icon
						.setBackgroundResource(ralrano.core.R.drawable.release_icon);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.current_version);
				viewHolder.storage.setText(Tools.getVersion(context));
			} else if (position == 6) {
				// Only this branch has a sixth position.
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_navigation);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.navigation_style);
				// The boolean defaults to false, so the slide label shows until "is_metro_style"
				// is stored as true.
				if(Preferences.getBoolean("is_metro_style", false)){
					viewHolder.storage.setText(ralrano.core.R.string.navigation_metro);
				}else{
					viewHolder.storage.setText(ralrano.core.R.string.navigation_slide);
				}
			}
		}else if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
			// The five-row set has the same first four rows as the seven-row set, then the version
			// row at position 4, without the learn or navigation rows.
			if (position == 0) {
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_memory);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.setting_storage);
				viewHolder.storage.setText(Tools.readSDCard("GB") + "G/"
						+ Tools.totalStorage() + "G");
			} else if (position == 1) {

				// Uses the same icon, arrow and visibility settings as the cache row in the
				// seven-row branch.
				viewHolder.icon.setBackgroundResource(R.drawable.setting_delete);
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.button.setBackgroundResource(R.drawable.arrow_right);
				viewHolder.title.setText(ralrano.core.R.string.setting_cache);
			} else if (position == 2) {

				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_download);
				viewHolder.title.setText(ralrano.core.R.string.setting_2g_3g);
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				// Reads the same "can_download" key and mapping as the seven-row branch, so one
				// stored value drives both builds alike.
				String canDownload = Preferences.getString("can_download", "");
				if ("0".equals(canDownload) || "".equals(canDownload)) {
					viewHolder.button.setBackgroundResource(R.drawable.off);
				} else {
					viewHolder.button.setBackgroundResource(R.drawable.on);
				}
			} else if (position == 3) {
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_message);
				viewHolder.title.setText(ralrano.core.R.string.setting_push);
				String canPush = Preferences.getString("can_push", "");
				// Uses the same "0" or missing means on mapping as the other push rows.
				if ("0".equals(canPush) || "".equals(canPush)) {
					viewHolder.button.setBackgroundResource(R.drawable.on);
				} else {
					viewHolder.button.setBackgroundResource(R.drawable.off);
				}
			} else if (position == 4) {
				// The version row takes position 4 because this set has no learn row.
				viewHolder.icon
						.setBackgroundResource(ralrano.core.R.drawable.release_icon);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.current_version);
				viewHolder.storage.setText(Tools.getVersion(context));
			}
			
		}else {
			// The six-row default is the seven-row set without the navigation-style row. Positions
			// 0 to 5 match that branch block for block.
			if (position == 0) {
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_memory);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.setting_storage);
				viewHolder.storage.setText(Tools.readSDCard("GB") + "G/"
						+ Tools.totalStorage() + "G");
			} else if (position == 1) {
				// Uses the cache row settings shown in the seven-row branch.
				viewHolder.icon.setBackgroundResource(R.drawable.setting_delete);
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.button.setBackgroundResource(R.drawable.arrow_right);
				viewHolder.title.setText(ralrano.core.R.string.setting_cache);
			} else if (position == 2) {

				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_download);
				viewHolder.title.setText(ralrano.core.R.string.setting_2g_3g);
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				// A missing value or "0" shows off here too, consistent with every download row.
				String canDownload = Preferences.getString("can_download", "");
				if ("0".equals(canDownload) || "".equals(canDownload)) {
					viewHolder.button.setBackgroundResource(R.drawable.off);
				} else {
					viewHolder.button.setBackgroundResource(R.drawable.on);
				}
			} else if (position == 3) {
				viewHolder.button.setVisibility(View.VISIBLE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.icon
						.setBackgroundResource(R.drawable.setting_message);
				viewHolder.title.setText(ralrano.core.R.string.setting_push);
				// The push toggle again treats "0" or a missing value as on.
				String canPush = Preferences.getString("can_push", "");
				if ("0".equals(canPush) || "".equals(canPush)) {
					viewHolder.button.setBackgroundResource(R.drawable.on);
				} else {
					viewHolder.button.setBackgroundResource(R.drawable.off);
				}
			} else if (position == 4) {
				viewHolder.button.setVisibility(View.VISIBLE);
				// Hides the time text without collapsing it, as in the other learn rows.
				viewHolder.time.setVisibility(View.INVISIBLE);
				viewHolder.storage.setVisibility(View.GONE);
				viewHolder.button.setBackgroundResource(R.drawable.arrow_right);
				viewHolder.icon.setBackgroundResource(R.drawable.setting_clock);
				viewHolder.title.setText(ralrano.core.R.string.setting_learn);
			} else if (position == 5) {
				// The final default row shows the version string in the storage text.
				viewHolder.icon
						.setBackgroundResource(ralrano.core.R.drawable.release_icon);
				viewHolder.button.setVisibility(View.GONE);
				viewHolder.time.setVisibility(View.GONE);
				viewHolder.storage.setVisibility(View.VISIBLE);
				viewHolder.title.setText(ralrano.core.R.string.current_version);
				viewHolder.storage.setText(Tools.getVersion(context));
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's child views. mainll is looked up and stored, but getView never reads it.
	 */
	class MyViewHolder {
		ImageView icon;
		TextView title;
		TextView time;
		TextView storage;
		ImageView button;
		View mainll;
	}

}
