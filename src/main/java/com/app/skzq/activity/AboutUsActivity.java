/*
 * Shows the about-us screen with its title set, and reports this page's start and end, plus
 * session resume and pause, to Umeng analytics under one page name.
 */
package com.app.skzq.activity;

import android.os.Bundle;

import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends CommonActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aboutus);
		super.onCreate(savedInstanceState);
		commonTitle_title_tv.setText("关于我们");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
	}
}
