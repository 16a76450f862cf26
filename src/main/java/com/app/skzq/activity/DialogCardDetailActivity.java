/*
 * Shows one card's image, closing when the image is tapped. With flag 2 it also shows how many
 * copies the user owns and lets them trade five copies for three points. The trade posts to the
 * server. On the success code it updates the shared user points, the card count and
 * CardLibraryActivity's static map and refresh flag. exchangeState blocks a second request until
 * the callback for the first has run. The share button finishes with result 1.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DialogCardDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * Number of identical cards consumed by one exchange.
	 */
	private final int CARD = 5;
	/**
	 * Points awarded for one exchange.
	 */
	private final int INTEGRAL = 3;
	private int flag;
	
	private int cardNum;
	private String cardId;
	private String imageAddress;
	
	private Intent intent;

	private TextView cardNum_tv;
	private Toast mToast;
	
	private LoadingDialog dialog;
	/**
	 * True while no exchange request is pending; cleared before posting and restored in every
	 * callback branch.
	 */
	private boolean exchangeState = true;
	
	/**
	 * Built on the first exchange and reused afterwards, since cardId and imageAddress do not
	 * change for this activity.
	 */
	private AjaxParams params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_carddetail);
		// Unlike the other dialogs, tapping outside closes this one.
		setFinishOnTouchOutside(true);
		
		intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		imageAddress = intent.getStringExtra("image");
		
		initView();
	}
	private void initView(){
		ImageView image = (ImageView) findViewById(R.id.cardDetail_image);
		RelativeLayout bottom_relative = (RelativeLayout) findViewById(R.id.cardDetail_bottom_relative);
		
		cardNum_tv = (TextView) findViewById(R.id.cardDetail_cardNum_tv);
		findViewById(R.id.cardDetail_share_btn).setOnClickListener(this);
		
		DownloadPicUtils.getCardPic(imageAddress, image);
		
		// Flag 1, used when viewing a freshly drawn card, hides the bottom bar, so cardNum stays 0
		// and cardId stays null.
		switch(flag){
		case 1:
			bottom_relative.setVisibility(View.GONE);
			break;
		case 2:
			cardId = intent.getStringExtra("cardId");
			cardNum = intent.getIntExtra("cardNum", 0);
			cardNum_tv.setText("共"+cardNum+"张");
			bottom_relative.setVisibility(View.VISIBLE);
			break;
		}
		
		image.setOnClickListener(this);
		findViewById(R.id.cardDetail_exchange_btn).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cardDetail_image:
			finish();
			break;
		
		case R.id.cardDetail_share_btn:
			Intent intentBack = new Intent(this, CardLibraryActivity.class);
			setResult(1, intentBack);
			finish();
			break;
		
		case R.id.cardDetail_exchange_btn:
			if(exchangeState){
			// Fewer than five copies, for example four, only shows a toast and sends no request.
			if(cardNum<CARD){
				mToast =ToastUtil.ToastActivity(mToast, "卡牌不足", this);
			}else{
				dialog = new LoadingDialog(this);
				exchangeState = false;
				Exchange();
					
			}
		}
			break;
}
}
	
	private void Exchange(){
		if(params == null){
			params = new AjaxParams();
			// Joins cardId five times with commas, so for id "c9" the value is "c9,c9,c9,c9,c9",
			// one entry per card consumed.
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i<CARD;i++){
				if(i != CARD -1){
					sb.append(cardId+",");
				}else{
					sb.append(cardId);
				}
			}
			params.put("CARDIDS", sb.toString());
			// Relies on WelcomeActivity.USER and MainFoundActivity.mall having been filled before
			// this screen opens.
			params.put("USERID", WelcomeActivity.USER.getUserId());
			params.put("FINDID", MainFoundActivity.mall.getFindId());
			params.put("PRIZENAME", CARD+"卡牌兑换"+INTEGRAL+"积分");
			params.put("INTEGRAL", String.valueOf(INTEGRAL));
			params.put("TYPE", "1");
			params.put("PRIZETYPE", "3");
			params.put("CARDIMGADDRESS", imageAddress);
		}
		
		HttpUtils.http().post(UrlUtils.url("prizeExchange_cardExchangeIntegral"), params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData Rdata = JSON.parseObject(t.toString(), ReturnData.class);
				if(Rdata.getRETURN_CODE() != null){
					switch(Rdata.getRETURN_CODE()){
					// Only "0001" counts as success; any other code falls through to the error
					// toast below.
					case "0001":
						// Adds the points locally so other screens see the new total without
						// reloading the user.
						int i = WelcomeActivity.USER.getIntegral()+INTEGRAL;
						WelcomeActivity.USER.setIntegral(i);
						exchangeState = true;
						// For example, 12 copies become 7, and the shared map and label get that
						// new count.
						cardNum -= CARD;
						cardNum_tv.setText("共"+cardNum+"张");
						CardLibraryActivity.cardMap.put(cardId, cardNum);
						dialog.dismiss();
						// Signals CardLibraryActivity to refresh its list with the changed count.
						CardLibraryActivity.updateAdapter = true;
						mToast = ToastUtil.ToastActivity(mToast, "兑换成功", DialogCardDetailActivity.this);
						return;
					}
					exchangeState = true;
					dialog.dismiss();
					mToast = ToastUtil.ToastActivity(mToast, "兑换出错,请重试", DialogCardDetailActivity.this);
					System.out.println("RETURN_CODE():"+Rdata.getRETURN_CODE());
				}else{
					exchangeState = true;
					dialog.dismiss();
					mToast = ToastUtil.ToastActivity(mToast, "兑换出错,请重试", DialogCardDetailActivity.this);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				exchangeState = true;
				dialog.dismiss();
				mToast = ToastUtil.ToastActivity(mToast, "兑换出错,请重试", DialogCardDetailActivity.this);
				System.out.println("errorNo:"+errorNo);
				}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not outlive the activity.
		if(mToast != null)mToast.cancel();
	}
}
