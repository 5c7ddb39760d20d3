/*
 * Opens the SQLite cache file named in CacheConfig and keeps its seven tables in place through the
 * SQLiteOpenHelper lifecycle. The helper calls onCreate when the file has no schema yet, and
 * onUpgrade when the stored version is below CacheConfig.CACHE_DATABASE_VERSION. onUpgrade drops
 * every table and then calls onCreate, so a version bump discards all cached rows rather than
 * migrating them. Each table gets an INTEGER PRIMARY KEY AUTOINCREMENT _id, and the other columns
 * are TEXT apart from the payload columns, which are BLOB.
 */
package com.android.galnotec.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The CREATE strings are put together from CacheConfig constants. A column added to one needs a
 * matching constant there, and it also needs a version increase, because IF NOT EXISTS leaves the
 * columns of an existing table unchanged.
 */
public class CacheDB extends SQLiteOpenHelper {
	private static final String TAG = "CacheDB";

	/** 数据表创建 */

	/* 创建Task表的SQL语句 */
	private static final String CREATE_T_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CacheConfig.T_TABLE_NAME + "("
			+ CacheConfig.T_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ CacheConfig.T_ACCOUNT_NAME + " TEXT,"
			+ CacheConfig.T_CATEGORY_AUTO + " TEXT,"
			+ CacheConfig.T_CATEGORY_CUSTOM + " TEXT,"

			+ CacheConfig.T_ID + " TEXT,"
			+ CacheConfig.T_TASK + " TEXT,"
			+ CacheConfig.T_TITLE + " TEXT,"

			+ CacheConfig.T_TYPE + " TEXT,"
			+ CacheConfig.T_URGENCY + " TEXT,"
			+ CacheConfig.T_STATUS + " TEXT,"

			+ CacheConfig.T_RATIO + " TEXT,"
			+ CacheConfig.T_CATEGORY + " TEXT,"
			+ CacheConfig.T_PLAN_SETTOP + " TEXT,"

			+ CacheConfig.T_LAST_UPDATE_TIME + " TEXT,"
			+ CacheConfig.T_CREATE_TIME + " TEXT,"
			+ CacheConfig.T_EXPIRED_TIME + " TEXT,"

			+ CacheConfig.T_RELEASE_TIME + " TEXT,"
			+ CacheConfig.T_PLAN_TYPE + " TEXT,"
			+ CacheConfig.T_ORDER_CONTROL + " TEXT,"

			+ CacheConfig.T_INVALID + " TEXT,"
			+ CacheConfig.T_CONTENT + " BLOB,"
			+ CacheConfig.T_DEPENDS + " BLOB"

			+ ");";

	/* 创建D表的SQL语句 */
	private static final String CREATE_D_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CacheConfig.D_TABLE_NAME + "("
			+ CacheConfig.D_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ CacheConfig.D_TASK_ID + " TEXT,"
			+ CacheConfig.D_COURSE_ID + " TEXT,"
			+ CacheConfig.D_ACCOUNT_NAME + " TEXT,"

			+ CacheConfig.D_JSON + " BLOB"

			+ ");";

	/* 创建R表的SQL语句 */
	private static final String CREATE_R_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CacheConfig.R_TABLE_NAME + "("
			+ CacheConfig.R_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ CacheConfig.R_ACCOUNT_NAME + " TEXT,"
			+ CacheConfig.R_SEARCH_KEY + " TEXT,"

			+ CacheConfig.R_ID + " TEXT,"
			+ CacheConfig.R_TASK + " TEXT,"
			+ CacheConfig.R_TITLE + " TEXT,"

			+ CacheConfig.R_TYPE + " TEXT,"
			+ CacheConfig.R_URGENCY + " TEXT,"
			+ CacheConfig.R_STATUS + " TEXT,"

			+ CacheConfig.R_RATIO + " TEXT,"
			+ CacheConfig.R_CATEGORY + " TEXT,"
			+ CacheConfig.R_PLAN_SETTOP + " TEXT,"

			+ CacheConfig.R_LAST_UPDATE_TIME + " TEXT,"
			+ CacheConfig.R_CREATE_TIME + " TEXT,"
			+ CacheConfig.R_EXPIRED_TIME + " TEXT,"

			+ CacheConfig.R_ORDER_CONTROL + " TEXT,"
			+ CacheConfig.R_RELEASE_TIME + " TEXT,"
			+ CacheConfig.R_INVALID + " TEXT,"

			+ CacheConfig.R_CONTENT + " BLOB"

			+ ");";

	/* 创建N表的SQL语句 */
	private static final String CREATE_N_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CacheConfig.N_TABLE_NAME + "("
			+ CacheConfig.N_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ CacheConfig.N_ACCOUNT_NAME + " TEXT,"

			+ CacheConfig.N_JSON + " BLOB"

			+ ");";

	/* 创建ND表的SQL语句 */
	private static final String CREATE_ND_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CacheConfig.ND_TABLE_NAME + "("
			+ CacheConfig.ND_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ CacheConfig.ND_ID + " TEXT,"
			+ CacheConfig.ND_ACCOUNT_NAME + " TEXT,"

			+ CacheConfig.ND_JSON + " BLOB"

			+ ");";

	/* 创建U表的SQL语句 */
	private static final String CREATE_U_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CacheConfig.U_TABLE_NAME + "("
			+ CacheConfig.U_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ CacheConfig.U_ID + " TEXT,"

			+ CacheConfig.U_JSON + " BLOB"

			+ ");";

	/* 创建E表的SQL语句 */
	private static final String CREATE_E_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CacheConfig.E_TABLE_NAME + "("
			+ CacheConfig.E_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

			+ CacheConfig.E_SAVE_TIME + " TEXT,"
			+ CacheConfig.E_RESULT_ID + " TEXT,"
			+ CacheConfig.E_EXAM_TYPE + " TEXT,"

			+ CacheConfig.E_CONTENT + " BLOB"

			+ ");";

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CacheDB(Context context) {
		// The null argument selects the default cursor factory. The helper opens the file on the
		// first getReadableDatabase or getWritableDatabase call, not here.
		super(context, CacheConfig.CACHE_DATABASE_NAME, null,
				CacheConfig.CACHE_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All seven statements share one try. If one throws SQLException, the ones after it are
		// skipped and the exception is only printed, and the log line below still runs.
		try {
			// IF NOT EXISTS turns each statement into a no-op for a table that is already present,
			// so running onCreate again does not throw.
			db.execSQL(CREATE_T_SQL);
			db.execSQL(CREATE_D_SQL);
			db.execSQL(CREATE_R_SQL);
			db.execSQL(CREATE_N_SQL);
			db.execSQL(CREATE_ND_SQL);
			db.execSQL(CREATE_U_SQL);
			db.execSQL(CREATE_E_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "Cache Database has created.");
	}

	/**
	 * oldVersion and newVersion are not read, so every upgrade takes the same drop-and-recreate
	 * path.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// IF EXISTS lets each drop succeed even when that table was never created.
			db.execSQL("DROP TABLE IF EXISTS " + CacheConfig.T_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CacheConfig.D_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CacheConfig.R_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CacheConfig.N_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CacheConfig.ND_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CacheConfig.U_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + CacheConfig.E_TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "Cache Database has been droped.");
		// Recreating the tables after the drops is what leaves the cache usable. Without this call
		// the upgrade would finish with no tables.
		onCreate(db);
	}

}
