/*
 * Queries the device media store for images in the bucket named Camera and keeps their file paths
 * in one static list. getImagePaths hands out that same list directly. loadImages clears and
 * refills it, so any caller holding the list sees the change.
 */
package com.app.skzq.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

	public static final String IMAGE_POSITION = "IMAGE_POSITION";
	public static final String IMAGE_COUNTS = "IMAGE_COUNTS";
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String IMAGE_ID = "IMAGE_ID";

	private static List<String> imagePaths = new ArrayList<String>();

	/** 获取相机文件夹中的图片路径 **/
	public static void loadImages(ContentResolver mContentResolver) {
		imagePaths.clear();
		// 需要查询的字段
		String projection[] = { Media._ID, Media.DATA, Media.ORIENTATION };
		// 指定条件
		String selection = "bucket_display_name = 'Camera'";
		// Sorting by _ID descending puts the most recently inserted images first.
		String order = Media._ID + " desc";
		StringBuilder sorder = new StringBuilder();
		sorder.append("image_id");
		sorder.append(" in ( ");
		// 查询sd卡上的图片
		Cursor cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI,
				projection, selection, null, order);
		// 如果能找到
		if (cursor.moveToFirst()) {
			do {
				// Only the DATA column, the file path, is read from each row.
				String imgPath = cursor.getString(cursor
						.getColumnIndex(Media.DATA));
				imagePaths.add(imgPath);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public static List<String> getImagePaths() {
		return imagePaths;
	}
}
