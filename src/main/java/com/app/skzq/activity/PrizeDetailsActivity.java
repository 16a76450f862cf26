/*
 * Shows one prize from the exchange list and lets the user redeem it with points (type 0) or with
 * a set of collected cards (type 1), or share it through a popup. onCreate reads the prize from
 * the intent, and initView fills the title, the summary, and the bottom bar that matches its type.
 * CardAdapter draws each required card against the owned counts in the shared
 * PrizeExchangeActivity.cardMap. Each exchange button checks PrizeExchangeActivity.activityState
 * and WelcomeActivity.USER, then opens AddInfoActivity for prize types 0 and 1, or otherwise a
 * DialogActivity for result. A confirmed dialog makes onActivityResult post the exchange as task
 * 1, and updateUI reports the reply and deducts the spent cards from the shared cache.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 奖品详情
 * */
public class PrizeDetailsActivity extends CommonActivity implements OnClickListener{
	//弹出toast
	private Toast mToast;
	//兑换所需的卡片id及卡片图片
	private String[] cardIds,cardIdsSplit,cardImg;
	/**
	 * The prize on screen, read once from the "exchangePrize" extra; every handler reads it and
	 * none replaces it.
	 */
	private TPrizeExchange exchangePrize;
	/**
	 * Parameters for the exchange request, built on the first confirmed exchange and reused for
	 * any later one on this screen.
	 */
	private HashMap<String, String> exchangeMap;
	/**
	 * Number of card ids the prize needs, set only when the card button passes its owned-card
	 * check; updateUI subtracts it from the shared card total after a success.
	 */
	private int cardsNum=0;
	private HorizontalListView horizontalList;
	/**
	 * Share popup, created on the first share click and shown again on later clicks.
	 */
	private PopupWindow popupWindow;
	/**
	 * maskV dims the page while the share popup is up; parentV is the view the popup is anchored
	 * to.
	 */
	private View maskV,parentV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_prizedetails);
		super.onCreate(savedInstanceState);
		// initView dereferences this right away, so callers must always put a TPrizeExchange under
		// "exchangePrize".
		exchangePrize=(TPrizeExchange) getIntent().getSerializableExtra("exchangePrize");
		initView();
	}

	private void initView() {
		findViewById(R.id.prizeDetails_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("奖品详情");
		commonTitle_share_iv.setVisibility(View.VISIBLE);
		
		ImageView show_iv=(ImageView) findViewById(R.id.prizeDetails_show_iv);
		RelativeLayout integralBottom_relative = (RelativeLayout) findViewById(R.id.prizeDetails_integralBottom_relative);
		LinearLayout cardBottom_linear=(LinearLayout) findViewById(R.id.prizeDetails_cardBottom_linear);
		TextView integral_tv=(TextView) findViewById(R.id.prizeDetail_integral_tv);
		TextView card_tv=(TextView) findViewById(R.id.prizeDetail_card_tv);
		horizontalList=(HorizontalListView) findViewById(R.id.prizeddetails_horizontalList);
		TextView title_tv=(TextView) findViewById(R.id.prizeDetail_title_tv);
		TextView summary_tv=(TextView) findViewById(R.id.prizeDetail_summary_tv);
		maskV=findViewById(R.id.prizeDetail_maskV);
		parentV=findViewById(R.id.prizeDetail_parentV);
		
		findViewById(R.id.prizeDetail_integralExchange_iv).setOnClickListener(this);
		findViewById(R.id.prizeDetail_cardExchange_iv).setOnClickListener(this);
		findViewById(R.id.commonTitle_share_iv).setOnClickListener(this);
		
		DownloadPicUtils.getExchangePic(exchangePrize.getImgAddress(), show_iv);
		// A null or empty title falls back to the prize name.
		if(exchangePrize.getTitle()!=null&&!exchangePrize.getTitle().isEmpty()){
			title_tv.setText(exchangePrize.getTitle());
		}else{
			title_tv.setText(exchangePrize.getPrizeName());
		}
		
		// The fixed notice line is always appended; with no summary it is the only text shown.
		if(exchangePrize.getSummary()!=null&&!exchangePrize.getSummary().isEmpty()){
			summary_tv.setText(exchangePrize.getSummary()+"\n最终解释权归[时刻足球]所有");
		}else{
			summary_tv.setText("最终解释权归[时刻足球]所有");
		}
		// Only types 0 and 1 reveal a bottom bar; any other type leaves both hidden and the card
		// arrays unset.
		if(exchangePrize.getType()==0){
			integralBottom_relative.setVisibility(View.VISIBLE);
			integral_tv.setText(exchangePrize.getIntegral()+"积分");
		}else if(exchangePrize.getType()==1){
			cardBottom_linear.setVisibility(View.VISIBLE);
			// Comma lists are split into parallel arrays, so "a,b,c" gives three ids and the count
			// label reads 3 followed by the unit; the image list may be shorter than the id list.
			cardIds=exchangePrize.getCardIds().split(",");
			cardImg=exchangePrize.getCardImgAddress().split(",");
			card_tv.setText(cardIds.length+"张");
			horizontalList.setAdapter(new CardAdapter());
		}
		horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// As in the adapter, a card past the end of the image list has no picture to show.
				if(position>=cardImg.length){
					return;
				}
				Intent intentCardDetail=new Intent(PrizeDetailsActivity.this,DialogCardDetailActivity.class);
				// REORDER_TO_FRONT brings an existing instance of the target forward instead of
				// stacking another copy; the same flag is used for every launch here.
				intentCardDetail.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
				intentCardDetail.putExtra("flag", 1);
				intentCardDetail.putExtra("image", cardImg[position]);
				startActivity(intentCardDetail);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prizeDetail_integralExchange_iv://积分兑换
			// Going by the messages shown, state 0 means not started, 1 means running and 2 means
			// ended; any other value does nothing.
			switch (PrizeExchangeActivity.activityState) {
			case 0:
				mToast=ToastUtil.ToastActivity(mToast, "活动未开始,请耐心等待", PrizeDetailsActivity.this);
				break;
			case 1:
				//用户为null
				if(WelcomeActivity.USER==null){
					mToast=ToastUtil.ToastActivity(mToast, "请先返回登录", PrizeDetailsActivity.this);
					break;
				}

				// Equal balances pass, so a user with 100 points can take a 100-point prize.
				if(WelcomeActivity.USER.getIntegral()>=exchangePrize.getIntegral()){
					//实体奖品和虚拟奖品，录入信息后提交
					if(exchangePrize.getPrizeType()==0||exchangePrize.getPrizeType()==1){
						Intent itAddInfo=new Intent(PrizeDetailsActivity.this,AddInfoActivity.class);
						itAddInfo.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
						itAddInfo.putExtra("flag", 1);
						itAddInfo.putExtra("exchangePrize", exchangePrize);
						startActivity(itAddInfo);
					}else{
						//其他奖品，弹窗确认后兑换
						Intent itDialog=new Intent(PrizeDetailsActivity.this,DialogActivity.class);
						itDialog.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
						itDialog.putExtra("state", 1);
						itDialog.putExtra("flag", 2);
						// changeType "0" marks a points exchange and sends the cost; the card
						// branch sends "1" with the card count instead.
						itDialog.putExtra("changeType", "0");
						itDialog.putExtra("integral",exchangePrize.getIntegral());
						startActivityForResult(itDialog, 3);
					}
				}else{
					mToast=ToastUtil.ToastActivity(mToast, "您的积分不足,签到抽奖可获得更多积分", PrizeDetailsActivity.this);
				}
				
				break;
			case 2:
				mToast=ToastUtil.ToastActivity(mToast, "活动已结束,请期待下次活动", PrizeDetailsActivity.this);
				break;
			}
			break;
		case R.id.prizeDetail_cardExchange_iv://卡片兑换
			switch (PrizeExchangeActivity.activityState) {
			case 0:
				mToast=ToastUtil.ToastActivity(mToast, "活动未开始,请耐心等待", PrizeDetailsActivity.this);
				break;
			case 1:
				if(WelcomeActivity.USER==null){
					mToast=ToastUtil.ToastActivity(mToast, "请先返回登录", PrizeDetailsActivity.this);
					break;
				}
				
				//判断用户拥有的卡片是否满足兑换条件
				boolean canChange=true;//判断用户是否能够兑换
				// Every listed card id must have a count of at least 1 in cardMap; a missing id
				// counts as zero, so ids "a,b" with only a=2 owned fail on b. The split array and
				// its length are kept for updateUI.
				cardIdsSplit=exchangePrize.getCardIds().split(",");
				cardsNum=cardIdsSplit.length;
				Integer integer = null;
				for (int i = 0; i < cardsNum; i++) {
					integer = PrizeExchangeActivity.cardMap.get(cardIdsSplit[i]);
					if(integer==null||integer==0){
						canChange=false;
						break;
					}
				}
				
				//用户能够兑换后的操作
				if(canChange){
					//实体奖品和虚拟奖品，录入信息后提交
					if(exchangePrize.getPrizeType()==0||exchangePrize.getPrizeType()==1){
						Intent itAddInfo=new Intent(PrizeDetailsActivity.this,AddInfoActivity.class);
						itAddInfo.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
						itAddInfo.putExtra("flag", 1);
						itAddInfo.putExtra("exchangePrize", exchangePrize);
						startActivity(itAddInfo);
					}else{
						//其他奖品，弹窗确认后兑换
						Intent itDialog=new Intent(PrizeDetailsActivity.this,DialogActivity.class);
						itDialog.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
						itDialog.putExtra("state", 1);
						itDialog.putExtra("flag", 2);
						itDialog.putExtra("changeType", "1");
						itDialog.putExtra("cards", exchangePrize.getCardIds().split(",").length);
						startActivityForResult(itDialog, 3);
					}
				}else{
					mToast=ToastUtil.ToastActivity(mToast, "卡片还未集齐", PrizeDetailsActivity.this);
				}
				break;
			case 2:
				mToast=ToastUtil.ToastActivity(mToast, "活动已结束,请期待下次活动", PrizeDetailsActivity.this);
				break;
			}
			break;
		case R.id.commonTitle_share_iv://分享
			// Showing the popup also raises the mask; the popup's dismiss listener hides it again.
			if(exchangePrize!=null){
				if(popupWindow==null){
					ShowPopupWindow();
				}else{
					popupWindow.showAtLocation(parentV, Gravity.RIGHT|Gravity.BOTTOM, 0, 0);
				}
				maskV.setVisibility(View.VISIBLE);
				
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("兑换返回");
		// Only request 3 answered with result 4, the confirmation from DialogActivity, sends the
		// exchange; other results are ignored.
		if(requestCode==3){
			if(resultCode==4){
				System.out.println("兑换进入");
				//真正的兑换,卡片兑换思路：当用户兑换成功后，直接在缓存中去掉对应的卡片
				if(exchangeMap==null){
					exchangeMap=new HashMap<String, String>();
					exchangeMap.put("CARDIDS", exchangePrize.getCardIds());
					exchangeMap.put("USERID", WelcomeActivity.USER.getUserId());
					exchangeMap.put("PRIZEEXCHANGEID", exchangePrize.getPrizeExchangeId());
					exchangeMap.put("PRIZENAME", exchangePrize.getPrizeName());
					exchangeMap.put("INTEGRAL", "");
					exchangeMap.put("TYPE", Integer.toString(exchangePrize.getType()));
					exchangeMap.put("PRIZETYPE", Integer.toString(exchangePrize.getPrizeType()));
					exchangeMap.put("PROVINCE", "");
					exchangeMap.put("CITY", "");
					exchangeMap.put("DISTRICT", "");
					exchangeMap.put("ADDRESS", "");
					exchangeMap.put("CONTENT", "");
					exchangeMap.put("USERNAME", WelcomeActivity.USER.getName());
					exchangeMap.put("TEL", "");
				}
				// Task id 1 ties this request to case 1 in updateUI and updateUINoData.
				getData(PrizeDetailsActivity.this, UrlUtils.url("prizeExchange_setPrizeExchange"), exchangeMap, 1, true);
			}
		}
	}
	
	@Override
	protected void updateUI(int WHICHTASK, String result) {
		super.updateUI(WHICHTASK, result);
		//解析数据格式
		ReturnData returnData = JSON.parseObject(result,ReturnData.class);
		switch (WHICHTASK) {
		case 1:
			switch (returnData.getRETURN_CODE()) {
			// Only code "0001" counts as success; any other code falls through to the failure
			// toast and is printed.
			case "0001"://兑换成功
				//兑换成功，1、减缓存，减去对应减少的卡片
				//卡片改变个数
				PrizeExchangeActivity.cardNum-=cardsNum;
				//兑换后每张卡片数量-1
				if(cardIdsSplit!=null){
					for (int i = 0; i < cardIdsSplit.length; i++) {
						Integer integer = PrizeExchangeActivity.cardMap.get(cardIdsSplit[i]);
						// Each required card drops by one, e.g. a=2, b=1 becomes a=1, b=0, so on a
						// later draw the adapter masks b.
						PrizeExchangeActivity.cardMap.put(cardIdsSplit[i], integer-1);
					}
				}
				mToast=ToastUtil.ToastActivity(mToast, "兑换成功,返回卡牌库查看", PrizeDetailsActivity.this);
				return;
			}
			//执行到这儿，只出现了兑换失败
			mToast=ToastUtil.ToastActivity(mToast, "兑换失败，请重试", PrizeDetailsActivity.this);
			System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
			break;
		}
	}
	@Override
	protected void updateUINoData(int WHICHTASK) {
		super.updateUINoData(WHICHTASK);
		// A task-1 request that returns no data is reported the same way as a failed exchange.
		switch (WHICHTASK) {
		case 1:
			//兑换失败，请重试
			mToast=ToastUtil.ToastActivity(mToast, "兑换失败，请重试", PrizeDetailsActivity.this);
			break;
		}
	}
	
	/*****************************************************卡片展示**************************************************/
	private class CardAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// cardIds is set only for type-1 prizes; it drives the item count, while the image
			// list may be shorter.
			return cardIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are never looked up through the adapter; the click handler and the holder
			// index the arrays by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their holder in the view tag, so findViewById runs once per
			// inflated row.
			if(convertView==null){
				convertView=LayoutInflater.from(PrizeDetailsActivity.this).inflate(R.layout.item_prizedetails_card, null);
				viewHolder=new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.initView(position);
			return convertView;
		}
		/***********************************holder*************************************/
		private class ViewHolder{
			private ImageView card_image;
			private TextView cardNum_text;
			private View maskV;
			public ViewHolder(View convertView) {
				card_image=(ImageView) convertView.findViewById(R.id.itemPrizeDetailsCard_image);
				cardNum_text=(TextView) convertView.findViewById(R.id.itemPrizeDetailsCard_cardNum_text);
				maskV = (View) convertView.findViewById(R.id.itemPrizeDetailsCard_maskV);
			}
			private void initView(int position) {
				// A position with no image URL keeps whatever picture the recycled row last
				// showed.
				if(position<cardImg.length){
					DownloadPicUtils.getCardPic(cardImg[position], card_image);
				}
				// A null map, a missing id or a zero count all hide the count badge and show the
				// grey mask; any positive count shows the number and clears the mask.
				if(PrizeExchangeActivity.cardMap!=null){
					Integer integer = PrizeExchangeActivity.cardMap.get(cardIds[position]);
					if(integer==null||integer==0){
						cardNum_text.setVisibility(View.GONE);
						maskV.setVisibility(View.VISIBLE);
					}else{
						cardNum_text.setText(integer.toString());
						cardNum_text.setVisibility(View.VISIBLE);
						maskV.setVisibility(View.GONE);
					}
				}else{
					cardNum_text.setVisibility(View.GONE);
					maskV.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/*********************************************分享**********************************************/
	//弹出分享PopupWindow
	private void ShowPopupWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);
		// Focusable, outside-touchable and a non-null background together let a touch outside the
		// popup or the back key dismiss it.
		popupWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// 设置点击弹出框外消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.RIGHT|Gravity.BOTTOM, 0, 0);
		// Registered once at creation, this listener also covers every later show from onClick.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});
		//取消
		popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissing triggers the listener above, which clears the page mask.
				popupWindow.dismiss();
			}
		});
		//微信好友
		popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Share payload: a title made from a fixed prefix plus the prize name, the summary
				// as description, the image URL from the getImage base plus the stored path, and
				// the prize page URL with PRIZEEXCHANGEID as the query.
				SkzqShareTool.weixin2(PrizeDetailsActivity.this,
						"集卡牌积分免费送"+exchangePrize.getPrizeName(),
						exchangePrize.getSummary(),
						UrlUtils.url("getImage")+exchangePrize.getImgAddress(),
						UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId());
			}
		});
		//朋友圈
		popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SkzqShareTool.pengyouquan2(PrizeDetailsActivity.this, 
						"集卡牌积分免费送"+exchangePrize.getPrizeName(),
						exchangePrize.getSummary(),
						UrlUtils.url("getImage")+exchangePrize.getImgAddress(),
						UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId());
			}
		});
		//微博
		popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This target takes one text with the page link appended to the title, plus the
				// image URL, and no separate description.
				SkzqShareTool.weibo(PrizeDetailsActivity.this, 
						"集卡牌积分免费送"+exchangePrize.getPrizeName()+UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId(),
						UrlUtils.url("getImage")+exchangePrize.getImgAddress());
				System.out.println(UrlUtils.url("getImage")+exchangePrize.getImgAddress());
			}
			
		});
		//QQ好友
		popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SkzqShareTool.qq2(PrizeDetailsActivity.this, 
						"集卡牌积分免费送"+exchangePrize.getPrizeName(),
						exchangePrize.getSummary(),
						UrlUtils.url("getImage")+exchangePrize.getImgAddress(),
						UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId());
			}
		});
		//QQ空间
		popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SkzqShareTool.kongjian2(PrizeDetailsActivity.this, 
						"集卡牌积分免费送"+exchangePrize.getPrizeName(),
						exchangePrize.getSummary(),
						UrlUtils.url("getImage")+exchangePrize.getImgAddress(),
						UrlUtils.url("prizeExchange_getPrizeExchangeWithHtml")+"?PRIZEEXCHANGEID="+exchangePrize.getPrizeExchangeId());
			}
		});
	}
	 
	/*******************************************其他********************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消toast
		if(mToast!=null){
			// Cancels any toast still queued so it does not show after the page is gone.
			mToast.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onPageStart("奖品详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd("奖品详情");
		MobclickAgent.onPause(this);
	}
}
