// Stand-in for the share SDK's UMSocialService: takes the content and picture to share, posts a
// share to a configured platform by keeping it in SHARED (instead of opening WeChat), and answers
// every registered listener: onStart, then onComplete on the main thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMSocialService {

	public static final int CODE_SUCCESS = 200;
	public static final int CODE_NOT_AUTHORIZED = -101;

	/** 一次已完成的分享 */
	public static class Shared {
		public final SHARE_MEDIA platform;
		public final String appId;
		public final String content;
		public final String imageUrl;
		public final String title;
		public final String targetUrl;

		Shared(SHARE_MEDIA platform, String appId, String content, String imageUrl, String title, String targetUrl) {
			this.platform = platform;
			this.appId = appId;
			this.content = content;
			this.imageUrl = imageUrl;
			this.title = title;
			this.targetUrl = targetUrl;
		}
	}

	/** 所有服务已分享出去的内容, 按分享顺序 */
	public static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<Shared>());

	private final SocializeEntity mEntity;
	private final SocializeConfig mConfig = new SocializeConfig();
	private final List<SnsPostListener> mListeners = new ArrayList<SnsPostListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mContent;
	private UMImage mMedia;

	UMSocialService(String descriptor, RequestType type) {
		mEntity = new SocializeEntity(descriptor, type);
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setShareMedia(UMImage media) {
		mMedia = media;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/**
	 * 注册的监听每次分享都会收到回调
	 */
	public synchronized void registerListener(SnsPostListener listener) {
		mListeners.add(listener);
	}

	/**
	 * 分享到platform; 该平台未配置时以-101结束
	 * @param listener 只用于本次分享, 可为null
	 */
	public void postShare(Context context, final SHARE_MEDIA platform, SnsPostListener listener) {
		final List<SnsPostListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<SnsPostListener>(mListeners);
		}
		if (listener != null) {
			listeners.add(listener);
		}
		for (SnsPostListener l : listeners) {
			l.onStart();
		}
		UMWXHandler handler = mConfig.getHandler(platform);
		final int code;
		if (handler == null) {
			code = CODE_NOT_AUTHORIZED;
		} else {
			SHARED.add(new Shared(platform, handler.getAppId(), mContent, mMedia != null ? mMedia.getUrl() : null,
					handler.getTitle(), handler.getTargetUrl()));
			code = CODE_SUCCESS;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (SnsPostListener l : listeners) {
					l.onComplete(platform, code, mEntity);
				}
			}
		});
	}
}
