/*
 * Login screen that fills in the saved username, applies app-specific setup to the editors and
 * button, and checks for a network connection and a non-empty username and password when the login
 * button is tapped. The activity registers itself on the static listeners proxy in onCreate and
 * clears it in onDestroy. Login results come back through onLoginSuccess, which saves user info
 * and opens the main screen, and onLoginError, which shows a failure message.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnLoginResponseListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppBuilder;

import ralrano.core.appmsg.AppMsg;
import ralrano.core.appmsg.MsgHelper;
import ralrano.core.component.LoginItemEditor;

import org.json.JSONObject;

/**
 * 登录界面，点击登录时只校验用户名和密码是否为空，登录成功后进入主界面
 */
public class MPSHuaWeiLoginPager extends Activity implements View.OnClickListener,
        OnLoginResponseListener {

    public static final String TAG = MPSHuaWeiLoginPager.class.getSimpleName();
    /**
     * Static proxy for OnLoginResponseListener callbacks. Each instance adds itself in onCreate,
     * so the proxy outlives any single activity.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnLoginResponseListener.class);// 回调函数

    private Button mLoginBtn;// 登录按钮
    private LoginItemEditor mUsernameEditor;// 用户名
    private LoginItemEditor mPasswordEditor;// 密码
    private LoginItemEditor mDomainEditor;// 域名
    /**
     * Set from the editors on each button tap, then passed unchanged to
     * saveUserInfoOnLoginSuccessed in onLoginSuccess.
     */
    private String mUsername;
    private String mPassword;
    private String mDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners.addListener(this);
        setContentView(R.layout.pager_login);
        findViewByIds();
        initListeners();
        AppBuilder.configLoginEditor(mUsernameEditor, mPasswordEditor, mDomainEditor);
        AppBuilder.configLoginBtn(mLoginBtn);
        // The flag defaults to true, so the shortcut alert shows on the first launch with no
        // stored value.
        boolean showShortcut = Preferences.getBoolean("show_shortcut_alert",
                true);
        if (showShortcut) {
            // The flag is written as false before the alert is shown, so later launches skip the
            // alert.
            Preferences.putBoolean("show_shortcut_alert", false);
            LoginTools.doShortcutAlert(this);
        }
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
        mDomainEditor = (LoginItemEditor) findViewById(R.id.login_domain_editor);
        // Prefills the username last stored in preferences; null is passed through when nothing
        // was saved.
        mUsernameEditor.setContent(Preferences.getString("username",
                null));
    }

    private void initListeners() {
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == mLoginBtn) {
            // The network check runs first, so a tap while offline shows the alert without reading
            // the editors.
            if (!GeneralTools.isNetworkConnected()) {
                MsgHelper.createSimpleMsg(this,
                        ralrano.core.R.string.common_network_disable, AppMsg.STYLE_ALERT)
                        .show();
                return;
            }
            mUsername = mUsernameEditor.getContent();
            mPassword = mPasswordEditor.getContent();
            // Only username and password are required here; the domain editor is not checked.
            if (GeneralTools.isAnyEmpty(mUsername, mPassword)) {
                MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_editor_null,
                        AppMsg.STYLE_ALERT).show();
                return;
            }

        }
    }

    @Override
    public void onLoginSuccess(JSONObject response) {
        Preferences.putBoolean("is_first_login", false);
        LoginTools.saveUserInfoOnLoginSuccessed(response, mUsername, mPassword, mDomain);
        startActivity(new Intent(this, MPSMainPager.class));
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    @Override
    public void onLoginError(VolleyError error) {

        MsgHelper.createSimpleMsg(this, ralrano.core.R.string.login_failed,
                AppMsg.STYLE_INFO).show();
    }
}
