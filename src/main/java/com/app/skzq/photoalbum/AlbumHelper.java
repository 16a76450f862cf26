/*
 * Walks the external MediaStore image rows, newest-modified first, and groups them by the folder
 * of each file's path. The LinkedHashMap keeps folders in first-seen order, so a folder's place
 * follows its newest picture, and items are appended in the same newest-first order.
 */
package com.app.skzq.photoalbum;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's pictures from MediaStore into one ImageBucket per folder, newest picture
 * first; the folders come in the order of their newest picture.
 */
public class AlbumHelper {

	public static List<ImageBucket> getImagesBucketList(ContentResolver cr) {
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] projection = { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null,
				null, Media.DATE_MODIFIED + " desc");
		// query may return null; the result is then an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
				// Rows without a file path are skipped and counted in no folder.
				if (path == null) {
					continue;
				}
				// Grouping is by parent directory, not display name, so two folders with the same
				// name stay apart.
				String dir = new File(path).getParent();
				ImageBucket bucket = buckets.get(dir);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(cursor
							.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(dir, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(cursor.getColumnIndex(Media._ID));
				item.sourcePath = path;
				bucket.imageList.add(item);
				// Kept in step with imageList's size.
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
