/*
 * Shows the details of a virtual prize order and lets the user share it or redeem the same prize
 * again. onCreate reads up to three serializable extras, and initView picks a layout from the
 * first non-null one, checked as exchangePrize, then userPrize, then userPrizeExchange. onClick
 * builds the share fields once and opens a share popup, or checks the global user's integral and
 * posts an exchange request with task id 1 (built from exchangePrize) or 2 (built from
 * userPrizeExchange). updateUI and updateUINoData handle the reply for those ids, and on success a
 * type 0 exchange also lowers the cached integral.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.bean.TUserPrizeExchange;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/** 虚拟物品详情 */
public class OrderVirtualDetailsActivity extends CommonActivity implements OnClickListener {

	/**
	 * Passed into and reassigned from each ToastUtil.ToastActivity call, so the helper always
	 * receives the toast it returned last.
	 */
	private Toast mToast;//提示框

	private Intent intent;
	/**
	 * Built on the first repeat-exchange tap and then kept, so later taps resend exactly the same
	 * values.
	 */
	private HashMap<String, String> exchangeMap;
	/**
	 * Which of these three extras is non-null decides the layout branch in initView and the
	 * request path in onClick.
	 */
	private TPrizeExchange exchangePrize;
	private TUserPrize userPrize;//我的礼物实体类
	private TUserPrizeExchange userPrizeExchange;
	/**
	 * Read from the "num" and "name" extras only when the screen shows a fresh exchange or a
	 * userPrize with no phone; shown as two lines in content_tv and sent as TEL and USERNAME by
	 * GetExchange.
	 */
	private String num;
	private String name;

	/**
	 * Created on the first share tap and reused on later taps.
	 */
	private PopupWindow popupWindow;
	/**
	 * Made visible whenever the popup opens and hidden again by the popup's dismiss listener.
	 */
	private View maskV;
	private View parentV;

	/**
	 * A null shareTitle means the share fields have not been built yet; onClick fills all three
	 * together.
	 */
	private String shareTitle;
	/**
	 * Fixed share text; the weibo option sends it joined directly to shareUrl.
	 */
	private String shareContent = "太爽了！用积分（卡牌）兑换礼物，妈妈再也不用担心我浪费了！";
	private String shareImg;
	private String shareUrl;
	
