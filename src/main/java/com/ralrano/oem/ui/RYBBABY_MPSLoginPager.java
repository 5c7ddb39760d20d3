/*
 * Login screen for the RYBBABY variant with only username and password fields. The button handler
 * checks the network and empty fields, then calls LoginTools.doLogin. The result comes back
 * through onLoginSuccess or onLoginError via the static listeners proxy, which onCreate joins and
 * onDestroy clears. On success the credentials are saved, the approved_status value picks the next
 * screen, and the activity finishes.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.android.gikoomlp.phone.ChangePassWordActivity;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class RYBBABY_MPSLoginPager extends Activity implements OnClickListener,
OnLoginResponseListener {

	public static final String TAG = RYBBABY_MPSLoginPager.class.getSimpleName();

	/**
	 * Shared across instances; it holds this activity from onCreate until onDestroy removes all
	 * listeners.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnLoginResponseListener.class);

	private Button mLoginBtn;

	/**
	 * Kept from the click so onLoginSuccess saves the exact credentials that were sent.
	 */
	private String mUsername;

	private String mPassword;

	private LoginItemEditor mUsernameEditor;

	private LoginItemEditor mPasswordEditor;

	private VolleyRequestHelper mRequestHelper;

	private ImageView poweredBy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listeners.addListener(this);

		mRequestHelper = AppConfig.getRequestHelper(TAG);

		setContentView(R.layout.pager_login_rybbaby);

		findViewByIds();
		initListeners();

		// The prompt appears only while the flag is unset or true; the flag is cleared before the
		// prompt, so later launches skip it.
		boolean showShortcut = Preferences.getBoolean(
				"show_shortcut_alert", true);
		if (showShortcut) {
			Preferences.putBoolean("show_shortcut_alert", false);
			LoginTools.doShortcutAlert(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops a pending login request when the screen leaves the foreground.
		mRequestHelper.cancelRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listeners.removeAllListeners();
	}

	private void findViewByIds() {
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mUsernameEditor = (LoginItemEditor) findViewById(R.id.login_username_editor);
		mPasswordEditor = (LoginItemEditor) findViewById(R.id.login_password_editor);

		mUsernameEditor.setIconRes(R.drawable.login_username_icon);
		mPasswordEditor.setIconRes(R.drawable.login_password_icon);
		// Prefills the username stored by an earlier login, with null when none is saved.
		mUsernameEditor.setContent(Preferences.getString("username", null));

		poweredBy = (ImageView) findViewById(R.id.powered_by);
		poweredBy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://www.vendor.example");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);
			}
		});
	}

	private void initListeners() {
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mLoginBtn) {

			// The network is checked before the fields, so offline taps show only the network
			// message.
			if (!GeneralTools.isNetworkConnected()) {
				MsgHelper.createSimpleMsg(this,
						ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT)
						.show();
				return;
			}

			mUsername = mUsernameEditor.getContent();
			mPassword = mPasswordEditor.getContent();

			// Both fields are required; e.g. name abc with an empty password shows the empty-field
			// message and sends nothing.
			if (GeneralTools.isAnyEmpty(mUsername, mPassword)) {
				MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_editor_null,
						AppMsg.STYLE_ALERT).show();
				return;
			}

			LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword, false);
		}
	}

	@Override
	public void onLoginSuccess(JSONObject response) {
		Log.v("sample", "login response received");
		// This screen has no domain field, so an empty domain is saved.
		LoginTools.saveUserInfoOnLoginSuccessed(response, mUsername, mPassword, "");
		Preferences.putBoolean("do_token_expired", false);
		// optInt gives 0 for a missing key, which takes the main-pager branch; 10 and 20 both open
		// the password change screen with that value as change_type.
		int approvedStatus = response.optInt("approved_status");
		if (10 == approvedStatus) {
			Intent intent = new Intent();
			intent.putExtra("change_type", approvedStatus);
			intent.setClass(this, ChangePassWordActivity.class);
			startActivity(intent);
		} else if (20 == approvedStatus) {
			Intent intent = new Intent();
			intent.putExtra("change_type", approvedStatus);
			intent.setClass(this, ChangePassWordActivity.class);
			startActivity(intent);
		} else {
			Preferences.putBoolean("is_first_login", false);
			startActivity(new Intent(this, MPSMainPager.class));
		}

		// Runs on every branch, removing the login screen from the back stack.
		finish();
	}

	@Override
	public void onLoginError(VolleyError error) {
		// Every Volley error gets the same failure message, and the form keeps its contents for a
		// retry.
		MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_failed,
				AppMsg.STYLE_INFO).show();
	}
}
