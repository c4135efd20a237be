/*
 * Opens the app's single SQLite database at version 1 and creates its five tables on first open:
 * download and two record tables share the same video columns, and two more hold search keywords
 * and likes. Callers get the writable database from getDB, which reuses one helper bound to the
 * application context.
 */
package com.rentenia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：下载列表、播放记录、分享记录、搜索记录、点赞
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "squaredance.db";
	private static DBHelper helper;
	private Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * 整个应用共用一个数据库连接
	 */
	public static synchronized SQLiteDatabase getDB(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built only on first use or when a different application context arrives;
		// otherwise the same helper, and so the same open database, is returned.
		if (helper == null || helper.context != app) {
			helper = new DBHelper(app);
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String video = "videoid INTEGER, videoname TEXT, videoimgurl TEXT, videourl TEXT, updatetime TEXT";
		db.execSQL("CREATE TABLE download (" + video + ", state TEXT)");
		db.execSQL("CREATE TABLE playrecord (" + video + ")");
		db.execSQL("CREATE TABLE sharerecord (" + video + ")");
		db.execSQL("CREATE TABLE searchrecord (keyword TEXT, updatetime TEXT)");
		db.execSQL("CREATE TABLE zan (videoid INTEGER, videoname TEXT, videoimgurl TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
