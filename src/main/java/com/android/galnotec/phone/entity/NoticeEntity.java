/*
 * Holds a notice's details as parsed by Gson: its text, picture, PDF and video content, the
 * feedback question and its options, and the user's praise record. The class and its nested ones
 * are Serializable so the notice can travel in an intent.
 */
package com.android.galnotec.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 通告详情，由 survey/notice/{id}/ 的返回用 Gson 解析；在 intent 里以 "notice_entity" 传递。
 */
public class NoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The content_ fields are independent; any of them may be null when the notice lacks that
	 * part.
	 */
	private String content_txt;
	private String content_pic;
	private String content_pdf;
	private String content_vid;
	/** 1 选择题，2 问答题，3 评论 */
	private int question_type;
	/**
	 * Status code as sent; 0 when absent.
	 */
	private int status;
	/** 0 可分享，其他值不可分享 */
	private int share_able;
	/**
	 * Question text shown with the feedback; its options come from feedback_candidates.
	 */
	private String feedback_question;
	/**
	 * Null when the notice has no options, for example when it is not a choice question.
	 */
	private List<FeedBack> feedback_candidates;
	/**
	 * Null when the JSON has no praise object.
	 */
	private PraiseStatus praise;

	public String getName() {
		return name;
	}

	public String getContent_txt() {
		return content_txt;
	}

	public String getContent_pic() {
		return content_pic;
	}

	public String getContent_pdf() {
		return content_pdf;
	}

	public String getContent_vid() {
		return content_vid;
	}

	public int getQuestion_type() {
		return question_type;
	}

	public int getStatus() {
		return status;
	}

	public int getShare_able() {
		return share_able;
	}

	public String getFeedback_question() {
		return feedback_question;
	}

	public List<FeedBack> getFeedback_candidates() {
		return feedback_candidates;
	}

	public PraiseStatus getPraise() {
		return praise;
	}

	/**
	 * 反馈选择题的一个选项；order 从 1 开始
	 */
	public static class FeedBack implements Serializable {
		private static final long serialVersionUID = 1L;

		private int order;
		private String content;

		public int getOrder() {
			return order;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * 当前用户的点赞记录：id 用于 survey/notice/praise/{id}/
	 */
	public static class PraiseStatus implements Serializable {
		private static final long serialVersionUID = 1L;

		private int id;
		/**
		 * True when the current user has praised the notice.
		 */
		private boolean praise;

		public int getId() {
			return id;
		}

		public boolean isPraise() {
			return praise;
		}
	}
}
