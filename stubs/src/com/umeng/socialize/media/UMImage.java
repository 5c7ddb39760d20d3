// Stand-in for the share SDK's UMImage: the picture of a share, by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
