/*
 * Runs a points lottery on a board of 12 prize slots tied to the sign-in activity passed in the
 * intent. Setup requests the sign data (task 1) and, for a logged-in user, the points balance
 * (task 4); task 1 fills the slots and asks for recent winners (task 2). A draw click sends task
 * 3, whose answer picks the winning slot and posts message 2 to handler, which starts runnable on
 * the single-thread POOL. While flag is true the runnable posts message 1 every sleepTime ms; each
 * message 1 lights the next slot and adjusts the speed, and the last one shows the prize and
 * re-enables the start button. Points are changed on the cached USER and saved to preferences in
 * onDestroy, which also shuts POOL down.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TPrize;
import com.app.skzq.bean.TSign;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.bean.TUserSign;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.VerticalScrollTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 抽奖
 */
public class LuckyDrawActivity extends CommonActivity implements
		OnClickListener
{
	/**
	 * Static handle set to the newest instance in onCreate; nothing in this class clears it.
	 */
	public static LuckyDrawActivity instance = null;

	// 抽奖动画线程池
	public static ExecutorService POOL = Executors.newSingleThreadExecutor();

	// 滚动
	private VerticalScrollTextView VsText;
	// 说明
	private TextView explain_text;
	// 积分
	private TextView integral_text;
	// 扣除积分
	private TextView minus_text;

	// 开始
	private RelativeLayout start_relative;
	// 签到
	private Button signIn_btn;
	// toast
	private Toast mToast;
	// 上次中奖位置
	private int lastGod = 0;
	// 本次中奖位置
	private int god = -1;
	// 奖 位置
	private int position = 0;
	// 位置所走总个数
	private int sum = 0;

	// 奖项1->12 背景layout id
	private int[] prizeBg_Ids =
	{ R.id.luckDraw_prizeBg1_linear, R.id.luckDraw_prizeBg2_linear,
			R.id.luckDraw_prizeBg3_linear, R.id.luckDraw_prizeBg4_linear,
			R.id.luckDraw_prizeBg5_linear, R.id.luckDraw_prizeBg7_linear,
			R.id.luckDraw_prizeBg12_linear, R.id.luckDraw_prizeBg11_linear,
			R.id.luckDraw_prizeBg10_linear, R.id.luckDraw_prizeBg9_linear,
			R.id.luckDraw_prizeBg8_linear, R.id.luckDraw_prizeBg6_linear };
	// 图片 id
	private int[] prizePic_Ids =
	{ R.id.luckDraw_prizePic1_img, R.id.luckDraw_prizePic2_img,
			R.id.luckDraw_prizePic3_img, R.id.luckDraw_prizePic4_img,
			R.id.luckDraw_prizePic5_img, R.id.luckDraw_prizePic7_img,
			R.id.luckDraw_prizePic12_img, R.id.luckDraw_prizePic11_img,
			R.id.luckDraw_prizePic10_img, R.id.luckDraw_prizePic9_img,
			R.id.luckDraw_prizePic8_img, R.id.luckDraw_prizePic6_img };
	// 名称 id
	private int[] prizeName_Ids =
	{ R.id.luckDraw_prizeName1_text, R.id.luckDraw_prizeName2_text,
			R.id.luckDraw_prizeName3_text, R.id.luckDraw_prizeName4_text,
			R.id.luckDraw_prizeName5_text, R.id.luckDraw_prizeName7_text,
			R.id.luckDraw_prizeName12_text, R.id.luckDraw_prizeName11_text,
			R.id.luckDraw_prizeName10_text, R.id.luckDraw_prizeName9_text,
			R.id.luckDraw_prizeName8_text, R.id.luckDraw_prizeName6_text };

	// 背景list layout
	private List<LinearLayout> linear_list = new ArrayList<LinearLayout>();
	// 背景list image
	private List<ImageView> image_list = new ArrayList<ImageView>();
	// 背景list text
	private List<TextView> text_list = new ArrayList<TextView>();
	// 签到信息
	private TSign sign;
	// 用户活动信息
	private TUserSign userSign;
	// 奖品对象
	private TPrize prize;
	// 奖品 map: key:prizeId ; value:位置;
	private Map<String, Integer> prizeMap;
	// 卡片list
	private List<TUserCard> card_list;
	// 发现
	private TFind find;
	// 活动状态
	private int activityState;
	// 是否正在转动
	private boolean flag;
	// 睡眠时间
	private int sleepTime;
	// 位置总数
	private int positionSum;
	// 每次抽奖扣除的积分
	private int minus;
	// 获得的积分
	private int getIntegral = 0;
	// 时间
	private long nowTime;
	// 用户id
	private String userId = "";

	// 弹出框
	private PopupWindow popupWindow;
	// 父布局
	private View parentV;
	// 遮罩布局
	private View maskV;

	/**
	 * Reads the find, the activity state and the server time from the intent. The state is 0 for
	 * not started, 1 for running and 2 for ended; when it is absent it is -1, which matches no
	 * case in onClick, so the start button does nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_luckydraw);
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		find = (TFind) intent.getSerializableExtra("find");
		activityState = intent.getIntExtra("activityState", -1);
		nowTime = intent.getLongExtra("nowTime", -1);
		// POOL is static, so a later instance finds it shut down by an earlier onDestroy. A
		// shut-down executor rejects new tasks, so it is replaced here.
		if (POOL.isShutdown())
			POOL = Executors.newSingleThreadExecutor();
		initView();
	}

	/**
	 * Binds views and click handlers, then sends the requests. The points refresh (task 4) goes
	 * out only for a logged-in user, and the sign request (task 1) always goes out, with an empty
	 * USERID for a guest. find must be non-null, since its id is read without a check.
	 */
	private void initView()
	{
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("签到抽奖");
		commonTitle_share_iv.setVisibility(View.VISIBLE);
		explain_text = (TextView) findViewById(R.id.luckDraw_explain_text);
		VsText = (VerticalScrollTextView) findViewById(R.id.luckDraw_VsText);
		integral_text = (TextView) findViewById(R.id.luckDraw_integral_text);
		start_relative = (RelativeLayout) findViewById(R.id.luckDraw_start_relative);
		minus_text = (TextView) findViewById(R.id.luckDraw_minus_text);
		signIn_btn = (Button) findViewById(R.id.luckDraw_signIn_btn);
		parentV = findViewById(R.id.luckyDraw_parentV);
		maskV = findViewById(R.id.luckyDraw_maskV);
		findViewById(R.id.luckDraw_exchange_text).setOnClickListener(this);
		findViewById(R.id.luckDraw_winRecord_btn).setOnClickListener(this);
		start_relative.setOnClickListener(this);
		signIn_btn.setOnClickListener(this);
		commonTitle_share_iv.setOnClickListener(this);
		if (WelcomeActivity.USER != null)
		{
			userId = WelcomeActivity.USER.getUserId();
			integral_text.setText("我的积分: "
					+ WelcomeActivity.USER.getIntegral());
			integral_text.setVisibility(View.VISIBLE);

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("USERID", WelcomeActivity.USER.getUserId());
			getData(this, UrlUtils.url("user_getIntegral"), hashMap, 4, false);
		}

		HashMap<String, String> signInParams = new HashMap<String, String>();
		signInParams.put("FINDID", find.getFindId());
		signInParams.put("USERID", userId);
		getData(this, UrlUtils.url("sign_getSign"), signInParams, 1, true);
	}

	/**
	 * Task numbers given to getData come back here as whichtask. Each case parses a ReturnData,
	 * acts only on code 0001 and returns; any other code falls out of the inner switch and is
	 * printed, and task 3 also re-enables the start button and shows an error.
	 */
	@Override
	protected void updateUI(int whichtask, String result)
	{
		super.updateUI(whichtask, result);
		switch (whichtask)
		{
		case 1:
		{
			ReturnData tReturnData = JSON.parseObject(result, ReturnData.class);
			switch (tReturnData.getRETURN_CODE())
			{
			case "0001":
				JSONObject jsObj = JSONObject.parseObject(tReturnData
						.getDATA());
				sign = JSON.parseObject(jsObj.getString("sign"), TSign.class);
				List<TPrize> parseArray = JSON.parseArray(
						jsObj.getString("prizes"), TPrize.class);
				userSign = JSON.parseObject(jsObj.getString("userSign"),
						TUserSign.class);

				// Page 1 of this sign's winners feeds the scrolling banner; it can only be
				// requested once the sign id is known.
				HashMap<String, String> winPerParams = new HashMap<String, String>();
				winPerParams.put("SIGNID", sign.getSignId());
				winPerParams.put("PAGENO", "1");
				getData(this, UrlUtils.url("sign_getUserPrizes"),
						winPerParams, 2, false);

				explain_text.setText("活动说明:\n" + sign.getSummary());
				// Cost per draw; onClick compares the cached points with it before sending a draw.
				minus = sign.getDeductIntegral();
				minus_text.setText(Integer.toString(minus));

				prizeMap = new HashMap<String, Integer>();
				TPrize mPrize;
				LinearLayout prizeBg_linear;
				ImageView image;
				TextView prizeName_text;
				// Exactly the first 12 prizes are placed, so the response must hold at least 12.
				// The array index, not the digit in the view id, is the slot number, and the
				// handler moves from slot i to i+1 and wraps 11 to 0. So the id arrays list the
				// views in the order the highlight travels.
				for (int i = 0; i < prizeBg_Ids.length; i++)
				{
					mPrize = parseArray.get(i);
					prizeBg_linear = (LinearLayout) findViewById(prizeBg_Ids[i]);
					image = (ImageView) findViewById(prizePic_Ids[i]);
					prizeName_text = (TextView) findViewById(prizeName_Ids[i]);
					DownloadPicUtils.getPrizePic(mPrize.getImgAddress(), image);
					// 类型3: 积分奖品
					if (mPrize.getType() == 3)
						prizeName_text.setText("积分x" + mPrize.getPrizeName());
					else
						prizeName_text.setText(mPrize.getPrizeName());

					// prizeMap turns the prize id of a draw result into its slot. The three
					// parallel lists are indexed by position in the handler, so they must all hold
					// 12 entries before any spin.
					prizeMap.put(mPrize.getPrizeId(), i);
					linear_list.add(prizeBg_linear);
					image_list.add(image);
					text_list.add(prizeName_text);
				}
				return;
			default:
				break;
			}
			System.out.println("RETURN_CODE()1:" + tReturnData.getRETURN_CODE());
			break;
		}
		case 2:
		{
			ReturnData tReturnData = JSON.parseObject(result, ReturnData.class);
			switch (tReturnData.getRETURN_CODE())
			{
			case "0001":
				List<TUserPrize> win_list = JSON.parseArray(
						tReturnData.getDATA(), TUserPrize.class);
				// An empty list leaves the banner untouched.
				if (win_list.size() != 0)
				{
					List<String> list = new ArrayList<String>();
					TUserPrize win;
					for (int i = 0; i < win_list.size(); i++)
					{
						win = win_list.get(i);
						// 恭喜XXXXX(APPNAME)获得了XXXXX(奖品名称)
						if (win.getType() == 3)
							list.add("恭喜 " + win.getAppName() + " 获得了 "
									+ win.getPrizeName() + "积分");
						else
							list.add("恭喜 " + win.getAppName() + " 获得了 "
									+ win.getPrizeName());
					}
					VsText.setList(list);
					VsText.updateUI();
				}
				return;
			default:
				break;
			}
			System.out.println("RETURN_CODE()2:" + tReturnData.getRETURN_CODE());
			break;
		}
		case 3:
		{
			ReturnData tReturnData = JSON.parseObject(result, ReturnData.class);
			switch (tReturnData.getRETURN_CODE())
			{
			case "0001":
				JSONObject jsObj = JSONObject.parseObject((tReturnData
						.getDATA()));
				prize = JSON.parseObject(jsObj.getString("prize"), TPrize.class);
				// god is the slot of the won prize; the returned prize id must be one of the ids
				// loaded in task 1.
				god = prizeMap.get(prize.getPrizeId());

				// The cost is taken from the cached user at once, while a points prize is only
				// added when the spin stops, or in onDestroy if it never stops.
				int mIntegral = WelcomeActivity.USER.getIntegral() - minus;
				WelcomeActivity.USER.setIntegral(mIntegral);
				integral_text.setText("我的积分: " + mIntegral);

				switch (prize.getType())
				{
				case 3: // 积分
					// Adds to the total instead of assigning it. The handler adds the total to
					// USER when the spin ends and then resets it to 0.
					getIntegral += Integer.parseInt(prize.getPrizeName());
					break;

				case 2: // 卡片
					// Kept until the spin ends; then each card is put into the card dialog's
					// intent.
					card_list = JSON.parseArray(jsObj.getString("userCard"),
							TUserCard.class);

					break;
				}
				// Starts the spin; the start button stays unclickable until the last step.
				handler.sendEmptyMessage(2);
				return;

			// Known refusal codes re-enable the button so the user can try again.
			case "0021":
				start_relative.setClickable(true);
				mToast = ToastUtil.ToastActivity(mToast, "积分不足", this);
				return;
			case "0027":
				start_relative.setClickable(true);
				mToast = ToastUtil.ToastActivity(mToast, "奖品不足", this);
				return;
			default:
				break;
			}
			start_relative.setClickable(true);
			mToast = ToastUtil.ToastActivity(mToast, "出现错误,请重试", this);
			System.out.println("RETURN_CODE()3:" + tReturnData.getRETURN_CODE());
			break;
		}
		case 4:
		{
			ReturnData tReturnData = JSON.parseObject(result, ReturnData.class);
			switch (tReturnData.getRETURN_CODE())
			{
			case "0001":
				int parseInt = Integer.parseInt(tReturnData.getDATA());
				WelcomeActivity.USER.setIntegral(parseInt);
				integral_text.setText("我的积分: " + parseInt);
				return;
			default:
				break;
			}
			System.out.println("RETURN_CODE():" + tReturnData.getRETURN_CODE());
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Called when a task returns no data. Only a failed draw (task 3) changes state: it undoes the
	 * disabled start button.
	 */
	@Override
	protected void updateUINoData(int whichtask)
	{
		super.updateUINoData(whichtask);
		switch (whichtask)
		{
		case 1:
		{
			System.out.println("--e1--");
			break;
		}
		case 2:
		{
			System.out.println("--e2--");
			break;
		}
		case 3:
		{
			start_relative.setClickable(true);
			mToast = ToastUtil.ToastActivity(mToast, "出现错误,请重试", this);
			break;
		}
		case 4:
			System.out.println("--e4--");
			break;
		}
	}

	/**
	 * Start, record and sign-in send a guest to the login screen. Start, record, sign-in and share
	 * also need sign from task 1; exchange needs neither.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.luckDraw_start_relative:
			if (WelcomeActivity.USER == null)
			{
				startActivity(new Intent(this, LoginRegisterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				return;
			}
			if (sign == null)
				return;
			switch (activityState)
			{
			case 0: // 未开始
				mToast = ToastUtil.ToastActivity(mToast, "活动未开始,请耐心等待", this);
				break;
			case 1: // 进行中
				// This local check only spares a request; the server can still refuse with 0021.
				if (WelcomeActivity.USER.getIntegral() >= minus)
				{
					// Stays disabled until the draw fails or the spin ends, so a second draw
					// cannot start mid-spin.
					start_relative.setClickable(false);
					mToast = ToastUtil.ToastActivity(mToast, "Ready..", this);
					// The parameters are built once and reused, so later draws send the user id,
					// sign id and cost read at the first draw.
					if (luckyDrawMap == null)
					{
						luckyDrawMap = new HashMap<String, String>();
						luckyDrawMap.put("USERID", userId);
						luckyDrawMap.put("SIGNID", sign.getSignId());
						luckyDrawMap.put("INTEGRAL", Integer.toString(minus));
						luckyDrawMap.put("STARTDATE", DateFormatUtils
								.getDateTimeSecondsString(find.getStartDate()));
						luckyDrawMap.put("ENDDATE", DateFormatUtils
								.getDateTimeSecondsString(find.getEndDate()));
					}
					getData(this, UrlUtils.url("sign_luckDraw"),
							luckyDrawMap, 3, false);
				} else
				{
					mToast = ToastUtil.ToastActivity(mToast, "您的积分不足", this);
				}
				break;
			case 2: // 已结束
				mToast = ToastUtil.ToastActivity(mToast, "活动已结束,请期待我们的下次活动", this);
				break;
			}
			break;
		case R.id.luckDraw_winRecord_btn:
			if (WelcomeActivity.USER == null)
			{
				startActivity(new Intent(this, LoginRegisterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				return;
			}
			if (sign == null)
			{
				mToast = ToastUtil.ToastActivity(mToast, "加载失败,请返回重试", this);
				return;
			}

			intent = new Intent(this, RecordDrawActivity.class);
			intent.putExtra("userid", userId);
			intent.putExtra("signid", sign.getSignId());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.luckDraw_signIn_btn:
			if (WelcomeActivity.USER == null)
			{
				startActivity(new Intent(this, LoginRegisterActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				return;
			}

			if (sign != null)
			{
				Intent intentSignIn = new Intent(this, SignInActivity.class);
				intentSignIn.putExtra("find", find);
				intentSignIn.putExtra("sign", sign);
				intentSignIn.putExtra("userSign", userSign);
				intentSignIn.putExtra("nowTime", nowTime);
				intentSignIn.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 1 lets onActivityResult take the updated userSign back from the
				// sign-in screen.
				startActivityForResult(intentSignIn, 1);
			} else
				mToast = ToastUtil.ToastActivity(mToast, "加载失败,请返回重试", this);
			break;

		case R.id.luckDraw_exchange_text:
			startActivity(new Intent(this, PrizeExchangeActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.commonTitle_share_iv:// 分享
			if (sign != null)
			{
				// The popup is built on first use and shown again afterwards; the dismiss listener
				// hides maskV.
				if (popupWindow == null)
				{
					ShowPopupWindow();
				} else
				{
					popupWindow.showAtLocation(parentV, Gravity.BOTTOM
							| Gravity.RIGHT, 0, 0);
				}
				maskV.setVisibility(View.VISIBLE);
			} else
			{
				mToast = ToastUtil.ToastActivity(mToast, "网络不稳定,请重新获取", this);
			}

			break;
		}
	}

	// 转盘动画: 转动时按 sleepTime 间隔推进一格
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Returns only when interrupted. While flag is false the loop polls every 500 ms, so
			// on the single-thread POOL the first submitted instance keeps serving later spins.
			// shutdownNow in onDestroy ends the loop through the InterruptedException. The delay
			// is read after each step is posted.
			while (true)
				if (flag)
				{
					try
					{
						handler.sendEmptyMessage(1);
						Thread.sleep(sleepTime);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						return;
					}
				} else
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						return;
					}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// One step lights slot position and unlights the slot before it, wrapping from 0 to
			// 11. It then tunes the speed and advances position with the same wrap.
			case 1:
				linear_list.get(position).setBackgroundResource(
						R.drawable.bg_prize_pre);
				image_list.get(position).setBackgroundResource(
						R.drawable.bg_prize_pic_pre);
				int positionPre;
				if (position == 0)
					positionPre = prizeBg_Ids.length - 1;
				else
					positionPre = position - 1;
				linear_list.get(positionPre).setBackgroundResource(
						R.drawable.bg_prize);
				image_list.get(positionPre).setBackgroundResource(
						R.drawable.bg_prize_pic);
				// positionSum counts the steps before this one. Steps 2 to 9 each cut 110 ms, so
				// the delay falls from 1000 to 120 ms. From 10 steps before the end down to 3
				// before, eight steps add 110 ms back to reach 1000 ms, and the last two steps
				// keep that speed.
				if (positionSum > 1 && positionSum < 10)
				{ // 刚开始逐渐加速
					sleepTime -= 110;

				} else if (sum - positionSum <= 10)
				{
					if (sum - positionSum > 2)
					{ // 最后逐渐减速
						sleepTime += 110;

					} else if (sum - positionSum == 0)
					{ // 最后结束
						// This step has lit slot god. With flag cleared the runnable goes back to
						// polling instead of posting steps.
						flag = false;
						switch (prize.getType())
						{
						case 2: // 卡片
							Intent cardLuckDrawIntent = new Intent(
									LuckyDrawActivity.this,
									DialogLuckDrawCardActivity.class);
							// With no cards no dialog opens, but the spin still finishes below.
							if (card_list == null || card_list.size() == 0)
							{
								System.out.println("card-null");
								break;
							}
							for (int i = 0; i < card_list.size(); i++)
							{
								cardLuckDrawIntent.putExtra("card" + i,
										card_list.get(i));
							}
							cardLuckDrawIntent
									.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(cardLuckDrawIntent);
							break;
						case 3: // 积分
							// The points collected in task 3 are added only now, then reset so
							// onDestroy does not add them again.
							int i = WelcomeActivity.USER.getIntegral()
									+ getIntegral;
							WelcomeActivity.USER.setIntegral(i);
							mToast = ToastUtil.ToastActivity(mToast, "获得积分x"
									+ getIntegral, LuckyDrawActivity.this);
							getIntegral = 0;
							break;
						// Any other prize type opens the generic dialog with the prize name and
						// the user and sign ids.
						default:
							Intent dialogIntent = new Intent(
									LuckyDrawActivity.this, DialogActivity.class);
							dialogIntent.putExtra("flag", 1);
							dialogIntent.putExtra("name", prize.getPrizeName());
							dialogIntent.putExtra("userid", userId);
							dialogIntent.putExtra("signid", sign.getSignId());
							dialogIntent
									.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(dialogIntent);
							break;
						}

						// lastGod sets the step count of the next spin, and clearing god marks
						// that no result is pending.
						lastGod = god;
						god = -1;
						start_relative.setClickable(true);
					}
				}
				positionSum++;
				if (position < prizeBg_Ids.length - 1)
					position++;
				else
					position = 0;
				break;
			case 2:
				// Each tick advances position after lighting it, so after a run it sits one past
				// the slot where the light stopped. Stepping back here makes the first tick light
				// the slot where the last run ended. At 0 the last run ended on the last slot and
				// wrapped, or there was none yet (lastGod 0): either way it starts from lastGod.
				if (position != 0)
					position--;
				else
					position = lastGod;
				// sum is the steps from lastGod to god plus four or five full laps. The run has
				// sum + 1 steps, and step k (from 0) lights slot (lastGod + k) mod 12, so the last
				// lights (60 + god) mod 12 = god. For example, with lastGod 0 and god 5, sum is
				// 65: 66 steps ending on slot 5.
				sum = (12 - lastGod + god + 48);
				sleepTime = 1000;
				positionSum = 0;
				flag = true;
				mToast = ToastUtil.ToastActivity(mToast, "Go", LuckyDrawActivity.this);
				// If an earlier instance is still looping on the one pool thread, this submission
				// waits in the queue and that loop serves the spin by seeing flag set.
				POOL.execute(runnable);
				break;
			}
		};
	};

	// 抽奖请求参数
	private HashMap<String, String> luckyDrawMap;

	/**
	 * Only result 1 for request 1 from the sign-in screen replaces userSign; that result carries
	 * the new userSign in its intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			switch (resultCode)
			{
			case 1:// 签到成功
				userSign = (TUserSign) data.getSerializableExtra("userSign");
				break;
			}
		}

	}

	/**
	 * Builds the share sheet once. Each target shares the same title and the sign summary with a
	 * link made from the sign id; the weibo target puts the link into the text instead. The
	 * background drawable is needed for PopupWindow to dismiss on an outside touch.
	 */
	private void ShowPopupWindow()
	{
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_share, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0,
				0);
		popupWindow.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				maskV.setVisibility(View.GONE);
			}
		});

		popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popupWindow.dismiss();
					}
				});

		popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SkzqShareTool.weixin2(
								LuckyDrawActivity.this,
								"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
								sign.getSummary(),
								"",
								UrlUtils.url("sign_getSignWithHtml")
										+ "?SIGNID=" + sign.getSignId());
					}
				});

		popupView.findViewById(R.id.sharePopup_pengyouquan_ll)
				.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SkzqShareTool.pengyouquan2(
								LuckyDrawActivity.this,
								"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
								sign.getSummary(),
								"",
								UrlUtils.url("sign_getSignWithHtml")
										+ "?SIGNID=" + sign.getSignId());
					}
				});

		popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SkzqShareTool.weibo(LuckyDrawActivity.this,
								"时刻足球抽奖大转盘全面升级，中奖率高达100%！"
										+ UrlUtils.url("sign_getSignWithHtml")
										+ "?SIGNID=" + sign.getSignId(), "");
					}
				});

		popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SkzqShareTool.qq2(
								LuckyDrawActivity.this,
								"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
								sign.getSummary(),
								"",
								UrlUtils.url("sign_getSignWithHtml")
										+ "?SIGNID=" + sign.getSignId());
					}
				});

		popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SkzqShareTool.kongjian2(
								LuckyDrawActivity.this,
								"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
								sign.getSummary(),
								"",
								UrlUtils.url("sign_getSignWithHtml")
										+ "?SIGNID=" + sign.getSignId());
					}
				});
	}

	/**
	 * Adds any points still pending from an unfinished spin and saves the cached user to
	 * preferences under user. It then shuts the pool down, which interrupts the spin loop.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (WelcomeActivity.USER != null)
		{
			if (getIntegral != 0)
			{
				int i = WelcomeActivity.USER.getIntegral() + getIntegral;
				WelcomeActivity.USER.setIntegral(i);
			}
			SharedPreferencesUtil.save(this, "user",
					JSON.toJSONString(WelcomeActivity.USER));
			flag = false;
		}
		POOL.shutdownNow();
	}

	/**
	 * 再次响应
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (WelcomeActivity.USER != null)
		{
			// A guest who logged in from here draws and sees records with the user's id.
			userId = WelcomeActivity.USER.getUserId();
			// Shows the cached points each time the screen comes back, including after a draw, a
			// spin or a login.
			integral_text.setText("我的积分: "
					+ WelcomeActivity.USER.getIntegral());
		}
		// 统计页面
		MobclickAgent.onPageStart("抽奖");
		MobclickAgent.onResume(this);
	}

	/**
	 * 暂停响应
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		MobclickAgent.onPageEnd("抽奖");
		MobclickAgent.onPause(this);
	}
}
