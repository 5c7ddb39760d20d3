/*
 * Runs a screen that edits a draft of up to eight images or videos for one plan task, where each
 * item can carry a short text description and a recorded audio note. The grid list mDragDatas
 * holds the media items followed by one or two function items (add, delete toggle), and the grid's
 * DisableItems value records which tail shape is present: Last means one tail item, LastTwo means
 * add then delete. Picking an item runs changeUIControllers, which fills the text panel and starts
 * ChangeUIThread to load the preview and set the record or play buttons. Recording goes through
 * RecMicToMp3 handler messages, and playback through one shared MediaPlayer tracked by
 * mAudioStatus. The draft is written to SharedPreferences when the page is left and read back in
 * initViews.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.gikoomlp.phone.util.RecMicToMp3;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.PlanTaskDragAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.SDCardTools;
import com.ralrano.common.ThumbnailTools;
import com.ralrano.entities.SDCardChildBean;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.draggridview.DragGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PlanTaskEditPager extends Activity implements View.OnClickListener {

	/**
	 * 最大可选数
	 */
	private static final int mMaxCount = 8;

	/**
	 * 当前选中的位置
	 */
	private static int mCurrentSelect = 0;

	//录音播放状态
	private static final int NONSTART = 0; //未开始
	private static final int PLAYING = 1; //正在播放
	private static final int PAUSED = 2; //暂停

	/**
	 * This view is both the recording animation and the stop control: tapping it while recording
	 * ends the recording.
	 */
	private ImageView mRecordAnim; //录音动画
	private ImageView mRecordBtn; //录音按钮
	private ImageView mRecordPlayPauseBtn; //播放音频按钮
	private ImageView mRecordDeleteBtn; //删除音频按钮
	private AnimationDrawable mRecordAnimator; //录音背景动画

	private ImageView mBack; //返回按钮
	private ImageView mTipBtn; //添加提示
	private ImageView mPreviewImage; //预览图片/视频控件
	private ImageView mInputBtn;//输入文本按钮
	private TextView mPreviewBtn; //预览按钮
	private EditText mInputEdit; //文本输入控件
	private TextView mInputCountTip; //还可以输入多少个字

	private DragGridView mDragGridView; //选中文件的拖动网格

	/**
	 * 父页面传入值
	 */
	private String mTitle; //任务名称
	private String mDescription; //任务描述
	private String mTaskId; //任务id
	private String mUsertask;//创建人
	private String mUsertaskId;//创建人id

	/**
	 * 最大可输入数
	 */
	private final int MAX_COUNT = 60;

	/**
	 * 当前选中个数
	 */
	private int mHasSelectedCount = 0;

	/**
	 * 拖动适配器
	 */
	private PlanTaskDragAdapter mDragAdapter;
	/**
	 * Each map holds under "item_image" either an SDCardChildBean for a media item or a drawable
	 * resource id for a function button, and the buttons always sit at the tail; the adapter reads
	 * this same list, so every change needs notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> mDragDatas; //数据源

	/**
	 * 录音存放路径
	 */
	private File mRecAudioPath;
	/**
	 * Recorder for the current session; stays null until startRecord succeeds once.
	 */
	private RecMicToMp3 mRecMicToMp3;
	private File mRecAudioFile;
	/**
	 * Read when the recorder reports it has ended: true keeps the file and attaches it to the
	 * current item, false deletes it and restores the record button.
	 */
	private boolean mRecordAvailable; //录音是否可用

	/**
	 * 音频播放状态
	 */
	private int mAudioStatus = NONSTART;
	/**
	 * Reused for every playback and only released in stopAudio, after which the play/pause
	 * handling skips it through its null check.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_edit_worker);
		// These extras are passed on to the preview page, and mTaskId also forms part of the draft
		// key.
		mTitle = getIntent().getStringExtra("title");
		mDescription = getIntent().getStringExtra("description");
		mTaskId = getIntent().getStringExtra("taskId");
		mUsertask = getIntent().getStringExtra("usertask");
		mUsertaskId = getIntent().getStringExtra("usertaskId");
		// Set before initListeners so the grid click handler can hide the keyboard.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initViews();
		initListeners();
	}

	protected void initViews() {
		mRecordAnim = (ImageView) findViewById(R.id.plan_record_animator);
		mRecordBtn = (ImageView) findViewById(R.id.plan_record_btn);
		mRecordPlayPauseBtn = (ImageView) findViewById(R.id.plan_play_pause_btn);
		mRecordDeleteBtn = (ImageView) findViewById(R.id.plan_record_delete_btn);
		// The layout must give this view an AnimationDrawable background or this cast throws.
		mRecordAnimator = (AnimationDrawable) mRecordAnim.getBackground();

		mBack = (ImageView) findViewById(R.id.plan_back);
		mTipBtn = (ImageView) findViewById(R.id.plan_add_tip_btn);
		mPreviewImage = (ImageView) findViewById(R.id.plan_preview_image);
		mInputBtn = (ImageView) findViewById(R.id.plan_input_btn);
		mPreviewBtn = (TextView) findViewById(R.id.plan_preview_btn);
		mInputEdit = (EditText) findViewById(R.id.plan_input_edit);
		mInputCountTip = (TextView) findViewById(R.id.plan_input_count_tip);

		mDragGridView = (DragGridView) findViewById(R.id.plan_drag_gridview);

		//取保存的缓存
		SharedPreferences pref = getSharedPreferences("MediaSave.pref", 0);
		// The key is account name plus task id, so each account and task keeps its own draft; mode
		// 0 is the private mode.
		String saveJson = pref.getString(buildSaveKey(), null);
		if (!GeneralTools.isEmpty(saveJson)) {
			//有保存
			List<HashMap<String, Object>> saveData = resumeSaveJsonStr(saveJson);
			mHasSelectedCount = saveData.size();
			mDragDatas = saveData;
			// The tail is rebuilt from the media count: 0 gives only the add item (Last), 8 gives
			// only delete (Last), anything else gives add then delete (LastTwo); for example, 3
			// restored items make a list of 5 with shape LastTwo.
			if (mDragDatas.size() == 0) {
				//0个时为只有添加按钮
				HashMap<String, Object> addBtn = new HashMap<String, Object>();
				addBtn.put("item_image", R.drawable.plantask_edit_add);
				mDragDatas.add(addBtn);
				mDragGridView.setDisableItems(DragGridView.DisableItems.Last);
			} else if (mDragDatas.size() == 8) {
				//已选满
				HashMap<String, Object> deleteBtn = new HashMap<String, Object>();
				deleteBtn.put("item_image", R.drawable.plantask_edit_delete);
				mDragDatas.add(deleteBtn);
				mDragGridView.setDisableItems(DragGridView.DisableItems.Last);
			} else {
				HashMap<String, Object> addBtn = new HashMap<String, Object>();
				addBtn.put("item_image", R.drawable.plantask_edit_add);
				HashMap<String, Object> deleteBtn = new HashMap<String, Object>();
				deleteBtn.put("item_image", R.drawable.plantask_edit_delete);
				mDragDatas.add(addBtn);
				mDragDatas.add(deleteBtn);
				mDragGridView.setDisableItems(DragGridView.DisableItems.LastTwo);
			}

			mDragAdapter = new PlanTaskDragAdapter(this, mDragDatas, mDragGridView);
			mDragGridView.setAdapter(mDragAdapter);
			if (mHasSelectedCount > 0) {
				//有缓存，默认选中第一张
				mCurrentSelect = 0;
				// With at least one media item, index 0 is a bean, so this cast holds.
				changeUIControllers((SDCardChildBean) mDragDatas.get(0).get("item_image"));
			}
		} else {
			//这里默认只有一个添加按钮
			HashMap<String, Object> addBtn = new HashMap<String, Object>();
			addBtn.put("item_image", R.drawable.plantask_edit_add);

			// No draft, or an empty one: the grid starts with only the add button.
			mDragDatas = new ArrayList<HashMap<String, Object>>();
			mDragDatas.add(addBtn);
			mDragGridView.setDisableItems(DragGridView.DisableItems.Last);
			mDragAdapter = new PlanTaskDragAdapter(this, mDragDatas, mDragGridView);
			mDragGridView.setAdapter(mDragAdapter);
		}

	}

	protected void initListeners() {
		mTipBtn.setOnClickListener(this);
		mRecordBtn.setOnClickListener(this);
		mRecordAnim.setOnClickListener(this);
		mRecordPlayPauseBtn.setOnClickListener(this);
		mRecordDeleteBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mPreviewBtn.setOnClickListener(this);
		mInputBtn.setOnClickListener(this);
		mInputEdit.addTextChangedListener(mTextWatcher);
		// Puts the cursor at the end and shows the initial count of units left.
		mInputEdit.setSelection(mInputEdit.length());
		calculateLeftCount();
		mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//隐藏键盘
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
				}
				// The clicked map may belong to a function item, so it is only cast to a bean in
				// the branches that handle media positions.
				HashMap<String, Object> data = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// The tail shape decides which positions are function buttons, so the two branches
				// differ only in where add and delete sit.
				if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
					//暂停录音按钮的动画
					if (mRecordAnimator != null && mRecordAnimator.isRunning()) {
						// Clearing mRecordAvailable first makes the recorder's end message delete
						// the partial file and reset the buttons.
						mRecordAvailable = false;
						stopRecord();
					}

					//暂停音频播放
					pauseAudio();
					// Forcing NONSTART makes the next play reset the player and load the newly
					// selected item's audio instead of resuming the old one.
					mAudioStatus = NONSTART;

					// With shape Last the final item is the delete toggle when eight are selected,
					// otherwise it is the add button, which is then the only item.
					if (position == mDragAdapter.getItemsCount() - 1) {
						if (mHasSelectedCount == mMaxCount) {
							//已选8个情况下，最后一项为删除按钮，点击切换删除状态
							mDragAdapter.setShowDeleteIcon(!mDragAdapter.getShowDelelteIcon());
							if (mDragAdapter.getShowDelelteIcon()) {
								// The tail map is swapped for a different icon so the toggle shows
								// whether delete mode is on.
								mDragDatas.remove(mDragDatas.size() - 1);
								HashMap<String, Object> resumeDeleteBtn = new HashMap<String, Object>();
								resumeDeleteBtn.put("item_image", R.drawable.plantask_edit_delete_resume);
								mDragDatas.add(mDragDatas.size(), resumeDeleteBtn);
							} else {
								mDragDatas.remove(mDragDatas.size() - 1);
								HashMap<String, Object> deleteBtn = new HashMap<String, Object>();
								deleteBtn.put("item_image", R.drawable.plantask_edit_delete);
								mDragDatas.add(mDragDatas.size(), deleteBtn);
							}
							mDragAdapter.notifyDataSetChanged();
						} else {
							//点击进入文件选择界面
							Intent intent = new Intent(PlanTaskEditPager.this, SDCardFileChoosePager.class);
							// The picker is told how much room is left, for example 3 selected
							// gives max_select 5.
							intent.putExtra("max_select", mMaxCount - mHasSelectedCount);
							intent.putExtra("auto_callback", false);
							startActivityForResult(intent, 1);
						}
					} else {
						// In delete mode, tapping a media item deletes it instead of selecting it.
						if (mDragAdapter.getShowDelelteIcon()) {
							deleteItemAtPosition(position);
						} else {
							SDCardChildBean selectItem = (SDCardChildBean) data.get("item_image");
							mCurrentSelect = position;
							changeUIControllers(selectItem);
						}
					}
				} else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
					//暂停录音按钮的动画
					if (mRecordAnimator != null && mRecordAnimator.isRunning()) {
						mRecordAvailable = false;
						stopRecord();
					}

					//暂停音频播放
					pauseAudio();
					mAudioStatus = NONSTART;

					// With shape LastTwo the last item is the delete toggle and the one before it
					// is the add button.
					if (position == mDragAdapter.getItemsCount() - 1) {
						//点击删除按钮切换删除状态
						mDragAdapter.setShowDeleteIcon(!mDragAdapter.getShowDelelteIcon());
						if (mDragAdapter.getShowDelelteIcon()) {
							mDragDatas.remove(mDragDatas.size() - 1);
							HashMap<String, Object> resumeDeleteBtn = new HashMap<String, Object>();
							resumeDeleteBtn.put("item_image", R.drawable.plantask_edit_delete_resume);
							mDragDatas.add(mDragDatas.size(), resumeDeleteBtn);
						} else {
							mDragDatas.remove(mDragDatas.size() - 1);
							HashMap<String, Object> deleteBtn = new HashMap<String, Object>();
							deleteBtn.put("item_image", R.drawable.plantask_edit_delete);
							mDragDatas.add(mDragDatas.size(), deleteBtn);
						}
						mDragAdapter.notifyDataSetChanged();
					} else if (position == mDragAdapter.getItemsCount() - 2) {
						//点击该按钮进入文件选择界面
						Intent intent = new Intent(PlanTaskEditPager.this, SDCardFileChoosePager.class);
						intent.putExtra("max_select", mMaxCount - mHasSelectedCount);
						startActivityForResult(intent, 1);
					} else {
						if (mDragAdapter.getShowDelelteIcon()) {
							deleteItemAtPosition(position);
						} else {
							SDCardChildBean selectItem = (SDCardChildBean) data.get("item_image");
							mCurrentSelect = position;
							changeUIControllers(selectItem);
						}
					}
				}
			}
		});
	}

	/**
	 * 文件选择后回调处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 1 is used by every picker launch on this page.
			if (resultCode == RESULT_OK) {
				if (requestCode == 1) {
					//返回选中的图片/视频
					List<SDCardChildBean> result = data.getParcelableArrayListExtra("selected_media");
					if (result != null && result.size() > 0) {
						// Updated before the loop; the full check below relies on the new total.
						mHasSelectedCount += result.size();
						for (SDCardChildBean bean : result) {
							HashMap<String, Object> addItem = new HashMap<String, Object>();
							addItem.put("item_image", bean);

							// The first picked item in shape Last goes in front of the lone add
							// button, then a delete item is appended and the shape becomes
							// LastTwo; later items go in front of add and delete. Example: [add]
							// plus two picks gives [m1, add, del], then [m1, m2, add, del].
							if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
								mDragDatas.add(mDragDatas.size() - 1, addItem);
								HashMap<String, Object> deleteBtn = new HashMap<String, Object>();
								deleteBtn.put("item_image", R.drawable.plantask_edit_delete);
								mDragDatas.add(deleteBtn);
								mDragGridView.setDisableItems(DragGridView.DisableItems.LastTwo);
							} else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
								mDragDatas.add(mDragDatas.size() - 2, addItem);
							}
						}
						// At eight items the add button (second to last) is removed, leaving
						// delete alone and the shape Last.
						if (mHasSelectedCount == mMaxCount) {
							mDragDatas.remove(mDragDatas.size() - 2);
							mDragGridView.setDisableItems(DragGridView.DisableItems.Last);
						}

						mDragAdapter.notifyDataSetChanged();

						// After adding, the first item is selected and shown.
						mCurrentSelect = 0;
						changeUIControllers((SDCardChildBean) mDragDatas.get(mCurrentSelect).get("item_image"));
					}
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * 按钮处理
	 */
	@Override
	public void onClick(View v) {
		if (v == mBack) {
			// The grid is saved without its function buttons before leaving. saveAsJsonStr changes
			// mDragDatas, so the page must finish right after; the back key does both.
			onBackPressed();
		} else if (v == mTipBtn) {
			//添加提示（资料）
			Intent intent = new Intent(PlanTaskEditPager.this, SDCardFileChoosePager.class);
			intent.putExtra("max_select", mMaxCount - mHasSelectedCount);
			intent.putExtra("auto_callback", false);
			startActivityForResult(intent, 1);
		} else if (v == mPreviewBtn) {
			//预览
			if (mHasSelectedCount != 0) {
				List<SDCardChildBean> selectedList = new ArrayList<SDCardChildBean>();
				for (int i = 0; i < mDragDatas.size(); i++) {
					if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
						if (i != mDragDatas.size() - 1) {
							SDCardChildBean bean = (SDCardChildBean) mDragDatas.get(i).get("item_image");
							selectedList.add(bean);
						}
					} else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
						if (i != mDragDatas.size() - 1 && i != mDragDatas.size() - 2) {
							SDCardChildBean bean = (SDCardChildBean) mDragDatas.get(i).get("item_image");
							selectedList.add(bean);
						}
					}
				}

				Intent intent = new Intent(PlanTaskEditPager.this, PlanTaskPreviewPager.class);
				// The cast holds because selectedList is built as an ArrayList above.
				intent.putParcelableArrayListExtra("selected_media", (ArrayList<SDCardChildBean>) selectedList);
				intent.putExtra("title", mTitle);
				intent.putExtra("description", mDescription);
				intent.putExtra("taskId", mTaskId);
				intent.putExtra("usertask", mUsertask);
				intent.putExtra("usertaskId", mUsertaskId);
				intent.putExtra("title_res_id", ralrano.core.R.string.plantask_preview_title);
				startActivity(intent);
			} else {
				// With no media, a dialog offers to open the picker instead of previewing.
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(PlanTaskEditPager.this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.plantask_no_material);
				builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_material_choose, new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(PlanTaskEditPager.this, SDCardFileChoosePager.class);
						intent.putExtra("max_select", mMaxCount - mHasSelectedCount);
						intent.putExtra("auto_callback", false);
						startActivityForResult(intent, 1);
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				builder.create().show();
			}

		} else if (v == mInputBtn) {
			//添加文本
			mInputBtn.setVisibility(View.GONE);
			mInputEdit.setVisibility(View.VISIBLE);
			mInputCountTip.setVisibility(View.VISIBLE);
			// Clearing the text fires the TextWatcher, which writes an empty description into the
			// current item.
			mInputEdit.setText("");
		} else if (v == mRecordBtn) {
			//录音
			if (mRecordAnimator != null) {
				// Recording and the animation start together; the recorder's handler then swaps
				// the record button for the animation.
				startRecord();
				startAudioRecordAnim();
			}
		} else if (v == mRecordPlayPauseBtn) {
			//播放/暂停
			SDCardChildBean bean = (SDCardChildBean) mDragDatas.get(mCurrentSelect).get("item_image");
			if (bean.getType() == 0) {
				//语音
				if (mPlayer != null) {
					if (mAudioStatus == PLAYING) {
						//暂停
						pauseAudio();
					} else {
						//继续
						playAudio();
					}
				}
			} else if (bean.getType() == 1) {
				//视频播放
				Intent intent = new Intent(PlanTaskEditPager.this, ActivityVideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("video_url", bean.getRealPath());
				bundle.putString("play_type", "1");
				bundle.putBoolean("from_record", true);
				bundle.putBoolean("should_encrypt_video", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v == mRecordAnim) {
			//停止录音
			stopRecord();
			stopAudioRecordAnim();
		} else if (v == mRecordDeleteBtn) {
			//删除
			String audioPath = ((SDCardChildBean) mDragDatas.get(mCurrentSelect).get("item_image")).getAudioPath();
			if (!GeneralTools.isEmpty(audioPath)) {
				File file = new File(audioPath);
				file.delete();
			}
			((SDCardChildBean) mDragDatas.get(mCurrentSelect).get("item_image")).setAudioPath("");
			mDragAdapter.notifyDataSetChanged();
			mRecordAnim.setVisibility(View.GONE);
			mRecordBtn.setVisibility(View.VISIBLE);
			mRecordPlayPauseBtn.setVisibility(View.GONE);
			mRecordDeleteBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * @param position 删除指定位置的item
	 */
	private boolean canDelete = true;
	private void deleteItemAtPosition(int position) {
		if (canDelete) {
			try {
				canDelete = false;
				mDragGridView.removeItemAnimation(position);  
				mHasSelectedCount--;
				// count takes the grid's item count minus the tail items of the shape in force
				// before the change; it is used to tell whether any media remains.
				int count = -1;
				// From shape Last with a full grid, dropping below eight brings the add button
				// back in front of delete, so the shape becomes LastTwo.
				if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
					count = mDragGridView.getCount() - 1;
					mDragGridView.setDisableItems(DragGridView.DisableItems.LastTwo);
					HashMap<String, Object> addBtn = new HashMap<String, Object>();
					addBtn.put("item_image", R.drawable.plantask_edit_add);
					mDragDatas.add(mDragDatas.size() - 1, addBtn);
					mDragAdapter.notifyDataSetChanged();
				} else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
					count = mDragGridView.getCount() - 2;
				}

				// With no media left, the list returns to the single add button, delete mode is
				// turned off, and the page goes back to the empty state.
				if (count == 0) {
					resetUIControllers();
					mDragDatas.clear();

					//置为默认加按钮状态
					HashMap<String, Object> addBtn = new HashMap<String, Object>();
					addBtn.put("item_image", R.drawable.plantask_edit_add);

					mDragDatas.add(addBtn);
					mDragGridView.setDisableItems(DragGridView.DisableItems.Last);
					mDragAdapter.setShowDeleteIcon(false);
					mDragAdapter.notifyDataSetChanged();
				} else {
					// Otherwise the first remaining item is selected.
					mCurrentSelect = 0;
					changeUIControllers((SDCardChildBean) mDragDatas.get(0).get("item_image"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 没有选中项时重置界面
	 */
	private void resetUIControllers() {
		// Empty state: only the tip button stays visible, and the grid, preview and all record and
		// text controls are hidden.
		mPreviewImage.setImageBitmap(null);
		mRecordAnim.setVisibility(View.GONE);
		mRecordBtn.setVisibility(View.GONE);
		mRecordPlayPauseBtn.setVisibility(View.GONE);
		mInputBtn.setVisibility(View.GONE);
		mInputCountTip.setVisibility(View.GONE);
		mInputEdit.setVisibility(View.GONE);
		mRecordDeleteBtn.setVisibility(View.GONE);
		mDragGridView.setVisibility(View.GONE);
		mTipBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 选择后更新UI
	 * 
	 * @param selectItem 选中item
	 */
	private void changeUIControllers(SDCardChildBean selectItem) {
		// Marks the selected grid item before the text and preview are updated.
		mDragAdapter.setCurrentSelectedPosition(mCurrentSelect);
		mDragAdapter.notifyDataSetChanged();
		mDragGridView.setVisibility(View.VISIBLE);
		mTipBtn.setVisibility(View.GONE);

		if (!GeneralTools.isEmpty(selectItem.getDescription())) {
			mInputBtn.setVisibility(View.GONE);
			mInputEdit.setVisibility(View.VISIBLE);
			mInputCountTip.setVisibility(View.VISIBLE);
			// setText fires the TextWatcher, which writes the trimmed text back into this same
			// item.
			mInputEdit.setText(selectItem.getDescription());
			mInputEdit.setSelection(mInputEdit.length());
		} else {
			mInputBtn.setVisibility(View.VISIBLE);
			mInputCountTip.setVisibility(View.GONE);
			mInputEdit.setVisibility(View.GONE);
		}

		// The preview image and the record or play buttons are set only when this task finishes.
		new ChangeUIThread(mCurrentSelect, selectItem).execute();
	}

	/**
	 * 开启录音动画
	 * 
	 */
	private void startAudioRecordAnim() {
		if (mRecordAnimator != null) {
			mRecordAnimator.start();
		}
	}

	/**
	 * 暂停录音动画
	 * 
	 */
	private void stopAudioRecordAnim() {
		if (mRecordAnimator != null && mRecordAnimator.isRunning()) {
			// Going back to frame 0 before stopping leaves the idle view on the first frame.
			mRecordAnimator.selectDrawable(0);
			mRecordAnimator.stop();
		}
	}

	/**
	 * 开始录音
	 * 
	 */
	private void startRecord() {
		try {
			if (!initRecordAudioPath()) {
				// Without a usable SD card, a message shows at the top for 2000 ms and nothing is
				// recorded.
				MsgHelper.createComplexMsg(PlanTaskEditPager.this, ralrano.core.R.string.sdcard_disable, AppMsg.STYLE_INFO, 2000, Gravity.TOP)
						.show();
			} else {
				mRecordAvailable = true;

				//录音
				mRecAudioFile = File.createTempFile("audio", ".mp3", mRecAudioPath);
				mRecMicToMp3 =
						new RecMicToMp3(mRecAudioFile.getAbsolutePath(), 8000);
				// Created on the main thread, so these messages run there: 0 means recording
				// started, 1 means it ended, any other value shows an error toast.
				mRecMicToMp3.setHandle(new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 0:
								//录音中
								mRecordBtn.setVisibility(View.GONE);
								mRecordAnim.setVisibility(View.VISIBLE);
								break;
							case 1:
								//录音结束
								if (mRecordAvailable) {
									mRecordAnim.setVisibility(View.GONE);
									mRecordPlayPauseBtn.setVisibility(View.VISIBLE);
									mRecordPlayPauseBtn
											.setBackgroundResource(R.drawable.plantask_audio_play_selector);
									mRecordDeleteBtn.setVisibility(View.VISIBLE);
									if (mRecAudioFile != null) {
										((SDCardChildBean) mDragDatas.get(mCurrentSelect).get("item_image"))
												.setAudioPath(mRecAudioFile.getAbsolutePath());
										mDragAdapter.notifyDataSetChanged();
									}
								} else {
									mRecordAnimator.selectDrawable(0);
									mRecordAnimator.stop();
									mRecordAnim.setVisibility(View.GONE);
									mRecordBtn.setVisibility(View.VISIBLE);
									mRecordPlayPauseBtn.setVisibility(View.GONE);
									mRecordDeleteBtn.setVisibility(View.GONE);
									if (mRecAudioFile != null) {
										mRecAudioFile.delete();
									}
								}
								break;
							default:
								Toast.makeText(PlanTaskEditPager.this,
										ralrano.core.R.string.plantask_audiorecord_error, Toast.LENGTH_SHORT).show();
								break;
						}
					}

				});
				mRecMicToMp3.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音
	 * 
	 */
	private void stopRecord() {
		try {
			// Any exception, including one from calling this before a recorder exists, is caught
			// and printed.
			mRecMicToMp3.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放音频
	 * 
	 */
	private void playAudio() {
		try {
			// From NONSTART the player is reset, loaded with the current item's audio path,
			// prepared and started; from PAUSED it is only resumed. The completion listener sets
			// NONSTART, so the next tap reloads the file.
			if (mAudioStatus == NONSTART) {
				mPlayer.reset();
				String audioPath =
						((SDCardChildBean) mDragDatas.get(mCurrentSelect).get("item_image")).getAudioPath();
				mPlayer.setDataSource(audioPath);
				mPlayer.prepare();
				mPlayer.start();
				mRecordPlayPauseBtn.setBackgroundResource(R.drawable.plantask_audio_pause_selector);
				mAudioStatus = PLAYING;
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mRecordPlayPauseBtn.setBackgroundResource(R.drawable.plantask_audio_play_selector);
						mAudioStatus = NONSTART;
					}
				});
			} else if (mAudioStatus == PAUSED) {
				mPlayer.start();
				mRecordPlayPauseBtn.setBackgroundResource(R.drawable.plantask_audio_pause_selector);
				mAudioStatus = PLAYING;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停播放
	 * 
	 */
	private void pauseAudio() {
		try {
			// Only a player that is actually playing is paused; otherwise mAudioStatus is left as
			// it was.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				mRecordPlayPauseBtn.setBackgroundResource(R.drawable.plantask_audio_play_selector);
				mAudioStatus = PAUSED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 * 
	 */
	private void stopAudio() {
		try {
			// Releasing and setting the player to null ends playback for this page; it is called
			// from onBackPressed just before the page closes.
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化录音文件存放路径
	 * 
	 */
	private boolean initRecordAudioPath() {
		boolean result = false;
		if (SDCardTools.isSDCardAvailable()) {
			// Recordings go under a fixed folder on external storage; the method returns true
			// whenever SDCardTools reports the card available.
			String autioDir = Environment.getExternalStorageDirectory() + "/00gikoo/Audio/";
			mRecAudioPath = new File(autioDir);
			if (!mRecAudioPath.exists()) {
				mRecAudioPath.mkdirs();
			}
			if (mRecAudioPath != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 将选中项转为json字符串
	 * 
	 */
	private String buildSaveJsonStr(List<HashMap<String, Object>> dragDatas) {
		// Each entry becomes an object with six fields; every entry must be a bean, so function
		// items have to be removed before this is called.
		JSONArray jsonArr = new JSONArray();
		try {
			for (int i = 0; i < dragDatas.size(); i++) {
				JSONObject jsonObj = new JSONObject();
				SDCardChildBean bean = (SDCardChildBean) mDragDatas.get(i).get("item_image");
				jsonObj.put("folder", bean.getFolder());
				jsonObj.put("type", bean.getType());
				jsonObj.put("realPath", bean.getRealPath());
				jsonObj.put("audioPath", bean.getAudioPath());
				jsonObj.put("description", bean.getDescription());
				jsonObj.put("thumbPath", bean.getThumbPath());
				jsonArr.put(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArr.toString();
	}

	/**
	 * 恢复保存
	 * 
	 */
	private List<HashMap<String, Object>> resumeSaveJsonStr(String saveJson) {
		List<HashMap<String, Object>> dragDatas = new ArrayList<HashMap<String, Object>>();
		try {
			// On malformed JSON the exception is caught and the items parsed so far are returned;
			// missing keys read as "" or 0 through the opt getters.
			JSONArray jsonArr = new JSONArray(saveJson);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.optJSONObject(i);
				SDCardChildBean bean = new SDCardChildBean();
				bean.setFolder(jsonObj.optString("folder"));
				bean.setType(jsonObj.optInt("type"));
				bean.setRealPath(jsonObj.optString("realPath"));
				bean.setAudioPath(jsonObj.optString("audioPath"));
				bean.setDescription(jsonObj.optString("description"));
				bean.setThumbPath(jsonObj.optString("thumbPath"));
				HashMap<String, Object> itemObj = new HashMap<String, Object>();
				itemObj.put("item_image", bean);
				dragDatas.add(itemObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dragDatas;
	}

	/**
	 * 去掉功能按钮后保存选中项到本地缓存
	 */
	private void saveAsJsonStr() {
		// Removes the tail items according to the shape, for example [m1, m2, add, del] with
		// LastTwo becomes [m1, m2].
		if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
			mDragDatas.remove(mDragDatas.size() - 1);
		} else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
			mDragDatas.remove(mDragDatas.size() - 1);
			mDragDatas.remove(mDragDatas.size() - 1);
		}
		String saveJson = buildSaveJsonStr(mDragDatas);
		SharedPreferences pref = getSharedPreferences("MediaSave.pref", 0);
		// commit writes the preferences synchronously before the page closes.
		pref.edit().putString(buildSaveKey(), saveJson).commit();
	}

	private String buildSaveKey() {
		// With no stored account name the key is just the task id.
		String accountname = Preferences.getString("account_name", "");
		return accountname + mTaskId;
	}

	/**
	 * 用于输入框字符统计
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			// The cursor is saved so characters can be removed just before it.
			editStart = mInputEdit.getSelectionStart();
			editEnd = mInputEdit.getSelectionEnd();
			// The watcher is detached during trimming so its own deletes do not call it again.
			mInputEdit.removeTextChangedListener(mTextWatcher);
			// Deletes the character before the cursor until the text fits; for example, at 60
			// units, typing one more Chinese character makes 61 units, and that character is
			// removed.
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mInputEdit.setSelection(editStart);
			mInputEdit.addTextChangedListener(mTextWatcher);
			calculateLeftCount();
			((SDCardChildBean) mDragDatas.get(mCurrentSelect).get("item_image")).setDescription(s.toString().trim());
			mDragAdapter.notifyDataSetChanged();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Characters with codes 1 to 126 count 0.5 and all others count 1, then the total is floored:
	 * "ab中" gives 2, and "abc" gives 1.5, floored to 1.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return (long) Math.floor(len);
	}

	private void calculateLeftCount() {
		// Shows the units left, for example 60 minus 12 gives 48.
		mInputCountTip.setText(String.valueOf(MAX_COUNT - calculateInputCount()));
	}

	private long calculateInputCount() {
		return calculateLength(mInputEdit.getText().toString());
	}

	@Override
	public void onBackPressed() {
		// A recording in progress is dropped, and the player is stopped and released, before the
		// draft is saved and the page closes.
		if (mRecordAnimator != null && mRecordAnimator.isRunning()) {
			mRecordAvailable = false;
			stopRecord();
		}
		stopAudio();
		saveAsJsonStr();
		super.onBackPressed();
	}

	/**
	 * Declared here but assigned in onCreate, before any listener uses it.
	 */
	private InputMethodManager imm = null;

	/**
	 * 选中item后加载预览图并更新UI
	 * 
	 */
	class ChangeUIThread extends AsyncTask<Void, Bitmap, Bitmap> {
		/**
		 * The selection index is captured at creation and compared with mCurrentSelect both before
		 * loading and before applying, so a preview for an item that is no longer selected is
		 * skipped.
		 */
		private int currentSelect;
		private SDCardChildBean selectItem;
		private String realPath;

		public ChangeUIThread(int currentSelect, SDCardChildBean selectItem) {
			this.currentSelect = currentSelect;
			this.selectItem = selectItem;
			this.realPath = selectItem.getRealPath();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Type 0 loads an image thumbnail of 480 by 360, rotated by the image's stored angle
			// when that angle is not 0; any other type loads a video thumbnail of the same size.
			Bitmap bitmap = null;
			if (currentSelect != mCurrentSelect) {
				bitmap = null;
			} else {
				ThumbnailTools.ThumbnailType type = null;
				if (selectItem.getType() == 0) {
					type = ThumbnailTools.ThumbnailType.Image;
				} else {
					type = ThumbnailTools.ThumbnailType.Video;
				}
				if (type == ThumbnailTools.ThumbnailType.Image) {
					bitmap = ThumbnailTools.getInstance().getImageThumbnail(realPath, 480, 360);
					int angle = ThumbnailTools.getInstance().getImageRoateDegree(realPath);
					if (angle != 0) {
						bitmap = ThumbnailTools.getInstance().rotateImage(angle, bitmap);
					}
				} else if (type == ThumbnailTools.ThumbnailType.Video) {
					bitmap = ThumbnailTools.getInstance().getVideoThumbnail(realPath, 480, 360);
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Changes are applied only when a bitmap was loaded and the item is still selected: a
			// stored audio note shows play and delete, no note shows record, and a video shows
			// only play, which opens the video player.
			if (result != null) {
				if (currentSelect == mCurrentSelect) {
					mPreviewImage.setImageBitmap(result);
					if (!GeneralTools.isEmpty(selectItem.getAudioPath())) {
						mRecordBtn.setVisibility(View.GONE);
						mRecordPlayPauseBtn.setVisibility(View.VISIBLE);
						mRecordPlayPauseBtn.setBackgroundResource(R.drawable.plantask_audio_play_selector);
						mRecordDeleteBtn.setVisibility(View.VISIBLE);
					} else {
						mRecordBtn.setVisibility(View.VISIBLE);
						mRecordPlayPauseBtn.setVisibility(View.GONE);
						mRecordDeleteBtn.setVisibility(View.GONE);
					}
					if (selectItem.getType() == 1) {
						mRecordBtn.setVisibility(View.GONE);
						mRecordPlayPauseBtn.setVisibility(View.VISIBLE);
						mRecordPlayPauseBtn.setBackgroundResource(R.drawable.plantask_audio_play_selector);
						mRecordDeleteBtn.setVisibility(View.GONE);
					}
				}
			}
			// Re-enables deleting whether or not the preview was applied.
			canDelete = true;
		}
	}
}
