/*
 * Holds one page of tasks or learning records: a count, next and previous page addresses, and the
 * task list. Each task carries its schedule, ratio and status fields, a content list and a depends
 * list. Each content entry wraps a Content with course, exam, survey and notice results and the
 * learner's submitted works, and each work has its own reviews. Gson fills the fields by JSON
 * name; ints default to 0 and objects and lists to null when a key is absent.
 */
package com.android.galnotec.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 任务列表与学习记录 (分页结果), 字段名与服务器返回的 JSON 一致
 */
public class LearnRecordEntity implements Serializable {

	private int count;
	/**
	 * Address of the next page, or null when there is none.
	 */
	private String next;
	private String previous;
	private List<Results> results;

	public int getCount() {
		return count;
	}

	public String getNext() {
		return next;
	}

	public String getPrevious() {
		return previous;
	}

	public List<Results> getResults() {
		return results;
	}

	public class Results implements Serializable {
		private int id;
		/**
		 * Separate from id, which identifies the record itself.
		 */
		private int task;
		private String title;
		private String type;
		private int urgency;
		private int status;
		/**
		 * Percentage of progress, the same scale that progress submission uses.
		 */
		private int ratio;
		private String category;
		/**
		 * Numeric flag from the server, 0 when absent.
		 */
		private int plan_settop;
		/**
		 * Timestamps stay as the server's strings; no parsing is done here.
		 */
		private String last_update_time;
		private String create_time;
		private String expired_time;
		private String release_time;
		private int plan_type;
		/**
		 * Kept as text as received.
		 */
		private String order_control;
		private String invalid;
		/**
		 * Items of this task; null if the JSON lacks the key.
		 */
		private List<ResultContents> content;
		/**
		 * Tasks this task relies on, each with its own status and ratio.
		 */
		private List<ResultDepends> depends;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTask() {
			return task;
		}

		public void setTask(int task) {
			this.task = task;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getUrgency() {
			return urgency;
		}

		public void setUrgency(int urgency) {
			this.urgency = urgency;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getRatio() {
			return ratio;
		}

		public void setRatio(int ratio) {
			this.ratio = ratio;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public int getPlan_settop() {
			return plan_settop;
		}

		public void setPlan_settop(int plan_settop) {
			this.plan_settop = plan_settop;
		}

		public String getLast_update_time() {
			return last_update_time;
		}

		public void setLast_update_time(String last_update_time) {
			this.last_update_time = last_update_time;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getExpired_time() {
			return expired_time;
		}

		public void setExpired_time(String expired_time) {
			this.expired_time = expired_time;
		}

		public String getRelease_time() {
			return release_time;
		}

		public void setRelease_time(String release_time) {
			this.release_time = release_time;
		}

		public int getPlan_type() {
			return plan_type;
		}

		public void setPlan_type(int plan_type) {
			this.plan_type = plan_type;
		}

		public String getOrder_control() {
			return order_control;
		}

		public void setOrder_control(String order_control) {
			this.order_control = order_control;
		}

		public String getInvalid() {
			return invalid;
		}

		public void setInvalid(String invalid) {
			this.invalid = invalid;
		}

		public List<ResultContents> getContent() {
			return content;
		}

		public void setContent(List<ResultContents> content) {
			this.content = content;
		}

		public List<ResultDepends> getDepends() {
			return depends;
		}

		public void setDepends(List<ResultDepends> depends) {
			this.depends = depends;
		}
	}

	/**
	 * Inner classes, so each instance keeps a reference to the enclosing LearnRecordEntity, which
	 * is also serialised with it.
	 */
	public class ResultContents implements Serializable {
		private int id;
		private String type;
		private int ratio;
		private int status;
		/**
		 * The item's details; the type field above says what kind of item it is.
		 */
		private Content content;

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public int getRatio() {
			return ratio;
		}

		public int getStatus() {
			return status;
		}

		public Content getContent() {
			return content;
		}
	}

	public class Content implements Serializable {
		private int id;
		private String name;
		private String description;
		private String big_cover;
		private String creator;
		/**
		 * Integer from the server; 0 both when absent and when sent as 0.
		 */
		private int left_spent_time;
		private int score;
		private int status;
		/**
		 * The exam, survey and notice results are separate ints; which is set depends on the
		 * item's type.
		 */
		private int exam_result;
		private int survey_result;
		private int notice_result;
		private String exam_time;
		/**
		 * False when the key is absent.
		 */
		private boolean is_passed;
		/**
		 * Works submitted by the user for this item, each with cover, config URL and reviews.
		 */
		private List<MyWork> my_work;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getBig_cover() {
			return big_cover;
		}

		public String getCreator() {
			return creator;
		}

		public int getLeft_spent_time() {
			return left_spent_time;
		}

		public int getScore() {
			return score;
		}

		public int getStatus() {
			return status;
		}

		public int getExam_result() {
			return exam_result;
		}

		public int getSurvey_result() {
			return survey_result;
		}

		public int getNotice_result() {
			return notice_result;
		}

		public String getExam_time() {
			return exam_time;
		}

		public boolean getIs_passed() {
			return is_passed;
		}

		public List<MyWork> getMy_work() {
			return my_work;
		}
	}

	public class MyWork implements Serializable {
		private UserInfo user_info;
		private String big_cover;
		private String create_time;
		/**
		 * Kept as a plain string and not checked here.
		 */
		private String conf_url;
		private List<ItsReviews> its_reviews;

		public UserInfo getUser_info() {
			return user_info;
		}

		public String getBig_cover() {
			return big_cover;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getConf_url() {
			return conf_url;
		}

		public List<ItsReviews> getIts_reviews() {
			return its_reviews;
		}
	}

	public class UserInfo implements Serializable {
		private String real_name;
		private String account_name;
		private String icon;

		public String getReal_name() {
			return real_name;
		}

		public String getAccount_name() {
			return account_name;
		}

		public String getIcon() {
			return icon;
		}
	}

	public class ItsReviews implements Serializable {
		private int score;
		private String comments;
		/**
		 * Int flag as sent by the server, not a boolean.
		 */
		private int is_standout;

		public int getScore() {
			return score;
		}

		public String getComments() {
			return comments;
		}

		public int getIs_standout() {
			return is_standout;
		}
	}

	public class ResultDepends implements Serializable {
		private int id;
		private String name;
		private int status;
		private int ratio;
		private String type;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getStatus() {
			return status;
		}

		public int getRatio() {
			return ratio;
		}

		public String getType() {
			return type;
		}
	}
}
