/*
 * Shows one post passed in through Intent extras: its HTML body and details in a header view, then
 * reply rows added below it in a LinearLayout, plus a comment box and a share, report and collect
 * popup. Server calls go through the inherited getData, each tagged with a task number, and the
 * JSON answers come back in updateUI, which branches on that number: 1 appends a page of replies,
 * 3 handles a posted comment, 5, 6 and 7 set the collected state, 8 rebuilds the first page and 2
 * needs no handling. Post and reply HTML both pass through htmlAddClick, whose injected handlers
 * call back into JavaScriptInterface, and image taps are relayed to the UI thread through
 * mHandler. The header must stay child 0 of listview because refreshing removes every child after
 * it.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.GroupPostsAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TReply;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.EmojiUtil;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帖子界面
 * onCreate时统计访问量(任务2)并判断是否收藏帖子(任务7)
 */
public class PostsActivity extends CommonActivity implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{
	private LinearLayout bglayout;//更多操作弹出层的背景，点击后收起弹出层
	
	/**
	 * Base URL for every loadDataWithBaseURL call here, so relative resources in post and reply
	 * HTML resolve against the app's asset folder.
	 */
	public static final String BASE_PATH = "file:///android_asset/";
	/**
	 * Avatar display options, rebuilt in each onCreate; being static, one instance is shared by
	 * all instances of this activity.
	 */
	public static DisplayImageOptions options;

	private LinearLayout listview = null;//评论块父布局
	private WebView posts_webview = null;
	private TextView post_from = null;//原帖来自布局
	private TextView read_source = null;//原帖来自布局中的原帖标题
	private View headerView = null;//评论块的头部(帖子内容、原帖来自和评论标题)
	private EditText edit = null;//评论输入框
	private TextView send = null;//发送按钮
	private TextView posts_title = null;//帖子标题
	private TextView posts_time = null;//帖子时间(帖子发表时间、阅读数)
	private TextView posts_label = null;//帖子标签
	private RelativeLayout posts_unlike = null;//帖子不喜欢布局
	private RelativeLayout posts_like = null;//帖子喜欢布局
	private TextView unlike_count = null;//不喜欢人气数
	private TextView like_count = null;//喜欢人气数
	private TextView posts_talkcount = null;//评论数量
	/**
	 * Only holds the page loaded last, since each task 1 or 8 result clears it first;
	 * onFooterRefresh reads its size to decide whether another page may exist.
	 */
	private List<TReply> replyData = null;//存放回复信息
	private String html;//帖子的html内容
	/**
	 * Number of the reply page last requested, starting at 1; onFooterRefresh increments it,
	 * updateUINoData steps it back when that fetch fails, and header refresh and task 8 reset it
	 * to 1.
	 */
	private int pageNo = 1;//多次获取数据时使用
	
	/**
	 * True while the more-actions popup is shown by the title bar button; that button's listener
	 * toggles on it and cancelClick clears it.
	 */
	boolean isShowBottomView = false;
	/**
	 * Mirrors the server's collected state for this post, set by tasks 7, 5 and 6; the collect
	 * button calls makeUnCollect when true and makeCollect when false.
	 */
	boolean isCollect = false;
	
	/**
	 * Launching intent; its extras carry the post data, and replyNum is rewritten in it to keep
	 * the running comment count.
	 */
	Intent intent;
	LinearLayout more_ln = null;
	ImageView more_weixin_iv,more_pengyouquan_iv,more_weibo_iv,more_qq_iv,more_kongjian_iv,
	more_jubao_iv,more_shoucang_iv;
	RelativeLayout base_rl = null;
	private PullToRefreshView mPullToRefreshView = null;
	
