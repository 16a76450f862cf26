package com.app.skzq.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * [翻牌动画] Turns a card once round its vertical axis through the given centre (in the view's
 * pixels), in 600 ms, and ends as it started, so the card's new picture shows when it faces front
 * again. reverse turns it the other way.
 */
public class CardRotateAnimation extends Animation {
	private static final long DURATION = 600;

	private float centerX;
	private float centerY;
	private boolean reverse;
	private Camera camera;

	public CardRotateAnimation(float centerX, float centerY, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 360 * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(reverse ? -degrees : degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
