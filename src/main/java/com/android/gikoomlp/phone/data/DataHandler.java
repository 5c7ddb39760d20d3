/*
 * Wraps one SQLite database holding the offline download list. A single lazily created helper,
 * built on the application context, supplies the writable database to every static call. Callers
 * pass table names, selections, arguments and values straight through to SQLiteDatabase.
 */
package com.android.gikoomlp.phone.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 离线缓存列表（download_table）的数据库操作，数据库独立于其他缓存表。
 * 所有值都以参数传入（ContentValues / selectionArgs）。
 */
public class DataHandler {

	private static final String DB_NAME = "offline_download.db";
	private static final int DB_VERSION = 1;

	private static DBHelper sHelper;

	/**
	 * Synchronized so that concurrent first calls build only one helper; using the application
	 * context keeps no activity referenced.
	 */
	private static synchronized SQLiteDatabase getDatabase(Context context) {
		if (sHelper == null) {
			sHelper = new DBHelper(context.getApplicationContext());
		}
		return sHelper.getWritableDatabase();
	}

	/**
	 * 查询；有结果时返回已移到第一行的游标，没有结果时返回 null
	 */
	public static Cursor select(Context context, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = getDatabase(context).query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
		// An empty result is closed here and returned as null, so callers must check for null and
		// close any cursor they receive.
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	public static void insert(Context context, String table, ContentValues values) {
		getDatabase(context).insert(table, null, values);
	}

	public static void update(Context context, String table, ContentValues values, String where,
			String[] whereArgs) {
		getDatabase(context).update(table, values, where, whereArgs);
	}

	public static void delete(Context context, String table, String where, String[] whereArgs) {
		getDatabase(context).delete(table, where, whereArgs);
	}

	/**
	 * 清空整张表
	 */
	public static void deleteAll(Context context, String table) {
		// A null selection deletes every row while the table itself remains.
		getDatabase(context).delete(table, null, null);
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Apart from id, no column declares NOT NULL, so any of them may be stored as null.
			db.execSQL("CREATE TABLE IF NOT EXISTS download_table ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "fvid TEXT,"
					+ "title TEXT,"
					+ "percent INTEGER,"
					+ "readcount INTEGER,"
					+ "filesize INTEGER,"
					+ "status TEXT,"
					+ "videoUrl TEXT,"
					+ "completeSize INTEGER,"
					+ "pic TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and rebuilds it empty, discarding all saved
			// download rows.
			db.execSQL("DROP TABLE IF EXISTS download_table");
			onCreate(db);
		}
	}
}
