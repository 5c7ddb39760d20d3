/*
 * Backs an expandable list of learning tasks: each group is a Results entry, and its children are
 * the ResultContents items in that entry's content list. getGroupView chooses one of two group
 * layouts from the type of the group's first content item. "mobiletask" gets the plan layout;
 * anything else gets the task layout with a progress ring and per-type counts. getChildView picks
 * an icon from each item's type and completion ratio. Holders stored in view tags let recycled
 * views skip inflation, and setShowFireGroupPosition marks one group for the fire indicator on the
 * next redraw.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity.ResultContents;
import com.android.galnotec.phone.entity.LearnRecordEntity.Results;
import com.android.gikoomlp.phone.util.Tools;
import com.android.gikoomlp.phone.view.RoundProgressBar;
import com.galnotec.phone.xmz.R;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class TaskListAdapter extends BaseExpandableListAdapter {
	/**
	 * Stays null until a non-empty list arrives, and while it is null getGroupCount reports 0
	 * groups.
	 */
	private List<Results> parentData;
	private Context mContext;
	/**
	 * Color resource for the urgency stripe at urgency 2 or 1, chosen once in the constructor from
	 * the application's main theme.
	 */
	private int colorId;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	// 分组中设置图片控制显示隐藏
	private int mFirePosition = -1;
	private boolean mIsShow = false;

	/**
	 * A null or empty list leaves parentData null, so the list shows no groups until setData
	 * receives a non-empty list.
	 */
	public TaskListAdapter(Context context, List<Results> list) {
		mContext = context;
		if (list != null && list.size() > 0) {
			parentData = list;
		}
		if (MPSApplication.instance().getAppConfig()
				.getMainThemeResId() == R.style.ManagerTheme_homeinns) {
			colorId = R.color.base_homeinns_color;
		} else {
			colorId = R.color.base_defaut_color;
		}
		// Loading, empty-URI and failure states all show the same course placeholder. RGB_565
		// decoding uses 2 bytes per pixel instead of the 4 that ARGB_8888 needs.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_detail_defaut)
				.showImageForEmptyUri(R.drawable.course_detail_defaut)
				.showImageOnFail(R.drawable.course_detail_defaut)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Configures the shared ImageLoader singleton with default settings for this context, so
		// DisplayImage can load covers.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * Replaces the data only with a non-empty list, so null or an empty list keeps the previous
	 * groups. The list redraws only after the caller notifies the adapter.
	 */
	public void setData(List<Results> list) {
		if (list != null && list.size() > 0) {
			parentData = list;
		}
	}

	/**
	 * Changes only the flag and keeps the stored group index; while that index is still -1, no
	 * group shows the indicator.
	 */
	public void setShowFire(boolean isShow) {
		this.mIsShow = isShow;
	}

	/**
	 * Both values are read only in getGroupView, so they take effect the next time group views are
	 * bound.
	 */
	public void setShowFireGroupPosition(boolean isShow, int mFirePosition) {
		this.mIsShow = isShow;
		this.mFirePosition = mFirePosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ResultContents results = null;
		// A null parentData, a null content list or an out-of-range index is caught and printed,
		// and the method then returns null.
		try {
			results = parentData.get(groupPosition).getContent()
					.get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids equal the child's position inside its group, and getGroupId likewise returns the
		// group position.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ResultContents results = null;
		// Same lookup as getChild. On failure, results stays null and the view is returned without
		// rebinding, so it keeps whatever a recycled view last showed.
		try {
			results = parentData.get(groupPosition).getContent()
					.get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewHolderChild viewHolderChild;
		// Inflates and looks up the child views only when there is nothing to recycle; after that,
		// the holder in the tag supplies them.
		if (convertView == null) {
			viewHolderChild = new ViewHolderChild();
			convertView = View.inflate(mContext, R.layout.task_list_chlid, null);
			viewHolderChild.childIcon = (ImageView) convertView
					.findViewById(R.id.child_icon);
			viewHolderChild.video_cut = (ImageView) convertView
					.findViewById(R.id.video_cut);
			viewHolderChild.childTitle = (TextView) convertView
					.findViewById(R.id.task_course_title);
			viewHolderChild.descraption = (TextView) convertView
					.findViewById(R.id.decraption);
			viewHolderChild.descraptionView = convertView
					.findViewById(R.id.decraption_view);
			convertView.setTag(viewHolderChild);
		} else {
			viewHolderChild = (ViewHolderChild) convertView.getTag();
		}

		// Each known type shows task_check_finish when ratio is exactly 100 and its own icon
		// otherwise. For example, an "exam" item with ratio 40 gets task_test_buble, with the
		// cover and description hidden.
		if (results != null) {
			String type = results.getType();
			int ratio = results.getRatio();
			// Only course items show the cover image and description block. The other known types
			// hide both, and an unrecognized type leaves the icon and visibilities as the recycled
			// view had them.
			if ("course".equals(type)) {
				if (ratio == 100) {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_check_finish);
				} else {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_course_buble);
				}
				// The cover loads asynchronously through the shared loader, and the placeholder
				// shows until it arrives.
				viewHolderChild.video_cut.setVisibility(View.VISIBLE);
				DisplayImage(results.getContent().getBig_cover(),
						viewHolderChild.video_cut);
				viewHolderChild.descraption.setText(results.getContent()
						.getDescription());
				viewHolderChild.descraptionView.setVisibility(View.VISIBLE);
			} else if ("exam".equals(type)) {
				if (ratio == 100) {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_check_finish);
				} else {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_test_buble);
				}
				viewHolderChild.descraptionView.setVisibility(View.GONE);
				viewHolderChild.video_cut.setVisibility(View.GONE);
			} else if ("survey".equals(type)) {
				if (ratio == 100) {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_check_finish);
				} else {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.time_line_research);
				}
				viewHolderChild.descraptionView.setVisibility(View.GONE);
				viewHolderChild.video_cut.setVisibility(View.GONE);
			} else if ("notice".equals(type)) {
				if (ratio == 100) {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_check_finish);
				} else {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.learn_child_notice);
				}
				viewHolderChild.descraptionView.setVisibility(View.GONE);
				viewHolderChild.video_cut.setVisibility(View.GONE);
			} else if ("applysystem".equals(type)) {
				if (ratio == 100) {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_check_finish);
				} else {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_apply_icon);
				}
				viewHolderChild.descraptionView.setVisibility(View.GONE);
				viewHolderChild.video_cut.setVisibility(View.GONE);
			} else if ("livecourse".equals(type)) {
				if (ratio == 100) {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_check_finish);
				} else {
					viewHolderChild.childIcon
							.setBackgroundResource(R.drawable.task_video_course);
				}
				viewHolderChild.descraptionView.setVisibility(View.GONE);
				viewHolderChild.video_cut.setVisibility(View.GONE);
			}
			// The title is set for every item, whatever its type.
			viewHolderChild.childTitle.setText(results.getContent().getName());
		}
		return convertView;
	}

	private void DisplayImage(String url, ImageView imgView) {
		imageLoader.displayImage(url, imgView, options);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reports 0 children when the data, the group or its content list cannot be read, so such
		// a group expands to nothing.
		int count = 0;
		try {

			count = parentData.get(groupPosition).getContent().size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null only while no data has been set; otherwise the index goes straight to the
		// list.
		if (parentData != null) {
			return parentData.get(groupPosition);
		} else {
			return null;
		}
	}

	@Override
	public int getGroupCount() {
		if (parentData != null) {
			return parentData.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		Results results = parentData.get(groupPosition);
		ViewHolderParent viewHolderParent;
		// ver stays null when the first content item cannot be read (for example, an empty content
		// list), which sends the group to the task layout.
		String ver = null;
		try {
			ver = results.getContent().get(0).getType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the layout depends on the type of the first item, so a recycled view is only reused for the same type
		boolean reuse = convertView != null
				&& ((ViewHolderParent) convertView.getTag()).type == ver;
			// On reuse, the holder's views already point into convertView; otherwise a new holder
			// is filled below right after inflation.
			viewHolderParent = reuse ? (ViewHolderParent) convertView.getTag()
					: new ViewHolderParent();
			if ("mobiletask".equals(ver)) {
				if (!reuse) {
				convertView = View.inflate(mContext,
						R.layout.task_plan_list_parent, null);
				viewHolderParent.planTaskTitle = (TextView) convertView
						.findViewById(R.id.plantask_course_title);
				viewHolderParent.planTaskDes = (TextView) convertView
						.findViewById(R.id.plantask_course_description);
				viewHolderParent.planColorLine = (TextView) convertView
						.findViewById(R.id.plantask_color_line);
				viewHolderParent.planTaskDate = (TextView) convertView
						.findViewById(R.id.plantask_date);
				viewHolderParent.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				viewHolderParent.planTaskTopIcon = (ImageView) convertView
						.findViewById(R.id.plantask_topimg);
				viewHolderParent.fireAnimator = (ProgressBar) convertView
						.findViewById(R.id.fire_animator);
				}
				if (results != null) {
					viewHolderParent.planTaskTitle.setText(results.getTitle());
					// The plan description comes from the first content item's inner content, not
					// from the group itself.
					viewHolderParent.planTaskDes.setText(results.getContent()
							.get(0).getContent().getDescription());

					String endTimeStr = null;
					// The expiry shows as its first 10 characters. A null or shorter string throws
					// inside the try, is printed, and the date text is set to empty.
					try {
						endTimeStr = results.getExpired_time().substring(0, 10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(endTimeStr)) {
						String str = mContext.getResources().getString(
								ralrano.core.R.string.end_task_txt, endTimeStr);
						viewHolderParent.planTaskDate.setText(str);
					} else {
						viewHolderParent.planTaskDate.setText("");
					}
					// The top marker shows only when plan_settop is exactly 1. Its drawable
					// depends first on the SEAGATE package, then on Tools.isZhLanguage.
					int topInt = results.getPlan_settop();
					if (topInt == 1) {
						viewHolderParent.planTaskTopIcon
								.setVisibility(View.VISIBLE);
						if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
							viewHolderParent.planTaskTopIcon
									.setBackgroundResource(R.drawable.task_top_icon_seagate);
						} else if (Tools.isZhLanguage(this.mContext)) {
							viewHolderParent.planTaskTopIcon
									.setBackgroundResource(R.drawable.task_top_icon_zh);
						} else {
							viewHolderParent.planTaskTopIcon
									.setBackgroundResource(R.drawable.task_top_icon_en);
						}
					} else {
						viewHolderParent.planTaskTopIcon
								.setVisibility(View.GONE);
					}
					// Any urgency other than 3, 2 or 1 leaves the stripe and date colors as the
					// recycled view had them.
					int emergenceNum = results.getUrgency();
					if (emergenceNum == 3) {// 紧急
						viewHolderParent.planColorLine.setBackgroundColor(Color
								.rgb(218, 87, 59));
						viewHolderParent.planTaskDate.setTextColor(Color.rgb(218,
								87, 59));
					} else if (emergenceNum == 2) {// 一般紧急
						viewHolderParent.planColorLine
								.setBackgroundResource(colorId);
						viewHolderParent.planTaskDate.setTextColor(Color.GRAY);
					} else if (emergenceNum == 1) {// 不紧急
						viewHolderParent.planColorLine
								.setBackgroundResource(colorId);
						viewHolderParent.planTaskDate.setTextColor(Color.GRAY);
					}
				}
			} else {
				if (!reuse) {
				convertView = View.inflate(mContext,
						R.layout.task_list_parent, null);

				viewHolderParent.roundProgressBar = (RoundProgressBar) convertView
						.findViewById(R.id.roundBar1);
				viewHolderParent.taskDate = (TextView) convertView
						.findViewById(R.id.task_date);
				viewHolderParent.colorLine = (TextView) convertView
						.findViewById(R.id.task_color_line);
				viewHolderParent.arrow = (ImageView) convertView
						.findViewById(R.id.arrow);
				viewHolderParent.wornIcon = (ImageView) convertView
						.findViewById(R.id.worn_icon);
				viewHolderParent.progressTxt = (TextView) convertView
						.findViewById(R.id.task_progress_text);
				viewHolderParent.courseCount = (TextView) convertView
						.findViewById(R.id.task_course_count);
				viewHolderParent.surveyCount = (TextView) convertView
						.findViewById(R.id.task_survey_count);
				viewHolderParent.examCount = (TextView) convertView
						.findViewById(R.id.task_test_count);
				viewHolderParent.noticeCount = (TextView) convertView
						.findViewById(R.id.task_nocice_count);
				viewHolderParent.planTitle = (TextView) convertView
						.findViewById(R.id.task_course_title);
				viewHolderParent.iconList = convertView
						.findViewById(R.id.icon_list);
				viewHolderParent.fireAnimator = (ProgressBar)convertView
						.findViewById(R.id.fire_animator);
				// Title styling per package is applied only at inflation, because a reused view
				// keeps the styling it got then.
				if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)) {
					viewHolderParent.iconList.setVisibility(View.GONE);
					viewHolderParent.planTitle.setMinLines(2);
					viewHolderParent.planTitle
							.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					viewHolderParent.planTitle.setSingleLine();
				}

				viewHolderParent.topTaskIcon = (ImageView) convertView
						.findViewById(R.id.toptask_img);
				viewHolderParent.topTaskll = convertView.findViewById(R.id.top_task_ll);
				viewHolderParent.examLl = convertView.findViewById(R.id.test_ll);
				}
				if (results != null) {
					viewHolderParent.planTitle.setText(results.getTitle());
					String endTimeStr = null;
					try {
						endTimeStr = results.getExpired_time().substring(0, 10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(endTimeStr)) {
						String str = mContext.getResources().getString(
								ralrano.core.R.string.end_task_txt, endTimeStr);
						viewHolderParent.taskDate.setText(str);
					} else {
						viewHolderParent.taskDate.setText("");
					}
					int topInt = results.getPlan_settop();
					if (topInt == 1) {
						viewHolderParent.topTaskIcon.setVisibility(View.VISIBLE);
						if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
							viewHolderParent.topTaskIcon
									.setBackgroundResource(R.drawable.task_top_icon_seagate);
						} else if (Tools.isZhLanguage(this.mContext)) {
							viewHolderParent.topTaskIcon
									.setBackgroundResource(R.drawable.task_top_icon_zh);
						} else {
							viewHolderParent.topTaskIcon
									.setBackgroundResource(R.drawable.task_top_icon_en);
						}
					} else {
						viewHolderParent.topTaskIcon.setVisibility(View.GONE);
					}
					int emergenceNum = results.getUrgency();
					if (emergenceNum == 3) {// 紧急
						viewHolderParent.colorLine.setBackgroundColor(Color.rgb(
								218, 87, 59));
						viewHolderParent.taskDate.setTextColor(Color.rgb(218, 87,
								59));
					} else if (emergenceNum == 2) {// 一般紧急
						viewHolderParent.colorLine
								.setBackgroundResource(colorId);
						viewHolderParent.taskDate.setTextColor(Color.GRAY);
					} else if (emergenceNum == 1) {// 不紧急
						viewHolderParent.colorLine
								.setBackgroundResource(colorId);
						viewHolderParent.taskDate.setTextColor(Color.GRAY);
					}

					// One ratio drives both the ring and the label; for example, ratio 75 gives
					// ring progress 75 and the text "75%".
					viewHolderParent.roundProgressBar
							.setProgress(results.getRatio());
					viewHolderParent.progressTxt.setText(results.getRatio()
							+ "%");
					// Tallies content items by type, with notice, applysystem and livecourse all
					// counted as notices. For example, [course, course, exam, livecourse] shows 2
					// courses, 1 exam, 0 surveys and 1 notice; unmatched types are not counted.
					int courseNum = 0;
					int examNum = 0;
					int surveyNum = 0;
					int noticeNum = 0;
					List<ResultContents> contents = results.getContent();
					if (contents != null) {
						for (int i = 0; i < contents.size(); i++) {
							String type = contents.get(i).getType();
							if ("course".equals(type)) {
								courseNum += 1;
							} else if ("exam".equals(type)) {
								examNum += 1;
							} else if ("survey".equals(type)) {
								surveyNum += 1;
							} else if ("notice".equals(type)
									|| "applysystem".equals(type)||"livecourse".equals(type)) {
								noticeNum += 1;
							}
						}
					}
					viewHolderParent.examCount.setText(String.valueOf(examNum));
					viewHolderParent.courseCount.setText(String
							.valueOf(courseNum));
					viewHolderParent.surveyCount.setText(String
							.valueOf(surveyNum));
					viewHolderParent.noticeCount.setText(String
							.valueOf(noticeNum));
				}
				//不同渠道做不同显示
				if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
					// Runs on every bind of the task layout, not only at inflation, so reused
					// views for this package also stay hidden.
					viewHolderParent.examLl.setVisibility(View.GONE);
				}
			}
			// The tag is written only on fresh inflation, so a reused view keeps the holder and
			// type it was created with.
			if (!reuse) {
			viewHolderParent.type = ver;
			convertView.setTag(viewHolderParent);
			}

		// The arrow and fire indicator are updated on every bind for both layouts, because they
		// change with expansion and the fire settings.
		if (isExpanded) {
			viewHolderParent.arrow.setBackgroundResource(R.drawable.arrow_down);
		} else {
			viewHolderParent.arrow.setBackgroundResource(R.drawable.arrow_right);
		}
		// The indicator shows only when mIsShow is set and this group equals mFirePosition, so at
		// most one group shows it at a time.
		if (mIsShow) {
			if (groupPosition == mFirePosition){
				viewHolderParent.fireAnimator.setVisibility(View.VISIBLE);
			} else {
				viewHolderParent.fireAnimator.setVisibility(View.GONE);
			}
		} else {
			viewHolderParent.fireAnimator.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Declares ids stable while getGroupId and getChildId return plain positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the views for both group layouts. Only the fields for the layout named by type are
	 * filled, and the rest stay null.
	 */
	class ViewHolderParent {
		TextView taskDate;
		TextView colorLine;
		TextView courseCount;
		TextView surveyCount;
		TextView examCount;
		TextView noticeCount;
		TextView planTitle;
		TextView planTaskDes;
		TextView planColorLine;
		TextView planTaskTitle;
		TextView planTaskDate;
		TextView progressTxt;

		ImageView imag;
		ImageView arrow;
		ImageView topTaskIcon;
		ImageView planTaskTopIcon;
		ImageView wornIcon;
		ProgressBar fireAnimator;
		RoundProgressBar roundProgressBar;
		View topTaskll;
		View examLl;
		View iconList;

		/**
		 * Type of the group's first item when the view was inflated; getGroupView checks it before
		 * reusing the view.
		 */
		String type;
	}

	/**
	 * Caches the child row's views so recycled rows skip findViewById.
	 */
	static class ViewHolderChild {
		TextView planContent;
		TextView childTitle;
		TextView descraption;
		ImageView childIcon;
		ImageView video_cut;
		View descraptionView;
	}

}
