/*
 * Variant with a fixed domain and matching host. It is the only variant shown that sets its own
 * theme styles.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

public class com_galnotec_phone_homeinns extends BaseConfig {

    public com_galnotec_phone_homeinns() {
        initConfig();
    }
    
    /* (non-Javadoc)
     * @see com.ralrano.oem.app.BaseConfig#initConfig()
     */
    @Override
    public void initConfig() {
        setAppPackageName(AppConfig.HOMEINNS_PACKAGE);
        setAppDomain("homeinns");
        setAppHost("http://homeinns.learnhub.example/api/v1/");
        // All three style ids point to this variant's styles rather than the shared defaults.
        setMainThemeResId(R.style.ManagerTheme_homeinns);
        setMsgCenterThemeResId(R.style.MessegeCenter_homeinns);
        setNoticeThemeResId(R.style.NoticeTheme_homeinns);
    }
}
