/*
 * Holds one media file's folder, type, paths and description, and implements Parcelable so lists
 * of it can pass between screens. writeToParcel writes the six fields in a fixed order, and the
 * private Parcel constructor reads them back in the same order. CREATOR is the entry point Android
 * uses to rebuild instances.
 */
package com.ralrano.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SDCard 上的一个图片或视频文件，以及用户为它录的语音和写的说明；
 * 以 ParcelableArrayList 在界面之间传递。
 */
public class SDCardChildBean implements Parcelable {

	private String folder;
	/** 0 图片，1 视频 */
	private int type;
	private String realPath;
	/** 视频缩略图的路径 */
	private String thumbPath;
	private String audioPath;
	private String description;

	public SDCardChildBean() {
	}

	/**
	 * Reads must keep the order and types of writeToParcel, or fields receive each other's values.
	 */
	private SDCardChildBean(Parcel in) {
		folder = in.readString();
		type = in.readInt();
		realPath = in.readString();
		thumbPath = in.readString();
		audioPath = in.readString();
		description = in.readString();
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(folder);
		dest.writeInt(type);
		dest.writeString(realPath);
		dest.writeString(thumbPath);
		dest.writeString(audioPath);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<SDCardChildBean> CREATOR = new Parcelable.Creator<SDCardChildBean>() {

		@Override
		public SDCardChildBean createFromParcel(Parcel source) {
			return new SDCardChildBean(source);
		}

		@Override
		public SDCardChildBean[] newArray(int size) {
			// Used by the platform to build typed arrays when unmarshalling.
			return new SDCardChildBean[size];
		}
	};
}
