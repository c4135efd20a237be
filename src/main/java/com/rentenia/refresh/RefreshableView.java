/*
 * A pull-to-refresh container with only a header: it sits hidden above the scrollable content by a
 * negative top margin, follows a downward drag at half speed, and on a release past its height
 * stays open, swaps the arrow for a progress view and notifies the listener. finishRefresh hides
 * the header again, restores the arrow and stamps the refresh time; until it is called, new pulls
 * are ignored.
 */
package com.rentenia.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenia.squaredance.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新：内容在顶部时向下拉出头部，松开后通知刷新
 * 第二个子控件是可滚动的内容（ScrollView）
 */
public class RefreshableView extends LinearLayout {
	private View header;
	private View indicator, progress;
	private TextView refreshHint, refreshTime;
	/**
	 * 60 dp in pixels: both the header height and the distance a release must exceed to refresh.
	 */
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean refreshing = false;
	private RefreshListener refreshListener;

	public interface RefreshListener {
		public void onRefresh(RefreshableView view);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(
				R.layout.refresh_top_item, this, false);
		indicator = header.findViewById(R.id.indicator);
		progress = header.findViewById(R.id.progress);
		refreshHint = (TextView) header.findViewById(R.id.refresh_hint);
		refreshTime = (TextView) header.findViewById(R.id.refresh_time);
		refreshHint.setText(R.string.pull_to_refresh);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addView(header, 0, new LayoutParams(LayoutParams.FILL_PARENT,
				headerHeight));
		setHeaderTop(-headerHeight);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * The header's top margin alone places it and, since the header is the first child, moves the
	 * content by the same amount.
	 */
	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	// 内容是否已滚到顶部
	private boolean atTop() {
		// Index 1 is the content, because the header was inserted at index 0 before the XML
		// children were added.
		return getChildAt(1).getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Takes the gesture only for a downward drag beyond the touch slop while the content
			// shows its top and no refresh is running.
			return !refreshing && ev.getY() - downY > touchSlop && atTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int distance = (int) (ev.getY() - downY) / 2;// 拉动距离减半，手感更重
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && distance > 0) {
				// For a half distance of 100 pixels and a 90-pixel header the margin becomes 10
				// and the hint switches to release.
				setHeaderTop(distance - headerHeight);
				refreshHint.setText(distance > headerHeight ? R.string.release_to_refresh
						: R.string.pull_to_refresh);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				// Same threshold as the hint, so the text shown during the drag matches what the
				// release does.
				if (distance > headerHeight) {
					refreshing = true;
					setHeaderTop(0);
					refreshHint.setText(R.string.refreshing);
					indicator.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					if (refreshListener != null) {
						refreshListener.onRefresh(this);
					}
				} else {
					setHeaderTop(-headerHeight);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void finishRefresh() {
		refreshing = false;
		setHeaderTop(-headerHeight);
		indicator.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		refreshHint.setText(R.string.pull_to_refresh);
		// Records the completion time as month-day hour:minute in the default locale and time
		// zone.
		refreshTime.setText(new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date()));
	}
}
