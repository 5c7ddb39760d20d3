/*
 * Lets a signed-in user change their account password. onCreate inflates the layout, and initUI
 * picks the warning text, builds a wait dialog whose cancel stops the pending request, and
 * attaches the submit listener. A valid submit calls changePassword, which encrypts the old and
 * new passwords and posts them, and each callback hides the wait dialog and shows a result alert.
 * Confirming a success alert saves the new password, clears the first-login flag, opens the main
 * pager and closes this screen.
 */
package com.android.gikoomlp.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gikoomlp.phone.util.BlowfishECB;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassWordActivity extends Activity {

	private static final String TAG = "EditUserInfoActivity";
	private Context mContext;
	/**错误提示*/
	private TextView mWornText;
	/**旧密码*/
	private EditText mOldPwd;
	/**新密码*/
	private EditText mNewPwd;
	/**再输入新密码*/
	private EditText mReNewPwd;
	/**提交*/
	private Button mSubmit;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	/**
	 * Intent extra key read in initUI; callers set it to choose which warning text is shown.
	 */
	public final static String CHANGE_TYPE = "change_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		mContext = this;
		initUI();
	}
	
	private void initUI() {
		/**用户审核状态，10代表审核没通过，需修改默认的密码*/
		int approvedStatus = getIntent().getIntExtra(CHANGE_TYPE, 10);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The wait dialog is cancelable, and cancelling it calls cancelRequest on the same helper
		// that sends the change-password post.
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mWornText = (TextView) findViewById(R.id.worn_txt);
		// getIntExtra returns 10 when the extra is absent, so opening the screen without it shows
		// the default-password warning.
		if (10 == approvedStatus) {
			mWornText.setText(ralrano.core.R.string.change_default_pwd_worn);
		}
		else {
			mWornText.setText(ralrano.core.R.string.change_current_pwd_worn);
		}
		mOldPwd = (EditText) findViewById(R.id.old_pwd);
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mReNewPwd = (EditText) findViewById(R.id.renew_pwd);
		mSubmit = (Button) findViewById(R.id.submit_new_pwd);
		SubmitClick();
	}
	
	private void SubmitClick() {
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oldPsdValue = mOldPwd.getText().toString().trim();
				String newPsdValue = mNewPwd.getText().toString().trim();
				String rePsdValue = mReNewPwd.getText().toString().trim();
				// Each field is trimmed first, so a field holding only spaces counts as empty and
				// no request is sent.
				if (GeneralTools.isAnyEmpty(oldPsdValue, newPsdValue, rePsdValue)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.change_password_empty);
					return;
				}
				
				// Only the trimmed new password and its repeat are compared, so "abc" and "abc "
				// match.
				if (!newPsdValue.equals(rePsdValue)) {
					GeneralTools.showToast(mContext, ralrano.core.R.string.change_password_not_equal);
					return;
				}
				
				changePassword(oldPsdValue, newPsdValue);
			}
		});
	}
	
	/**
	 * 修改密码
	 * @param oldPsd
	 * @param newPsd
	 */
	private void changePassword(String oldPsd, String newPsd) {
		// Shown before the request starts, and hidden again in both the success and error
		// callbacks.
		mDialog.show();
		/**获取用户名*/
		String encryptStr = Preferences.getString("account_name", "") + "YOUR_KEY_SALT";
		// The Blowfish key is the stored account name plus a fixed suffix, so it differs per
		// account; with no stored name, only the suffix is used.
		BlowfishECB crypt = new BlowfishECB(encryptStr);
		/**请求参数*/
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("old", crypt.encrypt(oldPsd));
		params.put("new", crypt.encrypt(newPsd));
		//请求
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {				
				Trace.i("mzw", "change pwd respone == " + response);
				mDialog.dismiss();
				// A null response only hides the wait dialog, with no alert. optInt returns 0 when
				// "code" is missing, so such a reply counts as success just like an explicit 0.
				if (null != response) {
					int code = response.optInt("code");
					if (0 == code) {
						showAlertDialog(ralrano.core.R.string.change_password_success, true);
					}
					else {
						showAlertDialog(ralrano.core.R.string.change_password_failed, false);
					}
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Re-login is triggered only by an HTTP 401. A null error, no network response, or
				// any other status shows the failure alert.
				if (null == error || null == error.networkResponse 
						|| 401 != error.networkResponse.statusCode) {					
					showAlertDialog(ralrano.core.R.string.change_password_failed, false);
				}
				else {
					GeneralTools.loginWhenTokenExpired(ChangePassWordActivity.this);
				}
			}
		};
		// The encrypted values travel as a JSON body to the configured host plus the
		// change-password path.
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + AppHttpUrls.URL_CHANGE_PASSWORD, params, 
				5000, true, success, error);
	}
	
	private void showAlertDialog(int msgResId, final boolean ifSuccess) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(msgResId);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// The saved password is read again from the new-password field when OK is pressed,
				// not from the submitted value.
				if (ifSuccess) {
					//修改密码后重新设置Preference中的密码值，和已登录标志
					Preferences.putString("password", mNewPwd.getText().toString().trim());
					Preferences.putBoolean("is_first_login", false);
					// The package name decides which main pager opens next.
					if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
						startActivity(new Intent(mContext, PYCF_MainPager.class));
					}
					else {
						startActivity(new Intent(mContext, MPSMainPager.class));
					}
					// Finishing removes this screen, so Back from the main pager does not return
					// here.
					finish();
				}
			}
		});
		builder.create().show();
	}
	
}
