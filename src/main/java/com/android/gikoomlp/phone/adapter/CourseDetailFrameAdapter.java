/*
 * Builds the rows of a course detail list from a JSON array, one row per entry, and drives offline
 * caching of entries through ServiceOffline. Entries with media_type 5 get fixed labels; the
 * others get a chapter label precomputed into map, a progress icon from their ratio, and a
 * download control whose look comes from DownloadItem records in arrayList matched by a shortened
 * id. Taps open dialogs that either start a download (startDownload, then getPdf or getVideo) or
 * ask ServiceOffline to remove a record, and some steps post messages to the supplied handler.
 */
package com.android.gikoomlp.phone.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.service.ServiceOffline;
import com.android.gikoomlp.phone.util.Tools;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.SDCardTools;
import com.ralrano.oem.AppConfig;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlert2BDialog.Builder;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class CourseDetailFrameAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray array;
	private Context context;
	private Handler handler;
	/**
	 * index is the running chapter number while map is filled; it ends equal to the count of
	 * entries whose media_type is not 5.
	 */
	private int index = 0, quziNum;
	/**
	 * Maps an array position to its chapter label; positions of media_type 5 entries have no
	 * entry.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();
	/**
	 * Records are matched to rows by fvid; getView and every tap handler read this shared list at
	 * that moment, so changes made to it through the same reference show on the next bind or tap.
	 */
	private ArrayList<DownloadItem> arrayList;
	protected Animation animation;

	public CourseDetailFrameAdapter(Context context, JSONArray array,
			ArrayList<DownloadItem> _arrayList,Handler handler) {
		inflater = LayoutInflater.from(context);
		this.array = array;
		this.handler = handler;
		this.context = context;
		this.arrayList = _arrayList;
		animation = AnimationUtils.loadAnimation(context,
				R.anim.rotate);
		// Chapter numbers skip media_type 5 entries: media types [1, 5, 2] give map {0: chapter 1,
		// 2: chapter 2}, with position 1 left out.
		for (int i = 0; i < this.array.length(); i++) {
			if (this.array.optJSONObject(i).optInt("media_type") != 5) {
				index = index + 1;
				String value = String.format(context.getResources().getString(
						ralrano.core.R.string.course_detail_chapter), index);
				map.put(Integer.parseInt(i + ""), value);
			}
		}
	}

	/**
	 * Rebuilds the chapter labels the same way as the constructor, resetting index so numbering
	 * restarts at 1; a null array is ignored and the old data kept. It does not notify the list
	 * view itself.
	 */
	public void setData(JSONArray array) {
		if (array != null) {
			this.array = array;
			map.clear();
			index = 0;
			for (int i = 0; i < this.array.length(); i++) {
				if (this.array.optJSONObject(i).optInt("media_type") != 5) {
					index = index + 1;
					String value = String.format(context.getResources()
							.getString(ralrano.core.R.string.course_detail_chapter), index);
					map.put(Integer.parseInt(i + ""), value);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return array != null ? array.length() : 0;

	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for an out-of-range position or a non-object entry.
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		// Entries other than media_type 5 must carry a "section" object, since its fields are read
		// below without a null check.
		JSONObject courseDetailObject = array.optJSONObject(pos);
		JSONObject section = courseDetailObject.optJSONObject("section");
		MyViewHolder viewHolder = null;
		viewHolder = new MyViewHolder();
		// Every call inflates a new row instead of reusing the passed view, so no visibility or
		// listener left from an earlier binding carries over.
		view = inflater.inflate(R.layout.course_detail_frame_list_item, null);
		viewHolder.headIndex = (TextView) view.findViewById(R.id.course_head);
		viewHolder.itemTitle = (TextView) view
				.findViewById(R.id.course_detail_title);
		viewHolder.courseIcon = (ImageView) view
				.findViewById(R.id.course_detail_icon);
		viewHolder.ifPlay = (ImageView) view.findViewById(R.id.if_played);
		viewHolder.downloadBtn = (ImageView) view
				.findViewById(R.id.download_btn);
		viewHolder.downloadTxt = (TextView) view
				.findViewById(R.id.download_text);
		view.setTag(viewHolder);
		// A missing ratio reads as 0: 1 to 95 shows the played icon, above 95 the complete icon, 0
		// or below the unplayed icon; 96, for example, counts as complete.
		if (courseDetailObject.optInt("ratio") > 0
				&& courseDetailObject.optInt("ratio") <= 95) {
			viewHolder.ifPlay.setBackgroundResource(R.drawable.course_detail_played);
		} else if (courseDetailObject.optInt("ratio") > 95) {
			viewHolder.ifPlay.setBackgroundResource(R.drawable.course_detail_complete);
		} else {
			viewHolder.ifPlay.setBackgroundResource(R.drawable.course_detail_unplay);
		}
		if (courseDetailObject.optInt("media_type") == 5) {
			viewHolder.headIndex.setText(ralrano.core.R.string.course_detail_work);
			viewHolder.itemTitle.setText(ralrano.core.R.string.course_detail_class_work);
			viewHolder.downloadBtn.setVisibility(View.INVISIBLE);
			viewHolder.courseIcon.setBackgroundResource(R.drawable.course_detail_homework);
		} else {
			final int type = section.optInt("media_type");
			final String url = section.optString("url");
			// fvid joins id and object_id and is shortened by getId to under 10 characters; it is
			// the key compared with DownloadItem.fvid, while fvid2 keeps the raw id for the
			// handler message in startDownload.
			final String fvid = getId(courseDetailObject.optString("id")
					+ courseDetailObject.optString("object_id"));
			final String fvid2 = courseDetailObject.optString("id");
			final String title = section.optString("title");

			viewHolder.headIndex.setText(map.get(Integer.parseInt(pos + "")));
			viewHolder.itemTitle.setText(section.optString("title"));
			// Type 1 rows hide the button from the start, so only the percent text can appear on
			// them; a matching in-progress record shows its percent, and other matching records
			// only change the hidden button's image.
			if (type == 1) {
				viewHolder.downloadBtn.setVisibility(View.GONE);
				viewHolder.courseIcon.setBackgroundResource(R.drawable.course_detail_phf);
				for (int i = 0; i < arrayList.size(); i++) {
					DownloadItem item = arrayList.get(i);
					if (fvid.equals(item.fvid)) {
						if ("缓存中...".equals(item.status)) {
							viewHolder.downloadBtn.setVisibility(View.GONE);
							// While a download is in progress the button is hidden, so the percent
							// text and its tap handler are the way to reach the removal dialog.
							viewHolder.downloadTxt.setVisibility(View.VISIBLE);
							viewHolder.downloadTxt.setText(item.percent + "%");
						} else if("缓存完成".equals(item.status)){
							Trace.e("下载完成：：："+item.status);
							viewHolder.downloadBtn.setImageResource(R.drawable.course_detail_delete);
							viewHolder.downloadBtn.clearAnimation();
						}else{
							viewHolder.downloadBtn.setImageResource(R.drawable.icon_download);
							viewHolder.downloadBtn.clearAnimation();
						}
					}
				}
			} else if (type == 7) {
				viewHolder.downloadBtn.setVisibility(View.GONE);
				viewHolder.courseIcon.setBackgroundResource(R.drawable.course_detail_interactive);
			} else {
				// Other types show the button; a matching in-progress record swaps it for the
				// percent text and a completed one changes its image to the delete icon.
				viewHolder.downloadBtn.setVisibility(View.VISIBLE);
				viewHolder.courseIcon.setBackgroundResource(R.drawable.course_detail_video);
				for (int i = 0; i < arrayList.size(); i++) {
					DownloadItem item = arrayList.get(i);
					if (fvid.equals(item.fvid)) {
						Trace.e("状态：：："+item.status);
						if ("缓存中...".equals(item.status)) {
							viewHolder.downloadBtn.setVisibility(View.GONE);
							viewHolder.downloadTxt.setVisibility(View.VISIBLE);
							viewHolder.downloadTxt.setText(item.percent + "%");
						}else if("缓存完成".equals(item.status)){
							viewHolder.downloadBtn.setImageResource(R.drawable.course_detail_delete);
						}
					}
				}
			}
			// Checks the SD card, then looks up fvid: an in-progress match opens the removal
			// dialog, a completed match the delete dialog, and no match asks for confirmation
			// before startDownload. A match with any other status does nothing.
			viewHolder.downloadBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SDCardTools.isSDCardAvailable()) {
						boolean ifload = true;
						for (int i = 0; i < arrayList.size(); i++) {
							DownloadItem item = arrayList.get(i);
							if (fvid.equals(item.fvid)) {
								ifload = false;
								if ("缓存中...".equals(item.status)) {
									showWornDialog(fvid);
								}else if("缓存完成".equals(item.status)){
									showDeleteDialog(fvid);
								}
							}
						}
						if (ifload) {
							try {
								MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
										context);
								builder.setMessage(ralrano.core.R.string.download_tips);
								builder.setOnPositiveClickListener(
										ralrano.core.R.string.dialog_btn_confirm,
										new PositiveClickListener() {

											@Override
											public void onPositiveClick(
													Dialog dialog) {
												dialog.dismiss();
												// startDownload repeats the lookup, so a record
												// added while this dialog was open does not start a
												// second download.
												startDownload(type, fvid, url, title,fvid2);
											}
										});
								builder.setOnNegativeClickListener(
										ralrano.core.R.string.dialog_btn_cancel,new NegativeClickListener() {
											
											@Override
											public void onNegativeClick(Dialog dialog) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						GeneralTools.showToast(context,ralrano.core.R.string.sdcard_disable);
					}
				}
			});
			viewHolder.downloadTxt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i = 0; i < arrayList.size(); i++) {
						DownloadItem item = arrayList.get(i);
						if (fvid.equals(item.fvid)) {
							if ("缓存中...".equals(item.status)) {
								showWornDialog(fvid);
							}else if("缓存完成".equals(item.status)){
								showDeleteDialog(fvid);
							}
						}
					}
				}
			});
		}
		// For AppConfig.HILL_STONE_PACKAGE the button is hidden on every row, overriding all the
		// per-type choices above.
		if(AppConfig.getPackage().equals(AppConfig.HILL_STONE_PACKAGE)){
			viewHolder.downloadBtn.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Type 1 goes to getPdf and every other type to getVideo; both paths first repeat the fvid
	 * lookup and only download when no record matches.
	 */
	private void startDownload(int type, final String fvid, String url,
			String title,String fvid2) {
		if (type == 1) {
			boolean isLoad = true;
			for (int i = 0; i < arrayList.size(); i++) {
				DownloadItem item = arrayList.get(i);
				if (fvid.equals(item.fvid)) {
					isLoad = false;
					if ("缓存中...".equals(item.status)) {
						showWornDialog(fvid);
					}else if("缓存完成".equals(item.status)){
						showDeleteDialog(fvid);
					}
				}
			}
			if(isLoad){
				getPdf(url, fvid,title);
			}
		} else {
			boolean ifload = true;
			for (int i = 0; i < arrayList.size(); i++) {
				DownloadItem item = arrayList.get(i);
				if (fvid.equals(item.fvid)) {
					ifload = false;
					if ("缓存中...".equals(item.status)) {
						showWornDialog(fvid);
					}else if("缓存完成".equals(item.status)){
						showDeleteDialog(fvid);
					}
				}
			}
			if (ifload) {
				try {
					// A URL not ending in ".mp4" gets ".gkpmp4" appended. A URL shorter than four
					// characters throws in substring and is caught, so nothing is posted or
					// downloaded.
					if (".mp4".equals(url.substring(url.length() - 4,url.length()))) {
						url = url;
					} else {
						url = url + ".gkpmp4";
					}
					// Message 6 carries the raw entry id and is posted before getVideo starts the
					// service.
					handler.obtainMessage(6, -1, -1, fvid2).sendToTarget();
					getVideo(url, fvid,title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class MyViewHolder {
		TextView headIndex;
		ImageView ifPlay;
		TextView itemTitle;
		ImageView courseIcon;
		ImageView downloadBtn;
		TextView downloadTxt;
	}

	/**
	 * Shortens fvid with the same loop as getId, which leaves ids already under 10 characters
	 * unchanged, and builds an in-progress record. When Tools.getAPNType returns 2 the user
	 * confirms first in showDialog_cache; otherwise ServiceOffline starts at once with
	 * service_type 0 and message 3 is posted to the handler after 4000 ms.
	 */
	protected void getPdf(String url, String fvid,String title) {
		while (fvid.length() >= 10) {
			fvid = fvid.substring(2);
		}
		DownloadItem item = getModel(url,fvid,title);
		int type = Tools.getAPNType(context);
		if (type == 2) {
			showDialog_cache(item);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, ServiceOffline.class);
			Bundle bundle = new Bundle();
			bundle.putInt("service_type", 0);
			bundle.putSerializable("service_item", item);
			intent.putExtras(bundle);
			context.startService(intent);
			handler.sendEmptyMessageDelayed(3, 4000);
		}
	}

	/**
	 * Confirming starts ServiceOffline with service_type 2 and the fvid as a plain string rather
	 * than a record; the negative button only closes the dialog.
	 */
	protected void showWornDialog(final String fvid) {
		Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(context.getResources().getString(
						ralrano.core.R.string.delete_worn));
		builder.setOnPositiveClickListener(ralrano.core.R.string.video_delete,
				new PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(context, ServiceOffline.class);
						Bundle bundle = new Bundle();
						bundle.putInt("service_type", 2);
						bundle.putString("service_item", fvid);
						intent.putExtras(bundle);
						context.startService(intent);
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.video_continu,
				new NegativeClickListener() {

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Sends the same removal request as showWornDialog, service_type 2 with the fvid string, but
	 * is shown for completed records with its own message and button labels.
	 */
	protected void showDeleteDialog(final String fvid) {
		Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.alert_title);
		builder.setMessage(context.getResources().getString(
						ralrano.core.R.string.activityoffline_delete));
		builder.setOnPositiveClickListener(ralrano.core.R.string.confirm,
				new PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(context, ServiceOffline.class);
						Bundle bundle = new Bundle();
						bundle.putInt("service_type", 2);
						bundle.putString("service_item", fvid);
						intent.putExtras(bundle);
						context.startService(intent);
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new NegativeClickListener() {

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * A blank or whitespace-only URL does nothing. Otherwise an in-progress record is built with
	 * the shortened id and, as in getPdf, the user is asked first when getAPNType returns 2, else
	 * ServiceOffline starts with service_type 1.
	 */
	protected void getVideo(String url, String fvid,String title) {
		if (!"".equals(url.toString().trim())) {
			Trace.e("下载的id：" +getId(fvid));
			DownloadItem item = getModel(url, getId(fvid),title);
			int type = Tools.getAPNType(context);
			if (type == 2) {
				showDialog_cache(item);
			} else {
				// 下载
				Intent intent = new Intent();
				intent.setClass(context, ServiceOffline.class);
				Bundle bundle = new Bundle();
				bundle.putInt("service_type", 1);
				bundle.putSerializable("service_item", item);
				intent.putExtras(bundle);
				context.startService(intent);
			}
		}
	}

	/**
	 * Drops two characters from the front until fewer than 10 remain: 12 characters become 10 and
	 * then 8, 11 become 9, and anything shorter is returned unchanged.
	 */
	private String getId(String fvid) {
		while (fvid.length() >= 10) {
			fvid = fvid.substring(2);
		}
		return fvid;
	}

	/**
	 * Confirming starts ServiceOffline with service_type 1 and the given record, whichever path
	 * built it; cancelling discards the record.
	 */
	private void showDialog_cache(final DownloadItem item) {
		Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(ralrano.core.R.string.updateTip);
		builder.setMessage(context.getResources().getString(
				ralrano.core.R.string.netStatus));
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// 开启下载
						Intent intent = new Intent();
						intent.setClass(context, ServiceOffline.class);
						Bundle bundle = new Bundle();
						bundle.putInt("service_type", 1);
						bundle.putSerializable("service_item", item);
						intent.putExtras(bundle);
						context.startService(intent);
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
				new NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * New records get the same in-progress status string that getView and the tap handlers match
	 * on, with percent and all sizes zeroed and no picture.
	 */
	private DownloadItem getModel(String url, String fvid,String title) {
		DownloadItem item = new DownloadItem();
		item.status = "缓存中...";
		item.fvid = fvid;
		item.pic = null;
		item.title = title;
		item.filesize = 0L;
		item.videoUrl = url;
		item.percent = 0;
		item.readcount = 0L;
		item.completeSize = 0L;
		return item;
	}
}
