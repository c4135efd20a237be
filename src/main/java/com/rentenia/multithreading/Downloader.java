/*
 * Downloads one URL into a file using several threads, each fetching its own byte range with an
 * HTTP Range header and resuming from the progress saved per thread through InfoDao. pause and
 * resume bump a run counter that every worker checks before each write, so workers of an earlier
 * run stop. prepare sizes the file, reports its length as message 0 and starts the workers, each
 * of which reports the running total as message 1. File writes, saved progress and the total all
 * change under the Downloader's lock.
 */
package com.rentenia.multithreading;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.rentenia.db.DBHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程断点下载：每个线程用Range请求下载自己的一段
 * 通过handler报告：what 0 带fileLen，what 1 带done（已下载的总字节数）
 */
public class Downloader {
	private Context context;
	private Handler handler;
	private InfoDao dao;
	private String path;
	private int threadAmount;
	private int fileLen;
	private int totalFinish;
	private int run = 0;// 每次暂停或继续都加一，旧的线程随之停止

	public Downloader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.dao = new InfoDao(context);
	}

	/**
	 * INSERT OR IGNORE keeps existing rows, so calling download again for a partly fetched URL
	 * resumes instead of restarting.
	 */
	public void download(String path, int threadAmount) throws Exception {
		this.path = path;
		this.threadAmount = threadAmount;
		for (int i = 0; i < threadAmount; i++) {
			dao.insert(path, i);
		}
		start();
	}

	public synchronized void pause() {
		run++;
	}

	public synchronized void resume() {
		run++;
		start();
	}

	private void start() {
		// Captures the current run number; if pause or resume changes run before prepare takes the
		// lock, this attempt starts no workers.
		final int myRun = run;
		new Thread() {
			@Override
			public void run() {
				try {
					prepare(myRun);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 取得文件长度，建好文件，从保存的进度起开始各线程
	private void prepare(int myRun) throws IOException {
		File file = getFile();
		if (file == null) {
			return;// 已从下载列表删除
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		conn.setConnectTimeout(10000);
		int len = conn.getContentLength();
		conn.disconnect();
		file.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(len);
		raf.close();
		synchronized (this) {
			if (myRun != run) {
				return;
			}
			fileLen = len;
			send(0, "fileLen", fileLen);
			// Rounded-up share: for fileLen 1000 and three threads partLen is 334, giving ranges
			// 0-333, 334-667 and 668-999, the last capped at fileLen minus one.
			int partLen = (fileLen + threadAmount - 1) / threadAmount;
			// Reset, then rebuilt from the saved counts, so the reported total includes bytes
			// fetched before a pause.
			totalFinish = 0;
			for (int i = 0; i < threadAmount; i++) {
				int done = dao.query(path, i);
				totalFinish += done;
				// Saved progress moves the start: if thread 1 already holds 100 bytes it resumes
				// at 434. When done covers the whole part, begin passes end and that part gets no
				// thread.
				int begin = i * partLen + done;
				int end = Math.min(fileLen, (i + 1) * partLen) - 1;
				if (begin <= end) {
					// 在开始线程之前打开文件，之后删除文件不会再被建出来
					new DownloadThread(myRun, new RandomAccessFile(file, "rw"), i,
							begin, end, done).start();
				}
			}
		}
	}

	// 文件名取下载列表中这个地址的视频名
	private File getFile() {
		// Only the first matching row is read; with no row the download counts as removed and
		// prepare stops.
		Cursor c = DBHelper.getDB(context).query("download",
				new String[] { "videoname" }, "videourl=?",
				new String[] { path }, null, null, null);
		String name = c.moveToNext() ? c.getString(0) : null;
		c.close();
		if (name == null) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(),
				"rentenia_square/" + name + ".mp4");
	}

	/**
	 * Each message carries its single int in the data bundle under the given key.
	 */
	private void send(int what, String key, int value) {
		Message msg = handler.obtainMessage(what);
		msg.getData().putInt(key, value);
		handler.sendMessage(msg);
	}

	private class DownloadThread extends Thread {
		private int myRun, id, begin, end, done;
		private RandomAccessFile raf;

		DownloadThread(int myRun, RandomAccessFile raf, int id, int begin,
				int end, int done) {
			this.myRun = myRun;
			this.raf = raf;
			this.id = id;
			this.begin = begin;
			this.end = end;
			this.done = done;
		}

		@Override
		public void run() {
			InputStream in = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(path)
						.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// The end is inclusive, as in HTTP byte ranges: bytes=0-333 asks for 334 bytes.
				conn.setRequestProperty("Range", "bytes=" + begin + "-" + end);
				in = conn.getInputStream();
				// Each worker has its own RandomAccessFile, so its seek does not move the others'
				// positions.
				raf.seek(begin);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					// Holding the Downloader lock makes the run check, the write and both counters
					// one step, so a pause cannot fall between writing bytes and saving their
					// count.
					synchronized (Downloader.this) {
						if (myRun != run) {
							break;// 已暂停
						}
						raf.write(buffer, 0, len);
						done += len;
						dao.update(path, id, done);
						totalFinish += len;
						// Once the summed bytes reach the file length, the progress rows are
						// removed and the URL no longer counts as unfinished.
						if (totalFinish == fileLen) {
							dao.deleteAll(path);
						}
						send(1, "done", totalFinish);
					}
				}
				raf.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				// 出错时也关闭文件和网络流
				try {
					raf.close();
					if (in != null) {
						in.close();
					}
				} catch (IOException e1) {
				}
			}
		}
	}
}
