/*
 * Plays a video inside a WebView by loading an asset HTML page with the video and poster paths
 * filled in. Native buttons and a seek bar then drive the page by loading javascript: URLs that
 * call play, pause and change. The page calls back through the JSInterface bridge to report the
 * playback position, which sets the seek bar, or to close the activity. A background thread sends
 * a message to the handler that hides the control bar, and each click that shows the bar on the
 * web view restarts that countdown. onDestroy destroys the web view and interrupts the thread.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.app.skzq.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MediaActivity extends Activity {

	private WebView webview;
	/**
	 * Base URL for the loaded page, so relative references in it resolve against the app's assets
	 * folder.
	 */
	public static final String BASE_PATH = "file:///android_asset/";
	private LinearLayout controll;
	private Button fullScreenBtn;
	private Button playBtn;
	private SeekBar seekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.media);
		String str = getHtmlFromAssets(MediaActivity.this, "media.html",
				getIntent().getStringExtra("videoPath"),
				getIntent().getStringExtra("posterPath"));
		controll = (LinearLayout) this.findViewById(R.id.media_controll);
		webview = (WebView) this.findViewById(R.id.media_webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		// Page scripts reach this object as JSInterface; only its @JavascriptInterface methods are
		// callable from the page.
		webview.addJavascriptInterface(new JavaScriptInterface(
				MediaActivity.this), "JSInterface");
		webview.loadDataWithBaseURL(BASE_PATH, str, "text/html", "utf-8", null);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this WebView; returning true marks the URL as
				// handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Playback starts automatically once the page loads, so the label is set to the
				// pause word to keep the play button's toggle in step.
				playBtn.setText("暂停");
				webview.loadUrl("javascript:play()");
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
				System.out.println("全屏了");
			}

			@Override
			public void onHideCustomView() {
				System.out.println("不全屏了");
			}
		});

		webview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing the bar also resets the hide countdown, so it stays up for the full
				// limit.
				if (controll.getVisibility() == View.GONE) {
					controll.setVisibility(View.VISIBLE);
					mCountTimeThread.reset();
				} else {
					controll.setVisibility(View.GONE);
				}
			}
		});
		playBtn = (Button) this.findViewById(R.id.media_play);
		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Play state lives only in the button text: "播放" means currently paused, so a
				// click plays, and any other label pauses.
				if (playBtn.getText().equals("播放")) {
					playBtn.setText("暂停");
					webview.loadUrl("javascript:play()");
				} else {
					playBtn.setText("播放");
					webview.loadUrl("javascript:pause()");
				}
			}
		});

		fullScreenBtn = (Button) this.findViewById(R.id.media_fullscreen);
		fullScreenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The requested orientation is the toggle state: landscape flips to portrait and
				// back, with the label swapped to match.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					fullScreenBtn.setText("全屏");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					fullScreenBtn.setText("取消全屏");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		});
		seekBar = (SeekBar) this.findViewById(R.id.media_seekBar);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends the position only when the drag ends; with the maximum of 100 set by
				// showTime, the value is a percentage, e.g. change('40').
				webview.loadUrl("javascript:change('" + seekBar.getProgress()
						+ "')");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		startCountTimeThread();
	}
	

	public class JavaScriptInterface {

		private Activity activity;

		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void closeApp() {
			activity.finish();
		}

		@JavascriptInterface
		public void showTime(String currentPos, String maxduration) {
			seekBar.setMax(100);
			// Example: currentPos "30" and maxduration "120" give 0.25, so progress 25; a 0/0
			// gives NaN, which the int cast turns into 0.
			seekBar.setProgress((int) (100 * (Float.parseFloat(currentPos) / Float
					.parseFloat(maxduration))));
			// The position equals the duration only when playback has reached the end, so the
			// button goes back to offering play. The bridge runs off the UI thread, so the button
			// is changed on it.
			if(Float.parseFloat(maxduration)==Float.parseFloat(currentPos)){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						playBtn.setText("播放");
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.destroy();
		// An interrupt during the thread's sleep throws, and the catch returns, ending its loop.
		mCountTimeThread.interrupt();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity toggle the bar, but unlike the web view click this does
		// not reset the countdown.
		controll.setVisibility((controll.getVisibility() == View.GONE) ? View.VISIBLE
				: View.GONE);
		return super.onTouchEvent(event);
	}

	// Reads the asset page and fills in the video and poster placeholders
	public static String getHtmlFromAssets(Context context, String fileName,
			String videoPath, String posterPath) {
		String result = "";
		// If the asset can't be read, the trace is printed and whatever text was read so far,
		// possibly empty, still goes through the replacements.
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine drops line terminators, so the page is joined into one line.
			while ((line = bufReader.readLine()) != null)
				result = result + line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every occurrence of the literal text is replaced, with the value HTML-escaped.
		result = result.replace("videopath", TextUtils.htmlEncode(videoPath));
		// Each "poster" becomes an attribute, e.g. img/a.jpg gives poster="img/a.jpg";
		// String.valueOf turns a null path into the text "null".
		result = result.replace("poster", "poster=\""
				+ TextUtils.htmlEncode(String.valueOf(posterPath)) + "\"");
		return result;
	}

	/**
	 * Built while the activity is created on the main thread, so handleMessage runs there, letting
	 * the background thread hide the bar; every message hides it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				controll.setVisibility(View.GONE);
				break;
			}
		}
	};

	private CountTimeThread mCountTimeThread;

	private void startCountTimeThread() {
		this.mCountTimeThread = new CountTimeThread(5);
		this.mCountTimeThread.start();
	}

	// Hides the controls once they have been visible longer than the limit
	private class CountTimeThread extends Thread {
		private final long maxVisibleTime;// 最大可见时长
		private long startVisibleTime;// 开始可见时间

		public CountTimeThread(int second) {
			// A limit of 5 seconds becomes 5000 ms.
			this.maxVisibleTime = second * 1000;
			// As a daemon thread, its loop does not keep the process alive on its own; onDestroy
			// interrupts it, which ends it.
			this.setDaemon(true);
		}

		public synchronized void reset() {
			this.startVisibleTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			startVisibleTime = System.currentTimeMillis();
			while (true) {
				// Checked once a second, so with a 5000 ms limit the test first passes about six
				// seconds after the last reset, then the window restarts and hiding repeats even
				// while the bar is already hidden.
				if (startVisibleTime + maxVisibleTime < System
						.currentTimeMillis()) {
					handler.sendEmptyMessage(0);
					startVisibleTime = System.currentTimeMillis();
				}
				try {
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the web view's processing and starts the analytics page timing, which onPause
		// ends with the same page name.
		webview.onResume();
		MobclickAgent.onPageStart("直播"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		webview.onPause();
		MobclickAgent.onPageEnd("直播");
		MobclickAgent.onPause(this); // onPageEnd 在 onPause 之前调用
	}
}
