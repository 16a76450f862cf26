/*
 * Shows one league's match schedule one round at a time, with Before and After labels that step a
 * 1-based page number sent to the server. initView builds the list and requests the current page
 * at once. getMatchData sends the league name and page through getData inherited from
 * CommonFragment, and updateUI parses the reply, sets the round label and button states, and
 * either shows the no-data panel or hands the match array to showMatchSchedule. The allMatch list
 * is shared by reference with MainMatchAdapter, so it is refilled in place and the adapter
 * notified, while updateUINoData switches to the load-failure panel, whose refresh icon reloads
 * page 1.
 */
package com.app.skzq.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.activity.MatchDetailActivity;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TLeague;
import com.app.skzq.bean.TMatch;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchDataScheduleFragment extends CommonFragment implements View.OnClickListener{

	/**
	 * Inflated once and kept, so a re-created fragment view reuses the same layout and list state
	 * without fetching again.
	 */
	private View view;
	private LoadingDialog dialog;
	private TextView tv_round, tv_after, tv_before;
	/**
	 * 1-based round page; the Before and After clicks move it by one and the refresh handlers
	 * reset it to 1.
	 */
	private int page = 1;
	private boolean hasMore;	//是否有更多
	/**
	 * Backing list shared by reference with the adapter; it is cleared and refilled, never
	 * reassigned, so the adapter sees the new rows.
	 */
	private List<TMatch> allMatch = new ArrayList<TMatch>();
	private LinearLayout rl_spect;
	private RelativeLayout rl_nodata, rl_loadfail;
	private MainMatchAdapter adapter;
	private ListView lv_show;
	private String round;
	private String match_name;
	
	/**
	 * Stores the league name in the arguments bundle so it survives the system re-creating the
	 * fragment through the no-argument constructor; a null league leaves the name null.
	 */
	public MatchDataScheduleFragment(TLeague match) {
		if (match != null){
			match_name = match.getLeagueName();
		}
		setArguments(new Bundle());
		getArguments().putString("match_name", match_name);
	}

	public MatchDataScheduleFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (view == null) {
			// Read from the arguments rather than the field because a re-created instance arrives
			// here through the empty constructor.
			match_name = getArguments().getString("match_name");
			view = inflater.inflate(R.layout.fragment_matchdata_schedule, null);
			initView();
		} else {
			// A cached view may still be attached to the previous container, and a view can have
			// only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {	
		rl_spect = (LinearLayout) view.findViewById(R.id.ll_content);
		rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
		rl_loadfail = (RelativeLayout) view.findViewById(R.id.rl_loadfail);

		tv_round = (TextView) view.findViewById(R.id.tv_matchdata_round);
		tv_before = (TextView) view.findViewById(R.id.tv_matchdata_before);
		tv_after = (TextView) view.findViewById(R.id.tv_matchdata_after);
		lv_show = (ListView) view.findViewById(R.id.lv_matchdata_schedule);
		
		adapter = new MainMatchAdapter(allMatch, getContext());
		lv_show.setAdapter(adapter);

		tv_before.setOnClickListener(this);
		tv_after.setOnClickListener(this);
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// REORDER_TO_FRONT brings an existing MatchDetailActivity in the task forward
				// instead of stacking another; the tapped row's match goes along as the "match"
				// extra.
				Intent intent = new Intent(getActivity(), MatchDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("match", allMatch.get(position));
				startActivity(intent);
			}
		});


		rl_nodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the no-data panel reloads from the first round page.
				getMatchData(page = 1);
			}
		});
		view.findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMatchData(page = 1);
			}
		});
		getMatchData(page);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * The page parameter shadows the field; the refresh handlers set the field back to 1 and pass
	 * it, so the buttons enabled in updateUI follow the page actually requested.
	 */
	private void getMatchData(int page) {
		// The dialog is only constructed on the first call; later calls reuse it and show it
		// again.
		if (dialog == null)
			dialog = new LoadingDialog(getActivity());
		else
			dialog.show();
		
		String url = UrlUtils.url("match_getSchedule");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("LEAGUENAME",match_name );
		// The page is sent as a decimal string, so page 3 gives PAGENUM "3".
		params.put("PAGENUM",page + "");
		
		getData(getActivity(), url, params, 1, false);
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData data = JSONObject.parseObject(result, ReturnData.class);
		// Only RETURN_CODE "0001" counts as success; any other code falls to the no-data panel
		// below.
		if ("0001".equals(data.getRETURN_CODE())) {
			String s = data.getDATA();
			hasMore = data.isHASMORE();
			round = data.getROUNDS();
			
			tv_round.setText(round);
			// The After label is greyed and unclickable when the server reports no further round
			// and re-enabled otherwise, which also undoes the greying done in onClick.
			if (!hasMore) {
				tv_after.setClickable(false);
				tv_after.setTextColor(Color.GRAY);
			} else {
				tv_after.setClickable(true);
				tv_after.setTextColor(Color.BLACK);
			}
			// Compares the field, which onClick or a refresh set before requesting, so Before is
			// disabled on page 1 and enabled on page 2.
			if (page == 1) {
				tv_before.setClickable(false);
				tv_before.setTextColor(Color.GRAY);
			} else {
				tv_before.setClickable(true);
				tv_before.setTextColor(Color.BLACK);
			}
			
			// Null, the empty string, an empty object and an empty array all count as no matches;
			// the no-data panel shown then reloads page 1 when tapped.
			if ("".equals(s) || s == null || "{}".equals(s) || "[]".equals(s)) {
				if (dialog != null) dialog.dismiss();
				rl_loadfail.setVisibility(View.GONE);
				rl_spect.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			} else {
				rl_loadfail.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.GONE);
				rl_spect.setVisibility(View.VISIBLE);
				showMatchSchedule(s);
			}
		} else {
			if (dialog != null) dialog.dismiss();
			rl_loadfail.setVisibility(View.GONE);
			rl_spect.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Parses the DATA array into TMatch rows and swaps them into allMatch in place; initView has
	 * normally set the adapter already, so the usual path is notifyDataSetChanged.
	 */
	private void showMatchSchedule(String result) {
		if (dialog != null) dialog.dismiss();
		
		List<TMatch> infoList = JSONArray.parseArray(result, TMatch.class);
		
		allMatch.clear();
		allMatch.addAll(infoList);
		if (adapter == null) {
			adapter = new MainMatchAdapter(allMatch, getContext());
			lv_show.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		if (dialog != null) dialog.dismiss();
		rl_spect.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.GONE);
		rl_loadfail.setVisibility(View.VISIBLE);
	}


	/**
	 * Renders allMatch rows from the same list instance the fragment fills and formats each date
	 * header relative to the current year.
	 */
	class MainMatchAdapter extends BaseAdapter {
		
		private Context context;
		private List<TMatch> matchList;  
		private SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
		/**
		 * Current year as text, computed on the first timeDifference call and kept for the
		 * adapter's lifetime.
		 */
		private String nowFormat;
		
		public MainMatchAdapter(List<TMatch> matchList, Context context) {
			this.matchList = matchList;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return matchList.size();
		}

		@Override
		public Object getItem(int position) {
			return matchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder mholder;
			
			// Inflates and attaches a ViewHolder only for a new row and otherwise reuses the
			// holder stored in the tag; binding runs every time because recycled rows still hold
			// an earlier row's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_matchdata_schedule, null);
				mholder = new ViewHolder(convertView);
				convertView.setTag(mholder);
			} else {
				mholder = (ViewHolder) convertView.getTag();
			}
			mholder.initView(position);
			return convertView;
		}

		
		private class ViewHolder{
			private TextView date_tv;  	// 比赛时间
			private TextView league_tv;	// 联赛名
			private TextView end_tv;	// 已结束标识
			private TextView state_tv;	// 即开始时间对阵双方比分,未开始时间
			
			private ImageView lTeamLogo_iv;
			private ImageView rTeamLogo_iv;
			private TextView lTeamName_tv;
			private TextView rTeamName_tv;
			
			public ViewHolder(View convertView) {
				date_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_date_tv);
				league_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_league_tv);
				end_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_end_tv);
				state_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_state_tv);
				
				lTeamLogo_iv = (ImageView) convertView.findViewById(R.id.itemMatchSchedule_lTeamLogo_iv);
				rTeamLogo_iv = (ImageView) convertView.findViewById(R.id.itemMatchSchedule_rTeamLogo_iv);
				lTeamName_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_lTeamName_tv);
				rTeamName_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_rTeamName_tv);
			}
			
			private void initView(int position) {
				TMatch tMatch = matchList.get(position);
				
				DownloadPicUtils.matchDownloadImage(tMatch.getLogoAddress(), lTeamLogo_iv);
				DownloadPicUtils.matchDownloadImage(tMatch.getToLogoAddress(), rTeamLogo_iv);
				lTeamName_tv.setText(tMatch.getTeamName());
				rTeamName_tv.setText(tMatch.getToTeamName());
				
				/*
				 * 是否显示Item的日期
				 */
				if (position == 0) {
					/*
					 * 第一条赛事，显示日期
					 */
					date_tv.setText(timeDifference(tMatch.getMatchDate()));
					date_tv.setVisibility(View.VISIBLE);
				} else {
					/*
					 * 与上一条赛事相比。日期不同，显示日期。
					 */
					TMatch lastTMatch = matchList.get(position -1);
					// Only the neighbouring row is compared, so a header appears wherever
					// dateEquals reports a change in list order: rows dated Mon, Mon, Tue show it
					// on rows 0 and 2 and hide it on row 1.
					if (DateFormatUtils.dateEquals(tMatch.getMatchDate(), lastTMatch.getMatchDate())) {
						date_tv.setVisibility(View.GONE);
					} else {
						date_tv.setText(timeDifference(tMatch.getMatchDate()));
						date_tv.setVisibility(View.VISIBLE);
					}
				}
				
				/*
				 * 是否显示Item的联赛名称
				 */
				String leagueName = tMatch.getLeagueName();
				// A null or empty league name hides the label instead of leaving a blank line.
				if (leagueName != null && !leagueName.isEmpty()) {
					league_tv.setText(tMatch.getLeagueName());
					league_tv.setVisibility(View.VISIBLE);
				} else {
					league_tv.setVisibility(View.GONE);
				}
				
				/*
				 * 根据赛事状态显示相应信息
				 */
				switch (tMatch.getState()) {
					case 0:
						/*
						 * 未开始，不显示“完赛”，只显示比赛时间
						 */
						end_tv.setVisibility(View.GONE);
						state_tv.setText(DateFormatUtils.getTimeString(tMatch.getMatchDate()));
						break;
					case 1:
						/*
						 * 进行中
						 */
						end_tv.setVisibility(View.GONE);
						// Only the home score is null-checked; when it is missing the row shows 0
						// - 0.
						if (tMatch.getScore() != null) {
							state_tv.setText(tMatch.getScore() + " — " + tMatch.getToScore());
						} else {
							state_tv.setText("0 - 0");
						}
						break;
					case 2:
						/*
						 * 完赛，要显示“完赛”
						 */
						end_tv.setVisibility(View.VISIBLE);
						if (tMatch.getScore() != null) {
							state_tv.setText(tMatch.getScore() + " — " + tMatch.getToScore());
						} else {
							state_tv.setText("0 - 0");
						}
						break;
					default: break;
				}
			}
		}
		
		
		/**
		 * Returns DateFormatUtils' date-only form when the match year equals the cached current
		 * year and its full date string otherwise, comparing both years as yyyy text.
		 */
		private String timeDifference(Date matchDate) {
			/*
			 * 当年的比赛与其他年份的比赛使用不同的日期格式
			 */
			String time;
			if (nowFormat == null) {
				long nowTime = System.currentTimeMillis();
				nowFormat = formatYear.format(nowTime);
			}
			if (nowFormat.equals(formatYear.format(matchDate))) {
				time = DateFormatUtils.getOnlyDate(matchDate);
			} else {
				time = DateFormatUtils.getDateString(matchDate);
			}
			return time; 
		}
	}






	@Override
    public void onClick(View v) {
		// Dispatches the Before and After labels, the only views this fragment registers itself on
		// as listener.
		switch (v.getId()) {
		case R.id.tv_matchdata_before:	// 点击上一轮
			// The page never drops below 1; on page 3, Before requests page 2.
			if (page != 1) {
				page--;
				// The label is tinted and made unclickable until the reply arrives, so repeated
				// taps cannot fire more requests; updateUI then sets its final state.
				tv_before.setTextColor(Color.parseColor("#48898F"));
				tv_before.setClickable(false);
				getMatchData(page);
			}
			break;
		case R.id.tv_matchdata_after:	// 点击下一轮
			// Advances only while the last reply reported more rounds.
			if (hasMore) {
				page++;
				tv_after.setTextColor(Color.parseColor("#48898F"));
				tv_after.setClickable(false);
				getMatchData(page);
			}
			break;
		default:
			break;
		}
		 
	}
	@Override
	public void onStop() {
		super.onStop();
		// Dismisses the loading dialog so it does not stay on screen after the fragment stops.
		if (dialog != null) dialog.dismiss();
	}
}
