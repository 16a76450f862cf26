/*
 * Shows a league's player leaderboard in one unpaged list, with goals, assists or cards chosen by
 * whichPage. The league name and board type travel in the arguments bundle. initView sets the
 * column headings, builds the adapter over allMatch and requests the data at once. getMatchData
 * picks the endpoint from whichPage and sends only the league name; updateUI refills allMatch in
 * place and notifies the adapter or shows the no-data panel, and updateUINoData shows the
 * load-failure panel.
 */
package com.app.skzq.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TLeague;
import com.app.skzq.bean.TPersonalData;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 射手榜、助攻榜、纪律榜界面 
 */
public class MatchDataShooterFragmengt extends CommonFragment{

	/**
	 * Inflated once and reused when the fragment's view is re-created.
	 */
	private View view;
	private LinearLayout rl_spect;
	private RelativeLayout rl_nodata, rl_loadfail;
	/**
	 * Player rows shared by reference with the adapter and read directly by ViewHolder; always
	 * refilled in place.
	 */
	private List<TPersonalData> allMatch = new ArrayList<TPersonalData>();
	private MatchDataAdapter adapter;
	private String match_name;
	private int whichPage;//1表示射手榜，2助攻榜，其他表示纪律榜
	
	/**
	 * whichPage is stored only when a league is given; with a null league the arguments hold null
	 * and 0.
	 */
	public MatchDataShooterFragmengt(TLeague match, int whichPage) {
		if (match != null){
			this.match_name = match.getLeagueName();
			this.whichPage = whichPage;
		}
		setArguments(new Bundle());
		getArguments().putString("match_name", match_name);
		getArguments().putInt("whichPage", this.whichPage);
	}

	public MatchDataShooterFragmengt() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (view == null) {
			match_name = getArguments().getString("match_name");
			// getInt yields 0 when the key is absent, which selects the card headings below.
			whichPage = getArguments().getInt("whichPage");
			view = inflater.inflate(R.layout.fragment_matchdata_goals, null);
			initView();
		} else {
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
		
		TextView tv_first = (TextView) view.findViewById(R.id.tv_matchdata_goals_first);//字段一
		TextView tv_second = (TextView) view.findViewById(R.id.tv_matchdata_goals_second);
		ListView lv_show = (ListView) view.findViewById(R.id.lv_matchdata_points);
		adapter = new MatchDataAdapter(allMatch, getContext());
		lv_show.setAdapter(adapter);
		
		// 1 labels the columns total goals and penalties, 2 total assists with the second column
		// hidden, and any other value red and yellow cards.
		if(whichPage == 1){
			tv_first.setText("总进球");
			tv_second.setVisibility(View.VISIBLE);tv_second.setText("点球");
		}else if(whichPage == 2){
			tv_first.setText("总助攻");
			tv_second.setVisibility(View.GONE);
		}else {
			tv_first.setText("红牌");
			tv_second.setVisibility(View.VISIBLE);tv_second.setText("黄牌");
		}

		
		rl_nodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The no-data panel and the refresh icon repeat the same request, since this board
				// has no page to reset.
				getMatchData();
			}
		});
		view.findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMatchData();
			}
		});
		getMatchData();
		
	}
	
	/**
	 * Starts from the shooter endpoint; 2 switches to assists and 3 to cards, and any other value
	 * keeps the shooter endpoint.
	 */
	private void getMatchData() {
		//射手榜地址
		String url = UrlUtils.url("match_getShoot");
		
		//助攻榜地址
		if(whichPage == 2) url = UrlUtils.url("match_getAssists");
		//违纪榜地址
		else if(whichPage == 3) url = UrlUtils.url("match_getCard");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("LEAGUENAME",match_name);
		
		getData(getActivity(), url, params, 1, true);
	}


	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData data = JSONObject.parseObject(result, ReturnData.class);
		// Success only on RETURN_CODE "0001"; null, "", "{}" and "[]" payloads all count as empty.
		if ("0001".equals(data.getRETURN_CODE())) {
			String s = data.getDATA();
			if ("".equals(s) || s == null || "{}".equals(s) || "[]".equals(s)) {
				rl_loadfail.setVisibility(View.GONE);
				rl_spect.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			} else {
				List<TPersonalData> infoList = JSONArray.parseArray(s, TPersonalData.class);
				rl_loadfail.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.GONE);
				rl_spect.setVisibility(View.VISIBLE);
				
				// Replaced in place rather than reassigned because the adapter holds this same
				// list.
				allMatch.clear();
				allMatch.addAll(infoList);
				adapter.notifyDataSetChanged();
			}
		} else {
			rl_loadfail.setVisibility(View.GONE);
			rl_spect.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		rl_spect.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.GONE);
		rl_loadfail.setVisibility(View.VISIBLE);
	}

	/**
	 * Thin adapter over the shared list that hands row binding to the fragment-level ViewHolder.
	 */
	class MatchDataAdapter extends BaseAdapter{
		
		private List<TPersonalData> list;
		private Context context;
		
		public MatchDataAdapter(List<TPersonalData> list, Context context) {
			this.list = list;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public TPersonalData getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Inflates a row and attaches its holder only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_matchdata_goals, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}
		
	}

	
	/**
	 * Declared on the fragment rather than the adapter, so it indexes allMatch and checks
	 * whichPage directly.
	 */
	private class ViewHolder{
		private TextView tv_player;
		private TextView tv_team;
		private TextView tv_count;
		private TextView tv_first, tv_second;
		private CircleImageView iv_logo;
		
		public ViewHolder(View convertView) {
			tv_player = (TextView) convertView.findViewById(R.id.tv_matchdata_playername);
			tv_team = (TextView) convertView.findViewById(R.id.tv_matchdata_teamname);
			tv_count = (TextView) convertView.findViewById(R.id.tv_matchdata_playercount);	// 场次
			tv_first = (TextView) convertView.findViewById(R.id.tv_matchdata_goals_first);	// 进球数
			tv_second = (TextView) convertView.findViewById(R.id.tv_matchdata_goals_second);// 点球数
			iv_logo = (CircleImageView) convertView.findViewById(R.id.iv_matchdata_teamlogo);
		}
		
		public void initView(int position) {
			TPersonalData goals = allMatch.get(position);
			
			tv_player.setText(goals.getName());
			DownloadPicUtils.homeDownloadImage(goals.getLogoAddress(), iv_logo);
			tv_team.setText(goals.getTeamName());
			// Appending "" turns the count into text; passing the int alone to setText would be
			// taken as a string resource id.
			tv_count.setText(goals.getOutNum() + "");
			
			// On the goals board the first column gets the goal count and the second, made
			// visible, the penalty count.
			if(whichPage == 1){
				tv_first.setText(goals.getGoalNum() + "");
				tv_second.setVisibility(View.VISIBLE);
				tv_second.setText(goals.getPenaltyNum() + "");
			}
		}
		
	}
}
