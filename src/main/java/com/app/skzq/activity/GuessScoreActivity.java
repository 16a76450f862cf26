/*
 * Shows one score-guessing event and, after a guess is accepted, a prize-wheel draw. Server
 * replies are parsed in the network callbacks, which store beans in fields and post numbered
 * messages to the handler; the handler makes every view change. The event must load before sharing
 * or guessing can happen. A successful guess sets luckyDraw, which allows one draw. The draw
 * result sets prize and godAngle before message 5 starts a background loop; that loop posts
 * message 6 repeatedly, and each message 6 advances the wheel until it stops on godAngle.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.app.skzq.bean.TDrawPrize;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TSingleGuessing;
import com.app.skzq.bean.TUserSingleGuessing;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.VerticalScrollTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/*比分竞猜*/
public class GuessScoreActivity extends Activity implements OnClickListener{

	private ImageView title_iv;/*标题图片*/
	private TextView state_tv;/*状态*/
	private TextView time_tv;/*时间*/
	private TextView name_tv;/*活动名称*/
	private CircleImageView team1Logo_civ;/*本队队徽*/
	private CircleImageView team2Logo_civ;/*客队队徽*/
	private TextView team1Name_tv;/*本队名称*/
	private TextView team2Name_tv;/*客队名称*/
	private TextView participantsNum_tv;/*参与人数*/
	
	private VerticalScrollTextView guessScore_vsTv;/*提示信息*/
	
	private TextView score1_tv;/*比分1*/
	private TextView score2_tv;/*比分2*/
	private Button commit_btn;/*提交*/
	private View parent;/*父视图*/
	
	private ImageView winPrize_iv;/*奖品图片*/
	private TextView winPrizeState_tv;/*奖品说明*/
	
	private CircleImageView commitTeamLogo1_civ;/*战队1队徽*/
	private CircleImageView commitTeamLogo2_civ;/*战队2队徽*/
	private TextView commitTeamName1_tv;/*战队1名称*/
	private TextView commitTeamName2_tv;/*战队2名称*/
	private TextView commitDialogScore_tv;/*确认上传比分*/
	
	private ImageView zhuanpan_iv;/*转盘*/
	
	private RelativeLayout dialogBg_rl;/*弹窗背景*/
	private RelativeLayout commitDialog_rl;/*上传比分弹窗*/
	private RelativeLayout panBg_rl;/*转盘背景*/
	private RelativeLayout winningDialog_rl;/*喜提大奖弹窗*/
	private RelativeLayout loseDialog_rl;/*谢谢参与弹窗*/
	private RelativeLayout commit_rl;/*提交提示*/
	private RelativeLayout panPointer_rl;/*转盘指针*/
	
	private LoadingDialog dialog;/*加载框*/
	private PopupWindow popupWindow;/*分享*/
	private View mask;/*灰色背景*/
	
	private String usersNum;/*参与人数*/
	private String shareTitle;/*分享标题*/
	private String shareContent;/*分享内容*/
	private String answer;/*答案*/
	
