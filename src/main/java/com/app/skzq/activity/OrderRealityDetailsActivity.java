/*
 * Shows the details of one prize record handed in through the launching Intent and lets the user
 * share it or redeem it again. initView fills the views from whichever of the three records is
 * non-null, checked in a fixed order. Share data is built on the first tap of the share button and
 * reused by a popup that is created once and shown again on later taps. A repeat redemption sends
 * exchangeMap to the server with task id 1 or 2, and updateUI and updateUINoData use that id to
 * adjust the global user's points and show a toast.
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

public class OrderRealityDetailsActivity extends CommonActivity implements OnClickListener {

	private Intent intent;
	/**
	 * initView checks these in the order exchangePrize, userPrize, userPrizeExchange, so only the
	 * first non-null record is shown; onClick uses the same order, skipping userPrize.
	 */
	private TPrizeExchange exchangePrize;
	private TUserPrize userPrize;
	private TUserPrizeExchange userPrizeExchange;
	/**
	 * Request parameters for a repeat exchange: taken from the Intent in the exchangePrize case,
	 * otherwise built on the first repeat tap and kept for later taps.
	 */
	private HashMap<String, String> exchangeMap;
	private Button share_btn;
	/**
	 * Created by ShowPopupWindow on the first share tap, then shown again with showAtLocation on
	 * later taps.
	 */
	private PopupWindow popupWindow;
	/**
	 * Also acts as a flag: null means the share title, image and URL have not been built yet.
	 */
	private String shareTitle;
	private String shareContent = "太爽了！用积分（卡牌）兑换礼物，妈妈再也不用担心我浪费了！";
	private String shareUrl;
	private String shareImg;
	private View parentV;
	/**
	 * Made visible whenever the popup is shown and hidden again by the popup's dismiss listener.
	 */
	private View maskV;
	/**
	 * Passed into ToastUtil on every call and replaced by what it returns.
	 */
	private Toast mToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate, so its views already exist while the
		// superclass runs.
		setContentView(R.layout.activity_orderrealitydetails);
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		// A missing extra yields null, which initView takes to mean the record is not of this
		// kind.
		exchangePrize = (TPrizeExchange) intent.getSerializableExtra("exchangePrize");
		userPrize = (TUserPrize) intent.getSerializableExtra("userPrize");
		userPrizeExchange = (TUserPrizeExchange) intent.getSerializableExtra("userPrizeExchange");
		
		initView();
	}

	private void initView() {
		//设置背景颜色
		findViewById(R.id.orderReality_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("");
		TextView title_tv = (TextView) findViewById(R.id.orderReality_title_tv);
		ImageView image = (ImageView) findViewById(R.id.orderReality_image);
		TextView name_tv = (TextView) findViewById(R.id.orderReality_name_tv);
		TextView note_tv = (TextView) findViewById(R.id.orderReality_note_tv);
		TextView info_tv = (TextView) findViewById(R.id.orderReality_info_tv);
		Button again_btn = (Button) findViewById(R.id.orderReality_again_btn);
		share_btn = (Button) findViewById(R.id.orderReality_share_btn);
		parentV = findViewById(R.id.orderReality_parentV);
		maskV = findViewById(R.id.orderReality_maskV);
		
		share_btn.setOnClickListener(this);
		
		//判断传入哪个实物对象后进行消息的初始化
		if (exchangePrize != null) {//兑换详情
			DownloadPicUtils.getPrizePic(exchangePrize.getImgAddress(), image);
			title_tv.setVisibility(View.VISIBLE);
			
			String region = intent.getStringExtra("region");
			// Its CONTENT, ADDRESS, TEL and USERNAME entries fill the note and address text, and
			// the region comes from a separate extra.
			exchangeMap = (HashMap<String, String>) intent.getSerializableExtra("exchangeMap");
			name_tv.setText(exchangePrize.getPrizeName());
			note_tv.setText("备注:"+exchangeMap.get("CONTENT"));
			info_tv.setText("收货地址:" + region + "\n" + exchangeMap.get("ADDRESS") + "\n联系号码:"
					+ exchangeMap.get("TEL") + "\n联系人:" + exchangeMap.get("USERNAME"));
			//可以分享，积分兑换的奖品可以再次兑换
			share_btn.setVisibility(View.VISIBLE);
			// Only type 0 makes the again button visible; any other type leaves it as the layout
			// defines it.
			if (exchangePrize.getType()==0) {
				again_btn.setVisibility(View.VISIBLE);
			}
			
		}else if (userPrize != null) {//我的订单
			// This branch never shows the share or again buttons, and the note shows the
			// registration date instead of a remark.
			DownloadPicUtils.getPrizePic(userPrize.getImgAddress(), image);
			name_tv.setText(userPrize.getPrizeName());
			note_tv.setText(DateFormatUtils.getDateTimeNoSecondsString(userPrize.getRegisterDate()));
			// With a non-empty phone number, the address is built from the record's own fields;
			// otherwise it comes from the num, name, region and address extras and the title label
			// is shown.
			if (userPrize.getTel() != null && !userPrize.getTel().isEmpty()) {
				info_tv.setText("收货地址:" + userPrize.getProvince() + "-" + userPrize.getCity() + "-" +
						userPrize.getDistrict() + "\n" + userPrize.getAddress() + "\n联系号码:"
					+ userPrize.getTel() + "\n联系人:" + userPrize.getUserName());
			}else {
				title_tv.setVisibility(View.VISIBLE);
				String number = intent.getStringExtra("num");
				String name = intent.getStringExtra("name");
				String region = intent.getStringExtra("region");
				String address = intent.getStringExtra("address");
				info_tv.setText("收货地址:" + region + "\n" + address + "\n联系号码:"
						+ number + "\n联系人:" + name);
			}
			
			
		}else if (userPrizeExchange != null) {//我的兑换
			DownloadPicUtils.getPrizePic(userPrizeExchange.getImgAddress(), image);
			name_tv.setText(userPrizeExchange.getPrizeName());
			note_tv.setText("备注:"+userPrizeExchange.getContent());
			// Region parts are joined with hyphens, so province A, city B and district C give
			// "A-B-C".
			info_tv.setText("收货地址:" + userPrizeExchange.getProvince() + "-" + userPrizeExchange.getCity() + "-" + userPrizeExchange.getDistrict()
					+ "\n" + userPrizeExchange.getAddress() + "\n联系号码:"
					+ userPrizeExchange.getTel() + "\n联系人:" + userPrizeExchange.getUserName());
			share_btn.setVisibility(View.VISIBLE);
			if (userPrizeExchange.getType()==0) {
				again_btn.setVisibility(View.VISIBLE);
			}
			
		}
		
		// The listener is set for every case, even when the button stays hidden.
		again_btn.setOnClickListener(this);
		
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData rd = JSON.parseObject(result, ReturnData.class);
		//更新UI逻辑
		switch (whichtask) {
		case 1://兑换详情
			switch (rd.getRETURN_CODE()) {
			// On success the prize's cost is taken from the locally held user's points. For
			// example, 500 points minus a 300-point prize leaves 200. No balance is read back from
			// the server.
			case "0001"://兑换成功
				int integral = WelcomeActivity.USER.getIntegral()-exchangePrize.getIntegral();
				WelcomeActivity.USER.setIntegral(integral);
				mToast = ToastUtil.ToastActivity(mToast, "兑换成功", OrderRealityDetailsActivity.this);
				break;
				
			default:
				// Any other code counts as failure, shows a toast and prints the code, and the
				// points stay unchanged.
				mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", OrderRealityDetailsActivity.this);
				System.out.println("RETURN_CODE():"+rd.getRETURN_CODE());
				break;
			}
			break;
			
		case 2://我的兑换
			switch (rd.getRETURN_CODE()) {
			case "0001"://兑换成功
				// Same bookkeeping as task 1, but the cost comes from userPrizeExchange.
				int integral = WelcomeActivity.USER.getIntegral()-userPrizeExchange.getIntegral();
				WelcomeActivity.USER.setIntegral(integral);
				mToast = ToastUtil.ToastActivity(mToast, "兑换成功", OrderRealityDetailsActivity.this);
				break;
				
			default:
				mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", OrderRealityDetailsActivity.this);
				System.out.println("RETURN_CODE():"+rd.getRETURN_CODE());
				break;
			}
			break;
			
		default:
			break;
		}
		
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		switch (whichtask) {
		case 1://兑换详情
			// Getting no data counts as a failure for both tasks, and the points are not touched.
			mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", OrderRealityDetailsActivity.this);
			break;
		case 2://我的兑换
			mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", OrderRealityDetailsActivity.this);
			break;
		
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderReality_share_btn://分享按钮点击
			// For a userPrize record neither branch matches, so the share fields stay null and
			// this check runs again on the next tap.
			if (shareTitle==null) {
				if (exchangePrize != null) {//兑换详情
					shareTitle = "集卡牌积分免费送" + exchangePrize.getPrizeName();
					shareImg = UrlUtils.url("getImage")+exchangePrize.getImgAddress();
					// The URL is the server path for the key followed by "?PRIZEEXCHANGEID=" and
					// the record's id.
					shareUrl = UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId();
				}else if (userPrizeExchange != null) {//我的兑换
					shareTitle = "集卡牌积分免费送" + userPrizeExchange.getPrizeName();
					shareImg = UrlUtils.url("getImage")+userPrizeExchange.getImgAddress();
					shareUrl = UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+userPrizeExchange.getPrizeExchangeId();
				}
			}
			// The popup is anchored to the bottom-right of parentV with zero offsets, both on the
			// first show and on every reuse.
			if (popupWindow==null) {
				ShowPopupWindow();
			}else {
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
			break;
			
			case R.id.orderReality_again_btn://再次兑换按钮点击
				if (exchangePrize != null) {//兑换详情,在重新兑换中判断积分是否足够
					//积分足够，则重新兑换
					if (WelcomeActivity.USER.getIntegral() >= exchangePrize.getIntegral()) {
						// Task 1 sends the map received through the Intent without changing it.
						getData(this, UrlUtils.url("prizeExchange_setPrizeExchange"), exchangeMap, 1, true);
					} else {//积分不足
						mToast = ToastUtil.ToastActivity(mToast, "积分不足", OrderRealityDetailsActivity.this);
					}
				}else if (userPrizeExchange != null) {//我的兑换
					//积分够重新兑换,否则提示无法兑换
					if (WelcomeActivity.USER.getIntegral() >= userPrizeExchange.getIntegral()) {
						// The map is built only once, so later taps resend the same parameters.
						if (exchangeMap == null) {
							exchangeMap = new HashMap<>();
							//判断兑换类型
							if (userPrizeExchange.getType() == 0) {//积分兑换
								exchangeMap.put("CARDIMGADDRESS", "");
								exchangeMap.put("INTEGRAL", String.valueOf(userPrizeExchange.getIntegral()));
								exchangeMap.put("CARDIDS", "");
							}else if (userPrizeExchange.getType() == 1) {//卡牌兑换
								exchangeMap.put("INTEGRAL", "");
								exchangeMap.put("CARDIDS", userPrizeExchange.getCardIds());
								exchangeMap.put("CARDIMGADDRESS", userPrizeExchange.getCardImgAddress());
							}
							//判断奖品类型
							if (userPrizeExchange.getPrizeType() == 0) {//实物
								exchangeMap.put("PROVINCE", userPrizeExchange.getProvince());
								exchangeMap.put("CITY", userPrizeExchange.getCity());
								exchangeMap.put("DISTRICT", userPrizeExchange.getDistrict());
								exchangeMap.put("ADDRESS", userPrizeExchange.getAddress());
							}else {
								exchangeMap.put("PROVINCE", "");
								exchangeMap.put("CITY", "");
								exchangeMap.put("DISTRICT", "");
								exchangeMap.put("ADDRESS", "");
							}
							exchangeMap.put("USERID", userPrizeExchange.getUserId());
							// FINDID is read from a static field of another screen, so that
							// screen's state must already be set.
							exchangeMap.put("FINDID", MainFoundActivity.mall.getFindId());
							exchangeMap.put("PRIZEEXCHANGEID", userPrizeExchange.getPrizeExchangeId());
							exchangeMap.put("PRIZENAME", userPrizeExchange.getPrizeName());
							exchangeMap.put("TYPE", String.valueOf(userPrizeExchange.getType()));
							exchangeMap.put("PRIZETYPE", String.valueOf(userPrizeExchange.getPrizeType()));
							exchangeMap.put("TEL", userPrizeExchange.getTel());
							exchangeMap.put("USERNAME", userPrizeExchange.getUserName());
							exchangeMap.put("IMGADDRESS", userPrizeExchange.getImgAddress());
							// A null remark is sent as an empty string so the key is always
							// present.
							if (userPrizeExchange.getContent() == null) {
								exchangeMap.put("CONTENT", "");
							}else {
								exchangeMap.put("CONTENT", userPrizeExchange.getContent());
							}
							
						}
						//重新兑换
						getData(this, UrlUtils.url("prizeExchange_setPrizeExchange"), exchangeMap, 2, true);
					}else {
						//积分不足
						mToast = ToastUtil.ToastActivity(mToast, "积分不足", OrderRealityDetailsActivity.this);
					}
				}
				
				break;
		default:
			break;
		}
		
	}
	
	/**
	 * 分享窗口
	 */
	private void ShowPopupWindow() {
		// With a null root, the root view's layout attributes are ignored and the size comes from
		// the PopupWindow constructor: full width and wrapped height.
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable, touchable outside and having a background drawable together let an outside
		// touch or the back key dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		//popupwindow取消后的监听，还原背景
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
				
			}
		});
		contentView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		// The share handlers read the fields when tapped, and onClick has already built them
		// before the popup first appears.
		contentView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SkzqShareTool.weixin2(OrderRealityDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);				
			}
		});
		contentView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SkzqShareTool.pengyouquan2(OrderRealityDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);				
			}
		});
		contentView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Weibo gets no title; the content and URL are joined into one text and sent with
				// the image.
				SkzqShareTool.weibo(OrderRealityDetailsActivity.this, shareContent + shareUrl, shareImg);				
			}
		});
		contentView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SkzqShareTool.qq2(OrderRealityDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);			
			}
		});
		contentView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SkzqShareTool.kongjian2(OrderRealityDetailsActivity.this, shareTitle, shareContent, shareImg, shareUrl);			
			}
		});
}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart and onPageEnd so the analytics can pair the
		// two calls.
		MobclickAgent.onPageStart("我的订单-实物");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的订单-实物");
		MobclickAgent.onPause(this);
	}
	
}
