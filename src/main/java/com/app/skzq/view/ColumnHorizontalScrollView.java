package com.app.skzq.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The home screen's channel tab strip. It scrolls the tab row sideways and shows the left shade
 * only when there are tabs hidden to the left, the right shade only when there are tabs hidden
 * to the right.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private Activity activity;
	private int screenWidth;
	/** The row of tabs inside this view. */
	private View content;
	private ImageView shadeLeft;
	private ImageView shadeRight;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hands over the views the strip looks after.
	 * @param activity the screen holding the strip
	 * @param screenWidth the screen width, used as the visible width until the strip is laid out
	 * @param content the row of tabs
	 * @param shadeLeft shown while tabs are hidden on the left
	 * @param shadeRight shown while tabs are hidden on the right
	 * @param more the "more channels" button beside the strip
	 * @param column the strip itself
	 */
	public void setParam(Activity activity, int screenWidth, View content, ImageView shadeLeft,
			ImageView shadeRight, ImageView more, View column) {
		this.activity = activity;
		this.screenWidth = screenWidth;
		this.content = content;
		this.shadeLeft = shadeLeft;
		this.shadeRight = shadeRight;
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		// Layout and scroll callbacks can arrive before setParam() or after the screen starts
		// finishing. They do nothing then.
		if (activity == null || activity.isFinishing() || content == null) {
			return;
		}
		// Before the first layout the width is 0, so the screen width is used. With a 480 screen
		// and an 800 wide row, the right shade shows at once.
		int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
		int x = getScrollX();
		setShown(shadeLeft, x > 0);
		// The right shade shows while the row's end lies past the visible end. With a row 800
		// wide, 480 visible and scrolled 320, 800 is not less than 800, so it hides.
		setShown(shadeRight, x + visibleWidth < content.getWidth());
	}

	private static void setShown(View v, boolean shown) {
		int visibility = shown ? View.VISIBLE : View.GONE;
		// Null shades are skipped, and visibility is set only when it changes. This runs on every
		// layout and scroll.
		if (v != null && v.getVisibility() != visibility) {
			v.setVisibility(visibility);
		}
	}
}
