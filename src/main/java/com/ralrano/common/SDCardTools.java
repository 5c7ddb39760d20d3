/*
 * Reports external storage as one of three status codes. Storage counts as usable only when it is
 * mounted and has more than LIMIT_SIZE megabytes free.
 */
package com.ralrano.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardTools {

	public static final int AVAILABLE = 0;
	public static final int NO_FREE_SIZE = 1;
	public static final int NO_EXIST_OR_READONLY = 2;

	/**
	 * The free-space threshold in whole megabytes. Exactly 100 MB free fails the strict
	 * comparison.
	 */
	private static final long LIMIT_SIZE = 100;

	public static int checkSDCard() {
		if (isSDCardExist()) {
			if (hasFreeSize()) {
				return AVAILABLE;
			} else {
				return NO_FREE_SIZE;
			}
		} else {
			return NO_EXIST_OR_READONLY;
		}
	}

	public static boolean isSDCardAvailable() {
		return isSDCardExist() && hasFreeSize();
	}

	private static boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// SDCard的可用空间是否大于LIMIT_SIZE(MB)
	public static boolean hasFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize(); // 获得每一个block的size
		long availCount = sf.getAvailableBlocks(); // 获得可用的block数
		// Integer division truncates to whole megabytes: 30000 free blocks of 4096 bytes give
		// 122880000 bytes, which is 117 MB and passes.
		long freeSize = (availCount * blockSize) / 1024 / 1024; // 可用的空间数
		return freeSize > LIMIT_SIZE;
	}
}
