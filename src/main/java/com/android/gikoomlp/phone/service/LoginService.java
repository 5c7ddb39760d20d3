/*
 * Logs in in the background with the username and password saved in Preferences: each intent,
 * handled on the IntentService worker thread, reads both values (empty strings if absent) and
 * passes them with the app's request helper to LoginTools.doLogin.
 */
package com.android.gikoomlp.phone.service;

import android.app.IntentService;
import android.content.Intent;

import com.ralrano.common.LoginTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;

public class LoginService extends IntentService {

    public LoginService() {
        super("gikoo");
    }

    public LoginService(String name) {
        super(name);
    }

    private static String mUsername;
    private static String mPassword;

    @Override
    protected void onHandleIntent(Intent intent) {
        mUsername = Preferences.getString("username", "");
        mPassword = Preferences.getString("password", "");
        VolleyRequestHelper mRequestHelper = AppConfig.getRequestHelper();
        LoginTools.doLogin(this, mRequestHelper, mUsername, mPassword, true);
    }

}
