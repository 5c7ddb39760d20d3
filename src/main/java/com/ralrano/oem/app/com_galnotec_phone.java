/*
 * Default variant whose domain is read from the value stored under "domain", so a stored domain is
 * reused. The constructor runs initConfig, so every field is set once the object exists.
 */
package com.ralrano.oem.app;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;

public class com_galnotec_phone extends BaseConfig {

    public com_galnotec_phone() {
        initConfig();
    }

    /* (non-Javadoc)
     * @see com.ralrano.oem.app.BaseConfig#initConfig()
     */
    @Override
    public void initConfig() {

        setAppPackageName("com.galnotec.phone");
        // Domain
        String domain = Preferences.getString("domain", "");
        // With nothing stored, the domain falls back to edu. The host is then derived from
        // whichever domain was set, so edu becomes its first label.
        if (GeneralTools.isEmpty(domain)) {
            domain = "edu";
        }
        setAppDomain(domain);
        // Host
        setAppHost("http://" + getAppDomain() + ".learnhub.example/api/v1/");
        // 主题配置
        setMainThemeResId(R.style.ManagerTheme_defaut);
        setMsgCenterThemeResId(R.style.MessegeCenter_defaut);
        setNoticeThemeResId(R.style.NoticeTheme_defaut);
    }
}
