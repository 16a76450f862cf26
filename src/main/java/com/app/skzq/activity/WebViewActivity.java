/*
 * Shows a web page in a WebView under the common title bar, with behavior chosen by the "type"
 * extra. "欧洲杯" reveals the share icon, "赛事集锦" loads the "highlights" extra, and "赛事直播" loads the
 * "url" extra; the "url" extra is then loaded for every type. The share icon slides up a panel of
 * five rows. Each row calls SkzqShareTool with a title, the fixed content text, an image and a
 * page URL, all picked by the "euro" index, which defaults to 0. A progress bar follows loading
 * and hides at 100 percent, and both the back icon and the back key destroy the WebView before
 * finishing.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.SkzqShareTool;

public class WebViewActivity extends CommonActivity {
	WebView web = null;
	Intent intent;
	private LinearLayout layout;
	private LinearLayout bglayout;
	private RelativeLayout wx;
	private RelativeLayout wxc;
	private RelativeLayout sina;
	private RelativeLayout qq;
	private RelativeLayout qqzone;
	private TextView cancel;
	ProgressBar progressbar = null;
	WebSettings websetting = null;
	/**
	 * titles, imgUrls and urls are parallel arrays indexed by the same "euro" extra, so that index
	 * must be 0, 1 or 2, or each share click throws ArrayIndexOutOfBoundsException.
	 */
	String[] titles = new String[] { "2016年法国欧洲杯分组表", "2016年法国欧洲杯赛程表",
			"2016年法国欧洲杯积分榜" };
	String content = "来自时刻足球APP";
	String[] imgUrls = new String[] { "http://www.sharehost.example/euro/1.png",
			"http://www.sharehost.example/euro/2.png",
			"http://www.sharehost.example/euro/3.png" };
	String urls[] = new String[] { "http://www.sharehost.example/euro/1.html",
			"http://www.sharehost.example/euro/2.html",
			"http://www.sharehost.example/euro/3.html" };

	/**
	 * 当activity第一次被创建的时候调用 正式加载静态资源
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.web_view);
		super.onCreate(savedInstanceState);

		// The commonTitle_* views are inherited fields and are used here right after
		// super.onCreate; the text is replaced below when a type is given.
		commonTitle_title_tv.setText("原文");

		intent = getIntent();
		web = (WebView) findViewById(R.id.web);
		// The null checks are needed because getStringExtra returns null for a missing extra, and
		// calling equals on that would throw.
		if (intent.getStringExtra("type") != null
				&& intent.getStringExtra("type").equals("欧洲杯")) {
			commonTitle_share_iv.setVisibility(View.VISIBLE);
		} else if (intent.getStringExtra("type") != null
				&& intent.getStringExtra("type").equals("赛事集锦")) {
			String highlightsUrl = intent.getStringExtra("highlights");
			web.loadUrl(highlightsUrl);
		} else if (intent.getStringExtra("type") != null
				&& intent.getStringExtra("type").equals("赛事直播")) {
			String url = intent.getStringExtra("url");
			web.loadUrl(url);
		}

		layout = (LinearLayout) findViewById(R.id.webview_more_ln);
		bglayout = (LinearLayout) findViewById(R.id.webview_bglayout);
		// Tapping the dimmed background closes the share panel, just as the cancel row does.
		bglayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bglayout.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}
		});
		wx = (RelativeLayout) findViewById(R.id.webview_more_weixin_rl);
		wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read again from the intent on each click; with no "euro" extra it
				// is 0, which picks the first title, image and page.
				SkzqShareTool.weixin2(WebViewActivity.this,titles[getIntent().getIntExtra("euro", 0)],content,
						imgUrls[getIntent().getIntExtra("euro", 0)],urls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		wxc = (RelativeLayout) findViewById(R.id.webview_more_pengyouquan_rl);
		wxc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.pengyouquan2(WebViewActivity.this,titles[getIntent().getIntExtra("euro", 0)],content,
						imgUrls[getIntent().getIntExtra("euro", 0)],urls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		sina = (RelativeLayout) findViewById(R.id.webview_more_weibo_rl);
		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This share call gets the title and page URL joined into one text, plus the
				// image, with no separate content argument.
				SkzqShareTool.weibo(WebViewActivity.this,titles[getIntent().getIntExtra("euro", 0)]+urls[getIntent().getIntExtra("euro", 0)],
						imgUrls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		qq = (RelativeLayout) findViewById(R.id.webview_more_qq_rl);
		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.qq2(WebViewActivity.this,titles[getIntent().getIntExtra("euro", 0)],content,
						imgUrls[getIntent().getIntExtra("euro", 0)],urls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		qqzone = (RelativeLayout) findViewById(R.id.webview_more_kongjian_rl);
		qqzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.kongjian2(WebViewActivity.this,titles[getIntent().getIntExtra("euro", 0)],content,
						imgUrls[getIntent().getIntExtra("euro", 0)],urls[getIntent().getIntExtra("euro", 0)]);
			}
		});
		cancel = (TextView) findViewById(R.id.webview_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				bglayout.setVisibility(View.GONE);
			}
		});

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		websetting = web.getSettings();
		websetting.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes the WebView fetch pages from the network instead of reusing cached
		// copies.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setSupportZoom(true); // 支持缩放
		websetting.setBuiltInZoomControls(false);

		// A wide viewport together with overview mode below scales the page down to fit the screen
		// width.
		websetting.setUseWideViewPort(true);
		// 自适应屏幕
		websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		websetting.setLoadWithOverviewMode(true);
		// With a type present, the title shows the type; otherwise it keeps "原文".
		if (intent.getStringExtra("type") != null) {

			commonTitle_title_tv.setText(intent.getStringExtra("type"));

			websetting.setJavaScriptEnabled(true); // 设立网页开启支持ＪａｖａＳｃｒｉｐｔ的本能。
		}

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressbar.setProgress(progress);
				// The bar is hidden at 100 percent, and nothing here shows it again for later page
				// loads.
				if (progress == 100) {
					progressbar.setVisibility(View.GONE);
				}
			}
		});

		web.loadUrl(intent.getStringExtra("url"));
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WebView is destroyed before finishing, which also stops any page that is
				// still loading.
				web.destroy();
				finish();
			}
		});

		commonTitle_share_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The background is shown first, then the panel is animated in with footer_appear
				// and made visible.
				bglayout.setVisibility(View.VISIBLE);
				// 动画加载
				Animation footer_appear = AnimationUtils.loadAnimation(
						WebViewActivity.this, R.anim.footer_appear);
				layout.startAnimation(footer_appear);
				layout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key destroys the WebView and finishes the screen, then passes the event on to
		// the superclass as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				web.destroy();
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭activity
	 */
	@Override
	public void finish() {
		// Removing every view from the decor view detaches the WebView from the window before the
		// activity finishes.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

}
