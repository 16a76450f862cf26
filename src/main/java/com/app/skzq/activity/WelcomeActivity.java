/*
 * Runs the splash screen. It restores a saved user, records the screen size, shows a splash image
 * fetched from the server and a progress bar that fills over 3.5 seconds. It then opens the guide
 * screen on first launch or the home screen otherwise. While the screen is visible it runs
 * location updates that fill the shared static location fields, and onStart silently logs in again
 * using the login type that onCreate has already read. Each launch also posts one statistics
 * request and writes the app icon as a PNG to external storage.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.AppStore;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.LocationService;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.UrlUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 启动界面
 */
public class WelcomeActivity extends Activity {

	// 控件
	private ImageView welcome_img;
	private ProgressBar progressBar;
	private Timer timer;

	// 登录方式
	private String loginType;
	private LocationService locationService;

	/**
	 * These static fields are shared with other screens. USER holds the logged-in user. The
	 * location strings are filled by mListener and sent by autoLogin, and they stay empty until a
	 * usable fix arrives.
	 */
	public static TUser USER;
	public static String latitude = "";
	public static String lontitude = "";
	public static String province = "";
	public static String city = "";
	public static String district = "";

	// 屏幕宽度
	public static int screenWidth = 0;
	// 屏幕高度
	public static int screenHeight = 0;
	private TelephonyManager telManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(
				WelcomeActivity.this, "YOUR_UMENG_APPKEY", AppStore.channel));
		// 禁止默认的页面统计方式，这样将不会再自动统计Activity
		MobclickAgent.openActivityDurationTrack(false);

		// 添加Activity到堆栈
		ApplicationUtil.addActivity(this);

		// An empty value means no login is saved. onStart and statisticStart both branch on this
		// string, so it must be read here before either runs.
		loginType = SharedPreferencesUtil.search(WelcomeActivity.this,
				"logintype");

		if (!loginType.isEmpty()) {
			String str = SharedPreferencesUtil.search(WelcomeActivity.this,
					"user");
			// Restores the user saved by an earlier login so that statisticStart can send its id;
			// a successful autoLogin later replaces it.
			USER = JSON.parseObject(str, TUser.class);
		}

		// 获取手机屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		telManager = (TelephonyManager) WelcomeActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);

		initView();
		getStartImg();
		// 延时跳转
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = null;
				// 首次登陆
				if (SharedPreferencesUtil.search(WelcomeActivity.this,
						"guide").isEmpty()) {
					// An empty "guide" flag marks the first launch. It is reported as a new user,
					// the flag is set to "1" so later launches take the else branch, and the
					// device id is kept under "imei".
					statisticNew();
					// 更新标识
					SharedPreferencesUtil.save(WelcomeActivity.this,
							"guide", "1");
					// 保存IMEI码
					SharedPreferencesUtil.save(WelcomeActivity.this,
							"imei", telManager.getDeviceId());
					intent = new Intent(WelcomeActivity.this,
							GuideViewActivity.class);
				} else {
					statisticStart();
					// 进入主界面
					intent = new Intent(WelcomeActivity.this,
							MainHomeActivity.class);

				}
				// Calling finish removes the splash from the back stack, so Back from the next
				// screen does not return here.
				startActivity(intent);
				finish();
			}
		}, 3500);

		// 保存图标
		saveIconToSD();
	}

	// 初始化组件
	private void initView() {
		welcome_img = (ImageView) findViewById(R.id.welcome_img);
		progressBar = (ProgressBar) findViewById(R.id.welcome_progressBar);
		// 创建定时器
		timer = new Timer(true);
		// 在每次调用之后20毫秒
		timer.schedule(task, 0, 20);
	}

	/** 进度条 */
	private int progress = 0;
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Adding 2 every 20 ms reaches 350 after 175 ticks, which is 3500 ms, the same delay
			// as the jump posted in onCreate. The timer is then cancelled so it stops firing.
			progress += 2;
			progressBar.setProgress(progress);

			if (progress >= 350) {
				// 关闭计时器
				timer.cancel();
			}
		}
	};

	/** 获取启动图 */
	private void getStartImg() {
		// Asks the server for the splash image with DEVICETYPE and TYPE both "0". Only a
		// RETURN_CODE of "0001" loads DATA into welcome_img; other codes and network failures are
		// just printed, and the layout's image stays.
		AjaxParams params = new AjaxParams();
		params.put("DEVICETYPE", "0");
		params.put("TYPE", "0");

		HttpUtils.http().post(UrlUtils.url("startDiagram_getStartDiagrams"),
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ReturnData data = JSON.parseObject(t.toString(),
								ReturnData.class);
						if (data.getRETURN_CODE() != null
								&& data.getRETURN_CODE().equals("0001")) {
							DownloadPicUtils.noDefaultDownloadImage(
									data.getDATA(), welcome_img);
						} else {
							System.out.println("RETURN_CODE():"
									+ data.getRETURN_CODE());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						System.out.println("errorNo:" + errorNo);
					}
				});
	}

	/** 新用户统计 */
	private void statisticNew() {
		// Called only on the first launch; the server's response is ignored whether the request
		// succeeds or fails.
		AjaxParams params = new AjaxParams();
		params.put("DEVICETYPE", "0");
		params.put("NUMBER", telManager.getDeviceId());
		params.put("CHANNEL", AppStore.channel);

		HttpUtils.http().post(UrlUtils.url("statistic_setNewUsersWithChannel"),
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/** 启动统计 */
	private void statisticStart() {
		AjaxParams params = new AjaxParams();
		params.put("DEVICETYPE", "0");
		params.put("NUMBER", telManager.getDeviceId());
		// Without a saved login, the startup is sent with an empty USERID and TYPE "0". Otherwise
		// USER, restored in onCreate, supplies the id and TYPE is "1".
		if (loginType.isEmpty()) {
			params.put("USERID", "");
			params.put("TYPE", "0");
		} else {
			params.put("USERID", USER.getUserId());
			params.put("TYPE", "1");
		}
		params.put("CHANNEL", AppStore.channel);

		HttpUtils.http().post(
				UrlUtils.url("statistic_setStartUpWithChannel"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/** 自动登陆 */
	private void autoLogin() {
		AjaxParams params = new AjaxParams();
		// Login type "0" resends the saved phone number and password. Any other value is passed as
		// TYPE to the third-party login along with the saved number. Both requests send the
		// current static location, which may still hold empty strings if no fix has arrived.
		if (loginType.equals("0")) {
			
			params.put("TEL",
					SharedPreferencesUtil.search(this, "number"));
			params.put("PASSWORD", SharedPreferencesUtil.search(this,
					"password"));
			params.put("LATITUDE", latitude);
			params.put("LONGITUDE", lontitude);
			params.put("PROVINCE", province);
			params.put("CITY", city);
			params.put("DISTRICT", district);

			HttpUtils.http().post(UrlUtils.url("user_login"), params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							ReturnData data = JSON.parseObject(t.toString(),
									ReturnData.class);
							if (data.getRETURN_CODE() != null) {
								switch (data.getRETURN_CODE()) {
								case "0001":
									// 存储用户信息
									USER = JSON.parseObject(data.getDATA(),
											TUser.class);
									SharedPreferencesUtil.save(
											WelcomeActivity.this,
											"user",
											data.getDATA());
									MobclickAgent
											.onProfileSignIn(USER.getUserId());
									break;

								default:
									break;
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} else {
			params.put("TYPE", loginType);
			params.put("NUMBER",
					SharedPreferencesUtil.search(this, "number"));
			params.put("LATITUDE", latitude);
			params.put("LONGITUDE", lontitude);
			params.put("PROVINCE", province);
			params.put("CITY", city);
			params.put("DISTRICT", district);
			params.put("DEVICETYPE", "0");
			params.put("NAME", "");
			params.put("CHANNEL", AppStore.channel);
			
			HttpUtils.http().post(
					UrlUtils.url("user_thirdPartyLoginWithChannel"), params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							ReturnData data = JSON.parseObject(t.toString(),
									ReturnData.class);
							if (data.getRETURN_CODE() != null) {
								switch (data.getRETURN_CODE()) {
								case "0001":
									// 存储用户信息
									USER = JSON.parseObject(data.getDATA(),
											TUser.class);
									SharedPreferencesUtil.save(
											WelcomeActivity.this,
											"user",
											data.getDATA());

									// Types "1", "2" and "3" sign the analytics profile in under a
									// named provider; any other third-party type signs nothing in.
									if (loginType.equals("1")) {
										MobclickAgent.onProfileSignIn("QQ",
												USER.getUserId());
									} else if (loginType.equals("2")) {
										MobclickAgent.onProfileSignIn(
												"WeChat", USER.getUserId());
									} else if (loginType.equals("3")) {
										MobclickAgent.onProfileSignIn("Sina",
												USER.getUserId());
									}

									break;

								default:
									break;
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}
	}

	/** 保存图标到SD卡 */
	private void saveIconToSD() {
		try {

			// Any existing icon.png is deleted first, then rewritten at PNG quality 100 from the
			// skzq_icon drawable. An IOException is only printed.
			File file = new File("/sdcard/", "icon.png");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			InputStream input = getResources().openRawResource(
					R.drawable.skzq_icon);
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// -----------location config ------------
		locationService = ((ApplicationUtil) getApplication()).locationService;
		// 注册监听
		locationService.registerListener(mListener);

		Intent intent = getIntent();
		// The "from" extra chooses the option set: an absent extra or 0 uses the default client
		// option, 1 uses getOption, and any other value keeps whatever option the service already
		// has.
		int type = intent.getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
		locationService.start();

		// 自动登录
		if (!loginType.isEmpty()) {
			// Runs after onCreate has read loginType, so it fires on every start of this screen
			// while a login is saved.
			autoLogin();
		}
	}

	@Override
	protected void onStop() {
		// --------- location-----------
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		super.onStop();
	}

	/**
	 * 定位SDK监听函数
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 167: 服务端定位失败
			if (location != null
					&& location.getLocType() != 167) {
				// Fixes of type 167 are dropped, so the earlier values stay. Province, city and
				// district pass through String.valueOf, so a null from the SDK is stored as the
				// text "null".
				latitude = String.valueOf(location.getLatitude()); // 纬度
				lontitude = String.valueOf(location.getLongitude()); // 经度
				province = String.valueOf(location.getProvince());
				city = String.valueOf(location.getCity());
				district = String.valueOf(location.getDistrict());
			}
		}

	};

	/**
	 * Returning false without calling super skips Activity's default key handling, so keys such as
	 * Back are not acted on while the splash shows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 欢迎界面不处理按键
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Automatic activity tracking is turned off in onCreate, so this onResume/onPause pair is
		// what reports the session to analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
