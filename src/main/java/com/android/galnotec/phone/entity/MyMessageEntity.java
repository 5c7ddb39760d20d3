/*
 * Holds a page of followed or asked paper planes: a next-page address and entries pairing an
 * unread message count with the plane's content and time, all filled by Gson.
 */
package com.android.galnotec.phone.entity;

import java.util.List;

/**
 * 我的关注 / 我的提问列表（social/plane/parking-apron），由 Gson 解析。
 */
public class MyMessageEntity {

	private String result;
	private String next;
	private List<Results> results;

	public String getResult() {
		return result;
	}

	/** 下一页地址，没有下一页时为空 */
	public String getNext() {
		return next;
	}

	public List<Results> getResults() {
		return results;
	}

	public static class Results {
		/**
		 * 0 when the JSON gives no count.
		 */
		private int new_message_num;
		private PlaneInfos plane_info;

		public int getNew_message_num() {
			return new_message_num;
		}

		public PlaneInfos getPlane_info() {
			return plane_info;
		}
	}

	/**
	 * 纸飞机（问题）本身
	 */
	public static class PlaneInfos {
		private String content;
		private String create_time;

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
}
