package com.app.skzq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout around one scrollable view (its child in the layout) that adds a header
 * above it and a footer below it. Pulling down while the content is at its top shows the header
 * and, once the header is fully out, asks the {@link OnHeaderRefreshListener} to refresh; pulling
 * up while the content is at its end does the same with the footer and the
 * {@link OnFooterRefreshListener}. The header or footer stays out until
 * {@link #onHeaderRefreshComplete()} / {@link #onFooterRefreshComplete()}.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;

	private final TextView header_tv;
	private final TextView footer_tv;
	private final int headerHeight;
	private final int touchSlop;
	private int state = IDLE;
	private int lastY;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Both bars are 60dp tall. Pulling half a finger's way past this height arms the refresh.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		// A vertical move smaller than this stays with the child, so taps and small drags still
		// reach it.
		touchSlop = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
		header_tv = makeBar(context);
		footer_tv = makeBar(context);
	}

	private TextView makeBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.DKGRAY);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// The negative top margin hides the header above the layout. Since the layout is vertical,
		// changing it moves the content and footer too.
		headerParams.topMargin = -headerHeight;
		// The header goes before the inflated child and the footer after it, so the content is
		// child 1.
		addView(header_tv, 0, headerParams);
		addView(footer_tv, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		resetBars();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	/** Hides the header after a refresh. */
	public void onHeaderRefreshComplete() {
		// Either completion resets both bars and the state, whichever one was shown.
		resetBars();
	}

	/** Hides the footer after loading more. */
	public void onFooterRefreshComplete() {
		resetBars();
	}

	private void resetBars() {
		state = IDLE;
		header_tv.setText("下拉刷新");
		footer_tv.setText("上拉加载更多");
		setHeaderTop(-headerHeight);
	}

	/** Moves the header's top, and with it the content and the footer. */
	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header_tv.getLayoutParams();
		if (params != null && params.topMargin != top) {
			params.topMargin = top;
			header_tv.setLayoutParams(params);
		}
	}

	/** The scrollable view between header and footer. */
	private View content() {
		// This needs the header, the content and the footer. Before onFinishInflate() there is no
		// content, and a missing content counts as both at top and at bottom.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	private boolean contentAtTop() {
		View content = content();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at its top, as does one whose first item is shown with its
			// top not below the padding.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return content == null || !content.canScrollVertically(-1);
	}

	private boolean contentAtBottom() {
		View content = content();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		return content == null || !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull or refresh has begun, nothing is decided again until resetBars().
			if (state != IDLE) {
				break;
			}
			int dy = y - lastY;
			if (dy > touchSlop && onHeaderRefreshListener != null && contentAtTop()) {
				state = PULL_DOWN;
				// The pull distance counts from the point of takeover, not from the first touch.
				lastY = y;
				return true;
			}
			if (dy < -touchSlop && onFooterRefreshListener != null && contentAtBottom()) {
				state = PULL_UP;
				lastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == IDLE) {
			// Reached when no child took the touch: watch it for a pull as well.
			return onInterceptTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
		}
		if (state == REFRESHING) {
			// While refreshing, touches are not handled.
			return false;
		}
		int dy = (int) event.getRawY() - lastY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (state == PULL_DOWN) {
				// Half the finger's way, so the header follows a little slower than the finger.
				setHeaderTop(-headerHeight + Math.max(0, dy / 2));
				// With a 60px header, a 120px finger pull brings the header fully out and switches
				// the text.
				header_tv.setText(dy / 2 >= headerHeight ? "松开刷新" : "下拉刷新");
			} else {
				// Pulling up moves the header's top above its hidden place, which lifts the
				// content and brings the footer in. min(0) keeps it from going down.
				setHeaderTop(-headerHeight + Math.min(0, dy / 2));
				footer_tv.setText(-dy / 2 >= headerHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a lift of the finger after a full pull refreshes. A cancel always resets.
			if (state == PULL_DOWN && dy / 2 >= headerHeight && event.getAction() == MotionEvent.ACTION_UP) {
				headerRefreshing();
			} else if (state == PULL_UP && -dy / 2 >= headerHeight
					&& event.getAction() == MotionEvent.ACTION_UP) {
				footerRefreshing();
			} else {
				resetBars();
			}
			return true;
		}
		return true;
	}

	private void headerRefreshing() {
		state = REFRESHING;
		// Top 0 keeps the header fully shown until onHeaderRefreshComplete(). PULL_DOWN is only
		// entered with a listener set.
		setHeaderTop(0);
		header_tv.setText("正在刷新...");
		onHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		state = REFRESHING;
		// This lifts everything one bar height above rest, so the footer below the content stays
		// in view until onFooterRefreshComplete().
		setHeaderTop(-2 * headerHeight);
		footer_tv.setText("正在加载...");
		onFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * Told when the header is pulled out far enough and let go.
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * Told when the footer is pulled out far enough and let go.
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
