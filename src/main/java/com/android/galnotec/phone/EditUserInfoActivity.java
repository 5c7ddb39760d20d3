/*
 * Lets the signed-in user view and edit their profile: it loads the profile from the server into
 * two lists sized to fit all their rows, then reacts to row taps. A new head picture goes camera
 * or gallery, then crop, then upload, then a PUT of the new URL, with onActivityResult chaining
 * the steps through three request codes and one shared output file. Email and phone changes are
 * validated, checked for an existing owner, then PUT through the same helper. One wait dialog is
 * shared by all requests, and cancelling it cancels the helper's requests; a 401 on any request
 * sends the user to log in again. Logout clears stored user data and relaunches the app's entry
 * screen.
 */
package com.android.galnotec.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.android.gikoomlp.phone.ChangePassWordActivity;
import com.android.gikoomlp.phone.SettingActivity;
import com.android.gikoomlp.phone.adapter.UserInfoAdapter;
import com.android.gikoomlp.phone.adapter.UserInfoFootAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.qiniu.qbox.net.QiNiuUploadTools;
import com.qiniu.qbox.net.UploadListener;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.SDCardTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.ralrano.ui.fragments.TEIFragment;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

/**
 * 个人信息：头像、密码、邮箱、手机，设置与注销
 */
public class EditUserInfoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "EditUserInfoActivity";
	/**
	 * Request codes that tell onActivityResult which step has returned: 1 is the camera capture, 2
	 * the gallery pick and 3 the crop, so each must stay distinct.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	private static final int ALBUM_WITH_DATA = 2;
	private static final int CROP_PHOTO = 3;

	private ListView mInfoList;
	private ListView mFootList;
	private UserInfoAdapter mAdapter;
	/**
	 * One wait dialog shared by the head upload and every profile request; its cancel listener
	 * cancels the helper's pending requests.
	 */
	private MPSWaitDialog mDialog;
	/**
	 * Built on first use in showHeadDialog and reused after that; its three buttons report to this
	 * Activity's onClick.
	 */
	private Dialog mHeadDialog;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Fixed file that the camera writes to and the cropper writes back into, so the later upload
	 * always reads this one path.
	 */
	private Uri mHeadUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_info);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mInfoList = (ListView) findViewById(R.id.user_info_list);
		mFootList = (ListView) findViewById(R.id.content_list);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.quit_btn).setOnClickListener(this);

		mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are handled by position: 0 changes the head picture, 2 opens the password
				// screen, 4 edits the email and 5 edits the phone; any other row does nothing.
				// These positions must match the row order the adapter builds.
				if (position == 0) {
					showHeadDialog();
				} else if (position == 2) {
					Intent intent = new Intent(EditUserInfoActivity.this, ChangePassWordActivity.class);
					// 非 10：修改当前密码
					intent.putExtra(ChangePassWordActivity.CHANGE_TYPE, 0);
					startActivity(intent);
				} else if (position == 4) {
					showContactDialog("email");
				} else if (position == 5) {
					showContactDialog("phone");
				}
			}
		});

		// The folder is made before mHeadUri points into it, since both the camera and the cropper
		// are told to write head.jpg there.
		File folder = new File(Environment.getExternalStorageDirectory(), "Gikoo_Upload");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		mHeadUri = Uri.fromFile(new File(folder, "head.jpg"));
		initData();
	}

	/**
	 * 请求个人信息
	 */
	private void initData() {
		// Builds the profile URL from the host, the TEI path and the stored ue_id, and sends the
		// stored token with the request.
		String url = AppConfig.getHost() + AppHttpUrls.URL_TEI + Preferences.getString("ue_id", "") + "/";
		String token = Preferences.getString("token", "");
		HttpUtils.getInstance().get(this, url, token, true, true, new IQueryCallback() {
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				// A 401 means the token has expired: the user is sent to log in and the lists are
				// left as they were.
				if (status.getCode() == 401) {
					GeneralTools.loginWhenTokenExpired(EditUserInfoActivity.this);
					return;
				}
				JSONObject object = (JSONObject) json;
				// A null body shows a load-failure toast and leaves both lists as they were.
				if (object == null) {
					GeneralTools.showToast(EditUserInfoActivity.this, ralrano.core.R.string.get_data_fail);
					return;
				}
				// The header list is rebuilt from the whole profile object on each call, so
				// calling initData again after an edit refreshes every row.
				mAdapter = new UserInfoAdapter(EditUserInfoActivity.this, object);
				mInfoList.setAdapter(mAdapter);
				// The height is fitted only after setAdapter, because fitListHeight measures the
				// rows the new adapter makes.
				fitListHeight(mInfoList);
				JSONArray attributes = object.optJSONArray("attributes");
				// The foot list shows the extra attributes; a missing or empty array hides it with
				// GONE, so it takes no space.
				if (attributes != null && attributes.length() > 0) {
					mFootList.setAdapter(new UserInfoFootAdapter(EditUserInfoActivity.this, attributes));
					fitListHeight(mFootList);
					mFootList.setVisibility(View.VISIBLE);
				} else {
					mFootList.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 列表放在 ScrollView 里，高度撑开到全部行
	 */
	private void fitListHeight(ListView list) {
		ListAdapter adapter = list.getAdapter();
		int height = 0;
		// Each row is built fresh and measured with unspecified specs, so it reports its full
		// natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, list);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 100 px with a 2 px divider give
		// 300 + 2×2 = 304 px. With no rows, Math.max keeps the divider count at 0, so the height
		// is 0.
		params.height = height + list.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		list.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.setting) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (id == R.id.quit_btn) {
			showLogoutDialog();
		} else if (id == R.id.from_camare) {
			mHeadDialog.dismiss();
			if (checkSDCard()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera save the full photo to mHeadUri, and
				// onActivityResult then hands that file to the cropper.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadUri);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			}
		} else if (id == R.id.from_gallery) {
			mHeadDialog.dismiss();
			if (checkSDCard()) {
				// A PICK on the external images collection returns the chosen image's URI in the
				// result data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, ALBUM_WITH_DATA);
			}
		} else if (id == R.id.cancle) {
			mHeadDialog.dismiss();
		}
	}

	/**
	 * Returns false after a toast when SDCardTools reports status 1 (the no-space message) or 2
	 * (the not-mounted message); any other status lets the capture or pick go ahead.
	 */
	private boolean checkSDCard() {
		int sdStatus = SDCardTools.checkSDCard();
		if (1 == sdStatus) {
			GeneralTools.showToast(this, ralrano.core.R.string.sdcard_nosize);
			return false;
		} else if (2 == sdStatus) {
			GeneralTools.showToast(this, ralrano.core.R.string.sdcard_unmount);
			return false;
		}
		return true;
	}

	/**
	 * 选择头像来源：拍照或相册
	 */
	private void showHeadDialog() {
		if (mHeadDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.head_dialog, null);
			((Button) view.findViewById(R.id.from_camare)).setOnClickListener(this);
			((Button) view.findViewById(R.id.from_gallery)).setOnClickListener(this);
			((Button) view.findViewById(R.id.cancle)).setOnClickListener(this);
			mHeadDialog = new Dialog(this);
			mHeadDialog.setContentView(view);
		}
		mHeadDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed step ends the chain here, and the old head picture stays in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		// After a camera capture the photo is read from mHeadUri, not from the result data.
		if (requestCode == CAMERA_WITH_DATA) {
			cropImage(mHeadUri);
		} else if (requestCode == ALBUM_WITH_DATA && data != null && data.getData() != null) {
			cropImage(data.getData());
		} else if (requestCode == CROP_PHOTO) {
			// The cropper has written its output over mHeadUri, so the upload reads that file's
			// path.
			uploadHead(mHeadUri.getPath());
		}
	}

	/**
	 * 裁剪成正方形头像，写回 mHeadUri
	 */
	private void cropImage(Uri uri) {
		// Asks the cropper for a 1:1 selection scaled to 240×240 and saved as JPEG into mHeadUri;
		// with return-data false no bitmap comes back in the result, only the file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// In the camera case the source and the output are the same file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// startActivityForResult throws when no app handles the crop action. In that case only a
		// file: URI, which is what the camera path passes, is uploaded as it is; a gallery
		// content: URI is not used.
		try {
			startActivityForResult(intent, CROP_PHOTO);
		} catch (Exception e) {
			// 没有裁剪程序时直接用原图
			if ("file".equals(uri.getScheme())) {
				uploadHead(uri.getPath());
			}
		}
	}

	/**
	 * 上传头像文件，再把地址提交到个人信息
	 */
	private void uploadHead(String path) {
		// The wait dialog opens before the upload and stays open through the PUT that follows;
		// only the error callback or putUserInfo's response closes it.
		mDialog.show();
		new QiNiuUploadTools(path, new UploadListener() {
			@Override
			public void onStart() {
				// 等待框在上传前已显示
			}

			@Override
			public void onProgress(int percent) {
				// 头像文件很小，不单独显示进度
			}

			@Override
			public void onError(int errorCode) {
				mDialog.dismiss();
				GeneralTools.showToast(EditUserInfoActivity.this, ralrano.core.R.string.upload_fail);
			}

			@Override
			public void onCompleted(String key, final String refUrl) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("icon", refUrl);
				putUserInfo(params, new Runnable() {
					@Override
					public void run() {
						// Stores the new URL, so screens that read the icon preference later show
						// the same head picture.
						Preferences.putString("icon", refUrl);
						// mAdapter is null if the profile never loaded; in that case only the
						// other screens' listeners are told.
						if (mAdapter != null) {
							mAdapter.setUserHead(refUrl);
							mAdapter.notifyDataSetChanged();
						}
						// 通知侧边栏、首页和 TEI 更新头像
						((OnChangeHeadListener) MPSMenuFragment.listeners.getListener()).changerHead(refUrl);
						((OnChangeHeadListener) MetroDefaultFragment.listeners.getListener()).changerHead(refUrl);
						((OnChangeHeadListener) TEIFragment.listeners.getListener()).changerHead(refUrl);
						GeneralTools.showToast(EditUserInfoActivity.this, ralrano.core.R.string.upload_success);
					}
				}, ralrano.core.R.string.upload_fail);
			}
		}).upload();
	}

	/**
	 * 修改邮箱或手机：先查是否已被使用，再提交
	 */
	private void showContactDialog(final String field) {
		// The same dialog serves both fields: field is either email or phone, and it also names
		// the preference and the PUT key.
		final boolean isEmail = "email".equals(field);
		final EditText input = new EditText(this);
		input.setInputType(isEmail ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
				: InputType.TYPE_CLASS_PHONE);
		// The input is prefilled with the stored value, so confirming it unchanged sends it
		// through the existence check again.
		input.setText(Preferences.getString(field, ""));
		new AlertDialog.Builder(this)
				.setTitle(isEmail ? ralrano.core.R.string.edit_user_modify_email : ralrano.core.R.string.edit_user_modify_phone)
				.setView(input)
				.setNegativeButton(ralrano.core.R.string.dialog_btn_cancel, null)
				.setPositiveButton(ralrano.core.R.string.dialog_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value is trimmed first. An empty result, or an email that fails
						// Patterns.EMAIL_ADDRESS, shows a toast and sends nothing; a phone number
						// is checked only for being non-empty.
						String value = input.getText().toString().trim();
						if (GeneralTools.isEmpty(value)) {
							GeneralTools.showToast(EditUserInfoActivity.this,
									isEmail ? ralrano.core.R.string.change_email_empty : ralrano.core.R.string.change_phone_empty);
						} else if (isEmail && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
							GeneralTools.showToast(EditUserInfoActivity.this, ralrano.core.R.string.edit_user_email_invalid);
						} else {
							checkAndChangeContact(field, value);
						}
					}
				}).show();
	}

	/**
	 * Checks whether the value is already taken, then PUTs it through putUserInfo; the wait dialog
	 * stays open between the two requests.
	 */
	private void checkAndChangeContact(final String field, final String value) {
		final boolean isEmail = "email".equals(field);
		String url;
		try {
			url = AppConfig.getHost() + (isEmail ? AppHttpUrls.URL_EMAIL_HAS_EXISTED : AppHttpUrls.URL_PHONE_HAS_EXISTED)
					+ URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return;
		}
		mDialog.show();
		mRequestHelper.getJSONObject4Get(url, 5000, true, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only an explicit exist of true stops the change; a null response or a missing
				// exist field lets it go on to the PUT.
				if (response != null && response.optBoolean("exist")) {
					mDialog.dismiss();
					GeneralTools.showToast(EditUserInfoActivity.this,
							isEmail ? ralrano.core.R.string.edit_user_email_exist : ralrano.core.R.string.edit_user_phone_exist);
					return;
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(field, value);
				putUserInfo(params, new Runnable() {
					@Override
					public void run() {
						// On success the new value is stored and the profile is reloaded, so the
						// rows show it.
						Preferences.putString(field, value);
						GeneralTools.showToast(EditUserInfoActivity.this,
								isEmail ? ralrano.core.R.string.change_email_success : ralrano.core.R.string.change_phone_success);
						initData();
					}
				}, isEmail ? ralrano.core.R.string.change_email_failed : ralrano.core.R.string.change_phone_failed);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onRequestError(error, isEmail ? ralrano.core.R.string.change_email_failed : ralrano.core.R.string.change_phone_failed);
			}
		});
	}

	/**
	 * PUT user/account/flat/，code 为 0 时执行 onSuccess
	 */
	private void putUserInfo(Map<String, Object> params, final Runnable onSuccess, final int failedResId) {
		mDialog.show();
		mRequestHelper.getJSONObject4Put(AppConfig.getHost() + AppHttpUrls.URL_CHANGE_EMAIL_OR_PHONE, params, 5000, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();
						if (response != null && response.optInt("code", -1) == 0) {
							onSuccess.run();
						} else {
							GeneralTools.showToast(EditUserInfoActivity.this, failedResId);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onRequestError(error, failedResId);
					}
				});
	}

	/**
	 * Used by both error listeners: it closes the wait dialog, then a 401 status sends the user to
	 * log in again, while anything else, including an error with no network response, shows the
	 * caller's failure text.
	 */
	private void onRequestError(VolleyError error, int failedResId) {
		mDialog.dismiss();
		if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
			GeneralTools.loginWhenTokenExpired(this);
		} else {
			GeneralTools.showToast(this, failedResId);
		}
	}

	/**
	 * 确认后注销：清除用户信息，关闭主界面，回到登录
	 */
	private void showLogoutDialog() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.login_out_title);
		builder.setMessage(ralrano.core.R.string.login_out_message);
		builder.setOnPositiveClickListener(ralrano.core.R.string.login_out_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				// The confirm dialog is closed before logout finishes this Activity.
				dialog.dismiss();
				logout();
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.login_out_cancle, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void logout() {
		// Stored user data is cleared first, before the menu and home listeners react to the
		// logout.
		LoginTools.clearUserInfoOnLogoutSuccessed();
		((OnLogoutListener) MPSMenuFragment.listeners.getListener()).onLogout();
		((OnLogoutListener) MetroDefaultFragment.listeners.getListener()).onLogout();
		// Relaunches the app's launcher Activity; NEW_TASK with CLEAR_TOP closes the activities
		// above it if it is already in the task. If the package has no launch intent, this
		// Activity still finishes.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
}
