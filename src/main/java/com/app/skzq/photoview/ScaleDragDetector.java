package com.app.skzq.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * GestureDetector on the platform's ScaleGestureDetector: a pinch reports onScale, a move of the
 * fingers (their average point) outside a pinch reports onDrag. It reports no flings.
 */
public class ScaleDragDetector implements GestureDetector {
	private final ScaleGestureDetector scaleDetector;
	private OnGestureListener listener;
	private float lastX;
	private float lastY;

	public ScaleDragDetector(Context context) {
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						listener.onScale(detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		// A finger lifted in ACTION_POINTER_UP is still in the event: leave it out.
		int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i != skip) {
				sumX += ev.getX(i);
				sumY += ev.getY(i);
				count++;
			}
		}
		if (count == 0) {
			return true;
		}
		float x = sumX / count;
		float y = sumY / count;
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isScaling()) {
			listener.onDrag(x - lastX, y - lastY);
		}
		lastX = x;
		lastY = y;
		return true;
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}
}
