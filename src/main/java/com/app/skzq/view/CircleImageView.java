package com.app.skzq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its content area (used for avatars and
 * team logos). Whatever drawable or bitmap is set is clipped to that circle.
 */
public class CircleImageView extends ImageView {

	private final Path circlePath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		circlePath.reset();
		// The circle is centred in the content area with a radius of half the smaller side.
		// Content of 100x60 gives radius 30, and the longer side is left partly empty.
		circlePath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, Path.Direction.CW);
		// The clip is saved and restored, so it affects only this view's own drawing.
		canvas.save();
		canvas.clipPath(circlePath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
