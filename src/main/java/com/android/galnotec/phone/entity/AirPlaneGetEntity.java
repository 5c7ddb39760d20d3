/*
 * Holds one page of paper-plane questions: a next-page address and a list of items, each with
 * content, creation time, a follow flag with its record id, images and the asker's details. The
 * setters let a search result be copied in field by field, and the getters serve the screens that
 * show the list. The entity and its nested classes are Serializable, so the whole page can travel
 * in an intent.
 */
package com.android.galnotec.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 纸飞机（问题）列表，由 social/plane/ 的返回用 Gson 解析，也由搜索结果逐字段填入；
 * 在 intent 里以 "air_flutter_plane" 传递。
 */
public class AirPlaneGetEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String result;
	private String next;
	/**
	 * Gson leaves this null when the JSON has no results array.
	 */
	private List<AirPlaneResults> results;

	public String getResult() {
		return result;
	}

	/** 下一页地址，没有下一页时为空 */
	public String getNext() {
		return next;
	}

	public List<AirPlaneResults> getResults() {
		return results;
	}

	public void setResults(List<AirPlaneResults> results) {
		this.results = results;
	}

	/**
	 * Inner classes hold a reference to their enclosing AirPlaneGetEntity, so serialising an item
	 * also serialises that outer object.
	 */
	public class AirPlaneResults implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Stays 0 when the JSON or the search copy gives no id.
		 */
		private int id;
		private String title;
		private String content;
		private String create_time;
		/**
		 * Kept as text, as received, not as a boolean.
		 */
		private String is_anonymous;
		/** "true" 表示已关注 */
		private String is_inPlaneApron;
		/** 关注记录的 id */
		private String plane_apron_id;
		/**
		 * May be null when the question has no images.
		 */
		private List<AirPlaneImages> images;
		private OwnerInfo owner_info;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setIs_anonymous(String is_anonymous) {
			this.is_anonymous = is_anonymous;
		}

		public String getIs_inPlaneApron() {
			return is_inPlaneApron;
		}

		public String getPlane_apron_id() {
			return plane_apron_id;
		}

		public List<AirPlaneImages> getImages() {
			return images;
		}

		public void setImages(List<AirPlaneImages> images) {
			this.images = images;
		}

		public OwnerInfo getOwner_info() {
			return owner_info;
		}

		public void setOwner_info(OwnerInfo owner_info) {
			this.owner_info = owner_info;
		}
	}

	public class AirPlaneImages implements Serializable {
		private static final long serialVersionUID = 1L;

		private String image;
		/**
		 * Text, so any ordering by it is by string, not by number.
		 */
		private String order;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setOrder(String order) {
			this.order = order;
		}
	}

	/**
	 * 提问人
	 */
	public class OwnerInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private String account_name;
		/**
		 * Numeric codes copied as given; only the setter exists here.
		 */
		private int approved_status;
		private String email;
		private String icon;
		private int id;
		private String phone;
		private String real_name;
		private int role;

		public String getAccount_name() {
			return account_name;
		}

		public void setAccount_name(String account_name) {
			this.account_name = account_name;
		}

		public void setApproved_status(int approved_status) {
			this.approved_status = approved_status;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getReal_name() {
			return real_name;
		}

		public void setReal_name(String real_name) {
			this.real_name = real_name;
		}

		public void setRole(int role) {
			this.role = role;
		}
	}
}
