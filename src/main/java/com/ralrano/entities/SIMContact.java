/*
 * Plain data holder for one address-book contact: id, name, phone numbers, photo URI, and the
 * pinyin and initial used for sorting and grouping.
 */
package com.ralrano.entities;

import android.net.Uri;

import java.util.List;

/**
 * 通讯录中的一个联系人，可有多个电话号码
 */
public class SIMContact {

	private long id;
	private String name;
	/**
	 * Holds every number of the contact; it is null until setPhones is called.
	 */
	private List<String> phones;
	private Uri photoUri;
	/** 姓名的拼音，用于排序 */
	private String pinyin;
	/** 姓名首字母，用于分组和字母索引 */
	private String firstSpell;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	/** 没有头像时为 null */
	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}
}
