package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenia.squaredance.ui.ClassificationDetailActivity;
import com.rentenia.squaredance.ui.RecommendActivity;
import com.rentenia.squaredance.ui.VideoPlayActivity;

import example.videosite.VideoSiteServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public Host host = new Host();

	private ActivityController<RecommendActivity> controller;

	private Activity open() throws Exception {
		controller = Robolectric.buildActivity(RecommendActivity.class).setup();
		final Activity activity = controller.get();
		Host.waitFor(() -> text(activity, R.id.tv_recommend5).length() > 0
				&& text(activity, R.id.tv_title).length() > 0);
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void homePageShowsTheFocusCarouselAndFiveChannels() throws Exception {
		Activity activity = open();
		assertEquals("最炫民族风", text(activity, R.id.tv_title));
		assertEquals(activity.getResources().getColor(R.color.recommend_title),
				((ColorDrawable) activity.findViewById(R.id.tv_title).getBackground()).getColor());
		LinearLayout dot = (LinearLayout) activity.findViewById(R.id.dot);
		int shown = 0;
		for (int i = 0; i < dot.getChildCount(); i++) {
			shown += dot.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(3, shown);
		String[] channels = { "热门广场舞", "健身操", "民族舞", "恰恰", "水兵舞" };
		int[] names = { R.id.tv_recommend1, R.id.tv_recommend2, R.id.tv_recommend3,
				R.id.tv_recommend4, R.id.tv_recommend5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(channels[i], text(activity, names[i]));
		}
		GridView grid = (GridView) activity.findViewById(R.id.gv_recommend3);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_recommend3).getVisibility());

		// 每3秒换一张，到最后一张后回到第一张
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		String[] titles = { "最炫民族风", "健身操第一套", "草原之夜", "最炫民族风", "健身操第一套" };
		int[] items = { 1, 2, 3, 1, 2 };
		for (int i = 0; i < titles.length; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(items[i], pager.getCurrentItem());
			assertEquals(titles[i], text(activity, R.id.tv_title));
		}

		// 点击图片播放对应的视频（当前第2张，第1到3张都已载入）
		Set<String> played = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).performClick()) {
				Intent intent = next(activity, VideoPlayActivity.class);
				played.add(intent.getIntExtra("videoid", 0) + intent.getStringExtra("videoname"));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("1011最炫民族风", "1021健身操第一套", "1031草原之夜")),
				played);

		activity.findViewById(R.id.btn_recommend2).performClick();
		Intent more = next(activity, ClassificationDetailActivity.class);
		assertEquals(102, more.getIntExtra("classid", 0));
		assertEquals("健身操", more.getStringExtra("classname"));

		grid.performItemClick(null, 1, 0);
		Intent video = next(activity, VideoPlayActivity.class);
		assertEquals(1032, video.getIntExtra("videoid", 0));
		assertEquals("康定情歌", video.getStringExtra("videoname"));

		// 离开首页后轮播停下
		controller.pause().stop().destroy();
		int item = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(item, pager.getCurrentItem());
	}

	// 视频站替身的目录，改它得到较短的回答
	private JSONObject catalogue() throws Exception {
		Field server = Host.class.getDeclaredField("server");
		server.setAccessible(true);
		Field catalogue = VideoSiteServer.class.getDeclaredField("catalogue");
		catalogue.setAccessible(true);
		return (JSONObject) catalogue.get(server.get(host));
	}

	@Test
	public void shortAnswersLeaveTheRestOfThePage() throws Exception {
		JSONObject catalogue = catalogue();
		catalogue.getJSONArray("focus").remove(2);// 只有两张焦点图
		JSONArray videos = catalogue.getJSONArray("categories").getJSONObject(0).getJSONArray("videos");
		videos.remove(4);
		videos.remove(3);// 第一个频道只有三个视频
		final Activity activity = Robolectric.setupActivity(RecommendActivity.class);
		Host.waitFor(() -> text(activity, R.id.tv_recommend5).length() > 0);
		assertEquals(3, ((GridView) activity.findViewById(R.id.gv_recommend1)).getAdapter().getCount());
		assertEquals(4, ((GridView) activity.findViewById(R.id.gv_recommend2)).getAdapter().getCount());
		assertEquals("", text(activity, R.id.tv_title));
	}

	@Test
	public void anUnreachableServerLeavesThePageEmpty() throws Exception {
		Host.cutOff();
		Activity activity = Robolectric.setupActivity(RecommendActivity.class);
		Host.waitFor(() -> true);
		assertEquals("", text(activity, R.id.tv_recommend1));
		assertEquals("", text(activity, R.id.tv_title));
	}

	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100,
				(fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullingThePageDownRefreshesIt() throws Exception {
		Activity activity = open();
		View page = activity.findViewById(R.id.refresh_root);
		drag(page, 50, 90);// 拉得不够，不刷新
		assertEquals("下拉可以刷新", text(activity, R.id.refresh_hint));
		drag(page, 50, 400);
		assertEquals("正在刷新…", text(activity, R.id.refresh_hint));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("下拉刷新完毕", ShadowToast.getTextOfLatestToast());
		assertEquals("下拉可以刷新", text(activity, R.id.refresh_hint));
	}
}
