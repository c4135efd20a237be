/*
 * Checks the play-record and share-record screens with the same steps. Twelve rows are written
 * straight into the table and the screen is opened. Its list must hold the ten rows with the
 * latest updatetime, newest first. Clicking a row must open VideoPlayActivity for that row, and
 * the back button must finish the screen.
 */
package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.rentenia.db.DBHelper;
import com.rentenia.squaredance.ui.PlayRecordActivity;
import com.rentenia.squaredance.ui.ShareRecordActivity;
import com.rentenia.squaredance.ui.VideoPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	@Rule
	public Host host = new Host();

	// 12条记录，列出最新的10条，点击播放，返回
	private void checkRecords(String table, Class<? extends Activity> screen, int list, int back) {
		for (int i = 1; i <= 12; i++) {
			ContentValues values = new ContentValues();
			values.put("videoid", 1000 + i);
			values.put("videoname", "v" + i);
			values.put("videoimgurl", "http://img.videosite.example/video/" + i + ".jpg");
			values.put("videourl", "u" + i);
			// The seconds run from 11 to 22 and always have two digits, so the order of the
			// strings is the order in time and v12 is the newest.
			values.put("updatetime", "2020/01/01 00:00:" + (10 + i));
			DBHelper.getDB(RuntimeEnvironment.getApplication()).insert(table, null, values);
		}
		Activity activity = Robolectric.setupActivity(screen);
		ListView records = (ListView) activity.findViewById(list);
		assertEquals(10, records.getAdapter().getCount());
		assertEquals("v12", ((Map<?, ?>) records.getAdapter().getItem(0)).get("videoname"));
		// The ten newest of the twelve are v12 down to v3, so v1 and v2 drop out.
		assertEquals("v3", ((Map<?, ?>) records.getAdapter().getItem(9)).get("videoname"));
		// Position 1 holds the second newest row, v11, whose videoid is 1011.
		records.performItemClick(null, 1, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1011, play.getIntExtra("videoid", 0));
		assertEquals("v11", play.getStringExtra("videoname"));
		activity.findViewById(back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playRecordListsTheTenLatest() {
		checkRecords("playrecord", PlayRecordActivity.class, R.id.lv_play_record, R.id.btn_playrecord_back);
	}

	@Test
	public void shareRecordListsTheTenLatest() {
		checkRecords("sharerecord", ShareRecordActivity.class, R.id.lv_share_record, R.id.btn_sharerecord_back);
	}
}
