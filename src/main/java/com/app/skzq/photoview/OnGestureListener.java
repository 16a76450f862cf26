/*
 * Callbacks a GestureDetector calls for drag, fling and scale gestures.
 */
package com.app.skzq.photoview;

public interface OnGestureListener {
    void onDrag(float dx, float dy);
    void onFling(float startX, float startY, float velocityX, float velocityY);
    void onScale(float scaleFactor, float focusX, float focusY);
}