	/**
	 * Runs on the thread that created the activity, and JavaScriptInterface, whose methods WebView
	 * invokes off the UI thread, routes work through it: what 0 opens ZoomImgActivity for the
	 * tapped image path, what 2 reloads the first reply page after a comment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String imgPath = (String) msg.obj;
				 Intent intent = new Intent();
			     intent.setClass(PostsActivity.this, ZoomImgActivity.class);
			     intent.putExtra("imgurl",imgPath);
			     startActivity(intent);
			} else if (msg.what == 2) {
				getTalkDataBySend();
			}
		};
	};
	
	/**
	 * Binds one reply row: set replay first, then call init with an inflated posts_item view; init
	 * reads replay at once and throws a null pointer exception if it is unset.
	 */
	class ViewHolder {
		WebView webview;
		TextView person_name;
		TextView time;
		ImageView person_head;
		TextView talk_count;
		TReply replay;

		private void init(View convertView) {
			webview = (WebView) convertView.findViewById(R.id.talk_webview);
			person_name = (TextView) convertView.findViewById(R.id.person_name);
			time = (TextView) convertView.findViewById(R.id.time);
			person_head = (ImageView) convertView.findViewById(R.id.person_head);
			talk_count = (TextView) convertView.findViewById(R.id.talk_count);
			// Reply HTML is cleaned, then emoji names become inline 18px images, then htmlAddClick
			// runs, in that order so the emoji img tags also get src renamed to thissrc and
			// restored by the injected script.
			String html = GroupPostsAdapter.clean(replay.getContent());
			//添加表情
			for(int i = 0; i < EmojiUtil.EmojiName.length; i++){
				html = html.replace(EmojiUtil.EmojiName[i], "<img src = '" + EmojiUtil.EmojiPic[i] + "' style = 'width:18px;height:18px;'>");
			}
			//html内容处理
			html = GroupPostsActivity.htmlAddClick(html);
			if (replay.getUserName() == null) {
				person_name.setText("");
			} else {
				person_name.setText(replay.getUserName());
			}
			if (replay.getTalkNum()==null) {
				talk_count.setText("");
			}else {
				talk_count.setText(""+replay.getTalkNum());
			}
			long nowTime = System.currentTimeMillis();
			// Replies older than 24 hours (86,400,000 ms) show month and day, newer ones relative
			// text; for example a reply 125,000 ms old goes through cutTime and shows 2分钟前.
			if ((nowTime - replay.getReplyDate().getTime()) > (24 * 60 * 60 * 1000)) {
				time.setText(transitionTime(replay.getReplyDate().getTime()));
			} else {
				time.setText(cutTime(nowTime - replay.getReplyDate().getTime()));
			}
			webview.getSettings().setJavaScriptEnabled(true);
			WebSettings webSettings = webview.getSettings();  
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			// Registers the bridge under the name JSInterface, the name the onclick handlers
			// injected by htmlAddClick call.
			webview.addJavascriptInterface(new JavaScriptInterface(PostsActivity.this), "JSInterface");
			webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8", null);
			webview.setLongClickable(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);

			//头像的显示
			ImageLoader.getInstance().displayImage(UrlUtils.url("getImage")+ replay.getUserLogo(), person_head, GroupPostsActivity.options, null);

			// Tapping the avatar opens that user's page with the user's id, name and logo.
			person_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PostsActivity.this,PersonPageActivity.class);
					intent.putExtra("userId", replay.getUserId());
					intent.putExtra("userName", replay.getUserName());
					intent.putExtra("logo", replay.getUserLogo());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The commonTitle_ fields used below are inherited from CommonActivity and are only
		// touched after super.onCreate returns.
		setContentView(R.layout.posts);

		super.onCreate(savedInstanceState);

