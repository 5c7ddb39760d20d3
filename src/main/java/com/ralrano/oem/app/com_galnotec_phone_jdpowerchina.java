/*
 * Fixed-domain variant with default themes. The constructor runs initConfig, so every getter has a
 * value as soon as the object is built.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_jdpowerchina extends BaseConfig {

    public com_galnotec_phone_jdpowerchina() {
        initConfig();
    }

    /* (non-Javadoc)
    * @see com.ralrano.oem.app.BaseConfig#initConfig()
    */
    @Override
    public void initConfig() {
        setAppPackageName(AppConfig.JDPOWERCHINA_PACKAGE);
        setAppDomain("jdpowerchina");
        // The first label of the host matches the domain set just before.
        setAppHost("http://jdpowerchina.learnhub.example/api/v1/");
        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }
}
