/*
 * Backs an expandable list of learning records. Each group is a LearnRecordEntity.Results with a
 * status, update time and title. Each child is one entry of that group's content list, shown with
 * a type icon, an optional cover image, a name, and either an exam score or a description. The
 * constructor resolves the label strings, taking a package-specific pair for the complete and
 * overdue labels, and picks the finished-status background colour from the current main theme. It
 * also prepares the shared ImageLoader and display options used for covers. Child lookups catch
 * any exception and fall back to null or zero, so bad indices or data shapes yield empty rows.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ralrano.core.R;
import ralrano.core.utils.Trace;

import java.util.List;

public class LearnRecordAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Stays null until a non-empty list arrives; the group count and getGroup guard against null,
	 * and child lookups catch the resulting exception.
	 */
	private List<LearnRecordEntity.Results> parentData;
	private String scoreStr;
	private String completeStr;
	private String markingStr;
	private String overdueStr;
	/**
	 * Colour resource used as the background of the status image for finished groups.
	 */
	private int colorId;
	/**
	 * Process-wide singleton; the constructor initialises it before any cover is displayed.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance(); // 初始化
	private DisplayImageOptions options;

	public LearnRecordAdapter(Context context, List<LearnRecordEntity.Results> ParentList) {
		scoreStr = context.getResources().getString(R.string.learn_record_score);
		if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			completeStr = context.getResources().getString(R.string.ccfa_learn_record_complete_task);
			overdueStr = context.getResources().getString(R.string.ccfa_learn_record_overdue_task);
		} else {
			completeStr = context.getResources().getString(R.string.learn_record_complete_task);
			overdueStr = context.getResources().getString(R.string.learn_record_overdue_task);
		}
		markingStr = context.getResources().getString(R.string.learn_record_marking_task);
		mInflater = LayoutInflater.from(context);
		// A null or empty list leaves parentData null, so the list shows no groups.
		if (ParentList != null && ParentList.size() > 0) {
			parentData = ParentList;	
		}
		// The homeinns theme gets its own highlight colour; every other theme uses the default
		// colour.
		if (MPSApplication.instance().getAppConfig().getMainThemeResId() == com.galnotec.phone.xmz.R.style.ManagerTheme_homeinns) {
			colorId = com.galnotec.phone.xmz.R.color.base_homeinns_color;
		} else {
			colorId = com.galnotec.phone.xmz.R.color.base_defaut_color;
		}
		// This runs on every construction, but the library keeps the configuration from its first
		// init and ignores later ones.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The default cover drawable is shown while loading, for an empty URI and on failure.
		// Covers are cached in memory only, and RGB_565 uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.galnotec.phone.xmz.R.drawable.course_detail_defaut). // 设置图片在下载期间显示的图片
				showImageForEmptyUri(com.galnotec.phone.xmz.R.drawable.course_detail_defaut). // 设置图片Uri为空或是错误的时候显示的图片
				showImageOnFail(com.galnotec.phone.xmz.R.drawable.course_detail_defaut). // 设置图片加载/解码过程中错误时候显示的图片
				cacheInMemory(true).cacheOnDisc(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * A null or empty list is ignored, so the previously shown groups remain.
	 */
	public void setData(List<LearnRecordEntity.Results> ParentList){
		if (ParentList != null && ParentList.size() > 0) {
			parentData = ParentList;	
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any failure yields null: no data, an index out of range, or an element that is not a
		// ResultContents.
		LearnRecordEntity.ResultContents content = null;
		try {
			content = (LearnRecordEntity.ResultContents) parentData.get(groupPosition).getContent().get(
					childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Same lookup as getChild; on failure content stays null and the recycled row is returned
		// unchanged.
		LearnRecordEntity.ResultContents content = null;
		try {
			content = (LearnRecordEntity.ResultContents) parentData.get(groupPosition).getContent()
					.get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ViewHolderChild holder;
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = mInflater.inflate(com.galnotec.phone.xmz.R.layout.learn_record_list_chlid,
					null);
			holder.learn_child_statu_image = (ImageView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_child_statu_image);
			holder.learn_child_image = (ImageView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_child_image);
			holder.learn_child_title = (TextView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_child_title);
			holder.learn_child_info = (TextView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_child_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		if (content != null) {
			String type = content.getType();
			// Each known type selects its icon; an unknown type leaves the icon the recycled row
			// already had.
			if ("course".equals(type)) {
				holder.learn_child_statu_image
						.setImageResource(com.galnotec.phone.xmz.R.drawable.learn_child_course);
			} else if ("exam".equals(type)) {
				holder.learn_child_statu_image
						.setImageResource(com.galnotec.phone.xmz.R.drawable.learn_child_exam);
			} else if ("notice".equals(type)) {
				holder.learn_child_statu_image
						.setImageResource(com.galnotec.phone.xmz.R.drawable.learn_child_notice);
			} else if ("survey".equals(type)) {
				holder.learn_child_statu_image
						.setImageResource(com.galnotec.phone.xmz.R.drawable.learn_child_survey);
			} else if ("applysystem".equals(type)) {
				holder.learn_child_statu_image
						.setImageResource(com.galnotec.phone.xmz.R.drawable.task_apply_icon);
			} else if("livecourse".equals(type)){ //视频课程
				holder.learn_child_statu_image.setImageResource(com.galnotec.phone.xmz.R.drawable.task_video_course);
			}

			String coursePic = content.getContent().getBig_cover();

			// An empty cover URL hides the image view so the text takes the space; a non-empty one
			// makes it visible again after recycling.
			if (TextUtils.isEmpty(coursePic)) {
				holder.learn_child_image.setVisibility(View.GONE);
				holder.learn_child_image.setImageResource(Color.rgb(0, 0, 0));
			} else {
				holder.learn_child_image.setVisibility(View.VISIBLE);
			}
			// Only non-empty URLs reach the loader, which then fills the view asynchronously with
			// the placeholder in the meantime.
			if (!TextUtils.isEmpty(coursePic)) {
				DisplayImage(coursePic, holder.learn_child_image);
			}

			String title = content.getContent().getName();
			if (TextUtils.isEmpty(title)) {
				holder.learn_child_title.setText("");
			} else {
				// Wraps the name in book-title marks; for example, Safety becomes 《Safety》, and an
				// empty name clears the text.
				holder.learn_child_title.setText("《" + title + "》");
			}
			// Exams always show the info line as scoreStr followed by the integer score, so a
			// score of 85 appends "85". Other types show the description, or hide the line when it
			// is empty.
			if ("exam".equals(type)) {
				holder.learn_child_info.setVisibility(View.VISIBLE);
				int score = content.getContent().getScore();
				holder.learn_child_info.setText(scoreStr + score);
				Trace.e("devlog", "exam info + " + content.getContent().getIs_passed());
			} else {
				String description = content.getContent().getDescription();
				if (TextUtils.isEmpty(description)) {
					holder.learn_child_info.setVisibility(View.GONE);
				} else {
					holder.learn_child_info.setVisibility(View.VISIBLE);
					holder.learn_child_info.setText(description);
				}

			}

		}

		return convertView;
	}

	/**
	 * Shares one loader and one options set across all child rows.
	 */
	private void DisplayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the lookup throws, including when parentData is still null.
		int num = 0;
		try {
			num = parentData.get(groupPosition).getContent().size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentData != null ? parentData.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return parentData != null ? parentData.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// No null guard is needed, because the list only asks for group views when getGroupCount
		// is above zero, which requires non-null parentData.
		LearnRecordEntity.Results result = parentData.get(groupPosition);

		ViewHolderParent holder;
		if (convertView == null) {
			holder = new ViewHolderParent();
			convertView = mInflater.inflate(com.galnotec.phone.xmz.R.layout.learn_record_list_parent,
					null);
			holder.learn_parent_status_image = (ImageView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_parent_status_image);
			holder.learn_parent_indicator = (ImageView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_parent_indicator);
			holder.learn_parent_title = (TextView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_parent_title);
			holder.learn_parent_info = (TextView) convertView
					.findViewById(com.galnotec.phone.xmz.R.id.learn_parent_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}
		if (result != null) {
			// Status 3 shows the finish icon with a complete or marking line, and status 4 shows
			// the alert icon with an overdue line. Any other status leaves the status image and
			// title as the recycled row had them.
			int status = result.getStatus();
			String last_update_time = null;
			// Statuses 1 and 2 clear the status image and title, so a recycled row shows no stale
			// values.
			if (status == 1 || status == 2) {
				// unfinished tasks show no status line
				holder.learn_parent_status_image.setImageDrawable(null);
				// Clears the background colour that a status 3 or 4 row may have left on this
				// recycled view.
				holder.learn_parent_status_image.setBackgroundResource(0);
				holder.learn_parent_title.setText("");
			} else if (status == 3) {

				holder.learn_parent_status_image
						.setImageResource(com.galnotec.phone.xmz.R.drawable.learn_parent_finish);
				holder.learn_parent_status_image.setBackgroundResource(colorId);
				try {
					// Keeps the first 10 characters as the date, e.g. YYYY-MM-DD hh:mm:ss becomes
					// YYYY-MM-DD. A null or shorter value throws, which is caught, leaving
					// last_update_time null, so the line begins with "null".
					last_update_time = result.getLast_update_time().substring(
							0, 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A finished group with an empty content list has no item and shows the complete
				// line.
				LearnRecordEntity.ResultContents item = result.getContent().isEmpty() ? null
						: (LearnRecordEntity.ResultContents) result.getContent().get(0);
				String itemType = item != null ? item.getType() : null;

				// For mobile tasks the first child's first my_work entry decides the wording. Any
				// reviews give the complete label, while no reviews or a failed lookup give the
				// marking label.
				if ("mobiletask".equals(itemType)) {
					List<LearnRecordEntity.ItsReviews> itsReplyTimes = null;
					try {
						LearnRecordEntity.MyWork myWork = (LearnRecordEntity.MyWork) item.getContent().getMy_work().get(0);

						itsReplyTimes = myWork.getIts_reviews();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (itsReplyTimes != null && itsReplyTimes.size() > 0) {
						// The date part is coloured teal, rgb(40, 170, 185); the label after it
						// keeps the default colour.
						holder.learn_parent_title.setText(convertText(last_update_time + " "
								+ completeStr,
								Color.rgb(40, 170, 185)));
					} else {
						holder.learn_parent_title.setText(convertText(last_update_time + " "
								+ markingStr,
								Color.rgb(40, 170, 185)));
					}
					
				} else {
					holder.learn_parent_title.setText(convertText(last_update_time + " "
							+ completeStr,
							Color.rgb(40, 170, 185)));
				}

			} else if (status == 4) {

				holder.learn_parent_status_image
						.setBackgroundResource(com.galnotec.phone.xmz.R.color.history_expired_color);
				holder.learn_parent_status_image
						.setImageResource(com.galnotec.phone.xmz.R.drawable.learn_parent_alert);
				try {
					last_update_time = result.getLast_update_time().substring(
							0, 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without a parsed date, the overdue title is not set, so a recycled row keeps its
				// old title text.
				if (!TextUtils.isEmpty(last_update_time)) {

					// Overdue dates are coloured red-orange, rgb(218, 87, 59).
					holder.learn_parent_title.setText(convertText(last_update_time + " " + overdueStr,
							Color.rgb(218, 87, 59)));
				}
			}
			String title = result.getTitle();

			// The group title goes in the info view, while the title view holds the dated status
			// line.
			holder.learn_parent_info.setText(title);

		}

		// The arrow points down while the group is expanded and right while it is collapsed.
		if (isExpanded) {
			holder.learn_parent_indicator.setImageResource(com.galnotec.phone.xmz.R.drawable.arrow_down);
		} else {
			holder.learn_parent_indicator.setImageResource(com.galnotec.phone.xmz.R.drawable.arrow_right);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are their positions, as returned by getGroupId and getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row accepts clicks.
		return true;
	}

	/**
	 * Caches the group row's views once per inflated layout, so rebinding skips findViewById.
	 */
	class ViewHolderParent {
		ImageView learn_parent_status_image;
		ImageView learn_parent_indicator;
		TextView learn_parent_title;
		TextView learn_parent_info;
	}

	/**
	 * Caches the child row's views once per inflated layout.
	 */
	class ViewHolderChild {
		ImageView learn_child_statu_image;
		ImageView learn_child_image;
		TextView learn_child_title;
		TextView learn_child_info;
	}

	// Colors the leading date (first 10 characters) of the status line
	private SpannableString convertText(String text, int color) {
		SpannableString sp = new SpannableString(text);
		StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
		// A normal-weight style spans the whole text; the colour span below covers only the date
		// prefix.
		sp.setSpan(styleSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		// Characters 0 through 9 are coloured, so the text must be at least 10 characters long.
		// For example, "YYYY-MM-DD done" colours only YYYY-MM-DD.
		sp.setSpan(span, 0, 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		return sp;
	}

}