		bglayout = (LinearLayout) findViewById(R.id.posts_bglayout);
		//点击bglayout隐藏更多操作弹出层
		bglayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bglayout.setVisibility(View.GONE);
				more_ln.setVisibility(View.GONE);
			}
		});
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.posts_pull_refresh_view);
		
		//上拉刷新和下拉刷新
		//下拉刷新
	    mPullToRefreshView.setOnHeaderRefreshListener(this);
	    //上拉刷新
	    mPullToRefreshView.setOnFooterRefreshListener(this);
	    
		ShareSDK.initSDK(this);
		commonTitle_postRight_ll.setVisibility(View.VISIBLE);
		//帖子详情界面不显示关注楼主
		commonTitle_postLouzhu_img.setVisibility(View.GONE);
		intent = getIntent();
		//设置帖子页面顶部的标题，不显示
		commonTitle_title_tv.setText(intent.getStringExtra("which_post"));
		commonTitle_title_tv.setVisibility(View.GONE);
		initView();
		
		// 头像的显示配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userlogo_default)
				.showImageForEmptyUri(R.drawable.userlogo_default)
				.showImageOnFail(R.drawable.userlogo_default)
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Reports one read of this post (task 2) with the device number stored under imei in
		// shared preferences.
		postStatistics();
		//添加帖子信息头部
		listview.addView(headerView);

		replyData = new ArrayList<TReply>();
