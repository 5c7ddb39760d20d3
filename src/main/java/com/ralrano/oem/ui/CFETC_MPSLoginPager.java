/*
 * Shows the login screen for several app variants and runs two login routes. A native form checks
 * the network and the required fields, may switch the domain, and passes the credentials to
 * LoginTools.doLogin. For the HUA_WEI_PACKAGE variant, an embedded WebView page instead reports a
 * user through a custom URL, which MyWebViewClient turns into LoginTools.doHuaWeiLogin. Both
 * routes end in onLoginSuccess or onLoginError, which reach this activity through the static
 * listeners proxy it joins in onCreate and leaves in onDestroy. The mUsername, mPassword and
 * mDomain fields carry the values from the login call to onLoginSuccess, which saves them.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.ChangePassWordActivity;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppBuilder;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSLoginPager;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
public class CFETC_MPSLoginPager extends Activity implements OnClickListener,
		OnLoginResponseListener {
	// Prefix of the custom URL the login page loads to hand back a user; everything after it is
	// taken as the username.
	private final static String TO_TASK_HEAD = "protocol:huawei:goToTask:";
	
	public static final String TAG = CFETC_MPSLoginPager.class.getSimpleName();

	// Shared by all instances; onCreate adds this activity so the login callbacks reach it, and
	// onDestroy removes every listener.
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnLoginResponseListener.class);

	private View mLoginRl;

	private Button mLoginBtn;

	// Set when a login starts and read again in onLoginSuccess to save the user info, so it must
	// match the request in flight.
	private String mUsername;

	private String mPassword;

	private String mDomain;

	private LoginItemEditor mUsernameEditor;

	private LoginItemEditor mPasswordEditor;
	
	private LoginItemEditor mDomainEditor;

	private VolleyRequestHelper mRequestHelper;

	private ImageView mLogoImage;

	private ImageView mBottomLogoImage;
	
	private WebView mLoginWebView;
	
	private View loginBody;
	
	private ImageView poweredBy;
	
	private TextView mSurportEmail;
	
	private View mSurportView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listeners.addListener(this);

		// Keyed by TAG; onPause cancels its pending requests.
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		setContentView(R.layout.pager_login);

		// Views must be looked up before the AppBuilder calls below, which configure them and
		// would otherwise receive null views.
		findViewByIds();
		initListeners();
		AppBuilder.configLoginBg(mLoginRl);
		AppBuilder.configLoginEditor(mUsernameEditor, mPasswordEditor,mDomainEditor);
		AppBuilder.configLoginBtn(mLoginBtn);
		AppBuilder.configLoginLogo(mLogoImage);
		AppBuilder.configLoginPoweredBy(poweredBy);
		AppBuilder.cofigHuaweiLogin(mLoginWebView,loginBody);
		// Only the HUA_WEI_PACKAGE variant starts the web login; AppBuilder.inOrOut decides from
		// the intent extras whether to log out first.
		if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)){
			boolean ifLoginOut=AppBuilder.inOrOut(getIntent().getExtras());
			HuaWeiLogin(ifLoginOut);
		}
		AppBuilder.configLenovoSurportEmail(mSurportEmail,mSurportView);
		// The shortcut prompt defaults to on and the flag is cleared before the prompt is shown,
		// so later launches skip it unless the flag is set again.
		boolean showShortcut = Preferences.getBoolean(
				"show_shortcut_alert", true);
		if (showShortcut) {
			Preferences.putBoolean("show_shortcut_alert", false);
			LoginTools.doShortcutAlert(this);
		}
	}

	private void HuaWeiLogin(boolean ifLoginOut){

		mLoginWebView.setWebViewClient(new MyWebViewClient());
		mLoginWebView.getSettings().setJavaScriptEnabled(true);
		// When logging out, the logout address is loaded with the login address as its return
		// parameter rather than loading the login page directly.
		if (ifLoginOut){
			mLoginWebView.loadUrl("http://elearning.partner.example/eclass/base/logout?returnUrl=http://elearning.partner.example/eclass/APPInterface/Login");
			
		}else{
			mLoginWebView.loadUrl("http://elearning.partner.example/eclass/APPInterface/Login");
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
		// Clears the base login pager's proxy as well as this one's.
		MPSLoginPager.listeners.removeAllListeners();
		listeners.removeAllListeners();
	}

	private void findViewByIds() {
		mLoginRl = findViewById(R.id.login_rl);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mUsernameEditor = (LoginItemEditor) findViewById(R.id.login_username_editor);
		mPasswordEditor = (LoginItemEditor) findViewById(R.id.login_password_editor);
		mDomainEditor = (LoginItemEditor) findViewById(R.id.login_domain_editor);

		mLogoImage = (ImageView) findViewById(R.id.login_logo);
		mBottomLogoImage = (ImageView) findViewById(R.id.bottom_logo);
		mLoginWebView = (WebView) findViewById(R.id.login_webView);
		loginBody=findViewById(R.id.login_body);
		mSurportEmail=(TextView) findViewById(R.id.email);
		mSurportView=findViewById(R.id.surport_email);
		// Prefills the username saved by an earlier login, with a null default when none is
		// stored.
		mUsernameEditor.setContent(Preferences.getString(
				"username", null));
		poweredBy = (ImageView) findViewById(R.id.powered_by);
		poweredBy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://www.vendor.example");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);
			}
		});
		// The bottom logo is shown only in the HOMEINNS_PACKAGE variant.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
			mBottomLogoImage.setVisibility(View.VISIBLE);
		} else {
			mBottomLogoImage.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mLoginBtn) {

			// The network check comes first, so offline taps show only the network message and
			// send nothing.
			if (!GeneralTools.isNetworkConnected()) {
				MsgHelper.createSimpleMsg(this,
						ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT)
						.show();
				return;
			}

			mUsername = mUsernameEditor.getContent();
			mPassword = mPasswordEditor.getContent();
			
			// The PACKAGE_NAME variant also requires the domain field; other variants need only
			// username and password, e.g. user abc with an empty domain passes here.
			if(AppConfig.PACKAGE_NAME.equals(AppConfig.getPackage())){
				if (GeneralTools.isAnyEmpty(mUsername, mPassword,mDomainEditor.getContent())) {
					MsgHelper.createSimpleMsg(this,
							ralrano.core.R.string.login_editor_null2, AppMsg.STYLE_ALERT).show();
					return;
				} 
			}else{
				if (GeneralTools.isAnyEmpty(mUsername, mPassword)) {
					MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_editor_null,
							AppMsg.STYLE_ALERT).show();
					return;
				} 
			}
			// The domain is read for every variant, and only a non-empty value switches domain and
			// host before doLogin is called.
			this.mDomain=mDomainEditor.getContent();
			
			if(!GeneralTools.isEmpty(mDomain)){
				AppConfig.getConfig().changeDomainAndHost(mDomain);
			}
			

			LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword,
					false);
		}
	}

	@Override
	public void onLoginSuccess(JSONObject response) {
		Log.v("sample", "login response received");
		LoginTools.saveUserInfoOnLoginSuccessed(response, mUsername, mPassword,mDomain);
		Preferences.putBoolean("do_token_expired", false);
		// optInt yields 0 when the key is missing, so such a response takes the main-pager branch;
		// 10 and 20 both open the password change screen with the status as change_type.
		int approvedStatus = response.optInt("approved_status");
		if (10 == approvedStatus) {
			Intent intent = new Intent();
			intent.putExtra("change_type",
					approvedStatus);
			intent.setClass(this, ChangePassWordActivity.class);
			startActivity(intent);
		} else if (20 == approvedStatus) {
			Intent intent = new Intent();
			intent.putExtra("change_type",
					approvedStatus);
			intent.setClass(this, ChangePassWordActivity.class);
			startActivity(intent);
		} else {
			Preferences.putBoolean("is_first_login", false);
			// The PYCF_PACKAGE variant opens its own main pager.
			if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
				startActivity(new Intent(this, PYCF_MainPager.class));
			} else {
				startActivity(new Intent(this, MPSMainPager.class));
			}
		}

		// Runs in every branch, so back does not return to the login screen.
		finish();
	}

	@Override
	public void onLoginError(VolleyError error) {
		MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_failed,
				AppMsg.STYLE_INFO).show();
	}

	
	// Intercepts navigation in the login WebView: the task URL starts the native login, and one
	// asset URL reloads the login page.
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result=false;
			try {
				// For a URL of the prefix followed by abc, the username becomes abc; a URL shorter
				// than the prefix makes substring throw, and the catch leaves result false so the
				// WebView loads the URL itself.
				if (TO_TASK_HEAD.equals(url.substring(0, TO_TASK_HEAD.length()))) {
					mUsername=url.substring(TO_TASK_HEAD.length(),url.length());
					// The web route supplies only the username, so fixed password and domain
					// values are what onLoginSuccess saves with it.
					mPassword="huawei_login";
					mDomain="huawei";
					LoginTools.doHuaWeiLogin(CFETC_MPSLoginPager.this, mRequestHelper, mUsername, mPassword, false);
					result=true;
				} else if("file:///android_asset/undefined".equals(url)){
					mLoginWebView.loadUrl("http://elearning.partner.example/eclass/APPInterface/Login");
					result=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// true tells the WebView the URL was handled here and must not be loaded.
			return result;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error replaces the page with the bundled error page.
			mLoginWebView.loadUrl("file:///android_asset/errorPage.html");
		}
	}
}
