/*
 * Exercises the search screen: entering a keyword through the IME search action, the hot-search
 * and history grids, the clear button, and history rows stored in searchrecord. open sets the
 * activity and results fields that every helper uses, so it must run first; it also waits until
 * the hot-search grid has an adapter. awaitResults treats a new adapter object on the results list
 * as the sign that a search has finished.
 */
package com.rentenia.squaredance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenia.db.DBHelper;
import com.rentenia.squaredance.ui.SearchActivity;
import com.rentenia.squaredance.ui.VideoPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public Host host = new Host();

	private Activity activity;
	private ListView results;

	private Activity open() throws Exception {
		activity = Robolectric.setupActivity(SearchActivity.class);
		results = (ListView) activity.findViewById(R.id.lv_search_list);
		final GridView hot = (GridView) activity.findViewById(R.id.gv_hot_search);
		Host.waitFor(() -> hot.getAdapter() != null);
		return activity;
	}

	// 等新的搜索结果出来，返回结果的标题
	private List<String> awaitResults(final ListAdapter before) throws Exception {
		// A search counts as finished only when the adapter object differs from before, so each
		// search must install a new adapter. Passing null accepts the first adapter that appears.
		Host.waitFor(() -> results.getAdapter() != null && results.getAdapter() != before);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			// Rows are built with getView, so the titles are read as they are displayed rather
			// than from the data items.
			View row = results.getAdapter().getView(i, null, results);
			titles.add(((TextView) row.findViewById(R.id.tv_classification_list)).getText().toString());
		}
		// relativeLayout4 holds the results and must be VISIBLE after any search.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout4).getVisibility());
		return titles;
	}

	private List<String> history() {
		// The cancel button brings back the history grid, whose items are read through their
		// keyword entries.
		activity.findViewById(R.id.btn_cancel).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.gv_search_keyword);
		List<String> keywords = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			keywords.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("keyword"));
		}
		return keywords;
	}

	private void imeSearch(String keyword) {
		EditText et = (EditText) activity.findViewById(R.id.et_search_keyword);
		et.setText(keyword);
		// IME_ACTION_SEARCH goes to the field's editor action listener, just as the keyboard's
		// search key would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchByKeywordHotSearchAndHistory() throws Exception {
		open();
		GridView hot = (GridView) activity.findViewById(R.id.gv_hot_search);
		assertEquals(5, hot.getAdapter().getCount());
		// An empty keyword produces only a toast and no search.
		imeSearch("");
		assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());

		imeSearch("恰恰");
		// Four titles contain 恰恰, and they are expected in this order.
		assertEquals(Arrays.asList("恰恰入门", "快乐恰恰", "情人恰恰", "恰恰组合"), awaitResults(null));
		// Position 1 is 快乐恰恰, whose videoid is 1042.
		results.performItemClick(null, 1, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1042, play.getIntExtra("videoid", 0));
		assertEquals("快乐恰恰", play.getStringExtra("videoname"));

		activity.findViewById(R.id.btn_keyword_clear).performClick();
		assertEquals("", HomeTest.text(activity, R.id.et_search_keyword));

		assertEquals(Arrays.asList("恰恰"), history());
		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout4).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout3).getVisibility());

		ListAdapter before = results.getAdapter();
		hot.performItemClick(null, 1, 0);// 健身操
		assertEquals(Arrays.asList("健身操第一套", "健身操第二套"), awaitResults(before));
		// A search started from the hot grid is recorded too, so history now holds two keywords.
		assertEquals(2, history().size());

		GridView recorded = (GridView) activity.findViewById(R.id.gv_search_keyword);
		// The position of 恰恰 is looked up rather than fixed. Clicking it must search again with
		// four results and refill the text field.
		int i = history().indexOf("恰恰");
		before = results.getAdapter();
		recorded.performItemClick(null, i, 0);
		assertEquals(4, awaitResults(before).size());
		assertEquals("恰恰", HomeTest.text(activity, R.id.et_search_keyword));

		// &是关键字的一部分，没有标题同时含有两个词
		before = results.getAdapter();
		imeSearch("恰恰&水兵舞");
		assertEquals(Arrays.asList(), awaitResults(before));
	}

	@Test
	public void historyListsTheSixNewestKeywordsOnce() throws Exception {
		// Seven keywords, k1 to k7, with updatetime seconds 01 to 07, so k7 is the newest.
		for (int i = 1; i <= 7; i++) {
			ContentValues values = new ContentValues();
			values.put("keyword", "k" + i);
			values.put("updatetime", "2020/01/01 00:00:0" + i);
			DBHelper.getDB(RuntimeEnvironment.getApplication()).insert("searchrecord", null, values);
		}
		open();
		imeSearch("k3");
		awaitResults(null);
		// Searching k3 again moves it to the front without a duplicate. Only six keywords are
		// listed, so k1 drops out.
		assertEquals(Arrays.asList("k3", "k7", "k6", "k5", "k4", "k2"), history());
	}
}
