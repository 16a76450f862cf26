/*
 * Shows a swipeable pager of leagues under a scrolling row of league-name tabs. The league list is
 * requested once, when the view is first created. On a successful reply, updateUI builds one tab
 * TextView and one MatchDataLeagueFragment per league in the same order, so tab id i and pager
 * position i name the same league. Page changes and tab clicks stay in step through tabId. The
 * static isScrolled flag records whether the pager is mid-swipe so the league pages can read it,
 * and a failed or empty reply shows a retry panel that repeats the same request.
 */
package com.app.skzq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TLeague;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.TypeFaceUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchDataFragment extends CommonFragment{

	//控件
	private View rootView; //缓存fragment view;
	private HorizontalScrollView navigationBar_hsv; 
	private LinearLayout navigationBar_ll;
	private View mDivider;
	private LinearLayout failure_ll; //加载失败时显示
	private ViewPager viewPager; //对应切换的页面
	//Fragment
	private ArrayList<Fragment> fragmentList; //viewPager对应的fragement集合
	//数据
	private List<TLeague> league_list;
	private LoadingDialog dialog; //加载时动画
	private int tabId = 0; //当前所选条目id，从0开始
	private int itemWidth ; //条目宽度
	private boolean hasLoad = false;
	//参数
	private HashMap<String,String> leagueParams;
	/**
	 * Static so MatchDataLeagueFragment can read it through isScrolled() without holding this
	 * fragment; one value is shared by every instance of this class.
	 */
	private static boolean isScrolled=false; //页面是否在滚动

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for the fragment's lifetime, so the league request and tab
		// building run only on the first call and later calls reuse the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_match_data, null);
			initView();
			// Five and a half tabs fit across the screen, e.g. a 1080-pixel width gives (int)(1080
			// / 5.5) = 196 pixels per tab.
			itemWidth = (int)(WelcomeActivity.screenWidth/5.5);
			leagueParams=new HashMap<String, String>();
			leagueParams=new HashMap<String, String>();
			leagueParams.put("PAGENO","1");
			showDialog();
			// Task id 1 routes the reply to case 1 of updateUI and updateUINoData.
			getData(getActivity(), UrlUtils.url("match_getAllLeagues"), leagueParams, 1,false);
			// Set after showDialog, which checks this flag, so the dialog is only handled before
			// the first load.
			hasLoad = true;
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before the framework attaches it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// parent 移除rootview
		return rootView;
	}

	/***
	 * 显示动画
	 */
	public void showDialog() {
		if(!hasLoad){
			if (dialog==null) {
				dialog = new LoadingDialog(getActivity());
			} else {
				dialog.show();
			}
		}
	}
	private void initView() {
		navigationBar_hsv=(HorizontalScrollView) rootView.findViewById(R.id.matchData_navigationBar_hsv);
		navigationBar_ll=(LinearLayout) rootView.findViewById(R.id.matchData_navigationBar_ll);
		mDivider=(View) rootView.findViewById(R.id.matchData_navigationDivider);
		viewPager=(ViewPager) rootView.findViewById(R.id.matchData_viewPager);
		failure_ll=(LinearLayout) rootView.findViewById(R.id.matchData_failure_ll);

		//加载失败时
		rootView.findViewById(R.id.matchData_failureBtn_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying reuses the same parameters and task id 1, so a success follows the same
				// path as the first load.
				getData(getActivity(), UrlUtils.url("match_getAllLeagues"), leagueParams, 1,true);
			}
		});
	}

	private void initNavigationBar() {
		mDivider.setVisibility(View.VISIBLE);
		TypeFaceUtils typeFaceUtils=new TypeFaceUtils(getActivity());
		LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
	    for(int i=0;i<league_list.size();i++){
			TextView textView = new TextView(getActivity());
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.mainhome_navigationbar_selector);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setGravity(Gravity.CENTER);
			// The view id equals the league's index, which the click handler passes to
			// setCurrentItem as the pager position.
			textView.setId(i);
			textView.setTypeface(typeFaceUtils.pingFangRegular);
			textView.setTextColor(getResources().getColorStateList(R.color.mainhome_navigationbar_tabtextcolor));
			textView.setText(league_list.get(i).getLeagueName());
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before the page switch so the league page's visibility check does
					// not see a swipe in progress.
					isScrolled=false;
					viewPager.setCurrentItem(v.getId());
				}
			});
			// The first tab starts selected to match setCurrentItem(0) in initFragment, and a
			// selected tab is made unclickable so tapping it again does nothing.
			if(i==0){
				textView.setSelected(true);
				textView.setClickable(false);
			}
			navigationBar_ll.addView(textView,i);
		}
	}

	private void initFragment() {
		//把Fragment添加到List集合里面
		fragmentList=new ArrayList<Fragment>();
		for(int i=0;i<league_list.size();i++){
			// Passing i with the league keeps each page aligned with tab id i.
			fragmentList.add(new MatchDataLeagueFragment(league_list.get(i),i));
		}

		viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setCurrentItem(0);
	}
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter{

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);

		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentList.size();
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	private class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// tabId still holds the previous position here, so the old tab is cleared before the
			// field is overwritten.
			View last_tv=navigationBar_ll.getChildAt(tabId);
			last_tv.setSelected(false);
			last_tv.setClickable(true);
			tabId=arg0;
			View textView=navigationBar_ll.getChildAt(tabId);
			textView.setSelected(true);
			textView.setClickable(false);
			// Centres the tab in the screen: with a 1080 width and itemWidth 196, tab 3 has left
			// 588, giving 588 + 98 - 540 = 146.
			int xCoordinate = textView.getLeft() + itemWidth/2- WelcomeActivity.screenWidth / 2;
			navigationBar_hsv.smoothScrollTo(xCoordinate, 0);
			isScrolled=false;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Called repeatedly while the pager moves, so the flag stays true throughout a swipe.
			isScrolled=true;
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Settling and idle both clear the flag.
			if(arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolled=true;
			} else if ( arg0==ViewPager.SCROLL_STATE_SETTLING){
				isScrolled=false;
			}else{
				isScrolled=false;
			}
		}
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		if (dialog != null) {
			dialog.dismiss();
		}
		switch (whichtask) {
		case 1: {//加载联赛列表
			ReturnData info = JSON.parseObject(result, ReturnData.class);
			// Only return code 0001 counts as success, and its DATA is parsed as a TLeague array;
			// any other code shows the retry panel.
			switch (info.getRETURN_CODE()) {
			case "0001":
				league_list=JSON.parseArray(info.getDATA(), TLeague.class);
				failure_ll.setVisibility(View.GONE);
				// Tabs must exist before the pager is set up, because onPageSelected reads
				// navigationBar_ll children by tabId.
				initNavigationBar(); //初始化联赛头
				initFragment();
				break;
			default:
				failure_ll.setVisibility(View.VISIBLE);
				System.out.println("RETURN_CODE():"+info.getRETURN_CODE());
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		if (dialog != null) {
			dialog.dismiss();
		}
		switch (whichtask) {
		case 1:
			// A league request with no response data also shows the retry panel.
			failure_ll.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the statistics library records time spent on this
		// screen.
		MobclickAgent.onPageStart("赛事-数据");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("赛事-数据");
	}
 
	/***
	 * 页是否在滚动
	 * */
	public static boolean isScrolled() {
		return isScrolled;
	}

	public void setScrolled(boolean isScrolled) {
		MatchDataFragment.isScrolled = isScrolled;
	}
}
