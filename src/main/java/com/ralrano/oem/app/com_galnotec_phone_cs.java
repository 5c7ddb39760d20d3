/*
 * Variant with a fixed domain and matching host and default themes. Its package name comes from a
 * constant whose name does not follow the class name.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_cs extends BaseConfig {

    public com_galnotec_phone_cs() {
        initConfig();
    }

    /* (non-Javadoc)
     * @see com.ralrano.oem.app.BaseConfig#initConfig()
     */
    @Override
    public void initConfig() {
        // 包名
        setAppPackageName(AppConfig.G_TALK_PACKAGE);
        // domain
        setAppDomain("cs");
        // Host
        setAppHost("http://cs.learnhub.example/api/v1/");
        // 主题配置
        setMainThemeResId(R.style.ManagerTheme_defaut);
        // The message-center and notice styles are the shared defaults, like the main theme.
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }
}
