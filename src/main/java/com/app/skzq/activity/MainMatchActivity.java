/*
 * Shows the match screen, where two title tabs switch one frame between a schedule fragment and a
 * data fragment. The schedule fragment is added at start-up; the data fragment is created on the
 * first tap of its tab and only hidden or shown after that, so neither fragment is rebuilt and
 * each keeps its state. The tab for the fragment on show is set not clickable, so tapping it again
 * does nothing. Because of this, the schedule branch only runs after the data tab has been tapped,
 * and by then dataFragment exists.
 */
package com.app.skzq.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.app.skzq.R;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.fragment.MatchDataFragment;
import com.app.skzq.fragment.MatchScheduleFragment;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.ColorUtils;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

public class MainMatchActivity extends CommonMenuActivity implements
		OnClickListener {
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private MatchScheduleFragment scheduleFragment;
	private MatchDataFragment dataFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mMenuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_main_match);
		
		super.onCreate(savedInstanceState);
		ApplicationUtil.addActivity(this);
		// Kept for the whole screen, because each tap starts a new transaction on it.
		fragmentManager = getSupportFragmentManager();
		initView();

	}

	private void initView() {
		match_iv.setImageResource(R.drawable.maintab_match_selected);
		title_tv.setVisibility(View.GONE);
		matchTitle_ll.setVisibility(View.VISIBLE);
		match_ll.setClickable(false);
		// setOnClickListener makes a view clickable, so setClickable(false) on the schedule tab
		// has to come after it for the tab to start disabled.
		matchTitleSchedule_tv.setOnClickListener(this);
		matchTitleData_tv.setOnClickListener(this);
		matchTitleSchedule_tv.setClickable(false);
		transaction = fragmentManager.beginTransaction();
		scheduleFragment = new MatchScheduleFragment();
		transaction.add(R.id.mainMatch_frame, scheduleFragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonMenuHead_matchTitleSchedule_tv:
			matchTitleSchedule_tv.setClickable(false);
			matchTitleData_tv.setClickable(true);
			// A committed transaction cannot be reused, so every switch begins a new one and
			// commits it.
			transaction = fragmentManager.beginTransaction();
			transaction.hide(dataFragment);
			matchTitleData_tv.setBackgroundColor(ColorUtils.WHITE);
			matchTitleData_tv.setTextColor(ColorUtils.BG_GRAY);
			matchTitleSchedule_tv
					.setBackgroundResource(R.drawable.homepage_navigationcolumn_bg);
			matchTitleSchedule_tv.setTextColor(ColorUtils.MAIN_COLOR);
			transaction.show(scheduleFragment);
			transaction.commit();
			break;
		case R.id.commonMenuHead_matchTitleData_tv:
			matchTitleData_tv.setClickable(false);
			matchTitleSchedule_tv.setClickable(true);
			transaction = fragmentManager.beginTransaction();
			transaction.hide(scheduleFragment);
			// The first tap adds the data fragment to the frame; later taps only show it again.
			if (dataFragment == null) {
				dataFragment = new MatchDataFragment();
				transaction.add(R.id.mainMatch_frame, dataFragment);
			} else {
				transaction.show(dataFragment);
			}
			matchTitleSchedule_tv.setBackgroundColor(ColorUtils.WHITE);
			matchTitleSchedule_tv.setTextColor(ColorUtils.BG_GRAY);
			matchTitleData_tv
					.setBackgroundResource(R.drawable.homepage_navigationcolumn_bg);
			matchTitleData_tv.setTextColor(ColorUtils.MAIN_COLOR);
			transaction.commit();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
