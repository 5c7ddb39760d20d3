/*
 * Variant with a fixed domain and matching host, default themes, and its package name from
 * AppConfig, all set during construction.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_kumasensen extends BaseConfig {

    public com_galnotec_phone_kumasensen() {
        initConfig();
    }
    
    /* (non-Javadoc)
     * @see com.ralrano.oem.app.BaseConfig#initConfig()
     */
    @Override
    public void initConfig() {
        setAppPackageName(AppConfig.KUMASENSEN_PACKAGE);
        setAppDomain("kumasensen");
        // The host must keep the domain as its first label.
        setAppHost("http://kumasensen.learnhub.example/api/v1/");
        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }

}
