/*
 * Shows a competition's points data in one ListView, as a league standings table or as cup group
 * tables and knockout rounds. When the view is first built, the competition name and type are read
 * back from the fragment arguments and a request is sent through getData. The result comes back
 * through updateUI or updateUINoData, which choose between the content, no-data and load-failure
 * panels. A successful result is flattened into the shared teamRanking_array list, where each
 * row's type tells the adapter's ViewHolder which layout branch to draw.
 */
package com.app.skzq.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.app.skzq.bean.CupMatchDetail;
import com.app.skzq.bean.CupMatchInfo;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TLeague;
import com.app.skzq.bean.TMatchIntegral;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the cached root view and the row list that the adapter reads, so both persist while the
 * fragment instance is reused.
 */
public class MatchDataPointsFragment extends CommonFragment {

	private View view;
	private LinearLayout ll_title,rl_spect;
	private RelativeLayout  rl_nodata, rl_loadfail;
	private TeamRankingAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so clearing it, refilling it and calling
	 * notifyDataSetChanged is enough to redraw the list.
	 */
	private List<TMatchIntegral> teamRanking_array = new ArrayList<TMatchIntegral>();
	/**
	 * Current year as a "yyyy" string, computed lazily on the first timeDifference call and then
	 * kept for the life of the fragment.
	 */
	private String nowFormat;
	//用于获取年份
	private SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
	private String match_name;
	private int type;

	/**
	 * Copies the name and type into the arguments Bundle so they can be restored when the system
	 * recreates the fragment through the no-argument constructor. A null league stores a null name
	 * and type 0.
	 */
	public MatchDataPointsFragment (TLeague tMatch) {
		if (tMatch != null) {
			this.match_name = tMatch.getLeagueName();
			this.type = tMatch.getType();
		}
		setArguments(new Bundle());
		getArguments().putString("match_name", match_name);
		getArguments().putInt("type", type);
	}