// 获取html文本
		html = htmlAddClick(intent.getStringExtra("summary"));
		posts_webview.getSettings().setJavaScriptEnabled(true);
		posts_webview.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
		posts_webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8", null);
		posts_webview.setLongClickable(false);
		posts_webview.setHorizontalScrollBarEnabled(false);
		posts_webview.setVerticalScrollBarEnabled(false);
		
		posts_title.setText(intent.getStringExtra("title"));
		long nowTime = System.currentTimeMillis();
		//设置发帖时间和阅读次数的控件
		if ((nowTime - Long.valueOf(intent.getStringExtra("date"))) > (24 * 60 * 60 * 1000)) {
			posts_time.setText(transitionTime(Long.valueOf(intent
					.getStringExtra("date")))
					+ " · "
					+ intent.getStringExtra("readNum") + "次阅读");
		} else {
			posts_time.setText(cutTime(nowTime
					- Long.valueOf(intent.getStringExtra("date")))
					+ " · "
					+ intent.getStringExtra("readNum") + "次阅读");
		}
		posts_label.setText(intent.getStringExtra("label"));
		String sourceFrom = intent.getStringExtra("comefrom");
		//时刻足球不显示原帖来自
		if (sourceFrom.equals("时刻足球")) {
			read_source.setVisibility(View.GONE);
		}
		post_from.setText("原网页来自于["+sourceFrom+"]");

		//差评和好评数量
		if (intent.getStringExtra("treadNum").equals("")
				|| intent.getStringExtra("treadNum").equals("null")) {
			unlike_count.setText("0");
		} else {
			unlike_count.setText(intent.getStringExtra("treadNum"));
		}
		if (intent.getStringExtra("followNum") == null
				|| intent.getStringExtra("followNum").equals("")) {
			like_count.setText("0");
		} else {
			like_count.setText(intent.getStringExtra("followNum"));
		}
		// replyNum is normalized to 0 in the intent so the increment after a successful comment
		// can always parse it; for example 5 becomes 6 and the header shows 评论（6）.
		if (intent.getStringExtra("replyNum") == null
				|| intent.getStringExtra("replyNum").equals("")
				|| intent.getStringExtra("replyNum").equals("null")) {
			intent.putExtra("replyNum", "0"); // 没有评论数时从0算起
			posts_talkcount.setText("评论（0）");
		} else {
			posts_talkcount.setText("评论（"
					+ intent.getStringExtra("replyNum") + "）");
		}
		// Starts loading page 1 of replies (task 1) and the collected state (task 7); both answer
		// in updateUI.
		getTalkData();
		isCollect();
		//点击原页面来源时转向原页面
		read_source.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(PostsActivity.this,
						WebViewActivity.class);
				it.putExtra("url", intent.getStringExtra("comefromurl"));
				startActivity(it);
			}
		});

		// 发表评论
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a logged-in user the send button opens login; otherwise empty input is
				// rejected, and the text is escaped and wrapped by getContent before task 3 posts
				// it.
				if (WelcomeActivity.USER == null) {
					Intent it = new Intent(PostsActivity.this, LoginRegisterActivity.class);
					startActivity(it);
				} else{
					String edit_string = edit.getText().toString();
					if (edit_string.isEmpty()) {
						Toast.makeText(PostsActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					} else {
						String content = getContent(edit_string);
						commentPost(content);
					}
				}

			}
		});
		
		//显示、隐藏更多操作弹出层
		commonTitle_postMore_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowBottomView){
					isShowBottomView = false;
					more_ln.setVisibility(View.GONE);
				}else{
					isShowBottomView = true;
					more_ln.startAnimation(AnimationUtils.loadAnimation(PostsActivity.this, R.anim.footer_appear) );
					more_ln.setVisibility(View.VISIBLE);
					bglayout.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		//微信
		more_weixin_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.weixin(PostsActivity.this,intent.getStringExtra("title"),html,
						intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml")+intent.getStringExtra("postId"));
			}
		});
		//朋友圈
		more_pengyouquan_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.pengyouquan(PostsActivity.this,intent.getStringExtra("title"),html,
						intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml")+intent.getStringExtra("postId"));
			}
		});
		//微博
		more_weibo_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo gets the title and post link joined into one text, while the other share
				// targets get title, HTML body, image and link as separate arguments.
				SkzqShareTool.weibo(PostsActivity.this,intent.getStringExtra("title")+UrlUtils.url("post_getPostWithHtml")+intent.getStringExtra("postId"),
						intent.getStringExtra("imgurl"));
			}
		});
		//qq
		more_qq_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.qq(PostsActivity.this,intent.getStringExtra("title"),html,
						intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml")+intent.getStringExtra("postId"));
			}
		});
		//qq空间
		more_kongjian_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.kongjian(PostsActivity.this,intent.getStringExtra("title"),html,
						intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml")+intent.getStringExtra("postId"));
			}
		});
		//收藏
		more_shoucang_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user is required here because makeCollect and makeUnCollect read
				// WelcomeActivity.USER without a null check.
				if (WelcomeActivity.USER == null) {
					Toast.makeText(PostsActivity.this, "请先登录",Toast.LENGTH_LONG).show();
					Intent it = new Intent(PostsActivity.this, LoginRegisterActivity.class);
					startActivity(it);
				} else {
					if(isCollect){
						makeUnCollect();
					}else{
						makeCollect();
					}
				}
			}
		});
	}
	
	//初始化相关控件
	private void initView() {
		listview = (LinearLayout) findViewById(R.id.listview);
		// headerView is inflated without a parent and only attached in onCreate, so its children
		// are looked up through headerView rather than findViewById.
		headerView = getLayoutInflater().inflate(R.layout.posts_head, null);
		edit = (EditText) findViewById(R.id.edit);
		send = (TextView) findViewById(R.id.send);
		posts_title = (TextView) headerView.findViewById(R.id.posts_title);
		posts_time = (TextView) headerView.findViewById(R.id.posts_time);
		posts_label = (TextView) headerView.findViewById(R.id.posts_label);
		posts_unlike = (RelativeLayout) headerView
				.findViewById(R.id.posts_unlike);
		posts_like = (RelativeLayout) headerView
				.findViewById(R.id.posts_like);
		unlike_count = (TextView) headerView.findViewById(R.id.unlike_count);
		like_count = (TextView) headerView.findViewById(R.id.like_count);
		posts_webview = (WebView) headerView.findViewById(R.id.posts_webview);
		posts_talkcount = (TextView) headerView
				.findViewById(R.id.posts_talkcount);
		post_from = (TextView) headerView.findViewById(R.id.post_from);
		read_source = (TextView) headerView.findViewById(R.id.read_source);
		
		// The popup and its buttons live in the activity layout itself.
		more_ln = (LinearLayout) findViewById(R.id.more_ln);
		more_shoucang_iv = (ImageView) findViewById(R.id.more_shoucang_iv);
		more_jubao_iv  = (ImageView) findViewById(R.id.more_jubao_iv);
		more_kongjian_iv  = (ImageView) findViewById(R.id.more_kongjian_iv);
		more_qq_iv = (ImageView) findViewById(R.id.more_qq_iv);
		more_weibo_iv = (ImageView) findViewById(R.id.more_weibo_iv);
		more_pengyouquan_iv = (ImageView) findViewById(R.id.more_pengyouquan_iv);
		more_weixin_iv = (ImageView) findViewById(R.id.more_weixin_iv);
		base_rl = (RelativeLayout) findViewById(R.id.base_rl);
	}
	
	//收起更多操作布局
	public void cancelClick(View v){
		isShowBottomView = false;
		bglayout.setVisibility(View.GONE);
		more_ln.setVisibility(View.GONE);
	}
	
	//举报
	public void moreJubao(View v){
		Intent it = new Intent();
		it.setClass(PostsActivity.this, ReportActivity.class);
		it.putExtra("touserid", intent.getStringExtra("userid"));
		it.putExtra("postid", intent.getStringExtra("postId"));
		startActivity(it);
	}
	
	/**
	 * Escapes the comment with TextUtils.htmlEncode so typed markup shows as text, then wraps it
	 * in a styled paragraph; for example a<b becomes a&lt;b inside the p tag, and the 14px size
	 * turns into 16px when the reply is shown because htmlAddClick rewrites that style.
	 */
	private String getContent(String comment) {
		String out = "";

		String content = "<p style='color:#646464;font-size:14px;line-height:1.5'>" + TextUtils.htmlEncode(comment) + "</p>";

		out += content;

		return out;
	}

	/**
	 * htmlAddClick:为html增加JavaScriptInterface接口. <br/>
	 */
	public static String htmlAddClick(String html){
		// Image addresses that begin with the first prefix get the root from UrlUtils.root
		// instead; then every src becomes thissrc so no image loads while the page is parsed, and
		// this runs before the jQuery tag is appended so that tag keeps its src.
		html = html.replace("src='http://media.example:6001/SKZQ/post/getImgs?IMGADDRESS=", "src='" + UrlUtils.root("http://203.0.113.10:6004/SKZQ/download/"))
				.replace("src", "thissrc");
		String address = "<script type=\"text/javascript\" charset=\"utf-8\" src=\"https://code.jquery.com/jquery-1.12.0.min.js\"></script>";
		html = html+address;
		// The placeholder words onClickImg and onClickVideo in the content become onclick handlers
		// that pass the element's src, and for video also videosrc, to JSInterface; any
		// font-size:14px style becomes 16px.
		String click = "onclick=\"javascript: window.JSInterface.showImage($(this).attr('src'));\"";
		String videoClick = "onclick=\"javascript: window.JSInterface.showVideo($(this).attr('src'),$(this).attr('videosrc'));\"";
		html = html.replace("onClickImg", click).replace("onClickVideo", videoClick).replace("font-size:14px;", "font-size:16px;");
		
		// The trailing script runs after all tags before it are parsed and copies thissrc back
		// into src for each img whose src is empty, which starts the image loads and gives the
		// onclick handlers a src to read.
		html = html+"<script language=\"javascript\">"+
	    		"imgs = document.getElementsByTagName(\"img\"); "+ 
	    		" imgsnum = imgs.length; "+
	    		" for(imgi = 0 ;imgi < imgsnum;imgi++){"+
	    		"   if ((typeof(imgs[imgi].src) == 'undefined' || imgs[imgi].src =='') && imgs[imgi].getAttribute('thissrc') != null)"+ 
	    		"   imgs[imgi].src = imgs[imgi].getAttribute('thissrc'); "+ 
	    		" } "+ 
	    		" </script>";
	    		
		return html;
	}

	class JavaScriptInterface {
		private Activity activity;
		/**
		 * 与js交互时用到的方法，在js里直接调用的
		 */
		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void closeApp() {
			// Finishes the activity passed to the constructor.
			activity.finish();
		}

		@JavascriptInterface
		public void showImage(String imagePath) {
			// Hands the image path to mHandler as what 0 so the zoom activity starts from the UI
			// thread.
			Message msg = new Message();    
			msg.what = 0;   
			msg.obj = imagePath;
			mHandler.sendMessage(msg);
		}
		@JavascriptInterface
		public void showVideo(String posterPath, String videoPath) {
			Intent intent = new Intent(PostsActivity.this, MediaActivity.class);
			// A null videoPath shows an error toast instead of opening MediaActivity.
			if (videoPath == null) {
				Toast.makeText(PostsActivity.this, "视频地址出错。", Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("posterPath", posterPath);
				intent.putExtra("videoPath", videoPath);
				startActivity(intent);
			}
		}
	}
	
	//取消收藏
	private void makeUnCollect(){
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("POSTID", intent.getStringExtra("postId"));
		getData(this, UrlUtils.url("collection_deleteCollection"), map, 6, false);
	}
	
	//判断帖子是否收藏
	private void isCollect(){
		HashMap<String, String> map = new HashMap<String,String>();
		if(WelcomeActivity.USER == null){
			map.put("USERID", "");
		}else{
			map.put("USERID", WelcomeActivity.USER.getUserId());
		}
		map.put("POSTID", intent.getStringExtra("postId"));
		getData(this, UrlUtils.url("collection_checkCollection"), map, 7, false);
	}
	
	//收藏帖子
	private void makeCollect(){
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("POSTID", intent.getStringExtra("postId"));
		getData(this, UrlUtils.url("collection_collectionPublish"), map, 5, false);
	}
	
	// 获取留言数据
	private void getTalkData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PAGENO", String.valueOf(pageNo));
		map.put("POSTID", intent.getStringExtra("postId"));
		map.put("PAGESIZE", "10");
		getData(this, UrlUtils.url("reply_getReplys"), map, 1, false);

	}
		
	/**
	 * Task 8: always requests page 1, used after a comment so the new reply appears.
	 */
	private void getTalkDataBySend() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PAGENO", "1");
		map.put("PAGESIZE", "10");
		map.put("POSTID", intent.getStringExtra("postId"));
		getData(this, UrlUtils.url("reply_getReplys"), map, 8, false);
	}
	
	//统计贴子的访问量
	private void postStatistics() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DEVICETYPE",
				"0");
		map.put("NUMBER", SharedPreferencesUtil.search(this, "imei"));
		map.put("POSTID", intent.getStringExtra("postId"));
		getData(this, UrlUtils.url("statistic_setPostRead"), map, 2, false);
	}

	// 评论某帖子
	private void commentPost(String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("CONTENT", content);
		map.put("USERNAME", WelcomeActivity.USER.getName());
		map.put("POSTID", intent.getStringExtra("postId"));
		map.put("TOUSERID", "");
		map.put("PHOTO", "0");
		map.put("ISMESSAGE", String.valueOf(false));
		map.put("POSTBARID", intent.getStringExtra("postbarId"));
		getData(this, UrlUtils.url("reply_publish"), map, 3, true);
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		if(whichtask==1){
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			// On 0001 a fresh page replaces replyData and its rows are appended after the existing
			// ones; any other code goes to updateUINoData, which steps pageNo back if it is above
			// 1.
			if (returnData.getRETURN_CODE().equals("0001")) {
				replyData.clear();
				replyData.addAll(JSON.parseArray(returnData.getDATA(),
						TReply.class));
				for (int i = 0; i < replyData.size(); i++) {
					View convertView = LayoutInflater.from(this).inflate(R.layout.posts_item, null); 
					ViewHolder viewholder = new ViewHolder();
					viewholder.replay = replyData.get(i);
					viewholder.init(convertView);
					listview.addView(convertView);
				}
			} else {
				updateUINoData(whichtask);
			}
		} else if (whichtask == 2) {
// 统计贴子的访问量，无需处理
		} else if (whichtask == 3) {
// 评论贴子
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			// The reload of page 1 is queued before the result is checked, so the reply list
			// refreshes whether the comment succeeded or not.
			mHandler.sendEmptyMessage(2);
			if (returnData.getRETURN_CODE() != null) {
				switch (returnData.getRETURN_CODE()) {
				case "0001":
					// 评论数每次加一
					intent.putExtra("replyNum", String.valueOf(Integer.valueOf(intent.getStringExtra("replyNum")) + 1));
					posts_talkcount.setText("评论（" + intent.getStringExtra("replyNum") + "）");
					edit.setText("");
					Toast.makeText(PostsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(PostsActivity.this, "评论失败,请重试", Toast.LENGTH_SHORT).show();
					System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
					break;
				}
			} else {
				Toast.makeText(PostsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		} else if (whichtask == 7) {
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			if (returnData.getRETURN_CODE().equals("0001")) {
				// A 0001 answer with a missing, empty or null-text DATA means not collected; any
				// other DATA means collected.
				if(returnData.getDATA() == null || returnData.getDATA().equals("") || returnData.getDATA().equals("null")){
					isCollect = false;
					more_shoucang_iv.setImageResource(R.drawable.collect_bg_no);
				}else{
					isCollect = true;
					more_shoucang_iv.setImageResource(R.drawable.collect_bg_yes);
				}
			}
		} else if (whichtask == 5) {
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			if (returnData.getRETURN_CODE().equals("0001")) {
				isCollect = true;
				more_shoucang_iv.setImageResource(R.drawable.collect_bg_yes);
			}
		} else if (whichtask == 6) {
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			if (returnData.getRETURN_CODE().equals("0001")) {
				isCollect = false;
				more_shoucang_iv.setImageResource(R.drawable.collect_bg_no);
			}
		} else if (whichtask == 8) {
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			if (returnData.getRETURN_CODE().equals("0001")) {
				// Resets paging so the next footer pull asks for page 2.
				pageNo = 1;
				listview.removeViews(1, replyData.size());
				replyData.clear();
				replyData.addAll(JSON.parseArray(returnData.getDATA(),
						TReply.class));
				for (int i = 0; i < replyData.size(); i++) {
					View convertView = LayoutInflater.from(this).inflate(R.layout.posts_item, null); 
					ViewHolder viewholder = new ViewHolder();
					viewholder.replay = replyData.get(i);
					viewholder.init(convertView);
					listview.addView(convertView);
				}
			}
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		// 下一页取失败时,下次上拉再取这一页
		if (whichtask == 1 && pageNo > 1) {
			pageNo--;
		}
	}

	// //转换时间为带字符串的时间
	public static String transitionTime(long time) {
		String c = "";
		String pattern = "MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date bzdate = new Date(time);
		c = sdf.format(bzdate);
		return c;
	}

	// //转换时间
	public static String cutTime(long time) {
		String c = "";
		if ((time / 3600000) == 0) {
			if ((time / 60000) == 0) {
				c = "刚刚";
			} else {
				c = (time / 60000) + "分钟前";
			}
		} else if ((time / 3600000) > 0 && (time / 3600000) < 24) {
			c = (time / 3600000) + "小时前";
		}
		return c;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the more popup if its background is showing, otherwise it
			// finishes; returning true consumes every key, back or not.
			if (bglayout.getVisibility() != View.GONE) {
				bglayout.setVisibility(View.GONE);
				more_ln.setVisibility(View.GONE);
			} else {
				finish();
			}

		}
		return true;
		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.onFooterRefreshComplete();
		if (replyData.size() < 10) {
			Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		} else {
			pageNo++;
			getTalkData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Removes all reply rows but the header at index 0, so 11 children leave 1, then reloads
		// page 1; the spinner stops right away without waiting for the answer.
		listview.removeViews(1, listview.getChildCount() - 1);
		replyData.clear();
		pageNo = 1;
		getTalkData();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause under the same page name
		// for analytics.
		MobclickAgent.onPageStart("帖子");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帖子");
		MobclickAgent.onPause(this);
	}
}
