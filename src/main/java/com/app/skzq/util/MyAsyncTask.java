/*
 * Decodes the image file at the given path off the main thread and sets it on the given ImageView
 * when done.
 */
package com.app.skzq.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class MyAsyncTask extends AsyncTask<ImageView, Void, Bitmap> {

	private String path;
	private ImageView imageView;

	public MyAsyncTask(String path, ImageView imageView) {
		super();
		this.path = path;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		return BitmapUtils
				.decodeSampledBitmapFromFd(path, 80, 80); // 按80x80采样解码图片
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null decode result leaves the view's current image in place.
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}

}
