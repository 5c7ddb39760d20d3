/*
 * Plain holder for one paper's time limit and question list. Tools.json2TestTopic produces it and
 * the answer builders read it back; both fields stay unset until their setters run.
 */
package com.android.gikoomlp.phone.util;

import java.util.ArrayList;

/**
 * 一份试卷(考试, 测验或问卷): 限时(分钟)与题目列表
 */
public class TestTopic {

	private int duration;
	private ArrayList<QuestionEntity> questions;

	public int get_Duration() {
		return duration;
	}

	public void set_Duration(int duration) {
		this.duration = duration;
	}

	public ArrayList<QuestionEntity> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<QuestionEntity> questions) {
		this.questions = questions;
	}
}
