/*
 * Lays out one child per adapter item in a single row and moves the row sideways by shifting every
 * child left by offsetX. A GestureDetector, fed from dispatchTouchEvent, turns drags into
 * scrollRowTo calls, flings into a Scroller that flingTask polls about every 16 ms, and taps into
 * performItemClick. Each offset change is clamped to 0..maxOffset(), which sums the children's
 * measured widths, so it is only meaningful after measuring. Any adapter change rebuilds all
 * children through fillItems.
 */
package com.app.skzq.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * An AdapterView that lays its items out in one row and scrolls them sideways (drag and fling).
 * A tap on an item reports it to the OnItemClickListener. It makes a view for every item, so it
 * suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** How far the row is scrolled to the left, in pixels. */
	private int offsetX;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	/**
	 * Both a change and an invalidation rebuild every child; offsetX is kept and re-clamped in the
	 * next onLayout.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	private final Runnable flingTask = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the fling ends, so the task stops
			// rescheduling itself; onDown also removes it.
			if (scroller.computeScrollOffset()) {
				scrollRowTo(scroller.getCurrX());
				postDelayed(this, 16);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(flingTask);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a scrolling parent from taking the gesture once a drag begins. distanceX
				// is the old position minus the new one, so dragging left raises offsetX and
				// brings later items into view.
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollRowTo(offsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling (negative velocityX) must raise
				// offsetX; the scroller is bounded to 0..maxOffset().
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
				post(flingTask);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child's index is used as the adapter position; this holds because
						// fillItems adds one child per item, in adapter order, with none skipped.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		offsetX = 0;
		fillItems();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Replaces the children by one view per adapter item. */
	private void fillItems() {
		// The InLayout variants skip a layout request per view; the single requestLayout below
		// covers them all. Views are never recycled, since convertView is always null.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Wrap width and match height: measureItem then gives the item its content
					// width and the full inner height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Under an UNSPECIFIED height, 0 lets each item take its natural height; otherwise
			// items are bounded by the inner height.
			measureItem(child, heightMode == MeasureSpec.UNSPECIFIED ? 0
					: heightSize - getPaddingTop() - getPaddingBottom());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	/** Measures an item: its own width, and at most the given height (0: any height). */
	private void measureItem(View child, int maxHeight) {
		LayoutParams params = child.getLayoutParams();
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (maxHeight <= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (params.height == LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			measureItem(getChildAt(i), innerHeight);
		}
		// Re-clamps after a size or data change: a 300 px row in a view 400 px wide has maxOffset
		// 0, so the row snaps back to the left edge.
		offsetX = Math.max(0, Math.min(offsetX, maxOffset()));
		layoutItems();
	}

	private void layoutItems() {
		int x = getPaddingLeft() - offsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** How far the row can scroll: the part of it that does not fit. */
	private int maxOffset() {
		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			rowWidth += getChildAt(i).getMeasuredWidth();
		}
		// Items of 120, 150 and 200 px in a view with 300 px inner width make a 470 px row, so the
		// limit is 170.
		return Math.max(0, rowWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void scrollRowTo(int x) {
		int newOffset = Math.max(0, Math.min(x, maxOffset()));
		if (newOffset != offsetX) {
			offsetX = newOffset;
			layoutItems();
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		// The detector sees every event before the children do, so a drag that starts on a child
		// still scrolls the row; the event counts as handled if either side consumed it.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
