/*
 * Collects the delivery or contact details a user must supply for a prize, in one of three flows
 * chosen by the "flag" intent extra: 1 a prize exchange, 2 a draw prize, 3 a guessing win.
 * initView shows the matching input panel and wires the region picker and the submit button.
 * Submit validates the fields and fills the shared exchangeMap. Flow 2 posts it at once; flows 1
 * and 3 first open DialogActivity, and onActivityResult sends the request when the dialog returns.
 * Each request carries a task number (1, 2 or 3) that routes the reply to updateUI or
 * updateUINoData. On success the screen updates cached points or card counts and opens an order
 * detail screen, or it locks the form and closes related screens.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

//中奖完善信息
public class AddInfoActivity extends CommonActivity{
	/**
	 * Flow selector read from the intent, -1 when absent; then no panel is shown and submit does
	 * nothing, because every switch falls to its default case.
	 */
	private int flag;
	private TextView region_tv;
	private EditText address_et,number_et,name_et,note_et,winName_et,winNum_et,winAlipay_et;
	private EditText virtualNmae_edit,virtualNum_edit;
	/**
	 * region, address and note start as "" so validation and intent extras see a value before any
	 * input; number and name are filled on submit and reused by updateUI for the detail screens.
	 */
	private String region="",address="",number,name,note="",winName,winNum,winAlipay;
	/**
	 * Filled by splitting the picked region on "-" in onActivityResult; they stay "" until a
	 * region is chosen.
	 */
	private String province="",city="",district="";
	/**
	 * Request parameters shared by the submit handler, onActivityResult and updateUI. GetExchange,
	 * DrawAddInfo or onActivityResult creates the map only once, so on a retry new puts overwrite
	 * old values and keys not put again keep them.
	 */
	private HashMap<String,String> exchangeMap;
	private TPrizeExchange exchangePrize;//兑换
	private TUserPrize userPrize;
	private Intent intent;
	private Toast mToast;
	private Button submit_btn;
	/**
	 * cardID is set only in flow 1 when the exchange type is 1, and is sent as CARDIDS for virtual
	 * prizes.
	 */
	private String uGuessId,cardID="";
	/**
	 * When true, flow 3 submit just closes the screen instead of sending anything.
	 */
	private boolean winBtnState = false;//中奖查看详情 标识;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addwininfo);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// flag must be read before initView, because it decides which panel is shown and what
		// submit does.
		flag = intent.getIntExtra("flag", -1);
		initView();
	}

	private void initView() {
		findViewById(R.id.addInfo_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("完善信息");
		
		LinearLayout virtual_linear = (LinearLayout) findViewById(R.id.addInfo_virtual_linear);
		virtualNmae_edit = (EditText) findViewById(R.id.addInfo_virtualNmae_edit);
		virtualNum_edit = (EditText) findViewById(R.id.addInfo_virtualNum_edit);
		
		LinearLayout reality_linear = (LinearLayout) findViewById(R.id.addInfo_reality_linear);
		region_tv = (TextView) findViewById(R.id.addInfoReality_region_tv);
		address_et = (EditText) findViewById(R.id.addInfoReality_address_et);
		number_et = (EditText) findViewById(R.id.addInfoReality_number_et);
		name_et = (EditText) findViewById(R.id.addInfoReality_name_et);
		note_et = (EditText) findViewById(R.id.addInfoReality_note_et);
	
		LinearLayout win_linear = (LinearLayout) findViewById(R.id.addInfo_win_linear);
		winName_et = (EditText) findViewById(R.id.addInfo_winName_et);
		winNum_et = (EditText) findViewById(R.id.addInfo_winNum_et);
		winAlipay_et = (EditText) findViewById(R.id.addInfo_winAlipay_et);
		
		submit_btn = (Button) findViewById(R.id.addInfo_submit_btn);
		
		/**
		 * 根据兑换类型,显示相应的兑换内容
		 * 		模拟,显示模拟兑换布局
		 * 		真实,显示编辑真实兑换信息
		 */
		switch (flag) {
		// Exchange flow: prize type 0 shows the physical (address) panel and 1 the virtual panel;
		// any other value shows neither.
		case 1:
			exchangePrize = (TPrizeExchange) intent.getSerializableExtra("exchangePrize");
			if(exchangePrize.getPrizeType()==0){
				reality_linear.setVisibility(View.VISIBLE);
			}else if(exchangePrize.getPrizeType()==1){
				virtual_linear.setVisibility(View.VISIBLE);
			}
			// Card-code exchanges (type 1) keep the comma-separated card ids for the virtual
			// submit path.
			if(exchangePrize.getType()==1){
				cardID=exchangePrize.getCardIds();
			}
			break;
		case 2:
			// Draw flow uses the same 0/1 meaning, but taken from the user prize's type.
			userPrize = (TUserPrize) intent.getSerializableExtra("userPrize");
			if(userPrize.getType()==0){
				reality_linear.setVisibility(View.VISIBLE);
			}else if(userPrize.getType()==1){
				virtual_linear.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			uGuessId = intent.getStringExtra("uGuessId");
			
			// With no guess id this is a read-only view of details already submitted and passed as
			// extras; the inputs are disabled and submit becomes a back button.
			if(uGuessId==null||uGuessId.isEmpty()){//跳转过来的布局
				winBtnState = true;//中奖查看详情输入框禁止编辑
				submit_btn.setText("返回");
				String name = intent.getStringExtra("name");
				String tel = intent.getStringExtra("tel");
				String alipay = intent.getStringExtra("alipay");
				
				winName_et.setText(name);
				winAlipay_et.setText(alipay);
				winNum_et.setText(tel);
				winName_et.setEnabled(false);
				winAlipay_et.setEnabled(false);
				winNum_et.setEnabled(false);
			}

			// The win panel is shown in both the editable and the read-only mode.
			win_linear.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		//选择地址
		region_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentDialogRegion = new Intent(AddInfoActivity.this,DialogRegionActivity.class);
				intentDialogRegion.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 1 matches the region branch of onActivityResult, which expects
				// result code 1 and a "region" extra.
				startActivityForResult(intentDialogRegion, 1);//1：选择地区activity
			}
		});
		//提交:1.兑换产品 2.抽奖 3.中奖
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 1:
					if(exchangePrize.getPrizeType()==0){
						address = address_et.getText().toString();
						number = number_et.getText().toString();
						name = name_et.getText().toString();
						note = note_et.getText().toString();
						// Note is optional. Region comes only from the picker, so an empty region
						// means no region has been picked yet.
						if(region==null||region.isEmpty()||//除备注外,其他是否都为空
								address==null||address.isEmpty()||
								number==null||number.isEmpty()||
								name==null||name.isEmpty()){
							mToast = ToastUtil.ToastActivity(mToast,"除'备注'外,其他均为必填项",AddInfoActivity.this);	
						}else{
							// An empty note leaves CONTENT at whatever it already holds, which is
							// "" right after GetExchange.
							if(exchangeMap==null)GetExchange();//当exchangeMap = null时,才创建
							exchangeMap.put("PROVINCE", province);
							exchangeMap.put("CITY", city);
							exchangeMap.put("DISTRICT", district);
							exchangeMap.put("ADDRESS", address);
							exchangeMap.put("USERNAME", name);
							exchangeMap.put("TEL", number);
							if(!(note==null||note.isEmpty())){
								exchangeMap.put("CONTENT", note);
							}
							
							// The exchange is not sent here: the request goes out in
							// onActivityResult when this dialog returns result code 2 for request
							// code 2.
							Intent itDialog = new Intent(AddInfoActivity.this,DialogActivity.class);
							itDialog.putExtra("state", 2);//对话框-支持 注册登录,兑换产品
							itDialog.putExtra("flag", 2);//提交兑换
							itDialog.putExtra("changeType", exchangePrize.getType());//兑换0：积分/金币,1:暗号
							
							if(exchangePrize.getType()==0){//积分
								// Overwrites the INTEGRAL entry GetExchange already set, with the
								// same cost value.
								exchangeMap.put("INTEGRAL", Integer.toString(exchangePrize.getIntegral()));//消耗积分/金币数
								itDialog.putExtra("integral", exchangePrize.getIntegral());
								
							}else if(exchangePrize.getType()==1){//暗号
								exchangeMap.put("CARDIDS", exchangePrize.getCardIds());//请求参数增加暗号id
								exchangeMap.put("CARDIMGADDRESS", exchangePrize.getCardImgAddress());//卡片图片地址
								// The card count is the number of comma-separated ids, for example
								// "5,8,8" gives 3.
								itDialog.putExtra("cards", exchangePrize.getCardIds().split(",").length);//补充兑换暗号数量
							}
							itDialog.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(itDialog, 2);//2：提交兑换按钮,后续通知
						}
						
						
					}else if(exchangePrize.getPrizeType()==1){//模拟
						// Virtual prizes need only a name and a phone number, so no region or
						// address is checked or sent.
						name = virtualNmae_edit.getText().toString();
						number = virtualNum_edit.getText().toString();
						if(!(number==null||number.isEmpty()||name==null||name.isEmpty())){
							if(exchangeMap==null)GetExchange();//当exchangeMap = null时,才创建
							exchangeMap.put("USERNAME", name);
							exchangeMap.put("TEL", number);
							
							
											Intent itDialog = new Intent(AddInfoActivity.this,DialogActivity.class);
											itDialog.putExtra("state", 2);//对话框-支持 注册登录,兑换产品,抽奖,中奖
											itDialog.putExtra("flag", 2);//提交兑换
											itDialog.putExtra("changeType", exchangePrize.getType());//兑换0：积分/金币,1:暗号
											
											if(exchangePrize.getType()==0){//积分
												exchangeMap.put("INTEGRAL", Integer.toString(exchangePrize.getIntegral()));//消耗积分/金币数
												itDialog.putExtra("integral", exchangePrize.getIntegral());
												
											}else if(exchangePrize.getType()==1){//暗号
												// Uses cardID captured in initView, which holds the
												// same ids as getCardIds() for type 1.
												exchangeMap.put("CARDIDS", cardID);//请求参数增加暗号id
												exchangeMap.put("CARDIMGADDRESS", exchangePrize.getCardImgAddress());//卡片图片地址
												itDialog.putExtra("cards", exchangePrize.getCardIds().split(",").length);//补充兑换暗号数量
											}
											itDialog.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(itDialog, 2);//2：提交兑换按钮,后续通知
										}else{
											mToast = ToastUtil.ToastActivity(mToast, "信息未补充完整", AddInfoActivity.this);
										}
									}
									
								

					break;
				case 2:
					// Draw flow skips the confirmation dialog and sends sign_updateUserPrize
					// directly as task 2.
					if(userPrize.getType()==0){
						address = address_et.getText().toString();
						number = number_et.getText().toString();
						name = name_et.getText().toString();
						note = note_et.getText().toString();
						if(region==null||region.isEmpty()||//除备注外,其他是否都为空
								address==null||address.isEmpty()||
								number==null||number.isEmpty()||
								name==null||name.isEmpty()){
							mToast = ToastUtil.ToastActivity(mToast,"除'备注'外,其他均为必填项",AddInfoActivity.this);	
						}else{
							if(exchangeMap==null)DrawAddInfo();//当exchangeMap = null时,才创建
							exchangeMap.put("PROVINCE", province);
							exchangeMap.put("CITY", city);
							exchangeMap.put("DISTRICT", district);
							exchangeMap.put("ADDRESS", address);
							exchangeMap.put("USERNAME", name);
							exchangeMap.put("TEL", number);
							if(!(note==null||note.isEmpty())){
								exchangeMap.put("CONTENT", note);
							}
							getData(AddInfoActivity.this, UrlUtils.url("sign_updateUserPrize"),exchangeMap, 2, true);	
						}
						
					}else if(userPrize.getType()==1){
						name = virtualNmae_edit.getText().toString();
						number = virtualNum_edit.getText().toString();
						if(!(number==null||number.isEmpty()||name==null||name.isEmpty())){
							if(exchangeMap==null)DrawAddInfo();//当exchangeMap = null时,才创建
							exchangeMap.put("TEL", number);
							exchangeMap.put("USERNAME", name);
							getData(AddInfoActivity.this, UrlUtils.url("sign_updateUserPrize"),exchangeMap, 2, true);
						}else{
							mToast = ToastUtil.ToastActivity(mToast, "信息未补充完整", AddInfoActivity.this);
						}
					}
					break;
				case 3:
					if(winBtnState){
						AddInfoActivity.this.finish();//关闭当前activity
					}else{
						winName = winName_et.getText().toString();
						winNum  = winNum_et.getText().toString();
						winAlipay = winAlipay_et.getText().toString();
						// getText().toString() does not return null here, so only emptiness is
						// checked; all three fields are required.
						if(winName.isEmpty()||winNum.isEmpty()||winAlipay.isEmpty()){
							mToast = ToastUtil.ToastActivity(mToast, "您还有信息未填写", AddInfoActivity.this);
						}else{
							// The guessing request is sent from onActivityResult when this dialog
							// returns result code 3; winName, winNum and winAlipay stay in fields
							// for that step.
							Intent intentDialog = new Intent(AddInfoActivity.this,DialogActivity.class);
							intentDialog.putExtra("flag", 3);//提交 竞猜奖品信息与提现
							intentDialog.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intentDialog, 2);//2：提交兑换按钮,后续通知
						}
					}
					break;

				default:
					break;
				}
				
			}
		});
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		// RETURN_CODE "0001" is handled as success in every task; any other code shows a retry
		// message.
		ReturnData returnData = JSON.parseObject(result,ReturnData.class);
		switch (whichtask) {
		case 1://兑换产品
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				// Mirrors the server's deduction in cached state. Points example: 500 held minus a
				// cost of 120 stores 380. For cards each listed id is decremented once, so "5,8,8"
				// lowers id 8 by two.
				if(exchangePrize.getPrizeType()==0){
					if(exchangePrize.getType()==0){//积分
						int integral = WelcomeActivity.USER.getIntegral();//积分数量
						integral = integral - exchangePrize.getIntegral();//积分数量
						WelcomeActivity.USER.setIntegral(integral);//积分数量
					}else if(exchangePrize.getType()==1){//暗号
						String cards [] = exchangePrize.getCardIds().split(",");
						for (int i = 0; i < cards.length; i++) {
							Integer cardNum = PrizeExchangeActivity.cardMap.get(cards[i]);
							cardNum--;
							PrizeExchangeActivity.cardMap.put(cards[i], cardNum);
						}
					}
					// The physical-prize detail screen receives the region, the note and the whole
					// parameter map; this screen then finishes so back does not return to the
					// form.
					Intent orderRealityIt = new Intent(AddInfoActivity.this,OrderRealityDetailsActivity.class);
					orderRealityIt.putExtra("exchangePrize", exchangePrize);//兑换实物
					orderRealityIt.putExtra("region", region);//地区
					orderRealityIt.putExtra("note", note);//备注
					orderRealityIt.putExtra("exchangeMap", exchangeMap);
					orderRealityIt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(orderRealityIt);
					finish();
				}else if(exchangePrize.getPrizeType()==1){
					if(exchangePrize.getType()==0){//积分
						int integral = WelcomeActivity.USER.getIntegral();//积分数量
						integral = integral - exchangePrize.getIntegral();//积分数量
						WelcomeActivity.USER.setIntegral(integral);//积分数量
					}else if(exchangePrize.getType()==1){//暗号
						String cards [] = exchangePrize.getCardIds().split(",");
						for (int i = 0; i < cards.length; i++) {
							Integer cardNum = PrizeExchangeActivity.cardMap.get(cards[i]);
							cardNum--;
							PrizeExchangeActivity.cardMap.put(cards[i], cardNum);
						}
					}
					Intent orderVirtualIt = new Intent(AddInfoActivity.this,OrderVirtualDetailsActivity.class);
					orderVirtualIt.putExtra("exchangePrize", exchangePrize);//兑换模拟
					orderVirtualIt.putExtra("num", number);
					orderVirtualIt.putExtra("name", name);
					orderVirtualIt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(orderVirtualIt);
					AddInfoActivity.this.finish();
				}
				break;
			default:
				mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", AddInfoActivity.this);
				System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
				break;
			}
			break;
		case 2://抽奖-完善信息
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				// Draw success opens the matching detail screen and also closes the draw record
				// screen through its static instance.
				if(userPrize.getType()==0){
					Intent orderRealityIt = new Intent(AddInfoActivity.this,OrderRealityDetailsActivity.class);
					orderRealityIt.putExtra("userPrize", userPrize);//用户中奖奖品
					orderRealityIt.putExtra("num", number);
					orderRealityIt.putExtra("name", name);
					orderRealityIt.putExtra("region", region);//地区
					orderRealityIt.putExtra("address", address);//地址
					orderRealityIt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(orderRealityIt);
					
					RecordDrawActivity.instance.finish();//抽奖记录页面
					AddInfoActivity.this.finish();
				}else if(userPrize.getType()==1){
					Intent orderVirtualIt = new Intent(AddInfoActivity.this,OrderVirtualDetailsActivity.class);
					orderVirtualIt.putExtra("userPrize", userPrize);
					orderVirtualIt.putExtra("num", number);//完善信息-手机号
					orderVirtualIt.putExtra("name", name);//完善信息-姓名
					orderVirtualIt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(orderVirtualIt);
					
					RecordDrawActivity.instance.finish();//抽奖记录页面
					AddInfoActivity.this.finish();
				}
				break;
			default:
				mToast = ToastUtil.ToastActivity(mToast, "完善信息失败,请重试", AddInfoActivity.this);
				System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
				break;
			}
			break;
			
		case 3://中奖完善信息guessing_updateUserGuessing
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				// After success the form ends in the same locked state as the read-only mode, then
				// the guess detail and result screens are closed.
				winName_et.setEnabled(false);
				winNum_et.setEnabled(false);
				winAlipay_et.setEnabled(false);
				
				winBtnState = true;//中奖查看详情输入框禁止编辑
				submit_btn.setText("返回");
				
				GuessDetailsActivity.instance.finish();//竞猜详情页面
				GuessResultActivity.instance.finish();//结果页面
				
				mToast = ToastUtil.ToastActivity(mToast, "完善信息成功", AddInfoActivity.this);
				break;
			default:
				mToast = ToastUtil.ToastActivity(mToast, "完善信息失败,请重试", AddInfoActivity.this);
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
		case 1:
			mToast = ToastUtil.ToastActivity(mToast, "兑换失败,请重试", AddInfoActivity.this);
			break;
		case 2:
			mToast = ToastUtil.ToastActivity(mToast, "完善信息失败,请重试", AddInfoActivity.this);
			break;
		case 3:
			mToast = ToastUtil.ToastActivity(mToast, "完善信息失败,请重试", AddInfoActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * 创建数据
	 * PROVINCE:省
	 * CITY:市
	 * DISTRICT:县/区
	 * ADDRESS:地址
	 * CONTENT:备注
	 * INTEGRAL:消耗积分/金币数
	 * USERID:用户ID
	 * PRIZEEXCHANGEID:奖品与积分兑换表ID
	 * PRIZENAME:奖品名
	 * TYPE:0：积分/金币,1:暗号
	 * PRIZETYPE:奖品  0实物 1模拟
	 */
	private void GetExchange() {
		// Builds the base exchange parameters. The address fields, CARDIDS and CARDIMGADDRESS
		// start as "" and are overwritten by the submit handler where they apply. It needs
		// exchangePrize, the static USER and MainFoundActivity.mall to be set.
		exchangeMap = new HashMap<String, String>();
		exchangeMap.put("INTEGRAL", Integer.toString(exchangePrize.getIntegral()));//消耗积分/金币数
		exchangeMap.put("USERID", WelcomeActivity.USER.getUserId());//用户ID
		exchangeMap.put("CARDIDS", "");//兑换暗号ID
		exchangeMap.put("PRIZEEXCHANGEID", exchangePrize.getPrizeExchangeId());//奖品与积分兑换表ID
		exchangeMap.put("PRIZENAME", exchangePrize.getPrizeName());//奖品名
		exchangeMap.put("TYPE", Integer.toString(exchangePrize.getType()));//0：积分/金币,1:暗号
		exchangeMap.put("PRIZETYPE", Integer.toString(exchangePrize.getPrizeType()));//奖品  0实物 1模拟
		
		exchangeMap.put("PROVINCE", "");//省
		exchangeMap.put("CITY", "");//市
		exchangeMap.put("DISTRICT", "");//县区
		exchangeMap.put("ADDRESS", "");//地址
		exchangeMap.put("CONTENT", "");//备注
	    exchangeMap.put("FINDID", MainFoundActivity.mall.getFindId());//社区id
	    exchangeMap.put("IMGADDRESS", exchangePrize.getImgAddress());//奖品图片地址
	    exchangeMap.put("CARDIMGADDRESS", "");//卡片图片地址
		
	}
	/**
	 * 完善信息
	 * PROVINCE:省
	 * CITY:市
	 * DISTRICT:县/区
	 * ADDRESS:地址
	 * CONTENT:备注
	 * USERPRIZEID:抽奖奖品ID
	 */
	private void DrawAddInfo() {
		// The draw map holds only the prize id and empty address fields; the submit handler adds
		// the name and phone.
		exchangeMap = new HashMap<String, String>();
		exchangeMap.put("USERPRIZEID", userPrize.getUserPrizeId());//抽奖奖品ID
		exchangeMap.put("PROVINCE", "");//省
		exchangeMap.put("CITY", "");//市
		exchangeMap.put("DISTRICT", "");//县区
		exchangeMap.put("ADDRESS", "");//地址
		exchangeMap.put("CONTENT", "");//备注
	}
	
	/**
	 * activity回调
		 * 1：选择地区
		 * 		获取地区信息
		 * 2：提交兑换按钮最后通知
		 * 		调用兑换接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked region is expected as "province-city-district", so "A-B-C" gives province A,
		// city B and district C. With "A-B" the exception is caught after province and city are
		// set, and district keeps its earlier value.
		if(requestCode==1&&resultCode==1){
			region = data.getStringExtra("region");
			if(!(region==null||region.isEmpty())){
				region_tv.setText(region);
				String regionStr [] = region.split("-");
				try {
					province = regionStr[0];
					city = regionStr[1];
					district = regionStr[2];	
				} catch (Exception e) {
					System.out.println("完善信息-省市区下标越界");
					e.printStackTrace();
				}
				
			}
		}else if(requestCode==2&&resultCode==2){
			// Flow 1 confirmed by the dialog: send the prepared exchange map as task 1.
			getData(AddInfoActivity.this, UrlUtils.url("prizeExchange_setPrizeExchange"),exchangeMap, 1, true);
		}else if(requestCode==2&&resultCode==3){
			
			// Flow 3 builds its map here, once, since its submit handler puts nothing into it; the
			// later puts refresh the payout details on each retry.
			if(exchangeMap==null){
				exchangeMap = new HashMap<String, String>();
				exchangeMap.put("USERGUESSINGID", uGuessId);
				exchangeMap.put("ADDRESS", "");//地址
			}
			exchangeMap.put("ALIPLY", winAlipay);
			exchangeMap.put("USERNAME", winName);
			exchangeMap.put("TEL", winNum);
			getData(AddInfoActivity.this, UrlUtils.url("guessing_updateUserGuessing"), exchangeMap, 3, true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not stay on screen after this activity is
		// gone.
		if(mToast!=null){
			mToast.cancel();
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics page timing: onPageStart here is paired with onPageEnd in onPause under the
	    // same page name.
	    MobclickAgent.onPageStart("中奖-完善信息"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("中奖-完善信息"); //统计页面
	    MobclickAgent.onPause(this);
	}
}
