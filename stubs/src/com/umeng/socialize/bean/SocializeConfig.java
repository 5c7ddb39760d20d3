// Stand-in for the share SDK's SocializeConfig: the platforms set up on a share service, each with
// its WeChat handler.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {

	private final Map<SHARE_MEDIA, UMWXHandler> mHandlers = new EnumMap<SHARE_MEDIA, UMWXHandler>(SHARE_MEDIA.class);

	/**
	 * 配置微信好友分享
	 * @param targetUrl 分享内容的链接
	 */
	public synchronized UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		UMWXHandler handler = new UMWXHandler(appId, targetUrl);
		mHandlers.put(SHARE_MEDIA.WEIXIN, handler);
		return handler;
	}

	/**
	 * 配置微信朋友圈分享
	 */
	public synchronized UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		UMWXHandler handler = new UMWXHandler(appId, targetUrl);
		mHandlers.put(SHARE_MEDIA.WEIXIN_CIRCLE, handler);
		return handler;
	}

	/**
	 * @return 该平台的handler, 未配置时为null
	 */
	public synchronized UMWXHandler getHandler(SHARE_MEDIA media) {
		return mHandlers.get(media);
	}
}
