/*
 * Runs the screen for writing a reply to a post: text with emoji tags plus up to ten pictures held
 * in the static mDataList. On send, the text is HTML-encoded, one image placeholder is added per
 * picture, and it is posted as task 1. updateUI takes the result. With no pictures the screen
 * finishes at once. Otherwise it reads imgAddress and replyId, uploads the files on a Timer
 * thread, and passes the upload response to postHandler as message 33, which finishes the screen
 * on success. Picture slots are redrawn by initPicView from mDataList after each delete and on
 * resume when isOutScreen is set.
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
import com.alibaba.fastjson.JSONObject;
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

public class ReplyActivity extends CommonActivity {
	EditText text = null;
	RelativeLayout rl2 = null;
	ImageView choose_pic = null;
	ImageView choose_emoji = null;
	HorizontalScrollView hscroll = null;
	GridView gridview = null;
	EmojiAdapter adapter = null;
	List<EmojiInfo> emojiData;
	public static List<PicListInfo> data;
	List<TPost> tpData;
	
	// 返回时是否需要刷新图片显示
	public static boolean isOutScreen = false;
	
	/**
	 * Filled from the reply_publish response in updateUI and sent back as IMGADDRESS with the
	 * picture upload, so it must be set before the timer task runs.
	 */
	String imgAddress = "";
	/**
	 * Reply id from the same response, sent as REPLYID so the upload is tied to the reply just
	 * created.
	 */
	String replyId= "";
	
	// 控件
	ImageView pic0,pic1,pic2,pic3,pic4,pic5,pic6,pic7,pic8,pic9,delete0,delete1,
	delete2,delete3,delete4,delete5,delete6,delete7,delete8,delete9;
	RelativeLayout pic_rl0,pic_rl1,pic_rl2,pic_rl3,pic_rl4,pic_rl5,pic_rl6,pic_rl7,
	pic_rl8,pic_rl9;
	/**
	 * The three slot lists are parallel: index i in each refers to the same slot, filled in order
	 * 0 to 9 by initView.
	 */
	List<RelativeLayout> rllist = new java.util.ArrayList<RelativeLayout>();
	List<ImageView> piclist = new java.util.ArrayList<ImageView>();
	List<ImageView> deletelist = new java.util.ArrayList<ImageView>();
	
	RelativeLayout out_rl = null;  // 触摸屏幕取消
	
	/**
	 * Set true when the upload starts in updateUI and false as soon as message 33 arrives, whether
	 * or not it succeeded; while true, back and outside taps only show a toast.
	 */
	boolean isUploadPic = false; // 是否在发送图片
	
	private LoadingDialog dialog = null;
	
	// 发布后handler
	Handler postHandler;
	
	/**
	 * Launching intent; replyPost reads its postbarid, postid and userid extras.
	 */
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reply);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		initView();
		
		// 删除
		text.setText("");
		// mDataList is static and outlives this activity, so it is emptied here to drop pictures
		// from an earlier reply before the slots are drawn.
		mDataList.clear();
		initPicView();
	
		// 标题
		commonTitle_title_tv.setText("话题");
		commonTitle_right_tv.setText("发布");
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		
		// 加载表情数据
		emojiData = new ArrayList<EmojiInfo>();
		tpData = new ArrayList<TPost>();
		// EmojiImgAddress and EmojiName are read at the same index, so EmojiName must be at least
		// as long as EmojiImgAddress.
		for (int i = 0; i < EmojiUtil.EmojiImgAddress.length; i++) {
			EmojiInfo info = new EmojiInfo();
			info.setEmoji_draw(EmojiUtil.EmojiImgAddress[i]);
			info.setEmoji_tag(EmojiUtil.EmojiName[i]);
			emojiData.add(info);
		}
		adapter = new EmojiAdapter(this, emojiData);
		gridview.setAdapter(adapter);
		data = new ArrayList<PicListInfo>();
		
		// 选择图片
		choose_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				rl2.setVisibility(View.VISIBLE);
				hscroll.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
			}
		});

		// 选择表情
		choose_emoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl2.setVisibility(View.VISIBLE);
				hscroll.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
			}
		});
		
		// 点击表情
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag text, not the image, is appended at the end of the current text,
				// wherever the cursor is.
				text.setText(text.getText().toString() + emojiData.get(position).getEmoji_tag());
			}
		});
		// 发布回帖handler
		postHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 33 is the what-code posted by the upload timer task in updateUI; other messages
				// are ignored.
				if(msg.what==33){
					ReturnData rdata = JSON.parseObject(String.valueOf(msg.obj), ReturnData.class);
					
					isUploadPic = false;
					// "0001" is the success code; dialog is dismissed here only, and it exists
					// because updateUI created it before starting the upload.
					if(rdata.getRETURN_CODE().equals("0001")){
						Toast.makeText(ReplyActivity.this, "回帖成功", Toast.LENGTH_LONG).show();
						dialog.dismiss();
						Intent it = new Intent(ReplyActivity.this,GroupPostsActivity.class);
						// Result code 2 tells the calling screen that a reply was posted.
						ReplyActivity.this.setResult(2, it);
						finish();
						
					}else{
						Toast.makeText(ReplyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		
		// 点击空白取消
		out_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the area outside the panel closes the screen, but not during an upload.
				if(isUploadPic){
					Toast.makeText(ReplyActivity.this, "正在上传图片，请稍后", Toast.LENGTH_LONG).show();
				}else{
					finish();
				}
			}
		});
	}
	
	// 发布
	public void sendClick(View v){
		// Only an exactly empty string is rejected, so text made only of spaces is still sent.
		if(text.getText().toString().equals("")){
			Toast.makeText(ReplyActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(ReplyActivity.this, "正在回帖，请稍后", Toast.LENGTH_SHORT).show();
			replyPost();
		}
	}
	
	// 初始化视图
	private void initView(){
		// Every view field is looked up here, and onCreate uses them right after, so this must run
		// before any listener is set.
		out_rl= (RelativeLayout)findViewById(R.id.out_rl);
		text = (EditText) findViewById(R.id.text);
		
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		
		choose_pic= (ImageView) findViewById(R.id.choose_pic);
		choose_emoji = (ImageView) findViewById(R.id.choose_emoji);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
		gridview = (GridView) findViewById(R.id.gridview);
		
		pic_rl0 = (RelativeLayout) findViewById(R.id.pic_rl0);
		pic_rl1 = (RelativeLayout) findViewById(R.id.pic_rl1);
		pic_rl2 = (RelativeLayout) findViewById(R.id.pic_rl2);
		pic_rl3 = (RelativeLayout) findViewById(R.id.pic_rl3);
		pic_rl4 = (RelativeLayout) findViewById(R.id.pic_rl4);
		pic_rl5 = (RelativeLayout) findViewById(R.id.pic_rl5);
		pic_rl6 = (RelativeLayout) findViewById(R.id.pic_rl6);
		pic_rl7 = (RelativeLayout) findViewById(R.id.pic_rl7);
		pic_rl8 = (RelativeLayout) findViewById(R.id.pic_rl8);
		pic_rl9 = (RelativeLayout) findViewById(R.id.pic_rl9);
		
		pic0 = (ImageView) findViewById(R.id.pic0);
		pic1 = (ImageView) findViewById(R.id.pic1);
		pic2 = (ImageView) findViewById(R.id.pic2);
		pic3 = (ImageView) findViewById(R.id.pic3);
		pic4 = (ImageView) findViewById(R.id.pic4);
		pic5 = (ImageView) findViewById(R.id.pic5);
		pic6 = (ImageView) findViewById(R.id.pic6);
		pic7 = (ImageView) findViewById(R.id.pic7);
		pic8 = (ImageView) findViewById(R.id.pic8);
		pic9 = (ImageView) findViewById(R.id.pic9);
		
		delete0 = (ImageView) findViewById(R.id.delete0);
		delete1 = (ImageView) findViewById(R.id.delete1);
		delete2 = (ImageView) findViewById(R.id.delete2);
		delete3 = (ImageView) findViewById(R.id.delete3);
		delete4 = (ImageView) findViewById(R.id.delete4);
		delete5 = (ImageView) findViewById(R.id.delete5);
		delete6 = (ImageView) findViewById(R.id.delete6);
		delete7 = (ImageView) findViewById(R.id.delete7);
		delete8 = (ImageView) findViewById(R.id.delete8);
		delete9 = (ImageView) findViewById(R.id.delete9);
		
		//加载数据
		rllist.add(pic_rl0);rllist.add(pic_rl1);rllist.add(pic_rl2);rllist.add(pic_rl3);rllist.add(pic_rl4);
		// Slots 5 to 9 follow 0 to 4; this order must match the index each deleteClickN removes
		// and the index initPicView draws.
		rllist.add(pic_rl5);rllist.add(pic_rl6);rllist.add(pic_rl7);rllist.add(pic_rl8);rllist.add(pic_rl9);
		piclist.add(pic0);piclist.add(pic1);piclist.add(pic2);piclist.add(pic3);piclist.add(pic4);
		piclist.add(pic5);piclist.add(pic6);piclist.add(pic7);piclist.add(pic8);piclist.add(pic9);
		deletelist.add(delete0);deletelist.add(delete1);deletelist.add(delete2);deletelist.add(delete3);
		deletelist.add(delete4);deletelist.add(delete5);deletelist.add(delete6);deletelist.add(delete7);
		deletelist.add(delete8);deletelist.add(delete9);
		

	}
	
	
	// 初始化图片显示
	private void initPicView(){
		
		// 初始化
		for (int i = 0; i < 10; i++) {
			// 图片
			piclist.get(i).setImageResource(R.drawable.picture_no_bg);
			// 删除按钮
			deletelist.get(i).setVisibility(View.GONE);
			// 区域
			rllist.get(i).setVisibility(View.GONE);
		}
		// 如果没有选择图片，默认显示第一个imageview,且没有删除按钮
		if(mDataList.size()==0){
			// With no pictures, only slot 0 is shown, acting as the add button with its
			// placeholder image.
			rllist.get(0).setVisibility(View.VISIBLE);
			deletelist.get(0).setVisibility(View.GONE);
			for (int i = 1; i < 10; i++) {
				rllist.get(i).setVisibility(View.GONE);
			}
		}else if(mDataList.size()>=1&&mDataList.size()<=9){ // 选择图片大于1小于9
				// Example: 3 pictures fill slots 0 to 2 with thumbnails and delete buttons, slot 3
				// becomes the add button, and slots 4 to 9 stay hidden from the reset loop.
				for (int i = 0; i < mDataList.size(); i++) {
					// 区域
					rllist.get(i).setVisibility(View.VISIBLE);
					// 删除按钮
					deletelist.get(i).setVisibility(View.VISIBLE);
					// 图片
					File file =new File(mDataList.get(i).sourcePath);
					// A missing file keeps the placeholder image, but its slot and delete button
					// still show, so it can be removed.
					if(file.exists()){
						piclist.get(i).setImageBitmap(compressBmpFromBmp2(mDataList.get(i).sourcePath));
					}
				}
				
				// 添加按钮
				rllist.get(mDataList.size()).setVisibility(View.VISIBLE);
				deletelist.get(mDataList.size()).setVisibility(View.GONE);
		}else{
				// Ten or more pictures: all slots hold pictures and no add slot is shown.
				for (int i = 0; i < mDataList.size(); i++) {
					// 区域
					rllist.get(i).setVisibility(View.VISIBLE);
					// 删除按钮
					deletelist.get(i).setVisibility(View.VISIBLE);
					// 图片
					File file =new File(mDataList.get(i).sourcePath);
					if(file.exists()){
						piclist.get(i).setImageBitmap(compressBmpFromBmp2(mDataList.get(i).sourcePath));
					}
				}
		}
	}
	

	
	// 可添加图片总数
	private int getAvailableSize(){
		// Example: 3 chosen gives 7 more allowed; the value never goes below 0.
		int availSize = 10 - mDataList.size();
		if(availSize<0)availSize = 0;
		return availSize;
	}
	
	/**
	 * Needs WelcomeActivity.USER to be set. PHOTO carries only the picture count, and task id 1
	 * routes the response to updateUI.
	 */
	private void replyPost() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("POSTBARID", intent.getStringExtra("postbarid"));
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("USERNAME", WelcomeActivity.USER.getName());
		map.put("CONTENT", getPtag());
		map.put("POSTID", intent.getStringExtra("postid"));
		map.put("TOUSERID", intent.getStringExtra("userid"));
		map.put("PHOTO", String.valueOf(mDataList.size()));
		map.put("ISMESSAGE", "0");

		getData(ReplyActivity.this, UrlUtils.url("reply_publish"), map, 1,
				true);
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		// Only task 1, the reply_publish request from replyPost, is handled; any code other than
		// "0001" does nothing.
		if (whichtask == 1) {
			ReturnData rdata = JSON.parseObject(result, ReturnData.class);
			if (rdata.getRETURN_CODE().equals("0001")) {
				
				// The pictures are uploaded in a second request, which needs the ids this response
				// returns.
				if(mDataList.size()!=0){
					//获取地址
					JSONObject jo = JSON.parseObject(rdata.getDATA());
					imgAddress = jo.getString("imgAddress");
					replyId = jo.getString("replyId");
					// 是正在上传图片
					isUploadPic = true;
					dialog = new LoadingDialog(this);
					// 开始上传
					Timer t = new Timer();
					TimerTask tt = new TimerTask() {
						
						@Override
						public void run() {
							
							// 回帖
							Map<String, String> textMap = new HashMap<String, String>();
							textMap.put("IMGADDRESS", imgAddress);
							textMap.put("REPLYID", replyId);
							// 图片
							Map<String,List<String>> fileMap = new HashMap<String,List<String>>();
							List<String> picPath = new ArrayList<String>();
							// Paths are added in mDataList order, the same order as the img0,
							// img1, ... placeholders written by getPtag.
							for (int i = 0; i < mDataList.size(); i++) {
								picPath.add(mDataList.get(i).sourcePath);
							}
							fileMap.put("PHOTO", picPath);
							// 执行发送
							String resultPost = BulkUploadUtils.formUpload(UrlUtils.url("uploadImage"),textMap, fileMap);
							// The response goes through postHandler, created in onCreate on the
							// main thread, so handleMessage can touch views and finish the
							// activity.
							Message m = new Message();
							m.what =33;
							m.obj = resultPost;
							postHandler.sendMessage(m);
							// 一次性任务:结束计时器的线程
							t.cancel();
						}
					};
					t.schedule(tt, 0);
					
				}else{
					// A reply without pictures is complete after this one request, so the screen
					// returns result 2 at once.
					Intent it = new Intent(ReplyActivity.this,GroupPostsActivity.class);
					ReplyActivity.this.setResult(2, it);
					finish();
				}
			}
		}

	}
	
	// 获取发布内容
	private String getPtag(){
		StringBuilder sb = new StringBuilder();
		// The typed text is HTML-escaped so characters like < or & cannot break the markup.
		// Example: "hi" with 2 pictures gives the styled paragraph with hi, then
		// <p><img0/></p><p><img1/></p>.
		sb.append("<p style='color:#646464;font-size:14px;line-height:1.5'>"+TextUtils.htmlEncode(text.getText().toString())+"</p>");
		for (int i = 0; i < mDataList.size(); i++) {
			sb.append("<p><img"+i+"/></p>");
		}
		return sb.toString();
	}


	// 点击图片
	public void picClick0(View v) {
		// Opens the album picker, marked as coming from reply, with the number of pictures still
		// allowed; REORDER_TO_FRONT brings an existing picker instance forward instead of stacking
		// a new one.
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	/**
	 * Same as picClick0: every slot opens the same picker with the same limit.
	 */
	public void picClick1(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick2(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick3(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick4(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick5(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick6(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick7(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick8(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	public void picClick9(View v) {
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	
	// 删除图片
	public void deleteClick0(View v){
		// Removing index 0 shifts later pictures down one place, and the redraw moves them into
		// lower slots. Example: deleting picture 0 of 3 leaves two pictures in slots 0 and 1, with
		// slot 2 as the add button.
		mDataList.remove(0);
		initPicView();
	}
	public void deleteClick1(View v){
		mDataList.remove(1);
		initPicView();
	}
	public void deleteClick2(View v){
		mDataList.remove(2);
		initPicView();
	}
	public void deleteClick3(View v){
		mDataList.remove(3);
		initPicView();
	}
	public void deleteClick4(View v){
		mDataList.remove(4);
		initPicView();
	}
	public void deleteClick5(View v){
		mDataList.remove(5);
		initPicView();
	}
	public void deleteClick6(View v){
		mDataList.remove(6);
		initPicView();
	}
	public void deleteClick7(View v){
		mDataList.remove(7);
		initPicView();
	}
	public void deleteClick8(View v){
		mDataList.remove(8);
		initPicView();
	}
	public void deleteClick9(View v){
		mDataList.remove(9);
		initPicView();
	}
	
	// 选择的图片信息
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

	
	// 压缩图片
	private Bitmap compressBmpFromBmp2(String imgAddress){
		  BitmapFactory.Options opts=new BitmapFactory.Options();
		  // decodeFile rounds a sample size down to a power of two, so 10 acts as 8: a 4000x3000
		  // photo decodes to about 500x375. It returns null if the file cannot be decoded.
		  opts.inSampleSize = 10;
		  Bitmap scaledBitmap = BitmapFactory.decodeFile(imgAddress, opts); 
		  return scaledBitmap;
		
	}
	// 按退出按钮 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen unless an upload is running.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isUploadPic){
				Toast.makeText(ReplyActivity.this, "正在上传图片，请稍后", Toast.LENGTH_LONG).show();
			}else{
				finish();
			}
		
		}
		// Returns true for every key, so no key event reaches the default handling.
		return true;
	}
	@Override
	public void onResume(){
		super.onResume();
		// The slots are redrawn from mDataList only when isOutScreen is true.
		if(isOutScreen){
			initPicView();
		}
		// The page start here pairs with the page end in onPause under the same name.
		MobclickAgent.onPageStart("回复");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("回复");
		MobclickAgent.onPause(this);
	}

	
	
}
