/*
 * Holds one app variant's settings: package name, tenant domain, API host and theme style ids,
 * which each subclass fills in its initConfig. The domain and the host are separate fields, so
 * code that changes one must also change the other, and changeDomainAndHost does both at once. The
 * user token is not cached here; it is read from stored preferences on every call.
 */
package com.ralrano.oem.app;

import com.ralrano.common.Preferences;

public abstract class BaseConfig {

    // 包名
    protected String appPackageName;
    // 需要设置的域名
    protected String appDomain; // 例如：edu
    // 接口地址
    protected String appHost;   // 例如：http://edu.learnhub.example/api/v1/
    // 用户token
    protected String appToken;

    /* 主题配置 */
    protected int mainThemeResId;
    protected int msgCenterThemeResId;
    protected int noticeThemeResId;
    protected int loginThemeResId;
    
    /**
     * 初始化配置文件
     */
    public abstract void initConfig();
    
    /**
     * Rebuilds the host from the domain and replaces whatever host initConfig set. For example,
     * domain abc gives a host whose first label is abc, under the shared base.
     */
    public void changeDomainAndHost(String domain) {
        this.appDomain = domain;
        this.appHost =  "http://" + domain + ".learnhub.example/api/v1/";
    }
    
    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public void setAppDomain(String appDomain) {
        this.appDomain = appDomain;
    }

    public String getAppHost() {
        return appHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    /**
     * Ignores the appToken field and returns the token saved under "token", or the empty default
     * when nothing is stored.
     */
    public String getAppToken() {
        return Preferences.getString("token", "");
    }

    public int getMainThemeResId() {
        return mainThemeResId;
    }

    public void setMainThemeResId(int mainThemeResId) {
        this.mainThemeResId = mainThemeResId;
    }

    public int getMsgCenterThemeResId() {
        return msgCenterThemeResId;
    }

    public void setMsgCenterThemeResId(int msgCenterThemeResId) {
        this.msgCenterThemeResId = msgCenterThemeResId;
    }

    public int getNoticeThemeResId() {
        return noticeThemeResId;
    }

    public void setNoticeThemeResId(int noticeThemeResId) {
        this.noticeThemeResId = noticeThemeResId;
    }

    public int getLoginThemeResId() {
        return loginThemeResId;
    }

    public void setLoginThemeResId(int loginThemeResId) {
        this.loginThemeResId = loginThemeResId;
    }
}
