/*
 * Runs the app from its launcher tab activity and prints what the first screen shows, without
 * asserting anything. It prints the five tab labels and the current tag, then turns the current
 * tab's content intent into an activity class and builds it. After waiting for the fifth recommend
 * title and the focus title, it samples the focus title five times, three seconds apart. Finally
 * it prints each recommend section with its video names.
 */
package com.rentenia.squaredance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TabHost;

import com.rentenia.squaredance.ui.MyTabActivity;
import com.rentenia.squaredance.utils.JsonProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 启动示例，不是测试：README 的启动命令在 Robolectric 下运行它。
 * Host 完成设备这一边；从启动器 MyTabActivity 开始，打开当前标签页的界面，打印首页显示的内容。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Rule
	public Host host = new Host();

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TabActivity tabs = Robolectric.setupActivity(MyTabActivity.class);
		TabHost tabHost = tabs.getTabHost();
		String current = tabHost.getCurrentTabTag();
		StringBuilder labels = new StringBuilder();
		for (int id : new int[] { R.id.tab_item_1, R.id.tab_item_2, R.id.tab_item_3,
				R.id.tab_item_4, R.id.tab_item_5 }) {
			labels.append(HomeTest.text(tabs, id)).append(' ');
		}
		System.out.println("标签: " + labels + "| 当前: " + current);
		// The current tab's content intent names the activity class. Class.forName loads that
		// class so it can be built with the same intent, which is why the unchecked cast warning
		// is suppressed.
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(current)).getContentAsIntent();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName());
		final Activity home = Robolectric.buildActivity(screen, intent).setup().get();
		// Printing waits until both the last section title and the focus title are non-empty.
		Host.waitFor(() -> HomeTest.text(home, R.id.tv_recommend5).length() > 0
				&& HomeTest.text(home, R.id.tv_title).length() > 0);
		// 轮播每3秒换一张，直到三张都出现过
		Set<String> focus = new LinkedHashSet<String>();
		// Five samples taken 3 seconds apart cover 12 seconds, enough for three slides to come
		// round. The LinkedHashSet keeps each title once, in the order first seen.
		for (int i = 0; i < 5; i++) {
			focus.add(HomeTest.text(home, R.id.tv_title));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		System.out.println("焦点图: " + focus);
		int[] names = { R.id.tv_recommend1, R.id.tv_recommend2, R.id.tv_recommend3,
				R.id.tv_recommend4, R.id.tv_recommend5 };
		int[] grids = { R.id.gv_recommend1, R.id.gv_recommend2, R.id.gv_recommend3,
				R.id.gv_recommend4, R.id.gv_recommend5 };
		for (int i = 0; i < names.length; i++) {
			StringBuilder videos = new StringBuilder();
			GridView grid = (GridView) home.findViewById(grids[i]);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				// Each grid item is cast to JsonProxy.FocusPicture; an adapter holding another
				// type fails with ClassCastException.
				videos.append(j > 0 ? ", " : "").append(
						((JsonProxy.FocusPicture) grid.getAdapter().getItem(j)).getVideoname());
			}
			System.out.println(HomeTest.text(home, names[i]) + ": " + videos);
		}
	}
}
