/*
 * Shows the outcome of a finished guessing round. It takes a TGuessing (questions and correct
 * answers), a TUserGuessing (the user's answers and prize state) and a prize-pool string from the
 * launching Intent. initView fills the prize texts from the user's state and parses the '|' and
 * '#' delimited strings into three parallel lists. A QuestionAdapter shows each question, and each
 * question row gets its own OptionAdapter grid that marks the user's picks and the correct
 * options. The button either opens AddInfoActivity with data that depends on the state, or opens a
 * share popup that is built once and reused.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.MyGuessQuestion;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.bean.TUserGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GuessResultActivity extends CommonActivity implements OnClickListener {
	//答题详情
	private String question_str,answer_str,mResult_str;
	/**
	 * One entry per question, in question order. rightResult and myResult hold one flag list per
	 * question at the same index, so all three lists must stay aligned.
	 */
	private List<MyGuessQuestion> mgq_list;
	/**
	 * Each inner list has one flag per option: 0 means the option is marked (correct, or picked by
	 * the user) and -1 means it is not.
	 */
	private List<List<Integer>> rightResult,myResult;
	private int uncheckTextColor;
	private Button putWinInfo_btn;//填写中奖信息
	private NoScrollListView nsList;
	private TGuessing guessing;
	private TUserGuessing uGuessing;
	private String money;
	private LoadingDialog dialog;
	/**
	 * Static reference set in onCreate, so other code can reach the current instance of this
	 * screen.
	 */
	public static GuessResultActivity instance;
	private PopupWindow popupWindow;
	private View maskV;
	private View parentV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guessresult);
		// The layout is set before super.onCreate, and initView then uses commonTitle_bg_relative
		// and commonTitle_title_tv inherited from CommonActivity.
		super.onCreate(savedInstanceState);
		instance = this;
		
		dialog = new LoadingDialog(this);
		// Both extras are dereferenced in initView without null checks, so the caller must always
		// supply them.
		guessing = (TGuessing)getIntent().getSerializableExtra("guessing");
		uGuessing = (TUserGuessing)getIntent().getSerializableExtra("uGuessing");
		money = getIntent().getStringExtra("money");
		
		initView();
	}
	
	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("答题结果");
		
		putWinInfo_btn = (Button)findViewById(R.id.guessResult_putWinInfo_btn);
		nsList = (NoScrollListView)findViewById(R.id.guessResult_nsList);
		
		TextView totalBonus_text = (TextView)findViewById(R.id.guessResult_totalBonus_text);
		TextView myBonus_text = (TextView)findViewById(R.id.guessResult_myBonus_text);
		TextView winNum_tv = (TextView) findViewById(R.id.guessResult_winNum_tv);
		
		maskV = findViewById(R.id.guessResult_maskV);
		parentV = findViewById(R.id.guessResult_parentV);
		findViewById(R.id.guessResult_share_btn).setOnClickListener(this);
		
		//prizeNum
		//中奖人数
		winNum_tv.setText("共有"+guessing.getPrizeNum()+"人预测成功");
		
		// Pattern "0" prints the prize with no decimals, for example 12.6 becomes "13".
		DecimalFormat df = new DecimalFormat("0");
		// State 1 is a winner with no info filled in, 2 is no prize, 3 is a winner who filled in
		// info, and 4 is a prize already sent. Only the winning states make the button visible
		// with their own label, and any other state leaves the texts as the layout sets them.
		switch(uGuessing.getState()){
		case 1://中奖 未填写
			totalBonus_text.setText("您将与大家共享 "+money +" 元");
			myBonus_text.setText("本次您可获得"+df.format(uGuessing.getPrizeMoney())+"元");
			putWinInfo_btn.setText("填写中奖信息");
			putWinInfo_btn.setVisibility(View.VISIBLE);
			break;
		case 2://未中奖
			totalBonus_text.setText("中奖用户将共享 "+money +" 元");
			myBonus_text.setText("很遗憾，您未中奖！");
			break;
		case 3://中奖 已填写
			totalBonus_text.setText("您将与大家共享 "+money +" 元");
			myBonus_text.setText("本次您可获得"+df.format(uGuessing.getPrizeMoney())+"元");
			putWinInfo_btn.setText("查看中奖信息");
			putWinInfo_btn.setVisibility(View.VISIBLE);
			break;
		case 4:
			totalBonus_text.setText("您将与大家共享 "+money +" 元");
			myBonus_text.setText("本次您可获得"+df.format(uGuessing.getPrizeMoney())+"元");
			putWinInfo_btn.setText("奖品已发放 注意查收");
			putWinInfo_btn.setVisibility(View.VISIBLE);
			break;
		}
		
		
		
		question_str = guessing.getContent();
		answer_str = guessing.getAnswer();
		mResult_str = uGuessing.getAnswer();
		
		// Questions are separated by '|'. rAnswers and mAnswers are indexed by the same i, so each
		// must have at least as many segments as questions, or the loop throws
		// ArrayIndexOutOfBoundsException.
		String[] questions = question_str.split("\\|");
		String[] rAnswers = answer_str.split("\\|");
		String[] mAnswers = mResult_str.split("\\|");
		mgq_list = new ArrayList<MyGuessQuestion>();
		rightResult = new ArrayList<List<Integer>>();
		myResult = new ArrayList<List<Integer>>();
		for(int i = 0;i<questions.length;i++){
			// Inside a question, element 0 is the title and elements 1 up to length-2 are options.
			// The last '#' segment is never shown.
			String[] questionArray = questions[i].split("#");
			String[] ranswerArray = rAnswers[i].split("#");
			String[] manswerArray = mAnswers[i].split("#");
			MyGuessQuestion m = new MyGuessQuestion();
			m.setTitle(questionArray[0]);
			
			ArrayList<String> myGuessQuestion_list = new ArrayList<String>();
			List<Integer> rightResult_list = new ArrayList<Integer>();
			List<Integer> myResult_list = new ArrayList<Integer>();
			
			// k and l walk through the correct and chosen answers in order, and each only moves
			// forward when the current option matches. For question "T#A#B#C#x" with answers "B"
			// and picks "A#C", the right flags are [-1,0,-1] and my flags are [0,-1,0]. An answer
			// listed out of option order stops later answers from matching.
			int k = 0;
			int l = 0;
			for(int j = 1;j<questionArray.length - 1;j++){
				boolean rightFlag = false;
				boolean myFlag = false;
				String content = questionArray[j];
				myGuessQuestion_list.add(content);
				if(k<ranswerArray.length){
					if(content.equals(ranswerArray[k])){
						rightFlag = true;
						k++;
					}
				}
				
				if(l<manswerArray.length){
					if(content.equals(manswerArray[l])){
						myFlag = true;
						l++;
					}
				}
				
				if(rightFlag)
					rightResult_list.add(0);
				else
					rightResult_list.add(-1);
				
				if(myFlag)
					myResult_list.add(0);
				else
					myResult_list.add(-1);
			}
			m.setOptions(myGuessQuestion_list);
			mgq_list.add(m);
			rightResult.add(rightResult_list);
			myResult.add(myResult_list);
		}
		
		// Read once here and used by every OptionAdapter row for options the user did not pick.
		uncheckTextColor = getResources().getColor(R.color.text_dark_grey);
		
		nsList.setAdapter(new QuestionAdapter());
		putWinInfo_btn.setOnClickListener(this);
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guessResult_putWinInfo_btn:
			// REORDER_TO_FRONT brings an AddInfoActivity that is already in the task to the front
			// instead of stacking a new one. flag 3 tells that screen which mode it is in.
			Intent intentAddInfo = new Intent(GuessResultActivity.this, AddInfoActivity.class);
			intentAddInfo.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentAddInfo.putExtra("flag", 3);
			// State 1 sends only the user-guessing id so that info can be entered. States 3 and 4
			// send the stored tel, name and alipay values for display. State 2 opens nothing.
			switch(uGuessing.getState()){
			case 1://中奖 未填写
                intentAddInfo.putExtra("uGuessId",uGuessing.getUserGuessingId());
	            startActivity(intentAddInfo);
				break;
			case 2://未中奖
				break;
			case 3://中奖 tel不为空
			case 4:
				intentAddInfo.putExtra("tel", uGuessing.getTel());
				intentAddInfo.putExtra("name", uGuessing.getUserName());
				intentAddInfo.putExtra("alipay", uGuessing.getAliPly());
				startActivity(intentAddInfo);
				break;
			}
			break;

		case R.id.guessResult_share_btn:
			// The popup is built and shown on the first tap only, and later taps reshow the same
			// window. The mask is shown on every tap and hidden again by the dismiss listener.
			if(popupWindow == null){
				ShowPopupWindow();
			}else{
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void ShowPopupWindow(){
		View popupView = LayoutInflater.from(GuessResultActivity.this).inflate(R.layout.popupwindow_share, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key dismiss the
		// window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener(){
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
		// Each share target gets the same link: the "guessing_getEndGuessingWithHtml" URL with
		// this round's GUESSINGID appended. Weibo instead receives the title and the link joined
		// into one text.
		popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SkzqShareTool.weixin2(GuessResultActivity.this,guessing.getTitle(),guessing.getSummary(), "",
								UrlUtils.url("guessing_getEndGuessingWithHtml")+"?GUESSINGID="+guessing.getGuessingId());
					}
		});
		popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SkzqShareTool.pengyouquan2(GuessResultActivity.this,guessing.getTitle(), guessing.getSummary(),"",
								UrlUtils.url("guessing_getEndGuessingWithHtml")+"?GUESSINGID="+guessing.getGuessingId());
					}
		});
		popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SkzqShareTool.weibo(GuessResultActivity.this, guessing.getTitle()+UrlUtils.url("guessing_getEndGuessingWithHtml")+"?GUESSINGID="+guessing.getGuessingId(),"");
					}
		});
		popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SkzqShareTool.qq2(GuessResultActivity.this,guessing.getTitle(), guessing.getSummary(),"",
								UrlUtils.url("guessing_getEndGuessingWithHtml")+"?GUESSINGID="+guessing.getGuessingId());
					}
		});
		popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SkzqShareTool.kongjian2(GuessResultActivity.this,guessing.getTitle(), guessing.getSummary(),"",
								UrlUtils.url("guessing_getEndGuessingWithHtml")+"?GUESSINGID="+guessing.getGuessingId());
					}
		});
	}

	/**
	 * One row per question. getItem and getItemId return placeholders because rows are looked up
	 * only by position.
	 */
	private class QuestionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mgq_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the tag holder, so only initView runs on scroll.
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(GuessResultActivity.this).inflate(R.layout.item_guessmatch_question, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}
		
		private class ViewHolder{
			
			private TextView questionNum_text;
			private TextView title_text;
			private NoScrollGridView nsGrid;
			
			public ViewHolder(View convertView){
				questionNum_text = (TextView)convertView.findViewById(R.id.guessStart_questionNum_text);
				title_text = (TextView)convertView.findViewById(R.id.itemGuessMatchQuestion_title_text);
				nsGrid = (NoScrollGridView)convertView.findViewById(R.id.itemGuessMatchQuestion_nsGrid);
			}
			
			private void initView(int position){
				MyGuessQuestion mgq = mgq_list.get(position);				
				questionNum_text.setText(Integer.toString(position+1));
				title_text.setText(mgq.getTitle());
				// A new OptionAdapter is built on every bind, and it is given the flag lists at
				// the same position as the question.
				nsGrid.setAdapter(new OptionAdapter(mgq.getOptions(),rightResult.get(position),myResult.get(position)));
			}
		}
		
	}
	
	/**
	 * Fills one question's option grid. All three lists come from the same question in initView,
	 * so they have the same length and indexes.
	 */
	private class OptionAdapter extends BaseAdapter{
		
		private List<String> options_list;
		private List<Integer> rightResult_list;
		private List<Integer> myResult_list;
		
		public OptionAdapter(List<String> options_list,List<Integer> rightResult_list,List<Integer> myResult_list){
			this.options_list = options_list;
			this.rightResult_list = rightResult_list;
			this.myResult_list = myResult_list;
		}

		@Override
		public int getCount() {
			return options_list.size();
		}

		@Override
		public Object getItem(int position) {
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
			if(convertView == null){
				convertView = LayoutInflater.from(GuessResultActivity.this).inflate(R.layout.item_guessmatch_questionoption, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{		
				holder = (ViewHolder)convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}
		
		private class ViewHolder{
			
			private RelativeLayout questionOptinon_relative;
			private ImageView right_image;
			private TextView questionOptinon_text;
			
			public ViewHolder(View convertView){
				questionOptinon_relative = (RelativeLayout)convertView.findViewById(R.id.itemGuessMatch_questionOptinon_relative);
				right_image = (ImageView)convertView.findViewById(R.id.itemGuessMatchQuestionOption_right_image);
				questionOptinon_text = (TextView)convertView.findViewById(R.id.itemGuessMatch_questionOptinon_text);			
			}
			
			
			private void initView(int position){				
				questionOptinon_text.setText(options_list.get(position));
				// The user's pick only decides the filled background and the white text. Whether
				// the option is correct is shown separately by right_image, so a correct pick
				// shows both.
				if(myResult_list.get(position) == -1){
					questionOptinon_relative.setBackgroundResource(R.drawable.bg_questionoptions_uncheck);
					questionOptinon_text.setTextColor(uncheckTextColor);		
				}else{
					questionOptinon_relative.setBackgroundResource(R.drawable.bg_questionoptions_selected);
					questionOptinon_text.setTextColor(ColorUtils.WHITE);
				}
				if(rightResult_list.get(position) == 0){
					right_image.setVisibility(View.VISIBLE);
				}else{
					right_image.setVisibility(View.GONE);
				}
				
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The page name passed to onPageStart must match the one in onPageEnd in onPause so the
		// analytics library pairs them as one page visit.
		MobclickAgent.onPageStart("竞猜-正确答案");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Closes the page visit opened in onResume, then ends the session timing for this
		// activity.
		MobclickAgent.onPageEnd("竞猜-正确答案");
		MobclickAgent.onPause(this);
	}
}