	private Button share_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ordervirtualdetails);
		super.onCreate(savedInstanceState);

		intent = getIntent();
		// Any of these may be absent; initView copes with each combination by its null checks.
		exchangePrize = (TPrizeExchange)intent.getSerializableExtra("exchangePrize");
		userPrize = (TUserPrize)intent.getSerializableExtra("userPrize");
		userPrizeExchange = (TUserPrizeExchange)intent.getSerializableExtra("userPrizeExchange");

		initView();
	}

	private void initView() {

		findViewById(R.id.orderDetails_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("");

		Button again_btn = (Button) findViewById(R.id.orderDetail_again_btn);
		share_btn = (Button) findViewById(R.id.orderVirtual_share_btn);
		TextView title_tv = (TextView) findViewById(R.id.orderVirtual_title_tv);
		TextView name_tv = (TextView) findViewById(R.id.orderVirtual_name_tv);
		TextView content_tv = (TextView) findViewById(R.id.orderVirtual_content_tv);
		RelativeLayout title_relative = (RelativeLayout) findViewById(R.id.orderVirtual_title_relative);
		ImageView orderIcon_image = (ImageView) findViewById(R.id.orderDetail_orderIcon_image);//奖品图片
		TextView titleName_tv = (TextView) findViewById(R.id.orderDetail_titleName_tv);//奖品名称
		TextView titleTime_tv = (TextView) findViewById(R.id.orderDetail_titleTime_tv);

		maskV = findViewById(R.id.orderVirtual_maskV);
		parentV = findViewById(R.id.orderVirtual_parentV);//父窗口
		
		// Fresh exchange: the user has just redeemed this prize, so a success title and the
		// entered contact details are shown.
		if(exchangePrize != null) {
			title_tv.setText("兑换成功!");
			title_tv.setVisibility(View.VISIBLE);

			name_tv.setText(exchangePrize.getPrizeName());

			num = intent.getStringExtra("num");
			name = intent.getStringExtra("name");
			content_tv.setText(num + "\n" + name);

			// Type 0 is the integral exchange, so only an integral prize offers the
			// repeat-exchange button; sharing is always offered here.
			if(exchangePrize.getType() == 0) {
				again_btn.setVisibility(View.VISIBLE);
			}
			share_btn.setVisibility(View.VISIBLE);//分享

		} else {

			// Past prize record: with no stored phone the contact comes from the intent extras
			// under a confirmation title; otherwise a header with image, name and registration
			// time is shown with the stored phone and user name.
			if(userPrize != null) { //奖品
				name_tv.setText(userPrize.getPrizeName());

				if(userPrize.getTel() == null || userPrize.getTel().isEmpty()) { //判断电话号码是否为空
					num = intent.getStringExtra("num");
					name = intent.getStringExtra("name");
					content_tv.setText(num + "\n" + name);
					title_tv.setText("信息确认!");
					title_tv.setVisibility(View.VISIBLE);

				} else {
					DownloadPicUtils.getPrizePic(userPrize.getImgAddress(), orderIcon_image);
					titleName_tv.setText(userPrize.getPrizeName());
					titleTime_tv.setText(DateFormatUtils.getDateTimeNoSecondsString(userPrize.getRegisterDate()));
					title_relative.setVisibility(View.VISIBLE);
					content_tv.setText(userPrize.getTel() + "\n" + userPrize.getUserName());
				}

			} else if(userPrizeExchange != null) {
				DownloadPicUtils.getPrizePic(userPrizeExchange.getImgAddress(), orderIcon_image);
				titleName_tv.setText(userPrizeExchange.getPrizeName());
				titleTime_tv.setText(userPrizeExchange.getContent());
				title_relative.setVisibility(View.VISIBLE);

				name_tv.setText(userPrizeExchange.getPrizeName());
				content_tv.setText(userPrizeExchange.getTel() + "\n" + userPrizeExchange.getUserName());
				if(userPrizeExchange.getType() == 0) {
					again_btn.setVisibility(View.VISIBLE);
				}
				share_btn.setVisibility(View.VISIBLE);//分享
			}
		}

		// Listeners are attached in every branch; visibility alone decides whether a button can be
		// tapped.
		again_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderVirtual_share_btn:
			// Share fields are built once per screen; if neither exchangePrize nor
			// userPrizeExchange is set they stay null and the popup still opens.
			if(shareTitle == null) {
				if(exchangePrize != null) {			
					shareTitle = "集卡牌积分免费送" + exchangePrize.getPrizeName();
					shareImg = UrlUtils.url("getImage") + exchangePrize.getImgAddress();
					// For a prize exchange id of 42 this yields the page URL followed by
					// "?PRIZEEXCHANGEID=42".
					shareUrl = UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml") + "?PRIZEEXCHANGEID=" + exchangePrize.getPrizeExchangeId();
				} else if(userPrizeExchange != null) {
					shareTitle = "集卡牌积分免费送" + userPrizeExchange.getPrizeName();
					shareImg = UrlUtils.url("getImage") + userPrizeExchange.getImgAddress();
					shareUrl = UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml") + "?PRIZEEXCHANGEID=" + userPrizeExchange.getPrizeExchangeId();
				}
			}
			
			// The first tap builds and shows the popup; later taps show the same window again at
			// the bottom of parentV.
			if(popupWindow == null) {
				ShowPopupWindow();
			} else {
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
			break;

		case R.id.orderDetail_again_btn:
			if(exchangePrize != null) {

				// Equal integral is enough: a user with 100 and a prize costing 100 sends the
				// request, while 99 shows "积分不足". The check applies to card exchanges too.
				if(WelcomeActivity.USER.getIntegral() >= exchangePrize.getIntegral()) { 
					
					if(exchangeMap == null) {//向后台传值
						GetExchange();
					}
					// Task id 1 routes the server reply to case 1 of updateUI.
					getData(OrderVirtualDetailsActivity.this, UrlUtils.url("prizeExchange_setPrizeExchange"), exchangeMap, 1, true);

				}else { //兑换积分不足
					mToast = ToastUtil.ToastActivity(mToast, "积分不足", OrderVirtualDetailsActivity.this);
				}
			} else if(userPrizeExchange != null) {
				
				if(WelcomeActivity.USER.getIntegral() >= userPrizeExchange.getIntegral()) { 
					
					if(exchangeMap == null) {//向后台传值
						// Same keys as GetExchange, but USERID, TEL, USERNAME and the address come
						// from the stored record instead of the current user and the intent
						// extras.
						exchangeMap = new HashMap<String, String>();
						
						// A type other than 0 or 1 leaves INTEGRAL, CARDIDS and CARDIMGADDRESS out
						// of the map.
						if(userPrizeExchange.getType() == 0) { //积分兑换
							exchangeMap.put("CARDIMGADDRESS", "");
							exchangeMap.put("INTEGRAL", String.valueOf(userPrizeExchange.getIntegral()));
							exchangeMap.put("CARDIDS", "");
						} else if(userPrizeExchange.getType() == 1) { //卡片兑换
							exchangeMap.put("INTEGRAL", "");				
							exchangeMap.put("CARDIDS", userPrizeExchange.getCardIds());
							exchangeMap.put("CARDIMGADDRESS", userPrizeExchange.getCardImgAddress());
						}
						
						// Prize type 0 sends the record's delivery address; any other prize type
						// sends blank address fields.
						if(userPrizeExchange.getPrizeType() == 0) { //发货
							exchangeMap.put("PROVINCE", userPrizeExchange.getProvince());				
							exchangeMap.put("CITY", userPrizeExchange.getCity());
							exchangeMap.put("DISTRICT", userPrizeExchange.getDistrict());
							exchangeMap.put("ADDRESS", userPrizeExchange.getAddress());
						} else {
							exchangeMap.put("PROVINCE", "");				
							exchangeMap.put("CITY", "");
							exchangeMap.put("DISTRICT", "");
							exchangeMap.put("ADDRESS", "");	
						}						
						exchangeMap.put("USERID", userPrizeExchange.getUserId());
						// FINDID is read from the static mall held by MainFoundActivity.
						exchangeMap.put("FINDID", MainFoundActivity.mall.getFindId());						
						exchangeMap.put("PRIZEEXCHANGEID", userPrizeExchange.getPrizeExchangeId());
						exchangeMap.put("PRIZENAME", userPrizeExchange.getPrizeName());
						exchangeMap.put("TYPE", String.valueOf(userPrizeExchange.getType()));
						exchangeMap.put("PRIZETYPE", String.valueOf(userPrizeExchange.getPrizeType()));
						exchangeMap.put("TEL", userPrizeExchange.getTel());
						exchangeMap.put("USERNAME", userPrizeExchange.getUserName());
						exchangeMap.put("IMGADDRESS", userPrizeExchange.getImgAddress());
						// A null content is sent as an empty string.
						if(userPrizeExchange.getContent() == null) {
							exchangeMap.put("CONTENT", "");
						} else {
							exchangeMap.put("CONTENT", userPrizeExchange.getContent());
						}
					}
					// Task id 2 routes the reply to case 2 of updateUI.
					getData(OrderVirtualDetailsActivity.this, UrlUtils.url("prizeExchange_setPrizeExchange"), exchangeMap, 2, true);

				}else { //兑换积分不足
					mToast = ToastUtil.ToastActivity(mToast, "积分不足", OrderVirtualDetailsActivity.this);
				}
			}
			break;
		}
	}

	@Override
	protected void updateUI(int whichtask, String jsonString) {
		super.updateUI(whichtask, jsonString);
		switch (whichtask) {
		case 1:
			ReturnData data = JSON.parseObject(jsonString, ReturnData.class);

			// "0001" is the only code treated as success; any other code shows a retry toast and
			// prints the code.
			switch (data.getRETURN_CODE()) {
			case "0001": 
				// Only integral exchanges lower the cached balance, e.g. 500 - 200 leaves 300;
				// card exchanges leave it unchanged.
				if(exchangePrize.getType() == 0) {
					int surplusIntegra = WelcomeActivity.USER.getIntegral() - exchangePrize.getIntegral();
					WelcomeActivity.USER.setIntegral(surplusIntegra);
				}
				mToast = ToastUtil.ToastActivity(mToast, "兑换成功", OrderVirtualDetailsActivity.this);
				break;
			default:
				mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", OrderVirtualDetailsActivity.this);
				System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
				break;
			}
			break;    
		case 2:
			ReturnData data2 = JSON.parseObject(jsonString, ReturnData.class);
			
			switch (data2.getRETURN_CODE()) {
			case "0001": 
				// Same deduction as case 1, using the record's integral cost.
				if(userPrizeExchange.getType() == 0) {
					int surplusIntegra = WelcomeActivity.USER.getIntegral() - userPrizeExchange.getIntegral();
					WelcomeActivity.USER.setIntegral(surplusIntegra);
				}
				mToast = ToastUtil.ToastActivity(mToast, "兑换成功", OrderVirtualDetailsActivity.this);
				break;
			default:
				mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", OrderVirtualDetailsActivity.this);
				System.out.println("RETURN_CODE():" + data2.getRETURN_CODE());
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
			Toast.makeText(OrderVirtualDetailsActivity.this, "兑换失败,请重试", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", OrderVirtualDetailsActivity.this);
			break;
		}
	}

	//向后台传值
	private void GetExchange() {
		// Builds the request map for a fresh exchange: USERID comes from the global user, TEL and
		// USERNAME from num and name, and the address fields are always blank.
		exchangeMap = new HashMap<String, String>();

		// Type 0 sends the integral cost with empty card fields; type 1 sends the card ids and
		// image with an empty integral; other types omit these keys.
		if(exchangePrize.getType() == 0) { //积分兑换
			exchangeMap.put("CARDIMGADDRESS", "");
			exchangeMap.put("INTEGRAL", String.valueOf(exchangePrize.getIntegral()));
			exchangeMap.put("CARDIDS", "");
		} else if(exchangePrize.getType() == 1) { //卡片兑换
			exchangeMap.put("INTEGRAL", "");				
			exchangeMap.put("CARDIDS", exchangePrize.getCardIds());
			exchangeMap.put("CARDIMGADDRESS", exchangePrize.getCardImgAddress());

		}
		exchangeMap.put("PROVINCE", "");				
		exchangeMap.put("CITY", "");
		exchangeMap.put("DISTRICT", "");
		exchangeMap.put("ADDRESS", "");	
		exchangeMap.put("USERID", WelcomeActivity.USER.getUserId());
		exchangeMap.put("FINDID", MainFoundActivity.mall.getFindId());						
		exchangeMap.put("PRIZEEXCHANGEID", exchangePrize.getPrizeExchangeId());
		exchangeMap.put("PRIZENAME", exchangePrize.getPrizeName());
		exchangeMap.put("TYPE", String.valueOf(exchangePrize.getType()));
		exchangeMap.put("PRIZETYPE", String.valueOf(exchangePrize.getPrizeType()));
		// num and name were set in initView's exchangePrize branch; a missing extra puts null into
		// the map.
		exchangeMap.put("TEL", num);
		exchangeMap.put("USERNAME", name);
		exchangeMap.put("IMGADDRESS", exchangePrize.getImgAddress());
		exchangeMap.put("CONTENT", "");
	}
	
	/**
	 * Builds the full-width share popup, shows it at the bottom of parentV, and wires each share
	 * target to the share fields built in onClick.
	 */
	private void ShowPopupWindow() {

		View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);

		popupWindow = new PopupWindow(popupView, 
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Together with the focusable and outside-touchable flags, a background drawable lets
		// outside taps and the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, 
				Gravity.BOTTOM|Gravity.RIGHT, 0, 0);

		// Every way of closing the popup, including cancel and outside taps, passes through here
		// and hides the mask.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});

		popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Each share handler reads the share fields at tap time, so it uses the values onClick set
		// before opening the popup.
		popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.weixin2(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});

		popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.pengyouquan2(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});

		popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo receives no title: only the text with the URL appended, and the image.
				SkzqShareTool.weibo(OrderVirtualDetailsActivity.this, shareContent + shareUrl, shareImg);
			}
		});

		popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.qq2(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});

		popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.kongjian2(OrderVirtualDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);
			}
		});		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page label must match the one passed to onPageEnd in onPause so the start and end
		// are paired.
		MobclickAgent.onPageStart("我的订单-虚拟物品");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的订单-虚拟物品");
		MobclickAgent.onPause(this);
	}
}
