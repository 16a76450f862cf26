/*
 * Shows the live tab of a match detail screen: it fetches the match once as task 1, and for
 * matches in state 1, or in state 0 with a start under five minutes ago, a daemon Timer re-fetches
 * it as task 2. updateUI takes those results and fills in the highlights link, the pipe-separated
 * live text list and the broadcast channels. Scores and channels are handed to the host activity
 * through UpdateScoreListener. The live button opens a bottom popup that lists channel names from
 * liveChannel and opens the URL at the same index in liveUrl. The timer is cancelled in onDestroy.
 */
package com.app.skzq.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.adapter.MatchDetailLiveAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TMatch;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.PxUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MatchDetailLiveFragment extends CommonFragment{

	private View rootView;
	private RelativeLayout failure_rl;
	private ImageView failureIcon_iv;
	private TextView failureState_tv;
	private ImageView failureBtn_iv;
	private LinearLayout highlights_ll;
	private TextView highlightsTitle_tv;
	private TextView highlightsTime_tv;
	private RelativeLayout live_rl;
	private ListView live_nsLv;
	private Timer timer;
	/**
	 * One TimerTask instance, so it can be scheduled only once; it runs on the Timer's thread and
	 * repeats the request with the map built in onCreateView, tagged 2 so updateUI only refreshes
	 * the score and the text.
	 */
	private TimerTask task=new TimerTask() {
		@Override
		public void run() {
			getData(getActivity(), UrlUtils.url("match_getMatchById"), map, 2, false);
		}
	};
	private Button live_btn;
	private PopupWindow popupWindow;
	private View mask;
	private View parent;
	private UpdateScoreListener listener;
	private String[] array;
	private Toast mToast;
	private TMatch match;
	private HashMap<String, String> map;
	private MatchDetailLiveAdapter adapter;
	private String highlights;

	/**
	 * Android needs a no-argument constructor to recreate the fragment; match is then read back
	 * from the arguments in onCreateView.
	 */
	public MatchDetailLiveFragment(){
	}

	/**
	 * The match goes into the arguments Bundle so it survives recreation through the no-argument
	 * constructor.
	 */
	public MatchDetailLiveFragment(TMatch match){
		this.match=match;
		setArguments(new Bundle());
		getArguments().putSerializable("match", match);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is cached, so a repeat onCreateView skips the request and the timer
		// setup and only detaches the old view from its previous parent before returning it.
		if (rootView == null) {
			match=(TMatch) getArguments().getSerializable("match");
			rootView = inflater.inflate(R.layout.fragment_matchdetail_live,
					null);
			initView();
			map=new HashMap<String, String>();
			map.put("MATCHID", match.getMatchId());
			map.put("TYPE", "live");
			getData(getActivity(), UrlUtils.url("match_getMatchById"), map, 1, true);
			// Poll for score and live text updates every 30 seconds
			switch (match.getState()) {
			case 0:	
				// Example: a match starting at 20:00 gets a timer at 20:03 (3 minutes < 5) but
				// none at 20:10; a start in the future gives a negative difference, so it also
				// polls.
				if (System.currentTimeMillis()-match.getMatchDate().getTime()<1000*60*5) {				
					timer=new Timer(true);
					// The first poll comes 30 seconds after creation, then one every 30 seconds;
					// the true argument makes the timer thread a daemon.
					timer.schedule(task, 1000*30, 1000*30);
				}
				break;			
			case 1:
				timer=new Timer(true);
				timer.schedule(task, 1000*30, 1000*30);
				break;
			}
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	private void initView(){
		highlights_ll=(LinearLayout) rootView.findViewById(R.id.matchDetailLive_highlights_ll);
		highlightsTitle_tv=(TextView) rootView.findViewById(R.id.matchDetailLive_highlightsTitle_tv);
		highlightsTime_tv=(TextView) rootView.findViewById(R.id.matchDetailLive_highlightsTime_tv);
		live_rl=(RelativeLayout) rootView.findViewById(R.id.matchDetailLive_live_rl);
		live_nsLv=(ListView) rootView.findViewById(R.id.matchDetailLive_live_nsLv);
		failure_rl=(RelativeLayout) rootView.findViewById(R.id.matchDetailLive_failure_rl);
		failureIcon_iv=(ImageView) rootView.findViewById(R.id.matchDetailLive_failureIcon_iv);
		failureState_tv=(TextView) rootView.findViewById(R.id.matchDetailLive_failureState_tv);
		failureBtn_iv=(ImageView) rootView.findViewById(R.id.matchDetailLive_failureBtn_iv);
		live_btn=(Button) rootView.findViewById(R.id.matchDetailLive_live_btn);
		mask = rootView.findViewById(R.id.fragmentMatchDetailLive_mask);
		parent = rootView.findViewById(R.id.fragmentMatchDetailLive_parent);
		// Opens the highlights URL from the last task 1 response in an external viewer; before any
		// response, or with an empty value, a toast is shown instead.
		rootView.findViewById(R.id.matchDetailLive_highlights_rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(highlights!=null&&!highlights.isEmpty()){
					Intent intent=new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					Uri uri=Uri.parse(highlights);
					intent.setData(uri);
					startActivity(intent);
				}else{
					mToast=ToastUtil.ToastActivity(mToast, "集锦播放失败", getActivity());
				}
			}
		});
		live_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built on the first click and reused after that, so its channel list
				// comes from liveChannel as it was at that first click.
				if(popupWindow==null){
					popupShow();
				}else{
					popupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
				}
				// The mask stays visible while the popup is open; the dismiss listener in
				// popupShow hides it again.
				mask.setVisibility(View.VISIBLE);
			}
		});
		failureBtn_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry is disabled until a result arrives; updateUI's failure branch or
				// updateUINoData turns it back on.
				failureBtn_iv.setClickable(false);
				getData(getActivity(), UrlUtils.url("match_getMatchById"), map, 1, true);
			}
		});

	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData returnData;
		switch (whichtask) {
		case 1:
			returnData = JSON.parseObject(result, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				JSONObject json=JSON.parseObject(returnData.getDATA());
				highlights=json.getString("video");
				String liveText=json.getString("liveText");
				String livingName=json.getString("livingName");
				String livingUrl=json.getString("livingUrl");
				String score=json.getString("score");
				String toScore=json.getString("toScore");
				// The hosting activity must implement UpdateScoreListener or this cast throws
				// ClassCastException; request 2 casts it the same way.
				listener=(UpdateScoreListener) getActivity();
				// A score counts as missing when it is null, the literal text "null" or empty.
				// With no score and no channels the listener is not called at all.
				if (score==null||score.equals("null")||score.isEmpty()) {
					if (livingName==null||livingName.equals("null")||livingName.isEmpty()) {
					}else{
						// Names and URLs are split on '|' into parallel arrays, e.g. "A|B" and
						// "u1|u2" give ["A","B"] and ["u1","u2"]; the popup pairs them by index.
						liveChannel=livingName.split("\\|");
						liveUrl=livingUrl.split("\\|");
						live_btn.setVisibility(View.VISIBLE);
						if (score==null||score.equals("null")||score.isEmpty()) {
							listener.onUpdateScoreComplete(null, null,livingName,livingUrl);
						}else{
							listener.onUpdateScoreComplete(score, toScore,livingName,livingUrl);
						}
					}
				}else{
					if (livingName==null||livingName.equals("null")||livingName.isEmpty()) {
						listener.onUpdateScoreComplete(score, toScore,null,null);
					}else{
						listener.onUpdateScoreComplete(score, toScore,livingName,livingUrl);
						liveChannel=livingName.split("\\|");
						liveUrl=livingUrl.split("\\|");
						live_btn.setVisibility(View.VISIBLE);
					}
				}			
				
				if(highlights!=null&&!highlights.isEmpty()){
					highlights_ll.setVisibility(View.VISIBLE);
					// The title takes its score from the TMatch passed in, not from the score just
					// fetched.
					highlightsTitle_tv.setText("比赛集锦:"+match.getTeamName()+" "+match.getScore()+"-"+match.getToScore()+" "+match.getToTeamName());
					highlightsTime_tv.setText(DateFormatUtils.getDateAndTime(match.getMatchDate()));
				}else{
					highlights_ll.setVisibility(View.GONE);
				}
				if(liveText!=null&&!liveText.isEmpty()){
					// Each '|'-separated segment becomes one row of the list.
					array=liveText.split("\\|");
					live_rl.setVisibility(View.VISIBLE);
					live_nsLv.setVisibility(View.VISIBLE);
					failure_rl.setVisibility(View.GONE);
					adapter = new MatchDetailLiveAdapter(array, getActivity());
					live_nsLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				}else{
					live_rl.setVisibility(View.GONE);
					live_nsLv.setVisibility(View.GONE);
					
					failureIcon_iv.setImageResource(R.drawable.icon_contentno);
					failureState_tv.setText("暂无文字直播");
					failureBtn_iv.setVisibility(View.GONE);
					// When the highlights block is showing, the "no live text" block is given a
					// 220dp top margin so it sits below it.
					if (highlights_ll.getVisibility()==View.VISIBLE) {
						LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						layoutParams.setMargins(0, PxUtils.dip2px(getActivity(), 220), 0, 0);
						failure_rl.setLayoutParams(layoutParams);
					}
					failure_rl.setVisibility(View.VISIBLE);
				}
				break;
			default:
				// Any code other than "0001" shows the failure block and re-enables its retry
				// button.
				failure_rl.setVisibility(View.VISIBLE);
				failureBtn_iv.setClickable(true);
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			break;
		// A poll may succeed after a failed request 1, so it sets listener too.
		case 2:
			returnData = JSON.parseObject(result, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				JSONObject json=JSON.parseObject(returnData.getDATA());
				String liveText=json.getString("liveText");
				String score=json.getString("score");
				String toScore=json.getString("toScore");
				listener=(UpdateScoreListener) getActivity();
				
				if (score==null||score.equals("null")||score.isEmpty()) {
					
				}else{
					// Polls report only the score; channel arguments are null, so the activity
					// gets no channel change from a poll.
					listener.onUpdateScoreComplete(score, toScore,null,null);
				}
				// A poll without live text keeps the text shown; the first text shows the list.
				if(liveText!=null&&!liveText.isEmpty()){
					array=liveText.split("\\|");
					live_rl.setVisibility(View.VISIBLE);
					live_nsLv.setVisibility(View.VISIBLE);
					failure_rl.setVisibility(View.GONE);
					// A new adapter is built on each poll that has text, so the list is rebuilt
					// from the full text.
					adapter = new MatchDetailLiveAdapter(array, getActivity());
					live_nsLv.setAdapter(adapter);
				}
				break;
			default:
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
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
			failure_rl.setVisibility(View.VISIBLE);
			failureBtn_iv.setClickable(true);
			break;
		}
	}
	
	
	/**
	 * Builds the channel popup full width at the bottom of parent; focusable plus
	 * outside-touchable lets a touch outside close it.
	 */
	private void popupShow(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_matchdetail_live, null);
		popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background is set so that outside touches can dismiss the popup on platform
		// versions that require a background for it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mask.setVisibility(View.GONE);
			}
		});
		view.findViewById(R.id.popupWindow_cancel_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ListView liveUrl_lv=(ListView) view.findViewById(R.id.popupWindow_liveUrl_lv);
		liveUrl_lv.setAdapter(new popupWindowAdapter());
		liveUrl_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The row position indexes liveUrl, relying on it lining up with liveChannel.
				Uri uri=Uri.parse(liveUrl[position]);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Supplies one row per channel name in liveChannel, reading the field on each call.
	 */
	private class popupWindowAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return liveChannel.length;
		}

		@Override
		public Object getItem(int position) {
			return liveChannel[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchdetail_popup, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.initView(liveChannel[position]);
			return convertView;
		
		}
		private class ViewHolder{
			private TextView livingName_tv;
			
			public ViewHolder(View view){
				livingName_tv=(TextView) view.findViewById(R.id.matchDetailPopup_livingName_tv);
			}
			private void initView(String livingName){
				livingName_tv.setText(livingName);
			}
		}
		
	}
	/**
	 * Must be implemented by the hosting activity; score arguments are null when no score is
	 * known, and channel arguments are the raw '|'-joined strings.
	 */
	public interface UpdateScoreListener{
		public void onUpdateScoreComplete(String score,String toScore,String livingName,String livingUrl);
	}

	/**
	 * Set by task 1 results when channels are present; read by the popup's adapter and item click.
	 */
	private String[] liveChannel;
	private String[] liveUrl;
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics counts each visible stretch of this page.
		MobclickAgent.onPageStart("赛事详情-直播");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("赛事详情-直播");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
			// timer is null when the match state did not call for polling.
			if(timer!=null){
				timer.cancel();
			}
	}

	
}
