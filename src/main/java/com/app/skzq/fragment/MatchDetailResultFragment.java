/*
 * Shows one match's event timeline and the two starting lineups side by side. The first
 * onCreateView restores the match fields from the arguments, inflates the layout and binds two
 * list adapters to shared lists. initView then requests the match with type "situation". updateUI
 * picks one of three panels for the response; when there is data, fixMatchInfo turns the
 * pipe-separated event text into event_list and fixPlayerInfo pairs home and away lineup entries
 * row by row into player_list. Each list is cleared, refilled and its adapter notified, and the
 * row holders choose icons from event type codes and position letters.
 */
package com.app.skzq.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.MyPlayers;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TEvent;
import com.app.skzq.bean.TMatch;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MatchDetailResultFragment
 * @Description: 赛事（结果和阵型）的Fragment
 * 
 */
public class MatchDetailResultFragment extends CommonFragment {

	/**
	 * lv_result draws event_list through EventAdapter, and lv_first draws player_list through
	 * LineUpAdapter.
	 */
	private NoScrollListView lv_result;
	private NoScrollListView lv_first;	//首发
	
	/**
	 * sl_data, rl_nodata and rl_loadfail are switched as a set: updateUI and updateUINoData each
	 * leave exactly one of them visible.
	 */
	private ScrollView sl_data;	//滚动
	
	private CircleImageView iv_home;	//主队图标
	private CircleImageView iv_away;	//客队图标
	
	private TextView tv_home;	//主队名
	private TextView tv_away;	//客队名
	
	private TextView tv_home_formation;	//主队阵型
	private TextView tv_away_formation;	//客队阵型
	
	private RelativeLayout rl_nodata;	//无数据
	private RelativeLayout rl_loadfail;	//加载失败
	
	/**
	 * The root view is kept across onCreateView calls, so the layout, adapters and loaded rows
	 * survive when the view is asked for again; initView and the first request run only while this
	 * is null.
	 */
	private View view = null;

	private EventAdapter adapter;	//赛事adapter
	private LineUpAdapter lineupAdapter;	//阵型adapter
	
	/**
	 * Both lists are passed by reference to the adapters in initView and are only cleared and
	 * refilled, never reassigned, so notifyDataSetChanged is enough to show new content.
	 */
	private List<TEvent> event_list = new ArrayList<TEvent>();
	private List<MyPlayers> player_list = new ArrayList<MyPlayers>();

	private String match_id;	//比赛ID
	
	/*
	 * 主客队名，图标等信息
	 * */
	private String home_name;
	private String away_name;

	private String home_logo;
	private String away_logo;

	/**
	 * The header names, logos and formations drawn in fixPlayerInfo come from these constructor
	 * values, not from the fetched match.
	 */
	private String home_formation;
	private String away_formation;
	
	/**
	 * Match fields are copied once at construction, and into the arguments, from which a fragment
	 * that the system recreates takes them; with a null match every field stays null and nothing
	 * is requested.
	 */
	public MatchDetailResultFragment(TMatch match){
		if (match != null) {
			this.match_id = match.getMatchId();
			this.home_name = match.getTeamName();
			this.away_name = match.getToTeamName();
			
			this.home_logo = match.getLogoAddress();
			this.away_logo = match.getToLogoAddress();
			
			this.home_formation = match.getFormation();
			this.away_formation = match.getToFormation();
		}
		// The bundle holds the same seven values under keys that onCreateView reads back, so a
		// recreated fragment gets them too; renaming a key here needs the same change there.
		setArguments(new Bundle());
		getArguments().putString("match_id", match_id);
		getArguments().putString("home_name", home_name);
		getArguments().putString("away_name", away_name);
		getArguments().putString("home_logo", home_logo);
		getArguments().putString("away_logo", away_logo);
		getArguments().putString("home_formation", home_formation);
		getArguments().putString("away_formation", away_formation);
	}