	/**
	 * Used when the fragment is recreated; onCreateView then depends on the arguments Bundle that
	 * was saved earlier.
	 */
	public MatchDataPointsFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and loaded only once per fragment instance. Later calls return the
		// cached view without sending a new request.
		if (view == null) {
			match_name = getArguments().getString("match_name");
			type = getArguments().getInt("type");
			view = inflater.inflate(R.layout.fragment_matchdata_points, null);
			initView();
		} else {
			// A view can have only one parent. Android throws IllegalStateException if the cached
			// view is added to a new container while it is still attached to the old one.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	private void initView(){
		rl_spect = (LinearLayout)view.findViewById(R.id.ll_content);
		rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
		rl_loadfail = (RelativeLayout) view.findViewById(R.id.rl_loadfail);
		ll_title = (LinearLayout)view.findViewById(R.id.ll_title);
		
		// Type 1 means a cup competition, whose column titles come from group header rows inside
		// the list, so the fixed title bar is hidden.
		if (type == 1) {
			ll_title.setVisibility(View.GONE);
		} else {
			ll_title.setVisibility(View.VISIBLE);
		}

		ListView lv_points = (ListView)view.findViewById(R.id.lv_matchdata_points);
		// The adapter is created before the first request, so the response always finds a list to
		// fill.
		adapter = new TeamRankingAdapter(teamRanking_array, getContext());
		lv_points.setAdapter(adapter);
		
		
		// 点击重新加载数据
		rl_nodata.setOnClickListener(new View.OnClickListener() {
			
			// Tapping the no-data panel sends the same request again.
			@Override
			public void onClick(View v) {
				getLeagueData();
			}
		});
		
		// The refresh icon gives a retry that works the same way.
		view.findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Results go through updateUI or updateUINoData, as for the first load.
				getLeagueData();
			}
		});
		// 获取联赛数据
		getLeagueData();
		
	}
	
	
	/**
	 * 获取联赛详情数据
	 */
	private void getLeagueData() {
		// Sends the competition name and its numeric type as strings. Task id 1 comes back as
		// whichtask in the callbacks.
		String url = UrlUtils.url("match_getIntegrals");
		
		HashMap<String, String> rankingParams = new HashMap<String, String>();
		rankingParams.put("LEAGUENAME", match_name);
		rankingParams.put("TYPE", type+"");
		getData(getActivity(), url, rankingParams, 1, true);
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		// RETURN_CODE "0001" is the only code handled as success. Any other code shows the no-data
		// panel, not the load-failure panel.
		ReturnData  returnData = JSONObject.parseObject(result, ReturnData.class);
		if("0001".equals(returnData.getRETURN_CODE())){
			String datas = returnData.getDATA();
			// Null, empty, "{}" and "[]" payloads are all treated as having no data.
			if ("".equals(datas) || datas == null || "{}".equals(datas) || "[]".equals(datas)) {
				rl_loadfail.setVisibility(View.GONE);
				rl_spect.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			} else {
				rl_loadfail.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.GONE);
				rl_spect.setVisibility(View.VISIBLE);
				// The same type chosen at creation decides the parser: cup data is an object with
				// three sections, and league data is a plain array of standings rows.
				if (type == 1) {
					showCupMatchDatas(datas);
				} else {
					showLeagueMatchDatas(datas);
				}
				
			}
			
		}else{
			rl_loadfail.setVisibility(View.GONE);
			rl_spect.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示联赛赛事资料积分榜
	 * @param datas
	 */
	private void showLeagueMatchDatas (String datas) {
		// Rows are parsed before the list is cleared, so a parse exception leaves the old rows in
		// place.
		List<TMatchIntegral> array = JSONArray.parseArray(datas,TMatchIntegral.class);
		teamRanking_array.clear();
		teamRanking_array.addAll(array);
		adapter.notifyDataSetChanged();
	}
	 

	@Override
	protected void updateUINoData(int whichtask) {
		// Called when the request yields nothing at all; this is the only path that shows the
		// load-failure panel with its refresh icon.
		super.updateUINoData(whichtask);
		rl_spect.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.GONE);
		rl_loadfail.setVisibility(View.VISIBLE);
	}
	
	/**
     * 显示杯赛赛事资料积分榜
     * @param datas
     */
    private void showCupMatchDatas (String datas) {
        
        // The cup payload carries three optional sections, each a JSON string. Null or empty
        // sections are skipped.
        CupMatchInfo info = JSONObject.parseObject(datas, CupMatchInfo.class);
        
       
        String elimination = info.getElimination();
        String preliminary = info.getPreliminary();
        String teamIntegrals = info.getTeamIntegrals();
        
        // The list is cleared once here, and the sections are then appended in a fixed order:
        // elimination rounds, group standings, then preliminary rounds.
        teamRanking_array.clear();
        
        //把List<CupMatchDetail> 转换成 List<TMatchIntegral>
        if (!"".equals(elimination) && elimination != null) {
            showMatchData (elimination,1);
        }
        
        if (!"".equals(teamIntegrals) && teamIntegrals != null) {
            showMatchData (teamIntegrals,2);
        }
        
        if (!"".equals(preliminary) && preliminary != null) {
            showMatchData (preliminary,1);
        }
        
        adapter.notifyDataSetChanged();
        
        
        
    }
	
	
	/**
	 * The type parameter shadows the field. A value of 2 parses group standings, and any other
	 * value parses knockout rounds. Each entry adds a header row whose type is this parameter,
	 * followed by its detail rows.
	 */
	private void showMatchData (String group_datas,int type) {
	    List<CupMatchDetail> array = JSONArray.parseArray(group_datas,CupMatchDetail.class);
        
        for (int k = 0; k < array.size(); k++) {
            CupMatchDetail detail = array.get(k);
            TMatchIntegral group_name = new TMatchIntegral();
            group_name.setType(type);
            // Group branch: a header row carrying the group name, followed by that group's
            // standings rows exactly as parsed.
            if (type == 2) {
                //关键字(积分专用)
                String group = detail.getGROUPNAME();
                String integrals = detail.getINTEGRALS();
                group_name.setRounds(group);
                
                // The first group header is flagged so that the ViewHolder shows the top separator
                // line v_linefirst above it.
                if (k == 0) {
                    //标记第一行
                    group_name.setFirst(true);
                }

                teamRanking_array.add(group_name);
                //积分
                List<TMatchIntegral> eli_array = JSONArray.parseArray(integrals,TMatchIntegral.class);
                // The isFirst flag is reused to mark the final standings row of the last group.
                // Its last element is read, so that group's integrals list must not be empty.
                if (k == array.size()-1) {
                    //标记最后一行
                    eli_array.get(eli_array.size()-1).setFirst(true);
                }
                teamRanking_array.addAll(eli_array);
            } else {
                //轮次
                String rounds = detail.getROUNDS();
                //对阵集合
                String matchs = detail.getMATCHS();
                // Round branch: the header row type is 1, and the ViewHolder draws it as a grey
                // divider showing the round name.
                group_name.setRounds(rounds);
                teamRanking_array.add(group_name);
                //匹配两次对阵，得到详细，筛选想要的数据
                List<TMatchIntegral> eli_array = JSONArray.parseArray(matchs,TMatchIntegral.class);
                // Names of teams whose leg has already been shown inside a pair, so the partner
                // leg is not emitted again when the outer loop reaches it.
                List<String> name_selected = new ArrayList<String>();
                // Reversing the list changes the order in which legs are taken as home legs and
                // placed in the list. The pairing itself does not depend on this order.
                Collections.reverse(eli_array);
                int length = eli_array.size();
                for (int i = 0; i < length; i++) {
                    TMatchIntegral match_home = eli_array.get(i);
                    // Example: reversed legs [A v B, B v A]. At i=0, the search at j=1 finds B v
                    // A, whose away team equals A. This emits a total row, then A v B, then B v A,
                    // and records B. At i=1, B is in the set, so nothing more is added.
                    if (!name_selected.contains(match_home.getTeamName())) {
                        match_home.setType(3);
                        // The last match of a round has no later leg to search for, so it is shown
                        // as a single leg. Without this branch the inner loop would never run and the
                        // match would be dropped.
                        if (i != length-1) {
                            // Every leg visited during the search is marked type 3 (a single match
                            // row). A leg that is never visited as a candidate gets type 3 through
                            // match_home instead.
                            for (int j = i+1; j < length; j++) {
                                TMatchIntegral match_away = eli_array.get(j);
                                match_away.setType(3);
                                // A partner is a later leg whose away team is this leg's home
                                // team, which is the return fixture.
                                if (match_home.getTeamName().equals(match_away.getToTeamName())) {
                                    TMatchIntegral match_sum = new TMatchIntegral();
                                    match_sum.setType(4);
                                    if (i == 0) {
                                        match_sum.setFirst(true);
                                    }
                                    match_sum.setTeamName(match_home.getTeamName());
                                    match_sum.setToTeamName(match_home.getToTeamName());
                                    match_sum.setLogoAddress(match_home.getLogoAddress());
                                    match_sum.setToLogoAddress(match_home.getToLogoAddress());
                                    // A total is shown only when both legs have state 2. Otherwise
                                    // state 0 makes the row show "VS".
                                    if (match_home.getState() == 2 && match_away.getState() == 2) {
                                        // Adds getScore of both legs into the left figure and
                                        // getToScore of both legs into the right figure. For
                                        // example, legs stored as 2:1 and 0:3 give 2:4.
                                        int score_home = match_home.getScore().intValue() + match_away.getScore().intValue();
                                        int score_away = match_home.getToScore().intValue() + match_away.getToScore().intValue();
                                        match_sum.setState(2);
                                        match_sum.setScore(score_home);
                                        match_sum.setToScore(score_away);
                                    } else {
                                        match_sum.setState(0);
                                    }
                                    
                                    // The type-4 total row comes first, and the two legs follow
                                    // it, so each pair reads as three consecutive rows.
                                    teamRanking_array.add(match_sum);
                                    teamRanking_array.add(match_home);
                                    teamRanking_array.add(match_away);
                                    // After a match is found the search stops, so each leg is
                                    // paired at most once.
                                    name_selected.add(match_away.getTeamName());
                                    break;
                                }
                                // The search reached the last candidate without finding a partner,
                                // so this leg is shown alone. A leg at the last index never enters
                                // the inner loop; the else branch below adds it.
                                if (j == length-1) {
                                    teamRanking_array.add(match_home);
                                }
                            }
                        } else {
                            teamRanking_array.add(match_home);
                        }
                        
                    }
                }
                
            }
        }
	}
	
	
	/**
	 * Formats a match date, choosing the format by comparing the match year with the cached
	 * current year.
	 */
	private String timeDifference(Date date){
		//比赛时间和当前时间对比       
		 String time = "";
		// Year strings are compared rather than dates, so for example every 2024 match uses the
		// short form during 2024.
		if (nowFormat == null) {
			//获取当前时间
			long nowTime = System.currentTimeMillis();
			nowFormat = formatYear.format(nowTime);
		}
		
		String m = formatYear.format(date);
		// In the current year getOnlyDate is used; for any other year getDateString is used.
		if (nowFormat.equals(m)) {
			time = DateFormatUtils.getOnlyDate(date);
		} else {
			time = DateFormatUtils.getDateString(date);
		}
		
		return time;
	}
	
	
	/**
	 * The adapter needs no per-type view layout, because one item layout holds both a standings
	 * block and a fixture block and ViewHolder toggles between them.
	 */
	class TeamRankingAdapter extends BaseAdapter {

		private List<TMatchIntegral> list ;
		private Context context;
		
		public TeamRankingAdapter (List<TMatchIntegral> list, Context context) {
			this.list = list;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public TMatchIntegral getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads from the outer list, which is the same instance the constructor stored in
			// list.
			TMatchIntegral integral = teamRanking_array.get(position);
			ViewHolder holder;
			// Views are recycled, so initView must set every visibility and text that a previous
			// row type may have changed.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_matchdata_pointss,null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(integral, position);
			return convertView;
		}
		
		/**
		 * 缓存View以及控件
		 *
		 */
		private class ViewHolder {
			private LinearLayout ll_group;
			private RelativeLayout ll_vs,ll_teams;
			private TextView ranking_text;
			private TextView teamName_text;
			private TextView count_text;
			private TextView win_text;
			private TextView tie_text;
			private TextView negative_text;
			private TextView winAndLose_text;
			private TextView integral_text;
			private CircleImageView logo_image;
			private TextView tv_date, tv_home, tv_away, tv_score;
			private CircleImageView logo_home,logo_away;
			private View v_line,v_line2, v_linefirst;
			
			/**
			 * Looks up every child once per inflated row, so that later binds avoid findViewById.
			 */
			private ViewHolder(View convertView) {
				ll_group = (LinearLayout) convertView.findViewById(R.id.ll_matchpoint_group);
				ll_vs = (RelativeLayout) convertView.findViewById(R.id.ll_matchpoint_vs);
				ll_teams = (RelativeLayout)convertView.findViewById(R.id.ll_matchpoints_teams);
				ranking_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_ranking_text);
				teamName_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_teamName_text);
				count_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_count_text);
				win_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_win_text);
				tie_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_tie_text);
				negative_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_negative_text);
				winAndLose_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_goalAndLost_text);
				integral_text = (TextView) convertView.findViewById(R.id.itemRankingListTeamRanking_integral_text);
				logo_image = (CircleImageView) convertView.findViewById(R.id.itemRankingListTeamRanking_logo_image);
				
				tv_date = (TextView)convertView.findViewById(R.id.tv_matchpoint_date);
				tv_home = (TextView) convertView.findViewById(R.id.tv_matchpoints_hometeam);
				tv_away = (TextView) convertView.findViewById(R.id.tv_matchpoints_awayteam);
				tv_score = (TextView) convertView.findViewById(R.id.tv_matchpoints_score);
				logo_home = (CircleImageView) convertView.findViewById(R.id.iv_matchpoints_homelogo);
				logo_away = (CircleImageView) convertView.findViewById(R.id.iv_matchpoints_awaylogo);
				v_line = convertView.findViewById(R.id.v_line);
				v_line2 = convertView.findViewById(R.id.v_line2);
				v_linefirst = convertView.findViewById(R.id.v_linefirst);
			}
			
			/**
			 * Branches on row type: 0 is a league standings row, 2 is a cup group header, 1 is a
			 * round divider, 4 is a two-leg total, and any other value is a single match.
			 */
			private void initView (TMatchIntegral integral, int position) {
			    int type = integral.getType();
			    if (type == 0) {
			        //联赛
			        ll_vs.setVisibility(View.GONE);
	                ll_group.setVisibility(View.VISIBLE);
	                v_linefirst.setVisibility(View.GONE);
	                // For the last row of a group, as flagged by showMatchData, and for any other
	                // flagged row, the lower separator v_line2 is hidden.
	                if (integral.isFirst()) {
                        v_line2.setVisibility(View.GONE);
                    } else {
                        v_line2.setVisibility(View.VISIBLE);
                    }
	                String logoAddress = integral.getLogoAddress();
                    logo_image.setVisibility(View.VISIBLE);
                    if (logoAddress != null && logoAddress.length() != 0) {
                        DownloadPicUtils.matchDownloadImage(integral
                                .getLogoAddress(), logo_image);
                    }
                    ranking_text.setText(integral.getRanking()+"");
                    if (integral.getTeamName() != null) {
                        teamName_text.setText(integral.getTeamName());
                        teamName_text.setTextColor(Color.BLACK);
                    }

                    int win_count = integral.getWinNum();
                    int draw_count = integral.getDrawNum();
                    int lose_count = integral.getLoseNum();
                    // Games played are not sent; they are the sum of wins, draws and losses. For
                    // example, 10+5+3 shows 18.
                    count_text.setText(String.valueOf(win_count+draw_count+lose_count));
                    win_text.setText(String.valueOf(win_count));
                    tie_text.setText(String.valueOf(draw_count));
                    negative_text.setText(String.valueOf(lose_count));
                    winAndLose_text
                            .setText(integral.getGoalInNum() + "/" + integral.getFumbleNum());

                    integral_text.setText(String.valueOf(integral.getIntegral()));
			    } else if (type == 2) {
			        //杯赛积分
			        ll_vs.setVisibility(View.GONE);
                    ll_group.setVisibility(View.VISIBLE);
                    v_line2.setVisibility(View.VISIBLE);
                    // Only the first group header shows v_linefirst. Logo and rank are cleared
                    // because this row shows column titles instead of a team.
                    if (integral.isFirst()) {
                        v_linefirst.setVisibility(View.VISIBLE);
                    } else {
                        v_linefirst.setVisibility(View.GONE);
                    }
                    logo_image.setVisibility(View.GONE);
                    ranking_text.setText("");
                    teamName_text.setText(integral.getRounds());
                    teamName_text.setTextColor(Color.parseColor("#1F7984"));
                    count_text.setText("场");
                    win_text.setText("胜");
                    tie_text.setText("平");
                    negative_text.setText("负");
                    winAndLose_text
                            .setText("进/失");

                    integral_text.setText("积分");
			    } else {
			     // 显示赛程表
	                ll_group.setVisibility(View.GONE);
	                ll_vs.setVisibility(View.VISIBLE);
	                // A round divider hides the team block with INVISIBLE rather than GONE, so it
	                // keeps its space while the round name is shown in tv_date.
	                if (type == 1) {
	                    //换组
	                    ll_vs.setBackgroundColor(Color.parseColor("#f2f2f2"));
	                    ll_teams.setVisibility(View.INVISIBLE);
	                    v_line.setVisibility(View.INVISIBLE);
	                    tv_date.setText(integral.getRounds());
	                } else {
	                    ll_vs.setBackgroundColor(Color.WHITE);
	                    ll_teams.setVisibility(View.VISIBLE);
	                    // Total rows show the label 总分 in place of a date. The separator is hidden
	                    // when the pair came from the first leg of the round.
	                    if (type == 4) {
	                        tv_date.setText("总分");
	                    if (integral.isFirst()) {
	                        v_line.setVisibility(View.INVISIBLE);
	                    } else {
	                        v_line.setVisibility(View.VISIBLE);
	                    }
	                    } else {
	                        // Single match rows show their formatted date and always hide the
	                        // separator.
	                        tv_date.setText(timeDifference(integral.getMatchDate()));
	                        v_line.setVisibility(View.INVISIBLE);
	                    }
	                    tv_home.setText(integral.getTeamName());
	                    DownloadPicUtils.matchDownloadImage(integral.getLogoAddress(),logo_home);
	                    // A score appears only for state 2; any other state shows "VS". This is
	                    // why unfinished totals get state 0.
	                    if (integral.getState() == 2) {
	                        tv_score.setText(integral.getScore()+":"+integral.getToScore());
	                    } else {
	                        tv_score.setText("VS");
	                    }
	                    DownloadPicUtils.matchDownloadImage(integral.getToLogoAddress(), logo_away);
	                    tv_away.setText(integral.getToTeamName());
	                }
			    }
			   
			}
		}
	}

}
