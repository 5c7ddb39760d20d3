// Stand-in for the share SDK's SocializeListeners: the listener types of the share service.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	/** 分享的开始和结果 */
	public interface SnsPostListener {

		void onStart();

		/**
		 * @param eCode 200成功, -101该平台未配置(没有授权)
		 */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
