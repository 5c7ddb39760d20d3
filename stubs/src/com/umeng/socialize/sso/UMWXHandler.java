// Stand-in for the share SDK's UMWXHandler: one WeChat platform's app id, link and title.
package com.umeng.socialize.sso;

public class UMWXHandler {

	private final String mAppId;
	private final String mTargetUrl;
	private String mTitle;

	public UMWXHandler(String appId, String targetUrl) {
		mAppId = appId;
		mTargetUrl = targetUrl;
	}

	/** 微信好友分享的标题 */
	public void setWXTitle(String title) {
		mTitle = title;
	}

	/** 朋友圈分享的标题 */
	public void setCircleTitle(String title) {
		mTitle = title;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public String getTitle() {
		return mTitle;
	}
}
