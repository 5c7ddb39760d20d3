/*
 * Mutable pair of a title and a content string, set through the constructor or setters and
 * returned unchanged by the getters, so a null stays null.
 */
package com.android.galnotec.phone.entity;

public class SortBean {
	private String sortTitle;
	private String sortContent;

	public SortBean(String sortTitle, String sortContent) {
		super();
		this.sortTitle = sortTitle;
		this.sortContent = sortContent;
	}

	public String getSortTitle() {
		return sortTitle;
	}

	public void setSortTitle(String sortTitle) {
		this.sortTitle = sortTitle;
	}

	public String getSortContent() {
		return sortContent;
	}

	public void setSortContent(String sortContent) {
		this.sortContent = sortContent;
	}

}
