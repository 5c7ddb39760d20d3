package ralrano.core.imgresizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ralrano.core.imgresizer.utils.ImageOrientation;

/**
 * Decodes an image file scaled down to fit a target size.
 */
public class ImageResizer {

	/**
	 * Decodes the file and scales it to fit width x height, keeping its aspect ratio (the
	 * automatic resize mode). The box is turned to the image's orientation first, so a landscape
	 * photo fits 960x640 rather than 640x960. Smaller images are not enlarged. Returns null when
	 * the file is missing or is not an image.
	 */
	public static Bitmap resize(File original, int width, int height) {
		if (original == null || !original.isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(original.getAbsolutePath(), bounds);
		int srcWidth = bounds.outWidth;
		int srcHeight = bounds.outHeight;
		if (srcWidth <= 0 || srcHeight <= 0) {
			return null;
		}

		// The box is turned to the image's orientation so the longer target side meets the longer
		// image side.
		if (ImageOrientation.getOrientation(srcWidth, srcHeight) != ImageOrientation.getOrientation(width, height)) {
			int tmp = width;
			width = height;
			height = tmp;
		}
		// Capped at 1 so small images are not enlarged. 4000x3000 into 960x640 gives scale 0.2133
		// and 853x640.
		float scale = Math.min(1f, Math.min((float) width / srcWidth, (float) height / srcHeight));
		int dstWidth = Math.max(1, Math.round(srcWidth * scale));
		int dstHeight = Math.max(1, Math.round(srcHeight * scale));

		// 先用inSampleSize按2的幂缩小解码以省内存, 再精确缩放
		int sample = 1;
		// Finds the largest power of two that still decodes at least the target size. In the
		// 4000x3000 case it samples by 4, decoding about 1000x750.
		while (srcWidth / (sample * 2) >= dstWidth && srcHeight / (sample * 2) >= dstHeight) {
			sample *= 2;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap decoded = BitmapFactory.decodeFile(original.getAbsolutePath(), opts);
		if (decoded == null) {
			return null;
		}
		if (decoded.getWidth() == dstWidth && decoded.getHeight() == dstHeight) {
			return decoded;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, dstWidth, dstHeight, true);
		// createScaledBitmap may return the same bitmap, so only a distinct source is recycled.
		if (scaled != decoded) {
			decoded.recycle();
		}
		return scaled;
	}
}
