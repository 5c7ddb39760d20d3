/*
 * Holds one cached exam result in memory, matching the E table's save time, result id, exam type
 * and content columns. Setters store each value as given, so the content JSONArray is shared with
 * the caller rather than copied.
 */
package com.android.galnotec.cache;

import org.json.JSONArray;

/**
 * 考试结果缓存模块
 */
public class ExamCacheModel {

	// 保存时间
	private long saveTime;
	// 考试结果ID
	private String resultId;
	// 考试类型
	private String examType;
	// 考试结果内容
	private JSONArray content;

	public long getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public JSONArray getContent() {
		return content;
	}

	public void setContent(JSONArray content) {
		this.content = content;
	}

}
