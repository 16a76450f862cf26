/*
 * Hosts a web-based guessing game in a WebView and connects it to a native share sheet. The page
 * is loaded with the launching intent's findId and the current user's id. It calls back through
 * the JSInterface bridge, whose methods store gameId and shareURL and then post numeric codes to
 * the handler. The handler shows or hides the mask, the loading cover and the share popup on the
 * UI thread. H5Turn later tells the page to run toAward and reports the share to the server using
 * the stored gameId.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("SetJavaScriptEnabled")
public class GuessGameActivity extends CommonActivity {

	/**
	 * Points to the live activity from the end of onCreate until onDestroy, so other code can
	 * reach it (for example to call H5Turn); it is null when no instance is alive.
	 */
	public static GuessGameActivity instance;

	private WebView wv;

	private View mask;
	private View parent;
	
	private RelativeLayout cover_rl;
	
	private PopupWindow popupWindow;
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; bridge
	 * methods use it to touch views. Code 1 shows the popup and mask, 2 hides the mask, 3 hides
	 * the cover and 4 shows it again; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ShowPopupWindow();
				mask.setVisibility(View.VISIBLE);
				break;
			case 2:
				mask.setVisibility(View.GONE);
				break;
			case 3:
				cover_rl.setVisibility(View.GONE);
				break;
			case 4:
				cover_rl.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
	private String shareTitle = "红魔别哭！我们送出10件曼联球衣，安慰你受伤的心。";
	private String shareContent = "失望？愤怒？反正宝宝不开心，并决定向你扔来曼联球衣，还有球星签名照哦。";
	/**
	 * Stays empty until a bridge call builds it. The share buttons read it when clicked, so they
	 * always send the most recently built link.
	 */
	private String shareURL = "";
	private String imgAddress = UrlUtils.root("http://203.0.113.10:6004/SKZQ/download/share/guess_manlian.png");
	/**
	 * Filled by the bridge calls and sent as-is by ShareSuccess, so a share reported before any
	 * bridge call posts an empty id.
	 */
	private String gameId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before calling the base class, so its views already exist while the
		// base onCreate runs.
		setContentView(R.layout.activity_guessgame);
		super.onCreate(savedInstanceState);
		instance = this;
		initView();
	}

	private void initView() {
		commonTitle_title_tv.setText("竞猜游戏");
		wv = (WebView) findViewById(R.id.guessGame_wv);
		mask = findViewById(R.id.guessGame_mask);
		parent = findViewById(R.id.guessGame_parent);
		cover_rl = (RelativeLayout) findViewById(R.id.guessGame_cover_rl);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);// 设置支持JavaScript
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);// 设置可以支持缩放
		settings.setBuiltInZoomControls(false);// 不显示缩放工具
		settings.setUseWideViewPort(true);// 扩大比例的缩放
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB limit for the page's application cache.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);

		// 与js交互
		wv.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");

		// Parameters are concatenated without URL encoding, e.g. findId "42" and user 7 give
		// "?FINDID=42&USERID=7". A missing findId extra is concatenated as the text "null".
		wv.loadUrl(UrlUtils.url("game_game") + "?FINDID=" + getIntent().getStringExtra("findId") + "&USERID=" + WelcomeActivity.USER.getUserId());

		// Loads every navigated URL inside this same WebView and returns true, so links never
		// leave the activity for an external browser.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// Replaces the page's alert() with a native dialog. Because it cannot be cancelled, the
		// only way out is OK, which calls result.confirm() and lets the script continue. Returning
		// true marks the alert as handled.
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				new AlertDialog.Builder(GuessGameActivity.this)
						.setTitle("javaScript dialog")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			};
		});
	}

	class JavaScriptInterface {

		private Activity activity;

		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void closeApp() {
			activity.finish();
		}
		
		/**
		 * Called by the page once its content is ready; code 3 removes the cover that hides the
		 * page while it loads.
		 */
		@JavascriptInterface
		public void pageLoadOver(){
			handler.sendEmptyMessage(3);
		}
		
		@JavascriptInterface
		public void reload(){
			// The message is queued before the runnable on the same handler, so the cover is
			// visible before the reload starts.
			handler.sendEmptyMessage(4);
			// 桥方法不在UI线程上调用,WebView只能在UI线程上使用
			handler.post(new Runnable() {
				public void run() {
					// Rebuilds exactly the URL used in initView, so the game restarts for the same
					// findId and user.
					wv.loadUrl(UrlUtils.url("game_game") + "?FINDID=" + getIntent().getStringExtra("findId") + "&USERID=" + WelcomeActivity.USER.getUserId());
				}
			});
		}
		
		/**
		 * Parses the page's JSON, records the game id, builds shareURL from the player's stats and
		 * then opens the share popup with code 1.
		 */
		@JavascriptInterface
		public void shareGr(String json) {
			final JSONObject jsobj = JSON.parseObject(json);
			String userName = jsobj.getString("USERNAME");
			String head = jsobj.getString("AVATOR").replace("http://","");
			String residuedegree = jsobj.getString("RESIDUEDEGREE");
			String personal = jsobj.getString("PERSONAL");
			String cumulative = jsobj.getString("CUMULATIVE");
			String integral = jsobj.getString("INTEGRAL");
			String answernum = jsobj.getString("ANSWERNUM");
			String highestscore = jsobj.getString("HIGHESTSCORE");
			String aggregatescore = jsobj.getString("AGGREGATESCORE");
			String guessinggameid = jsobj.getString("GUESSINGGAMEID");
			String userid = jsobj.getString("USERID");
			
			gameId = guessinggameid;
			
			// Only USERNAME is URL-encoded. The query ends with an open "&USERNAME=" so the
			// encoded name can be appended below; the other values are inserted unchanged.
			shareURL = UrlUtils.url("guessingGame_TestTriendsWithHtml") + "?IMGADDRESS=" + head + 
						"&RESIDUEDEGREE=" + residuedegree + "&PERSONAL=" + personal + "&CUMULATIVE=" + cumulative + "&INTEGRAL=" + integral +
						"&ANSWERNUM=" + answernum + "&HIGHESTSCORE=" + highestscore + "&AGGREGATESCORE=" + aggregatescore +
						"&GUESSINGGAMEID=" + guessinggameid + "&USERID=" + userid + "&USERNAME=";
			
			try {
				// For example, "张三" is appended as "%E5%BC%A0%E4%B8%89", and spaces become "+".
				shareURL += URLEncoder.encode(userName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always available on Android, so this branch is not reached in practice;
				// if it were, USERNAME would stay empty.
				e.printStackTrace();
			}
			
			handler.sendEmptyMessage(1);
		}

		/**
		 * Builds gameId and shareURL the same way as shareGr and opens the same popup; only the
		 * name the page calls differs.
		 */
		@JavascriptInterface
		public void askFriend(String json) {
			final JSONObject jsobj = JSON.parseObject(json);
			String userName = jsobj.getString("USERNAME");
			String head = jsobj.getString("AVATOR").replace("http://","");
			String residuedegree = jsobj.getString("RESIDUEDEGREE");
			String personal = jsobj.getString("PERSONAL");
			String cumulative = jsobj.getString("CUMULATIVE");
			String integral = jsobj.getString("INTEGRAL");
			String answernum = jsobj.getString("ANSWERNUM");
			String highestscore = jsobj.getString("HIGHESTSCORE");
			String aggregatescore = jsobj.getString("AGGREGATESCORE");
			String guessinggameid = jsobj.getString("GUESSINGGAMEID");
			String userid = jsobj.getString("USERID");
			
			gameId = guessinggameid;
			
			shareURL = UrlUtils.url("guessingGame_TestTriendsWithHtml") + "?IMGADDRESS=" + head + 
						"&RESIDUEDEGREE=" + residuedegree + "&PERSONAL=" + personal + "&CUMULATIVE=" + cumulative + "&INTEGRAL=" + integral +
						"&ANSWERNUM=" + answernum + "&HIGHESTSCORE=" + highestscore + "&AGGREGATESCORE=" + aggregatescore +
						"&GUESSINGGAMEID=" + guessinggameid + "&USERID=" + userid + "&USERNAME=";
			
			try {
				shareURL += URLEncoder.encode(userName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			handler.sendEmptyMessage(1);
		}

		/**
		 * Also fills gameId and shareURL like shareGr and shows the same share popup.
		 */
		@JavascriptInterface
		public void shareReward(String json) {
			final JSONObject jsobj = JSON.parseObject(json);
			String userName = jsobj.getString("USERNAME");
			String head = jsobj.getString("AVATOR").replace("http://","");
			String residuedegree = jsobj.getString("RESIDUEDEGREE");
			String personal = jsobj.getString("PERSONAL");
			String cumulative = jsobj.getString("CUMULATIVE");
			String integral = jsobj.getString("INTEGRAL");
			String answernum = jsobj.getString("ANSWERNUM");
			String highestscore = jsobj.getString("HIGHESTSCORE");
			String aggregatescore = jsobj.getString("AGGREGATESCORE");
			String guessinggameid = jsobj.getString("GUESSINGGAMEID");
			String userid = jsobj.getString("USERID");
			
			gameId = guessinggameid;
			
			shareURL = UrlUtils.url("guessingGame_TestTriendsWithHtml") + "?IMGADDRESS=" + head + 
						"&RESIDUEDEGREE=" + residuedegree + "&PERSONAL=" + personal + "&CUMULATIVE=" + cumulative + "&INTEGRAL=" + integral +
						"&ANSWERNUM=" + answernum + "&HIGHESTSCORE=" + highestscore + "&AGGREGATESCORE=" + aggregatescore +
						"&GUESSINGGAMEID=" + guessinggameid + "&USERID=" + userid + "&USERNAME=";
			
			try {
				shareURL += URLEncoder.encode(userName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			handler.sendEmptyMessage(1);
		}

	}
	
	/**
	 * Touches the WebView, so it must be called on the UI thread. It runs the page's toAward()
	 * function and then reports the share for the game id stored by the last bridge call.
	 */
	public void H5Turn(){
		wv.loadUrl("javascript:toAward()");
		ShareSuccess();
	}
	
	/**
	 * Posts GUESSINGGAMEID and USERID to the share-success endpoint. Both callbacks only delegate
	 * to super, so the outcome does not change anything on screen.
	 */
	private void ShareSuccess() {
		AjaxParams params = new AjaxParams();
		params.put("GUESSINGGAMEID", gameId);
		params.put("USERID", WelcomeActivity.USER.getUserId());
		
		HttpUtils.http().post(UrlUtils.url("guessingGame_shareSuccess"), params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
	
	private void ShowPopupWindow() {
		// The first call builds the window, wires its listeners and shows it. Later calls reshow
		// the same window, and its listeners read the current share fields at click time.
		if(popupWindow == null){
			View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);
			// Spans the full width and is only as tall as its content, anchored bottom-right of
			// parent with no offset.
			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);
			// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
			// 点击PopupWindow的返回键，PopupWindow会消失
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 作为弹出的View的父呈现于屏幕0坐标点的底部
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			// 实现PopupWindow监听的获取。这个方法是当PopupWindow消失的时候调用
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Runs however the popup closes (cancel, outside touch or back) and sends code
					// 2, which hides the mask shown together with the popup by code 1.
					handler.sendEmptyMessage(2);
				}
			});
			
			popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing here triggers the dismiss listener above, which also hides the
					// mask.
					popupWindow.dismiss();
				}
			});

			popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkzqShareTool.weixin2(GuessGameActivity.this, shareTitle, shareContent, imgAddress, shareURL);
				}
			});

			popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkzqShareTool.pengyouquan2(GuessGameActivity.this, shareTitle, shareContent, imgAddress, shareURL);
				}
			});

			popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This call takes one text argument, so the title and the link are joined into
					// it; the longer share content is not sent.
					SkzqShareTool.weibo(GuessGameActivity.this, shareTitle+shareURL, imgAddress);
				}
			});

			popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkzqShareTool.qq2(GuessGameActivity.this, shareTitle, shareContent, imgAddress, shareURL);
				}
			});

			popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SkzqShareTool.kongjian2(GuessGameActivity.this, shareTitle, shareContent, imgAddress, shareURL);
				}
			});
			
		} else {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
	}

	/**
	 * Calls the base class first, then releases the WebView and clears instance so callers no
	 * longer reach this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wv.destroy();
		instance = null;
	}

}