	/**
	 * Runs on POOL's single thread. While flag is true it posts message 6 and then sleeps for
	 * sleepTime ms, so sleepTime sets the spin speed. While flag is false it checks again every
	 * 500 ms. The loop never exits by itself; it returns only when the thread is interrupted, as
	 * shutdownNow in onDestroy does.
	 */
	private Runnable runnable = new Runnable() {// 驱动转盘转动
		
		public void run() {
			while(true){
				if(flag){//是否继续转
					try {
						handler.sendEmptyMessage(6);
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}else{
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	};
	 /**
	  * Runs on the main thread and is the only place views change. Network callbacks and Timer
	  * threads post the what codes 1–8 here instead of touching views.
	  */
	 @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){			
			public void handleMessage(Message msg){
				switch (msg.what){
				case 1://设置活动
					DownloadPicUtils.noDefaultDownloadImage(guessing.getImgAddress(), title_iv);
					DownloadPicUtils.noDefaultDownloadImage(guessing.getLogoAddress(), team1Logo_civ);
					DownloadPicUtils.noDefaultDownloadImage(guessing.getToLogoAddress(), team2Logo_civ);
					state_tv.setText(guessing.getSummary());
					time_tv.setText(DateFormatUtils.getDateAndTime(guessing.getMatchDate()));
					name_tv.setText(guessing.getTitle());
					team1Name_tv.setText(guessing.getTeamName());
					team2Name_tv.setText(guessing.getToTeamName());
					break;
				// The button background switches to the disabled drawable for every state, but its
				// text changes only for states 0–4. Any other state keeps whatever text the button
				// already had.
				case 2://设置参与者的预测
					commit_btn.setBackgroundResource(R.drawable.guessscore_commit_btn_no);
					switch(userGuessing.getState()){
					case 0://未开奖
						commit_btn.setText("您预测的结果是 "+userGuessing.getAnswer());
						break;
					case 1://预测正确
						commit_btn.setText("预测结果正确");
						break;
					case 2://预测错误
						commit_btn.setText(userGuessing.getAnswer()+" 答案错误");
						break;
					case 3://预测正确，信息已提交
						commit_btn.setText("预测结果正确,信息已提交");
						break;
					case 4://已发放奖品
						commit_btn.setText("奖品已发放");
						break;
					}
					break;
				// An empty or missing usersNum shows 0. The scrolling list reads vsTvList, which
				// getParticipants fills before it posts this message.
				case 3:
					if (usersNum!=null&&!usersNum.isEmpty()) {
						participantsNum_tv.setText(usersNum);
					}else{
						participantsNum_tv.setText("0");
					}
					guessScore_vsTv.setList(vsTvList);
					guessScore_vsTv.updateUI();
					break;
				// Posted after the server accepts a guess. Setting userGuessingState to 1 means
				// later commit clicks show the tip instead of the dialog. The count shown is
				// usersNum plus one, computed locally rather than fetched again. dialogBg_rl stays
				// visible, so the wheel panel replaces the commit dialog inside the same overlay.
				case 4:
					userGuessingState=1;
					shareTitle="我参与了竞猜："+answer+"。好多礼品，就等你了！";
					
					commit_btn.setBackgroundResource(R.drawable.guessscore_commit_btn_no);
					commit_btn.setText("您预测的结果是 "+guessing.getTeamName()+score1+":"+score2+guessing.getToTeamName());
					int num=(usersNum!=null&&!usersNum.isEmpty())?Integer.parseInt(usersNum):0;
					participantsNum_tv.setText(String.valueOf(num+1));
					DownloadPicUtils.noDefaultDownloadImage(guessing.getPrizeAddress(), zhuanpan_iv);
					commitDialog_rl.setVisibility(View.GONE);
					
					panBg_rl.setVisibility(View.VISIBLE);
					luckyDraw=true;
					break;
				// Clearing luckyDraw stops the start button from requesting a second draw. The
				// runnable never ends by itself, so a second execute on the single-thread POOL
				// would only wait in its queue.
				case 5://开始动画
					flag=true;
					sleepTime=80;
					POOL.execute(runnable);
					
					//转盘开始
					Animation anim5=AnimationUtils.loadAnimation(GuessScoreActivity.this, R.anim.guessscore_zhuanpan);
					panPointer_rl.startAnimation(anim5);
					
					luckyDraw=false;
					break;
				// One wheel tick. Turn 1 adds 3° per tick while the delay drops 2 ms per tick,
				// from 80 to 12 after 34 ticks. Turns 2–3 add 3° at 12 ms. Turn 4 adds 3° while
				// the delay grows 1 ms per tick up to 30. Turn 5 adds 1° per tick at 17 ms until
				// angle equals godAngle.
				case 6:
					//===================动画=====================
					if(turnsNum==1){//第一圈加速
						angle=angle+3;
						if(sleepTime>12){
							sleepTime-=2;
						}
					}else if(turnsNum>1&&turnsNum<4){//第2-3圈
						angle=angle+3;
					}else if(turnsNum>3&&turnsNum<5){//第4圈
						angle=angle+3;
						if(sleepTime<30){
							sleepTime+=1;
						}
					}else if(turnsNum==5){//第5圈
						angle=angle+1;
					}else if(turnsNum>5){//停止
						flag=false;
					}
					// The rotation is drawn before the target check below, so the stopping angle
					// itself is shown.
					if(flag){
						zhuanpan_iv.setRotation(angle);
					}
					// Turns 1–4 step by 3°, so angle hits 360 exactly. Turn 5 steps by 1°, so any
					// godAngle from 1 to 360 is reached. If none matches, turn 5 wraps to turn 6
					// and the next tick clears flag with no result dialog. A prize name containing
					// 谢谢 counts as no win, and that dialog closes itself after 2 s.
					if((turnsNum==5)&&(angle==godAngle)){//第5圈 且等于目标位置
						flag=false;
						if(prize.getPrizeName().contains("谢谢")){
							loseDialog_rl.setVisibility(View.VISIBLE);
							closeLoseDialog();
						}else{
							DownloadPicUtils.getPrizePic(prize.getImgAddress(), winPrize_iv);
							winPrizeState_tv.setText("恭喜您抽中了:"+prize.getPrizeName()+",请确认已在个人中心完善手机号码,客服人员将与您联系.");
							panBg_rl.setVisibility(View.GONE);
							winningDialog_rl.setVisibility(View.VISIBLE);
						}
					}
					// At 360° the angle wraps to 0 and the turn count advances. Entering turn 5
					// fixes the delay at 17 ms for the slow final turn.
					if(angle==360){
						angle=0;
						turnsNum++;
						if(turnsNum==5){
							sleepTime=17;
						}
					}
					break;
				case 7://关闭转盘
					panBg_rl.setVisibility(View.GONE);
					loseDialog_rl.setVisibility(View.GONE);
					dialogBg_rl.setVisibility(View.GONE);
					break;
				case 8://关闭提示
					commit_rl.setVisibility(View.GONE);
					break;
				}
			}
	 };
	
	/**
	 * Set by GetGuessing on success. Sharing, committing and drawing all dereference it, so it
	 * must be loaded first.
	 */
	private TSingleGuessing guessing;//竞猜
	private TUserSingleGuessing userGuessing;/*参与*/
	private TDrawPrize prize;/*奖品*/
	private List<String> vsTvList;
	
	private final int RING=5;/*总转圈数*/
	/**
	 * Holds only the spin loop. Its single thread keeps one spin driver running at a time.
	 */
	private ExecutorService POOL=Executors.newSingleThreadExecutor();
	private int score1=0;/*比分1*/
	private int score2=0;/*比分2*/
	private boolean flag=false;/*转动标识*/
	private int sleepTime;/*睡眠时长*/
	/**
	 * True until the commit dialog's team logos and names are loaded once. After that, only the
	 * score text is refreshed.
	 */
	private boolean initDialog=true;
	private boolean luckyDraw=false;/*抽奖*/
	private TFind find;/*活动*/
	/**
	 * Taken from the launching intent, -1 if absent. The commit button compares it with find's
	 * start and end dates, so -1 always reads as not yet started.
	 */
	private long nowTime;/*当前时间*/
	private int angle=0;/*旋转角度*/
	/**
	 * Computed from the drawn prize's sort: 360 - ((sort-1)*45 + 22). Sort 1 gives 338 and sort 3
	 * gives 248.
	 */
	private int godAngle;/*对准角度*/
	private int turnsNum=1;/*已转圈数*/
	/**
	 * -1 until the event loads, then 0 for no guess yet or 1 once a guess exists. With -1 the
	 * commit button does nothing.
	 */
	private int userGuessingState=-1;/*用户竞猜状态*/
	private Toast mToast;/*Toast*/
	
	/**
	 * The intent must carry a find extra, because GetGuessing reads its id at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guessscore);
		
		Intent i=getIntent();
		find=(TFind)i.getSerializableExtra("find");
		nowTime=i.getLongExtra("nowTime", -1);
		
		initView();
		
		GetGuessing();
	}
	
	private void initView(){
		title_iv=(ImageView)findViewById(R.id.guessScore_title_iv);
		state_tv=(TextView)findViewById(R.id.guessScore_state_tv);
		time_tv=(TextView)findViewById(R.id.guessScore_time_tv);
		name_tv=(TextView)findViewById(R.id.guessScore_name_tv);
		team1Logo_civ=(CircleImageView)findViewById(R.id.guessScore_team1Logo_civ);
		team2Logo_civ=(CircleImageView)findViewById(R.id.guessScore_team2Logo_civ);
		team1Name_tv=(TextView)findViewById(R.id.guessScore_team1Name_tv);
		team2Name_tv=(TextView)findViewById(R.id.guessScore_team2Name_tv);
		participantsNum_tv=(TextView)findViewById(R.id.guessScore_participantsNum_tv);
		guessScore_vsTv=(VerticalScrollTextView)findViewById(R.id.guessScore_vsTv);
		
		commit_btn=(Button)findViewById(R.id.guessScore_commit_btn);
		score1_tv=(TextView)findViewById(R.id.guessScore_score1_tv);
		score2_tv=(TextView)findViewById(R.id.guessScore_score2_tv);
		
		findViewById(R.id.guessScore_add1_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_add2_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_minus1_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_minus2_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_back_iv).setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		
		parent=findViewById(R.id.guessScore_parent);
		mask=findViewById(R.id.guessScore_mask);
		findViewById(R.id.guessScore_share_iv).setOnClickListener(this);
		
		dialogBg_rl=(RelativeLayout)findViewById(R.id.guessScore_dialogBg_rl);
		commitDialog_rl=(RelativeLayout)findViewById(R.id.guessScore_commitDialog_rl);
		
		commitTeamLogo1_civ=(CircleImageView)findViewById(R.id.guessScore_commitTeamLogo1_civ);
		commitTeamLogo2_civ=(CircleImageView)findViewById(R.id.guessScore_commitTeamLogo2_civ);
		commitTeamName1_tv=(TextView)findViewById(R.id.guessScore_commitTeamName1_tv);
		commitTeamName2_tv=(TextView)findViewById(R.id.guessScore_commitTeamName2_tv);
		commitDialogScore_tv=(TextView)findViewById(R.id.guessScore_commitDialogScore_tv);
		findViewById(R.id.guessScore_commitDialogBack_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_commitDialogCommit_btn).setOnClickListener(this);
		
		panBg_rl=(RelativeLayout)findViewById(R.id.guessScore_panBg_rl);
		findViewById(R.id.guessScore_panClose_iv).setOnClickListener(this);
		
		zhuanpan_iv=(ImageView)findViewById(R.id.guessScore_zhuanpan_iv);
		
		panPointer_rl=(RelativeLayout)findViewById(R.id.guessScore_panPointer_rl);
		
		findViewById(R.id.guessScore_panStart_iv).setOnClickListener(this);
		
		dialogBg_rl.setOnClickListener(this);
		winningDialog_rl=(RelativeLayout)findViewById(R.id.guessScore_winningDialog_rl);
		loseDialog_rl=(RelativeLayout)findViewById(R.id.guessScore_loseDialog_rl);
		winPrize_iv=(ImageView)findViewById(R.id.guessScore_winPrize_iv);
		winPrizeState_tv=(TextView)findViewById(R.id.guessScore_winPrizeState_tv);
		
		commit_rl=(RelativeLayout)findViewById(R.id.guessScore_commit_rl);
		findViewById(R.id.guessScore_winOk_btn).setOnClickListener(this);
		
		// Keeps the title image at 0.48 of its width, so a 1000 px wide image gets 480 px of
		// height. The listener is never removed, so it runs on every layout pass.
		title_iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int width = title_iv.getWidth();
				int topHeight = (int)(width*0.48);
				LayoutParams params = title_iv.getLayoutParams();
				params.height=topHeight;
				title_iv.setLayoutParams(params);
			}
		});
	}
	
	/**
	 * Loads the event and this user's existing guess. A logged-out user sends an empty USERID.
	 * Only return code 0001 is handled; other codes or a null code show an error toast. guessing
	 * is assigned before getParticipants runs, because that call reads its id.
	 */
	private void GetGuessing(){
		AjaxParams params=new AjaxParams();
		params.put("FINDID", find.getFindId());
		if (WelcomeActivity.USER==null) {
			params.put("USERID","");
		}else{
			params.put("USERID",WelcomeActivity.USER.getUserId());
		}
		HttpUtils.http().post(UrlUtils.url("singleGuessing_getSingleGuessing"), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData = JSON.parseObject(t.toString(),ReturnData.class);
				if(returnData.getRETURN_CODE()!=null){
					if(returnData.getRETURN_CODE().equals("0001")){
						JSONObject jsonObject = JSONObject.parseObject(returnData.getDATA());
						guessing=JSON.parseObject(jsonObject.getString("singleGuessing"), TSingleGuessing.class);
						getParticipants();
						shareContent=find.getTitle()+"，猜对即有机会获得精美足球周边，还有大转盘等你转不停，还不快来参与。";
						String userGuessing_str=jsonObject.getString("userSingleGuessing");
						// A non-empty userSingleGuessing means the user has already guessed, so
						// the share title quotes their answer. Otherwise it names the two teams.
						if(userGuessing_str!=null&&!userGuessing_str.isEmpty()){
							userGuessing=JSON.parseObject(userGuessing_str,TUserSingleGuessing.class);
							userGuessingState=1;
							shareTitle="我参与了竞猜："+userGuessing.getAnswer()+"。好多礼品，就等你了！";
							handler.sendEmptyMessage(2);
						}else{
							userGuessingState=0;
							shareTitle="比分竞猜："+guessing.getTeamName()+"VS"+guessing.getToTeamName()+"。好多礼品，就等你了！";
						}
						handler.sendEmptyMessage(1);
					}else{
						mToast=ToastUtil.ToastActivity(mToast, "出现错误,请稍后重试..", GuessScoreActivity.this);
						System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
					}
				}else{
					mToast=ToastUtil.ToastActivity(mToast, "出现错误,请稍后重试..", GuessScoreActivity.this);
					System.out.println("RETURN_CODE() == null" );
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mToast=ToastUtil.ToastActivity(mToast, "网络出现问题,请稍后重试..", GuessScoreActivity.this);
				System.out.println("errorNo:" +errorNo);
			}
		});
	}
	
	/**
	 * Fetches only the first page of guesses and the total count for the scrolling ticker. An
	 * empty or missing list posts no message, so the count and ticker keep their layout values.
	 */
	private void getParticipants(){
		AjaxParams params=new AjaxParams();
		params.put("SINGLEGUESSINGID", guessing.getSingleGuessingId());
		params.put("PAGENO", "1");
		
		HttpUtils.http().post(UrlUtils.url("singleGuessing_getUserSingleGuessings"), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData = JSON.parseObject(t.toString(),ReturnData.class);
				if(returnData.getRETURN_CODE()!=null){
					if(returnData.getRETURN_CODE().equals("0001")){
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(returnData.getDATA());
						usersNum=jsonObject.getString("usersNum");
						List<TUserSingleGuessing> userGuessingList=JSON.parseArray(jsonObject.getString("userSingleGuessings"), TUserSingleGuessing.class);
						if(userGuessingList!=null&&!userGuessingList.isEmpty()){
							vsTvList=new ArrayList<String>();
							for (int i = 0; i < userGuessingList.size(); i++) {
								TUserSingleGuessing userGuessing=userGuessingList.get(i);
								String userName=userGuessing.getAppName();
								// Names over 18 characters become the first 15 plus "...". A
								// 20-character name therefore shows as 18 characters.
								if(userName.length()>18){
									userName=userName.substring(0, 15)+"...";
								}
								vsTvList.add(userName+" ："+userGuessing.getAnswer()+"  "+DateFormatUtils.getDateAndTime(userGuessing.getRegisterDate()));
							}
							handler.sendEmptyMessage(3);
						}
					}else{
						System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
					}
				}else{
					System.out.println("RETURN_CODE() == null" );
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("errorNo:" +errorNo);
			}
		});
	}
	
	/*比分竞猜*/
	private void guess(){
		AjaxParams params=new AjaxParams();
		params.put("FINDID", find.getFindId());
		params.put("SINGLEGUESSINGID", guessing.getSingleGuessingId());
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("ANSWER", answer);
		params.put("APPNAME", WelcomeActivity.USER.getName());
		
		HttpUtils.http().post(UrlUtils.url("singleGuessing_setUserSingleGuessing"), params, new AjaxCallBack<Object>() {
			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData = JSON.parseObject(t.toString(),ReturnData.class);
				dialog.dismiss();
				if(returnData.getRETURN_CODE()!=null){
					switch (returnData.getRETURN_CODE()) {
					case "0001":
						handler.sendEmptyMessage(4);
						break;
					case "0036":
						mToast=ToastUtil.ToastActivity(mToast, "奖品出错", GuessScoreActivity.this);
						break;
					default:
						mToast=ToastUtil.ToastActivity(mToast, "提交失败,请稍后重试..", GuessScoreActivity.this);
						System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
						break;
					}
				}else{
					mToast=ToastUtil.ToastActivity(mToast, "提交失败,请稍后重试..", GuessScoreActivity.this);
					System.out.println("RETURN_CODE() == null" );
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				mToast=ToastUtil.ToastActivity(mToast, "网络出现问题,请稍后重试..", GuessScoreActivity.this);
				System.out.println("errorNo:" +errorNo);
			}
		});
		
	}
	
	/*抽奖*/
	private void LuckyDraw(){
		AjaxParams params=new AjaxParams();
		
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("NUMBER", guessing.getSingleGuessingId());
		params.put("TYPE", "0");
		params.put("FINDID", find.getFindId());
		
		HttpUtils.http().post(UrlUtils.url("drawPrize_luckDraw"), params, new AjaxCallBack<Object>() {
			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData = JSON.parseObject(t.toString(),ReturnData.class);
				dialog.dismiss();
				if(returnData.getRETURN_CODE()!=null){
					if(returnData.getRETURN_CODE().equals("0001")){
						prize=JSON.parseObject(returnData.getDATA(), TDrawPrize.class);
						System.out.println(returnData.getDATA());
						godAngle=360-((prize.getSort()-1)*45+22);
						handler.sendEmptyMessage(5);
					}else{
						mToast=ToastUtil.ToastActivity(mToast, "抽奖失败,请稍后重试..", GuessScoreActivity.this);
						System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
					}
				}else{
					mToast=ToastUtil.ToastActivity(mToast, "抽奖失败,请稍后重试..", GuessScoreActivity.this);
					System.out.println("RETURN_CODE() == null" );
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				mToast=ToastUtil.ToastActivity(mToast, "网络出现问题,请稍后重试..", GuessScoreActivity.this);
				System.out.println("errorNo:" +errorNo);
			}
		});
	}
	
	/**
	 * Built once; later share clicks show the same window again. Dismissing it hides the grey mask
	 * that onClick showed. Each target gets the share title and content, the event image URL and
	 * the event page URL. Weibo instead receives the content and the page URL joined into one
	 * text.
	 */
	private void ShowPopupWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share, null);
  
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
         
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
          
        popupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);  
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {  
                mask.setVisibility(View.GONE);
            }  
        });
        
        popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
        
        popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.weixin2(GuessScoreActivity.this,shareTitle,shareContent,UrlUtils.url("getImage")+guessing.getImgAddress(),UrlUtils.url("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
       
       popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.pengyouquan2(GuessScoreActivity.this,shareTitle,shareContent,UrlUtils.url("getImage")+guessing.getImgAddress(),UrlUtils.url("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
       popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 SkzqShareTool.weibo(GuessScoreActivity.this,shareContent+UrlUtils.url("jsp_singleGuessing")+guessing.getSingleGuessingId(), UrlUtils.url("getImage")+guessing.getImgAddress());
			}
		});
       popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.qq2(GuessScoreActivity.this,shareTitle,shareContent,UrlUtils.url("getImage")+guessing.getImgAddress(),UrlUtils.url("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
       popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.kongjian2(GuessScoreActivity.this,shareTitle,shareContent,UrlUtils.url("getImage")+guessing.getImgAddress(),UrlUtils.url("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
	}
	
	/**
	 * After 2 s a Timer thread posts message 7, which hides the wheel and the loss dialog together
	 * with the overlay.
	 */
	private void closeLoseDialog(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(7);
			}
		}, 2000);
	}
	
	/**
	 * After 2 s a Timer thread posts message 8 to hide the already-guessed tip.
	 */
	private void closeTipsDialog(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(8);
			}
		}, 2000);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Each score stays within 0–99. Clicks past either end are ignored.
		case R.id.guessScore_add1_btn:
			if(score1<99){
				score1++;
				score1_tv.setText(String.valueOf(score1));
			}
			break;
		case R.id.guessScore_minus1_btn:
			if(score1>0){
				score1--;
				score1_tv.setText(String.valueOf(score1));
			}
			break;
		case R.id.guessScore_add2_btn:
			if(score2<99){
				score2++;
				score2_tv.setText(String.valueOf(score2));
			}
			break;
		case R.id.guessScore_minus2_btn:
			if(score2>0){
				score2--;
				score2_tv.setText(String.valueOf(score2));
			}
			break;
		case R.id.guessScore_back_iv:
			this.finish();
			break;
		case R.id.guessScore_share_iv:
			if(guessing!=null){
				if(popupWindow==null){
					ShowPopupWindow();
				}else{
					popupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);  
				}
				mask.setVisibility(View.VISIBLE); 
			}
			break;
		// Checks run in order: logged in, event loaded, nowTime inside the event's date range,
		// then userGuessingState. State 0 opens the confirm dialog with the current score. State 1
		// shows the tip once, until its timer hides it.
		case R.id.guessScore_commit_btn:
			if (WelcomeActivity.USER!=null) {
				if(guessing!=null){
					if (nowTime<find.getStartDate().getTime()) {
						mToast=ToastUtil.ToastActivity(mToast, "活动未开始,请耐心等待", this);
					}else if(nowTime>find.getEndDate().getTime()){
						mToast=ToastUtil.ToastActivity(mToast, "活动已结束", this);
					}else{
						if(userGuessingState==0){
							if(initDialog){
								DownloadPicUtils.noDefaultDownloadImage(guessing.getLogoAddress(), commitTeamLogo1_civ);
								DownloadPicUtils.noDefaultDownloadImage(guessing.getToLogoAddress(), commitTeamLogo2_civ);
								commitTeamName1_tv.setText(guessing.getTeamName());
								commitTeamName2_tv.setText(guessing.getToTeamName());
								initDialog=false;
							}
							commitDialogScore_tv.setText(score1+" : "+score2);
							
							commitDialog_rl.setVisibility(View.VISIBLE);
							
							dialogBg_rl.setVisibility(View.VISIBLE);
						}else if(userGuessingState==1){
							if(commit_rl.getVisibility()==View.GONE){
								commit_rl.setVisibility(View.VISIBLE);
								closeTipsDialog();
							}
						}
					}
				}
			}else{
				mToast=ToastUtil.ToastActivity(mToast, "请返回登录", this);
			}
			break;
		case R.id.guessScore_commitDialogBack_btn:
			commitDialog_rl.setVisibility(View.GONE);
			dialogBg_rl.setVisibility(View.GONE);
			break;
		case R.id.guessScore_commitDialogCommit_btn:
			dialog=new LoadingDialog(this);
			// The answer joins the team names and scores, so teams A and B with 2 and 1 give
			// A2:1B. This same string is shown on the button after success.
			answer=guessing.getTeamName()+score1+":"+score2+guessing.getToTeamName();
			guess();
			break;
		case R.id.guessScore_panClose_iv:
			panBg_rl.setVisibility(View.GONE);
			dialogBg_rl.setVisibility(View.GONE);
			break;
		// Works only after a successful guess and only once per guess, because message 5 clears
		// luckyDraw.
		case R.id.guessScore_panStart_iv:
			if(luckyDraw){//可以抽奖
				dialog=new LoadingDialog(this);
				LuckyDraw();
			}
			break;
		case R.id.guessScore_winOk_btn:
			winningDialog_rl.setVisibility(View.GONE);
			loseDialog_rl.setVisibility(View.GONE);
			dialogBg_rl.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(dialogBg_rl.getVisibility()==View.VISIBLE){
				commitDialog_rl.setVisibility(View.GONE);
				panBg_rl.setVisibility(View.GONE);
				winningDialog_rl.setVisibility(View.GONE);
				loseDialog_rl.setVisibility(View.GONE);
				dialogBg_rl.setVisibility(View.GONE);
			}else{
				this.finish();
			}
		}
		return false;
	}
	
	@Override  
	public void onResume() {  
		super.onResume();  
		MobclickAgent.onPageStart("单次竞猜");  
		MobclickAgent.onResume(this); 
	}  
	@Override  
	public void onPause() {  
		super.onPause();
		MobclickAgent.onPageEnd("单次竞猜");  
		MobclickAgent.onPause(this);  
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag=false;
		POOL.shutdownNow();
	}
}
