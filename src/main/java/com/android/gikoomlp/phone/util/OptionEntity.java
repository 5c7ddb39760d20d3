/*
 * Holds one answer choice of a question. It is filled from server JSON and carried between screens
 * by serialization. The checked flag records the user's selection, and the answer builder in Tools
 * reads it back.
 */
package com.android.gikoomlp.phone.util;

import java.io.Serializable;
import java.util.List;

/**
 * 试题的一个选项。order 从 0 开始（显示为 A、B、C…），也用作提交答案时的选项标识。
 */
public class OptionEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int optionOrder;
	private String optionValue;
	/** 问卷选项的补充说明，选中后作为输入框的提示 */
	private String explain;
	/** 查看答案时：是否为正确选项 */
	private boolean correctOrder;
	/**
	 * Set when the user selects this option; building answers collects the order of every checked
	 * option into the "choices" array.
	 */
	private boolean checked;
	private List<ImageUrl> imageUrls;

	public int get_OptionOrder() {
		return optionOrder;
	}

	public void set_OptionOrder(int optionOrder) {
		this.optionOrder = optionOrder;
	}

	public String get_OptionValue() {
		return optionValue;
	}

	public void set_OptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	/** 选项标识，即 order 的字符串形式 */
	public String getOptionID() {
		return String.valueOf(optionOrder);
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public boolean get_correctOrder() {
		return correctOrder;
	}

	public void set_correctOrder(boolean correctOrder) {
		this.correctOrder = correctOrder;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<ImageUrl> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<ImageUrl> imageUrls) {
		this.imageUrls = imageUrls;
	}

	/**
	 * 选项附带的媒体：category 1 视频，2 音频，3 图片，4 PDF（imageID 为文档 id）
	 */
	public class ImageUrl implements Serializable {
		private static final long serialVersionUID = 1L;

		private int imageCategory;
		private String imageID;
		private String imageUrl;

		public ImageUrl(int imageCategory, String imageID, String imageUrl) {
			this.imageCategory = imageCategory;
			this.imageID = imageID;
			this.imageUrl = imageUrl;
		}

		public int getImageCategory() {
			return imageCategory;
		}

		public String getImageID() {
			return imageID;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
