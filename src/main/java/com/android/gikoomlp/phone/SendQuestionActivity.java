/*
 * Lets the user write a question, attach cropped pictures and post both to the server. Tapping the
 * add button or the cell after the last picture toggles a popup offering camera, gallery or
 * cancel. Camera and gallery results both go through startPhotoZoom to a square crop, and the
 * cropped bitmap is shown and handed to uploadImageUtil. The handler then collects each returned
 * image URL into mImageList. Three lists share state: datas (shown bitmaps), mUploading (bitmaps
 * awaiting a URL, oldest first) and mImageList (URLs sent with the question), and removals must
 * hit datas and mImageList at the same index.
 */
package com.android.gikoomlp.phone;

import com.android.galnotec.phone.MyMessageCenterActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gikoomlp.phone.adapter.AddImageListAdapter;
import com.android.gikoomlp.phone.util.Tools;
import com.android.gikoomlp.phone.util.UploadImageUtil;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.component.HorizontalListView;
import ralrano.core.utils.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SendQuestionActivity
 * @Description: 发表问题
 * 
 */
@SuppressLint("HandlerLeak")
public class SendQuestionActivity extends Activity{
	
	private TextView bgTxt;//半透明色背景
	private ImageButton back;//返回
	private ImageButton mAddPicBtn;//添加图片按钮
	private HorizontalListView mListView;//图片列表
	private Button mSendBtn;//发送问题
	private AddImageListAdapter mAdapter;//图片适配器
	private PopupWindow pw = null;//图片来源选择弹出框
	private LayoutInflater inflater;
	private View textEntryView;
	private View parentView;
	private Button fromCamera;//启动相机
	private Button fromGallery;//从相册里选择
	private Button cancle;//取消
	private Context context;//上下文
	private JSONArray mImageList;//上传的图片
	private static final int ADD_PIC_FROM_SD = 0x01;//从相册里选择
	private static final int DELET_IMAGE = 0x04;//删除图片
	private static final int FRESH_UPLOAD_ARRAY = 0x05;//刷新要上传的图片列表
	/**
	 * Set just before the camera starts and read back in onActivityResult to find the saved photo;
	 * it begins with "/" because it is joined to the storage path by string concatenation.
	 */
	private String ImageName;// 照片名称
	private TextView mSendContent;//发送内容
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private UploadImageUtil uploadImageUtil;// 图片上传到服务器的Util类
	
	/**
	 * Stays false until the first picture result, which swaps the standalone add button for the
	 * picture list container.
	 */
	private boolean firstWorn;//上传图片第一次提示操作
	private String questionKey;//keyword 关键词搜索记录
	private View mAddView;//添加图片按钮的父容器

    // 请求码
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final int NONE = 0;

