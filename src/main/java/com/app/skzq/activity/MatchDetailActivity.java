/*
 * Shows one match: its date, the two teams' names and logos, a score line, and four swipeable
 * pages built from fragments that all receive the same match object. The match arrives as a
 * serializable intent extra and is kept in a public static field. Tab rows and pager positions are
 * tied together both ways. A tap on a row moves the pager, and onPageSelected recolours the tabs
 * and disables the row of the current page. Score updates come back through the
 * MatchDetailLiveFragment.UpdateScoreListener callback onUpdateScoreComplete, which rewrites the
 * score and shows the live video icon.
 */
package com.app.skzq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TMatch;
import com.app.skzq.fragment.MatchDetailLiveFragment;
import com.app.skzq.fragment.MatchDetailNewDataFragment;
import com.app.skzq.fragment.MatchDetailProspectFragment;
import com.app.skzq.fragment.MatchDetailResultFragment;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 赛事详情
 */
public class MatchDetailActivity extends FragmentActivity implements
		View.OnClickListener, MatchDetailLiveFragment.UpdateScoreListener {
	/**
	 * 当前赛事
	 */
	public static TMatch match;
	/**
	 * 分数
	 */
	private TextView score_tv;
	/**
	 * 直播图标
	 */
	private ImageView liveVideo_iv;

	/**
	 * 四个Tab的文字
	 */
	private TextView tabLive_tv, tabAction_tv, tabData_tv, tabInformation_tv;

	/**
	 * 显示页
	 */
	private ViewPager viewPager;
	/**
	 * Pages in pager order: live, prospect, result, data, filled in initView.
	 */
	private List<Fragment> myFragmentList;
	private MatchDetailLiveFragment liveFragment;
	private MatchDetailNewDataFragment dataFragment;
	private MatchDetailResultFragment resultFragment;
	private MatchDetailProspectFragment prospectFragment;

	/**
	 * 非选中时的线颜色/文字颜色
	 */
	private int viewBg;
	private int textColor;

	/**
	 * 四个Tab的线
	 */
	private View tabLive;
	private View tabAction;
	private View tabData;
	private View tabInformation;
	private RelativeLayout tabLive_rl;
	private RelativeLayout tabAction_rl;
	private RelativeLayout tabData_rl;
	private RelativeLayout tabInformation_rl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_detail);
		// The match extra must be present, since initView reads its fields directly.
		match = (TMatch) getIntent().getSerializableExtra("match");
		// clearSelection applies these two colours to every tab that is not selected.
		textColor = Color.rgb(126, 126, 126);
		viewBg = Color.rgb(242, 242, 242);
		initView();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.matchDetail_title_tv);
		score_tv = (TextView) findViewById(R.id.matchDetail_score_tv);

		ImageView lTeamLogo_iv = (ImageView) findViewById(R.id.matchDetail_lTeamLogo_civ);
		TextView lTeamName_tv = (TextView) findViewById(R.id.matchDetail_lTeamName_tv);

		ImageView rTeamLogo_iv = (ImageView) findViewById(R.id.matchDetail_rTeamLogo_civ);
		TextView rTeamName_tv = (TextView) findViewById(R.id.matchDetail_rTeamName_tv);

		liveVideo_iv = (ImageView) findViewById(R.id.matchdetail_liveVideo_iv);

		tabLive_tv = (TextView) findViewById(R.id.matchDetail_tabLive_tv);
		tabAction_tv = (TextView) findViewById(R.id.matchDetail_tabAction_tv);
		tabData_tv = (TextView) findViewById(R.id.matchDetail_tabData_tv);
		tabInformation_tv = (TextView) findViewById(R.id.matchDetail_tabInformation_tv);

		viewPager = (ViewPager) findViewById(R.id.matchDetail_viewPager);

		tabLive = findViewById(R.id.matchDetail_tabLive);
		tabAction = findViewById(R.id.matchDetail_tabAction);
		tabData = findViewById(R.id.matchDetail_tabData);
		tabInformation = findViewById(R.id.matchDetail_tabInformation);

		tabLive_rl = (RelativeLayout) findViewById(R.id.matchDetail_tabLive_rl);
		tabAction_rl = (RelativeLayout) findViewById(R.id.matchDetail_tabAction_rl);
		tabData_rl = (RelativeLayout) findViewById(R.id.matchDetail_tabData_rl);
		tabInformation_rl = (RelativeLayout) findViewById(R.id.matchDetail_tabInformation_rl);

		findViewById(R.id.matchDetail_back_iv).setOnClickListener(this);
		tabLive_rl.setOnClickListener(this);
		tabAction_rl.setOnClickListener(this);
		tabData_rl.setOnClickListener(this);
		tabInformation_rl.setOnClickListener(this);

		// 赛日期
		SimpleDateFormat format = new SimpleDateFormat("MM-dd     HH:mm");
		title_tv.setText(format.format(match.getMatchDate()));
		// 比分
		switch (match.getState()) {
		case 1:
			if (match.getScore() != null && !match.getScore().equals("null")) {
				score_tv.setText(match.getScore() + " - " + match.getToScore());
			} else {
				score_tv.setText("0 - 0");
			}
			break;
		case 2:
			if (match.getScore() != null && !match.getScore().equals("null")) {
				score_tv.setText(match.getScore() + " - " + match.getToScore());
			} else {
				score_tv.setText("0 - 0");
			}
			break;
		}
		// Logo
		DownloadPicUtils.noDefaultDownloadImage(match.getLogoAddress(),
				lTeamLogo_iv);
		lTeamName_tv.setText(match.getTeamName());
		DownloadPicUtils.noDefaultDownloadImage(match.getToLogoAddress(),
				rTeamLogo_iv);
		rTeamName_tv.setText(match.getToTeamName());

		// 初始化Fragment
		myFragmentList = new ArrayList<Fragment>();
		// Every page fragment gets the same match instance through its constructor.
		liveFragment = new MatchDetailLiveFragment(match);
		dataFragment = new MatchDetailNewDataFragment(match);
		resultFragment = new MatchDetailResultFragment(match);
		prospectFragment = new MatchDetailProspectFragment(match);

		// 添加各页Fragment
		myFragmentList.add(liveFragment);
		myFragmentList.add(prospectFragment);
		myFragmentList.add(resultFragment);
		myFragmentList.add(dataFragment);
		// The adapter serves pages straight from myFragmentList, so the list's order decides which
		// fragment appears at each position.
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		tabLive_tv.setClickable(false);
		viewPager.setCurrentItem(0);

	}

	/**
	 * 清除按钮选中状态
	 */
	private void clearSelection() {
		tabLive_tv.setTextColor(textColor);
		tabLive.setBackgroundColor(viewBg);
		// Rows are made clickable again here so that only the selected one, disabled in
		// onPageSelected, ignores taps.
		tabLive_rl.setClickable(true);

		tabAction_tv.setTextColor(textColor);
		tabAction.setBackgroundColor(viewBg);
		tabAction_rl.setClickable(true);

		tabData_tv.setTextColor(textColor);
		tabData.setBackgroundColor(viewBg);
		tabData_rl.setClickable(true);

		tabInformation_tv.setTextColor(textColor);
		tabInformation.setBackgroundColor(viewBg);
		tabInformation_rl.setClickable(true);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matchDetail_back_iv:
			finish();
			break;
		// Row-to-page mapping: live 0, data 1, action 2, information 3. onPageSelected uses the
		// same mapping in reverse. Combined with myFragmentList, this puts the prospect fragment
		// under the data tab, the result fragment under the action tab and the data fragment under
		// the information tab.
		case R.id.matchDetail_tabLive_rl:
			viewPager.setCurrentItem(0);
			break;
		case R.id.matchDetail_tabData_rl:
			viewPager.setCurrentItem(1);
			break;
		case R.id.matchDetail_tabAction_rl:
			viewPager.setCurrentItem(2);
			break;
		case R.id.matchDetail_tabInformation_rl:
			viewPager.setCurrentItem(3);
			break;
		default:
			break;
		}

	}

	/**
	 * 适配器
	 *
	 */
	private class MyFragmentAdapter extends FragmentPagerAdapter {
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return myFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return myFragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returns the default result, so the adapter treats existing pages as unchanged rather
			// than moved or removed.
			return super.getItemPosition(object);
		}

	}

	/**
	 * 当前Fragment漂移监听
	 *
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// All tabs are reset first; then only the selected page's row is highlighted in
			// ColorUtils.MAIN_COLOR and made unclickable, so tapping the current tab does nothing.
			clearSelection();
			switch (position) {
			case 0:
				tabLive_rl.setClickable(false);
				tabLive_tv.setTextColor(ColorUtils.MAIN_COLOR);
				tabLive.setBackgroundColor(ColorUtils.MAIN_COLOR);
				break;
			case 1:
				tabData_rl.setClickable(false);
				tabData_tv.setTextColor(ColorUtils.MAIN_COLOR);
				tabData.setBackgroundColor(ColorUtils.MAIN_COLOR);
				break;
			case 2:
				tabAction_rl.setClickable(false);
				tabAction_tv.setTextColor(ColorUtils.MAIN_COLOR);
				tabAction.setBackgroundColor(ColorUtils.MAIN_COLOR);
				break;
			case 3:
				tabInformation_rl.setClickable(false);
				tabInformation_tv.setTextColor(ColorUtils.MAIN_COLOR);
				tabInformation.setBackgroundColor(ColorUtils.MAIN_COLOR);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 回调
	 */
	public void onUpdateScoreComplete(String score, String toScore,
			String livingName, String livingUrl) {

		// A null score leaves the current text. Within this class the video icon is only ever made
		// visible, never hidden again.
		if (score != null) {
			score_tv.setText(score + " - " + toScore);
		}
		if (livingName != null) {
			liveVideo_iv.setVisibility(View.VISIBLE);
		}
	}

	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
