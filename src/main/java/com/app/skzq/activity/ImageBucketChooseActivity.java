/*
 * One screen that switches, by visibility, between the folder list and one folder's picture grid.
 * The selected list is kept across folder changes and is reset only by init. init runs on creation
 * and again on each new intent, and each time it rereads the extras and the folders from the
 * content resolver. Done does not return an activity result: it appends the selection to the
 * static list of the calling screen.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.photoalbum.AlbumHelper;
import com.app.skzq.photoalbum.ImageBucket;
import com.app.skzq.photoalbum.ImageItem;
import com.zalterio.user.album.CommonAdapter;
import com.zalterio.user.album.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: the phone's picture folders, then the pictures of one folder, ticked up to the
 * "can_add_image_size" extra. Done appends the ticked pictures to ReleaseActivity.mDataList or
 * ReplyActivity.mDataList (extra "from" = "release" or "reply"), sets that screen's isOutScreen
 * so it redraws its slots, and goes back to it.
 */
public class ImageBucketChooseActivity extends CommonActivity implements View.OnClickListener {
	private ListView list_lv;
	private GridView grid_gv;

	private List<ImageBucket> buckets;
	/**
	 * Holds the same ImageItem objects that are ticked through isSelected; the grid click keeps
	 * the flag and this list in step.
	 */
	private List<ImageItem> selected = new ArrayList<ImageItem>();
	private String from;
	private int canAddSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the commonTitle_ fields are used only after
		// super.onCreate has run.
		setContentView(R.layout.activity_imagebucket);
		super.onCreate(savedInstanceState);
		list_lv = (ListView) findViewById(R.id.imageBucket_list_lv);
		grid_gv = (GridView) findViewById(R.id.imageBucket_grid_gv);
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		// The back arrow steps back as the back key does (see onBackPressed).
		commonTitle_back_iv.setOnClickListener(this);
		commonTitle_right_tv.setOnClickListener(this);
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match buckets because the list adapter is built over that same list in
				// init.
				showBucket(buckets.get(position));
			}
		});
		grid_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the current grid adapter, that is, the folder opened last by
				// showBucket.
				ImageItem item = (ImageItem) parent.getItemAtPosition(position);
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item);
				} else if (selected.size() >= canAddSize) {
					Toast.makeText(ImageBucketChooseActivity.this,
							"最多选择" + canAddSize + "张图片", Toast.LENGTH_SHORT).show();
					return;
				} else {
					item.isSelected = true;
					selected.add(item);
				}
				((CommonAdapter<?>) grid_gv.getAdapter()).notifyDataSetChanged();
				showCount();
			}
		});
		init();
	}

	/**
	 * The caller brings this screen forward (FLAG_ACTIVITY_REORDER_TO_FRONT) with new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, init would read the extras of the first intent again.
		setIntent(intent);
		init();
	}

	private void init() {
		from = getIntent().getStringExtra("from");
		canAddSize = getIntent().getIntExtra("can_add_image_size", 0);
		// Any earlier selection is dropped, because the calling screen sends a new limit.
		selected.clear();
		buckets = AlbumHelper.getImagesBucketList(getContentResolver());
		list_lv.setAdapter(new CommonAdapter<ImageBucket>(this, buckets, R.layout.item_bucket) {
			@Override
			public void convert(ViewHolder helper, ImageBucket item) {
				((ImageView) helper.getView(R.id.itemBucket_cover_iv)).setImageDrawable(null);
				helper.setImageByUrl(R.id.itemBucket_cover_iv, item.imageList.get(0).sourcePath);
				((TextView) helper.getView(R.id.itemBucket_name_tv)).setText(
						item.bucketName + "(" + item.count + ")");
			}
		});
		// Always starts from the folder list, even when this screen is brought forward while a
		// folder is open.
		showList();
		showCount();
	}

	private void showList() {
		commonTitle_title_tv.setText("相册");
		grid_gv.setVisibility(View.GONE);
		list_lv.setVisibility(View.VISIBLE);
	}

	private void showBucket(ImageBucket bucket) {
		commonTitle_title_tv.setText(bucket.bucketName);
		grid_gv.setAdapter(new CommonAdapter<ImageItem>(this, bucket.imageList,
				R.layout.grid_item_album) {
			@Override
			public void convert(ViewHolder helper, ImageItem item) {
				// The placeholder is set first, so a recycled cell shows it instead of an old
				// picture while the new one loads.
				helper.setImageResource(R.id.id_item_image, R.drawable.album_pictures_no);
				helper.setImageByUrl(R.id.id_item_image, item.sourcePath);
				helper.setImageResource(R.id.id_item_select, R.drawable.album_pictures_selected);
				// The tick is shown or hidden on every bind, because recycled cells would
				// otherwise keep the previous item's state.
				helper.getView(R.id.id_item_select).setVisibility(
						item.isSelected ? View.VISIBLE : View.GONE);
			}
		});
		list_lv.setVisibility(View.GONE);
		grid_gv.setVisibility(View.VISIBLE);
	}

	private void showCount() {
		// For example, two pictures ticked with a limit of 9 shows "完成(2/9)".
		commonTitle_right_tv.setText("完成(" + selected.size() + "/" + canAddSize + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonTitle_back_iv:
			onBackPressed();
			break;
		case R.id.commonTitle_right_tv:
			// With nothing ticked, Done only closes the screen and leaves the other screen's list
			// and flag untouched.
			if (!selected.isEmpty()) {
				// Any other value of "from", including a missing one, goes to ReleaseActivity.
				if ("reply".equals(from)) {
					ReplyActivity.mDataList.addAll(selected);
					ReplyActivity.isOutScreen = true;
				} else {
					ReleaseActivity.mDataList.addAll(selected);
					ReleaseActivity.isOutScreen = true;
				}
			}
			// The other screen learns of the new pictures through its static isOutScreen flag, not
			// through an activity result.
			finish();
			break;
		}
	}

	/**
	 * Back from a folder's pictures goes to the folder list; back from the list leaves without
	 * adding anything.
	 */
	@Override
	public void onBackPressed() {
		// Grid visibility tells which of the two views is showing.
		if (grid_gv.getVisibility() == View.VISIBLE) {
			showList();
		} else {
			super.onBackPressed();
		}
	}
}
