package com.app.skzq.activity;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.app.skzq.R;
import com.app.skzq.photoview.GestureDetector;
import com.app.skzq.photoview.OnGestureListener;
import com.app.skzq.photoview.ScaleDragDetector;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图: shows the picture at the "imgurl" extra (an http address) full screen; pinch to zoom,
 * drag to move.
 */
public class ZoomImgActivity extends Activity implements OnGestureListener {
	private ImageView zoomImg_iv;
	private GestureDetector detector;
	private Matrix matrix = new Matrix();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoomimg);
		zoomImg_iv = (ImageView) findViewById(R.id.zoomImg_iv);
		// The picture loads asynchronously, so gestures can come before it is shown.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgurl"), zoomImg_iv);

		detector = new ScaleDragDetector(this);
		detector.setOnGestureListener(this);
		zoomImg_iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	/**
	 * The picture is shown fitted to the screen; the first gesture takes over that fit as the
	 * starting matrix. False while the picture has not arrived.
	 */
	private boolean startMatrix() {
		// Gestures before the picture arrives are ignored.
		if (zoomImg_iv.getDrawable() == null) {
			return false;
		}
		// Only the first gesture copies the fit matrix. The copy happens before switching to
		// MATRIX so the picture doesn't jump; later gestures build on matrix.
		if (zoomImg_iv.getScaleType() != ScaleType.MATRIX) {
			matrix.set(zoomImg_iv.getImageMatrix());
			zoomImg_iv.setScaleType(ScaleType.MATRIX);
		}
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (startMatrix()) {
			// The move is in screen pixels, applied after the current scale.
			matrix.postTranslate(dx, dy);
			zoomImg_iv.setImageMatrix(matrix);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// ScaleDragDetector reports no flings.
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		if (startMatrix()) {
			// The focus point stays in place. For example, factor 1.5 at (100, 200) grows the
			// picture around that screen point.
			matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			zoomImg_iv.setImageMatrix(matrix);
		}
	}
}
