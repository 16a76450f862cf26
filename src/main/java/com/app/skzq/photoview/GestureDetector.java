/*
 * Contract that takes touch events and reports drag, fling and scale gestures.
 */
package com.app.skzq.photoview;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);
    boolean isScaling();
    void setOnGestureListener(OnGestureListener listener);
}
