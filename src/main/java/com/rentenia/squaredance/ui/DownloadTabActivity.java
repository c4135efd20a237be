/*
 * Hosts two tabs, each showing a whole activity: the list of downloads in progress and the list of
 * finished ones. Two radio buttons in the layout serve as the tab controls; a click switches the
 * TabHost by tag, and the first tab is selected and its button checked at start.
 */
package com.rentenia.squaredance.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.rentenia.squaredance.R;

/**
 * 下载标签页：正在下载、已下载
 */
public class DownloadTabActivity extends TabActivity {
	private TabHost tabhost;
	private RadioButton tab_item_cache, tab_item_cached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_tabhost);
		tabhost = getTabHost();
		tabhost.addTab(tabhost.newTabSpec("LoadingActivity")
				.setIndicator("LoadingActivity")
				.setContent(new Intent(this, LoadingActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("DownloadedActivity")
				.setIndicator("DownloadedActivity")
				.setContent(new Intent(this, DownloadedActivity.class)));
		// Both buttons share one listener, which tells them apart by view id.
		tab_item_cache = (RadioButton) findViewById(R.id.tab_item_cache);
		tab_item_cached = (RadioButton) findViewById(R.id.tab_item_cached);
		tab_item_cache.setOnClickListener(onClickListener);
		tab_item_cached.setOnClickListener(onClickListener);
		// These tags must match the ones given to newTabSpec above.
		tabhost.setCurrentTabByTag("LoadingActivity");
		tab_item_cache.setChecked(true);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tab_item_cache) {
				tabhost.setCurrentTabByTag("LoadingActivity");
			} else {
				// Any view other than the first button selects the finished tab.
				tabhost.setCurrentTabByTag("DownloadedActivity");
			}
		}
	};
}
