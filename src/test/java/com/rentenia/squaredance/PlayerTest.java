/*
 * Drives the video player screens under Robolectric and checks stream selection, play and share
 * records, likes, comment badges, controls, resuming, downloads and the unreachable-server case.
 * play and awaitTitle start VideoPlayActivity and return only once the title shows and the shadow
 * MediaPlayer is STARTED. mediaPlayer reaches the activity's private player field by reflection,
 * and count reads rows by videoname from the app database. checkControls serves both the streamed
 * and the downloaded player; its suffix picks the matching view ids.
 */
package com.rentenia.squaredance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentenia.db.DBHelper;
import com.rentenia.squaredance.ui.ContentActivity;
import com.rentenia.squaredance.ui.DownloadVideoPlayActivity;
import com.rentenia.squaredance.ui.VideoPlayActivity;
import com.rentenia.squaredance.utils.APIConnection;
import com.rentenia.squaredance.utils.Player;

import example.videosite.VideoSiteServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Expected stream URL prefix: the data source must be this prefix plus sd, the video id and
	 * .mp4, so id 1021 gives sd1021.mp4.
	 */
	static final String STREAM = "http://video.videosite.example/pomoho_video/";

	@Rule
	public Host host = new Host();

	/**
	 * Passes the four extras the player reads for a video. videoimgurl and videourl are empty, so
	 * the tests check the resolved stream through the player's data source.
	 */
	static Activity play(int videoid, String name) throws Exception {
		Intent start = new Intent().putExtra("videoid", videoid).putExtra("videoname", name)
				.putExtra("videoimgurl", "").putExtra("videourl", "");
		return awaitTitle(Robolectric.buildActivity(VideoPlayActivity.class, start).setup().get(), name);
	}

	private static Activity awaitTitle(final Activity activity, final String name) throws Exception {
		// Waits for both the title text and a STARTED player, so callers can inspect playback
		// state as soon as this returns.
		Host.waitFor(() -> name.equals(HomeTest.text(activity, R.id.tv_title))
				&& shadowOf(mediaPlayer(activity)).getState() == State.STARTED);
		return activity;
	}

	static MediaPlayer mediaPlayer(Activity activity) throws Exception {
		// getDeclaredField only searches the runtime class itself. Each activity passed in must
		// therefore declare its own field named player, holding a Player.
		Field field = activity.getClass().getDeclaredField("player");
		field.setAccessible(true);
		return ((Player) field.get(activity)).mediaPlayer;
	}

	private static TextView badge(Activity activity, int target) {
		// The count badge is taken to be the second child of the button's parent layout. A layout
		// change that moves it breaks this lookup.
		return (TextView) ((ViewGroup) activity.findViewById(target).getParent()).getChildAt(1);
	}

	/**
	 * Counts the rows of the table whose videoname matches. The name is a bound argument, so names
	 * need no escaping.
	 */
	static long count(String table, String videoname) {
		return DatabaseUtils.queryNumEntries(DBHelper.getDB(RuntimeEnvironment.getApplication()),
				table, "videoname=?", new String[] { videoname });
	}

	// 暂停/播放、全屏、拖动进度、点击画面显示控制栏3秒
	private static void checkControls(Activity activity, String suffix) throws Exception {
		// Ids are read by reflection on R.id, so fields such as btnPause and btnPause2 must exist.
		// A missing one throws NoSuchFieldException.
		int id = R.id.class.getField("btnPause" + suffix).getInt(null);
		MediaPlayer mp = mediaPlayer(activity);
		activity.findViewById(id).performClick();
		assertEquals(State.PAUSED, shadowOf(mp).getState());
		int play = R.id.class.getField("btnPlay" + suffix).getInt(null);
		assertEquals(View.VISIBLE, activity.findViewById(play).getVisibility());
		activity.findViewById(play).performClick();
		assertEquals(State.STARTED, shadowOf(mp).getState());

		View full = activity.findViewById(R.id.class.getField("btnScreenFull" + suffix).getInt(null));
		full.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ViewGroup.LayoutParams surface = activity.findViewById(
				R.id.class.getField("surfaceView" + suffix).getInt(null)).getLayoutParams();
		assertTrue(surface.width > surface.height);// 横屏的画面宽大于高
		// relativeLayout3 is GONE in full screen and VISIBLE again once back in portrait.
		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout3).getVisibility());
		full.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout3).getVisibility());

		SeekBar seek = (SeekBar) activity.findViewById(R.id.class.getField("skbProgress" + suffix).getInt(null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));// 进度条跟着播放走
		// Progress is the position as a percent of 60000 ms, using integer division. After 6
		// seconds, 6000 * 100 / 60000 = 10, which is the minimum the next line requires.
		assertEquals(mp.getCurrentPosition() * 100 / 60000, seek.getProgress());
		assertTrue(seek.getProgress() >= 10);
		// This simulates a drag to 50 and a release. 50 percent of 60000 ms is 30000, so once the
		// looper runs, the position must be at least 30000 and below 31000.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mp.getCurrentPosition() >= 30000 && mp.getCurrentPosition() < 31000);

		final View control = activity.findViewById(R.id.class.getField("rl_control" + suffix).getInt(null));
		activity.findViewById(R.id.class.getField("rl_surfaceView" + suffix).getInt(null)).performClick();
		assertEquals(View.VISIBLE, control.getVisibility());
		// After a tap the control bar must be VISIBLE, then turn INVISIBLE (not GONE) with no
		// further input.
		Host.waitFor(() -> control.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void playsTheResolvedStreamAndListsRelatedVideos() throws Exception {
		APIConnection api = new APIConnection();
		// The test posts 100 likes and 2 comments straight to the actions endpoint before opening
		// the video. The like badge must then read 99+ rather than 100, and the comment badge must
		// read 2.
		for (int i = 0; i < 100; i++) {
			api.get("m.interface.videosite.example/Interfaces/actions.ashx?actiontype=1&objid=1021");
		}
		for (int i = 0; i < 2; i++) {
			api.get("m.interface.videosite.example/Interfaces/actions.ashx?actiontype=5&objid=1021&uid=1&nickname=a&userimgurl=&content=hi");
		}
		final Activity activity = play(1021, "健身操第一套");
		assertEquals(DataSource.toDataSource(STREAM + "sd1021.mp4"),
				shadowOf(mediaPlayer(activity)).getDataSource());
		assertEquals(View.GONE, activity.findViewById(R.id.loadprogress).getVisibility());
		// Opening the video adds exactly one playrecord row.
		assertEquals(1, count("playrecord", "健身操第一套"));
		Host.waitFor(() -> "99+".equals(badge(activity, R.id.btn_dianzan).getText().toString()));
		assertEquals("2", badge(activity, R.id.btn_content).getText().toString());
		assertEquals(View.VISIBLE, badge(activity, R.id.btn_content).getVisibility());

		checkControls(activity, "");

		final ListView related = (ListView) activity.findViewById(R.id.lv_related_video);
		// The related list is filled later, so the test waits for an adapter. Three related items
		// are expected for video 1021.
		Host.waitFor(() -> related.getAdapter() != null);
		assertEquals(3, related.getAdapter().getCount());
		// Clicking the first related item with a null view must start video 1022 and finish this
		// player.
		related.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(1022, next.getIntExtra("videoid", 0));
		assertEquals("健身操第二套", next.getStringExtra("videoname"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void comingBackResumesAtTheSavedPlace() throws Exception {
		// Unlike play, this intent leaves out videoimgurl and videourl.
		Intent start = new Intent().putExtra("videoid", 1034).putExtra("videoname", "新疆舞");
		ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(
				VideoPlayActivity.class, start).setup();
		final Activity activity = awaitTitle(controller.get(), "新疆舞");
		// The video plays for 5 seconds. pause and stop must leave the player PAUSED; restart and
		// resume must start it again within 100 ms of the same place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		controller.pause().stop();
		assertEquals(State.PAUSED, shadowOf(mediaPlayer(activity)).getState());
		controller.restart().resume();
		Host.waitFor(() -> shadowOf(mediaPlayer(activity)).getState() == State.STARTED);
		int position = mediaPlayer(activity).getCurrentPosition();
		assertTrue(position >= 5000 && position < 5100);
	}

	@Test
	public void playRecordKeepsOneRowPerVideo() throws Exception {
		play(1031, "草原之夜");
		// Playing the same video a second time must still leave only one playrecord row.
		play(1031, "草原之夜");
		assertEquals(1, count("playrecord", "草原之夜"));
	}

	@Test
	public void likeIsCountedOnce() throws Exception {
		final Activity activity = play(1032, "康定情歌");
		// With no likes yet the badge is hidden. The first click toasts success and shows 1; the
		// second toasts that the video was already liked and adds no zan row.
		assertEquals(View.GONE, badge(activity, R.id.btn_dianzan).getVisibility());
		activity.findViewById(R.id.btn_dianzan).performClick();
		assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> "1".equals(badge(activity, R.id.btn_dianzan).getText().toString()));
		assertEquals(1, count("zan", "康定情歌"));
		activity.findViewById(R.id.btn_dianzan).performClick();
		assertEquals("您已点过赞！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("zan", "康定情歌"));
	}

	@Test
	public void linkOpensTheVideoOfItsId() throws Exception {
		// An ACTION_VIEW link carries only the id query parameter. The title 采茶舞 and the stream
		// for 1033 must both come from that id.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.video.example/play?id=1033"));
		Activity activity = awaitTitle(Robolectric.buildActivity(VideoPlayActivity.class, link)
				.setup().get(), "采茶舞");
		assertEquals(DataSource.toDataSource(STREAM + "sd1033.mp4"),
				shadowOf(mediaPlayer(activity)).getDataSource());
		// The comment button must open ContentActivity with the same video id.
		activity.findViewById(R.id.btn_content).performClick();
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(1033, comments.getIntExtra("videoid", 0));
	}

	@Test
	public void shareOpensTheChooserAndIsRecorded() throws Exception {
		Activity activity = play(1041, "恰恰入门");
		activity.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("恰恰入门", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the video name followed directly by the link built from its id 1041.
		assertEquals("恰恰入门http://m.video.example/m/1041_ly=appshare",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, count("sharerecord", "恰恰入门"));
	}

	@Test
	public void downloadStartsOnceAndLeavesTheServersBytes() throws Exception {
		Intent start = new Intent().putExtra("videoid", 1051).putExtra("videoname", "水兵舞基本步");
		// Only create() runs here, so the click below happens before the video is loaded.
		ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(
				VideoPlayActivity.class, start).create();
		// 视频还没载入时点下载：不加记录，也不说已加入；载入后能下载
		controller.get().findViewById(R.id.btn_download).performClick();
		assertEquals(0, count("download", "水兵舞基本步"));
		assertNull(ShadowToast.getTextOfLatestToast());
		// These are the lifecycle steps that setup() would run after create(), here driven one by
		// one.
		final Activity activity = awaitTitle(controller.start().postCreate(null).resume().visible()
				.get(), "水兵舞基本步");
		activity.findViewById(R.id.btn_download).performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		// Right after the click, the row is in state Loading and holds the resolved stream URL.
		// The test then waits for a row in state downloaded.
		Cursor c = DBHelper.getDB(activity).rawQuery("SELECT state, videourl FROM download", null);
		c.moveToNext();
		assertEquals("Loading", c.getString(0));
		assertEquals(STREAM + "sd1051.mp4", c.getString(1));
		c.close();
		Host.waitFor(() -> DatabaseUtils.longForQuery(DBHelper.getDB(activity),
				"SELECT count(*) FROM download WHERE state='downloaded'", null) == 1);
		File file = new File(Environment.getExternalStorageDirectory(), "rentenia_square/水兵舞基本步.mp4");
		// The saved file must equal the bytes streamBytes gives for sd1051 at 60000 + 1051 * 37 =
		// 98887 bytes.
		assertArrayEquals(VideoSiteServer.streamBytes("sd1051", 60000 + 1051 * 37),
				Files.readAllBytes(file.toPath()));
		// A second click on a video already in the download table only shows a toast.
		activity.findViewById(R.id.btn_download).performClick();
		assertEquals("此视频已下载或者正在下载中...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadedFilePlaysWithControls() throws Exception {
		// The file is created empty; only its path is checked, as the player's data source.
		File file = new File(Environment.getExternalStorageDirectory(), "rentenia_square/恰恰组合.mp4");
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		Intent start = new Intent().putExtra("videoid", 1044).putExtra("videoname", "恰恰组合")
				.putExtra("videourl", file.getPath());
		ActivityController<DownloadVideoPlayActivity> controller = Robolectric.buildActivity(
				DownloadVideoPlayActivity.class, start).setup();
		final Activity activity = controller.get();
		Host.waitFor(() -> shadowOf(mediaPlayer(activity)).getState() == State.STARTED);
		assertEquals(DataSource.toDataSource(file.getPath()),
				shadowOf(mediaPlayer(activity)).getDataSource());
		// The downloaded player gets the same control checks, using the view ids that end in 2.
		checkControls(activity, "2");

		// 离开后打开另一个视频，从头播放
		controller.pause().stop();
		// The second player, opened on another file, must start below 1000 ms rather than at the
		// place the first player reached.
		File another = new File(file.getParentFile(), "情人恰恰.mp4");
		new FileOutputStream(another).close();
		final Activity other = Robolectric.buildActivity(DownloadVideoPlayActivity.class,
				new Intent().putExtra("videoid", 1043).putExtra("videourl", another.getPath()))
				.setup().get();
		Host.waitFor(() -> shadowOf(mediaPlayer(other)).getState() == State.STARTED);
		assertTrue(mediaPlayer(other).getCurrentPosition() < 1000);
	}

	@Test
	public void anUnreachableServerLeavesThePlayerOpen() throws Exception {
		// Even with the server cut off, the player must open and leave its title empty.
		Host.cutOff();
		Activity activity = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent().putExtra("videoid", 1012).putExtra("videoname", "小苹果")).setup().get();
		Host.waitFor(() -> true);
		assertEquals("", HomeTest.text(activity, R.id.tv_title));
	}
}
