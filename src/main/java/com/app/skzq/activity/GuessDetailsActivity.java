/*
 * Shows the detail page of one guessing activity. It loads the guessing, the user's own entry and
 * a money amount for the find passed in, then fills the logo, title and prize money, plus either
 * the rules text or the winners grid depending on the activity state also passed in. onCreate
 * sends request 1; updateUI handles its reply, and for an ended activity with winners it sends
 * request 2, whose reply fills a grid of at most eight avatars. The start button reads the same
 * shared fields (guess, userGuess, activityState, userId) to send the user to login, to start
 * guessing, or to their own answer or result. The share icon opens a popup over a mask view, and
 * onResume reloads the page once a guest has logged in.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.bean.TUserGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 竞猜活动详情页面
 *
 */
public class GuessDetailsActivity extends CommonActivity implements View.OnClickListener {
	
	/**
	 * 开始竞猜
	 */
	private Button startGuess_btn;
	/**
	 * 活动说明
	 */
	private TextView activityState_text;
	/**
	 * 活动结束相关控件的容器（RelativeLayout）
	 */
	private RelativeLayout end_relative;
	/**
	 * 金钱
	 */
	private TextView money_text;
	/**
	 * 竞猜名称
	 */
	private TextView guessNmae_text;
	/**
	 * 头像容器
	 */
	private NoScrollGridView head_NsGrid;
	/**
	 * 猜对人数
	 */
	private TextView peopleNum_text;
	/**
	 * logo
	 */
	private ImageView logo_iv;
	
	/**
	 * 接口所返回的竞猜对象
	 */
	private TGuessing guess;
	/**
	 * 前一个页面传进来的活动状态
	 */
	private int activityState;
	/**
	 * 用户的竞猜记录
	 */
	private TUserGuessing userGuess;
	/**
	 * 前一个页面传进来的find对象
	 */
	private TFind find;
	/**
	 * userId
	 */
	private String userId;
	/**
	 * 接口所返回的金钱
	 */
	private String money_str;
	
