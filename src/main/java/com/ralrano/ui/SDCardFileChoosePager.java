/*
 * Lets the user pick images and small MP4 videos from shared storage and returns the picks as a
 * result, with the items grouped by the name of their parent folder. onCreate reads the limits
 * from the Intent and wires the folder grid. It then either shows an unmounted-storage alert or
 * starts GetGroupDataThread, which queries MediaStore off the UI thread and fills the folder grid.
 * Tapping a folder swaps in a child grid whose adapter reports selections, per folder, into two
 * shared maps. Back from the folder grid, or reaching the limit in auto-callback mode, flattens
 * every folder's selection into one list under "selected_media" with RESULT_OK.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.SDCardChildAdapter;
import com.ralrano.adapters.SDCardGroupAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.SDCardTools;
import com.ralrano.common.ThumbnailTools;
import com.ralrano.entities.SDCardChildBean;
import com.ralrano.entities.SDCardGroupBean;
import com.ralrano.listeners.OnSDCardSelectChanged;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SDCardFileChoosePager extends Activity {
	
	/**
	 * Assigned in initViews before the loader starts; doInBackground uses it for both MediaStore
	 * queries.
	 */
	private ContentResolver mResolver;
	private GridView mGroupGridView;
	private GridView mChildGridView;
	private SDCardGroupAdapter mGroupAdapter;
	private SDCardChildAdapter mChildAdapter;
	private ProgressDialog mProgressDialog;
	private HashMap<String, List<SDCardChildBean>> mHasSelectItems;  //已经选中的Item，按文件夹分组
	private HashMap<String, List<Integer>> mHasSelectItemsPos; //已经选中的Item在各文件夹列表里的索引
	private int mMaxCount;  //最大的选择数
	/**
	 * When true, the screen returns as soon as one folder's selection report reaches mMaxCount,
	 * without waiting for Back.
	 */
	private boolean mAutoCallback;
	
	/**
	 * Sums the list sizes across all folders, so picks in several folders count together: 2 in one
	 * folder and 3 in another give 5. Returns 0 before any report.
	 */
	public int getHasSelectCount() {
		int size = 0;
		Iterator<Map.Entry<String, List<SDCardChildBean>>> it = mHasSelectItems.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<SDCardChildBean>> entry = it.next();
			List<SDCardChildBean> value = entry.getValue();
			size += value.size();
		}
		return size;
	}
	
	/**
	 * Returns null for a folder with no stored report; otherwise it returns the positions the
	 * child adapter last passed to the callback.
	 */
	public List<Integer> getHasSelectItemsPos(String folder) {
		return mHasSelectItemsPos.get(folder);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initGroupList, because the loader's callbacks use mResolver
		// and the grids assigned there.
		setContentView(R.layout.plantask_files_choose);
		initViews();
		initGroupList();
	}
	
	protected void initViews() {
		mResolver = getContentResolver();
		// A missing "max_select" extra gives a limit of 0.
		mMaxCount = getIntent().getIntExtra("max_select", 0);
		mAutoCallback = getIntent().getBooleanExtra("auto_callback", false);
		mHasSelectItems = new HashMap<String, List<SDCardChildBean>>();
		mHasSelectItemsPos = new HashMap<String, List<Integer>>();
		mGroupGridView = (GridView) findViewById(R.id.sdcard_group_grid);
		mChildGridView = (GridView) findViewById(R.id.sdcard_child_grid);
		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SDCardGroupBean groupBean = (SDCardGroupBean) parent.getItemAtPosition(position);
				List<SDCardChildBean> childDatas = groupBean.getChilds();
				// A fresh child adapter is built on every folder tap and handed the limit, the
				// folder name and that folder's items. Its selection callback is the only place
				// that writes into the two selection maps.
				mChildAdapter = new SDCardChildAdapter(SDCardFileChoosePager.this, 
						mMaxCount, groupBean.getFolder(), childDatas, new OnSDCardSelectChanged() {
					
					@Override
					public void onSelectChanged(String folder, List<Integer> selectItemsPos,
							List<SDCardChildBean> selectItems) {
						// Only this folder's report size is compared with the limit. With a limit
						// of 3, three picks in one folder finish the screen, while two here and
						// one elsewhere do not. With no "max_select" extra the limit is 0, so an
						// empty report also matches.
						if(mAutoCallback  && mMaxCount == selectItems.size()) {
							mHasSelectItems.put(folder, selectItems);
							if (mHasSelectItems != null && mHasSelectItems.size() > 0) {
								List<SDCardChildBean> selectList = getChildListEntity(mHasSelectItems);
								Intent intent = new Intent(SDCardFileChoosePager.this, PlanTaskCreatePager.class);
								intent.putParcelableArrayListExtra("selected_media", (ArrayList<? extends Parcelable>) selectList);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						} else {
							// Each report replaces the folder's previous entry rather than adding
							// to it, so the maps hold the latest full selection per folder.
							mHasSelectItems.put(folder, selectItems);
							mHasSelectItemsPos.put(folder, selectItemsPos);
						}
					}
				});
				mChildGridView.setAdapter(mChildAdapter);
				mChildGridView.setVisibility(View.VISIBLE);
				// Only one grid is visible at a time; onBackPressed checks the child grid's
				// visibility to tell which level is showing.
				mGroupGridView.setVisibility(View.GONE);
			}
		});
	}
	
	protected void initGroupList() {
		// Without storage the loader never starts, and the alert's confirm button closes the
		// screen.
		if (!SDCardTools.isSDCardAvailable()) {
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
			builder.setTitle(R.string.dialog_general_title);
			builder.setMessage(R.string.sdcard_unmount);
			builder.setOnPositiveClickListener(
					R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dlg) {
							dlg.dismiss();
							finish();
						}
					});
			builder.create().show();
		} else {
			new GetGroupDataThread().execute();
		}
	}
	
	/**
	 * Builds one group per map entry, carrying the folder name, the item count and the item list
	 * itself. The order follows HashMap iteration, so folder order is not stable between loads.
	 */
	protected List<SDCardGroupBean> getGroupListEntity(HashMap<String, List<SDCardChildBean>> childs) {
		List<SDCardGroupBean> parentList = new ArrayList<SDCardGroupBean>();
		Iterator<Map.Entry<String, List<SDCardChildBean>>> it = childs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<SDCardChildBean>> entry = it.next();
			SDCardGroupBean parentBean = new SDCardGroupBean();
			String key = entry.getKey();
			List<SDCardChildBean> value = entry.getValue();
			parentBean.setFolder(key);
			parentBean.setSize(value.size());
			parentBean.setChilds(value);
			parentList.add(parentBean);
		}
		return parentList;
	}
	
	/**
	 * Concatenates every folder's list into a new list; an empty map gives an empty list.
	 */
	protected List<SDCardChildBean> getChildListEntity(HashMap<String, List<SDCardChildBean>> childs) {
		List<SDCardChildBean> childList = new ArrayList<SDCardChildBean>();
		Iterator<Map.Entry<String, List<SDCardChildBean>>> it = childs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<SDCardChildBean>> entry = it.next();
			List<SDCardChildBean> value = entry.getValue();
			childList.addAll(value);
		}
		return childList;
	}
	
	@Override
	public void onBackPressed() {
		// The first Back from a folder's contents only returns to the folder grid and keeps the
		// selections made there.
		if (mChildGridView.getVisibility() == View.VISIBLE) {
			mGroupGridView.setVisibility(View.VISIBLE);
			mChildGridView.setVisibility(View.GONE);
		} else {
			// A folder whose report became empty still counts as an entry, which gives RESULT_OK
			// with an empty list. With no reports at all, the screen closes without setting a
			// result.
			if (mHasSelectItems != null && mHasSelectItems.size() > 0) {
				List<SDCardChildBean> selectList = getChildListEntity(mHasSelectItems);
				Log.v("sample", "selectList size:" + selectList.size());
				Intent intent = new Intent(this, PlanTaskCreatePager.class);
				intent.putParcelableArrayListExtra("selected_media", (ArrayList<? extends Parcelable>) selectList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Runs the MediaStore scan off the UI thread behind a progress dialog and hands the grouped
	 * map to the folder grid.
	 */
	class GetGroupDataThread extends AsyncTask<Void, Void, HashMap<String, List<SDCardChildBean>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(SDCardFileChoosePager.this, 
					null, getText(R.string.plantask_album_loading));
		}
		
		@Override
		protected HashMap<String, List<SDCardChildBean>> doInBackground(Void... params) {
			HashMap<String, List<SDCardChildBean>> mGruopMap = new HashMap<String, List<SDCardChildBean>>();
			Uri imageUri = Media.EXTERNAL_CONTENT_URI;
			// Only JPEG and PNG rows are read, ordered by modification date. Within each folder,
			// images keep that order and videos are appended after them.
			Cursor imageCursor = mResolver.query(imageUri, null, 
					Media.MIME_TYPE + "=?" + " or " + Media.MIME_TYPE + "=?",
					new String[] {"image/jpeg", "image/png"}, Media.DATE_MODIFIED);
			
			if (imageCursor != null) {
				while(imageCursor.moveToNext()){
					String realPath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
					// Only the last directory name is kept as the key, so images in two different
					// directories with the same name end up in one group.
					String folder = new File(realPath).getParentFile().getName();
					
					SDCardChildBean bean = new SDCardChildBean();
					bean.setFolder(folder);
					bean.setType(0);  //image
					bean.setRealPath(realPath);
					
					// 利用一个HashMap来对图片进行分类 
					if(!mGruopMap.containsKey(folder)){
						List<SDCardChildBean> childList = new ArrayList<SDCardChildBean>();
						childList.add(bean);
						mGruopMap.put(folder, childList);
					} else {
						mGruopMap.get(folder).add(bean);
					}
				}
				imageCursor.close();
			}
			
			Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			// All video rows are read; the check below keeps only paths ending in ".mp4" in any
			// letter case.
			Cursor videoCursor = mResolver.query(videoUri, null, null, null, null);
			if(videoCursor != null) {
				while(videoCursor.moveToNext()) {
					String realPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
					if (!GeneralTools.isEmpty(realPath) && 
							realPath.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
						File file = new File(realPath);
						// 只接受不超过4MB的视频
						if (file.exists() && file.length() <= 4194304L) {
							String folder = new File(realPath).getParentFile().getName();
							SDCardChildBean bean = new SDCardChildBean();
							bean.setFolder(folder);
							bean.setType(1);  //video
							bean.setRealPath(realPath);
							
							// A thumbnail is generated and saved for each accepted video during
							// the scan, under the video's file name, which lengthens the time the
							// progress dialog stays up.
							Bitmap bitmap = ThumbnailTools.getInstance().getVideoThumbnail(realPath, 
									480, 360);
							String thumbPath = ThumbnailTools.getInstance().saveBitmap(bitmap, 
									new File(realPath).getName());
							bean.setThumbPath(thumbPath);
							
							if(!mGruopMap.containsKey(folder)){
								List<SDCardChildBean> childList = new ArrayList<SDCardChildBean>();
								childList.add(bean);
								mGruopMap.put(folder, childList);
							} else {
								mGruopMap.get(folder).add(bean);
							}
						}
					}
				}
				videoCursor.close();
			}
			
			return mGruopMap;
		}
		
		@Override
		protected void onPostExecute(
				HashMap<String, List<SDCardChildBean>> result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			
			// With no matching media the folder grid gets no adapter and stays empty.
			if (result != null && result.size() > 0) {
				List<SDCardGroupBean> groupDatas = getGroupListEntity(result);
				mGroupAdapter = new SDCardGroupAdapter(SDCardFileChoosePager.this, groupDatas);
				mGroupGridView.setAdapter(mGroupAdapter);
			}
		}
	}
}
