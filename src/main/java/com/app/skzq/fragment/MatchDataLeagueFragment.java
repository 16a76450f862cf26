/*
 * Shows one league's data as five tabs (schedule, points, scorers, assists, cards) above a single
 * container whose child fragment is swapped. The tab row is built when the view is first created.
 * The first child fragment is only added in setUserVisibleHint, the first time the page becomes
 * visible while the parent pager is not mid-swipe. Each tab click hides every child created so
 * far, then shows or adds the one for that tab, creating each child lazily and keeping it for
 * reuse. The league travels in the arguments bundle so it is still available when the fragment is
 * recreated.
 */
package com.app.skzq.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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

import com.app.skzq.R;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.bean.TLeague;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.TypeFaceUtils;

import java.util.ArrayList;

/**
 * 各联赛数据，使用不可见fragment
 * */
public class MatchDataLeagueFragment extends CommonFragment implements OnClickListener{

	//Fragment相关
	private ArrayList<String> dataList; //联赛内容标签数据
	private FragmentManager fragmentManager;
	private MatchDataScheduleFragment matchDataScheduleFragment; //赛程
	private MatchDataPointsFragment matchDataPointsFragment;
	private MatchDataShooterFragmengt matchDataShooterFragmengt1; //射手
	private MatchDataShooterFragmengt matchDataShooterFragmengt2; //助攻
	private MatchDataShooterFragmengt matchDataShooterFragmengt3; //红黄牌
	private FragmentTransaction transaction;
	//控件
	private View rootView; //缓存fragment view;
	private HorizontalScrollView navigationBar_hsv;
	private LinearLayout navigationBar_ll;
	//数据
	private TLeague league; //所选择的联赛
	private int tabId = 0; //当前所选条目id，从0开始
	private int index;  //index
	private int itemWidth ; //条目宽度
	/**
	 * Set once the first child fragment has been added, so later visibility changes do not add it
	 * again.
	 */
	private boolean isVisible; //是否可见

	/**
	 * The league also goes into the arguments bundle because the framework recreates fragments
	 * with the no-argument constructor and restores only the arguments; initFragment reads it from
	 * there.
	 */
	public MatchDataLeagueFragment(TLeague league,int index) { //构造方法的参数为自定义
		super();
		this.league = league;
		this.index=index;
		setArguments(new Bundle());
		getArguments().putSerializable("league", league);
	}

