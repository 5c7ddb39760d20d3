/*
 * Variant whose domain and host do not follow its class name. It uses a staging host under a
 * different base and assigns it straight to the field instead of going through setAppHost.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_fornetscret extends BaseConfig {

    /**
     * Construction runs initConfig, so the staging host is in place before any caller reads
     * getAppHost.
     */
    public com_galnotec_phone_fornetscret() {
        initConfig();
    }

    /* (non-Javadoc)
     * @see com.ralrano.oem.app.BaseConfig#initConfig()
     */
    @Override
    public void initConfig() {
        // 包名
        setAppPackageName(AppConfig.FORNET_SCRET_PACKAGE);
        // domain
        setAppDomain("gikoo");
        // Host
        appHost = "http://" + "gikoo.staging-learnhub.example"  + "/api/v1/";
        // 主题配置
        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }
}
