/*
 * Builds thumbnails of local images and videos, corrects image orientation from EXIF data, saves
 * bitmaps as JPEG files, and loads thumbnails asynchronously. loadImageThumbnail first checks an
 * LRU memory cache keyed by type, path and size. On a miss it queues work on a single background
 * thread, which calls getVideoThumbnail, or getImageThumbnail followed by getImageRoateDegree and
 * rotateImage. The worker caches any result and posts it back through the main-thread handler.
 */
package com.ralrano.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片和视频的缩略图：生成、旋转、保存，以及带内存缓存的异步加载。
 */
public class ThumbnailTools {

	private static final String TAG = "ThumbnailTools";
	/** 保存缩略图和处理后图片的目录 */
	private static final String THUMB_DIR = "/00gikoo/Thumbnail/";

	public enum ThumbnailType {
		Image, Video
	}

	/**
	 * 异步加载完成后在主线程回调；加载失败时 bitmap 为 null
	 */
	public interface LoadThumbnailCallBack {
		public void onLoad(Bitmap bitmap, String path);
	}

	private static ThumbnailTools sInstance;

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ThumbnailTools() {
		// The budget is in kilobytes, one eighth of the heap limit; sizeOf below reports kilobytes
		// as well, so the units match.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ThumbnailTools getInstance() {
		if (sInstance == null) {
			sInstance = new ThumbnailTools();
		}
		return sInstance;
	}

	/**
	 * 图片按比例缩小到不超过 width x height；文件不可读时返回 null
	 */
	public Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the dimensions are read; a missing or unreadable file
		// leaves them non-positive.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the halved size still covers the target. Example: 4000x3000 for
		// 500x400 stops at 4, because 3000/8 is 375, below 400.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Sampling only gets close to the target, so this scales the rest of the way. Continuing
		// the example, a 1000x750 decode gives min(0.5, 0.533) = 0.5 and a 500x375 result; images
		// that are already small enough are not enlarged.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// createScaledBitmap can return the same object, which must not be recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * 取视频的一帧并裁剪为 width x height；取不到时返回 null
	 */
	public Bitmap getVideoThumbnail(String path, int width, int height) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT has the library recycle the full frame once the cropped copy
		// exists.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 读取图片 EXIF 中记录的旋转角度（0、90、180、270）
	 */
	public int getImageRoateDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and transposed orientations also map to 0, so only plain rotations are
			// corrected.
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.w(TAG, "read exif failed: " + path);
			return 0;
		}
	}

	/**
	 * 顺时针旋转图片；bitmap 为 null 时返回 null
	 */
	public Bitmap rotateImage(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Only the source is recycled, and only when a new bitmap was made, so the returned one
		// stays usable.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 以 JPEG 保存到 SD 卡的缩略图目录，文件名为 name；返回保存后的路径，失败时返回空串
	 */
	public String saveBitmap(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory() + THUMB_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.w(TAG, "save bitmap failed: " + file);
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 缓存中有时直接返回缩略图；否则返回 null，在后台生成后通过 callBack 在主线程返回
	 */
	public Bitmap loadImageThumbnail(final ThumbnailType type, final String path, final int width,
			final int height, final LoadThumbnailCallBack callBack) {
		// Each requested size is cached separately, so the same file at two sizes takes two
		// entries.
		final String key = type + ":" + path + ":" + width + "x" + height;
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			return cached;
		}
		// One worker thread runs requests one at a time in call order; two misses on the same key
		// before the first finishes both generate the bitmap.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				if (type == ThumbnailType.Video) {
					bitmap = getVideoThumbnail(path, width, height);
				} else {
					Bitmap image = getImageThumbnail(path, width, height);
					// EXIF is read only when decoding worked, and rotateImage recycles the
					// unrotated image.
					int angle = image == null ? 0 : getImageRoateDegree(path);
					bitmap = angle == 0 ? image : rotateImage(angle, image);
				}
				// Failures are not cached, so a later call for the same key tries again.
				if (bitmap != null) {
					mCache.put(key, bitmap);
				}
				// Posted even when bitmap is null, so the caller also learns of a failure.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onLoad(bitmap, path);
						}
					}
				});
			}
		});
		return null;
	}
}
