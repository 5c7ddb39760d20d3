/*
 * Holds the plan category tree from the server: top-level results, each with an id, a name and a
 * list of second-level children.
 */
package com.android.galnotec.phone.entity;

import java.util.List;

/**
 * 任务分类（course/category/?content_type=plan），由 Gson 解析。
 */
public class CategoryEntity {

	private List<Result> results;

	public List<Result> getResults() {
		return results;
	}

	public class Result {
		private int id;
		private String name;
		/**
		 * Null when the JSON has no children array for this category.
		 */
		private List<Children> children;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Children> getChildren() {
			return children;
		}
	}

	/**
	 * 二级分类
	 */
	public class Children {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
