/*
 * Shows three face-down drawn cards. The first tap on each one flips it, loads that card's image
 * and reports it to the server through UpdateUserCardState. Every tap, first or later, also opens
 * DialogCardDetailActivity with flag 1 and the card's image, so the detail screen shows the card
 * without exchange controls. dialogState counts the flipped cards: the first flip hides the tip,
 * and only after all three can a tap outside close the dialog.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.util.CardRotateAnimation;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DialogLuckDrawCardActivity extends Activity implements View.OnClickListener{
	/**
	 * Extras card0, card1 and card2 map to the first, second and third image views.
	 */
	private TUserCard card0;
	private TUserCard card1;
	private TUserCard card2;
	
	private String imgAddres1;
	private String imgAddres2;
	private String imgAddres3;
	
	private ImageView card1_image;
	private ImageView card2_image;
	private ImageView card3_image;

	private TextView tips_tv;

	/**
	 * One animation instance is shared by all three image views.
	 */
	private CardRotateAnimation rotateAnim;
	
	/**
	 * Number of cards flipped so far, from 0 to 3.
	 */
	private int dialogState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_luckdraw_card);
		setFinishOnTouchOutside(false);
		
		Intent intent = getIntent();
		card0 = (TUserCard) intent.getSerializableExtra("card0");
		card1 = (TUserCard) intent.getSerializableExtra("card1");
		card2 = (TUserCard) intent.getSerializableExtra("card2");
		
		initView();
	}
	private void initView(){
		card1_image = (ImageView) findViewById(R.id.dialogLuckDrawCard_card1_image);
		card2_image = (ImageView) findViewById(R.id.dialogLuckDrawCard_card2_image);
		card3_image = (ImageView) findViewById(R.id.dialogLuckDrawCard_card3_image);
		tips_tv = (TextView) findViewById(R.id.dialogLuckDrawCard_tips_tv);
		float cX = card1_image.getWidth()/2.0f;
		float cY = card1_image.getHeight()/2.0f;
		rotateAnim = new CardRotateAnimation(cX, cY, true);
		
		card1_image.setOnClickListener(this);
		card2_image.setOnClickListener(this);
		card3_image.setOnClickListener(this);
	}
	/**
	 * Tells the server this user card has been revealed. The reply is only logged, and nothing on
	 * screen depends on it.
	 */
	private void UpdateUserCardState(String id){
		AjaxParams params = new AjaxParams();
		params.put("USERCARDID", id);
		HttpUtils.http().post(UrlUtils.url("sign_updateUserCardState"), params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData data = JSON.parseObject(t.toString(), ReturnData.class);
				System.out.println("RETURN_CODE():"+data.getRETURN_CODE());
				}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("errorNo:"+errorNo);
				}
			});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this,DialogCardDetailActivity.class);
		switch(v.getId()){
		case R.id.dialogLuckDrawCard_card1_image:
			// A null address marks the card as not yet flipped, so this block runs once per card.
			if(imgAddres1 == null){
				dialogState++;
				if(dialogState == 3){
					setFinishOnTouchOutside(true);
				}else if(dialogState == 1){
					tips_tv.setVisibility(View.GONE);
				}
			card1_image.startAnimation(rotateAnim);
			imgAddres1 = card0.getImgAddress();
			DownloadPicUtils.getCardPic(imgAddres1, card1_image);
			UpdateUserCardState(card0.getUserCardId());
			}
			intent.putExtra("image", imgAddres1);
			break;
		case R.id.dialogLuckDrawCard_card2_image:
			if(imgAddres2 == null){
				dialogState++;
				if(dialogState == 3){
					setFinishOnTouchOutside(true);
				}else if(dialogState == 1){
					tips_tv.setVisibility(View.GONE);
				}
			card2_image.startAnimation(rotateAnim);
			imgAddres2 = card1.getImgAddress();
			DownloadPicUtils.getCardPic(imgAddres2, card2_image);
			UpdateUserCardState(card1.getUserCardId());
			}
			intent.putExtra("image", imgAddres2);
			break;
		case R.id.dialogLuckDrawCard_card3_image:
			if(imgAddres3 == null){
				dialogState++;
				if(dialogState == 3){
					setFinishOnTouchOutside(true);
				}else if(dialogState == 1){
					tips_tv.setVisibility(View.GONE);
				}
			card3_image.startAnimation(rotateAnim);
			imgAddres3 = card2.getImgAddress();
			DownloadPicUtils.getCardPic(imgAddres3, card3_image);
			UpdateUserCardState(card2.getUserCardId());
			}
			intent.putExtra("image", imgAddres3);
		}
		intent.putExtra("flag", 1);
		// Brings an existing detail screen forward instead of stacking a new one on each tap.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
