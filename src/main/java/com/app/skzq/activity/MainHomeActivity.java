/*
 * Builds the home screen inside a left menu drawer: a scrollable row of channel tabs above a
 * ViewPager of MainHomeFragment pages, one page per tab. onCreate first shows two fixed
 * placeholder tabs, then asks the server for the full navigation list (task 1) and the app version
 * (task 2), and both replies come back through updateUI. A task 1 reply is stored in
 * ChannelManage, the user's channels are read back from the database and given channel ids, and
 * then tabs and fragments are rebuilt together so that tab i always matches page i. Tab clicks
 * move the pager, and page changes call selectTab, so the two stay in step. A CHANNELRESULT return
 * from ChannelActivity reloads the channels.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.HomeFragmentPagerAdapter;
import com.app.skzq.bean.ChannelItem;
import com.app.skzq.bean.ChannelManage;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TNavigation;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.fragment.MainHomeFragment;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.TypeFaceUtils;
import com.app.skzq.util.UpdateAppUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.ColumnHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

public class MainHomeActivity extends CommonMenuActivity implements
		OnClickListener {
	/**
	 * Static handle to the live home screen, set in onCreate, so other classes can reach it.
	 */
	public static MainHomeActivity instance = null;
	/** 装分类栏目的Fragment集合 **/
	private ArrayList<Fragment> fragment_list;
	/** 自定义HorizontalScrollView **/
	private ColumnHorizontalScrollView columnSv;
	/** 装栏目的父容器 **/
	private LinearLayout navigationBar_ll;
	/** 显示全部栏目及添加删除栏目的控件 **/
	private ImageView columnMore_iv;
	/** 主c页面ViewPager **/
	public static ViewPager viewPager;
	/** 显示新功能介绍的控件父容器 **/
	private RelativeLayout showFirst_rl;
	/** HomeFragmentPagerAdapter适配器 **/
	private HomeFragmentPagerAdapter myAdapetr;
	/** 保存我的栏目的list **/
	private List<TNavigation> myNavigation_list;
	/** 保存全部栏目的list **/
	private List<TNavigation> allNavigation_list;
	private List<TNavigation> noAddNavigation_list;
	private String[] myNavigation_array;
	/** 栏目的宽度 **/
	private int mItemWidth = 0;
	/** 栏目选项中被选择项的下标 **/
	private int columnSelectIndex = 0;
	/** 左阴影部分 **/
	private ImageView shadeLeft_iv;
	/** 右阴影部分 **/
	private ImageView shadeRight_iv;
	/**
	 * Channels in tab order; its size sets how many tabs and pages there are, and it is replaced
	 * on every task 1 reply.
	 */
	public static ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	private TypeFaceUtils typeFaceUtils;

	public static final int CHANNELREQUEST = 1;
	public static final int CHANNELRESULT = 10;
	public static boolean isChange = false;
	/**
	 * Index of the tab last selected by a tap, kept so the next tap can clear it.
	 */
	private int viewId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The drawer is attached and given the layout before super.onCreate, and initView runs
		// after it, because initView uses inherited views such as home_ll and title_tv.
		mMenuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_main_home);

		super.onCreate(savedInstanceState);
		instance = this;

		ApplicationUtil.addActivity(this);
		typeFaceUtils = new TypeFaceUtils(this);

		initView();
		// One tab is screen width / 5.4, so about 5.4 tabs fit across; on a 1080 px screen each is
		// 200 px. Set before the placeholder tabs are built with it.
		mItemWidth = (int) (WelcomeActivity.screenWidth / 5.4); // 一个Item宽度
		initTabTwo();
		setChangelView();
		// Task number 2 sends the reply to the version check in updateUI.
		getData(this, UrlUtils.url("user_getAppVersion"), null, 2, false);

		fragment_list = new ArrayList<Fragment>();
		allNavigation_list = new ArrayList<TNavigation>();

		myAdapetr = new HomeFragmentPagerAdapter(getSupportFragmentManager(),
				fragment_list);

	}

	@SuppressLint("NewApi")
	private void initView() {
		home_ll.setClickable(false);
		title_tv.setVisibility(View.GONE);
		homeTitle_iv.setVisibility(View.VISIBLE);
		home_iv.setImageResource(R.drawable.maintab_home_selected);

		viewPager = (ViewPager) findViewById(R.id.mainHome_viewPager);
		columnSv = (ColumnHorizontalScrollView) findViewById(R.id.mainHome_columnSv);
		navigationBar_ll = (LinearLayout) findViewById(R.id.mainHome_navigationBar_ll);
		shadeLeft_iv = (ImageView) findViewById(R.id.mainHome_shadeLeft_iv);
		shadeRight_iv = (ImageView) findViewById(R.id.mainHome_shadeRight_iv);
		columnMore_iv = (ImageView) findViewById(R.id.mainHome_columnMore_iv);
		showFirst_rl = (RelativeLayout) findViewById(R.id.mainHome_showFirst_rl);
		columnMore_iv.setOnClickListener(this);
		// Giving the overlay a listener makes it clickable, so taps on it do not reach the views
		// below; onClick has no case for it, so only the button hides it.
		showFirst_rl.setOnClickListener(this);
		findViewById(R.id.mainHome_showFirstBtn_iv).setOnClickListener(this);

		if (getIntent().getBooleanExtra("isFirst", false))
			showFirst_rl.setVisibility(View.VISIBLE);
	}

	/**
	 * Splits the user's comma-separated navigation string into myNavigation_array when a user is
	 * logged in, then sends the same task 1 request as getAllChannel.
	 */
	private void initNavigationData() {
		if (WelcomeActivity.USER != null) {
			myNavigation_array = WelcomeActivity.USER.getNavigation().split(",");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PAGENO", "1");
		getData(this, UrlUtils.url("user_getAllNavigation"), map, 1, false);
	}

	private void getAllChannel() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PAGENO", "1");
		getData(this, UrlUtils.url("user_getAllNavigation"), map, 1, false);
	}

	private void setChangelView() {

		getAllChannel();

	}

	/**
	 * Shows two fixed tabs before any server data arrives; they have no click listeners and no
	 * pages behind them.
	 */
	private void initTabTwo() {

		navigationBar_ll.removeAllViews();
		String[] two = { "推荐", "订阅" };
		columnSv.setParam(this, WelcomeActivity.screenWidth, navigationBar_ll, shadeLeft_iv,
				shadeRight_iv, columnMore_iv, columnSv);

		for (int i = 0; i < two.length; i++) {
			LayoutParams params = new LayoutParams(mItemWidth,
					LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(this);
			columnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);// 字體大小
			columnTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			columnTextView
					.setBackgroundResource(R.drawable.mainhome_navigationbar_selector);
			columnTextView.setGravity(Gravity.CENTER);
			// The id equals the position, which lets the tap handler use it both as the child
			// index and as the pager page.
			columnTextView.setId(i);
			columnTextView.setTypeface(typeFaceUtils.pingFangRegular);
			columnTextView.setText(two[i]);
			columnTextView
					.setTextColor(getResources()
							.getColorStateList(
									R.color.mainhome_navigationbar_tabtextcolor));
			// columnSelectIndex starts at 0, so the first tab starts selected; after a rebuild,
			// the tab at the last selected position is marked.
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			navigationBar_ll.addView(columnTextView, i, params);
		}

	}

	/**
	 * 初始化栏目列
	 */
	private void initTabColumn() {
		// Rebuilds one tab per entry in userChannelList with the same width and style as the
		// placeholders, then builds the pages, so the tab count and page count match.
		navigationBar_ll.removeAllViews();
		int count = userChannelList.size();
		columnSv.setParam(this, WelcomeActivity.screenWidth, navigationBar_ll, shadeLeft_iv,
				shadeRight_iv, columnMore_iv, columnSv);

		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(mItemWidth,
					LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			final TextView columnTextView = new TextView(this);
			columnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);// 字體大小
			columnTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			columnTextView
					.setBackgroundResource(R.drawable.mainhome_navigationbar_selector);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setId(i);
			columnTextView.setTypeface(typeFaceUtils.pingFangRegular);
			columnTextView.setText(userChannelList.get(i).getName());
			columnTextView
					.setTextColor(getResources()
							.getColorStateList(
									R.color.mainhome_navigationbar_tabtextcolor));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clears the previous selection first so only one tab shows as selected; a
					// rebuild with fewer tabs may have taken that tab away.
					if (viewId < navigationBar_ll.getChildCount())
						navigationBar_ll.getChildAt(viewId).setSelected(false);
					viewId = columnTextView.getId();
					// Uses the tab's id, which is its position, to mark it and to move the pager
					// to the same page.
					navigationBar_ll.getChildAt(viewId).setSelected(true);
					viewPager.setCurrentItem(viewId);

				}
			});
			navigationBar_ll.addView(columnTextView, i, params);
		}
		initFragment();
	}

	// inital the viewPager of fragment
	private void initFragment() {
		// Every fragment gets its position as "which_channel", so page i is created for channel i
		// of userChannelList.
		viewPager.removeAllViews();
		fragment_list.clear();
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putInt("which_channel", i);
			MainHomeFragment concernFragment = new MainHomeFragment();
			concernFragment.setArguments(data);
			fragment_list.add(concernFragment);
		}
		viewPager.setAdapter(myAdapetr);
		viewPager.addOnPageChangeListener(pageListener);
		// The adapter holds fragment_list itself, so it is refilled in place and then the adapter
		// is notified.
		myAdapetr.notifyDataSetChanged();
	}

	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			viewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * Keeps columnSelectIndex, so a later rebuild selects this tab, and scrolls the tab row so
	 * that this tab is centred.
	 */
	private void selectTab(int tab_postion) {

		columnSelectIndex = tab_postion;
		for (int i = 0; i < navigationBar_ll.getChildCount(); i++) {
			View checkView = navigationBar_ll.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Example: left 840, width 200, screen 1080 gives 840 + 100 - 540 = 400, which puts
			// the tab's centre in the middle of the screen; early tabs give negative values.
			int scrollX = tabLeft + tabWidth / 2 - WelcomeActivity.screenWidth / 2;
			columnSv.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < navigationBar_ll.getChildCount(); j++) {
			// Exactly one child ends up selected, the one at tab_postion.
			View checkView = navigationBar_ll.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		ReturnData responseData = null;
		switch (whichtask) {
		case 1:
			responseData = JSON.parseObject(result, ReturnData.class);
			// The reply is used only when RETURN_CODE is "0001"; otherwise the current tabs stay.
			if (responseData.getRETURN_CODE().equals("0001")) {
				allNavigation_list = JSON.parseArray(responseData.getDATA(),
						TNavigation.class);
				ChannelManage.addList(allNavigation_list);
				ApplicationUtil app = (ApplicationUtil)getApplication();
				// The user's channel list comes back from the database through the app's SQL
				// helper after the full list has been added to ChannelManage.
				userChannelList = (ArrayList<ChannelItem>) ChannelManage
						.getManage(ApplicationUtil.getApp().getSQLHelper()).getUserChannel();
				// The first two channels always get id "0". Each other channel takes the content
				// of the navigation item with the same name. Example: a channel named "A" takes
				// the content of the item named "A". With several matches the last one wins; with
				// none the id stays as read.
				for (int i = 0; i < userChannelList.size(); i++) {
					if (i == 0 || i == 1) {
						userChannelList.get(i).setChannelId("0");
					} else {
						for (int j = 0; j < allNavigation_list.size(); j++) {
							if (userChannelList.get(i).getName()
									.equals(allNavigation_list.get(j).getName())) {
								userChannelList.get(i).setChannelId(
										allNavigation_list.get(j).getContent());
							}
						}
					}
				}
				initTabColumn();
			}

			break;
		case 2:
			responseData = JSON.parseObject(result, ReturnData.class);
			if (responseData.getRETURN_CODE().equals("0001")) {
				// Compares major, minor and patch of the server version with the built-in "2.2.5".
				// Server "2.3.0" opens the update dialog, since the majors are equal and 2 < 3;
				// "2.2.4" and "1.9.9" do not. Fewer than three parts, or a part that is not a
				// number, throws.
				String[] version = responseData.getDATA().split("\\.");
				String mVersion = "2.2.5";
				String[] mAndVersions = mVersion.split("\\.");
				int mv1 = Integer.parseInt(mAndVersions[0]);
				int mv2 = Integer.parseInt(mAndVersions[1]);
				int mv3 = Integer.parseInt(mAndVersions[2]);
				int v1 = Integer.parseInt(version[0]);
				int v2 = Integer.parseInt(version[1]);
				int v3 = Integer.parseInt(version[2]);
				Intent intent = null;
				if (mv1 < v1) {
					intent = new Intent(this, DialogUpdateActivity.class);
					// Request code 6 is handled in onActivityResult, where a result of 1 starts
					// the update.
					startActivityForResult(intent, 6);
				} else if (mv2 < v2 && mv1 == v1) {
					intent = new Intent(this, DialogUpdateActivity.class);
					startActivityForResult(intent, 6);
				} else if (mv3 < v3 && mv2 == v2 && mv1 == v1) {
					intent = new Intent(this, DialogUpdateActivity.class);
					startActivityForResult(intent, 6);
				}

			}
			break;
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
	}

	/**
	 * Does the same reload as a CHANNELRESULT return: it asks for the channels again and goes back
	 * to the first page, and the tabs are rebuilt when the reply arrives.
	 */
	public void refresh() {
		viewPager.removeAllViews();
		setChangelView();
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Case 1 is CHANNELREQUEST, started from the more-columns button.
		switch (requestCode) {
		case 1:

			if (resultCode == CHANNELRESULT) {
				viewPager.removeAllViews();
				setChangelView();
				viewPager.setCurrentItem(0);

			}
			break;
		case 6:
			if (resultCode == 1) {
				UpdateAppUtil.updateAppUtil(this);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Handles only the more-columns button and the overlay button; channel tabs have their own
		// listeners.
		switch (v.getId()) {
		case R.id.mainHome_columnMore_iv:
			Intent intent_channel = new Intent(this, ChannelActivity.class);
			startActivityForResult(intent_channel, CHANNELREQUEST);
			break;
		case R.id.mainHome_showFirstBtn_iv:
			showFirst_rl.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking start and end are paired with onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(this);
	}
}