    /**
     * Shared with mAdapter, so removing an entry here and calling notifyDataSetChanged updates the
     * list; the position equal to its size is treated as the add cell.
     */
    private ArrayList<Bitmap> datas = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> mUploading = new ArrayList<Bitmap>();// 上传中的图片, 按开始上传的顺序
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_question);
		
		initUI();
	}
	/**
	 * 初始化界面控件
	 */
	private void initUI() {
		context = this;
		// Receives the same handler that handles FRESH_UPLOAD_ARRAY, so upload results come back
		// through handleMessage.
		uploadImageUtil = new UploadImageUtil(context, handler);
		bgTxt = (TextView) findViewById(R.id.bg_txt);
		mAddPicBtn = (ImageButton) findViewById(R.id.add_pic);
		if (!Tools.isZhLanguage(this)) {
			mAddPicBtn.setImageResource(R.drawable.add_pic_btn_en);
		}
		mAddView = findViewById(R.id.add_pic_ll);
		mListView = (HorizontalListView) findViewById(R.id.pic_list);
		// The adapter also gets the handler, and DELET_IMAGE messages carrying a "position" are
		// processed there.
		mAdapter = new AddImageListAdapter(context, datas, handler);
		mListView.setAdapter(mAdapter);
		inflater = LayoutInflater.from(context);
		back = (ImageButton) findViewById(R.id.back);
		
		mImageList = new JSONArray();
		textEntryView = inflater.inflate(R.layout.head_dialog, null);
		// A second, unattached inflation of the screen layout, used only as the anchor passed to
		// showAtLocation.
		parentView = inflater.inflate(R.layout.activity_send_question, null);
		fromGallery = (Button) textEntryView.findViewById(R.id.from_gallery);
		fromCamera = (Button) textEntryView.findViewById(R.id.from_camare);
		cancle = (Button) textEntryView.findViewById(R.id.cancle);
		mSendContent = (TextView) findViewById(R.id.send_content);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			questionKey = bundle.getString("question_key");
			// Prefills the text with the passed keyword and puts the cursor after its last
			// character; the cast needs the view to hold editable text.
			if (!TextUtils.isEmpty(questionKey)) {
				mSendContent.setText(questionKey);
				Editable etext = (Editable) mSendContent.getText();
				Selection.setSelection(etext, questionKey.length());
			}
		}
		
		mSendBtn = (Button) findViewById(R.id.send_btn);
		setOnClickListener();
	}
	/**
	 * 设置控件的监听事件
	 */
	private void setOnClickListener() {
		MyOnClickListener listener = new MyOnClickListener();
		mAddPicBtn.setOnClickListener(listener);
		fromGallery.setOnClickListener(listener);
		fromCamera.setOnClickListener(listener);
		cancle.setOnClickListener(listener);
		mSendBtn.setOnClickListener(listener);
		back.setOnClickListener(listener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell just past the last picture acts as the add button. A showing popup is
				// dismissed, otherwise a new one is built; the null check below only runs for the
				// very first popup, because after the first block pw is never null.
				if (position == datas.size()) {
					if (pw != null) {
						if (pw.isShowing()) {
							pw.dismiss();
							bgTxt.setVisibility(View.GONE);
						} else {
							pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							pw.setAnimationStyle(R.style.popwin_anim_style);
							pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
							bgTxt.setVisibility(View.VISIBLE);
						}
					}
					if (pw == null) {
						pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pw.setAnimationStyle(R.style.popwin_anim_style);
						pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
						bgTxt.setVisibility(View.VISIBLE);
					}
				} else {
					// Tapping a picture deletes it, and RemoveItem drops the URL at the same index
					// so images and URLs stay paired.
					datas.remove(position);
					RemoveItem(position);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < datas.size()) {
					datas.remove(position);
					RemoveItem(position);
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
	}
	
	/**
	 * 点击事件
	 * @ClassName: MyOnClickListener
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Same toggle as the add cell in the list: dismiss a showing popup, otherwise create
			// and show a new one with the dimmed background.
			if (v == mAddPicBtn) {
				if (pw != null) {
					if (pw.isShowing()) {
						pw.dismiss();
						bgTxt.setVisibility(View.GONE);
					} else {
						pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						pw.setAnimationStyle(R.style.popwin_anim_style);
						pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
						bgTxt.setVisibility(View.VISIBLE);
					}
				}
				if (pw == null) {
					pw = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					pw.setAnimationStyle(R.style.popwin_anim_style);
					pw.showAtLocation(parentView, Gravity.CENTER, 0, 0);
					bgTxt.setVisibility(View.VISIBLE);
				}
			} else if (v == fromCamera) {// 拍照获取图片
				// The camera writes its full-size photo to this external storage file, which is
				// then cropped in onActivityResult.
				ImageName = "/" + getStringToday() + ".jpg";// 照片名称
				Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), ImageName)));
				startActivityForResult(intent, PHOTOHRAPH);
			} else if (v == fromGallery) {// 从相册中获取图片
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			} else if (v == cancle) {//关闭popupwindow
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					bgTxt.setVisibility(View.GONE);
				}
			} else if (v == mSendBtn) {//发送问题
				String content = mSendContent.getText().toString().trim();
				// Only empty text blocks sending; a question with no pictures is posted with an
				// empty images array.
				if (TextUtils.isEmpty(content) || mImageList == null) {
					GeneralTools.showToast(context, ralrano.core.R.string.send_question_empty, Gravity.CENTER);
				}else{
					upload2Server(content);
				}
			} else if (v == back) {
				SendQuestionActivity.this.finish();
			} 
		}
	}
	
	/**
	 * Handles messages posted by uploadImageUtil and the adapter on the main thread, so the shared
	 * lists are only changed there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FRESH_UPLOAD_ARRAY:
				String imageUrl = msg.getData().getString("image_url");
				// Uploads are assumed to finish in the order they started, which is the order
				// bitmaps were added to datas; the URL of a picture deleted meanwhile is dropped.
				if (datas.contains(mUploading.remove(0))) {
					mImageList.put(imageUrl);
				}
				break;
			case DELET_IMAGE:
				int position = msg.getData().getInt("position");
				// Removing from datas and mImageList at the same position keeps the two lists
				// aligned.
				datas.remove(position);
				RemoveItem(position);
				mAdapter.notifyDataSetChanged();
				break;

			}
		};
	};

    /**
     * 删除选中的项
     * @param position
     */
    public void RemoveItem(int position) {
    	// Rebuilds the URL array without the given index; for example, with three URLs and
    	// position 1 the entries at 0 and 2 are kept. A position outside the array keeps every
    	// entry.
    	JSONArray array = mImageList;
    	mImageList = null;
    	mImageList = new JSONArray();
	    for (int i = 0; i < array.length(); i++) {
	        if (i != position) {
	        	try {
	        		mImageList.put(array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    }
    }
    
    /**
	 * 获取系统当前时间
	 * 
	 * @return 返回时间String
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getStringToday() {
		Date currentTime = new Date();
		// Produces a 14-digit local timestamp used as the photo file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	/**
	 * 图片列表转换为json格式，发送图片以及问题描述到后台
	 * @param content 问题描述
	 * @Description: 上传到服务器
	 */
	public void upload2Server(String content){
		// Posts a JSON body with "images" (the URL array) and "content" (the trimmed text) to the
		// host's "social/plane/" path, using the stored "token" preference.
		JSONObject object = new JSONObject();
		Trace.e("图片格式："+mImageList);
		try {
			object.put("images", mImageList);
			object.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = AppConfig.getHost() + "social/plane/";
		String token = Preferences.getString("token","");
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.post(this, url, object, token, true, true, 10000, new IQueryCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				if(json != null){
					Trace.i("sendq","the json == " + json);
					JSONObject object = (JSONObject) json;
					// Codes 40701 and 40201 each show their own toast and keep the screen open for
					// another try. Any other code, or none, shows the callback toast and closes
					// the screen.
					if ("40701".equals(object.optString("code"))) {
						GeneralTools.showToast(context, ralrano.core.R.string.send_question_time_out, Gravity.CENTER);
					}else if("40201".equals(object.optString("code"))){
						GeneralTools.showToast(context, ralrano.core.R.string.send_question_input_error, Gravity.CENTER);
					}else{
						GeneralTools.showToast(context, ralrano.core.R.string.send_question_callback_worn, Gravity.CENTER);
						// Only for the package matching YIXIN_PACKAGE, the message center is
						// opened before this screen closes.
						if (AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())) {
							startActivity(new Intent(SendQuestionActivity.this, MyMessageCenterActivity.class));
						}
						SendQuestionActivity.this.finish();
					}
				}else{
					// A null response means no JSON came back, and the screen stays open.
					GeneralTools.showToast(context, ralrano.core.R.string.send_question_failed, Gravity.CENTER);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// NONE is 0, the same value as RESULT_CANCELED, so a cancelled camera, gallery or crop
		// returns without any change.
		if (resultCode == NONE) {
			return;
		}
		if (!firstWorn) {
			mAddPicBtn.setVisibility(View.GONE);
			mAddView.setVisibility(View.VISIBLE);
			firstWorn = true;
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory()
					+ ImageName);
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null) {
			return;
		}

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// Because the crop intent asks for return-data, the cropped bitmap arrives in the
			// extras under "data".
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Compressed as JPEG at quality 100 into memory. The bitmap is queued in
				// mUploading before the upload starts, so the handler's oldest-first pairing sees
				// it in the order it was added.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				InputStream isBm = new ByteArrayInputStream(
						stream.toByteArray());
				datas.add(photo);
				mUploading.add(photo);
				mAdapter.notifyDataSetChanged();
				uploadImageUtil.change2Local(isBm);
			}

		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the popup and hides the dimmed background when the screen leaves the foreground,
		// for example when the camera or gallery opens.
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
			bgTxt.setVisibility(View.GONE);
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1, 256 by 256 image returned inline; the result comes back
		// to onActivityResult as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
}
