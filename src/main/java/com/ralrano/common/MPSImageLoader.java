/*
 * Displays network images in ImageViews through the shared universal-image-loader instance,
 * caching them in memory and on disk. The overloads differ on an empty url. The first two return
 * early and keep the view's current image. The third passes the empty url to the loader, which
 * shows the given empty-url resource. All three get the loader from getLoader, which initialises
 * it if the application has not.
 */
package com.ralrano.common;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 通过 universal-image-loader 把网络图片显示到 ImageView 上，图片缓存在内存和磁盘。
 */
public class MPSImageLoader {

	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * 按控件大小加载；url 为空时保留控件当前的图片
	 */
	public static void showHttpImage(String url, ImageView view) {
		showHttpImage(url, view, 0, 0);
	}

	/**
	 * 按给定的宽高解码图片；url 为空时保留控件当前的图片（占位图）
	 */
	public static void showHttpImage(String url, ImageView view, int width, int height) {
		if (TextUtils.isEmpty(url) || view == null) {
			return;
		}
		// Unless both sizes are positive the target size is null, and the loader works out the
		// size from the view.
		ImageSize size = (width > 0 && height > 0) ? new ImageSize(width, height) : null;
		getLoader(view).displayImage(url, new ImageViewAware(view), OPTIONS, size, null, null);
	}

	/**
	 * 加载中、url 为空、加载失败时分别显示给定的图片资源
	 */
	public static void showHttpImage(String url, ImageView view, int loadingRes, int emptyRes, int failRes) {
		if (view == null) {
			return;
		}
		// Starts from the shared options so the cache flags carry over and only the placeholder
		// images differ.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(OPTIONS)
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.build();
		getLoader(view).displayImage(url, view, options);
	}

	/** 应用启动时已初始化；未初始化时（如单独启动的界面）用默认配置初始化 */
	private static ImageLoader getLoader(ImageView view) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// The application context keeps the loader from holding on to the activity that owns
			// the view.
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		return loader;
	}
}
