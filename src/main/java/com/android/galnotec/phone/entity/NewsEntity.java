/*
 * Holds one news item filled field by field through setters while a list response is parsed;
 * screens read the title, cover, counts and flags through the getters.
 */
package com.android.galnotec.phone.entity;

/**
 * 一条资讯，由 news/ 列表的每一项逐字段填入。
 */
public class NewsEntity {

	private int id;
	/**
	 * Numeric category id; categoryName holds the text shown for it.
	 */
	private int category;
	private String categoryName;
	private String newsAbstract;
	private String name;
	/**
	 * Cover image address as received.
	 */
	private String bigCover;
	/**
	 * Times stay as received strings.
	 */
	private String createTime;
	private String lastUpdateTime;
	/**
	 * Decides whether sharing is offered for this item.
	 */
	private boolean shareable;
	private boolean comment;
	/**
	 * The counts stay 0 until set; no bounds are checked.
	 */
	private int commentCount;
	private int browseCount;
	private int praiseCount;
	/**
	 * Set from the list data; no getter reads it here.
	 */
	private boolean headliner;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getNewsAbstract() {
		return newsAbstract;
	}

	public void setNewsAbstract(String newsAbstract) {
		this.newsAbstract = newsAbstract;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBigCover() {
		return bigCover;
	}

	public void setBigCover(String bigCover) {
		this.bigCover = bigCover;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public boolean isShareable() {
		return shareable;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}

	/** 是否允许评论 */
	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(int browseCount) {
		this.browseCount = browseCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setHeadliner(boolean headliner) {
		this.headliner = headliner;
	}
}
