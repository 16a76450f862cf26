package com.app.skzq.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A wheel picker: shows a few items of a {@link WheelViewAdapter} one above the other with the
 * current item in the middle between two lines. Dragging or flinging turns the wheel; when it
 * stops it settles on the item nearest the middle, which becomes the current item.
 */
public class WheelView extends View {

	/** Time the wheel takes to settle on an item. */
	private static final int SETTLE_DURATION = 300;
	/** How many items the wheel shows at once (its height). */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;

	/** Height of one item, the tallest of those shown. */
	private int itemHeight;
	/** How far the items are moved down from their places, less than one item either way. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean settling;
	private int lastScrollY;

	/** Indexes and views of the items around the current one. */
	private final List<Integer> itemIndexes = new ArrayList<Integer>();
	private final List<View> itemViews = new ArrayList<View>();
	/** Parent handed to the adapter; the item views are drawn by the wheel, not added to it. */
	private final LinearLayout itemsParent;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// The Scroller gives absolute positions, so each run moves the wheel by the change
			// since the last run.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
				if (scrollingOffset == 0
						&& (currentItem == 0 && delta > 0 || currentItem == itemsCount() - 1 && delta < 0)) {
					// A fling that reached the first or last item stops there.
					scroller.forceFinished(true);
					more = false;
				}
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, 16);
			} else if (!settling) {
				settle();
			} else {
				// The settle ends with the item in the middle. The offset is forced to 0 so no
				// leftover pixels remain.
				scrollingOffset = 0;
				invalidate();
				isScrollingPerformed = false;
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopScrollTask();
				// Once the wheel is touched, the parent may not take the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				isScrollingPerformed = true;
				// distanceY is positive when the finger moves up. It is negated so the items move
				// with the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				isScrollingPerformed = true;
				lastScrollY = 0;
				// The fling has near-unlimited bounds. The wheel's ends are kept by doScroll() and
				// the stop in scrollTask.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
						Integer.MAX_VALUE / 2);
				// Marks this as a fling, so scrollTask settles the wheel when it ends.
				settling = false;
				post(scrollTask);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes an item the current one; an index outside the items is ignored. */
	public void setCurrentItem(int index) {
		// A running fling or settle is stopped so it cannot move the wheel away from the new item.
		stopScrollTask();
		scrollingOffset = 0;
		isScrollingPerformed = false;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The item shown at a position, -1 where there is none. */
	private int itemIndex(int position) {
		// There is no wrapping: positions past either end give -1 and show the empty item.
		return position >= 0 && position < itemsCount() ? position : -1;
	}

	private void changeCurrentItem(int index) {
		int item = itemIndex(index);
		// Listeners are told nothing when the index is invalid or unchanged.
		if (item < 0 || item == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = item;
		// The items are rebuilt around the new item before the listeners hear of the change.
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/** Rebuilds the shown items after a change of the adapter or its data. */
	private void invalidateWheel() {
		buildItems();
		requestLayout();
		invalidate();
	}

	/** Gets from the adapter the views of the items shown around the current one. */
	private void buildItems() {
		itemIndexes.clear();
		itemViews.clear();
		itemHeight = 0;
		if (viewAdapter == null) {
			return;
		}
		// With 5 visible items, half is 3, so items current-3..current+3 are built. That is one
		// more on each side than shown, so an item sliding in during a scroll already exists.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int position = currentItem - half; position <= currentItem + half; position++) {
			int index = itemIndex(position);
			View view = index >= 0 ? viewAdapter.getItem(index, null, itemsParent)
					: viewAdapter.getEmptyItem(null, itemsParent);
			// A null view is skipped. itemIndexes keeps each view's real position, so the others
			// still draw in their own rows.
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// Measured without limits to find the tallest item, which sets the height of every
				// row.
				itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
				itemIndexes.add(position);
				itemViews.add(view);
			}
		}
		layoutItems();
	}

	/** Sizes the item views to the wheel's inner width and the item height. */
	private void layoutItems() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0. onLayout() sizes the items later.
		if (width <= 0) {
			return;
		}
		for (View view : itemViews) {
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			// Every view is laid out at 0,0. onDraw() moves each one to its row.
			view.layout(0, 0, width, itemHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemViews.isEmpty()) {
			buildItems();
		}
		int maxWidth = 0;
		for (View view : itemViews) {
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
		}
		int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// The height is five rows: a 40px item with no padding gives 200.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutItems();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight == 0) {
			return;
		}
		// Top of the middle row: with a height of 200 and items 40 tall, this is 80, and the lines
		// are drawn at 80 and 120.
		int centerTop = (getHeight() - itemHeight) / 2;
		for (int i = 0; i < itemViews.size(); i++) {
			canvas.save();
			canvas.translate(getPaddingLeft(),
					centerTop + (itemIndexes.get(i) - currentItem) * itemHeight + scrollingOffset);
			itemViews.get(i).draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel takes the touch and ignores it.
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A drag settles on release only when no fling is running, since the fling's task settles
		// by itself.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& isScrollingPerformed && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (down when positive); every whole item passed changes the
	 * current item. The wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero. An offset of 95 with 40px items gives 2 rows, so
		// the item two above becomes current and 15 is left over.
		int rows = scrollingOffset / itemHeight;
		int position = currentItem - rows;
		int count = itemsCount();
		// The row count is clamped so the current item stays within the first and last item.
		if (position < 0) {
			rows = currentItem;
			position = 0;
		} else if (position >= count) {
			rows = currentItem - count + 1;
			position = count - 1;
		}
		int offset = scrollingOffset - rows * itemHeight;
		// No part-row offset is allowed past the first or last item.
		if ((position == 0 && offset > 0) || (position == count - 1 && offset < 0)) {
			offset = 0;
		}
		changeCurrentItem(position);
		scrollingOffset = offset;
		invalidate();
	}

	/** Turns the wheel to the item nearest the middle. */
	private void settle() {
		int target = 0;
		// With 40px items, an offset of 25 turns on to the next item, 15px more. An offset of 15
		// turns back to 0.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target = scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		settling = true;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, SETTLE_DURATION);
		// The old task is removed first, so only one task runs.
		removeCallbacks(scrollTask);
		post(scrollTask);
	}

	private void stopScrollTask() {
		scroller.forceFinished(true);
		removeCallbacks(scrollTask);
	}
}
