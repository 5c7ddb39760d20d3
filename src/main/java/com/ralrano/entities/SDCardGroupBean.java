/*
 * Plain data holder for one folder, its file count and its media entries.
 */
package com.ralrano.entities;

import java.util.List;

/**
 * SDCard 上的一个文件夹及其中可选的图片和视频
 */
public class SDCardGroupBean {

	private String folder;
	private int size;
	private List<SDCardChildBean> childs;

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	/** 文件夹中的文件数 */
	public int getSize() {
		// Stored as set, not computed from childs, so the two can disagree.
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public List<SDCardChildBean> getChilds() {
		return childs;
	}

	public void setChilds(List<SDCardChildBean> childs) {
		this.childs = childs;
	}
}
