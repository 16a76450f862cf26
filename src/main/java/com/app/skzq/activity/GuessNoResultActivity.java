/*
 * Shows a user's submitted answers to a guessing questionnaire, plus who else took part and a
 * share menu. onCreate reads the answer string, question string, guessing id and TGuessing object
 * from the launching Intent, then initView requests the participant list as task 1 and splits both
 * strings on "|" so that question i pairs with answer i. updateUI fills the participant count and
 * an avatar grid. QuestionAdapter gives each question row its own OptionAdapter built from that
 * answer's "#"-separated parts. The share popup is built on first use and reused, and maskV is
 * shown with it and hidden on dismiss.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.bean.TUserGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 我的答案
 *
 */
@SuppressLint("InflateParams")
public class GuessNoResultActivity extends CommonActivity implements View.OnClickListener {
	/**用户头像*/
	private NoScrollGridView head_NsGrid;
	/**参与人数*/
	private TextView participation_tv;
	/**用户头像数据*/
	private List<TUserGuessing> userHead_list;
	/**我的答案*/
	private String mResult;
	/**问卷问题*/
	private String question;
	/**问卷问题*/
	private String[] questionSplit;
	/**我的答案*/
	private String[] myResultSplit;
	/**竞猜id*/
	private String guessingid;
	/**竞猜实体类*/
	private TGuessing guess;
	/**遮罩*/
	private View maskV;
	/**父视图*/
	private View parentV;
	/**popupWindow*/
	private PopupWindow popupWindow;
	protected void onCreate(Bundle savedInstanceState) {
		//设置有标题的contentView
		setContentView(R.layout.activity_guessnoresult);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// mResult and question must be non-null, because initView splits both; guess must be
		// non-null before any share option is tapped.
		mResult = intent.getStringExtra("mResult");
		question = intent.getStringExtra("question");
		guessingid = intent.getStringExtra("guessingid");
		guess = (TGuessing) intent.getSerializableExtra("guess");
		
		initView();
	}
	private void initView() {
		//顶部标题
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("答题内容");
		
		
		//初始化控件
		NoScrollListView nsList = (NoScrollListView) findViewById(R.id.guessNoResult_nsList);
		head_NsGrid = (NoScrollGridView) findViewById(R.id.guessNoResult_head_nsGrid);
		participation_tv = (TextView) findViewById(R.id.guessNoResult_participation_tv);
		maskV = findViewById(R.id.guessNoResult_maskV);
		parentV = findViewById(R.id.guessNoResult_parentV);
		
		//监听
		findViewById(R.id.guessNoResult_share_btn).setOnClickListener(this);
		
		//联网获取用户头像数据
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Only page "1" is requested, so the grid can show no more participants than that first
		// page returns.
		hashMap.put("GUESSINGID", guessingid);
		hashMap.put("PAGENO", "1");
		// Task id 1 is the value that updateUI and updateUINoData switch on to recognise this
		// request.
		getData(this, UrlUtils.url("guessing_getUserGuessings"), hashMap, 1, false);
		
		// split takes a regex, so "|" must be escaped; for example "Q1#a#b|Q2#c" gives ["Q1#a#b",
		// "Q2#c"]. myResultSplit needs at least as many entries as questionSplit, since
		// QuestionAdapter reads both at the same position.
		questionSplit = question.split("\\|");
		myResultSplit = mResult.split("\\|");

		// The adapter is set only after both arrays exist, because its getCount and rows read
		// them.
		nsList.setAdapter(new QuestionAdapter());
	}
	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);

		// The response is parsed once, before the switch, whatever the task id.
		ReturnData returnData = JSON.parseObject(result, ReturnData.class);
		
		switch (whichtask) {
		case 1:
			switch(returnData.getRETURN_CODE()) {
			// On "0001", DATA is read as a JSON object holding "usersNum" and "userGuessings"; any
			// other code falls through to the print below.
			case "0001":
				JSONObject jsObj = JSON.parseObject(returnData.getDATA());
				//参与人数
				String usersNum = jsObj.getString("usersNum");
				participation_tv.setText("已有"+usersNum+"人参与");
				//用户数据
				userHead_list = JSON.parseArray(jsObj.getString("userGuessings"), TUserGuessing.class);
				// With a null or empty list the count text is still set, but the grid gets no
				// adapter and stays empty.
				if(userHead_list==null || userHead_list.isEmpty()) return;
				
				head_NsGrid.setAdapter(new HeadAdapter());
				return;
			}
			System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
			break;
		}
	}
	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		
		switch (whichtask) {
		case 1:
			System.out.println("---e---");
			break;
		}
	}
	//监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guessNoResult_share_btn:
			// The first tap builds and shows the popup; later taps show the same instance again.
			if (popupWindow==null) {
				ShowPopupWindow();
			} else {
				popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			}
			// The mask is made visible on every tap, and only the popup's dismiss listener hides
			// it again.
			maskV.setVisibility(View.VISIBLE);
			break;
		}
	}
	private void ShowPopupWindow() {
		 //实例化
		LayoutInflater inflater = LayoutInflater.from(this);
		//引入窗口布局
		View popupView = inflater.inflate(R.layout.popupwindow_share, null);
		
	    // The popup spans the full width, and its height follows the share layout's content.
	    popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    //获取焦点
		popupWindow.setFocusable(true);
		//点击外部关闭
		popupWindow.setOutsideTouchable(true);
		 // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置窗口显示位置
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		//监听窗口点击外部还有dismiss的时候
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});
		
		//取消
		popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		//各种分享
		//微信
		popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share link is the guessing_getGuessingWithHtml URL with this guess's id as
				// the GUESSINGID query parameter; the title and summary go alongside it.
				SkzqShareTool.weixin2(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "", UrlUtils.url("guessing_getGuessingWithHtml")+"?GUESSINGID="+guess.getGuessingId());
			}
		});
		//朋友圈
		popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.pengyouquan2(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "", UrlUtils.url("guessing_getGuessingWithHtml")+"?GUESSINGID="+guess.getGuessingId());
			}
		});
		//微博
		popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo gets a single text made by appending the link directly to the title, with
				// no separator.
				SkzqShareTool.weibo(GuessNoResultActivity.this, guess.getTitle()+UrlUtils.url("guessing_getGuessingWithHtml")+"?GUESSINGID="+guess.getGuessingId(), "");
			}
		});
		//qq
		popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.qq2(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "", UrlUtils.url("guessing_getGuessingWithHtml")+"?GUESSINGID="+guess.getGuessingId());
			}
		});
		//空间
		popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkzqShareTool.kongjian2(GuessNoResultActivity.this, guess.getTitle(), guess.getSummary(), "", UrlUtils.url("guessing_getGuessingWithHtml")+"?GUESSINGID="+guess.getGuessingId());
			}
		});
	}

	//适配器
	private class HeadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count;
			// The grid is capped at 35 cells: 50 users gives 35, 34 users gives 34. With 35 or
			// more users, cell 34 shows the "more" icon instead of an avatar.
			if(userHead_list.size()>34) {
				count = 35;
			} else {
				count = userHead_list.size();
			}
			return count;
		}
		@Override
		public Object getItem(int position) {return null;}
		@Override
		public long getItemId(int position) {return 0;}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null) {
				convertView = LayoutInflater.from(GuessNoResultActivity.this).inflate(R.layout.item_guessresult_head, null);
				viewHolder = new ViewHolder(convertView);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.initView(position);
			return convertView;
		}
		
		private class ViewHolder {
			private CircleImageView head_circleImage;
			public ViewHolder(View convertView) {
				head_circleImage = (CircleImageView) convertView.findViewById(R.id.guessMatchHead_head_circleImage);
			}
			private void initView(int position) {
				// Positions 0 to 33 load that user's avatar; position 34, which exists only when
				// the cap applies, shows the "more" drawable.
				if(position<34) {
					DownloadPicUtils.matchDownloadImage(userHead_list.get(position).getImgAddress(), head_circleImage);
				} else {
					head_circleImage.setImageResource(R.drawable.guessnoresult_more);
				}
			}
		}
	}
	private class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questionSplit.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null) {
				convertView = LayoutInflater.from(GuessNoResultActivity.this).inflate(R.layout.item_guessnoresult, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}
		private class ViewHolder {
			private TextView question_text;
			private NoScrollListView option_nsList;
			public ViewHolder(View convertView) {
				question_text = (TextView) convertView.findViewById(R.id.itemGuessNoResult_question_text);
				option_nsList = (NoScrollListView) convertView.findViewById(R.id.itemGuessNoResult_option_nsList);
			}
			private void initView(int position) {
				// The question text is the part before the first "#", so "Q1#a#b" shows "Q1".
				question_text.setText(questionSplit[position].split("#")[0]);
				// The answer at the same index is split on "#", and each piece becomes one option
				// row; for example "a#c" gives two rows.
				String[] option = myResultSplit[position].split("#");
				// A new OptionAdapter is created on every bind, so a recycled row never keeps the
				// previous question's options.
				option_nsList.setAdapter(new OptionAdapter(option));
			}
		}
	}
	private class OptionAdapter extends BaseAdapter {
		/**
		 * The options shown for one question; getCount and each row read this array directly.
		 */
		private String[] option;
		public OptionAdapter(String[] option) {
			this.option = option;
		}
		@Override
		public int getCount() {
			return option.length;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null) {
				convertView = LayoutInflater.from(GuessNoResultActivity.this).inflate(R.layout.item_guessnoresult_option, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}
		private class ViewHolder {
			private TextView option_text;
			public ViewHolder(View convertView) {
				option_text = (TextView) convertView.findViewById(R.id.itemGuessNoResultOption_text);
			}
			private void initView(int position) {
				option_text.setText(option[position]);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed here must match the one in onPause so that the analytics library
		// pairs start and end.
		MobclickAgent.onPageStart("竞猜-我的答案"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("竞猜-我的答案");
		MobclickAgent.onPause(this);
	}
}
