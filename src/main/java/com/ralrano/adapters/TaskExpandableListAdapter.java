/*
 * Feeds an expandable list of learning tasks, where each group is a LearnRecordEntity.Results and
 * its children are that group's ResultContents items. Groups use one of two layouts, chosen by the
 * type of the group's first content item: "mobiletask" gets the plan layout, and any other type
 * gets the progress layout with per-type counts. Children get a per-type icon, replaced by a
 * finished mark when their ratio is 100, and course children also load a cover image through the
 * shared ImageLoader that the constructor initialises. Child lookups catch every exception and
 * fall back to null or zero, and parentData is only ever replaced by a non-empty list.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.gikoomlp.phone.util.Tools;
import com.android.gikoomlp.phone.view.RoundProgressBar;
import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class TaskExpandableListAdapter extends BaseExpandableListAdapter{
	private Context mContext;
	/**
	 * Stays null until a non-empty list is supplied; getGroup and getGroupCount treat null as
	 * having no groups.
	 */
	private List<LearnRecordEntity.Results> parentData;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Colour resource used for the urgency line at levels 1 and 2; it is fixed once in the
	 * constructor from the app package.
	 */
	private int colorId;
	
	/**
	 * Holds views for either group layout; only the fields of the layout that was actually
	 * inflated are set, and the rest stay null. type records the first-content type the row was
	 * built for.
	 */
	static class ViewHolderParent {
		ImageView topTaskIcon ,imag;
		View iconList,topTaskll,examLl;
		ImageView planTaskTopIcon;
		RoundProgressBar roundProgressBar;
		ImageView arrow,wornIcon;
		TextView taskDate,colorLine,planTitle,progressTxt,planColorLine,
				  planTaskDes,planTaskTitle,planTaskDate,courseCount,
				  examCount,surveyCount,noticeCount;
		String type;
	}

	/**
	 * Caches the child views of one inflated child row.
	 */
	static class ViewHolderChild {
		ImageView childIcon,video_cut;
		TextView childTitle,planContent,descraption;
		View descraptionView;
	}

	public TaskExpandableListAdapter(Context mContext,List<LearnRecordEntity.Results> parentData) {
        this.mContext = mContext;
        // A null or empty list is ignored, so parentData stays null in that case.
        if (parentData!=null && parentData.size()>0){
        	this.parentData = parentData;
		}
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
				|| AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)) {
				colorId = R.color.base_homeinns_color;
		} else {
				colorId = R.color.base_defaut_color;
		}
		// The same placeholder drawable is used while loading, for an empty URI and on failure;
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.course_detail_defaut)
					.showImageForEmptyUri(R.drawable.course_detail_defaut)
					.showImageOnFail(R.drawable.course_detail_defaut)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565) 
					.build();
		// Runs on each construction, so the loader is set up before any child row calls
		// displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}
	/**
	 * Only swaps the reference, and only for a non-empty list; a null or empty list keeps the
	 * previous data. The caller must notify the list for rows to refresh.
	 */
	public void setData(List<LearnRecordEntity.Results> parentData){
		if (parentData!=null && parentData.size()>0){
			this.parentData = parentData;
		}
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when the group or child index is out of range or the item is not a
		// ResultContents.
		LearnRecordEntity.ResultContents contents = null;
		try{
			contents = (LearnRecordEntity.ResultContents) parentData.get(
				groupPosition).getContent().get(childPosition);
		}catch (Exception e){
			e.printStackTrace();
		}
		return contents;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's id is its position within its group.
		return childPosition;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// If the lookup fails, contents stays null and the widgets keep whatever a recycled view
		// last showed.
		LearnRecordEntity.ResultContents contents = null;
		try{
			contents = (LearnRecordEntity.ResultContents) parentData.get(groupPosition).
							getContent().get(childPosition);
		}catch (Exception e){
			e.printStackTrace();
		}
		ViewHolderChild viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolderChild();
			convertView = View.inflate(mContext, R.layout.task_list_chlid, null);
			viewHolder.childIcon = (ImageView) convertView.findViewById(R.id.child_icon);
			viewHolder.video_cut = (ImageView) convertView.findViewById(R.id.video_cut);
			viewHolder.childTitle = (TextView) convertView.findViewById(R.id.task_course_title);
			viewHolder.descraption = (TextView) convertView.findViewById(R.id.decraption);
			viewHolder.descraptionView = convertView.findViewById(R.id.decraption_view);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderChild) convertView.getTag();
		}
		// Each of the six known types sets its own icon, and only "course" shows the cover and
		// description. Any other type leaves the icon and visibilities untouched and only sets the
		// title.
		if (contents != null){
			String type = contents.getType();
			int ratio = contents.getRatio();
			if ("course".equals(type)){
				// A ratio of exactly 100 marks the item finished; any other value shows the type's
				// own icon.
				if (ratio == 100){
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_check_finish);
				}else {
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_course_buble);
				}
				viewHolder.video_cut.setVisibility(View.VISIBLE);
				// Loads the big cover asynchronously into video_cut using the shared options.
				DisplayImage(contents.getContent().getBig_cover(),viewHolder.video_cut);
				viewHolder.descraption.setText(contents.getContent().getDescription());
				viewHolder.descraptionView.setVisibility(View.VISIBLE);
			}else if ("exam".equals(type)){
				if (ratio == 100){
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_check_finish);
				}else {
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_test_buble);
				}
				viewHolder.descraptionView.setVisibility(View.GONE);
				viewHolder.video_cut.setVisibility(View.GONE);
			}else if ("survey".equals(type)){
				if (ratio == 100){
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_check_finish);
				}else {
					viewHolder.childIcon.setBackgroundResource(R.drawable.time_line_research);
				}
				viewHolder.descraptionView.setVisibility(View.GONE);
				viewHolder.video_cut.setVisibility(View.GONE);
			}else if ("notice".equals(type)){
				if (ratio == 100){
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_check_finish);
				}else {
					viewHolder.childIcon.setBackgroundResource(R.drawable.learn_child_notice);
				}
				viewHolder.descraptionView.setVisibility(View.GONE);
				viewHolder.video_cut.setVisibility(View.GONE);
			}else if ("applysystem".equals(type)){
				if (ratio == 100){
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_check_finish);
				}else {
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_apply_icon);
                }
				viewHolder.descraptionView.setVisibility(View.GONE);
				viewHolder.video_cut.setVisibility(View.GONE);
			}else if ("livecourse".equals(type)){
				if (ratio == 100){
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_check_finish);
				}else {
					viewHolder.childIcon.setBackgroundResource(R.drawable.task_video_course);
				}
				viewHolder.descraptionView.setVisibility(View.GONE);
				viewHolder.video_cut.setVisibility(View.GONE);
			}
			viewHolder.childTitle.setText(contents.getContent().getName());	
		}
		return convertView;
	}
	/**
	 * Wraps the loader call so every image uses the options built in the constructor.
	 */
	private void DisplayImage(String url,ImageView img)
	{
		imageLoader.displayImage(url, img, options);
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the lookup throws, for example when parentData is null or the index is
		// out of range.
		int contentSize = 0;
		try{
			contentSize = parentData.get(groupPosition).getContent().size();
		}catch (Exception e){
			e.printStackTrace();
		}
		return contentSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentData!=null ? parentData.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return parentData!=null ? parentData.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A group's id is its position.
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LearnRecordEntity.ResultContents contents;
		ViewHolderParent parentHolder;
		// The group's layout is chosen by the type of its first content item. An empty content
		// list has no type and uses the progress layout.
		LearnRecordEntity.Results results = parentData.get(groupPosition);
		String parentType = results.getContent().isEmpty() ? null
				: ((LearnRecordEntity.ResultContents) results.getContent().get(0)).getType();
		// The tag's type is compared to parentType with ==. Even when both hold the same String
		// instance the row is rebuilt, since the layouts are only bound in the else branch, where
		// both are inflated and bound from scratch.
		if (convertView != null && 
				((ViewHolderParent)(convertView.getTag())).type == parentType){
			parentHolder = (ViewHolderParent) convertView.getTag();
			return getGroupView(groupPosition, isExpanded, null, parent);
		}else{
			// Each call reaching this branch builds a new holder and a freshly inflated view, so
			// no state carries over from a recycled row.
			parentHolder = new ViewHolderParent();
			// Plan layout for groups whose first content item is of type "mobiletask".
			if ("mobiletask".equals(parentType)){
				convertView = View.inflate(mContext, R.layout.task_plan_list_parent,null);
				parentHolder.planTaskTitle = (TextView) convertView.findViewById(R.id.plantask_course_title);
				parentHolder.planTaskDes = (TextView) convertView.findViewById(R.id.plantask_course_description);
				parentHolder.planColorLine = (TextView) convertView.findViewById(R.id.plantask_color_line);
				parentHolder.planTaskDate = (TextView) convertView.findViewById(R.id.plantask_date);
				parentHolder.planTaskTopIcon = (ImageView) convertView.findViewById(R.id.plantask_topimg);
				if (results != null){
					parentHolder.planTaskTitle.setText(results.getTitle());
					// get(0) cannot fail here, because a non-null "mobiletask" type only comes
					// from a non-empty content list.
					contents = (LearnRecordEntity.ResultContents) results.getContent().get(0);
					parentHolder.planTaskDes.setText(contents.getContent().getDescription());
					String endTime = null;
					try{
						// Keeps the first ten characters of the expiry value. A shorter or null
						// value throws, and the exception is caught, so endTime stays null and the
						// date text is left unset.
						endTime = results.getExpired_time().substring(0,10);
					}catch (Exception e){
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(endTime)){
						// Fills the end_task_txt format string with the ten-character endTime.
						String deadlineTime = mContext.getResources().getString(ralrano.core.R.string.end_task_txt,endTime);
						parentHolder.planTaskDate.setText(deadlineTime);
					}
					// A value of 1 shows the top badge, picked first by package and otherwise by
					// whether the UI language is Chinese; any other value hides it.
					int topTask = results.getPlan_settop();
					if (topTask == 1){ //设置置顶
						parentHolder.planTaskTopIcon.setVisibility(View.VISIBLE);
						if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)){
							parentHolder.planTaskTopIcon.setBackgroundResource(R.drawable.task_top_icon_seagate);
						}else if (Tools.isZhLanguage(mContext)){
							parentHolder.planTaskTopIcon.setBackgroundResource(R.drawable.task_top_icon_zh);
						}else{
							parentHolder.planTaskTopIcon.setBackgroundResource(R.drawable.task_top_icon_en);
						}
					}else{
						parentHolder.planTaskTopIcon.setVisibility(View.GONE);
					}
					// Level 3 paints the line and date in rgb(218, 87, 59), levels 1 and 2 use
					// colorId with gray text, and any other level leaves the freshly inflated
					// defaults.
					int urgencyType = results.getUrgency();
					if (urgencyType == 3){
						parentHolder.planColorLine.setBackgroundColor(Color.rgb(218, 87, 59));
						parentHolder.planTaskDate.setTextColor(Color.rgb(218, 87, 59));
					}else if (urgencyType == 2){
						parentHolder.planColorLine.setBackgroundResource(colorId);
						parentHolder.planTaskDate.setTextColor(Color.GRAY);
					}else if (urgencyType == 1){
						parentHolder.planColorLine.setBackgroundResource(colorId);
						parentHolder.planTaskDate.setTextColor(Color.GRAY);
					}
				}
			}else{
				// Progress layout, used for every group whose first type is not "mobiletask",
				// including groups with no content.
				convertView = View.inflate(mContext, R.layout.task_list_parent,null);
				parentHolder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.roundBar1);
		        parentHolder.taskDate = (TextView) convertView.findViewById(R.id.task_date);
		        parentHolder.colorLine = (TextView) convertView.findViewById(R.id.task_color_line);
		        parentHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
		        parentHolder.wornIcon = (ImageView) convertView.findViewById(R.id.worn_icon);
		        parentHolder.progressTxt = (TextView) convertView.findViewById(R.id.task_progress_text);
		        parentHolder.courseCount = (TextView) convertView.findViewById(R.id.task_course_count);
		        parentHolder.surveyCount = (TextView) convertView.findViewById(R.id.task_survey_count);
		        parentHolder.examCount = (TextView) convertView.findViewById(R.id.task_test_count);
		        parentHolder.noticeCount = (TextView) convertView.findViewById(R.id.task_nocice_count);
		        parentHolder.planTitle = (TextView) convertView.findViewById(R.id.task_course_title);
		        parentHolder.iconList = convertView.findViewById(R.id.icon_list);
		        parentHolder.topTaskIcon = (ImageView) convertView.findViewById(R.id.toptask_img);
		        parentHolder.topTaskll = convertView.findViewById(R.id.top_task_ll);
		        parentHolder.examLl = convertView.findViewById(R.id.test_ll);
		        if (results != null){
			        parentHolder.planTitle.setText(results.getTitle());		
					String endTime = null;					
					try{
						endTime = results.getExpired_time().substring(0,10);
					}catch (Exception e){
						e.printStackTrace();
					}
		        	if(!TextUtils.isEmpty(endTime)){
		        		String deadlineTime = mContext.getResources().getString(ralrano.core.R.string.end_task_txt,endTime);
		        		parentHolder.taskDate.setText(deadlineTime);
		        	}
		        	int topTask = results.getPlan_settop();
					if (topTask == 1){ //设置置顶
						parentHolder.topTaskIcon.setVisibility(View.VISIBLE);
						if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)){
							parentHolder.topTaskIcon.setBackgroundResource(R.drawable.task_top_icon_seagate);
						}else if (Tools.isZhLanguage(mContext)){
							parentHolder.topTaskIcon.setBackgroundResource(R.drawable.task_top_icon_zh);
						}else{
							parentHolder.topTaskIcon.setBackgroundResource(R.drawable.task_top_icon_en);
						}
					}else{
						parentHolder.topTaskIcon.setVisibility(View.GONE);
					}
				
		        	int urgencyType = results.getUrgency();
					if (urgencyType == 3){
						parentHolder.colorLine.setBackgroundColor(Color.rgb(218, 87, 59));
						parentHolder.taskDate.setTextColor(Color.rgb(218, 87, 59));
					}else if (urgencyType == 2){
						parentHolder.colorLine.setBackgroundResource(colorId);
						parentHolder.taskDate.setTextColor(Color.GRAY);
					}else if (urgencyType == 1){
						parentHolder.colorLine.setBackgroundResource(colorId);
						parentHolder.taskDate.setTextColor(Color.GRAY);
					}
			        // The ratio drives both the ring and its label; for example, a ratio of 40
			        // shows the text "40%".
			        parentHolder.roundProgressBar.setProgress(results.getRatio());
			        parentHolder.progressTxt.setText(results.getRatio()+"%");
			        List<LearnRecordEntity.ResultContents> resultList = results.getContent();
			        // Counts children by type, with "notice", "applysystem" and "livecourse"
			        // sharing one counter. For example, course, exam, notice and livecourse give
			        // course 1, exam 1, survey 0 and notice 2. Unlisted types are not counted.
			        int courseCount=0,examCount=0,surveyCount=0,noticeCount=0;
			        for (int k = 0; k < resultList.size(); k++) {
						if ("course".equals(resultList.get(k).getType())){
							courseCount++;
						}else if ("exam".equals(resultList.get(k).getType())){
							examCount++;
						}else if ("survey".equals(resultList.get(k).getType())){
							surveyCount++;
						}else if ("notice".equals(resultList.get(k).getType())
								|| "applysystem".equals(resultList.get(k).getType())
								|| "livecourse".equals(resultList.get(k).getType())){
							noticeCount++;
						}
					}
			        parentHolder.examCount.setText(examCount+"");
			        parentHolder.courseCount.setText(courseCount+"");
			        parentHolder.surveyCount.setText(surveyCount+"");
			        parentHolder.noticeCount.setText(noticeCount+"");
		        }
		        // The arrow points down while the group is expanded and right while it is
		        // collapsed.
		        if (isExpanded){
					parentHolder.arrow.setBackgroundResource(R.drawable.arrow_down);
				}else{
					parentHolder.arrow.setBackgroundResource(R.drawable.arrow_right);
				}
		        // For the CCFA package the whole exam counter block is hidden.
		        if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
		        	parentHolder.examLl.setVisibility(View.GONE);
		        }
			}
			// Records the first-content type on the holder so the next call for this row can
			// compare it with parentType.
			parentHolder.type = parentType;
			convertView.setTag(parentHolder);
		} 
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row reports itself selectable.
		return true;
	}

}