	/**
	 * The system uses this no-argument form when it recreates the fragment; the fields are then
	 * filled only from the restored arguments in onCreateView.
	 */
	public MatchDetailResultFragment(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			match_id = getArguments().getString("match_id");
			home_name = getArguments().getString("home_name");
			away_name = getArguments().getString("away_name");
			home_logo = getArguments().getString("home_logo");
			away_logo = getArguments().getString("away_logo");
			home_formation = getArguments().getString("home_formation");
			away_formation = getArguments().getString("away_formation");
			view = inflater.inflate(R.layout.fragment_matchdetail_result,
					null);
			initView();
		} else {
			// A cached view may still be attached to the container from an earlier pass; it is
			// detached first because a View can have only one parent.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}
	
	private void initView(){
		
		lv_result = (NoScrollListView) view.findViewById(R.id.lv_matchdetail_result);
		
		rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
		rl_loadfail = (RelativeLayout) view.findViewById(R.id.rl_loadfail);
		
		sl_data = (ScrollView) view.findViewById(R.id.sv_matchdetail_result);
	
		lv_first = (NoScrollListView) view.findViewById(R.id.lv_match_detail_first);
		
		iv_home = (CircleImageView) view.findViewById(R.id.iv_homeicon);
		iv_away = (CircleImageView) view.findViewById(R.id.iv_awayicon);
		
		tv_home = (TextView) view.findViewById(R.id.tv_homename);
		tv_away = (TextView) view.findViewById(R.id.tv_awayname);
		
		tv_home_formation = (TextView) view.findViewById(R.id.tv_zhenxing_home);
		tv_away_formation = (TextView) view.findViewById(R.id.tv_zhenxing_away);
		
		adapter = new EventAdapter(getActivity(), event_list);
		lineupAdapter = new LineUpAdapter(getActivity(), player_list);
		
		lv_result.setAdapter(adapter);
		lv_first.setAdapter(lineupAdapter);
		
		// The refresh control sends the same request again, and its response goes through updateUI
		// like the first one.
		view.findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//重新获取数据
				getMatchDatas();
				
			}
		});
		
		// The first request is sent only after both adapters are attached, because fixMatchInfo
		// and fixPlayerInfo notify them when data arrives.
		getMatchDatas();
	}
	/*
	 * type:situation-阵形
	 * */
	private void getMatchDatas(){
		// A null or empty match_id sends nothing, so the panels keep their layout defaults.
		if(!"".equals(match_id) && match_id != null){
			Map<String, String> params = new HashMap<String, String>();
			params.put("MATCHID", match_id);
			params.put("TYPE", "situation");
			
			// Task 1 is the only task this fragment issues, so updateUI and updateUINoData do not
			// branch on whichtask.
			getData(getActivity(), UrlUtils.url("match_getMatchById"), params, 1,false);
		}
	}
	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		
		// Only RETURN_CODE "0001" goes on to read DATA; any other code, or DATA that is null,
		// empty or "{}", shows the no-data panel, while the load-fail panel is left to
		// updateUINoData.
		ReturnData returndata = JSON.parseObject(result.toString(), ReturnData.class);
		if("0001".equals(returndata.getRETURN_CODE())){
			String data_json = returndata.getDATA();
			if(!"".equals(data_json) && data_json != null && !"{}".equals(data_json)){
				TMatch match = JSON.parseObject(data_json, TMatch.class);
				// No-data is shown only when both formation and event text are exactly empty; a
				// null in either goes to fixMatchInfo, which reads a missing ImgText as no events.
				if("".equals(match.getFormation()) && "".equals(match.getImgText())){
					rl_loadfail.setVisibility(View.GONE);
					sl_data.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.VISIBLE);
				}else{
					rl_loadfail.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.GONE);
					sl_data.setVisibility(View.VISIBLE);
					fixMatchInfo(match);
				}
				
			}else{
				rl_loadfail.setVisibility(View.GONE);
				sl_data.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			}
			
		}else{
			rl_loadfail.setVisibility(View.GONE);
			sl_data.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows the load-fail panel in place of the other two; the refresh control bound in initView
	 * can then retry.
	 */
	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		sl_data.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.GONE);
		rl_loadfail.setVisibility(View.VISIBLE);
	}
	/*
	 * 比赛进展以"|"分隔，每项格式：主客标记(h为主队),?,名字,类型#时间
	 * */
	protected void fixMatchInfo(TMatch match){
		// A null match leaves both lists and all views as they were.
		if(match != null){
			//1. 比赛进展
			String match_result = match.getImgText();
			// Each event entry must have at least four comma fields and the fourth must contain
			// "#". For example "h,x,Name,g#23" gives a home goal at minute 23. Shorter entries
			// are skipped.
			String[] detail_list = null == match_result ? new String[0] : match_result.split("\\|");
				// Events are cleared before refilling, as the player list is, so reloading
				// replaces them.
				event_list.clear();
			// Trace of "a,x,Name,y#67|h,x,Name": the first entry becomes an away-side event of
			// type "y" at time "67", and the second has only three fields and is skipped.
			for (int i = 0; i < detail_list.length; i++) {
				String[] details = detail_list[i].split(",");
				if (details.length < 4 || details[3].split("#").length < 2) {
					continue;
				}
				String isHome = details[0];
				String s = details[1];//无
			
				String name = details[2];
				// Only the first two "#" parts are used, so "g#23#x" gives type "g" and time "23".
				String type = details[3].split("#")[0];
				String time = details[3].split("#")[1];
				
				
				TEvent event = new TEvent();
				// Only an exact "h" calls setHome(true); any other first field leaves setHome
				// uncalled, and the row holder draws such an event on the away side when isHome is
				// false.
				if(isHome.equals("h")){//main
					event.setHome(true);
				}
				event.setName(name);
				event.setTime(time);	//事件时间
				event.setType(type);	//比赛进展类型
				
				event_list.add(event);
				
			}
			adapter.notifyDataSetChanged();
			
			//2. 首发选手信息
			String home_players = match.getHomeplayerinfo();
			String away_players = match.getAwayplayerinfo();
			
			// Lineups are parsed after the events and are split directly, so both strings must be
			// non-null.
			fixPlayerInfo(home_players, away_players);
										
		}
	}
	/*
	 * 首发信息解析,全为MyPlayers对象，第11行（i == 10）为标题行
	 * 选手以"|"分隔，每项格式：号码,名字[,位置]
	 * */
	private void fixPlayerInfo(String home_player, String away_player){
		String[] home_players = home_player.split("\\|");
		String[] away_players = away_player.split("\\|");
		
		int i = 0;
		int length = 0;
		player_list.clear();
		
		// The row count is the shorter array's length, so extra entries on the longer side are
		// dropped: 18 home and 16 away entries give 16 rows.
		if(home_players.length < away_players.length){
			length = home_players.length;
		}else{
			length = away_players.length;
		}
		 
		for(i = 0; i < length ; i++){
			
			MyPlayers player = new MyPlayers();
			// Index 10 becomes a title row flagged on a fresh MyPlayers, and the entries at index
			// 10 of both arrays are never read; with 16 rows, rows 0–9 and 11–15 hold player
			// pairs.
			if(i == 10){	//标题行
				player.setTitle(true);
			}else{
				// Each entry needs at least a number and a name as comma fields, for example
				// "7,Name" gives number "7", name "Name" and no position.
				String[] homeplayer = home_players[i].split(",");
				String[] awayplayer = away_players[i].split(",");
				
				player.setHomePlayerName(homeplayer[1]);
				player.setAwayPlayerName(awayplayer[1]);
				
				player.setHomePlayerNum(homeplayer[0]);
				player.setAwayPlayerNum(awayplayer[0]);
				
				if(homeplayer.length >= 3){	//选手属性
					// Only the first letter of a third field is kept, so "7,Name,MF" stores "M";
					// the third field must be non-empty for substring(0, 1).
					player.setHomePlayerPosition(homeplayer[2].substring(0, 1));
				}
				if(awayplayer.length >= 3){
					player.setAwayPlayerPosition(awayplayer[2].substring(0, 1));
				}
			}
			// player_list is cleared before the rows are added, so a second successful load, for
			// example after tapping refresh, replaces the lineup.
			player_list.add(player);
			
			// The header texts, logos and formations are set inside the row loop, once per row,
			// with the same values each pass.
			tv_home.setText(home_name);
			tv_away.setText(away_name);

			if (!"".equals(home_logo) && home_logo != null) {
				DownloadPicUtils.homeDownloadImage(home_logo, iv_home);
			}
			if (!"".equals(away_logo) && away_logo != null) {
				DownloadPicUtils.homeDownloadImage(away_logo, iv_away);
			}
			
			// A formation is shown only when it is non-empty and shorter than 10 characters:
			// "4-4-2" (5 characters) is shown, while null, empty or 10 or more characters gets
			// "4-3-1-2".
			if (!"".equals(home_formation) && home_formation != null && home_formation.length() < 10) {
				tv_home_formation.setText("阵型   " + home_formation);
			}else{
				tv_home_formation.setText("阵型   " + "4-3-1-2");
			}
			if (!"".equals(away_formation) && away_formation != null && away_formation.length() < 10) {
				tv_away_formation.setText("阵型   " + away_formation);
			}else{
				tv_away_formation.setText("阵型   " + "4-3-1-2");
			}
			lineupAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * onPageStart and onPageEnd use the same page name, so the analytics library can pair each
	 * resume with the next pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("赛事-阵型");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("赛事-阵型");
	}
	
	/**
	 * Binds one event per row, reusing a recycled row through the holder stored in its tag, so
	 * each holder's findViewById work runs once per inflated row.
	 */
	private class EventAdapter extends BaseAdapter{
		private Context mContext;
		private List<TEvent> mList;
		
		public EventAdapter(Context context, List<TEvent> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public TEvent getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TEvent event = mList.get(position);
			ViewHolder_event viewholder = null;
			
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_matchdetail_result, null);
				viewholder = new ViewHolder_event(convertView);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder_event) convertView.getTag();
			}
			viewholder.initView(event);
			return convertView;
		}
		
	}
	private class ViewHolder_event {
		
		TextView tv_home_eventinfo;
		TextView tv_away_eventinfo;
		
		ImageView iv_home_eventinfo;
		ImageView iv_away_eventinfo;
		
		ImageView iv_icon;
		
		public ViewHolder_event(View convertView){
			tv_home_eventinfo = (TextView) convertView.findViewById(R.id.tv_home_eventinfo);
			tv_away_eventinfo = (TextView) convertView.findViewById(R.id.tv_away_eventinfo);
			
			iv_home_eventinfo = (ImageView) convertView.findViewById(R.id.iv_home_eventinfo);
			iv_away_eventinfo = (ImageView) convertView.findViewById(R.id.iv_away_eventinfo);
			
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		}
		/**
		 * Goal events put the goal drawable on the centre icon and hide both side icons, and other
		 * types get the timer drawable; the side matching isHome then shows text such as "Name
		 * 23'", and the other side's text and icon are hidden.
		 */
		private void initView(TEvent tEvent) {
			boolean isHome = tEvent.isHome();
			String name = tEvent.getName();
			String time = tEvent.getTime();
			String type = tEvent.getType();
			
			if(type != null && !"".equals(type) && type.equals("g")){//进球
				iv_icon.setImageResource(R.drawable.matchdetail_goal);
				iv_home_eventinfo.setVisibility(View.GONE);
				iv_away_eventinfo.setVisibility(View.GONE);
			}else{
				iv_icon.setImageResource(R.drawable.fill_timer);
			}
			
			if(isHome){	//主
				tv_away_eventinfo.setVisibility(View.GONE);
				iv_away_eventinfo.setVisibility(View.GONE);
				
				tv_home_eventinfo.setVisibility(View.VISIBLE);
				tv_home_eventinfo.setText(name + " " + time + "'");
				
				showEventType(type,iv_home_eventinfo);
			}else{//客
				tv_home_eventinfo.setVisibility(View.GONE);
				iv_home_eventinfo.setVisibility(View.GONE);
			
				tv_away_eventinfo.setVisibility(View.VISIBLE);
				tv_away_eventinfo.setText(name + " " + time + "'");
				
				showEventType(type,iv_away_eventinfo);
			}
		}
		/**
		 * Only a non-empty type other than "g" makes the icon visible; "st", "u", "d", "y" and "r"
		 * each pick their own drawable, and any other code gets the point drawable.
		 */
		private void showEventType(String type,ImageView iv){
			if(type != null && !"".equals(type) && !type.equals("g")){
				iv.setVisibility(View.VISIBLE);
				if(type.equals("st")){
					iv.setImageResource(R.drawable.matchdetail_zhong);
				}else if(type.equals("u")){
					iv.setImageResource(R.drawable.matchdetail_up);
				}else if(type.equals("d")){
					iv.setImageResource(R.drawable.matchdetail_down);
				}else if(type.equals("y")){
					iv.setImageResource(R.drawable.matchdetail_yellow);
				}else if(type.equals("r")){
					iv.setImageResource(R.drawable.matchdetail_red);
				}else{
					iv.setImageResource(R.drawable.matchdetail_point);
				}
			}
		}
	}
	/**
	 * Follows the same holder pattern as EventAdapter; title rows and player rows share one layout
	 * and are told apart by visibility in ViewHolder.initView.
	 */
	private class LineUpAdapter extends BaseAdapter{
		Context mContext;
		List<MyPlayers> mList;
		
		public LineUpAdapter(Context context, List<MyPlayers> list) {
			mContext = context;
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public MyPlayers getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyPlayers player = mList.get(position);
			ViewHolder viewHolder = null;
			
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_matchdetail_sub, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.initView(player);
			return convertView;
		}
		
	}
	private class ViewHolder {

		private LinearLayout ll_sub;	//普通行
		private RelativeLayout rl_title;	//标题行

		private CircleImageView iv_homeLogo;
		private CircleImageView iv_awayLogo;
		
		private TextView tv_homeName;
		private TextView tv_awayName;
		
		private TextView tv_homeInfo;
		private TextView tv_awayInfo;
		
		public ViewHolder(View convertView){
			ll_sub = (LinearLayout) convertView.findViewById(R.id.ll_sub);
			rl_title  = (RelativeLayout) convertView.findViewById(R.id.rl_title);
			iv_homeLogo = (CircleImageView) convertView.findViewById(R.id.iv_homeplayer_logo);
			iv_awayLogo = (CircleImageView) convertView.findViewById(R.id.iv_awayplayer_logo);
			tv_homeName = (TextView) convertView.findViewById(R.id.tv_homeplayer_name);
			tv_awayName = (TextView) convertView.findViewById(R.id.tv_awayplayer_name);
			tv_homeInfo = (TextView) convertView.findViewById(R.id.tv_homeplayer_info);
			tv_awayInfo = (TextView) convertView.findViewById(R.id.tv_awayplayer_info);
		}

		/**
		 * A null item or a title row shows only the title layout; in a player row, each side is
		 * filled only when its name is non-empty.
		 */
		private void initView(MyPlayers players) {
			if(players != null && (!players.isTitle())){
				rl_title.setVisibility(View.GONE);
				ll_sub.setVisibility(View.VISIBLE);
				
				String home_name = players.getHomePlayerName();
				String away_name = players.getAwayPlayerName();
			
				if(!"".equals(home_name) && home_name != null){
					tv_homeName.setText(home_name);
					showPlayerInfo(iv_homeLogo, tv_homeInfo, players, true);
				}
				if(!"".equals(away_name) && away_name != null){
					tv_awayName.setText(away_name);
					showPlayerInfo(iv_awayLogo, tv_awayInfo, players, false);
				}
			}else{
				ll_sub.setVisibility(View.GONE);
				rl_title.setVisibility(View.VISIBLE);
			}
			
		}
		/*
		 * 位置：G守门员 D后卫 M中场 其余为前锋
		 * */
		private void showPlayerInfo(CircleImageView iv_logo,TextView tv_info,MyPlayers players,boolean isHome){
			// G, D and M each pick their own drawable and label, and any other non-empty letter
			// gets the forward drawable and label; an empty or null position leaves the icon and
			// info text as they were. The home and away branches differ only in their drawables.
			if(isHome){
				String home_number = players.getHomePlayerNum();
				String home_position = players.getHomePlayerPosition();
				if(!"".equals(home_position) && home_position != null){
					if("G".equals(home_position)){
						iv_logo.setImageResource(R.drawable.keeper_home);
						tv_info.setText("守门员    " + home_number);
					}else if("D".equals(home_position)){
						iv_logo.setImageResource(R.drawable.guard_home);
						tv_info.setText("后卫  " + home_number);
					}else if("M".equals(home_position)){
						iv_logo.setImageResource(R.drawable.mid_home);
						tv_info.setText("中场 " + home_number);
					}else{
						iv_logo.setImageResource(R.drawable.forward_home);
						tv_info.setText("前锋 " + home_number);
					}
				}
			}else{
				String away_number = players.getAwayPlayerNum();
				String away_position = players.getAwayPlayerPosition();
				if(!"".equals(away_position) && away_position != null){
					if("G".equals(away_position)){
						iv_logo.setImageResource(R.drawable.keeper_away);
						tv_info.setText("守门员    " + away_number);
					}else if("D".equals(away_position)){
						iv_logo.setImageResource(R.drawable.guard_away);
						tv_info.setText("后卫  " + away_number);
					}else if("M".equals(away_position)){
						iv_logo.setImageResource(R.drawable.mid_away);
						tv_info.setText("中场 " + away_number);
					}else{
						iv_logo.setImageResource(R.drawable.forward_away);
						tv_info.setText("前锋 " + away_number);
					}
				}
			}
			
		}
	}
}
