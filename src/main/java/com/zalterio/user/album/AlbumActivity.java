package com.zalterio.user.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.photoalbum.AlbumHelper;
import com.app.skzq.photoalbum.ImageBucket;
import com.app.skzq.photoalbum.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: picks one picture of the phone (or a new photo from the camera tile) and returns its full
 * path as the String extra "checkedImgPaths" with result code 101. The grid shows one folder at a
 * time; the bar at the bottom switches folders.
 */
public class AlbumActivity extends Activity implements View.OnClickListener {
	/** 返回结果码, with the picture path in "checkedImgPaths" **/
	private static final int RESULT_CHECKED = 101;
	/** ImgAdapter starts the camera with this request code **/
	static final int REQUEST_CAMERA = 1;

	private GridView grid_gv;
	private TextView folder_tv;
	private List<ImageBucket> buckets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// The selection is static in ImgAdapter: start each pick empty.
		ImgAdapter.mSelectedImage.clear();

		grid_gv = (GridView) findViewById(R.id.album_grid_gv);
		folder_tv = (TextView) findViewById(R.id.album_folder_tv);
		findViewById(R.id.album_back_iv).setOnClickListener(this);
		findViewById(R.id.album_ok_tv).setOnClickListener(this);
		folder_tv.setOnClickListener(this);

		buckets = AlbumHelper.getImagesBucketList(getContentResolver());
		showBucket(0);
	}

	/**
	 * Shows the folder at this index, after the camera tile (a null item). With no pictures at
	 * all only the camera tile is shown, saving into the camera folder.
	 */
	private void showBucket(int index) {
		List<String> names = new ArrayList<String>();
		names.add(null);
		String dirPath;
		// An index past the end, including 0 when the phone has no buckets, falls through to the
		// camera folder.
		if (index < buckets.size()) {
			ImageBucket bucket = buckets.get(index);
			// ImgAdapter gets bare file names plus this one folder, so every picture in a bucket
			// must sit in the folder of its first one. A bucket must also hold at least one
			// picture, or get(0) throws.
			dirPath = new File(bucket.imageList.get(0).sourcePath).getParent();
			for (ImageItem item : bucket.imageList) {
				names.add(new File(item.sourcePath).getName());
			}
			folder_tv.setText(bucket.bucketName + "(" + bucket.count + ")");
		} else {
			File cameraDir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM), "Camera");
			// This makes sure the camera has a folder to save into, even on a phone with no
			// pictures. The result is ignored, so a folder that already exists is fine.
			cameraDir.mkdirs();
			dirPath = cameraDir.getPath();
			folder_tv.setText(cameraDir.getName());
		}
		grid_gv.setAdapter(new ImgAdapter(this, names, R.layout.grid_item_album,
				dirPath));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_back_iv:
			finish();
			break;
		case R.id.album_ok_tv:
			if (ImgAdapter.mSelectedImage.isEmpty()) {
				Toast.makeText(this, "请选择一张图片", Toast.LENGTH_SHORT).show();
			} else {
				// Only the first selected path is returned, however many are ticked.
				returnPicture(ImgAdapter.mSelectedImage.get(0));
			}
			break;
		case R.id.album_folder_tv:
			// The folder list only opens when there is more than one bucket to switch between.
			if (buckets.size() > 1) {
				String[] names = new String[buckets.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = buckets.get(i).bucketName + "(" + buckets.get(i).count + ")";
				}
				new AlertDialog.Builder(this).setItems(names,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showBucket(which);
							}
						}).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera wrote the photo to ImgAdapter.camraImg.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// A cancelled capture does not match RESULT_OK, so it leaves the album open with no
			// result.
			returnPicture(ImgAdapter.camraImg);
		}
	}

	private void returnPicture(String path) {
		Intent intent = new Intent();
		intent.putExtra("checkedImgPaths", path);
		// Callers check for 101, not RESULT_OK. The tests hand back 101 with "checkedImgPaths" as
		// well.
		setResult(RESULT_CHECKED, intent);
		finish();
	}
}
