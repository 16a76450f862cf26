/*
 * Shows one group post and its replies. Header text, author, counts and post time come from the
 * launching Intent's extras, and the post body is rendered as processed HTML in a WebView. Server
 * requests go through getData, each tagged with a task number from 1 to 7, and updateUI switches
 * on that same number to update the screen. Reply paging shares state across several methods:
 * pageNo, talk_type, talk_userid and replyData; every reload clears replyData and sets pageNo to 1
 * before calling getTalkData. JavaScript in the post and reply WebViews calls back through
 * JavaScriptInterface, and image taps are passed to mHandler so ZoomImgActivity is started from
 * the main thread.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.app.skzq.view.CircleImageView;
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
 * 帖子详情
 */
public class GroupPostsActivity extends CommonActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Base URL given to loadDataWithBaseURL, so relative references in post and reply HTML resolve
	 * against the app's bundled assets.
	 */
	public static final String BASE_PATH = "file:///android_asset/";

	LinearLayout listview = null;
	ImageView share_img = null;
	ImageView collect_img = null;
	ImageView like_img = null;
	ImageView comment_img = null;

	private LinearLayout bglayout;

	/**
	 * Header view inflated in initView and added as the first child of listview; the reload code
	 * relies on it staying at index 0.
	 */
	View headview = null;
	WebView posts_webview = null;

	// 帖子详情头
	TextView group_posts_title = null;
	CircleImageView person_head = null;
	TextView person_name = null;
	TextView group_name = null;
	TextView post_time = null;
	TextView read_count = null;
	private TextView tv_praise = null; // 赞
	/**
	 * Like total parsed from the "followcount" extra; after a successful like it is increased by
	 * one locally rather than fetched again.
	 */
	private int followCount = 0;

	// 微信、微博、QQ分享
	ImageView pengyouquan = null;
	ImageView weixin = null;
	ImageView weibo = null;
	ImageView qq = null;
	ImageView kongjian = null;

	// 回复个数、正序、倒序
	TextView posts_talkcount = null;
	TextView daoxu = null;
	TextView zhengxu = null;
	/**
	 * Post body after emoji and htmlAddClick processing. It is loaded into posts_webview and also
	 * passed as share text to every share target except weibo, which gets title and link only.
	 */
	private String html = null; // 内容

	// 更多
	LinearLayout more_ln = null;

	ImageView more_shoucang_iv = null;
	ImageView more_jubao_iv = null;
	ImageView more_kongjian_iv = null;
	ImageView more_qq_iv = null;
	ImageView more_weibo_iv = null;
	ImageView more_pengyouquan_iv = null;
	ImageView more_weixin_iv = null;

	RelativeLayout more_shoucang_rl = null;
	RelativeLayout more_jubao_rl = null;

	// ListView数据适配器
	GroupPostsAdapter adapter = null;

	/**
	 * Static display options set in onCreate and reused by ViewHolder for reply avatars:
	 * userlogo_default shows while loading, for an empty URI and on failure, and bitmaps decode as
	 * RGB_565.
	 */
	public static DisplayImageOptions options;

	// 实体类数据集合
	List<TReply> replyData = null;

	// 页号
	private int pageNo = 1;

	boolean isLike = false;// 是否点赞
	boolean isCollect = false;// 是否收藏
	/**
	 * Tracks whether the bottom more_ln panel is open; the more button and the share button both
	 * toggle it, and cancelClick clears it.
	 */
	boolean isShowBottomView = false; // 底部隐藏视图是否显示
	/**
	 * Sent as USERID in getTalkData: empty asks for all replies, and the poster's id is set while
	 * the louzhu filter is on.
	 */
	String talk_userid = "";
	/**
	 * Sent as TYPE in getTalkData: zhengxu sets "0" and daoxu sets "1".
	 */
	String talk_type = "0";

	/**
	 * Launching Intent, read throughout for postid, userid, posttitle, imgurl and the header
	 * values.
	 */
	Intent intent = null; // 用于得到数据

	/**
	 * True while only the poster's replies are shown; it decides which way the louzhu button
	 * switches next.
	 */
	boolean isLouzhu = false;

	/**
	 * Reply total from the "replycount" extra; it is increased by one when ReplyActivity reports a
	 * new reply.
	 */
	int talkCount = 0; // 评论总数

	/**
	 * initView must bind the views before any text or listener is set on them. After the header is
	 * filled from extras, four requests start: read statistics, first reply page, like state and
	 * collect state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_posts);
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		// Tapping the dimmed background closes the more panel.
		bglayout = (LinearLayout) findViewById(R.id.posts_bglayout);
		bglayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bglayout.setVisibility(View.GONE);
				more_ln.setVisibility(View.GONE);
			}
		});
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.group_posts_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		commonTitle_postRight_ll.setVisibility(View.VISIBLE);
		
		initView();

		// 获取传入数据
		intent = getIntent();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.userlogo_default)
				.showImageForEmptyUri(R.drawable.userlogo_default)
				.showImageOnFail(R.drawable.userlogo_default).cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// listview添加头
		listview.addView(headview);

		commonTitle_title_tv.setVisibility(View.GONE);// 去掉TITTLE布局

		// 帖子内容
		final String userId = intent.getStringExtra("userid");
		final String userName = intent.getStringExtra("username");
		final String logo = intent.getStringExtra("userlogo");
		intent.getStringExtra("summary");
		group_posts_title.setText(intent.getStringExtra("posttitle"));
		person_name.setText(userName);
		read_count.setText(intent.getStringExtra("readcount") + "次阅读");

		// 回复总数
		talkCount = Integer.valueOf(intent.getStringExtra("replycount"));
		posts_talkcount.setText("全部回复(" + talkCount + ")");

		// 点赞总数
		followCount = Integer.valueOf(intent.getStringExtra("followcount"));
		// The "followcount" extra must be a decimal string, since Integer.valueOf above throws
		// otherwise. "已获得" occupies indices 0 to 2, so the digits start at index 3.
		String strs = "已获得" + followCount + "个赞";
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		style.setSpan(new BackgroundColorSpan(android.R.color.black), 0,
				strs.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The span end is chosen from the digit count. For example, 42 gives "已获得42个赞", and the
		// span from 3 to 5 colours exactly "42".
		if (followCount >= 100) {
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#92E3EE")),
					3, 6, android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 百位以上
		} else if (followCount >= 10) {
			// 十位以上
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#92E3EE")),
					3, 5, android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		} else {
			// 个位
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#92E3EE")),
					3, 4, android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tv_praise.setText(style);

		// The avatar URL is the getImage base URL followed by the userlogo extra.
		ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + logo,
				person_head, options, null);
		person_head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GroupPostsActivity.this,
						PersonPageActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userName);
				intent.putExtra("logo", logo);
				startActivity(intent);
			}
		});

		long nowTime = System.currentTimeMillis(); // 获取当前时间

		// The "time" extra holds epoch milliseconds as a string. Posts older than 86,400,000 ms
		// show MM-dd, and newer ones show relative text. For example, a post 5,400,000 ms old goes
		// through cutTime and shows "1小时前".
		if (nowTime - Long.valueOf(intent.getStringExtra("time")) > 24 * 60 * 60 * 1000) {
			post_time.setText(transitionTime(Long.valueOf(intent
					.getStringExtra("time"))));
		} else {
			post_time.setText(cutTime(nowTime
					- Long.valueOf(intent.getStringExtra("time"))));
		}

		// 统计帖子访问数
		postStatistics();

		// 获取贴子分享html内容
		replyData = new ArrayList<TReply>();
		adapter = new GroupPostsAdapter(GroupPostsActivity.this, replyData);

		// The summary is cleaned before emoji replacement. Emoji run before htmlAddClick, so their
		// img src is also renamed to thissrc and later restored by the appended script.
		html = GroupPostsAdapter.clean(intent.getStringExtra("summary"));

		// html处理工作：表情处理,加上是否能点击事件的标志
		for (int i = 0; i < EmojiUtil.EmojiName.length; i++) {

			html = html.replace(EmojiUtil.EmojiName[i], "<img src = '"
					+ EmojiUtil.EmojiPic[i]
					+ "' style = 'width:18px;height:18px;'>");

		}

		html = htmlAddClick(html);

		// JavaScript must be on for the jQuery onclick handlers and the src-restoring script. The
		// interface name "JSInterface" is the name those handlers call.
		posts_webview.getSettings().setJavaScriptEnabled(true);
		posts_webview.addJavascriptInterface(new JavaScriptInterface(
				GroupPostsActivity.this), "JSInterface");
		posts_webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8",
				null);
		posts_webview.setLongClickable(false);
		//不能水平滑动
		posts_webview.setHorizontalScrollBarEnabled(false);
		//不能垂直滑动
		posts_webview.setVerticalScrollBarEnabled(false);

		// 获取评论html内容
		getTalkData();

		// Both checks run even when logged out, sending an empty USERID.
		ifLike();// 是否点过赞
		isCollect();// 是否收藏

		// 更多
		commonTitle_postMore_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The more button opens the panel with the collect and report rows visible, or
				// closes it if it is already open.
				if (isShowBottomView) {
					isShowBottomView = false;
					more_ln.setVisibility(View.GONE);
					bglayout.setVisibility(View.GONE);
				} else {
					isShowBottomView = true;
					more_ln.startAnimation(AnimationUtils.loadAnimation(
							GroupPostsActivity.this, R.anim.footer_appear));
					bglayout.setVisibility(View.VISIBLE);
					more_ln.setVisibility(View.VISIBLE);
					more_shoucang_rl.setVisibility(View.VISIBLE);
					more_jubao_rl.setVisibility(View.VISIBLE);
				}

			}
		});

		// 分享
		share_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The share button opens the same panel, but the collect and report rows are
				// INVISIBLE, so they keep their space and only the share icons can be used.
				if (isShowBottomView) {
					isShowBottomView = false;
					more_ln.setVisibility(View.GONE);
					bglayout.setVisibility(View.GONE);
				} else {
					isShowBottomView = true;
					bglayout.setVisibility(View.VISIBLE);
					more_ln.startAnimation(AnimationUtils.loadAnimation(
							GroupPostsActivity.this, R.anim.footer_appear));
					more_ln.setVisibility(View.VISIBLE);
					more_shoucang_rl.setVisibility(View.INVISIBLE);
					more_jubao_rl.setVisibility(View.INVISIBLE);
				}

			}
		});

		// 正序逆序显示
		zhengxu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every order or filter switch follows the same reload steps: clear replyData, set
				// pageNo to 1, then fetch. On success, updateUI rebuilds the list because pageNo
				// is 1.
				zhengxu.setTextColor(0xff7cb4df);
				daoxu.setTextColor(0xff000000);

				talk_type = "0";
				// 清空数据
				replyData.clear();
				pageNo = 1;

				getTalkData();

			}
		});

		daoxu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhengxu.setTextColor(0xff000000);
				daoxu.setTextColor(0xff7cb4df);

				talk_type = "1";
				// 清空数据
				replyData.clear();
				pageNo = 1;

				getTalkData();
			}
		});

		// 楼主按钮切换
		commonTitle_postLouzhu_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles between the poster's replies only (talk_userid set to the post author)
				// and all replies (empty talk_userid), reloading from page 1 each time.
				if (!isLouzhu) {

					talk_userid = intent.getStringExtra("userid");
					// 清空数据
					replyData.clear();
					pageNo = 1;

					getTalkData();

					isLouzhu = true;
					commonTitle_postLouzhu_img
							.setImageResource(R.drawable.louzhu_bg2);
				} else {

					talk_userid = "";
					// 清空数据
					replyData.clear();
					pageNo = 1;

					getTalkData();

					isLouzhu = false;
					commonTitle_postLouzhu_img
							.setImageResource(R.drawable.louzhu_bg);
				}

			}
		});
		// 顶栏
		weibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // Weibo gets one text made of the title directly followed by the post link, plus
				 // the image URL, with no HTML body.
				 SkzqShareTool.weibo(GroupPostsActivity.this, intent.getStringExtra("posttitle") + UrlUtils.url("post_getPostWithHtml") + intent.getStringExtra("postid"),intent.getStringExtra("imgurl"));
			}
		});

		weixin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each share link is the post_getPostWithHtml URL with the postid appended.
				SkzqShareTool.weixin(GroupPostsActivity.this,
						intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"), UrlUtils.url("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});
		pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.pengyouquan(GroupPostsActivity.this,
						intent.getStringExtra("posttitle"), html,
						intent.getStringExtra("imgurl"),
						UrlUtils.url("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});
		qq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 SkzqShareTool.qq(GroupPostsActivity.this,
				 intent.getStringExtra("posttitle"), html,
				 intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml") +
				 intent.getStringExtra("postid"));
			}
		});
		kongjian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SkzqShareTool.kongjian(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
				 intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});
		// 微信
		more_weixin_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 SkzqShareTool.weixin(GroupPostsActivity.this,
				 intent.getStringExtra("posttitle"), html,
				 intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml") +
				 intent.getStringExtra("postid"));
			}
		});
		// 朋友圈
		more_pengyouquan_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SkzqShareTool.pengyouquan(GroupPostsActivity.this,
				 intent.getStringExtra("posttitle"), html,
				 intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml") +
				 intent.getStringExtra("postid"));
			}
		});
		// 微博
		more_weibo_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 SkzqShareTool
				 .weibo(GroupPostsActivity.this,
				 intent.getStringExtra("posttitle") + UrlUtils.url("post_getPostWithHtml") + intent.getStringExtra("postid"),
				 intent.getStringExtra("imgurl"));
			}
		});
		// QQ
		more_qq_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SkzqShareTool.qq(GroupPostsActivity.this,
				 intent.getStringExtra("posttitle"), html,
				 intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml") +
				 intent.getStringExtra("postid"));
			}
		});
		// QQ空间
		more_kongjian_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 SkzqShareTool.kongjian(GroupPostsActivity.this, intent.getStringExtra("posttitle"), html,
				 intent.getStringExtra("imgurl"),UrlUtils.url("post_getPostWithHtml") + intent.getStringExtra("postid"));
			}
		});

		// 收藏
		more_shoucang_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login gate and collect toggle as collectClick.
				if (WelcomeActivity.USER == null) {
					Toast.makeText(GroupPostsActivity.this, "请先登录",
							Toast.LENGTH_LONG).show();
					// 跳转登录、注册视图
					Intent it = new Intent(GroupPostsActivity.this,
							LoginRegisterActivity.class);
					startActivity(it);
				} else {
					// 登录后

					if (isCollect) {
						// 已经收藏过
						makeUnCollect();
					} else {
						makeCollect();
					}
				}

			}
		});
	}

	// 初始化视图
	private void initView() {
		// Views inside headview are found through headview, because it is not yet attached to the
		// window; the rest come from the activity layout.
		share_img = (ImageView) findViewById(R.id.share_img);
		collect_img = (ImageView) findViewById(R.id.collect_img);
		listview = (LinearLayout) findViewById(R.id.listview);

		headview = (View) getLayoutInflater().inflate(R.layout.group_posts_head, null);
		posts_webview = (WebView) headview.findViewById(R.id.posts_webview);
		like_img = (ImageView) headview.findViewById(R.id.iv_praise);
		tv_praise = (TextView) headview.findViewById(R.id.tv_praise);
		group_posts_title = (TextView) headview
				.findViewById(R.id.group_posts_title);
		person_head = (CircleImageView) headview.findViewById(R.id.person_head);
		person_name = (TextView) headview.findViewById(R.id.person_name);
		group_name = (TextView) headview.findViewById(R.id.group_name);
		post_time = (TextView) headview.findViewById(R.id.post_time);
		read_count = (TextView) headview.findViewById(R.id.read_count);
		pengyouquan = (ImageView) headview.findViewById(R.id.pengyouquan);
		weixin = (ImageView) headview.findViewById(R.id.weixin);
		weibo = (ImageView) headview.findViewById(R.id.weibo);
		qq = (ImageView) headview.findViewById(R.id.qq);
		kongjian = (ImageView) headview.findViewById(R.id.kongjian);
		posts_talkcount = (TextView) headview
				.findViewById(R.id.posts_talkcount);
		daoxu = (TextView) headview.findViewById(R.id.daoxu);
		zhengxu = (TextView) headview.findViewById(R.id.zhengxu);

		more_ln = (LinearLayout) findViewById(R.id.more_ln);

		more_shoucang_iv = (ImageView) findViewById(R.id.more_shoucang_iv);
		more_jubao_iv = (ImageView) findViewById(R.id.more_jubao_iv);
		more_kongjian_iv = (ImageView) findViewById(R.id.more_kongjian_iv);
		more_qq_iv = (ImageView) findViewById(R.id.more_qq_iv);
		more_weibo_iv = (ImageView) findViewById(R.id.more_weibo_iv);
		more_pengyouquan_iv = (ImageView) findViewById(R.id.more_pengyouquan_iv);
		more_weixin_iv = (ImageView) findViewById(R.id.more_weixin_iv);

		more_shoucang_rl = (RelativeLayout) findViewById(R.id.more_shoucang_rl);
		more_jubao_rl = (RelativeLayout) findViewById(R.id.more_jubao_rl);
	}

	// ==============点赞、收藏、回复事件============
	// 点击点赞
	public void clickLike(View v) {

		// 判断是否登录
		if (WelcomeActivity.USER == null) {
			// When logged out, shows a toast and opens the login screen. When already liked, only
			// a toast appears; there is no unlike request.
			Toast.makeText(GroupPostsActivity.this, "请先登录", Toast.LENGTH_LONG)
					.show();
			// 跳转登录、注册视图
			Intent it = new Intent(GroupPostsActivity.this,
					LoginRegisterActivity.class);
			startActivity(it);
		} else {
			// 登录后
			if (isLike) {
				// 已经点过赞
				Toast.makeText(GroupPostsActivity.this, "已经赞过了",
						Toast.LENGTH_LONG).show();
			} else {
				// 进行点赞
				makeLike();
			}
		}
	}

	// 点击收藏
	public void collectClick(View v) {
		// 判断是否登录
		if (WelcomeActivity.USER == null) {
			// Toggles the collection: task 6 removes it and task 5 adds it.
			Toast.makeText(GroupPostsActivity.this, "请先登录", Toast.LENGTH_LONG)
					.show();
			// 跳转登录、注册视图
			Intent it = new Intent(GroupPostsActivity.this,
					LoginRegisterActivity.class);
			startActivity(it);
		} else {
			// 登录后
			if (isCollect) {
				// 已经收藏
				makeUnCollect();
			} else {
				makeCollect();
			}
		}
	}

	// 点击回复
	public void commentClick(View v) {
		// 判断是否登录
		if (WelcomeActivity.USER == null) {
			Toast.makeText(GroupPostsActivity.this, "请先登录", Toast.LENGTH_LONG)
					.show();
			// 跳转登录、注册视图
			Intent it = new Intent(GroupPostsActivity.this,
					LoginRegisterActivity.class);
			startActivity(it);
		} else {
			// 进入回复界面
			Intent it = new Intent(GroupPostsActivity.this, ReplyActivity.class);
			// Request code 1 is the one onActivityResult checks when ReplyActivity returns.
			it.putExtra("postid", intent.getStringExtra("postid"));
			it.putExtra("userid", intent.getStringExtra("userid"));
			it.putExtra("postbarid", intent.getStringExtra("postbarid"));
			startActivityForResult(it, 1);
			overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_bottom);
		}

	}

	// ============后台耗时操作方法=============
	private void getTalkData() {
		// Task 1 fetches the page pageNo of replies for this post, filtered by talk_userid and
		// ordered by talk_type.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PAGENO", String.valueOf(pageNo));
		map.put("POSTID", intent.getStringExtra("postid"));
		map.put("USERID", talk_userid);
		map.put("TYPE", talk_type);

		getData(this, UrlUtils.url("reply_getLZWithDescWithAscs"), map, 1, false);

	}

	/**
	 * Task 2 records a read, keyed by the "imei" value stored in preferences; updateUI ignores its
	 * result.
	 */
	private void postStatistics() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DEVICETYPE", "0");
		map.put("NUMBER", SharedPreferencesUtil.search(this, "imei"));
		map.put("POSTID", intent.getStringExtra("postid"));

		getData(this, UrlUtils.url("statistic_setPostRead"), map, 2, false);

	}

	// 是否点赞
	private void ifLike() {

		// Task 3 asks whether this user liked the post, sending an empty USERID when logged out.
		HashMap<String, String> map = new HashMap<String, String>();
		if (WelcomeActivity.USER == null) {
			map.put("USERID", "");
		} else {
			map.put("USERID", WelcomeActivity.USER.getUserId());
		}
		map.put("POSTID", intent.getStringExtra("postid"));

		getData(this, UrlUtils.url("post_checkUserPostFollow"), map, 3, false);
	}

	// 点赞
	private void makeLike() {

		HashMap<String, String> map = new HashMap<String, String>();
		// WelcomeActivity.USER must be non-null here; clickLike checks it before calling. This is
		// task 4.
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("POSTID", intent.getStringExtra("postid"));

		getData(this, UrlUtils.url("post_setFollowNum"), map, 4, false);

	}

	// 收藏
	private void makeCollect() {

		HashMap<String, String> map = new HashMap<String, String>();
		// Task 5; its callers check login first.
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("POSTID", intent.getStringExtra("postid"));

		getData(this, UrlUtils.url("collection_collectionPublish"), map, 5, false);
	}

	// 取消收藏
	private void makeUnCollect() {

		HashMap<String, String> map = new HashMap<String, String>();
		// Task 6; its callers check login first.
		map.put("USERID", WelcomeActivity.USER.getUserId());
		map.put("POSTID", intent.getStringExtra("postid"));

		getData(this, UrlUtils.url("collection_deleteCollection"), map, 6, false);
	}

	// 查询已经收藏的状态
	private void isCollect() {

		// Task 7 asks whether this user collected the post, sending an empty USERID when logged
		// out.
		HashMap<String, String> map = new HashMap<String, String>();
		if (WelcomeActivity.USER == null) {
			map.put("USERID", "");
		} else {
			map.put("USERID", WelcomeActivity.USER.getUserId());
		}
		map.put("POSTID", intent.getStringExtra("postid"));

		getData(this, UrlUtils.url("collection_checkCollection"), map, 7,
				false);
	}

	// 取消按钮
	public void cancelClick(View v) {
		// Closes the bottom panel and resets the toggle flag, so the next button tap opens it
		// again.
		isShowBottomView = false;
		more_ln.setVisibility(View.GONE);
		bglayout.setVisibility(View.GONE);
	}

	// 底部更多中举报事件
	public void moreJubao(View v) {

		// Opens ReportActivity with the post author as the reported user.
		Intent it = new Intent();
		it.setClass(GroupPostsActivity.this, ReportActivity.class);
		it.putExtra("touserid", intent.getStringExtra("userid"));
		it.putExtra("postid", intent.getStringExtra("postid"));
		startActivity(it);
	}

	// 传递回调数据并过渡到UI
	@Override
	protected void updateUI(int whichtask, String result) {

		// Each task counts as successful only when RETURN_CODE is "0001". For task 1, replyData is
		// replaced by this page alone, so its size is the row count of the latest page, which
		// onFooterRefresh relies on.
		if (whichtask == 1) {
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// 解析内容
				replyData.clear();
				replyData.addAll(JSON.parseArray(data.getDATA(), TReply.class));

				// 第一页替换已显示的回复,之后的页接在下面
				if (pageNo == 1) {
					// On page 1, all rows are dropped and the header is re-added. Later pages are
					// appended below the rows already shown.
					listview.removeAllViews();
					listview.addView(headview); // 添加头
				}

				for (int i = 0; i < replyData.size(); i++) {
					// Each reply gets a freshly inflated posts_item filled by ViewHolder.init;
					// rows are not recycled.
					View convertView = LayoutInflater.from(this).inflate(
							R.layout.posts_item, null);
					ViewHolder holder = new ViewHolder();
					holder.replay = replyData.get(i);
					holder.init(convertView);

					// 把一行数据显示出来
					listview.addView(convertView);
				}
			} else {
				// A failed reply page goes to updateUINoData so the page number can be rolled
				// back.
				updateUINoData(whichtask);
			}
		} else if (whichtask == 2) {
			// 访问统计结果无需处理
		} else if (whichtask == 3) {
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// A DATA value that is null, empty or the literal "null" means no like record
				// exists.
				if (data.getDATA() == null || data.getDATA().equals("")
						|| data.getDATA().equals("null")) {
					isLike = false;
					like_img.setImageResource(R.drawable.group_zan2);
				} else {
					isLike = true;
					like_img.setImageResource(R.drawable.group_zan1);
				}
			}
		} else if (whichtask == 4) {
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// The span end is recomputed from the digit count. For example, 128 gives
				// "已获得128个赞", and the span from 3 to 6 covers "128".
				isLike = true;
				followCount++;
				String strs = "已获得" + followCount + "个赞";
				SpannableStringBuilder style = new SpannableStringBuilder(strs);
				style.setSpan(
						new BackgroundColorSpan(android.R.color.black), 0,
						strs.length(),
						android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 高亮全部数字位
				style.setSpan(new ForegroundColorSpan(Color
						.parseColor("#92E3EE")), 3, 3 + String.valueOf(followCount).length(),
						android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_praise.setText(style);
				like_img.setImageResource(R.drawable.group_zan1);
			}
		} else if (whichtask == 7) {
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// group_collect1 means not collected and group_collect2 means collected; the
				// toolbar and panel icons are kept in step.
				if (data.getDATA() == null || data.getDATA().equals("")
						|| data.getDATA().equals("null")) {
					isCollect = false;
					collect_img.setImageResource(R.drawable.group_collect1);
					more_shoucang_iv
							.setImageResource(R.drawable.group_collect1);
				} else {
					isCollect = true;
					collect_img.setImageResource(R.drawable.group_collect2);
					more_shoucang_iv
							.setImageResource(R.drawable.group_collect2);
				}
			}
		} else if (whichtask == 5) {
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// Collect succeeded, so both icons switch to the collected image and the next tap
				// removes the collection.
				isCollect = true;
				collect_img.setImageResource(R.drawable.group_collect2);
				more_shoucang_iv.setImageResource(R.drawable.group_collect2);
			}
		} else if (whichtask == 6) {
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// Uncollect succeeded, so both icons return to the uncollected image.
				isCollect = false;
				collect_img.setImageResource(R.drawable.group_collect1);
				more_shoucang_iv.setImageResource(R.drawable.group_collect1);
			}
		}
	}

	/**
	 * Undoes the footer's page increment. For example, if pageNo was raised to 3 and the request
	 * fails, it drops back to 2, and the next pull asks for page 3 again. Page 1 is never
	 * decremented.
	 */
	@Override
	protected void updateUINoData(int whichtask) {
		// 下一页取失败时,下次上拉再取这一页
		if (whichtask == 1 && pageNo > 1) {
			pageNo--;
		}
	}

	/**
	 * Result code 2 from ReplyActivity reloads replies from page 1 and raises the shown total by
	 * one locally.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			if (resultCode == 2) {
				// 清空数据
				replyData.clear();
				pageNo = 1;

				getTalkData();

				talkCount++;
				posts_talkcount.setText("全部回复(" + talkCount + ")");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 方法设置成公有，让自己类中其他结构可以调用
	// 将毫秒转换成 MM-dd 日期格式
	public static String transitionTime(long time) {
		// Formats in the device's default time zone; the year is dropped.
		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(d);
	}

	// 将一天内的毫秒时间差转换为“刚刚/分钟前/小时前”
	public static String cutTime(long time) {
		// Uses integer division, so values truncate: 59,999 gives "刚刚", 150,000 gives "2分钟前", and
		// 7,200,000 gives "2小时前". A difference of 24 hours or more gives an empty string.
		String s = "";
		if (time / (1000 * 60 * 60) == 0) {
			if (time / (1000 * 60) == 0) {
				s = "刚刚";
			} else {
				s = time / (1000 * 60) + "分钟前";
			}
		} else if (time / (1000 * 60 * 60) > 0
				&& time / (1000 * 60 * 60) < 24) {
			s = time / (1000 * 60 * 60) + "小时前";
		}
		return s;
	}

	// 方法封装：讲一般内容变句带事件文本
	public static String htmlAddClick(String html) {
		// Swaps one fixed image URL prefix for the address built by UrlUtils.root. This must run
		// before the src renaming below, because that renaming would otherwise stop the prefix
		// from matching.
		String s = html.replace(
				"src='http://www.posts-host.example:6001/SKZQ/post/getImgs?IMGADDRESS=",
				"src='" + UrlUtils.root("http://203.0.113.10:6004/SKZQ/download/"));
		// Every "src" substring is renamed to thissrc, so images do not load until the trailing
		// script copies them back. The jQuery tag is appended afterwards, so its own src is kept.
		String s1 = s.replace("src", "thissrc");
		String js = "<script type=\"text/javascript\" charset=\"utf-8\" src=\"https://code.jquery.com/jquery-1.12.0.min.js\"></script>";
		s1 = s1 + js;
		// The literal tokens onClickImg and onClickVideo in the content become onclick handlers
		// that call JSInterface. These handlers use $(this), so they depend on the jQuery script
		// loading.
		String onClickImg = "onclick=\"javascript: window.JSInterface.showImage($(this).attr('src'));\"";
		String onClickVideo = "onclick=\"javascript: window.JSInterface.showVideo($(this).attr('src'),$(this).attr('videosrc'));\"";
		s1 = s1.replace("onClickImg", onClickImg);
		s1 = s1.replace("onClickVideo", onClickVideo);
		
		// Raises inline 14px text to 16px.
		s1 = s1.replace("font-size:14px;", "font-size:16px;");
		// When the page runs, each img with no src but with a thissrc attribute gets its src
		// copied from thissrc, which is what finally loads the images.
		s1 += "<script language=\"javascript\">imgs = document.getElementsByTagName(\"img\");  imgsnum = imgs.length;  for(imgi = 0 ;imgi < imgsnum;imgi++){" +
				"   if ((typeof(imgs[imgi].src) == 'undefined' || imgs[imgi].src =='') && imgs[imgi].getAttribute('thissrc') != null) "+"  imgs[imgi].src = imgs[imgi].getAttribute('thissrc');"+"  } " +
				" </script>";
		return s1;
	}

	/**
	 * Fills one reply row; init reads the row's data from the replay field.
	 */
	class ViewHolder {
		TReply replay;
		WebView webview;
		TextView person_name;
		TextView talk_count;
		TextView time;
		ImageView person_head;

		/**
		 * replay must be set before init is called, and its reply date must be non-null, since it
		 * is read without a check.
		 */
		private void init(View convertView) {
			// 初始化
			webview = (WebView) convertView.findViewById(R.id.talk_webview);
			person_name = (TextView) convertView.findViewById(R.id.person_name);
			time = (TextView) convertView.findViewById(R.id.time);
			person_head = (ImageView) convertView.findViewById(R.id.person_head);
			talk_count = (TextView) convertView.findViewById(R.id.talk_count);

			// 内容、回复
			String html = GroupPostsAdapter.clean(replay.getContent());

			for (int i = 0; i < EmojiUtil.EmojiName.length; i++) {

				html = html.replace(EmojiUtil.EmojiName[i], "<img src = '"
						+ EmojiUtil.EmojiPic[i]
						+ "' style = 'width:18px;height:18px;'>");


			}
			html = htmlAddClick(html);
			// A null user name or reply count is shown as empty text instead of "null".
			if (replay.getUserName() == null) {
				person_name.setText("");
			} else {
				person_name.setText(replay.getUserName());
			}
			if (replay.getTalkNum() == null) {
				talk_count.setText("");
			} else {
				talk_count.setText("" + replay.getTalkNum());
			}

			// 展示时间
			long nowTime = System.currentTimeMillis(); // 获取当前时间

			// Same 24-hour rule as the post header: older replies show MM-dd and newer ones show
			// relative time.
			if (nowTime - replay.getReplyDate().getTime() > 24 * 60 * 60 * 1000) {

				time.setText(transitionTime(replay.getReplyDate().getTime()));
			} else {
				time.setText(cutTime(nowTime - replay.getReplyDate().getTime()));
			}

			// Each reply WebView gets its own JavaScriptInterface so taps on images and videos
			// inside replies work. Its cache mode uses cached resources when present, before going
			// to the network.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setDatabaseEnabled(true);
			webview.addJavascriptInterface(new JavaScriptInterface(
					GroupPostsActivity.this), "JSInterface");
			webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8",
					null);
			// 去掉长按复制功能
			webview.setLongClickable(false);
			//不能水平滑动
		webview.setHorizontalScrollBarEnabled(false);
		//不能垂直滑动
		webview.setVerticalScrollBarEnabled(false);
			// Setting a WebViewClient keeps link loads inside this WebView instead of handing them
			// to an external browser.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url){
				}

			});

			// The avatar URL is the getImage base URL followed by the reply's user logo; tapping
			// it opens that user's page.
			ImageLoader.getInstance().displayImage(
					UrlUtils.url("getImage") + replay.getUserLogo(),
					person_head, options,null);
			person_head.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(GroupPostsActivity.this,
							PersonPageActivity.class);
					intent.putExtra("userId", replay.getUserId());
					intent.putExtra("userName", replay.getUserName());
					intent.putExtra("logo", replay.getUserLogo());
					startActivity(intent);
				}
			});

		}

	}

	/**
	 * 提供一个给JavaScript调用的接口,添加@JavascriptInterface注解
	 */
	class JavaScriptInterface {

		/**
		 * Activity that closeApp finishes.
		 */
		private Activity activity;

		/**
		 * 接口构造方法需要Activity参数
		 * 
		 * @param activity
		 */
		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		/**
		 * 添加@JavascriptInterface注解,供JavaScript调用此方法
		 */
		@JavascriptInterface
		public void closeApp() {

			// Lets page JavaScript close this screen.
			activity.finish();
		}


		/**
		 * JavaScript bridge calls arrive on a background thread, so the image path is sent as
		 * message what=0 to mHandler, which starts the zoom screen on the main thread.
		 */
		@JavascriptInterface
		public void showImage(String imagePath) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = imagePath;
			mHandler.sendMessage(msg);
		}

		/**
		 * Poster and video URLs come from the element's src and videosrc attributes. A null video
		 * URL shows a toast instead of opening MediaActivity.
		 */
		@JavascriptInterface
		public void showVideo(String posterPath,String videoPath) {
			Intent intent = new Intent(GroupPostsActivity.this, MediaActivity.class);
			if (videoPath == null) {
				Toast.makeText(GroupPostsActivity.this, "视频地址出错", Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("posterPath", posterPath);
				intent.putExtra("videoPath", videoPath);
				startActivity(intent);
			}
			

		}
		
	}

	/**
	 * 处理消息的handler
	 */
	private Handler mHandler = new Handler() {

		// The handler is created during field initialisation on the main thread, so handleMessage
		// runs there. Message 0 opens ZoomImgActivity with the tapped image URL.
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String imgPath = (String) msg.obj;

				Intent intent = new Intent();
				intent.setClass(GroupPostsActivity.this, ZoomImgActivity.class);
				intent.putExtra("imgurl", imgPath);

				GroupPostsActivity.this.startActivity(intent);
			}
		}
	};
	/**
	 * Pull-to-refresh container bound in onCreate; this activity handles both its header and
	 * footer events.
	 */
	private PullToRefreshView mPullToRefreshView = null;

	/**
	 * The footer spinner is dismissed at once. A latest page with fewer than 10 rows counts as the
	 * end; otherwise the next page is requested. A page of exactly 10 rows still triggers one more
	 * request.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.onFooterRefreshComplete();
		if (replyData.size() < 10) {
			Toast.makeText(GroupPostsActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		} else {
			++pageNo;
			getTalkData();
		}
	}

	/**
	 * Removes every row except the header at index 0, then reloads page 1.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		listview.removeViews(1, listview.getChildCount() - 1);
		// 清空数据
		replyData.clear();
		pageNo = 1;
		getTalkData();
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Umeng page tracking under one page name, paired with onPageEnd in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume(); // 必须调用该方法,
		MobclickAgent.onPageStart("圈子-帖子详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause(); // 必须调用该方法
		MobclickAgent.onPageEnd("圈子-帖子详情");
		MobclickAgent.onPause(this);
	}

}
