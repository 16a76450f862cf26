/*
 * Runs a sign-in screen for an event with fixed start and end dates: a calendar grid with one cell
 * per event day marked signed or unsigned, the match list for a chosen day, the streak bonus text,
 * and a button that opens the linked topic group. The event, the sign settings, the user's sign
 * record and a current time arrive as intent extras, and initView turns them into day offsets,
 * grid cells and the first match request. Each request goes through getData with a task number (1
 * sign, 2 matches, 3 topic, 4 membership check), and updateUI or updateUINoData handles the reply
 * by that number. The user's record is a '|'-separated string of "1"/"0" per day, split into
 * signStrSp, which both the streak count and the calendar adapter read. The topic group screen
 * opens only when the jumpState counter reaches 2.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.MySignin;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TEasyMatch;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TPostBar;
import com.app.skzq.bean.TSign;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.bean.TUserSign;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * 签到
 *
 */
@SuppressLint("InflateParams")
public class SignInActivity extends CommonActivity implements
		View.OnClickListener {
	// 初始化
	private Toast mToast;
	/**
	 * Event whose start and end dates bound both the calendar and the window in which signing in
	 * is accepted.
	 */
	private TFind find;
	/**
	 * Sign settings: league id, topic id, per-day flag string, streak bonus string and single-day
	 * points.
	 */
	private TSign sign;
	/**
	 * The user's sign record; null until the user has one, and replaced by a new TUserSign after
	 * the first successful sign.
	 */
	private TUserSign userSign;
	private TextView continuous_text;// 签到天数
	private NoScrollGridView calendar_nsGrid;
	private ImageView signIn_image;
	private LinearLayout signIn_linear;// 签到
	/**
	 * One entry per event day from start to end inclusive, so a list index equals the day offset
	 * from the start date.
	 */
	private List<MySignin> ms_list;
	/**
	 * Starts as the day before the start date and is moved forward one day per calendar cell in
	 * initView, so it ends on the end date.
	 */
	private String date;
	private LoadingDialog dialog;
	private List<TEasyMatch> matchArray;
	private NoScrollListView match_nsList;
	private String matchDate, lastMonth;// 赛程时间
	private TextView matchDate_tv;// 赛程时间
	/**
	 * Request parameter maps, built once and reused; matchMap's MATCHDATE is overwritten on each
	 * date change.
	 */
	private HashMap<String, String> matchMap, circleMap, joinMap;
	private Button circle_btn;
	private String signStr; // 用户签到情况
	/**
	 * Index i holds the state of day offset i from the start date, where "1" means signed.
	 */
	private String[] signStrSp; // 用户签到情况分割
	private TPostBar postBar;// 存放话题bean
	/**
	 * Bonus for the streak that signing today would complete; stays null when no bonus tier
	 * matches.
	 */
	private String deservedIntegral;// 可获得的积分
	/**
	 * -1 until read from the intent; each tap on the sign button replaces it with network time on
	 * a background thread.
	 */
	private long nowTime = -1;
	/**
	 * getOfIntegral holds the points from the last successful sign, and nonzero means leaving the
	 * screen returns the updated record; continuous is the current streak in days.
	 */
	private int getOfIntegral = 0, continuous = 0;
	// 进入
	private int jumpState = 0;
	/**
	 * Set to "yes" or "no" from the membership check reply, and to "no" when no user is logged in.
	 */
	private String attention;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Checks the window against the freshly fetched time; no request is sent outside
				// it, so the button is made clickable again here.
				if (nowTime < find.getStartDate().getTime()) {
					signIn_linear.setClickable(true);
					mToast = ToastUtil.ToastActivity(mToast, "活动未开始,敬请期待",
							SignInActivity.this);
				} else if (nowTime > find.getEndDate().getTime()) {
					signIn_linear.setClickable(true);
					mToast = ToastUtil.ToastActivity(mToast, "活动已结束,请期待我们下次活动",
							SignInActivity.this);
				} else {
					// Built on the first tap inside the window and reused by later taps.
					if (signInMap == null) {
						signInMap = new HashMap<String, String>();
						signInMap.put("USERID", WelcomeActivity.USER.getUserId());
						signInMap.put("SIGNID", sign.getSignId());
						signInMap.put("STARTDATE", DateFormatUtils
								.getDateTimeSecondsString(find.getStartDate()));
						signInMap.put("ENDDATE", DateFormatUtils
								.getDateTimeSecondsString(find.getEndDate()));
					}
					// The reply is handled in updateUI under task 1.
					getData(SignInActivity.this,
							UrlUtils.url("sign_updateUserIntegral"),
							signInMap, 1, true);
				}
				break;
			case 2:
				// The dialog was created in onClick for the topic button; jumpState is cleared so
				// the next tap counts from zero.
				dialog.dismiss();
				jumpState = 0;
				// The topic name is passed under both "name" and "postbarname".
				startActivity(new Intent(SignInActivity.this, GroupListActivity.class).putExtra("postbarid", sign.getPostBarId())
						.putExtra("name", postBar.getName()).putExtra("postbarname", postBar.getName()));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle inState) {
		setContentView(R.layout.activity_signin);
		super.onCreate(inState);
		Intent intent = getIntent();
		find = (TFind) intent.getSerializableExtra("find");
		sign = (TSign) intent.getSerializableExtra("sign");
		userSign = (TUserSign) intent.getSerializableExtra("userSign");
		// Stays -1 when the extra is missing.
		nowTime = intent.getLongExtra("nowTime", -1);
		// Starting one day early lets the first getDayAfter call in initView produce the start
		// date itself.
		date = DateFormatUtils.getDayBefore(DateFormatUtils.getDateString(find
				.getStartDate()));
		initView();
	}

	private HashMap<String, String> signInMap = null;

	/**
	 * Builds the calendar cells, works out the current streak and bonus text, wires every listener
	 * and requests the matches for the initial date.
	 */
	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("签到");
		TextView explain_tv = (TextView) findViewById(R.id.signIn_explain_tv);

		calendar_nsGrid = (NoScrollGridView) findViewById(R.id.signIn_calendar_nsGrid);
		match_nsList = (NoScrollListView) findViewById(R.id.signIn_match_nsList);
		signIn_linear = (LinearLayout) findViewById(R.id.signIn_signIn_linear);
		signIn_image = (ImageView) findViewById(R.id.signIn_signIn_image);
		continuous_text = (TextView) findViewById(R.id.signIn_continuous_text);
		circle_btn = (Button) findViewById(R.id.signIn_circle_btn);
		matchDate_tv = (TextView) findViewById(R.id.signIn_matchDate_tv);
		// 时间处理
		if (nowTime < find.getStartDate().getTime()) {
			// Clamps the initial match date into the event: before the start it shows the start
			// day, after the end it shows the end day.
			matchDate = DateFormatUtils.getDateString(find.getStartDate());
		} else if (nowTime > find.getEndDate().getTime()) {
			matchDate = DateFormatUtils.getDateString(find.getEndDate());
		} else {
			matchDate = DateFormatUtils.getDateString(new Date(nowTime));
		}

		// 赛程显示
		matchMap = new HashMap<String, String>();
		matchMap.put("LEAGUEID", sign.getLeagueId());
		matchMap.put("MATCHDATE", matchDate);
		// First match load, handled in updateUI under task 2.
		getData(this, UrlUtils.url("match_getMatchWithSign"), matchMap,
				2, false);
		matchDate_tv.setText(matchDate);
		circle_btn.setOnClickListener(this);

		// 积分兑换说明
		String[] explain_split = sign.getContinuityIntegral().split("\\|");
		// 签到是否显示说明
		String[] sign_split = sign.getDateSummary().split("\\|");
		ms_list = new ArrayList<MySignin>();
		// 天数
		int findDays = Days.daysBetween(
				new DateTime(DateFormatUtils.getFormatDate(find.getStartDate())),
				new DateTime(DateFormatUtils.getFormatDate(find.getEndDate())))
				.getDays();
		// 当前时间与开始时间差值
		int days = Days.daysBetween(
				new DateTime(DateFormatUtils.getFormatDate(find.getStartDate())),
				new DateTime(DateFormatUtils.getFormatDate(new Date(nowTime))))
				.getDays();
		for (int i = 0; i <= findDays; i++) {
			MySignin mySignin = new MySignin();
			date = DateFormatUtils.getDayAfter(date);
			String[] date_split = date.split("-");
			mySignin.setYears(date_split[0]);
			mySignin.setMonth(date_split[1]);
			mySignin.setDay(date_split[2]);
			// Guards against a flag string shorter than the event.
			if (i < sign_split.length && !sign_split[i].isEmpty()) {
				mySignin.setFlag(sign_split[i]);
			}
			ms_list.add(mySignin);
		}
		if (userSign != null) {
			signStr = userSign.getSign();
			signStrSp = signStr.split("\\|");
			// The streak is counted only when the record reaches today.
			if (signStrSp.length > days) {
				// Walks back from today: an unsigned today is skipped rather than ending the
				// streak, and the first earlier "0" stops the count, e.g. "1|1|0|1|0" with days 4
				// gives 1.
				for (int i = days; i >= 0; i--) {
					if (signStrSp[i].equals("1")) {
						continuous++;
					} else {
						if (i == days) {
							continue;
						}
						break;
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < explain_split.length; i++) {
			String[] split = explain_split[i].split("#");
			if (i == 0) {
				sb.append("连续签到" + split[0] + "天额外+" + split[1] + "积分");
			} else {
				sb.append("、" + split[0] + "天+" + split[1] + "积分");
			}
			// Picks the tier that signing today would reach, e.g. with continuous 2 and the entry
			// "3#5", deservedIntegral becomes "5".
			if (continuous + 1 == Integer.parseInt(split[0])) {
				deservedIntegral = split[1];
			}
		}
		explain_tv.setText(sb.toString());
		signIn_linear.setOnClickListener(this);
		// Works like the back key: when points were earned this session, the updated record goes
		// back through setResult with code 1, and the intent only carries that data.
		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOfIntegral != 0) {
					Intent intent = new Intent(SignInActivity.this,
							LuckyDrawActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("userSign", userSign);
					setResult(1, intent);
				}
				finish();
			}
		});
		// The adapter gets today's offset so it can tell which cell is today.
		calendarAdapter = new CalendarAdapter(days);
		calendar_nsGrid.setAdapter(calendarAdapter);
		// Tapping a day reloads the match list for that date under task 2.
		calendar_nsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MySignin mySignin = ms_list.get(position);
				matchDate = mySignin.getYears() + "-" + mySignin.getMonth()
						+ "-" + mySignin.getDay();
				matchMap.put("MATCHDATE", matchDate);
				matchDate_tv.setText(matchDate);
				getData(SignInActivity.this,
						UrlUtils.url("match_getMatchWithSign"),
						matchMap, 2, true);
			}
		});
		// matchArray follows list position, so the tapped row's match is passed to the detail
		// screen.
		match_nsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SignInActivity.this,
						MatchDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("match", matchArray.get(arg2));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData returnData = null;
		switch (whichtask) {
		case 1:
			returnData = JSON.parseObject(result, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				// The success data carries "integral" (points earned) and "card" (a possibly empty
				// card list).
				JSONObject jsonObject = JSON.parseObject(returnData.getDATA());
				getOfIntegral = Integer.parseInt(jsonObject
						.getString("integral"));
				// Adds the earned points to the in-memory user total.
				int mIntegral = WelcomeActivity.USER.getIntegral() + getOfIntegral;
				WelcomeActivity.USER.setIntegral(mIntegral);
				List<TUserCard> cards = JSON.parseArray(jsonObject
						.getString("card"), TUserCard.class);
				if (cards != null && cards.size() != 0) {
					// Cards go out as extras "card0", "card1", … in list order.
					Intent cardLuckDrawIntent = new Intent(this,
							DialogLuckDrawCardActivity.class);
					cardLuckDrawIntent
							.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					for (int i = 0; i < cards.size(); i++) {
						cardLuckDrawIntent.putExtra("card" + i, cards.get(i));
					}
					startActivity(cardLuckDrawIntent);
				} else {
					System.out.println("签到:card-null");

				}

				// Today's offset is recomputed from the time fetched at tap time, which can differ
				// from the one used in initView.
				int days = Days.daysBetween(
						new DateTime(DateFormatUtils.getFormatDate(find
								.getStartDate())),
						new DateTime(DateFormatUtils.getFormatDate(new Date(
								nowTime)))).getDays();
				StringBuilder sb = new StringBuilder();
				// A first record has "0|" for each day before today and then "1|", e.g. days 2
				// gives "0|0|1|".
				if (userSign == null) {
					userSign = new TUserSign();
					for (int i = 0; i <= days; i++) {
						if (i != days) {
							sb.append("0" + "|");
						} else {
							sb.append("1" + "|");
						}
					}
					signStrSp = sb.toString().split("\\|");
				} else {
					// For an existing record, today's slot is marked and the string is rebuilt; a
					// record that ends before today first gets "0" for the days in between. The
					// calendar adapter reads signStrSp, so it sees the change on the next notify.
					if (signStrSp.length <= days) {
						int signedDays = signStrSp.length;
						signStrSp = Arrays.copyOf(signStrSp, days + 1);
						// Fills from the old length up to, but not including, today; e.g. length 2
						// and days 4 give indices 2 and 3 as "0", and index 4 is set to "1" below.
						Arrays.fill(signStrSp, signedDays, days, "0");
					}
					if (signStrSp.length > days) {
						signStrSp[days] = "1";
						for (int i = 0; i < signStrSp.length; i++) {
							sb.append(signStrSp[i] + "|");
						}
					}
				}
				// The streak grows by one locally, and the adapter redraw shows the new count.
				continuous += 1;
				calendarAdapter.notifyDataSetChanged();
				signIn_linear.setBackgroundResource(R.drawable.signin_already_btn);
				signIn_image
						.setImageResource(R.drawable.signin_already_icon);
				mToast = ToastUtil.ToastActivity(mToast, "签到成功",
						SignInActivity.this);
				// This string is the record handed back to the caller when the screen closes.
				userSign.setSign(sb.toString());
				break;
			// Each of the codes below, and the default, ends with the button clickable again and
			// its own message.
			case "0022":
				signIn_linear.setClickable(true);
				mToast = ToastUtil.ToastActivity(mToast, "活动未开始",
						SignInActivity.this);
				break;
			case "0023":
				signIn_linear.setClickable(true);
				mToast = ToastUtil.ToastActivity(mToast, "活动已结束",
						SignInActivity.this);
				break;
			case "0028":
				signIn_linear.setClickable(true);
				mToast = ToastUtil.ToastActivity(mToast, "今天已签到",
						SignInActivity.this);
				break;
			default:
				signIn_linear.setClickable(true);
				mToast = ToastUtil.ToastActivity(mToast, "签到失败",
						SignInActivity.this);
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			break;
		case 2:
			returnData = JSON.parseObject(result, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				matchArray = JSON.parseArray(returnData.getDATA(),
						TEasyMatch.class);
				// The adapter is created on the first successful reply; later replies reuse it.
				if (matchAdapter == null) {
					matchAdapter = new MatchAdapter();
					match_nsList.setAdapter(matchAdapter);
				} else {
					matchAdapter.notifyDataSetChanged();
				}
				if (matchArray.size() == 0) {
					mToast = ToastUtil.ToastActivity(mToast, "当天无赛程",
							SignInActivity.this);
				}
				break;
			default:
				// A failed reload clears the shown list, but only once an adapter exists.
				if (matchAdapter != null) {
					matchArray.clear();
					matchAdapter.notifyDataSetChanged();
				}
				mToast = ToastUtil.ToastActivity(mToast, "获取赛程失败,请重试",
						SignInActivity.this);
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			break;
		case 3:
			returnData = JSON.parseObject(result, ReturnData.class);
			// A topic reply counts as one step whether it succeeds or fails.
			jumpState++;
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				postBar = JSON.parseObject(returnData.getDATA(), TPostBar.class);
				// Opens the group only if the membership step has already finished.
				if (jumpState == 2) {
					handler.sendEmptyMessage(2);
				}
				break;
			default:
				if (jumpState == 2) {
					dialog.dismiss();
					mToast = ToastUtil.ToastActivity(mToast, "获取相关话题失败",
							SignInActivity.this);
					// Reset, so the next tap starts counting from zero again.
					jumpState = 0;
				}
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			break;
		case 4:
			// The three branches differ only in the attention value; the group opens only if the
			// topic has been loaded.
			returnData = JSON.parseObject(result, ReturnData.class);
			jumpState++;
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				attention = "no";
				if (jumpState == 2) {
					if (postBar == null) {
						dialog.dismiss();
						mToast = ToastUtil.ToastActivity(mToast, "获取相关话题失败",
								SignInActivity.this);
						jumpState = 0;
					} else {
						handler.sendEmptyMessage(2);
					}
				}
				break;
			case "0011":
				attention = "yes";
				if (jumpState == 2) {
					if (postBar == null) {
						dialog.dismiss();
						mToast = ToastUtil.ToastActivity(mToast, "获取相关话题失败",
								SignInActivity.this);
						jumpState = 0;
					} else {
						handler.sendEmptyMessage(2);
					}
				}
				break;
			default:
				attention = "no";
				if (jumpState == 2) {
					if (postBar == null) {
						dialog.dismiss();
						mToast = ToastUtil.ToastActivity(mToast, "获取相关话题失败",
								SignInActivity.this);
						jumpState = 0;
					} else {
						handler.sendEmptyMessage(2);
					}
				}
				break;
			}
			break;
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		switch (whichtask) {
		case 1:
			signIn_linear.setClickable(true);
			mToast = ToastUtil.ToastActivity(mToast, "签到失败", SignInActivity.this);
			break;
		case 2:
			if (matchAdapter != null) {
				matchArray.clear();
				matchAdapter.notifyDataSetChanged();
			}
			mToast = ToastUtil.ToastActivity(mToast, "获取赛程失败", SignInActivity.this);
			break;
		case 3:
			// A failed topic fetch still counts as a step, so a pending membership reply is not
			// left waiting.
			jumpState++;
			if (jumpState == 2) {
				dialog.dismiss();
				mToast = ToastUtil.ToastActivity(mToast, "获取相关话题失败",
						SignInActivity.this);
				jumpState = 0;
			}
			break;
		case 4:
			jumpState++;
			attention = "no";
			if (jumpState == 2) {
				if (postBar == null) {
					dialog.dismiss();
					mToast = ToastUtil.ToastActivity(mToast, "获取相关话题失败",
							SignInActivity.this);
					jumpState = 0;
				} else {
					handler.sendEmptyMessage(2);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signIn_signIn_linear:
			// 签到
			if (WelcomeActivity.USER == null) {// 未登陆
				mToast = ToastUtil.ToastActivity(mToast, "您还没有登录,请返回登录",
						SignInActivity.this);
				break;
			}
			// Disabled so repeated taps send nothing until a reply or a window check turns it back
			// on.
			signIn_linear.setClickable(false);
			// Network time is fetched off the main thread, and handler message 1 carries on on the
			// main thread.
			new Thread() {
				@Override
				public void run() {
					// 获取网络时间
					nowTime = DateFormatUtils.getNetworkTime();
					handler.sendEmptyMessage(1);
				}
			}.start();
			break;
		case R.id.signIn_circle_btn:
			// 关联话题
			dialog = new LoadingDialog(this);
			// With no user logged in, the membership step counts at once with attention "no".
			if (WelcomeActivity.USER == null) {
				attention = "no";
				jumpState++;
			} else {
				if (joinMap == null) {
					joinMap = new HashMap<String, String>();
					joinMap.put("POSTBARID", sign.getPostBarId());
					joinMap.put("USERID", WelcomeActivity.USER.getUserId());
				}
				getData(this,
						UrlUtils.url("postBar_checkUserPostBar"),
						joinMap, 4, false);
			}

			// The topic is fetched only once; when it is cached its step counts at once, e.g. a
			// logged-out user with a cached topic reaches 2 here and opens the group straight
			// away.
			if (postBar == null) {
				if (circleMap == null) {
					circleMap = new HashMap<String, String>();
					circleMap.put("POSTBARID", sign.getPostBarId());
				}
				getData(this, UrlUtils.url("postBar_getTPostBar"),
						circleMap, 3, false);
			} else {
				jumpState++;
				if (jumpState == 2) {
					handler.sendEmptyMessage(2);
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result handling as the title back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getOfIntegral != 0) {
				Intent intent = new Intent(SignInActivity.this,
						LuckyDrawActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("userSign", userSign);
				setResult(1, intent);
			}
			finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent page tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart("签到");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("签到");
		MobclickAgent.onPause(this);
	}

	private CalendarAdapter calendarAdapter;
	private MatchAdapter matchAdapter;

	/**
	 * Draws one cell per ms_list entry; days is today's offset, which marks today's cell.
	 */
	private class CalendarAdapter extends BaseAdapter {
		int days;

		public CalendarAdapter(int days) {
			this.days = days;
		}

		@Override
		public int getCount() {
			return ms_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SignInActivity.this).inflate(
						R.layout.item_signin_calendar, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}

		private class ViewHolder {
			private RelativeLayout bg_relative;
			private TextView day_text, month_text;
			private ImageView flag_image;

			public ViewHolder(View convertView) {
				bg_relative = (RelativeLayout) convertView
						.findViewById(R.id.itemSigninCalendar_bg_relative);
				month_text = (TextView) convertView
						.findViewById(R.id.itemSigninCalendar_month_text);
				day_text = (TextView) convertView
						.findViewById(R.id.itemSigninCalendar_day_text);
				flag_image = (ImageView) convertView
						.findViewById(R.id.itemSigninCalendar_flag_image);
			}

			/**
			 * Sets the cell's background from the record, and when it draws today's cell (or there
			 * is no record) it also rewrites the shared streak text.
			 */
			private void initView(int position) {
				boolean signinWhether = false;

				MySignin mySignin = ms_list.get(position);
				day_text.setText(mySignin.getDay());
				// Without a record covering this day the background is left as is and the text
				// shows the single-day points.
				if (userSign == null || position >= signStrSp.length) {
					continuous_text.setText("已连续签到" + continuous
							+ "天 可获得" + sign.getSingleIntegral() + "积分");
				} else {
					if (signStrSp[position].equals("0")) {
						bg_relative.setBackgroundResource(R.drawable.bg_signin_calendar_not);
						// For an unsigned today the text shows the bonus when a tier matches,
						// otherwise the single-day points.
						if (position == days) {
							if (deservedIntegral == null) {
								continuous_text.setText("已连续签到"
										+ continuous + "天 可获得"
										+ sign.getSingleIntegral() + "积分");
							} else {
								continuous_text.setText("已连续签到"
										+ continuous + "天 今天可额外获得"
										+ deservedIntegral + "积分");
							}
						}
					} else if (signStrSp[position].equals("1")) {
						bg_relative.setBackgroundResource(R.drawable.bg_signin_calendar_yet);
						// For a signed today the sign button is locked and styled as done; earned
						// points are shown only if the sign happened in this session.
						if (position == days) {
							if (getOfIntegral != 0) {
								continuous_text.setText("已连续签到"
										+ continuous + "天 获得"
										+ getOfIntegral + "积分");
							} else {
								continuous_text.setText("已连续签到"
										+ continuous + "天");
							}
							signIn_linear.setClickable(false);
							signIn_linear
									.setBackgroundResource(R.drawable.signin_already_btn);
							signIn_image
									.setImageResource(R.drawable.signin_already_icon);
						}
						signinWhether = true;
					}
				}
				// Flags "1" to "5" choose a label image, and "5" also swaps the background
				// depending on whether the day is signed.
				if (mySignin.getFlag() == null || mySignin.getFlag().isEmpty()) {
					flag_image.setVisibility(View.GONE);
				} else {
					switch (mySignin.getFlag()) {
					case "1":
						flag_image
								.setImageResource(R.drawable.signin_calendar_labelgroupgame);
						break;
					case "2":
						flag_image
								.setImageResource(R.drawable.signin_calendar_label81);
						break;
					case "3":
						flag_image
								.setImageResource(R.drawable.signin_calendar_label41);
						break;
					case "4":
						flag_image
								.setImageResource(R.drawable.signin_calendar_labelsemifinals);
						break;
					case "5":
						flag_image
								.setImageResource(R.drawable.signin_calendar_labelfinals);
						if (signinWhether) {
							bg_relative
									.setBackgroundResource(R.drawable.bg_signin_calendar_labelfinals_yet);
						} else {
							bg_relative
									.setBackgroundResource(R.drawable.bg_signin_calendar_labelfinals_not);
						}
						break;
					}
					flag_image.setVisibility(View.VISIBLE);
				}
				// The month label shows on the first cell and wherever the month differs from the
				// previously drawn cell, with a leading zero dropped, e.g. "07" becomes "7月".
				if (position == 0) {
					lastMonth = mySignin.getMonth();
					if (lastMonth.charAt(0) == '0') {
						month_text.setText(lastMonth.substring(1) + "月");
					} else {
						month_text.setText(lastMonth + "月");
					}
				} else if (mySignin.getMonth().equals(lastMonth)) {
					month_text.setVisibility(View.GONE);
				} else {
					lastMonth = mySignin.getMonth();
					if (lastMonth.charAt(0) == '0') {
						month_text.setText(lastMonth.substring(1) + "月");
					} else {
						month_text.setText(lastMonth + "月");
					}
				}
			}

		}
	}

	/**
	 * Lists matchArray, which is always set before this adapter is created.
	 */
	private class MatchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return matchArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SignInActivity.this).inflate(
						R.layout.item_signin_match, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}

		private class ViewHolder {
			private TextView startTime_tv, homeTeamName_tv, guestTeamName_tv,
					leagueName_tv;
			private ImageView homeTeamLogo_iv, guestTeam_iv;

			public ViewHolder(View convertView) {
				startTime_tv = (TextView) convertView
						.findViewById(R.id.itemSignInMatch_startTime_tv);
				homeTeamLogo_iv = (ImageView) convertView
						.findViewById(R.id.itemSignInMatch_homeTeamLogo_iv);
				guestTeam_iv = (ImageView) convertView
						.findViewById(R.id.itemSignInMatch_guestTeam_iv);
				homeTeamName_tv = (TextView) convertView
						.findViewById(R.id.itemSignInMatch_homeTeamName_tv);
				guestTeamName_tv = (TextView) convertView
						.findViewById(R.id.itemSignInMatch_guestTeamName_tv);
				leagueName_tv = (TextView) convertView
						.findViewById(R.id.itemSignInMatch_leagueName_tv);
			}

			private void initView(int position) {
				TEasyMatch match = matchArray.get(position);
				// Team logos are loaded into the views through DownloadPicUtils.
				DownloadPicUtils.matchDownloadImage(match.getLogoAddress(),
						homeTeamLogo_iv);
				DownloadPicUtils.matchDownloadImage(match.getToLogoAddress(),
						guestTeam_iv);
				startTime_tv.setText("北京时间"
						+ DateFormatUtils.getTimeString(match.getMatchDate())
						+ "开始");
				homeTeamName_tv.setText(match.getTeamName());
				guestTeamName_tv.setText(match.getToTeamName());
				// The league label gets the round appended unless the league is "欧洲杯" or rounds is
				// empty, e.g. league "A" with rounds "5" gives "A第5轮".
				if (match.getLeagueName().equals("欧洲杯")) {
					leagueName_tv.setText(match.getLeagueName());
				} else {
					if (match.getRounds() == null || match.getRounds().isEmpty()) {
						leagueName_tv.setText(match.getLeagueName());
					} else {
						leagueName_tv.setText(match.getLeagueName() + "第"
								+ match.getRounds() + "轮");
					}
				}
			}

		}
	}

}