	public MatchDataLeagueFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_matchdataleague, null);
			// One fifth of the screen per tab, so all five fixed labels fit, e.g. 1080 / 5 = 216
			// pixels.
			itemWidth = WelcomeActivity.screenWidth/5;
			initView();
			initNavigationBar();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

		}
		// parent 移除rootview
		return rootView;
	}

	// 当前的这个Fragment是否对用户可见
	// 为了达到懒人模式而且保证每个页面只加载一次，所以这里需要重写此方法
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {//重写setUserVisibleHint()
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("skzq", MatchDataFragment.isScrolled()+"...."+isVisible+"..."+isVisibleToUser);
		//页面滚动中不加载
		if(!MatchDataFragment.isScrolled()){
			if(!isVisible&&isVisibleToUser){
				initFragment();
				isVisible = true;
			}
		}
	}
	
	private void initView() {
		navigationBar_hsv = (HorizontalScrollView) rootView.findViewById(R.id.matchDataLeague_navigationBar_hsv);
		navigationBar_ll = (LinearLayout)rootView.findViewById(R.id.matchDataLeague_navigationBar_ll);
	}
	private void initNavigationBar() {
		dataList = new ArrayList<>();
		dataList.add("赛程");
		dataList.add("积分");
		dataList.add("射手");
		dataList.add("助攻");
		dataList.add("红黄牌");
		LayoutParams params = new ViewGroup.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
		TypeFaceUtils typeFaceUtils=new TypeFaceUtils(getActivity());
		for(int i=0;i<dataList.size();i++){
			TextView textView = new TextView(getActivity());
			textView.setLayoutParams(params);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setGravity(Gravity.CENTER);
			// The id is the tab's index, which onClick switches on: 0 schedule, 1 points, and 2 to
			// 4 the three MatchDataShooterFragmengt children built with types 1, 2 and 3.
			textView.setId(i);
			textView.setTypeface(typeFaceUtils.pingFangRegular);
			textView.setTextColor(getResources().getColorStateList(R.color.mainhome_navigationbar_tabtextcolor));
			textView.setText(dataList.get(i));
			textView.setOnClickListener(this);
			if(i==0){
				textView.setSelected(true);
				textView.setClickable(false);
			}
			navigationBar_ll.addView(textView,i);
		}
	}

	/**
	 * Hides every child created so far; onClick then shows or adds exactly one, so only the
	 * clicked tab's content is visible in the container.
	 */
	protected void hideFragments(FragmentTransaction transaction) {  
		if (matchDataScheduleFragment != null) {  
			transaction.hide(matchDataScheduleFragment);  
		}  
		if (matchDataPointsFragment != null) {  
			transaction.hide(matchDataPointsFragment);  
		}
		if (matchDataShooterFragmengt1 != null) {  
			transaction.hide(matchDataShooterFragmengt1);  
		}
		if (matchDataShooterFragmengt2 != null) {  
			transaction.hide(matchDataShooterFragmengt2);  
		}
		if (matchDataShooterFragmengt3 != null) {  
			transaction.hide(matchDataShooterFragmengt3);  
		}
	}

	private void initFragment() {
		// fragmentManager is set only here, so onClick depends on this having run first.
		fragmentManager = getChildFragmentManager();
		league = (TLeague) getArguments().getSerializable("league");
		transaction=fragmentManager.beginTransaction();
		matchDataScheduleFragment=new MatchDataScheduleFragment(league);
		transaction.add(R.id.matchDataLeague_fragment_fl, matchDataScheduleFragment);
		// Unlike commit, this does not throw if the host's state has already been saved, though
		// the change may then be lost.
		transaction.commitAllowingStateLoss(); 
	}

	@Override
	public void onClick(View v) {
		// Made unclickable at once so a repeated tap cannot start a second transaction for the
		// same tab.
		v.setClickable(false);
		transaction = fragmentManager.beginTransaction();   
		hideFragments(transaction);
		switch (v.getId()) {
		case 0:
			// The schedule child is always added in initFragment, so case 0 only needs to show it.
			transaction.show(matchDataScheduleFragment);   
			break;
		case 1:
			if (matchDataPointsFragment == null) {   
				matchDataPointsFragment = new MatchDataPointsFragment(league);   
				transaction.add(R.id.matchDataLeague_fragment_fl, matchDataPointsFragment);   
			} else {   
				transaction.show(matchDataPointsFragment);   
			} 
			break;
		case 2:
			if (matchDataShooterFragmengt1 == null) {   
				// Types 1, 2 and 3 match the tab labels and field comments at indexes 2 to 4:
				// scorers, assists and red/yellow cards.
				matchDataShooterFragmengt1 = new MatchDataShooterFragmengt(league,1);   
				transaction.add(R.id.matchDataLeague_fragment_fl, matchDataShooterFragmengt1);
			} else {   
				transaction.show(matchDataShooterFragmengt1);   
			}
			break;
		case 3:
			if (matchDataShooterFragmengt2 == null) {   
				matchDataShooterFragmengt2 = new MatchDataShooterFragmengt(league,2);   
				transaction.add(R.id.matchDataLeague_fragment_fl, matchDataShooterFragmengt2);
			} else {   
				transaction.show(matchDataShooterFragmengt2);   
			}
			break;
		case 4:
			if (matchDataShooterFragmengt3 == null) {   
				matchDataShooterFragmengt3 = new MatchDataShooterFragmengt(league,3);   
				transaction.add(R.id.matchDataLeague_fragment_fl, matchDataShooterFragmengt3);
			} else {   
				transaction.show(matchDataShooterFragmengt3);   
			}
			break;

		default:
			break;
		}
		transaction.commitAllowingStateLoss(); 

		// Centres the tab in the screen: with a 1080 width and itemWidth 216, tab 4 has left 864,
		// giving 864 + 108 - 540 = 432.
		int xCoordinate = v.getLeft() + itemWidth / 2
				- WelcomeActivity.screenWidth / 2;
		navigationBar_hsv.smoothScrollTo(xCoordinate, 0);
		// The current tab is unclickable, so the clicked view is always a different view from the
		// one at tabId, and selecting it first is not undone by the next line.
		v.setSelected(true);
		View last_tv=navigationBar_ll.getChildAt(tabId);
		last_tv.setSelected(false);
		last_tv.setClickable(true);
		tabId=v.getId();
	}

}
