/*
 * Checks that each listed screen shows its offline layout and hides its content layout when there
 * is no active network. The @Before step clears the network before each test, and assertShown then
 * looks up both views on an activity that has just been set up.
 */
package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.rentenia.squaredance.ui.ClassificationActivity;
import com.rentenia.squaredance.ui.ClassificationDetailActivity;
import com.rentenia.squaredance.ui.LoadingActivity;
import com.rentenia.squaredance.ui.RecommendActivity;
import com.rentenia.squaredance.ui.RenteniaAppActivity;
import com.rentenia.squaredance.ui.SearchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 没有网络时各界面显示无网络的布局
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	/**
	 * JUnit applies this Host rule around every test in the class.
	 */
	@Rule
	public Host host = new Host();

	@Before
	public void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo makes getActiveNetworkInfo return null for every activity the
		// test creates afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static void assertShown(Activity activity, int offline, int page) {
		assertEquals(View.VISIBLE, activity.findViewById(offline).getVisibility());
		// A page id of 0 means the screen has no content view to check, so only the offline view
		// must be VISIBLE.
		if (page != 0) {
			assertEquals(View.GONE, activity.findViewById(page).getVisibility());
		}
	}

	@Test
	public void screensShowTheOfflineLayout() {
		assertShown(Robolectric.setupActivity(RecommendActivity.class), R.id.relativeLayout4,
				R.id.relativeLayout3);
		assertShown(Robolectric.setupActivity(ClassificationActivity.class), R.id.relativeLayout3,
				R.id.relativeLayout2);
		// ClassificationDetailActivity is the only screen here started with an extra: a classid,
		// 102 in this test.
		Intent detail = new Intent().putExtra("classid", 102);
		assertShown(Robolectric.buildActivity(ClassificationDetailActivity.class, detail).setup().get(),
				R.id.relativeLayout3, R.id.relativeLayout2);
		assertShown(Robolectric.setupActivity(SearchActivity.class), R.id.relativeLayout6,
				R.id.relativeLayout2);
		assertShown(Robolectric.setupActivity(LoadingActivity.class), R.id.relativeLayout3, R.id.ll_list);
		// RenteniaAppActivity passes 0, so only its offline layout is checked.
		assertShown(Robolectric.setupActivity(RenteniaAppActivity.class), R.id.relativeLayout3, 0);
	}
}
