/*
 * Checks the tab wiring of the launcher, download and personal screens. tabClass reads the intent
 * behind a tab spec through Robolectric shadows to find the class it launches. Each test sets up
 * an activity, checks the starting tag and the class for each tag, then clicks buttons and checks
 * the resulting tag or started activity. Unlike the other tests here, this class uses no Host
 * rule.
 */
package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import com.rentenia.squaredance.ui.ClassificationActivity;
import com.rentenia.squaredance.ui.DownloadTabActivity;
import com.rentenia.squaredance.ui.DownloadedActivity;
import com.rentenia.squaredance.ui.LoadingActivity;
import com.rentenia.squaredance.ui.MyTabActivity;
import com.rentenia.squaredance.ui.PersonalActivity;
import com.rentenia.squaredance.ui.PlayRecordActivity;
import com.rentenia.squaredance.ui.RecommendActivity;
import com.rentenia.squaredance.ui.RenteniaAppActivity;
import com.rentenia.squaredance.ui.SearchActivity;
import com.rentenia.squaredance.ui.ShareRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Returns the class name of the component in the content intent of the tab with this tag.
	 */
	private static String tabClass(TabHost host, String tag) {
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent()
				.getComponent().getClassName();
	}

	@Test
	public void launcherShowsFiveTabsSwitchedByTheRadioButtons() {
		TabActivity activity = Robolectric.setupActivity(MyTabActivity.class);
		TabHost host = activity.getTabHost();
		// RecommendActivity is the tab selected at start.
		assertEquals("RecommendActivity", host.getCurrentTabTag());
		assertEquals(RecommendActivity.class.getName(), tabClass(host, "RecommendActivity"));
		assertEquals(ClassificationActivity.class.getName(), tabClass(host, "ClassificationActivity"));
		assertEquals(DownloadTabActivity.class.getName(), tabClass(host, "DownloadTabActivity"));
		// The buttons are clicked in the order 2, 3, 4, 5, 1, so every click changes the tab and
		// the last one returns to the first tab.
		int[] buttons = { R.id.tab_item_2, R.id.tab_item_3, R.id.tab_item_4, R.id.tab_item_5, R.id.tab_item_1 };
		String[] tags = { "ClassificationActivity", "SearchActivity", "DownloadTabActivity",
				"PersonalActivity", "RecommendActivity" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], host.getCurrentTabTag());
		}
		assertEquals(SearchActivity.class.getName(), tabClass(host, "SearchActivity"));
		assertEquals(PersonalActivity.class.getName(), tabClass(host, "PersonalActivity"));
	}

	@Test
	public void downloadTabSwitchesBetweenDownloadingAndDownloaded() {
		TabActivity activity = Robolectric.setupActivity(DownloadTabActivity.class);
		TabHost host = activity.getTabHost();
		// LoadingActivity is the tab selected at start on the download screen.
		assertEquals("LoadingActivity", host.getCurrentTabTag());
		assertEquals(LoadingActivity.class.getName(), tabClass(host, "LoadingActivity"));
		assertEquals(DownloadedActivity.class.getName(), tabClass(host, "DownloadedActivity"));
		// tab_item_cached selects DownloadedActivity, and tab_item_cache switches back to
		// LoadingActivity.
		activity.findViewById(R.id.tab_item_cached).performClick();
		assertEquals("DownloadedActivity", host.getCurrentTabTag());
		activity.findViewById(R.id.tab_item_cache).performClick();
		assertEquals("LoadingActivity", host.getCurrentTabTag());
	}

	@Test
	public void personalEntriesOpenTheirScreens() {
		Activity activity = Robolectric.setupActivity(PersonalActivity.class);
		int[] entries = { R.id.ll_play_recode, R.id.ll_share_recode, R.id.ll_rentenia_app };
		Class<?>[] screens = { PlayRecordActivity.class, ShareRecordActivity.class,
				RenteniaAppActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each round of the loop sees
			// only the intent its own click started.
			activity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity()
					.getComponent().getClassName());
		}
	}
}
