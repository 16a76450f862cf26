/*
 * Binds each image file name in one directory to a grid cell and lets the user pick one, kept as a
 * full path in the static mSelectedImage list; clicks keep that list to at most one entry. A null
 * item stands for a camera cell that starts the camera and stores the output path in camraImg.
 * convert redraws each cell from the list, while lastImgCheck and lastImgBg remember the
 * highlighted cell so a new pick can undo its look.
 */
package com.zalterio.user.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.app.skzq.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ImgAdapter extends CommonAdapter<String> {
	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * 图片的路径
	 */
	private String mDirPath;
	/**
	 * Full path given to the camera as its output file, set each time the camera cell is tapped.
	 */
	public static String camraImg;
	/**
	 * Check mark and image of the cell last shown as selected; set by clicks and by convert when
	 * it redraws a selected cell.
	 */
	private ImageView lastImgCheck;
	private ImageView lastImgBg;
	private Context context;

	public ImgAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.context = context;
	}

	/**
	 * Resets the cell to placeholder and unselected marks first, so no earlier state of the
	 * holder's views carries over, then reapplies the selected look only if the cell's full path
	 * is in mSelectedImage.
	 */
	@Override
	@SuppressLint("NewApi")
	public void convert(final ViewHolder helper, final String item) {

		// 设置no_pic
		helper.setImageResource(R.id.id_item_image,
				R.drawable.album_pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.album_picture_unselected);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item == null) {
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					SimpleDateFormat timeStampFormat = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					// The timestamp runs from year to millisecond, giving skzq, 17 digits and
					// .jpg, so each capture gets its own name.
					String filename = "skzq" + timeStampFormat.format(new Date())
							+ ".jpg";

					camraImg = mDirPath + "/" + filename;
					// 指定调用相机拍照后照片的储存路径
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(mDirPath, filename)));
					((AlbumActivity) context).startActivityForResult(
							cameraIntent, AlbumActivity.REQUEST_CAMERA);
				} else {
					// 已经选择过该图片
					if (mSelectedImage.contains(mDirPath + "/" + item)) {
						mSelectedImage.remove(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.album_picture_unselected);
						mImageView.setColorFilter(null);
					}
					// 未选择该图片
					else {
						// Clearing before adding keeps a single selection, and the previous cell
						// loses its mark and overlay so only the new pick looks selected.
						mSelectedImage.clear();
						if (lastImgCheck != null && lastImgBg != null) {
							lastImgCheck.setVisibility(View.GONE);
							lastImgCheck
									.setImageResource(R.drawable.album_picture_unselected);
							lastImgBg.setColorFilter(null);
						}
						mSelectedImage.add(mDirPath + "/" + item);
						mSelect.setVisibility(View.VISIBLE);
						mSelect.setImageResource(R.drawable.album_pictures_selected);
						lastImgCheck = mSelect;
						// ARGB colour with alpha 0x77, about 47 percent black, dims the picked
						// image.
						mImageView.setColorFilter(Color.parseColor("#77000000"));
						lastImgBg = mImageView;
					}
				}
			}

		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item)) {
			lastImgCheck = mSelect;
			lastImgBg = mImageView;
			mSelect.setImageResource(R.drawable.album_pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

		mSelect.setVisibility(mSelectedImage.contains(mDirPath + "/" + item) ? View.VISIBLE : View.GONE);

		// A null item is the camera cell: no check mark, and a camera icon replaces the loaded
		// image.
		if (item == null) {
			mSelect.setVisibility(View.GONE);
			mImageView.setImageResource(R.drawable.camera_album);
		}
	}
}
