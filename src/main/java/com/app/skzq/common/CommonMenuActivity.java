/*
 * Base activity for the five main tab screens: onCreate binds the header and footer menu views,
 * configures the side MenuDrawer and wires each footer entry to log a page visit and bring its tab
 * activity forward. getData follows the same request-and-hook pattern as the other common base
 * classes, creating a new loading dialog for each request that asks for one. onKeyDown turns the
 * back key into a press-twice-to-exit gesture using a Timer that clears the isExit flag after two
 * seconds.
 */
package com.app.skzq.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.activity.MainCircleActivity;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.MainMatchActivity;
import com.app.skzq.activity.MainPersonalActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.simonvt.menudrawer.MenuDrawer;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommonMenuActivity extends FragmentActivity {
	/** 标题 **/
	protected TextView title_tv = null;
	protected ImageView homeTitle_iv;// 首页标题
	/** 资料 **/
	protected LinearLayout matchTitle_ll;
	protected TextView matchTitleSchedule_tv, matchTitleData_tv;
	/** 菜单显控 **/
	protected MenuDrawer mMenuDrawer;
	/** 菜单 **/
	protected LinearLayout home_ll, match_ll, circle_ll, found_ll, personal_ll;
	/** 菜单 - ICON **/
	protected ImageView home_iv, match_iv, circle_iv, found_iv, personal_iv;
	private LoadingDialog dialog;
	/**
	 * One Timer lives for the whole activity; its tasks run on the Timer's own thread, which is
	 * where isExit gets reset.
	 */
	private Timer tExit = new Timer();
	/**
	 * True only in the two seconds after a first back press.
	 */
	private Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call setContentView and assign mMenuDrawer before calling this, since
		// the lookups below need the layout and the drawer block dereferences mMenuDrawer.
		super.onCreate(savedInstanceState);

		/** 初始化 **/
		title_tv = (TextView) findViewById(R.id.commonMenuHead_title_tv);
		homeTitle_iv = (ImageView) findViewById(R.id.commonMenuHead_homeTitle_iv);
		matchTitle_ll = (LinearLayout) findViewById(R.id.commonMenuHead_matchTitle_ll);
		matchTitleSchedule_tv = (TextView) findViewById(R.id.commonMenuHead_matchTitleSchedule_tv);
		matchTitleData_tv = (TextView) findViewById(R.id.commonMenuHead_matchTitleData_tv);
		/** 菜单 **/
		home_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_home_ll);
		match_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_match_ll);
		circle_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_circle_ll);
		found_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_found_ll);
		personal_ll = (LinearLayout) findViewById(R.id.commonMenuFoot_personal_ll);
		/** 菜单 - ICON **/
		home_iv = (ImageView) findViewById(R.id.commonMenuFoot_home_iv);
		match_iv = (ImageView) findViewById(R.id.commonMenuFoot_match_iv);
		circle_iv = (ImageView) findViewById(R.id.commonMenuFoot_circle_iv);
		found_iv = (ImageView) findViewById(R.id.commonMenuFoot_found_iv);
		personal_iv = (ImageView) findViewById(R.id.commonMenuFoot_personal_iv);

		/** 菜单 **/
		{
			mMenuDrawer.setMenuView(R.layout.main_menu);
			mMenuDrawer.setDropShadowSize(0);// 阴影
			// Menu width is 61.8% of WelcomeActivity.screenWidth, cast down to int: a
			// 1080-pixel-wide screen gives 667.44, so 667.
			mMenuDrawer.setMenuSize((int) (WelcomeActivity.screenWidth * 0.618));// menu宽
			// With touch mode none, swipe gestures do not drag the drawer open.
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);// 切换
			mMenuDrawer.setSlideDrawable(R.drawable.commonmenu_head_left);
			mMenuDrawer.setDrawerIndicatorEnabled(true);
		}

		/** 监听 **/
		{
			// 资讯
			home_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					pageVisit("资讯");
					// REORDER_TO_FRONT brings an already running instance of the tab to the top of
					// the task instead of stacking a new copy, so each tab keeps its state; the
					// visit report is sent first and not awaited.
					startActivity(new Intent(CommonMenuActivity.this, MainHomeActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});
			// 赛事
			match_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					pageVisit("赛事");
					startActivity(new Intent(CommonMenuActivity.this, MainMatchActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});
			// 圈子
			circle_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					pageVisit("圈子");
					startActivity(new Intent(CommonMenuActivity.this, MainCircleActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});
			// 发现
			found_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					pageVisit("发现");
					startActivity(new Intent(CommonMenuActivity.this, MainFoundActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});
			// 个人
			personal_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					pageVisit("个人");
					startActivity(new Intent(CommonMenuActivity.this, MainPersonalActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
			});

		}

	}

	/** 请求网络、取数据 **/
	protected void getData(Context context, String requestUrl, Map<String, String> paramsMap, final int whichTask,
			final boolean dialogShow) {
		/** 判断网络是否连接 **/
		if (this.isConnected(this)) {

			// 等待提示框
			if (dialogShow) {
				dialog = new LoadingDialog(this);
			}
			// The callback dismisses this captured dialog rather than the field, so a later
			// request replacing the field does not change which dialog this one closes.
			final LoadingDialog requestDialog = dialog;

			AjaxParams params = new AjaxParams();
			if (paramsMap != null) {
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					params.put(entry.getKey(), entry.getValue());
				}
			}

			HttpUtils.http().post(requestUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						/** 判断是否有数据 **/
						if (t != null && !t.toString().isEmpty()) {
							// Non-empty bodies go to updateUI; null or "" go to updateUINoData; an
							// exception thrown by updateUI also ends in updateUINoData.
							updateUI(whichTask, t.toString());
							if (dialogShow)
								requestDialog.dismiss();
						} else {
							updateUINoData(whichTask);
							if (dialogShow)
								requestDialog.dismiss();
							System.out.println(whichTask + "---t==null:" + (t == null) + "---isEmpty():"
									+ (t != null && t.toString().isEmpty()));
						}
					} catch (Exception e) {
						updateUINoData(whichTask);
						if (dialogShow)
							requestDialog.dismiss();

						e.printStackTrace();
						System.out.println(whichTask + "---CommonMenu-catch异常:" + t.toString());

					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Failures go to the no-data hook; nothing is logged here, unlike the other
					// base classes.
					super.onFailure(t, errorNo, strMsg);
					updateUINoData(whichTask);
					if (dialogShow)
						requestDialog.dismiss();
				}
			});
		} else {
			// Offline: no request, the hook runs immediately and no dialog is created or
			// dismissed.
			updateUINoData(whichTask);
			Toast.makeText(this, "没有网络连接，请检查后再试", Toast.LENGTH_LONG).show();
		}
	}

	protected void updateUI(int whichtask, String result) {
	}

	protected void updateUINoData(int whichtask) {
	}

	/** 判断当前网络是否可用 **/
	private boolean isConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conManager.getActiveNetworkInfo() != null ? conManager
				.getActiveNetworkInfo().isConnected() : false;
	}

	/** 页面访问统计 **/
	private void pageVisit(String which) {
		// Report sent on every footer tap, with the stored "imei" preference as NUMBER and the tab
		// label as PAGENAME.
		AjaxParams params = new AjaxParams();
		params.put("DEVICETYPE", "0");
		params.put("NUMBER", SharedPreferencesUtil.search(CommonMenuActivity.this, "imei"));
		params.put("PAGENAME", which);

		// Both callbacks ignore the outcome and no connectivity check is made, so a failed report
		// has no visible effect.
		HttpUtils.http().post(UrlUtils.url("statistic_setPageVisit"), params, new AjaxCallBack<Object>() {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms exits through ApplicationUtil.exit; otherwise the
			// first press arms the flag, schedules its reset and shows the hint toast.
			if (isExit) {
				ApplicationUtil.exit();
			} else {
				isExit = true;
				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			}
		}
		// Every key, back included, returns false, and super.onKeyDown is never called.
		return false;
	}

}
