/*
 * Screen where a user composes and publishes a plan task: a name, a description, a deadline, at
 * most one image or video attachment, and a list of recipients that mixes server groups and typed
 * accounts. On creation it wires views and listeners, shows a default deadline and fetches the
 * selectable groups into mGroupItems. A picked attachment is uploaded through the QiNiu upload
 * tool first, and the resulting URLs are kept in mAttachUrl and mBigCover. Publishing chains four
 * POST requests, where each step's returned id is the input of the next, under one shared wait
 * dialog. Any 401 response sends the user to login. Text watchers cap the name and description by
 * a weighted length in which ASCII counts as half a character.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.PlanTaskSendToAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.ThumbnailTools;
import com.ralrano.common.ThumbnailTools.LoadThumbnailCallBack;
import com.ralrano.common.ThumbnailTools.ThumbnailType;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.entities.SDCardChildBean;
import com.ralrano.listeners.PlanTaskRefreshListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.qiniu.qbox.net.QiNiuUploadTools;
import com.qiniu.qbox.net.UploadListener;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom2BDialog;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.component.RoundedImageView;
import ralrano.core.component.datepicker.CalendarPickerView;
import ralrano.core.component.pulldialog.MPSPullDialog;
import ralrano.core.component.pulldialog.PullDialogCommonBean;
import ralrano.core.component.pulldialog.PullDialogGroupBean;
import ralrano.core.imgresizer.ImageResizer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanTaskCreatePager extends Activity implements OnClickListener {

	/**
	 * Tag handed to AppConfig.getRequestHelper, so mRequestHelper.cancelRequest() targets the
	 * requests this screen issued.
	 */
	private static final String TAG = "RichTaskCreate4Manager";
	/**
	 * Sent as max_select to the file chooser, so at most one attachment is picked;
	 * onActivityResult only reads the first item.
	 */
	private static final int mMaxCount = 1;
	/**
	 * Limits are in calculateLength units, not chars: 17 allows up to 17 non-ASCII chars, or up to
	 * 35 ASCII chars (35 × 0.5 = 17.5, floored to 17).
	 */
	private final int NAME_MAX_COUNT = 17;
	private final int DESC_MAX_COUNT = 140;
	private final int CALC_TYPE_NAME = 0; //name输入
	private final int CALC_TYPE_DESC = 1; //desc输入
	private Context mContext;
	private ImageView mBack;
	private TextView mCompleteBtn;
	private TextView mDeadline;
	private TextView mAttachment;
	private EditText mName;
	private TextView mNameCountTip; //name输入框剩余输入字符数
	private EditText mDescription;
	private TextView mDescCountTip; //desc输入框剩余输入字符数
	private GridView mSendToGridView;
	private ImageView mSendToAdd;
	private ImageView mSendToDelete;
	private PlanTaskSendToAdapter mSendAdapter;
	/**
	 * Recipients shown in the grid; typed accounts and groups chosen in the group dialog share
	 * this list, and createPlanTaskStep3 splits them by isAccount().
	 */
	private List<PullDialogGroupBean> mSendListData = new ArrayList<PullDialogGroupBean>();
	private MPSWaitDialog mWaitDialog = null;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Both URLs stay null until an upload completes, are reset to "" when the attachment is
	 * removed, and are sent by step 1 as res_url and big_cover.
	 */
	private String mAttachUrl;
	private String mBigCover;
	private ImageView mAttachmentDelete;
	private RoundedImageView mAttachmentThumb;
	private RelativeLayout mAttachmentLayout;
	/**
	 * Starts as the chosen file's path; for images it is replaced by the resized copy, which is
	 * what gets uploaded, previewed and thumbnailed.
	 */
	private String mCurrentRealPath;
	private ThumbnailType mCurrentThumb;
	/**
	 * Filled once by the group request in initDatas; if that request fails, the "select group"
	 * option shows the empty-group message instead of a dialog.
	 */
	private List<PullDialogGroupBean> mGroupItems = new ArrayList<PullDialogGroupBean>();
	private MPSProgressDialog mProgressDialog;
	/**
	 * Both are built by ShowDatePickerDialogThread and read by onConfigurationChanged to resize
	 * the calendar while its dialog is showing.
	 */
	private CalendarPickerView mDatePickView;
	private MPSCustom2BDialog mDatePickDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.plantask_create_manager);
		// Keeps the soft keyboard closed when the screen opens, even though the name field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initViews must run first because initListeners dereferences the views; initDatas creates
		// mSendAdapter afterwards, which the grid click listener only reads when a click happens.
		this.initViews();
		this.initListeners();
		this.initDatas();
	}

	protected void initViews() {
		mContext = this;
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog cancels the helper's requests, which can interrupt the
		// publish chain between steps.
		mWaitDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true,
				new OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
		});
		mProgressDialog = new MPSProgressDialog(this, false, null);
		mBack = (ImageView) findViewById(R.id.plan_back);
		mSendToAdd = (ImageView) findViewById(R.id.plan_sendto_add);
		mSendToDelete = (ImageView) findViewById(R.id.plan_sendto_delete);
		mCompleteBtn = (TextView) findViewById(R.id.plan_complete);
		mDeadline = (TextView) findViewById(R.id.plan_deadline);
		mAttachment = (TextView) findViewById(R.id.plan_add_attachment);
		mName = (EditText) findViewById(R.id.plan_name_edit);
		mDescription = (EditText) findViewById(R.id.plan_description_edit);
		mNameCountTip = (TextView) findViewById(R.id.plan_name_count_tip);
		mDescCountTip = (TextView) findViewById(R.id.plan_description_count_tip);
		mSendToGridView = (GridView) findViewById(R.id.plan_sendto_gridview);
		mAttachmentThumb = (RoundedImageView) findViewById(R.id.plan_attachment_thumb);
		mAttachmentDelete = (ImageView) findViewById(R.id.plan_attachment_delete);
		mAttachmentLayout = (RelativeLayout) findViewById(R.id.plan_attachment_layout);
	}

	protected void initListeners() {
		mName.addTextChangedListener(mNameTextWatcher);
		// Puts the cursor at the end and shows the starting remaining count before any typing.
		mName.setSelection(mName.length());
		calculateLeftCount(CALC_TYPE_NAME);

		mDescription.addTextChangedListener(mDescTextWatcher);
		mDescription.setSelection(mDescription.length());
		calculateLeftCount(CALC_TYPE_DESC);

		mBack.setOnClickListener(this);
		mSendToAdd.setOnClickListener(this);
		mSendToDelete.setOnClickListener(this);
		mCompleteBtn.setOnClickListener(this);
		mDeadline.setOnClickListener(this);
		mAttachment.setOnClickListener(this);
		mAttachmentThumb.setOnClickListener(this);
		mAttachmentDelete.setOnClickListener(this);
		mSendToGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps remove recipients only while delete mode is on; in normal mode they do
				// nothing.
				if (mSendAdapter.getDeleteIconVisibility()) {
					// Group beans get their selected flag cleared before removal; case 0 of
					// SendToSelectedListener hands these same bean objects from mGroupItems to the
					// group dialog.
					if(!mSendListData.get(position).isAccount()) {
						mSendListData.get(position).setSelected(false);
					}
					mSendListData.remove(position);
					mSendAdapter.notifyDataSetChanged();

					// The delete toggle is hidden once no recipients remain.
					if (mSendListData.size() == 0) {
						mSendToDelete.setVisibility(View.GONE);
					} else {
						mSendToDelete.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	protected void initDatas() {
		mSendAdapter = new PlanTaskSendToAdapter(mContext, mSendListData);
		mSendToGridView.setAdapter(mSendAdapter);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		// Default deadline is three days ahead: 24 × 3600 × 1000 × 3 = 259,200,000 ms, which still
		// fits in an int.
		String nowDay = dateFormat.format(System.currentTimeMillis() + 24 * 3600 * 1000 * 3);
		mDeadline.setText(nowDay);

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					// Each result entry's id and name become one group bean; a null response or
					// missing results array adds nothing.
					JSONArray jsonArr = response.optJSONArray("results");
					if (jsonArr != null && jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.optJSONObject(i);
							String itemId = jsonObj.optString("id");
							String itemName = jsonObj.optString("name");
							mGroupItems.add(new PullDialogGroupBean(itemName, itemId, false, false));
						}
					}
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a 401 is handled, by re-login; other failures are silent and leave
				// mGroupItems empty.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(PlanTaskCreatePager.this);
				}
			}
		};

		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + AppHttpUrls.URL_PLAN_GROUPS, 5000, true, success, error);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The calendar's dialog dimensions are released before the configuration change is applied
		// and fixed again in a posted runnable, so they are measured after the view is laid out in
		// the new configuration.
		boolean datePickShowing = mDatePickDialog != null && mDatePickDialog.isShowing();
		if (datePickShowing) {
			mDatePickView.unfixDialogDimens();
		}
		super.onConfigurationChanged(newConfig);
		if (datePickShowing) {
			mDatePickView.post(new Runnable() {
				@Override
				public void run() {
					mDatePickView.fixDialogDimens();
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		// Pending requests of this helper are cancelled whenever the screen pauses, including a
		// group fetch or a publish step still in flight.
		mRequestHelper.cancelRequest();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			this.finish();
		} else if (v == mSendToAdd) {
			String selectGroup = getResources().getString(ralrano.core.R.string.plantask_select_group);
			String inputAccount = getResources().getString(ralrano.core.R.string.plantask_input_account);

			List<PullDialogCommonBean> items = new ArrayList<PullDialogCommonBean>();
			items.add(new PullDialogCommonBean(selectGroup, true));
			items.add(new PullDialogCommonBean(inputAccount, false));

			String cancelText = getResources().getString(ralrano.core.R.string.dialog_btn_cancel);

			// The two items are indexed 0 (select group) and 1 (input account), matching the
			// switch cases in SendToSelectedListener.
			MPSPullDialog.showCommonDialog(mContext, null, items, null, cancelText, new SendToSelectedListener());
		} else if (v == mSendToDelete) {
			// Flips the adapter's delete mode; the grid's item click only removes recipients while
			// it is on.
			boolean showDeleteIcon = !mSendAdapter.getDeleteIconVisibility() ? true : false;
			mSendAdapter.setDeleteIconVisibility(showDeleteIcon);
			mSendAdapter.notifyDataSetChanged();
		} else if (v == mCompleteBtn) {
			// Checks run in order (name, then description, then recipients) and only the first
			// failure is shown; the deadline needs no check because initDatas always fills it.
			if (GeneralTools.isEmpty(mName.getText().toString().trim())) {
				AppMsg appMsg = MsgHelper.createComplexMsg(this, ralrano.core.R.string.plantask_title_empty, AppMsg.STYLE_INFO, 2000, Gravity.TOP);
				appMsg.show();
			} else if (GeneralTools.isEmpty(mDescription.getText().toString().trim())) {
				AppMsg appMsg = MsgHelper.createComplexMsg(this, ralrano.core.R.string.plantask_description_empty, AppMsg.STYLE_INFO, 2000, Gravity.TOP);
				appMsg.show();
			} else if (mSendListData.size() == 0) {
				AppMsg appMsg = MsgHelper.createComplexMsg(this, ralrano.core.R.string.plantask_sendto_empty, AppMsg.STYLE_INFO, 2000, Gravity.TOP);
				appMsg.show();
			} else {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.plantask_confirm_publish);
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_yes,
						new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// The confirm dialog is dismissed before step 1 shows the wait dialog, so
						// the two do not overlap.
						createPlanTaskStep1();
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_no, null);
				MPSAlert2BDialog dialog = builder.create();
				dialog.show();
			}
		} else if (v == mDeadline) {
			// Each tap builds a fresh picker, so its selection starts at today rather than at the
			// deadline already shown.
			ShowDatePickerDialogThread thread = new ShowDatePickerDialogThread();
			thread.execute();
		} else if (v == mAttachment) {
			Intent intent = new Intent(this, SDCardFileChoosePager.class);
			intent.putExtra("max_select", mMaxCount);
			intent.putExtra("auto_callback", true);
			// Request code 0 is the only code onActivityResult handles.
			this.startActivityForResult(intent, 0);
		} else if (v == mAttachmentThumb) {
			// Preview opens only for a picked attachment; while mCurrentThumb is still null the
			// tap does nothing.
			if (mCurrentThumb == ThumbnailType.Image) {
				Intent intent = new Intent(this, MPSGestureImagePager.class);
				intent.putExtra("image_path", mCurrentRealPath);
				intent.putExtra("image_type", 0);
				startActivity(intent);
			} else if (mCurrentThumb == ThumbnailType.Video) {
				Intent intent = new Intent(this, ActivityVideoPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("video_url", mCurrentRealPath);
				bundle.putString("play_type", "1");
				bundle.putBoolean("from_record", true);
				bundle.putBoolean("should_encrypt_video", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else if (v == mAttachmentDelete) {
			// Clears the uploaded URLs to "" and shows the add button again; step 1 then sends
			// empty strings for the attachment fields.
			mAttachUrl = "";
			mBigCover = "";
			mAttachment.setVisibility(View.VISIBLE);
			mAttachmentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves the current attachment state untouched.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			try {
				List<SDCardChildBean> result = data.getParcelableArrayListExtra("selected_media");
				if (result != null && result.size() > 0) {
					mCurrentRealPath = result.get(0).getRealPath();
					final String videoThumb = result.get(0).getThumbPath();
					// Type 0 marks an image; every other type is handled as a video.
					mCurrentThumb = result.get(0).getType() == 0 ? ThumbnailType.Image : ThumbnailType.Video;
					if (mCurrentThumb == ThumbnailType.Image) {
						File file = new File(result.get(0).getRealPath());
						// Images are scaled to fit 640×960, rotated by the angle
						// getImageRoateDegree reports when it is non-zero, and saved as a new file
						// that replaces mCurrentRealPath.
						Bitmap bitmap = ImageResizer.resize(file, 640, 960);
						int angle = ThumbnailTools.getInstance().getImageRoateDegree(result.get(0).getRealPath());
						if (angle != 0) {
							bitmap = ThumbnailTools.getInstance().rotateImage(angle, bitmap);
						}
						String newRealPath = ThumbnailTools.getInstance().saveBitmap(bitmap, file.getName());
						mCurrentRealPath = newRealPath;
					}
					// Size of the file that will actually be uploaded (the resized copy for
					// images), shown in the confirmation text.
					long fileSize = new File(mCurrentRealPath).length();

					MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					String uploadTips = String.format(getString(ralrano.core.R.string.plantask_upload_size), GeneralTools.getFormatFileSize(fileSize));
					builder.setMessage(uploadTips);
					builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
							new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							// Upload starts only after confirmation; cancelling leaves the
							// attachment area unchanged and the file not uploaded.
							if (mCurrentThumb == ThumbnailType.Image) {
								uploadPictureOrVideo();
							} else if (mCurrentThumb == ThumbnailType.Video) {
								if (GeneralTools.isEmpty(videoThumb)) {
									uploadPictureOrVideo();
								} else {
									uploadPictureOrVideo();
								}
							}
						}
					});
					builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
					MPSAlert2BDialog dialog = builder.create();
					dialog.show();

				} else {
					// An empty selection restores the add-attachment button and hides the
					// thumbnail area.
					mAttachment.setVisibility(View.VISIBLE);
					mAttachmentLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Any failure while reading, resizing or saving is only printed, and no dialog
				// appears.
				e.printStackTrace();
			}
		}
	}

	private void uploadPictureOrVideo() {
		// The callbacks drive the progress dialog on a 0–100 scale, with a matching "N%" tip.
		QiNiuUploadTools tool = new QiNiuUploadTools(mCurrentRealPath, new UploadListener() {
			@Override
			public void onStart() {
				mProgressDialog.show();
				mProgressDialog.setMax(100);
				mProgressDialog.setProgress(0);
				mProgressDialog.setProgressTip(0 + "%");
			}
			@Override
			public void onProgress(int percent) {
				mProgressDialog.setProgress(percent);
				mProgressDialog.setProgressTip(percent + "%");
			}
			@Override
			public void onError(int errorCode) {
				mProgressDialog.dismiss();
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(PlanTaskCreatePager.this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.plantask_upload_failed);
				builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again,
						new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// Retry uploads the same mCurrentRealPath again.
						uploadPictureOrVideo();
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.plantask_upload_reset,
						new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						// Reset drops the attachment the same way the delete icon does.
						mAttachUrl = "";
						mBigCover = "";
						mAttachment.setVisibility(View.VISIBLE);
						mAttachmentLayout.setVisibility(View.GONE);
					}
				});
				MPSAlert2BDialog dialog = builder.create();
				dialog.show();
			}
			@Override
			public void onCompleted(String key, String refUrl) {
				Log.v("sample", "onCompleted() onCompleted:" + key + " ,refUrl:" + refUrl);
				mProgressDialog.dismiss();
				// Images use the uploaded URL as the cover; videos get a cover URL built from the
				// same URL plus a vframe query (jpg, offset 1, 480×320), and only when mBigCover
				// is still empty.
				mAttachUrl = refUrl;
				if (mCurrentThumb == ThumbnailType.Image) {
					mBigCover = refUrl;
				} else if (mCurrentThumb == ThumbnailType.Video) {
					if (GeneralTools.isEmpty(mBigCover)) {
						mBigCover = refUrl + "?vframe/jpg/offset/1/w/480/h/320";
					}
				}
				// The thumbnail may come back at once or later through onLoad, so both paths show
				// the attachment layout; the layout stays hidden if no bitmap is produced.
				Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(mCurrentThumb, mCurrentRealPath, 90, 90, new LoadThumbnailCallBack() {
					@Override
					public void onLoad(Bitmap bitmap, String path) {
						if (bitmap != null) {
							mAttachment.setVisibility(View.GONE);
							mAttachmentLayout.setVisibility(View.VISIBLE);
							mAttachmentThumb.setImageBitmap(bitmap);
						}
					}
				});
				if (bitmap != null) {
					mAttachment.setVisibility(View.GONE);
					mAttachmentLayout.setVisibility(View.VISIBLE);
					mAttachmentThumb.setImageBitmap(bitmap);
				}
			}
		});
		tool.upload();
	}

	/**
	 * Removes every group bean but keeps typed accounts, so re-choosing groups replaces the
	 * earlier group choice instead of duplicating it.
	 */
	private void clearNonAccountItems() {
		Iterator<PullDialogGroupBean> iter = mSendListData.iterator();
		while (iter.hasNext()) {
			PullDialogGroupBean bean = iter.next();
			if (!bean.isAccount()) {
				iter.remove();
			}
		}
	}

	/**
	 * Retry restarts the whole chain from step 1, so any earlier steps that already succeeded are
	 * sent again.
	 */
	private void showDialogWhenPublishFailed() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(PlanTaskCreatePager.this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_publish_again,
				new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				createPlanTaskStep1();
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		MPSAlert2BDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * On confirm it sets the has_more_plantask preference and closes the screen.
	 */
	private void showDialogWhenPublishSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(PlanTaskCreatePager.this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dlg) {
				dlg.dismiss();
				Preferences.putBoolean("has_more_plantask", true);
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * First of four chained requests; the wait dialog shown here stays up through the chain, and
	 * the error paths dismiss it.
	 */
	protected void createPlanTaskStep1() {
		mWaitDialog.show();

		Map<String, Object> params = new HashMap<String, Object>();
		// The creator id comes from the u_id preference and is "" when it is missing.
		params.put("creator", Preferences.getString("u_id", ""));
		//定制包：任务名加上 [ 发件人发来任务 ] 的前缀
		if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())){
			String realname = Preferences.getString("real_name", "");
			String accountname = Preferences.getString("account_name", "");
			if (!GeneralTools.isEmpty(realname)) {
				accountname = realname;
			}
			String sendTaskName = "[ " + (GeneralTools.isEmpty(accountname) ? "admin" : accountname) + "发来任务 ] " + mName.getText().toString().trim();
			params.put("name", sendTaskName);
		}else{
			params.put("name", mName.getText().toString().trim());
		}
		params.put("description", mDescription.getText().toString().trim());
		params.put("res_url", mAttachUrl);
		params.put("big_cover", mBigCover);

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.v("tbp", "step1 response:" + response);
				if (response != null) {
					// optString gives "" when the response has no id, and that value is still
					// passed on to step 2.
					String step1Id = response.optString("id");
					createPlanTaskStep2(step1Id);
				} else {
					showDialogWhenPublishFailed();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(PlanTaskCreatePager.this);
				} else {
					showDialogWhenPublishFailed();
				}
			}
		};

		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_CREATE_PLANTASK_STEP1,
				params, 5000, true, success, error);
	}

	/**
	 * Wraps step 1's id in a one-element orders array, e.g.
	 * [{"id":"57","type":"mobiletask","order":"0"}] (key order follows the HashMap), sent as a
	 * string together with a title that uses the same prefix rule as step 1.
	 */
	protected void createPlanTaskStep2(String idFromStep1) {
		Map<String, String> orders = new HashMap<String, String>();
		orders.put("id", idFromStep1);
		orders.put("type", "mobiletask");
		orders.put("order", "0");
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject(orders);
		jsonArr.put(jsonObj);

		Map<String, Object> params = new HashMap<String, Object>();
		//定制包：任务名加上 [ 发件人发来任务 ] 的前缀
		if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())){
			String realname = Preferences.getString("real_name", "");
			String accountname = Preferences.getString("account_name", "");
			if (!GeneralTools.isEmpty(realname)) {
				accountname = realname;
			}
			String sendTaskName = "[ " + (GeneralTools.isEmpty(accountname) ? "admin" : accountname) + "发来任务 ] " + mName.getText().toString().trim();
			params.put("title", sendTaskName);
		}else{
			params.put("title", mName.getText().toString().trim());
		}
		params.put("orders", jsonArr.toString());

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.v("tbp", "step2 response:" + response);
				if (response != null) {
					// The id returned by this step becomes the object_id of step 3.
					String step2Id = response.optString("id");
					createPlanTaskStep3(step2Id);
				} else {
					showDialogWhenPublishFailed();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(PlanTaskCreatePager.this);
				} else {
					showDialogWhenPublishFailed();
				}
			}
		};

		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_CREATE_PLANTASK_STEP2,
				params, 5000, true, success, error);
	}

	/**
	 * Schedules the task: it starts two minutes from now (2 × 60 × 1000 = 120,000 ms) and expires
	 * at 23:59:59 on the chosen deadline day.
	 */
	protected void createPlanTaskStep3(String idFromStep2) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String nextMillisFromNow = dateFormat.format(System.currentTimeMillis() + 2 * 60 * 1000);

		JSONArray groupArr = new JSONArray();
		JSONArray accountArr = new JSONArray();

		// Typed accounts contribute their typed text as id and groups contribute the server id;
		// each array is serialized to a string parameter.
		for (PullDialogGroupBean bean : mSendListData) {
			if (bean.isAccount()) {
				accountArr.put(bean.getItemId());
			} else {
				groupArr.put(bean.getItemId());
			}
		}

		Log.v("sample", "groupArr ids:" + groupArr);
		Log.v("sample", "accountArr ids:" + accountArr);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content_type", "plan");
		params.put("expired_time", mDeadline.getText().toString().trim() + " 23:59:59");
		// Unlike steps 1 and 2, the name here is sent without the customized-package prefix.
		params.put("name", mName.getText().toString().trim());
		params.put("object_id", idFromStep2);
		params.put("start_time", nextMillisFromNow);
		params.put("groups", groupArr.toString());
		params.put("accounts", accountArr.toString());

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.v("tbp", "step3 response:" + response);
				if (response != null) {
					String step3Id = response.optString("id");
					createPlanTaskStep4(step3Id);
				} else {
					showDialogWhenPublishFailed();
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(PlanTaskCreatePager.this);
				} else {
					showDialogWhenPublishFailed();
				}
			}
		};

		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_CREATE_PLANTASK_STEP3,
				params, 5000, true, success, error);
	}

	protected void createPlanTaskStep4(String idFromStep3) {
		// Step 4 sends the single task id as a JSON array string, e.g. "[57]".
		JSONArray tasksArr = new JSONArray();
		// Step 3's id is parsed as an int here; a non-numeric or empty id (optString returns ""
		// for a missing key) is treated as a failed publish.
		try {
			tasksArr.put(Integer.parseInt(idFromStep3));
		} catch (NumberFormatException e) {
			mWaitDialog.dismiss();
			showDialogWhenPublishFailed();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tasks", tasksArr.toString());

		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.v("tbp", "step4 response:" + response);
				// After success, the manager screen's registered listener and the task fragment
				// are told to refresh before the success dialog appears.
				PlanTaskRefreshListener listener = (PlanTaskRefreshListener) PlanTaskManagerPager.listeners
						.getListener();
				if (listener != null) {
					listener.onRefresh(true);
				}
				if(TaskFragment.context!=null){
					((TaskFragment)TaskFragment.context).notifyRefreshData();
				}
				showDialogWhenPublishSuccessed();
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					GeneralTools.loginWhenTokenExpired(PlanTaskCreatePager.this);
				} else {
					// A non-401 error on the last step shows the retry dialog.
					showDialogWhenPublishFailed();
				}
			}
		};

		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_CREATE_PLANTASK_STEP4, params, 5000,
													   true, success, error);
	}

	/**
	 * Handles the two "send to" options: case 0 opens a group dialog built from a new list holding
	 * mGroupItems' own bean objects, or shows the empty-group message; case 1 asks for an account
	 * in a text dialog.
	 */
	class SendToSelectedListener implements MPSPullDialog.OnCommonDialogSelected {
		@Override
		public void onClick(int whichButton) {
			switch (whichButton) {
				case 0: {
					if (mGroupItems.size() > 0) {
						List<PullDialogGroupBean> items = new ArrayList<PullDialogGroupBean>();
						for (PullDialogGroupBean bean : mGroupItems) {
							items.add(bean);
						}

						MPSPullDialog.showGroupDialog(mContext, null, items, null, getString(ralrano.core.R.string.dialog_btn_finish),
								new GroupSelectedListener());
					} else {
						AppMsg appMsg = MsgHelper.createComplexMsg(PlanTaskCreatePager.this, ralrano.core.R.string.plantask_group_empty, AppMsg.STYLE_INFO, 2000, Gravity.TOP);
						appMsg.show();
					}
					break;
				}
				case 1: {
					final EditText edit = new EditText(PlanTaskCreatePager.this);
					// The customized package only changes the hint and, through a second package
					// constant, the dialog title.
					if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())){
						edit.setHint("请输入邮箱");
					}
					MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(PlanTaskCreatePager.this);
					//定制包使用专用标题
					if (AppConfig.getPackage().equals(AppConfig.YIXIN_INVESTING_PACKAGE)) {
						builder.setTitle(ralrano.core.R.string.plantask_input_account_yixininvesting);
					}else{
						builder.setTitle(ralrano.core.R.string.plantask_input_account);
					}
					builder.setCustomView(edit);
					builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
							new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							String inputName = edit.getText().toString();
							if (!GeneralTools.isEmpty(inputName.trim())) {
								// The raw input, untrimmed, becomes both name and id; only a blank
								// entry is ignored, and a repeated entry is added again.
								mSendListData.add(new PullDialogGroupBean(inputName, inputName, true, false));
								mSendAdapter.setDeleteIconVisibility(false);
								mSendAdapter.notifyDataSetChanged();

								if (mSendListData.size() > 0) {
									mSendToDelete.setVisibility(View.VISIBLE);
								} else {
									mSendToDelete.setVisibility(View.GONE);
								}
							}
						}
					});
					builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
					builder.create().show();

				}
				default:
					break;
			}
		}
	}

	/**
	 * Replaces the group part of the recipient list with the beans returned as selected; accounts
	 * keep their places and the new groups are appended after them.
	 */
	class GroupSelectedListener implements MPSPullDialog.OnGroupDialogSelected {
		@Override
		public void onSelected(List<PullDialogGroupBean> items) {
			clearNonAccountItems();
			for (int i = 0; i < items.size(); i++) {
				PullDialogGroupBean bean = items.get(i);
				if (bean.isSelected()) {
					mSendListData.add(bean);
				}
			}
			mSendAdapter.setDeleteIconVisibility(false);
			mSendAdapter.notifyDataSetChanged();

			if (mSendListData.size() > 0) {
				mSendToDelete.setVisibility(View.VISIBLE);
			} else {
				mSendToDelete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the deadline picker off the UI thread behind the wait dialog, then shows it in a
	 * two-button dialog on the UI thread.
	 */
	class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
			mWaitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			mDatePickView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.calendar_picker_dialog, null, false);
			// The selectable range runs from today to one year ahead, with today preselected.
			mDatePickView.init(new Date(), nextYear.getTime()).withSelectedDate(new Date());
			return mDatePickView != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(PlanTaskCreatePager.this);
				builder.setTitle(ralrano.core.R.string.plantask_set_deadline);
				builder.setCustomView(mDatePickView);
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_finish,
						new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
						// The chosen day is written as yyyy-MM-dd, the format createPlanTaskStep3
						// extends with " 23:59:59".
						String format = dateFormat.format(mDatePickView.getSelectedDate().getTime());
						mDeadline.setText(format);
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				mDatePickDialog = builder.create();
				// Dimensions are fixed once the dialog is showing, and the height is then set from
				// the calendar_max_height dimension.
				mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						mDatePickView.fixDialogDimens();
					}
				});
				mDatePickDialog.show();
				int height = getResources().getDimensionPixelSize(ralrano.core.R.dimen.calendar_max_height);
				mDatePickDialog.setCustomViewHeight(height);

			}
			mWaitDialog.dismiss();
		}
	}

	//name edit text watcher
	private TextWatcher mNameTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The watcher removes itself while trimming so its own deletions do not fire it again,
			// and re-adds itself afterwards.
			editStart = mName.getSelectionStart();
			editEnd = mName.getSelectionEnd();
			mName.removeTextChangedListener(mNameTextWatcher);
			// Deletes the char before the cursor until the weighted length fits, e.g. 17 CJK chars
			// plus one more gives 18 > 17 and drops the new char, while one extra ASCII char gives
			// 17.5, floored to 17, and is kept.
			while (calculateLength(s.toString()) > NAME_MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mName.setSelection(editStart);
			mName.addTextChangedListener(mNameTextWatcher);
			calculateLeftCount(CALC_TYPE_NAME);
		}
	};

	//desc edit text watcher
	private TextWatcher mDescTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Same trimming as the name watcher, against DESC_MAX_COUNT.
			editStart = mDescription.getSelectionStart();
			editEnd = mDescription.getSelectionEnd();
			mDescription.removeTextChangedListener(mDescTextWatcher);
			while (calculateLength(s.toString()) > DESC_MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mDescription.setSelection(editStart);
			mDescription.addTextChangedListener(mDescTextWatcher);
			calculateLeftCount(CALC_TYPE_DESC);
		}
	};

	//计算剩余可输入字符数，type 0表示计算name输入剩余字符数，1表示计算desc输入剩余字符
	private void calculateLeftCount(int calcType) {
		// Shows the limit minus the weighted count, e.g. "ab中" counts 2, so the name tip reads 15.
		if (calcType == CALC_TYPE_NAME) {
			mNameCountTip.setText(String.valueOf(NAME_MAX_COUNT - calculateInputCount(calcType)));
		} else if (calcType == CALC_TYPE_DESC) {
			mDescCountTip.setText(String.valueOf(DESC_MAX_COUNT - calculateInputCount(calcType)));
		}
	}

	//计算已输入字符数，type 0表示计算name输入字符数，1表示计算desc输入字符数
	private long calculateInputCount(int calcType) {
		// Any type other than name or description counts as 0.
		if (calcType == CALC_TYPE_NAME) {
			return calculateLength(mName.getText().toString());
		} else if (calcType == CALC_TYPE_DESC) {
			return calculateLength(mDescription.getText().toString());
		} else {
			return 0;
		}
	}

	//计算输入文本内容长度
	private long calculateLength(CharSequence c) {
		// Chars with codes 1–126 add 0.5 and all others add 1; the total is floored, so "abc"
		// gives 1.5 and counts 1.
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
}
