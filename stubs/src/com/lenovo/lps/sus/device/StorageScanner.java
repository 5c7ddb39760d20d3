// Stand-in for the update SDK's StorageScanner: lists the writable storages, the primary external
// storage when mounted and any other volume under /storage.
package com.lenovo.lps.sus.device;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageScanner {

	private final List<StorageVolume> mVolumes = new ArrayList<StorageVolume>();

	public StorageScanner() {
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			add(primary);
		}
		File[] others = new File("/storage").listFiles();
		if (others != null) {
			for (File dir : others) {
				// self和emulated是主存储的别名
				if (!"self".equals(dir.getName()) && !"emulated".equals(dir.getName())
						&& dir.isDirectory() && dir.canWrite()) {
					add(dir);
				}
			}
		}
	}

	private void add(File dir) {
		long sizeKb = 0;
		try {
			StatFs statFs = new StatFs(dir.getPath());
			sizeKb = statFs.getAvailableBytes() >> 10;
		} catch (Exception e) {
			Logger.warn("SUS", "statfs " + dir + ": " + e);
		}
		mVolumes.add(new StorageVolume(dir.getAbsolutePath(), sizeKb));
	}

	public int getVolumeCount() {
		return mVolumes.size();
	}

	public List<StorageVolume> getVolumes() {
		return mVolumes;
	}
}
