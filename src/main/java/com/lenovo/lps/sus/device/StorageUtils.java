package com.lenovo.lps.sus.device;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to interact with storage devices.
 */
public class StorageUtils {

	public static boolean isStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Mounted primary storage is enough; otherwise any volume reported by StorageScanner
		// counts.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return (new StorageScanner().getVolumeCount() > 0);
	}
	
	/*
	 * return the path of the first volume whose size / 1024 is above 10,
	 * else the first volume's path;
	 * default external storage when no volume
	 */
	public static String getStoragePath() {
		List<StorageVolume> volumes = new StorageScanner().getVolumes();
		if (volumes == null || volumes.size() == 0) {
			File dir = Environment.getExternalStorageDirectory();
			return (dir == null) ? null : dir.getAbsolutePath();
		}
		for (StorageVolume volume : volumes) {
			// Integer division, so size must be at least 11264 (11263 / 1024 is 10).
			if (volume.size / 1024 > 10) {
				return volume.path;
			}
		}
		return volumes.get(0).path;
	}
	
	/*
	 * return the total size of all volumes,
	 * or the available external storage size when there is no volume
	 */
	public static long getStorageSize() {
		long totalSize = 0;
		List<StorageVolume> volumes = new StorageScanner().getVolumes();
		if (volumes == null || volumes.size() == 0) {
			// With no volumes this is free space in KB, not a total size.
			totalSize = getAvailableSizeKb(); 
		} else {
			for (StorageVolume volume : volumes) {
				totalSize += volume.size;
			}
		}
		return totalSize;
	}
	
	public static long getAvailableSizeKb() {
		long size = 0;
		try {
			File dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				StatFs statFs = new StatFs(dir.getPath());
				long block = statFs.getBlockSize();
				long availableBlocks = statFs.getAvailableBlocks();
				size = block * availableBlocks;
				// Bytes to KB, e.g. 4096-byte blocks × 1000 free = 4096000 bytes → 4000. Any
				// exception leaves 0.
				size >>= 10;
			}
		} catch (Exception e) {
			// ignore
		}
		return size;
	}
	
}
