/*
 * A vertical layout that adds a header above and a footer below its scrollable content and turns
 * drags into refresh requests. One value moves both, the header's top margin: minus the header
 * height hides both, zero shows the header, and minus twice the height shifts the column up by a
 * further header height to uncover the footer. Interception decides whether a drag pulls from the
 * top or the bottom; onTouchEvent follows the finger at half speed and, on a release past the
 * header height, locks into refreshing and calls the listener until the matching complete method
 * resets it.
 */
package com.rentenia.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenia.squaredance.R;

/**
 * 在顶部下拉刷新，在底部上拉加载更多
 * 第二个子控件是可滚动的内容（ScrollView）
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Which edge the current drag is pulling; reset on every down event and after release.
	 */
	private static final int NONE = 0, HEADER = 1, FOOTER = 2;
	private View header, footer;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private int pull = NONE;
	private boolean refreshing = false;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 density-independent pixels, used as the height of both header and footer and as the
		// release threshold.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header,
				this, false);
		addView(header, 0, new LayoutParams(LayoutParams.FILL_PARENT,
				headerHeight));
		// A negative top margin equal to its height keeps the header just above the visible area.
		setHeaderTop(-headerHeight);
		show(header, R.string.pull_to_refresh_pull_label, false);
	}

	/**
	 * The footer is added here rather than in the constructor so it lands after the children
	 * inflated from XML, leaving the content at index 1 and the footer last.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footer = LayoutInflater.from(getContext()).inflate(
				R.layout.refresh_footer, this, false);
		addView(footer, new LayoutParams(LayoutParams.FILL_PARENT,
				headerHeight));
		show(footer, R.string.pull_to_refresh_footer_pull_label, false);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	// 头部的上边距决定露出头部还是尾部
	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	// 头部或尾部的箭头、进度和文字（头部与尾部的控件次序相同）
	private void show(View v, int label, boolean busy) {
		ViewGroup g = (ViewGroup) v;
		// Relies on both layouts having arrow, progress and label as their first three children;
		// busy swaps the arrow for the progress view.
		g.getChildAt(0).setVisibility(busy ? View.GONE : View.VISIBLE);
		g.getChildAt(1).setVisibility(busy ? View.VISIBLE : View.GONE);
		((TextView) g.getChildAt(2)).setText(label);
	}

	private boolean atTop() {
		View content = getChildAt(1);
		// Reads scrollY of the content view itself, which suits views that scroll their own
		// children, such as a ScrollView.
		return content.getScrollY() == 0;
	}

	private boolean atBottom() {
		View content = getChildAt(1);
		// Content with no children cannot scroll, so it counts as being at the bottom.
		if (!(content instanceof ViewGroup)
				|| ((ViewGroup) content).getChildCount() == 0) {
			return true;
		}
		View child = ((ViewGroup) content).getChildAt(0);
		// At the bottom when the scroll position plus the visible height reaches the inner child's
		// height: child 1500, view 800 and scrollY 700 give true.
		return child.getHeight() <= content.getScrollY() + content.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pull = NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = ev.getY() - downY;
			// The drag must pass the touch slop before the gesture is taken from the content, so
			// taps and small scrolls stay with the child.
			if (dy > touchSlop && atTop()) {
				pull = HEADER;
			} else if (dy < -touchSlop && atBottom()) {
				pull = FOOTER;
			}
			// Returning true diverts the rest of the gesture to onTouchEvent; a drag that meets
			// neither edge stays with the child.
			return pull != NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the finger travel, so the header moves at half speed: a 200-pixel drag moves it
		// 100.
		int distance = (int) (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (refreshing) {
				return true;
			}
			if (pull == NONE) {
				// Chooses a direction when the touch reached this view without interception, for
				// instance on an area the content does not cover.
				pull = distance > 0 && atTop() ? HEADER : distance < 0
						&& atBottom() ? FOOTER : NONE;
			}
			if (pull == HEADER && distance > 0) {
				setHeaderTop(distance - headerHeight);
				show(header, distance > headerHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label, false);
			} else if (pull == FOOTER && distance < 0) {
				// Same formula as for the header: a distance of -50 gives a margin of -50 minus
				// headerHeight, moving the column up as the finger moves up.
				setHeaderTop(distance - headerHeight);
				show(footer, -distance > headerHeight ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (refreshing) {
				return true;
			}
			// The release must exceed headerHeight in half-speed distance, that is a finger travel
			// over twice the header height; anything shorter snaps back.
			if (pull == HEADER && distance > headerHeight) {
				refreshing = true;
				setHeaderTop(0);
				show(header, R.string.pull_to_refresh_refreshing_label, true);
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (pull == FOOTER && -distance > headerHeight) {
				refreshing = true;
				// Shifts the column one header height beyond hidden so the footer stays in view
				// while more content loads.
				setHeaderTop(-2 * headerHeight);
				show(footer, R.string.pull_to_refresh_footer_refreshing_label, true);
				if (onFooterRefreshListener != null) {
					onFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				setHeaderTop(-headerHeight);
			}
			pull = NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Until this runs after a header refresh, refreshing stays true and new pulls are ignored.
	 */
	public void onHeaderRefreshComplete() {
		refreshing = false;
		setHeaderTop(-headerHeight);
		show(header, R.string.pull_to_refresh_pull_label, false);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		setHeaderTop(-headerHeight);
		show(footer, R.string.pull_to_refresh_footer_pull_label, false);
	}
}
