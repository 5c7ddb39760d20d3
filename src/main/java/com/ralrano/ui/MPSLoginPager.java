/*
 * Login screen with two paths: a native form and, for HUA_WEI_PACKAGE builds, a JavaScript-enabled
 * WebView. On the native path the button checks input, may switch domain and host, and calls
 * LoginTools.doLogin. On the WebView path, a custom-scheme navigation supplies the username and
 * triggers LoginTools.doHuaWeiLogin. AppBuilder sets up branding and widgets per package. Both
 * paths report through the static listeners proxy, registered in onCreate, to onLoginSuccess,
 * which saves user info and routes by approved_status to the password change screen or the
 * package's main screen. onPause cancels requests still pending on the shared request helper.
 */
package com.ralrano.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ralrano.oem.ui.PYCF_MainPager;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;

import org.json.JSONObject;

/**
 * 登录界面，部分渠道包通过网页完成登录
 */
@SuppressLint("SetJavaScriptEnabled")
public class MPSLoginPager extends Activity implements View.OnClickListener,
        OnLoginResponseListener {

    public static final String TAG = MPSLoginPager.class.getSimpleName();
    /**
     * Static callback proxy. It is filled in onCreate and cleared in onDestroy, and it delivers
     * results to onLoginSuccess and onLoginError.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnLoginResponseListener.class);
    private Button mLoginBtn;
    private LoginItemEditor mUsernameEditor;
    private LoginItemEditor mPasswordEditor;
    private LoginItemEditor mDomainEditor;
    private ImageView poweredBy;

    /**
     * Request helper tagged with TAG and shared by both login paths; onPause cancels it.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * Credentials and domain are set by either onClick or MyWebViewClient and read back by
     * onLoginSuccess when saving user info.
     */
    private String mUsername;
    private String mPassword;
    private String mDomain;
    private View mLoginRl;
    private WebView mLoginWebView;
    private ImageView mLogoImage;
    private View loginBody;
    private View mSurportView;
    private TextView mSurportEmail;
    private ImageView mBottomLogoImage;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners.addListener(this);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        setContentView(R.layout.pager_login);
        findViewByIds();
        initListeners();
        AppBuilder.configLoginBg(mLoginRl);
        AppBuilder.configLoginEditor(mUsernameEditor, mPasswordEditor, mDomainEditor);
        AppBuilder.configLoginBtn(mLoginBtn);
        AppBuilder.configLoginLogo(mLogoImage);
        AppBuilder.configLoginPoweredBy(poweredBy);
        AppBuilder.cofigHuaweiLogin(mLoginWebView, loginBody);
        // Only the HUA_WEI_PACKAGE build loads the web login. AppBuilder.inOrOut reads the intent
        // extras to decide whether to log out first.
        if(AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)){
        	boolean ifLoginOut = AppBuilder.inOrOut(getIntent().getExtras());
        	HuaWeiLogin(ifLoginOut);
        }
        AppBuilder.configLenovoSurportEmail(mSurportEmail, mSurportView);
        boolean showShortcut = Preferences.getBoolean("show_shortcut_alert",
                true);
        if (showShortcut) {
            Preferences.putBoolean("show_shortcut_alert", false);
            LoginTools.doShortcutAlert(this);
        }
    }
    
    /**
     * 显示登陆页面
     * @param ifLoginOut    是否已经退出登陆
     */
    private void HuaWeiLogin(boolean ifLoginOut){
    	 // The client is attached before any page loads, so navigations from the first page pass
    	 // through shouldOverrideUrlLoading.
    	 mLoginWebView.setWebViewClient(new MyWebViewClient());
    	//允许webview加载javascript
    	WebSettings websettings = mLoginWebView.getSettings();
    	// The class-level SetJavaScriptEnabled suppression covers this call.
    	websettings.setJavaScriptEnabled(true);
    	// true loads the logout page, whose return address is the login page; false opens the
    	// login page directly.
    	if(ifLoginOut){
    		//退出登陆
    		mLoginWebView.loadUrl("http://portal.example/eclass/base/logout?returnUrl=http://portal.example/eclass/APPInterface/Login");
    	}
    	else {
    		//直接登陆
    		mLoginWebView.loadUrl("http://portal.example/eclass/APPInterface/Login");
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels requests made with this screen's helper whenever the activity leaves the
        // foreground.
        mRequestHelper.cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addListener in onCreate, so the static proxy stops calling back into a
        // destroyed activity.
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
        loginBody = findViewById(R.id.login_body);
        mSurportEmail = (TextView) findViewById(R.id.email);
        mSurportView = findViewById(R.id.surport_email);
        // Prefills the last stored username; null is passed when none was saved.
        mUsernameEditor.setContent(Preferences.getString("username",
                null));
        poweredBy = (ImageView) findViewById(R.id.powered_by);
        // Tapping the powered-by image opens the vendor site in an external viewer through
        // ACTION_VIEW.
        poweredBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.vendor.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
        // The bottom logo is visible only in the HOMEINNS_PACKAGE build and is removed from layout
        // otherwise.
        if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE))
        	mBottomLogoImage.setVisibility(View.VISIBLE);
        else
        	mBottomLogoImage.setVisibility(View.GONE);
    }

    private void initListeners() {
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	
        if (v == mLoginBtn) {
            // Checked before reading any editor, so a tap while offline only shows the alert.
            if (!GeneralTools.isNetworkConnected()) {
                MsgHelper.createSimpleMsg(this,
                        ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT)
                        .show();
                return;
            }
            mUsername = mUsernameEditor.getContent();
            mPassword = mPasswordEditor.getContent();

            // The PACKAGE_NAME build also requires a domain and shows its own message; every other
            // build requires only username and password.
            if (AppConfig.PACKAGE_NAME.equals(AppConfig.getPackage())) {
                if (GeneralTools.isAnyEmpty(mUsername, mPassword, mDomainEditor.getContent())) {
                    MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_editor_null2,
                            AppMsg.STYLE_ALERT).show();
                    return;
                }
            } else {
                if (GeneralTools.isAnyEmpty(mUsername, mPassword)) {
                    MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_editor_null,
                            AppMsg.STYLE_ALERT).show();
                    return;
                }
            }

            // A non-empty domain switches the config's domain and host before doLogin, so the
            // request goes there. An empty one leaves the current config unchanged.
            mDomain = mDomainEditor.getContent();
            if (!GeneralTools.isEmpty(mDomain)) {
                AppConfig.getConfig().changeDomainAndHost(mDomain);
            }

            LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword,
                    false);

        }
    }

    @Override
    public void onLoginSuccess(JSONObject response) {
        Log.v("sample", "login response:" + response);
        LoginTools.saveUserInfoOnLoginSuccessed(response, mUsername, mPassword, mDomain);
        Preferences.putBoolean("do_token_expired", false);
        // optInt gives 0 when approved_status is missing, so such a response falls through to the
        // main-screen branch.
        int approvedStatus = response.optInt("approved_status");
        // Values 10 and 20 both open ChangePassWordActivity with change_type set to the status. In
        // those branches is_first_login is left as it was.
        if (10 == approvedStatus) {
            Intent intent = new Intent();
            intent.putExtra("change_type", approvedStatus);
            intent.setClass(this, com.android.gikoomlp.phone.ChangePassWordActivity.class);
            startActivity(intent);
        } else if (20 == approvedStatus) {
            Intent intent = new Intent();
            intent.putExtra("change_type", approvedStatus);
            intent.setClass(this, com.android.gikoomlp.phone.ChangePassWordActivity.class);
            startActivity(intent);
        } else {
            // 表示不在处于重置密码的状态
            Preferences.putBoolean("is_first_login", false);
            // The PYCF_PACKAGE build has its own main screen; all other builds use MPSMainPager.
            if(AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE))
            	startActivity(new Intent(this, PYCF_MainPager.class));
            else
            	startActivity(new Intent(this, MPSMainPager.class));
        }
        // Reached on every branch, so the login screen closes whichever screen is started.
        finish();
    }

    @Override
    public void onLoginError(VolleyError error) {
        MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_failed,
                AppMsg.STYLE_INFO).show();
    }
    
    /**   
     * 处理登录网页中的跳转，识别到任务协议时进行登录
     */   
    private class MyWebViewClient extends WebViewClient {
    	
		
		/**
		 * Any load error replaces the current page with the bundled error page.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mLoginWebView.loadUrl("file:///android_asset/errorPage.html");
		}
    	
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Returning true stops the WebView from loading the URL itself; the value stays true
    		// for the two cases handled below.
    		boolean result = true;
    		try {
    			String url_task = "protocol:huawei:goToTask:";
        		// A URL shorter than the prefix, or a null URL, throws here; the catch then
        		// returns false and the WebView loads it normally.
        		if(url_task.equals(url.substring(0, url_task.length()))){
        			// For example, "protocol:huawei:goToTask:abc" gives username "abc". The
        			// password and domain are fixed values, and nothing checks that the username
        			// is non-empty.
        			mUsername = url.substring((url_task.length()), url.length());
                    mPassword = "huawei_login";
                    mDomain = "huawei";
                    LoginTools.doHuaWeiLogin(MPSLoginPager.this, mRequestHelper, mUsername, mPassword,
                            false);
        		}
        		//登录网页中有时会出现undefined的url，此时重新加载登录页
        		else if("file:///android_asset/undefined".equals(url)){
        			// Recovers from the bundled "undefined" address by reloading the login page.
        			mLoginWebView.loadUrl("http://portal.example/eclass/APPInterface/Login");
        		}
        		else {
        			// Any other URL is left for the WebView to load as usual.
        			result = false;
        		}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
    		return result;
    	}
    }
}
