package com.app.skzq.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {
	/**
	 * [按尺寸采样解码图片] Decodes the picture file at path through its file descriptor, sampled down by
	 * a power of two while both sides stay at least the requested size. Null if the file can't be
	 * read or decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth,
			int reqHeight) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
			int inSampleSize = 1;
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
