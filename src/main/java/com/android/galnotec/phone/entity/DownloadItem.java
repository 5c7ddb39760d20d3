/*
 * Serializable record of one download: public fields hold its title, source, sizes, progress and
 * retry count, and the constants give the strings that status is compared with.
 */
package com.android.galnotec.phone.entity;

import java.io.Serializable;

public class DownloadItem implements Serializable{
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2176700709481331964L;

	public String title;
	public String videoUrl;
	public String fvid;
	public long filesize;
	public long completeSize;
	public String pic;
	public boolean getPic = true;
	public long readcount;
	public int percent;
	public String status;
	
	/**
	 * 下载失败后重试次数
	 */
	public int retryCount = 0;
	
	public static final String STATUS_PAUSE = "pause";
	public static final String STAUTS_COMPLETE = "complete";
	public static final String STATUS_CONNECT = "connect";
	public static final String STATUS_DOWNLOADING = "downloading";
	public static final String STATUS_ERROR = "error";
}
