/*
 * Holds the table names, column names, database file name and schema version that CacheDB joins
 * into its CREATE and DROP statements, so every value must stay a valid SQLite identifier. Seven
 * tables are described. T and R spread a record over many text columns, while D, N, ND, U and E
 * pair a few key columns with one payload column. Constants in different groups may share a
 * string, such as each "_id" and "account_name", because each names a column of a different table.
 */
package com.android.galnotec.cache;

/**
 * Changing a value here does not alter a database that already exists, because CacheDB creates
 * tables with IF NOT EXISTS. Only raising CACHE_DATABASE_VERSION makes the tables be dropped and
 * rebuilt.
 */
public class CacheConfig {

	/**
	 * T维度表
	 */
	// 表名
	public static final String T_TABLE_NAME = "t_table";

	// column auto id
	public static final String T_AUTO_ID = "_id";

	// 表字段属性
	// 1-2
	public static final String T_ACCOUNT_NAME = "account_name";
	public static final String T_CATEGORY_AUTO = "category_auto";

	// 3-5
	public static final String T_CATEGORY_CUSTOM = "category_custom";
	/**
	 * This "id" column is separate from the auto-increment "_id" key and has no unique constraint,
	 * so one id can appear in several rows.
	 */
	public static final String T_ID = "id";
	public static final String T_TASK = "task";

	// 6-8
	public static final String T_TITLE = "title";
	public static final String T_TYPE = "type";
	public static final String T_URGENCY = "urgency";

	// 9-11
	public static final String T_STATUS = "status";
	public static final String T_RATIO = "ratio";
	public static final String T_CATEGORY = "category";

	// 12-14
	public static final String T_PLAN_SETTOP = "plan_settop";
	public static final String T_LAST_UPDATE_TIME = "last_update_time";
	public static final String T_CREATE_TIME = "create_time";

	// 15-17
	public static final String T_EXPIRED_TIME = "expired_time";
	public static final String T_RELEASE_TIME = "release_time";
	public static final String T_PLAN_TYPE = "plan_type";

	// 18-20
	public static final String T_ORDER_CONTROL = "order_control";
	public static final String T_INVALID = "invalid";
	public static final String T_CONTENT = "content";

	// 21
	public static final String T_DEPENDS = "depends";

	/**
	 * R维度表
	 */
	// 表名
	public static final String R_TABLE_NAME = "r_table";

	// 表字段属性
	// 1-2
	public static final String R_AUTO_ID = "_id";
	public static final String R_ACCOUNT_NAME = "account_name";
	/**
	 * The R table has search_key, which T lacks, and it has no plan_type, depends or
	 * category_auto/custom columns.
	 */
	public static final String R_SEARCH_KEY = "search_key";

	// 3-5
	public static final String R_ID = "id";
	public static final String R_TASK = "task";
	public static final String R_TITLE = "title";

	// 6-8
	public static final String R_TYPE = "type";
	public static final String R_URGENCY = "urgency";
	public static final String R_STATUS = "status";

	// 9-11
	public static final String R_RATIO = "ratio";
	public static final String R_CATEGORY = "category";
	public static final String R_PLAN_SETTOP = "plan_settop";

	// 12-14
	public static final String R_LAST_UPDATE_TIME = "last_update_time";
	public static final String R_CREATE_TIME = "create_time";
	public static final String R_EXPIRED_TIME = "expired_time";

	// 15-17
	public static final String R_ORDER_CONTROL = "order_control";
	public static final String R_RELEASE_TIME = "release_time";
	public static final String R_INVALID = "invalid";

	// 18
	public static final String R_CONTENT = "content";

	/**
	 * D维度表
	 */
	// 表名
	public static final String D_TABLE_NAME = "d_table";

	// 表字段属性
	// 1-2
	public static final String D_AUTO_ID = "_id";

	/**
	 * The stored column is "id", the same string as T_ID and ND_ID.
	 */
	public static final String D_TASK_ID = "id";
	public static final String D_COURSE_ID = "course_id";

	// 3-4
	public static final String D_ACCOUNT_NAME = "account_name";

	/**
	 * CacheDB declares this column BLOB, and it does the same for N_JSON, ND_JSON and U_JSON.
	 */
	public static final String D_JSON = "json";

	/**
	 * N维度表
	 */
	// 表名
	public static final String N_TABLE_NAME = "n_table";

	// 表字段属性
	// 1-2
	public static final String N_AUTO_ID = "_id";

	public static final String N_ACCOUNT_NAME = "account_name";

	public static final String N_JSON = "json";

	/**
	 * ND维度表
	 */
	// 表名
	public static final String ND_TABLE_NAME = "nd_table";

	// 表字段属性
	// 1-2
	public static final String ND_AUTO_ID = "_id";

	public static final String ND_ID = "id";

	public static final String ND_ACCOUNT_NAME = "account_name";

	// 3
	public static final String ND_JSON = "json";

	/**
	 * U维度表
	 */
	// 表名
	public static final String U_TABLE_NAME = "u_table";

	// 表字段属性
	// 1
	public static final String U_AUTO_ID = "_id";

	public static final String U_ID = "id";

	// 2
	public static final String U_JSON = "json";

	/**
	 * E维度表
	 */
	// 表名
	public static final String E_TABLE_NAME = "e_table";

	// 表字段属性
	// 1
	public static final String E_AUTO_ID = "_id";

	/**
	 * save_time is declared TEXT even though ExamCacheModel holds it as a long.
	 */
	public static final String E_SAVE_TIME = "save_time";

	// 2-3
	public static final String E_RESULT_ID = "result_id";

	/**
	 * SQLiteOpenHelper compares the stored version with CACHE_DATABASE_VERSION below. Raising it,
	 * say from 5 to 6, makes CacheDB.onUpgrade drop all seven tables and recreate them empty.
	 */
	public static final String E_EXAM_TYPE = "exam_type";

	// 4
	public static final String E_CONTENT = "content";

	/**
	 * CACHE数据库
	 */
	// 版本号
	public static final int CACHE_DATABASE_VERSION = 5;

	// 数据库名
	public static final String CACHE_DATABASE_NAME = "gikoo_cache.db";
}
