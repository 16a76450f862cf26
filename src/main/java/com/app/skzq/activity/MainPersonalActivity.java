/*
 * Shows the personal tab: the logged-in user's avatar, name, signature, masked phone number and
 * post/follow/fan counts, plus rows for binding, favourites, feedback, cache clearing and a
 * version check. Profile data comes from the static WelcomeActivity.USER. The counts and the
 * latest version come from server requests issued through getData, whose replies arrive in
 * updateUI or updateUINoData keyed by task id 1 (version) or 2 (counts). The static UpdatePersonal
 * flag gates the profile refresh in onResume, while the counts are requested again on every
 * resume. Rows that need an account open LoginRegisterActivity when no user is logged in.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UpdateAppUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainPersonalActivity extends CommonMenuActivity implements View.OnClickListener {
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static MainPersonalActivity instance;
	/**
	 * Copied from WelcomeActivity.USER in getFansCount and passed to the list screens opened from
	 * the counter rows; it only changes while a user is logged in.
	 */
	private String userId;
	/**
	 * 更新个人页面标识
	 */
	public static boolean UpdatePersonal;
	private TextView version_tv;
	private CircleImageView headPortrait_ci;
	private TextView userName_tv;
	private TextView summary_tv;
	private TextView tel_tv;
	private TextView tv_dynamics, tv_follows, tv_fans;
	private LoadingDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		// The drawer and its content view are set up before super.onCreate so mMenuDrawer is
		// already assigned when the superclass's onCreate runs.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_main_personal);
		super.onCreate(savedInstanceState);
		instance = this;
		ApplicationUtil.addActivity(this);
		// initView uses personal_ll and personal_iv from CommonMenuActivity, so it runs after
		// super.onCreate.
		initView();
		// Makes the first onResume fill in the profile views.
		UpdatePersonal = true;
	}

	private void initView() {
		// This screen is the personal tab, so its own tab button in the shared menu is disabled
		// and drawn as selected.
		personal_ll.setClickable(false);
		personal_iv.setImageResource(R.drawable.maintab_personal_selected);

		findViewById(R.id.personal_portrait_rl).setOnClickListener(this);

		headPortrait_ci = (CircleImageView) findViewById(R.id.mainPersonal_headPortrait_ci);
		userName_tv = (TextView) findViewById(R.id.mainPersonal_userName_tv);
		summary_tv = (TextView) findViewById(R.id.mainPersonal_summary_tv);
		tel_tv = (TextView) findViewById(R.id.personal_tel_tv);
		tv_dynamics = (TextView) findViewById(R.id.tv_dynamics);
		tv_follows = (TextView) findViewById(R.id.tv_follow);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		findViewById(R.id.personal_binding_rl).setOnClickListener(this);
		findViewById(R.id.personal_update_rl).setOnClickListener(this);
		findViewById(R.id.personal_clear_rl).setOnClickListener(this);
		findViewById(R.id.personal_collect_rl).setOnClickListener(this);
		findViewById(R.id.personal_feedback_rl).setOnClickListener(this);
		findViewById(R.id.rl_dynamics).setOnClickListener(this);
		findViewById(R.id.rl_follows).setOnClickListener(this);
		findViewById(R.id.rl_fans).setOnClickListener(this);
		version_tv = (TextView) findViewById(R.id.personal_version_tv);
	}

	/**
	 * Requests the post, follow and fan counts for the current user, and the reply is handled as
	 * task 2 in updateUI. When no user is logged in, userId keeps whatever value it held before.
	 */
	private void getFansCount() {
		TUser user = WelcomeActivity.USER;
		if (user != null) {
			userId = WelcomeActivity.USER.getUserId();
		}
		String url = UrlUtils.url("user_getPersonalDataNum");
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", userId);
		getData(this, url, params, 2, false);
	}

	/**
	 * Dispatches server replies by the task id given to getData: 1 is the version check from the
	 * update row, 2 is the counter request from getFansCount.
	 */
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		switch (whichtask) {
		case 1:
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			switch (data.getRETURN_CODE()) {
			case "0001":
				// split takes a regular expression, so the dot is escaped. A version with fewer
				// than three parts or a non-numeric part throws, which the catch below only logs,
				// so no toast appears in that case.
				String version[] = data.getDATA().split("\\.");
				String mVersion[] = "2.2.5".split("\\.");
				try {
					int mv1 = Integer.parseInt(mVersion[0]), mv2 = Integer
							.parseInt(mVersion[1]), mv3 = Integer
							.parseInt(mVersion[2]);
					int v1 = Integer.parseInt(version[0]), v2 = Integer
							.parseInt(version[1]), v3 = Integer
							.parseInt(version[2]);
					// An update is offered when the major part is higher, when the minor part is
					// higher with an equal major, or when the patch part is higher with equal major and
					// minor parts. For example, a server "2.3.0" against "2.2.5" prompts an update.
					if (mv1 < v1) {
						UpdateAppUtil.updateAppUtil(this);
					} else if (mv2 < v2 && mv1 == v1) {
						UpdateAppUtil.updateAppUtil(this);
					} else if (mv3 < v3 && mv2 == v2 && mv1 == v1) {
						UpdateAppUtil.updateAppUtil(this);
					} else {
						Toast.makeText(this,
								"当前 2.2.5 为最新版本",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning here skips the failure toast below, which is reached by any return
				// code other than "0001".
				return;
			}
			Toast.makeText(this, "查看版本失败", Toast.LENGTH_SHORT).show();
			System.out.println("getRETURN_CODE():" + data.getRETURN_CODE());
			break;
		case 2:
			ReturnData d = JSON.parseObject(result, ReturnData.class);
			// Any other code leaves the three counters showing their previous text.
			if ("0001".equals(d.getRETURN_CODE())) {

				String userNum = d.getDATA();
				// The counts payload is parsed into a TUser, of which only the post, follow and
				// fan numbers are read.
				TUser counts = JSONObject.parseObject(userNum, TUser.class);
				tv_dynamics.setText(counts.getPostNum() + "");
				tv_follows.setText(counts.getFollowNum() + "");
				tv_fans.setText(counts.getFansNum() + "");
			}
			break;
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		switch (whichtask) {
		case 1:
			Toast.makeText(this, "查看版本失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Each screen is opened with FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance
	 * of that activity forward instead of stacking a new one.
	 */
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.personal_portrait_rl:// 个人信息详情
			Intent headIntent;
			if (WelcomeActivity.USER == null) {
				headIntent = new Intent(this, LoginRegisterActivity.class);
			} else {
				headIntent = new Intent(this, PersonalInfoShowActivity.class);
			}
			headIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(headIntent);
			break;
		case R.id.rl_dynamics:// 我的动态
			if (WelcomeActivity.USER == null) {
				startActivity(new Intent(this, LoginRegisterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			} else {
				startActivity(new Intent(this, DynamicListActivity.class)
						.putExtra("userId", userId).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			break;
		case R.id.rl_follows:// 关注
			if (WelcomeActivity.USER == null) {
				startActivity(new Intent(this, LoginRegisterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			} else {
				startActivity(new Intent(this, FollowListActivity.class)
						.putExtra("userId", userId).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			break;
		case R.id.rl_fans:// 粉丝
			if (WelcomeActivity.USER == null) {
				startActivity(new Intent(this, LoginRegisterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			} else {
				// The fans row reuses FollowListActivity and differs from the follows row only by
				// the isFan extra.
				startActivity(new Intent(this, FollowListActivity.class)
						.putExtra("isFan", true).putExtra("userId", userId)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
			break;

		case R.id.personal_binding_rl:// 账户绑定
			Intent itBinding;
			// A logged-in user who already has a phone number gets no response from this row; the
			// binding screen opens only when the number is null or empty.
			if (WelcomeActivity.USER != null) {
				if (WelcomeActivity.USER.getTel() == null || WelcomeActivity.USER.getTel().isEmpty()) {
					itBinding = new Intent(this, BindingTelActivity.class);
					itBinding.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(itBinding);
				}
			}else {
				
				itBinding = new Intent(this,LoginRegisterActivity.class);
				itBinding.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(itBinding);
			}
			
			break;
		case R.id.personal_collect_rl:// 收藏
			if (WelcomeActivity.USER != null) {
				it = new Intent(this, MyPostActivity.class);
				it.putExtra("type", "我的收藏");
			} else {
				it = new Intent(this, LoginRegisterActivity.class);
			}
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(it);
			break;
		case R.id.personal_feedback_rl:// 意见反馈
			// Feedback is the one row here that opens without a login check.
			startActivity(new Intent(this, AboutUsActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.personal_clear_rl:// 清除缓存
			// Creates a loading dialog, then after 2000 ms on the main thread dismisses it and
			// shows the completion toast.
			dialog = new LoadingDialog(this);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					Toast.makeText(MainPersonalActivity.this, "清除完毕",
							Toast.LENGTH_SHORT).show();
				}
			}, 2000);
			break;
		case R.id.personal_update_rl:// 版本检测
			String url = UrlUtils.url("user_getAppVersion");
			// Sent as task 1 with no parameters; updateUI compares the reply against the built-in
			// version.
			getData(this, url, null, 1, true);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("个人");
		MobclickAgent.onResume(this);

		// Profile views are refreshed only while UpdatePersonal is true, and the flag is cleared
		// afterward, so later resumes keep the shown values until the flag is set again.
		if (UpdatePersonal) {

			version_tv.setText("2.2.5");// 设置版本号

			// Without a logged-in user the profile views are left as they are.
			if (WelcomeActivity.USER != null) {

				// 用户头像
				DownloadPicUtils.URLREFRESH = System.currentTimeMillis();
				DownloadPicUtils.refreshUserHeadPortrait(
						WelcomeActivity.USER.getImgAddress(), headPortrait_ci);
				// 用户名
				userName_tv.setText(WelcomeActivity.USER.getName());
				// 签名
				if (WelcomeActivity.USER.getSummary() != null&&!WelcomeActivity.USER.getSummary().isEmpty()) {
					summary_tv.setText(WelcomeActivity.USER.getSummary());
					summary_tv.setVisibility(View.VISIBLE);
				} else {
					summary_tv.setVisibility(View.GONE);
				}
				// 绑定手机号
				String tel = WelcomeActivity.USER.getTel();
				// The number is masked by keeping the first three characters and everything from
				// index 7 on, e.g. 13812345678 becomes 138****5678.
				if (tel != null && !tel.isEmpty()) {
					tel_tv.setText(tel.substring(0, 3) + "****"
							+ tel.substring(7, tel.length()));
				}

			}
			
			UpdatePersonal = false;

		}
		// Counts are refreshed on every resume, whether or not UpdatePersonal was set.
		getFansCount();
	}

	public void onPause() {
		super.onPause();
		// Ends the page timing that onResume started under the same page name.
		MobclickAgent.onPageEnd("个人");
		MobclickAgent.onPause(this);
	}
}
