package com.rentenia.squaredance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenia.db.DBHelper;
import com.rentenia.multithreading.InfoDao;
import com.rentenia.squaredance.ui.DownloadVideoPlayActivity;
import com.rentenia.squaredance.ui.DownloadedActivity;
import com.rentenia.squaredance.ui.LoadingActivity;

import example.videosite.VideoSiteServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	static final String URL = PlayerTest.STREAM + "sd1064.mp4";
	static final String NAME = "慢速教学";

	@Rule
	public Host host = new Host();

	private SQLiteDatabase db;

	@Before
	public void openDB() {
		db = DBHelper.getDB(RuntimeEnvironment.getApplication());
	}

	private void addDownload(String name, String url, String state, String time) {
		ContentValues values = new ContentValues();
		values.put("videoid", 1064);
		values.put("videoname", name);
		values.put("videoimgurl", "http://img.videosite.example/video/1064.jpg");
		values.put("videourl", url);
		values.put("updatetime", time);
		values.put("state", state);
		db.insert("download", null, values);
	}

	private static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "rentenia_square/" + name + ".mp4");
	}

	// 上次退出时没下载完的视频（第一段下载了一半）
	private void seedHalfDone() throws Exception {
		addDownload(NAME, URL, "Loading", "2020/01/01 00:00:00");
		InfoDao dao = new InfoDao(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			dao.insert(URL, i);
		}
		dao.update(URL, 0, 500000);
		file(NAME).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file(NAME));
		out.write(VideoSiteServer.streamBytes("sd1064", 3000000), 0, 500000);
		out.close();
	}

	// 打开正在下载的界面，马上暂停
	private LinearLayout openAndPause() throws Exception {
		seedHalfDone();
		return pause(Robolectric.buildActivity(LoadingActivity.class).create().start().get());
	}

	private LinearLayout pause(Activity activity) throws Exception {
		LinearLayout root = (LinearLayout) activity.findViewById(R.id.root);
		assertEquals(1, root.getChildCount());
		Button pause = (Button) ((LinearLayout) root.getChildAt(0)).getChildAt(2);
		pause.performClick();
		assertEquals("下载", pause.getText());
		Host.waitFor(() -> file(NAME).length() == 3000000);
		return root;
	}

	private long done() {
		return DatabaseUtils.longForQuery(db, "SELECT total(done) FROM info WHERE path=?",
				new String[] { URL });
	}

	@Test
	public void downloadingPausesResumesAndFinishesWithTheServersBytes() throws Exception {
		final LinearLayout root = openAndPause();
		LinearLayout row = (LinearLayout) root.getChildAt(0);
		assertEquals(3, DatabaseUtils.queryNumEntries(db, "info", "path=?", new String[] { URL }));
		long paused = done();
		Thread.sleep(300);
		assertEquals(paused, done());
		assertTrue(paused >= 500000 && paused < 3000000);

		Button pause = (Button) row.getChildAt(2);
		pause.performClick();
		assertEquals("暂停", pause.getText());
		Host.waitFor(() -> root.getChildCount() == 0);
		LinearLayout texts = (LinearLayout) row.getChildAt(1);
		assertEquals(NAME, ((TextView) texts.getChildAt(0)).getText());
		assertEquals("3.00M/3.00M", ((TextView) texts.getChildAt(1)).getText());
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "download", "state='downloaded'", null));
		assertArrayEquals(VideoSiteServer.streamBytes("sd1064", 3000000),
				Files.readAllBytes(file(NAME).toPath()));
	}

	@Test
	public void deletedDownloadDoesNotComeBack() throws Exception {
		LinearLayout root = openAndPause();
		((LinearLayout) root.getChildAt(0)).getChildAt(3).performClick();
		assertEquals(0, root.getChildCount());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "download"));
		assertFalse(file(NAME).exists());
		Activity again = Robolectric.setupActivity(LoadingActivity.class);
		assertEquals(0, ((LinearLayout) again.findViewById(R.id.root)).getChildCount());
		assertFalse(file(NAME).exists());
	}

	// 离开再回来：只剩界面上的那一个下载，暂停后不再下载
	@Test
	public void comingBackLeavesOneDownloadPerFile() throws Exception {
		seedHalfDone();
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(
				LoadingActivity.class).create().start();
		controller.stop().restart();
		pause(controller.get());
		Thread.sleep(300);
		Host.waitFor(() -> true);
		assertEquals(500000, done());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "download", "state='downloaded'", null));
	}

	@Test
	public void deletingARunningDownloadStopsIt() throws Exception {
		seedHalfDone();
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).create().start().get();
		Host.waitFor(() -> file(NAME).length() == 3000000);
		LinearLayout root = (LinearLayout) activity.findViewById(R.id.root);
		((LinearLayout) root.getChildAt(0)).getChildAt(3).performClick();
		long stopped = done();
		Thread.sleep(300);
		assertEquals(stopped, done());
		assertFalse(file(NAME).exists());
	}

	@Test
	public void downloadedListShowsWithoutStorage() throws Exception {
		addDownload("恰恰入门", "a", "downloaded", "2020/01/01 00:00:00");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity activity = Robolectric.setupActivity(DownloadedActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lv_downloaded);
		assertEquals("恰恰入门", ((TextView) list.getChildAt(0)
				.findViewById(R.id.tv_downloaded_list)).getText());
	}

	@Test
	public void downloadedListSwipesToDeleteAndOpensThePlayer() throws Exception {
		addDownload("恰恰入门", "a", "downloaded", "2020/01/01 00:00:00");
		addDownload("快乐恰恰", "b", "downloaded", "2020/01/02 00:00:00");
		addDownload("情人恰恰", "c", "Loading", "2020/01/03 00:00:00");
		for (String name : new String[] { "恰恰入门", "快乐恰恰" }) {
			file(name).getParentFile().mkdirs();
			new FileOutputStream(file(name)).close();
		}
		Activity activity = Robolectric.setupActivity(DownloadedActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.lv_downloaded);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("快乐恰恰", ((Map<?, ?>) list.getAdapter().getItem(0)).get("videoname"));

		View second = list.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		float y = second.getTop() + second.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadVideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(file("恰恰入门").getPath(), play.getStringExtra("videourl"));

		// 向左滑动第一行，露出删除按钮
		View row = list.getChildAt(0);
		y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
		View remove = row.findViewById(R.id.bt_remove);
		assertTrue(remove.getWidth() > 0);
		assertEquals(remove.getWidth(), row.getScrollX());
		assertTrue(shadowOf(activity).peekNextStartedActivity() == null);

		remove.performClick();
		assertEquals(0, row.getScrollX());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(file("快乐恰恰").exists());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "download", "videoname='快乐恰恰'", null));
	}
}
