/*
 * Builds a preview list for one match from a single request of type "history": head-to-head
 * results, recent form and upcoming fixtures. updateUI parses the reply into a THistory and
 * chooses among the list, the no-data layout and the load-fail layout. fixHistoryData then refills
 * the shared mList, which HistoryAdapter wraps by reference, with a title row followed by game
 * rows for each section. The home and away radio buttons on recent and upcoming titles call
 * changeData, which rewrites the displayed fields of the rows under that title and refreshes the
 * list.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TGame;
import com.app.skzq.bean.THistory;
import com.app.skzq.bean.TMatch;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchDetailProspectFragment extends CommonFragment {
	private ListView rl_spect;
	private View view;
	private RelativeLayout rl_nodata;
	private RelativeLayout rl_loadfail;
	private String match_id;
	private String home_name;
	private String away_name;

	private HistoryAdapter adapter;
	/**
	 * Shared with HistoryAdapter by reference; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing it.
	 */
	List<TGame> mList = new ArrayList<TGame>();

	public MatchDetailProspectFragment(TMatch match) {
		if (null != match) {
			this.match_id = match.getMatchId();
			this.home_name = match.getTeamName();
			this.away_name = match.getToTeamName();
		}
		// The team names are stored in the arguments along with the id, and onCreateView reads all
		// three back from there.
		setArguments(new Bundle());
		getArguments().putString("match_id", match_id);
		getArguments().putString("home_name", home_name);
		getArguments().putString("away_name", away_name);
	}

	public MatchDetailProspectFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read and loading starts only on the first inflate; a reused view is
		// detached from its old parent before being returned, because a View can have only one
		// parent.
		if (null == view) {
			match_id = getArguments().getString("match_id");
			home_name = getArguments().getString("home_name");
			away_name = getArguments().getString("away_name");
			view = inflater.inflate(R.layout.fragment_matchdetail_prospect, null);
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
		rl_spect = (ListView) view.findViewById(R.id.fragment_matchDetailData_listview);
		rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
		rl_loadfail = (RelativeLayout) view.findViewById(R.id.rl_loadfail);
		adapter = new HistoryAdapter(getContext(), mList);
		rl_spect.setAdapter(adapter);
		view.findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSpectData();
			}
		});
		getSpectData();
	}

	/*
	 * 获取赛事前瞻列表
	 */
	private void getSpectData() {
		// No request is sent without a non-empty id.
		if (!"".equals(match_id) && null != match_id) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("MATCHID", match_id);
			param.put("TYPE", "history");
			getData(getActivity(), UrlUtils.url("match_getMatchById"), param, 1, false);
		}
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData returnData = JSONObject.parseObject(result.toString(), ReturnData.class);
		if ("0001".equals(returnData.getRETURN_CODE())) { // 正确返回数据
			String data = returnData.getDATA();
			// An empty, null or "{}" DATA shows the no-data layout and returns before parsing.
			if ("".equals(data) || null == data || "{}".equals(data)) {
				rl_loadfail.setVisibility(View.GONE);
				rl_spect.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
				return;
			}
			THistory tHistory = JSONObject.parseObject(data, THistory.class);
			// No-data is shown only when head-to-head and home history are both empty strings; a
			// null history falls through to fixHistoryData, which skips null sections.
			if ("".equals(tHistory.getVshistory()) && "".equals(tHistory.getHomehistory())) {
				rl_loadfail.setVisibility(View.GONE);
				rl_spect.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			} else {
				rl_loadfail.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.GONE);
				rl_spect.setVisibility(View.VISIBLE);
				fixHistoryData(tHistory);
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
	 * Each history string holds entries separated by "|", and each entry needs at least five
	 * comma-separated fields: name, date and three score parts. The list is cleared, then up to
	 * three sections are appended in a fixed order, each as a title row plus game rows, and the
	 * adapter is refreshed once at the end.
	 */
	protected void fixHistoryData(THistory history) {
		int match_length;
		int home_length;
		int away_length;
		String vshistory = history.getVshistory();
		// 近期主队战绩
		String homeCZ = history.getHomehistory();
		// 近期客队战绩
		String awayCZ = history.getAwayhistory();
		String homeFutureHistory = history.getHomeFuture();
		String awayFutureHistory = history.getAwayFuture();
		// 清空集合
		mList.clear();
		String[] vs_matches;
		// 历史交战-----
		if (null != vshistory && !"".equals(vshistory)) {
			vs_matches = vshistory.split("\\|");
			// Head-to-head shows at most the first five entries.
			if (vs_matches.length > 5) {
				match_length = 5;
			} else {
				match_length = vs_matches.length;
			}

			addGames(vs_matches, vs_matches, "交战历史", match_length);
		}
		// 近期战绩
		if (null != homeCZ && !"".equals(homeCZ) && null != awayCZ && !"".equals(awayCZ)) {
			vs_matches = homeCZ.split("\\|");
			String[] vs_matches_away = awayCZ.split("\\|");
			// Recent form needs both teams' strings; rows pair home entry i with away entry i, so
			// the count is the shorter list capped at five: 7 home and 4 away entries give 4 rows.
			if (vs_matches.length > vs_matches_away.length) {
				home_length = vs_matches_away.length;
			} else {
				home_length = vs_matches.length;
			}
			if (home_length > 5) {
				match_length = 5;
			} else {
				match_length = home_length;
			}
			addGames(vs_matches, vs_matches_away, "近期战绩", match_length);
		}
		// 未来赛事
		if (null != homeFutureHistory && !"".equals(homeFutureHistory) && null != awayFutureHistory && !"".equals(awayFutureHistory)) {
			// Upcoming fixtures use the same pairing and the same cap of five.
			vs_matches = homeFutureHistory.split("\\|");
			String[] vs_matches_away = awayFutureHistory.split("\\|");
			if (vs_matches.length > vs_matches_away.length) {
				away_length = vs_matches_away.length;
			} else {
				away_length = vs_matches.length;
			}
			if (away_length > 5) {
				match_length = 5;
			} else {
				match_length = away_length;
			}
			addGames(vs_matches, vs_matches_away, "未来赛事", match_length);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Adds a title row, then length game rows. Only titles other than head-to-head get team names
	 * and the row count; the adapter uses that count to know which rows the radio buttons switch.
	 */
	private void addGames(String[] matches, String[] matches_away, String title, int length) {
		TGame tGame = new TGame();
		tGame.setTitle(true);
		tGame.setMatch_title(title);
		if (!title.equals("交战历史")) {
			tGame.setMatch_home(home_name);
			tGame.setMatch_away(away_name);
			tGame.setLength(length);
		}
		mList.add(tGame);
		for (int i = 0; i < length; i++) {
			TGame game = new TGame();
			// Head-to-head passes the same array twice, so its away fields equal its home fields.
			String e = matches[i];
			String e_away = matches_away[i];
			String[] games = e.split(",");
			String[] games_away = e_away.split(",");
			// The home values go into two places: the displayed _home fields and the plain fields
			// that changeData copies from when home is chosen again.
			game.setMatch_name_home(games[0]);
			game.setMatch_date_home(games[1]);
			game.setMatch_score_home(games[2] + " " + games[3] + " " + games[4]);
			game.setMatch_name(games[0]);
			game.setMatch_date(games[1]);
			game.setMatch_score(games[2] + " " + games[3] + " " + games[4]);
			game.setMatch_name_away(games_away[0]);
			game.setMatch_date_away(games_away[1]);
			game.setMatch_score_away(games_away[2] + " " + games_away[3] + " " + games_away[4]);
			mList.add(game);
		}

	}

	private class HistoryAdapter extends BaseAdapter {
		Context mContext;
		List<TGame> mList;

		public HistoryAdapter(Context context, List<TGame> list) {
			super();
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public TGame getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			TGame mItem = mList.get(position);
			// For recent and upcoming titles this is the row count set in addGames. Listeners are
			// attached on every row, but the buttons are only made visible on those titles.
			final int length = mItem.getLength();
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_matchdetail_spect, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(mItem);
			holder.tv_homename.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RadioButton rb = (RadioButton) v;
					rb.setChecked(true);
					// A title at position 6 with length 4 switches rows 7 to 10, the game rows
					// directly under it.
					changeData(position + 1, position + length, true);

				}
			});
			holder.tv_awayname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RadioButton rb = (RadioButton) v;
					rb.setChecked(true);
					changeData(position + 1, position + length, false);

				}
			});

			return convertView;
		}

	}

	/**
	 * Rewrites the displayed fields in place. showHome copies back the saved home values;
	 * otherwise the away values are copied. Neither source is overwritten, so switching back and
	 * forth loses nothing. The end index is inclusive.
	 */
	private void changeData(int start, int end, boolean showHome) {
		for (int i = start; i <= end; i++) {

			TGame tGame = mList.get(i);
			if (!showHome) {

				tGame.setMatch_name_home(tGame.getMatch_name_away());
				tGame.setMatch_date_home(tGame.getMatch_date_away());
				tGame.setMatch_score_home(tGame.getMatch_score_away());
			} else {
				tGame.setMatch_name_home(tGame.getMatch_name());
				tGame.setMatch_date_home(tGame.getMatch_date());
				tGame.setMatch_score_home(tGame.getMatch_score());
			}
			// set stores the same object back; the change was already made in place.
			mList.set(i, tGame);
		}
		adapter.notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tv_matchname, tv_matchdate, tv_matchscore, tv_matchtitle;
		private RadioButton tv_awayname, tv_homename;
		private LinearLayout ll_detail;
		private RelativeLayout rl_title;

		public ViewHolder(View convertView) {
			ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			rl_title = (RelativeLayout) convertView.findViewById(R.id.rl_bar);
			tv_matchname = (TextView) convertView.findViewById(R.id.tv_matchname);
			tv_matchdate = (TextView) convertView.findViewById(R.id.tv_matchdate);
			tv_matchscore = (TextView) convertView.findViewById(R.id.tv_matchscore);
			tv_matchtitle = (TextView) convertView.findViewById(R.id.tv_matchtitle);
			tv_awayname = (RadioButton) convertView.findViewById(R.id.tv_awayname);
			tv_homename = (RadioButton) convertView.findViewById(R.id.tv_homename);

		}

		private void initView(TGame game) {
			boolean isTitle = game.isTitle();
			// Only titles built with a home team name show the radio buttons, which means the
			// recent and upcoming sections when home_name is not null.
			boolean isFront_title = game.getMatch_home() == null ? false : true;
			if (isTitle) {
				ll_detail.setVisibility(View.GONE);
				rl_title.setVisibility(View.VISIBLE);
				tv_matchtitle.setText(game.getMatch_title());
				if (isFront_title) {
					tv_homename.setVisibility(View.VISIBLE);
					tv_awayname.setVisibility(View.VISIBLE);
					tv_awayname.setText(game.getMatch_away());
					tv_homename.setText(game.getMatch_home());
					// A recycled row keeps its buttons' checked state; home is checked only when
					// neither button is, so a fresh title defaults to home.
					if (!tv_awayname.isChecked() && !tv_homename.isChecked()) {
						tv_homename.setChecked(true);
					}

				} else {
					tv_homename.setVisibility(View.GONE);
					tv_awayname.setVisibility(View.GONE);
				}
			} else {
				rl_title.setVisibility(View.GONE);
				ll_detail.setVisibility(View.VISIBLE);
				// Game rows always show the _home fields, which changeData may have replaced with
				// the away team's values.
				tv_matchname.setText(game.getMatch_name_home());
				tv_matchdate.setText(game.getMatch_date_home());
				tv_matchscore.setText(game.getMatch_score_home());
			}
		}
	}

}
