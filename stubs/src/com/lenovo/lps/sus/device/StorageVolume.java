// Stand-in for the update SDK's StorageVolume: a mounted storage's path and free size in KB.
package com.lenovo.lps.sus.device;

public class StorageVolume {

	public final String path;
	/** 可用空间, KB */
	public final long size;

	public StorageVolume(String path, long size) {
		this.path = path;
		this.size = size;
	}
}
