/*
 * Hosts five child screens as tabs and switches between them from a row of radio buttons rather
 * than the tab host's own indicators. onCreate hides the title bar and loads the layout.
 * tabhostInit then registers one tab per screen, each keyed by a string tag, and wires the
 * buttons. The click listener maps each button id back to one of those tags, so the tag strings
 * and the id array must stay in step with the tab specs.
 */
package com.rentenia.squaredance.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.rentenia.squaredance.R;

public class MyTabActivity extends TabActivity {
	private TabHost tabhost;
	private RadioButton radioButton[] = new RadioButton[5];
	/**
	 * Runs parallel to radioButton and to the tab order: index 0 is the first tab and index 4 the
	 * last.
	 */
	private int[] radioButtonId = new int[] { R.id.tab_item_1, R.id.tab_item_2,
			R.id.tab_item_3, R.id.tab_item_4, R.id.tab_item_5 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.mytab);
		tabhostInit();
	}

	public void tabhostInit() {
		tabhost = getTabHost();
		TabSpec recommendspec = tabhost.newTabSpec("RecommendActivity")
				.setIndicator("RecommendActivity")
				.setContent(new Intent(this, RecommendActivity.class));
		TabSpec classificationspec = tabhost
				.newTabSpec("ClassificationActivity")
				.setIndicator("ClassificationActivity")
				.setContent(new Intent(this, ClassificationActivity.class));
		TabSpec searchspec = tabhost.newTabSpec("SearchActivity")
				.setIndicator("SearchActivity")
				.setContent(new Intent(this, SearchActivity.class));
		TabSpec downloadspec = tabhost.newTabSpec("DownloadTabActivity")
				.setIndicator("DownloadTabActivity")
				.setContent(new Intent(this, DownloadTabActivity.class));
		TabSpec personalspec = tabhost.newTabSpec("PersonalActivity")
				.setIndicator("PersonalActivity")
				.setContent(new Intent(this, PersonalActivity.class));
		tabhost.addTab(recommendspec);
		tabhost.addTab(classificationspec);
		tabhost.addTab(searchspec);
		tabhost.addTab(downloadspec);
		tabhost.addTab(personalspec);
		// Depends on radioButton and radioButtonId having the same length; both hold five entries.
		for (int i = 0; i < radioButton.length; i++) {
			radioButton[i] = (RadioButton) findViewById(radioButtonId[i]);
			radioButton[i].setOnClickListener(onClickListener);
		}
		tabhost.setCurrentTabByTag("RecommendActivity");// 设置当前显示的标签页
		// Checks the first button by hand so the button row matches the tab selected just above.
		radioButton[0].setChecked(true); // 把第一个选项卡设置为默认场景
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Each branch passes the same tag that was given to newTabSpec. An id outside the five
			// leaves the current tab unchanged.
			if (id == R.id.tab_item_1) {
				tabhost.setCurrentTabByTag("RecommendActivity");
			} else if (id == R.id.tab_item_2) {
				tabhost.setCurrentTabByTag("ClassificationActivity");
			} else if (id == R.id.tab_item_3) {
				tabhost.setCurrentTabByTag("SearchActivity");
			}else if (id == R.id.tab_item_4) {
				tabhost.setCurrentTabByTag("DownloadTabActivity");
			}else if (id == R.id.tab_item_5) {
				tabhost.setCurrentTabByTag("PersonalActivity");
			}
			// 设置当前显示的标签页
		}
	};
}
