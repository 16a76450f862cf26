/*
 * Lets the user write a topic post with a title, body text, emoji tags and up to ten images, then
 * publishes it in two stages. Tapping the title-bar right label checks both text fields, and
 * postPost sends the post fields through getData as task 1. updateUI takes the reply; when images
 * were chosen, it starts a Timer task that uploads every image file to the returned image address
 * and passes the upload reply back through postHandler as what 33. The static mDataList holds the
 * chosen images, and initPicView redraws the ten thumbnail slots from it. isUploadPic, set while
 * the upload runs, makes both back paths show a wait message instead of closing.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.EmojiAdapter;
import com.app.skzq.bean.EmojiInfo;
import com.app.skzq.bean.PicListInfo;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.photoalbum.ImageItem;
import com.app.skzq.util.BulkUploadUtils;
import com.app.skzq.util.EmojiUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReleaseActivity extends CommonActivity {
	/**
	 * Launching intent, read by postPost for the postbarid and postbarname extras.
	 */
	Intent intent;

	EditText release_title = null;
	EditText text = null;
	RelativeLayout rl1 = null;
	ImageView choose_pic_bottom = null;
	ImageView choose_emoji_bottom = null;

	RelativeLayout rl2 = null;
	ImageView choose_pic = null;
	ImageView choose_emoji = null;
	HorizontalScrollView hscroll = null;
	GridView gridview = null;
	EmojiAdapter adapter = null;

	List<EmojiInfo> emojiData;
	/**
	 * Taken from the DATA object of a successful publish reply and sent as IMGADDRESS with the
	 * image upload.
	 */
	String imgAddress = "";

	/**
	 * rllist, piclist and deletelist are parallel lists, filled by initView in slot order 0 to 9,
	 * so index i means slot i in all three.
	 */
	List<RelativeLayout> rllist = new ArrayList<RelativeLayout>();
	List<ImageView> piclist = new ArrayList<ImageView>();
	List<ImageView> deletelist = new ArrayList<ImageView>();
	RelativeLayout pic_rl0, pic_rl1, pic_rl2, pic_rl3, pic_rl4, pic_rl5,
			pic_rl6, pic_rl7, pic_rl8, pic_rl9;
	ImageView pic0, pic1, pic2, pic3, pic4, pic5, pic6, pic7, pic8, pic9,
			delete0, delete1, delete2, delete3, delete4, delete5, delete6,
			delete7, delete8, delete9;

	List<TPost> tpData;
	public static List<PicListInfo> data;
	/**
	 * Created in onCreate on the UI thread, so the Toast and finish calls in handleMessage run
	 * there even though the upload reply comes from the Timer thread.
	 */
	Handler postHandler;
	private LoadingDialog dialog;
	/**
	 * True from the start of the image upload until postHandler receives its reply, whatever that
	 * reply says.
	 */
	boolean isUploadPic = false;

	/**
	 * Chosen images in slot order; its size decides the visible slots, the PHOTO count and the
	 * number of img placeholders in SUMMARY.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * When true, onResume rebuilds the thumbnail slots from mDataList.
	 */
	public static boolean isOutScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.release);
		super.onCreate(savedInstanceState);
		intent = getIntent();

		initView();

		release_title.setText("");
		text.setText("");

		// mDataList is static and can still hold images from an earlier instance; clearing it
		// before initPicView makes a new post start with only the empty add slot.
		mDataList.clear();
		initPicView();

		commonTitle_title_tv.setText("话题");
		commonTitle_right_tv.setText("发布");
		commonTitle_right_tv.setVisibility(View.VISIBLE);

		emojiData = new ArrayList<EmojiInfo>();
		tpData = new ArrayList<TPost>();
		// Pairs EmojiImgAddress[i] with EmojiName[i]; the loop runs to the length of the address
		// array, so the name array must be at least that long.
		for (int i = 0; i < EmojiUtil.EmojiImgAddress.length; i++) {
			EmojiInfo info = new EmojiInfo();
			info.setEmoji_draw(EmojiUtil.EmojiImgAddress[i]);
			info.setEmoji_tag(EmojiUtil.EmojiName[i]);

			emojiData.add(info);
		}

		adapter = new EmojiAdapter(this, emojiData);
		gridview.setAdapter(adapter);

		data = new ArrayList<PicListInfo>();

		// The picture icon shows the thumbnail strip and hides the emoji grid; the emoji icon
		// below does the reverse. Both make the bottom panel visible.
		choose_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl2.setVisibility(View.VISIBLE);
				hscroll.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
			}
		});

		choose_emoji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl2.setVisibility(View.VISIBLE);
				hscroll.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is appended at the end of the body, not at the cursor, and travels in
				// the text as plain characters.
				text.setText(text.getText().toString()
						+ emojiData.get(position).getEmoji_tag());
			}
		});

		commonTitle_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isEmpty lets a title or body made only of spaces pass.
				if (release_title.getText().toString().isEmpty()
						|| text.getText().toString().isEmpty()) {
					Toast.makeText(ReleaseActivity.this, "标题和内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ReleaseActivity.this, "正在发帖，请稍后",
							Toast.LENGTH_SHORT).show();
					postPost();
				}
			}
		});

		postHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only what 33, the image upload reply, is handled; other messages are ignored.
				if (msg.what == 33) {
					ReturnData rdata = JSON.parseObject(
							String.valueOf(msg.obj), ReturnData.class);
					isUploadPic = false;
					// On any code but "0001" the activity stays open, and since isUploadPic was
					// already cleared, back now closes it.
					if (rdata.getRETURN_CODE().equals("0001")) {
						dialog.dismiss();
						Toast.makeText(ReleaseActivity.this, "发帖成功",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(ReleaseActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the upload runs, the title-bar back icon only warns; it closes the
				// activity otherwise.
				if(isUploadPic){
					//刚点击了发帖，正在上传图片
					Toast.makeText(ReleaseActivity.this, "正在上传图片，请稍后",
							Toast.LENGTH_LONG).show();
				}else{
					finish();
				}
			}
		});
	}

	private void initView() {
		release_title = (EditText) this.findViewById(R.id.release_title);
		text = (EditText) this.findViewById(R.id.text);
		rl1 = (RelativeLayout) this.findViewById(R.id.rl1);
		choose_pic_bottom = (ImageView) this
				.findViewById(R.id.choose_pic_bottom);
		choose_emoji_bottom = (ImageView) this
				.findViewById(R.id.choose_emoji_bottom);
		rl2 = (RelativeLayout) this.findViewById(R.id.rl2);
		choose_pic = (ImageView) this.findViewById(R.id.choose_pic);
		choose_emoji = (ImageView) this.findViewById(R.id.choose_emoji);
		hscroll = (HorizontalScrollView) this.findViewById(R.id.hscroll);
		gridview = (GridView) this.findViewById(R.id.gridview);

		pic_rl0 = (RelativeLayout) this.findViewById(R.id.pic_rl0);
		pic_rl1 = (RelativeLayout) this.findViewById(R.id.pic_rl1);
		pic_rl2 = (RelativeLayout) this.findViewById(R.id.pic_rl2);
		pic_rl3 = (RelativeLayout) this.findViewById(R.id.pic_rl3);
		pic_rl4 = (RelativeLayout) this.findViewById(R.id.pic_rl4);
		pic_rl5 = (RelativeLayout) this.findViewById(R.id.pic_rl5);
		pic_rl6 = (RelativeLayout) this.findViewById(R.id.pic_rl6);
		pic_rl7 = (RelativeLayout) this.findViewById(R.id.pic_rl7);
		pic_rl8 = (RelativeLayout) this.findViewById(R.id.pic_rl8);
		pic_rl9 = (RelativeLayout) this.findViewById(R.id.pic_rl9);
		pic0 = (ImageView) this.findViewById(R.id.pic0);
		pic1 = (ImageView) this.findViewById(R.id.pic1);
		pic2 = (ImageView) this.findViewById(R.id.pic2);
		pic3 = (ImageView) this.findViewById(R.id.pic3);
		pic4 = (ImageView) this.findViewById(R.id.pic4);
		pic5 = (ImageView) this.findViewById(R.id.pic5);
		pic6 = (ImageView) this.findViewById(R.id.pic6);
		pic7 = (ImageView) this.findViewById(R.id.pic7);
		pic8 = (ImageView) this.findViewById(R.id.pic8);
		pic9 = (ImageView) this.findViewById(R.id.pic9);
		delete0 = (ImageView) this.findViewById(R.id.delete0);
		delete1 = (ImageView) this.findViewById(R.id.delete1);
		delete2 = (ImageView) this.findViewById(R.id.delete2);
		delete3 = (ImageView) this.findViewById(R.id.delete3);
		delete4 = (ImageView) this.findViewById(R.id.delete4);
		delete5 = (ImageView) this.findViewById(R.id.delete5);
		delete6 = (ImageView) this.findViewById(R.id.delete6);
		delete7 = (ImageView) this.findViewById(R.id.delete7);
		delete8 = (ImageView) this.findViewById(R.id.delete8);
		delete9 = (ImageView) this.findViewById(R.id.delete9);

		rllist.add(pic_rl0);
		rllist.add(pic_rl1);
		rllist.add(pic_rl2);
		rllist.add(pic_rl3);
		rllist.add(pic_rl4);
		rllist.add(pic_rl5);
		rllist.add(pic_rl6);
		rllist.add(pic_rl7);
		rllist.add(pic_rl8);
		rllist.add(pic_rl9);

		piclist.add(pic0);
		piclist.add(pic1);
		piclist.add(pic2);
		piclist.add(pic3);
		piclist.add(pic4);
		piclist.add(pic5);
		piclist.add(pic6);
		piclist.add(pic7);
		piclist.add(pic8);
		piclist.add(pic9);

		deletelist.add(delete0);
		deletelist.add(delete1);
		deletelist.add(delete2);
		deletelist.add(delete3);
		deletelist.add(delete4);
		deletelist.add(delete5);
		deletelist.add(delete6);
		deletelist.add(delete7);
		deletelist.add(delete8);
		deletelist.add(delete9);
	}

	/**
	 * Same panel switch as the choose_pic listener: picture strip shown, emoji grid hidden.
	 */
	public void picBottomClick(View v) {
		rl2.setVisibility(View.VISIBLE);
		hscroll.setVisibility(View.VISIBLE);
		gridview.setVisibility(View.GONE);
	}

	public void emojiBottomClick(View v) {
		rl2.setVisibility(View.VISIBLE);
		hscroll.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole bottom panel, strip and grid together.
	 */
	public void showBottomClick(View v) {
		rl2.setVisibility(View.GONE);
	}

	/**
	 * Resets all ten slots to the placeholder and hidden, then shows slots from mDataList. With 3
	 * images, slots 0 to 2 show thumbnails with delete icons, slot 3 shows as the add slot without
	 * a delete icon, and 4 to 9 stay hidden; with 0 images only slot 0 shows; with 10 all slots
	 * are filled and no add slot is shown.
	 */
	private void initPicView() {
		for (int i = 0; i < 10; i++) {
			piclist.get(i).setImageResource(R.drawable.picture_no_bg);
			deletelist.get(i).setVisibility(View.GONE);
			rllist.get(i).setVisibility(View.GONE);
		}

		if (mDataList.size() == 0) {
			rllist.get(0).setVisibility(View.VISIBLE);
			deletelist.get(0).setVisibility(View.GONE);
			for (int i = 1; i < 10; i++) {
				rllist.get(i).setVisibility(View.GONE);
			}
		} else if (mDataList.size() >= 1 && mDataList.size() <= 9) {
			for (int i = 0; i < mDataList.size(); i++) {
				rllist.get(i).setVisibility(View.VISIBLE);
				deletelist.get(i).setVisibility(View.VISIBLE);
				File file = new File(mDataList.get(i).sourcePath);
				// A missing file keeps the placeholder image, but the slot still shows its delete
				// icon.
				if (file.exists()) {
					piclist.get(i).setImageBitmap(
							compressBmpFromBmp2(mDataList.get(i).sourcePath));
				}
			}

			rllist.get(mDataList.size()).setVisibility(View.VISIBLE);
			deletelist.get(mDataList.size()).setVisibility(View.GONE);
		} else {
			for (int i = 0; i < mDataList.size(); i++) {
				rllist.get(i).setVisibility(View.VISIBLE);
				deletelist.get(i).setVisibility(View.VISIBLE);
				File file = new File(mDataList.get(i).sourcePath);
				if (file.exists()) {
					piclist.get(i).setImageBitmap(
							compressBmpFromBmp2(mDataList.get(i).sourcePath));
				}
			}
		}
	}

	/**
	 * Free image slots out of ten, floored at 0; with 3 images this gives 7.
	 */
	private int getAvailableSize() {
		int availSize = 10 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}

		return availSize;
	}

	/**
	 * Builds the publish form: PHOTO is the image count and SUMMARY the HTML from getPtag; the
	 * other flags are fixed values. Task number 1 is what updateUI and updateUINoData check for
	 * this request.
	 */
	private void postPost() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("POSTBARID", intent.getStringExtra("postbarid"));
		// WelcomeActivity.USER must already be set, or this throws.
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("TITLE", release_title.getText().toString());
		map.put("POSTBARNAME", intent.getStringExtra("postbarname"));
		map.put("USERNAME", WelcomeActivity.USER.getName());
		map.put("USERSTATE", "0");
		map.put("POSTTYPE", "5");
		map.put("VIDEO", "0");
		map.put("SHORTENIMG", "0");
		map.put("SOURCE", "");
		map.put("GOODPOST", "0");
		map.put("STATE", "1");
		map.put("TOPTYPE", "0");
		map.put("ISRECOMMEND", "0");
		map.put("PHOTO", String.valueOf(mDataList.size()));
		map.put("SUMMARY", getPtag());

		getData(this, UrlUtils.url("post_postPublishForCircle"), map, 1, true);
	}

	/**
	 * On a "0001" reply with images, reads imgAddress from the DATA JSON and runs the upload on a
	 * Timer thread with no delay; without images it reports success, returns result 1 with an
	 * intent for MainCircleActivity and finishes.
	 */
	@Override
	protected void updateUI(int whichtask, String result) {
		if (whichtask == 1) {
			ReturnData rdata = JSON.parseObject(result, ReturnData.class);
			if (rdata.getRETURN_CODE().equals("0001")) {
				if (mDataList.size() != 0) {
					// 选择了图片,去上传图片上传服务器
					imgAddress = JSON.parseObject(rdata.getDATA()).getString("imgAddress");
					isUploadPic = true;
					dialog = new LoadingDialog(ReleaseActivity.this);
					Timer t = new Timer();
					TimerTask tt = new TimerTask() {

						@Override
						public void run() {
							Map<String, String> textMap = new HashMap<String, String>();
							textMap.put("IMGADDRESS", imgAddress);
							Map<String, List<String>> fileMap = new HashMap<String, List<String>>();
							List<String> picPath = new ArrayList<String>();
							// Paths are collected in list order, the same order getPtag used to
							// number the img placeholders, and mDataList is read when the task
							// runs, not when it was scheduled.
							for (int i = 0; i < mDataList.size(); i++) {
								picPath.add(mDataList.get(i).sourcePath);
							}
							fileMap.put("PHOTO", picPath);
							String resultPost = BulkUploadUtils.formUpload(
									UrlUtils.url("uploadImage"), textMap,
									fileMap);
							Message m = new Message();
							m.what = 33;
							m.obj = resultPost;
							// Hands the raw reply string to the UI thread; handleMessage parses it
							// as ReturnData.
							postHandler.sendMessage(m);
						}
					};
					t.schedule(tt, 0);
					
				} else {
					// 未选择图片
					Toast.makeText(this, "发帖成功", Toast.LENGTH_SHORT).show();
					Intent returnLast = new Intent(this,
							MainCircleActivity.class);
					this.setResult(1, returnLast);
					this.finish();
				}
			} else {
				Toast.makeText(this, "发帖失败", Toast.LENGTH_SHORT).show();
				// The failing code is only printed to standard output.
				System.out.println("RETURN_CODE():" + rdata.getRETURN_CODE());
			}

		}
	}

	/**
	 * Runs when task 1 got no data back; only a retry message is shown, and the activity stays
	 * open.
	 */
	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		if (whichtask == 1) {
			Toast.makeText(this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wraps the HTML-escaped body in a styled paragraph, then adds one <p><imgN/></p> per image.
	 * For body "a<b" with 2 images the result is the styled paragraph holding "a&lt;b", then
	 * <p><img0/></p><p><img1/></p>.
	 */
	private String getPtag() {
		StringBuilder sb = new StringBuilder();
		sb.append("<p style='color:#646464;font-size:14px;line-height:1.5'>"
				+ TextUtils.htmlEncode(text.getText().toString()) + "</p>");
		for (int i = 0; i < mDataList.size(); i++) {
			sb.append("<p><img" + i + "/></p>");
		}
		return sb.toString();
	}

	/**
	 * Every picClickN is identical: it opens the image picker marked as coming from release,
	 * passing the free slot count; REORDER_TO_FRONT brings an existing picker instance forward
	 * instead of starting another.
	 */
	public void picClick0(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick1(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick2(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick3(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick4(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick5(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick6(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick7(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick8(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	public void picClick9(View v) {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "release");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());

		startActivity(intent);
	}

	/**
	 * Each deleteClickN removes the image at index N and redraws, so later images move down one
	 * slot; with 4 images, deleting slot 1 moves the former slots 2 and 3 to 1 and 2 and puts the
	 * add slot at 3.
	 */
	public void deleteClick0(View v) {
		mDataList.remove(0);
		initPicView();
	}

	public void deleteClick1(View v) {
		mDataList.remove(1);
		initPicView();
	}

	public void deleteClick2(View v) {
		mDataList.remove(2);
		initPicView();
	}

	public void deleteClick3(View v) {
		mDataList.remove(3);
		initPicView();
	}

	public void deleteClick4(View v) {
		mDataList.remove(4);
		initPicView();
	}

	public void deleteClick5(View v) {
		mDataList.remove(5);
		initPicView();
	}

	public void deleteClick6(View v) {
		mDataList.remove(6);
		initPicView();
	}

	public void deleteClick7(View v) {
		mDataList.remove(7);
		initPicView();
	}

	public void deleteClick8(View v) {
		mDataList.remove(8);
		initPicView();
	}

	public void deleteClick9(View v) {
		mDataList.remove(9);
		initPicView();
	}

	/**
	 * inSampleSize 4 decodes at a quarter of the width and height, a sixteenth of the pixels,
	 * which is enough for thumbnails; decodeFile returns null if the file cannot be decoded.
	 */
	private Bitmap compressBmpFromBmp2(String imgAddress) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;

		return BitmapFactory.decodeFile(imgAddress, opts);
	}

	/**
	 * Back warns during the upload and closes the activity otherwise; the method returns true for
	 * every key code, so it reports every key as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isUploadPic){
				//刚点击了发帖，正在上传图片
				Toast.makeText(ReleaseActivity.this, "正在上传图片，请稍后",
						Toast.LENGTH_LONG).show();
				} else{
					finish();
				}
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isOutScreen){
			initPicView();
		}
		MobclickAgent.onPageStart("发帖"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发帖");
		MobclickAgent.onPause(this);
	}
}
