/*
 * Persists per-thread download progress in an info table with one row per URL and thread index,
 * created on demand in the shared database. Downloader inserts rows, updates counts as bytes
 * arrive, reads them to resume and deletes them on completion.
 */
package com.rentenia.multithreading;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentenia.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存每个下载线程的进度（已下载的字节数）
 */
public class InfoDao {
	private SQLiteDatabase db;

	public InfoDao(Context context) {
		db = DBHelper.getDB(context);
		// The composite primary key is what lets insert ignore a second row for the same URL and
		// thread.
		db.execSQL("CREATE TABLE IF NOT EXISTS info (path TEXT, thid INTEGER, done INTEGER, PRIMARY KEY(path, thid))");
	}

	// 开始下载时为每个线程建一条记录，已有的保留
	public void insert(String path, int thid) {
		db.execSQL("INSERT OR IGNORE INTO info VALUES(?, ?, 0)", new Object[] {
				path, thid });
	}

	public void update(String path, int thid, int done) {
		db.execSQL("UPDATE info SET done=? WHERE path=? AND thid=?",
				new Object[] { done, path, thid });
	}

	public int query(String path, int thid) {
		Cursor c = db.rawQuery("SELECT done FROM info WHERE path=? AND thid=?",
				new String[] { path, String.valueOf(thid) });
		// A missing row reads as 0, so an unknown thread starts from the beginning of its range.
		int done = c.moveToNext() ? c.getInt(0) : 0;
		c.close();
		return done;
	}

	// 下载完成后删除进度
	public void deleteAll(String path) {
		db.delete("info", "path=?", new String[] { path });
	}

	/**
	 * 已开始、未完成，并且还在下载列表中的下载地址
	 */
	public List<String> queryUndone() {
		// The subquery keeps only URLs still in the download table; DISTINCT collapses the
		// per-thread rows to one entry per URL.
		Cursor c = db.rawQuery("SELECT DISTINCT path FROM info WHERE path IN (SELECT videourl FROM download)", null);
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}
}