	/**
	 * Passed to and reassigned from every ToastUtil call on this page, and cancelled in onDestroy.
	 */
	private Toast mToast;
	/**
	 * 作为分享时弹出的popupWindow的父视图
	 */
	private View parentV;
	/**
	 * 作为分享时弹出的popupWindow的遮罩
	 */
	private View maskV;
	/**
	 * 作为一个分享视图的popupWindow
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Set in onCreate; being static, it refers to the most recently created instance of this page.
	 */
	public static GuessDetailsActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guessdetails);
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		find = (TFind) intent.getSerializableExtra("find");
		// Defaults to -1 when the extra is missing. No case in onClick matches -1, so the start
		// button then does nothing for a logged-in user, while updateUI shows the rules text as
		// for any state that is not ended.
		activityState = intent.getIntExtra("activityState", -1);
		
		initView();
		// 数据联网拉取
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("FINDID", find.getFindId());
		// A guest is sent with an empty USERID. That empty userId is also what onClick and
		// onResume test to detect a guest.
		if (WelcomeActivity.USER != null) {
			userId = WelcomeActivity.USER.getUserId();
		} else {
			userId = "";
		}
		params.put("USERID", userId);
		// Request 1; its reply is handled by case 1 of updateUI.
		getData(this, UrlUtils.url("guessing_getGuessing"), params, 1, true);
	}
	
	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("竞猜答题");
		commonTitle_share_iv.setVisibility(View.VISIBLE);
		
		startGuess_btn = (Button) findViewById(R.id.guessDetails_startGuess_btn);
		activityState_text = (TextView) findViewById(R.id.guessDetails_activityState_text);
		end_relative = (RelativeLayout) findViewById(R.id.guessDetails_end_relative);
		money_text = (TextView) findViewById(R.id.guessDetails_money_text);
		guessNmae_text = (TextView) findViewById(R.id.guessDetails_guessNmae_text);
		head_NsGrid = (NoScrollGridView) findViewById(R.id.guessDetails_head_NsGrid);
		peopleNum_text = (TextView) findViewById(R.id.guessDetails_peopleNum_text);
		logo_iv = (ImageView) findViewById(R.id.guessDetails_logo_iv);
		startGuess_btn.setOnClickListener(this);
		maskV = findViewById(R.id.guessDetail_maskV);
		parentV = findViewById(R.id.guessDetail_parentV);
		/**
		 * 分享
		 */
		commonTitle_share_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until request 1 has succeeded there is nothing to share, so only a toast is
				// shown.
				if (guess == null) {
					mToast = ToastUtil.ToastActivity(mToast, "网络异常,请稍后重试", GuessDetailsActivity.this);
				} else {
					// The popup is built on the first click and shown again on later clicks,
					// keeping its listeners.
					if (popupWindow == null) {
						ShowPopupWindow();
					} else {
						popupWindow.showAtLocation(parentV, Gravity.BOTTOM
								| Gravity.RIGHT, 0, 0);
					}
					// The mask stays visible until the popup's dismiss listener hides it.
					maskV.setVisibility(View.VISIBLE);
				}
			}
		});
		// 给logo一个特别的高度：48%
		logo_iv.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass, so the height follows the current width; a
						// width of 1000 px gives a height of 480 px.
						int height = (int) (logo_iv.getWidth() * 0.48);
						ViewGroup.LayoutParams params = logo_iv.getLayoutParams();
						params.height = height;
						logo_iv.setLayoutParams(params);
					}
				});
	}
	
	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		// Parsed before the switch, so both tasks read RETURN_CODE and DATA from the same
		// envelope; only "0001" counts as success.
		ReturnData data = JSON.parseObject(result, ReturnData.class);
		switch (whichtask) {
		case 1:
			switch (data.getRETURN_CODE()) {
			case "0001":
				// DATA is itself a JSON object with three fields: the user's entry, the guessing
				// and the money amount.
				JSONObject jsObj = JSONObject.parseObject(data.getDATA());
				String tUserGuessing_str = jsObj.getString("tUserGuessing");
				String guessing_str = jsObj.getString("guessing");
				money_str = jsObj.getString("money");

				guess = JSON.parseObject(guessing_str, TGuessing.class);

				// userGuess is only assigned when the user has an entry, and is left as it was
				// otherwise. Its presence decides the button label and where onClick leads.
				if (tUserGuessing_str != null && !tUserGuessing_str.isEmpty()) {
					userGuess = JSON.parseObject(tUserGuessing_str, TUserGuessing.class);
				}

				DownloadPicUtils.noDefaultDownloadImage(guess.getImgAddress(), logo_iv);
				guessNmae_text.setText(guess.getTitle());

				// DecimalFormat "0" rounds to a whole number using half-even rounding, so "12.50"
				// becomes "12" and "13.5" becomes "14". The rounded string stays in money_str and
				// is later passed to the result page. A non-numeric value makes the BigDecimal
				// constructor throw NumberFormatException.
				if (money_str != null && !money_str.isEmpty()) {
					DecimalFormat format = new DecimalFormat("0");
					BigDecimal bigDecimal = new BigDecimal(money_str);
					money_str = format.format(bigDecimal);
					money_text.setText("¥ " + money_str);
				}

				// State 2 shows the ended view; every other value, including 0, 1 and the -1
				// default, shows the rules text.
				switch (activityState) {
				// 活动结束的状态
				case 2:
					startGuess_btn.setText("我的答题记录");
					end_relative.setVisibility(View.VISIBLE);
					if (guess.getPrizeNum() == 0) {
						peopleNum_text.setText("活动已结束,暂无人中奖");
					} else {
						// Request 2 asks for the first page of winning entries; its reply fills
						// head_NsGrid in case 2 below.
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("GUESSINGID", guess.getGuessingId());
						hashMap.put("PAGENO", "1");

						getData(GuessDetailsActivity.this,UrlUtils.url("guessing_getSuccessUserGuessings"), hashMap, 2, false);
						peopleNum_text.setText("活动已结束, " + guess.getPrizeNum() + " 人中奖 :");
					}
					break;
				default:
					activityState_text.setVisibility(View.VISIBLE);
					// 获取到活动说明的字符串后解析
					String[] activityStr = guess.getSummary().split("\\|");
					StringBuilder activityBuilder = new StringBuilder();
					activityBuilder.append("活动说明:\n");
					for (int i = 0; i < activityStr.length; i++) {
						activityBuilder.append(activityStr[i] + "\n");
					}
					activityState_text.setText(activityBuilder.toString());
					if (userGuess != null)
						startGuess_btn.setText("我的答题记录");
					break;
				}
				break;

			default:
				mToast = ToastUtil.ToastActivity(mToast, "获取活动失败，请返回重试", this);
				System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
				break;
			}
			break;
		case 2:
			switch (data.getRETURN_CODE()) {
			case "0001":
				// An empty or missing list leaves the grid without an adapter, so only the winner
				// count text shows.
				List<TUserGuessing> array = JSON.parseArray(data.getDATA(), TUserGuessing.class);
				if (array != null && !array.isEmpty()) {
					head_NsGrid.setAdapter(new HeadPortraitAdapter(array));
				}
				break;
			default:
				System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
			}
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		// Only a failed request 1 gets a toast; a failed request 2 just leaves the winners grid
		// empty.
		switch (whichtask) {
		case 1:
			mToast = ToastUtil.ToastActivity(mToast, "加载失败,请重试", this);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 开始竞猜
		case R.id.guessDetails_startGuess_btn:
			// userId is set in onCreate, and again in onResume after a guest logs in from here.
			if (userId.isEmpty()) {
				// Guests go to login; onResume then reloads the page with the new user's id.
				intent = new Intent(this, LoginRegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				if (guess != null) {
					// Every state's branch needs guess, so a failed load falls through to the
					// toast in the else branch.
					switch (activityState) {
					case 0:
						mToast = ToastUtil.ToastActivity(mToast, "活动暂未开始,请耐心等待..", this);
						break;
					case 1:
						// Without an entry the user starts guessing, with the find's start and end
						// dates passed as formatted strings. With an entry they see their
						// submitted answer instead.
						if (userGuess == null) {
							intent = new Intent(this, GuessStartActivity.class);
							intent.putExtra("guessing", guess);
							intent.putExtra("startDate", DateFormatUtils.getDateTimeSecondsString(find.getStartDate()));
							intent.putExtra("endDate", DateFormatUtils.getDateTimeSecondsString(find.getEndDate()));
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else {
							intent = new Intent(this, GuessNoResultActivity.class);
							intent.putExtra("question", guess.getContent());
							intent.putExtra("mResult", userGuess.getAnswer());
							intent.putExtra("guessingid", guess.getGuessingId());
							intent.putExtra("guess", guess);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						break;
					case 2:
						if (userGuess == null) {
							mToast = ToastUtil.ToastActivity(mToast, "活动已结束", this);
						} else {
							intent = new Intent();
							// A non-zero state opens the result page with the rounded money. State
							// 0 opens the same answer page as during the activity.
							if (userGuess.getState() != 0) {
								intent.setClass(GuessDetailsActivity.this, GuessResultActivity.class);
								intent.putExtra("guessing", guess);
								intent.putExtra("uGuessing", userGuess);
								intent.putExtra("money", money_str);
							} else {
								intent.setClass(GuessDetailsActivity.this, GuessNoResultActivity.class);
								intent.putExtra("question", guess.getContent());
								intent.putExtra("guess", guess);
								intent.putExtra("mResult", userGuess.getAnswer());
								intent.putExtra("guessingid", guess.getGuessingId());
							}
							// REORDER_TO_FRONT brings an existing instance of the target page
							// forward instead of stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						break;
					}
				} else {
					mToast = ToastUtil.ToastActivity(mToast, "数据拉取失败,请返回重试", this);
				}
			}
			break;
		}
	}
	
	private void ShowPopupWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);
		// Full screen width, with the height fitted to the share layout's content.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示在右下角
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM
				| Gravity.RIGHT, 0, 0);
		// Hiding the mask on dismiss covers every way of closing the popup: the cancel item, an
		// outside touch, or the back key.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});
		// One listener serves all six items and switches on the clicked view's id. Each share
		// target gets the title and a link to the guessing's web page, built from its id.
		View.OnClickListener popupOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 取消
				case R.id.sharePopup_cancel_tv:
					popupWindow.dismiss();
					break;
				// 微信
				case R.id.sharePopup_weixin_ll:
					SkzqShareTool.weixin2(
							GuessDetailsActivity.this,
							guess.getTitle(),
							guess.getSummary(),
							"",
							UrlUtils.url("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId()
							);
					break;
				// 朋友圈
				case R.id.sharePopup_pengyouquan_ll:
					SkzqShareTool.pengyouquan2(GuessDetailsActivity.this,
							guess.getTitle(),
							guess.getSummary(),
							"",
							UrlUtils.url("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId()
							);
					break;
				// 微博
				case R.id.sharePopup_weibo_ll:
					// Weibo gets a single text: the title followed directly by the link.
					SkzqShareTool.weibo(GuessDetailsActivity.this,
							guess.getTitle()+"" + UrlUtils.url("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId(), "");
					break;
				// qq
				case R.id.sharePopup_qq_ll:
					SkzqShareTool.qq2(
							GuessDetailsActivity.this,
							guess.getTitle(),
							guess.getSummary(),
							"",
							UrlUtils.url("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId()
							);
					break;
				// 空间
				case R.id.sharePopup_kongjian_ll:
					SkzqShareTool.kongjian2(
							GuessDetailsActivity.this,
							guess.getTitle(),
							guess.getSummary(),
							"",
							UrlUtils.url("guessing_getGuessingWithHtml") + "?GUESSINGID=" + guess.getGuessingId()
							);
					break;
				}
			}
		};
		popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(
				popupOnclickListener);
		popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(
				popupOnclickListener);
		popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(
				popupOnclickListener);
		popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(
				popupOnclickListener);
		popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(
				popupOnclickListener);
		popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(
				popupOnclickListener);
	}
	
	/**
	 * 头像Grid的Adapter，最多展示8个头像
	 * 
	 */
	private class HeadPortraitAdapter extends BaseAdapter {

		private List<TUserGuessing> array;

		public HeadPortraitAdapter(List<TUserGuessing> array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			int size = 0;
			// At most eight avatars are shown, so a list of 12 gives 8 cells and a list of 5 gives
			// 5.
			if (array.size() > 8) {
				size = 8;
			} else {
				size = array.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// The grid is filled by position through ViewHolder reading array, not through getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated item views are recycled through their tag, so the holder's view lookups
			// happen once per item view.
			if (convertView == null) {
				convertView = LayoutInflater.from(GuessDetailsActivity.this).inflate(R.layout.item_guessdetail_portrait, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}

		private class ViewHolder {
			/**
			 * 头像
			 */
			private CircleImageView head_civ;
			/**
			 * 名字
			 */
			private TextView name_tv;

			public ViewHolder(View v) {
				head_civ = (CircleImageView) v.findViewById(R.id.guessDetail_head_civ);
				name_tv = (TextView) v.findViewById(R.id.guessDetail_name_tv);
			}

			private void initView(int position) {
				// Position stays below getCount, so at most index 7 of the list is read.
				DownloadPicUtils.refreshUserHeadPortrait(array.get(position).getImgAddress(), head_civ);
				name_tv.setText(array.get(position).getAppName());
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("竞猜详情");
		MobclickAgent.onResume(this);
		// A guest sent to the login page comes back here logged in: the guessing is loaded again
		// with the user's own record.
		if (userId.isEmpty() && WelcomeActivity.USER != null) {
			userId = WelcomeActivity.USER.getUserId();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("FINDID", find.getFindId());
			params.put("USERID", userId);
			getData(this, UrlUtils.url("guessing_getGuessing"), params, 1, true);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("竞猜详情");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending message so it does not stay on screen after the page is gone.
		if (mToast != null) {
			mToast.cancel();
		}
	}
}
