/*
 * Holds one question plus the user's answer, stored differently by type. Choice types keep it in
 * each option's checked flag. Essay questions use subAnswer and the uploaded media. Sort questions
 * use the ordered sortList together with a parallel display string. The sort setters append
 * instead of replacing, so a new ordering must begin with clearSortList. The nested media classes
 * are inner classes bound to this question and are created through question.new.
 */
package com.android.gikoomlp.phone.util;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一道试题及用户的作答。type：0 单选，1 多选，2 问答，4 判断，5 排序。
 * 在 Bundle 中以 "question_entity" / "image_refresh_data" 传递，所以必须可序列化。
 */
public class QuestionEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * When the JSON has no index, this defaults to the 1-based position in the questions array.
	 */
	private int index;
	private int type;
	private String title;
	private int score;
	private List<QuestionImage> questionImages;
	private List<OptionEntity> options;

	/** 问答题的文字答案，未作答时为 null */
	private String subAnswer;
	/** 查看答案时的标准答案（排序题为字母顺序，如 "BCA"） */
	private String sortAnswer;
	/** 排序题按点击顺序记录的选项标识 */
	private final List<String> sortList = new ArrayList<String>();
	/** 排序题按点击顺序拼接的选项字母 */
	private String sortListText = "";

	private String videoUrl;
	private String recordUrl;
	private List<imageUrl> imageUrls;

	/** 问卷中选项附加的文字和图片 */
	private String surveyInputText;
	private String surveyContent;
	private List<surveyImageUrl> surveyImageUrls;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** 题号，从 1 开始 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int get_Type() {
		return type;
	}

	public void set_Type(int type) {
		this.type = type;
	}

	public String get_Title() {
		return title;
	}

	public void set_Title(String title) {
		this.title = title;
	}

	public int get_Score() {
		return score;
	}

	public void set_Score(int score) {
		this.score = score;
	}

	public List<QuestionImage> getQuestionImages() {
		return questionImages;
	}

	public void setQuestionImages(List<QuestionImage> questionImages) {
		this.questionImages = questionImages;
	}

	public List<OptionEntity> getOptions() {
		return options;
	}

	public void setOptions(List<OptionEntity> options) {
		this.options = options;
	}

	public String getSubAnswer() {
		return subAnswer;
	}

	public void setSubAnswer(String subAnswer) {
		this.subAnswer = subAnswer;
	}

	public String getSortAnswer() {
		return sortAnswer;
	}

	public void setSortAnswer(String sortAnswer) {
		this.sortAnswer = sortAnswer;
	}

	/**
	 * 排序题的作答，选项标识以逗号连接，如 "1,2,0"；未作答时为空串
	 */
	public String getSortList() {
		// An empty list gives "" and a single entry gives that entry unchanged, e.g. entries "1",
		// "2", "0" join to "1,2,0".
		return TextUtils.join(",", sortList);
	}

	/** 在排序作答末尾追加一个选项 */
	public void setSortList(String optionID) {
		// Duplicates are not checked, so selecting the same option twice records it twice.
		sortList.add(optionID);
	}

	/** 清空排序作答（标识和字母） */
	public void clearSortList() {
		sortList.clear();
		sortListText = "";
	}

	public String getSortListText() {
		return sortListText;
	}

	/** 在显示的排序字母末尾追加 */
	public void setSortListText(String text) {
		// Appends, e.g. "B" then "C" gives "BC".
		sortListText = sortListText + text;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public List<imageUrl> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<imageUrl> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getSurveyInputText() {
		return surveyInputText;
	}

	public void setSurveyInputText(String surveyInputText) {
		this.surveyInputText = surveyInputText;
	}

	public String getSurveyContent() {
		return surveyContent;
	}

	public void setSurveyContent(String surveyContent) {
		this.surveyContent = surveyContent;
	}

	public List<surveyImageUrl> getSurveyImageUrls() {
		return surveyImageUrls;
	}

	public void setSurveyImageUrls(List<surveyImageUrl> surveyImageUrls) {
		this.surveyImageUrls = surveyImageUrls;
	}

	/**
	 * 题干附带的媒体：category 1 视频，2 音频，3 图片，4 PDF（imageID 为文档 id）
	 */
	public class QuestionImage implements Serializable {
		private static final long serialVersionUID = 1L;

		private int imageCategory;
		private String imageID;
		private String imageUrl;

		public QuestionImage(int imageCategory, String imageID, String imageUrl) {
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

	/**
	 * 问答题上传的图片
	 */
	public class imageUrl implements Serializable {
		private static final long serialVersionUID = 1L;

		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * 问卷选项附加的图片
	 */
	public class surveyImageUrl implements Serializable {
		private static final long serialVersionUID = 1L;

		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
