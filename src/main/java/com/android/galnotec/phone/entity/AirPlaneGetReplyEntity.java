/*
 * Holds a page of replies to one paper plane: a total count and the reply items, each with the
 * replier's names, time and text, all filled by Gson.
 */
package com.android.galnotec.phone.entity;

import java.util.List;

/**
 * 纸飞机的回复列表（social/plane/discuss/?plane=），由 Gson 解析。
 */
public class AirPlaneGetReplyEntity {

	/**
	 * Total reported by the server, which may exceed the size of results on one page.
	 */
	private int count;
	private List<ReplyResults> results;

	public int getCount() {
		return count;
	}

	public List<ReplyResults> getResults() {
		return results;
	}

	public static class ReplyResults {
		private UserInfo user_info;
		private String create_time;
		private String content;

		public UserInfo getUser_info() {
			return user_info;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * 回复人
	 */
	public static class UserInfo {
		private String real_name;
		private String account_name;

		public String getReal_name() {
			return real_name;
		}

		public String getAccount_name() {
			return account_name;
		}
	}
}
