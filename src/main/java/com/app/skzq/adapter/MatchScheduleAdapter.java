/*
 * Turns a list of TMatch objects into schedule rows for an Android list view, and reuses inflated
 * rows through a ViewHolder kept in each row's tag. getView inflates a row or recycles one, then
 * ViewHolder.initView fills in the team names and logos, a date header, a league label and a time
 * or score text that depends on the match state. A row shows the date header only when it is the
 * first row or when its match date differs from the previous entry's date, so headers group
 * matches only when the list is sorted by date. timeDifference reads the current year once, caches
 * it, and picks a date format by comparing years.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TMatch;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MatchScheduleAdapter extends BaseAdapter {

	private List<TMatch> matchList;
	private Context context;

	/**
	 * Gives only a four-digit year string, and timeDifference uses it only to compare years, never
	 * for display.
	 */
	private SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
	/**
	 * Holds the current year. It is filled on the first call to timeDifference and then kept for
	 * the life of the adapter, so a list left open across a year change still compares against the
	 * old year.
	 */
	private String nowFormat;

	public MatchScheduleAdapter(List<TMatch> matchList, Context context) {
		// The list is stored by reference, so changes the caller makes to it show up on the next
		// rebind.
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
		ViewHolder holder;
		if (convertView == null) {			
			// With a null parent, the inflater does not apply the layout parameters of the item's
			// root element against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_match_schedule, null);
			holder = new ViewHolder(convertView);
			// The holder goes into the tag so that a recycled row can skip every findViewById
			// lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each visible field is set again for the new position, because a recycled row still holds
		// the previous match's text and visibility.
		holder.initView(position);
		return convertView;
	}

	/**
	 * A match in the current year gets DateFormatUtils.getDateAndWeek, and a match in any other
	 * year gets getDateString.
	 */
	private String timeDifference(Date date) {
		if (nowFormat == null) {
			long nowTime = System.currentTimeMillis();
			nowFormat = formatYear.format(nowTime);
		}
		String time;
		if (nowFormat.equals(formatYear.format(date))) {
			time = DateFormatUtils.getDateAndWeek(date);
		} else {
			time = DateFormatUtils.getDateString(date);
		}
		return time;
	}

	private class ViewHolder {
		private TextView date_tv;
		private TextView league_tv;
		private TextView end_tv;
		private TextView state_tv;
		private CircleImageView lTeamLogo_civ;
		private CircleImageView rTeamLogo_civ;
		private TextView lTeamName_tv;
		private TextView rTeamName_tv;

		public ViewHolder(View convertView) {
			date_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_date_tv);
			league_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_league_tv);
			end_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_end_tv);
			state_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_state_tv);
			lTeamLogo_civ = (CircleImageView) convertView.findViewById(R.id.itemMatchSchedule_lTeamLogo_civ);
			rTeamLogo_civ = (CircleImageView) convertView.findViewById(R.id.itemMatchSchedule_rTeamLogo_civ);
			lTeamName_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_lTeamName_tv);
			rTeamName_tv = (TextView) convertView.findViewById(R.id.itemMatchSchedule_rTeamName_tv);
		}

		private void initView(int position) {
			TMatch match = matchList.get(position);
			DownloadPicUtils.getMatchLogo(match.getTeamName(), lTeamLogo_civ);
			DownloadPicUtils.getMatchLogo(match.getToTeamName(), rTeamLogo_civ);
			lTeamName_tv.setText(match.getTeamName());
			rTeamName_tv.setText(match.getToTeamName());
			// The first row always shows its header. Any later row hides it when dateEquals
			// reports the same date as the row above, so that consecutive matches share one
			// header.
			if (position == 0) {
				date_tv.setText(timeDifference(match.getMatchDate()));
				date_tv.setVisibility(View.VISIBLE);
			} else {
				TMatch lastMatch = matchList.get(position - 1);
				if (DateFormatUtils.dateEquals(match.getMatchDate(), lastMatch.getMatchDate())) {
					date_tv.setVisibility(View.GONE);
				} else {
					date_tv.setText(timeDifference(match.getMatchDate()));
					date_tv.setVisibility(View.VISIBLE);
				}
			}
			String leagueName = match.getLeagueName();
			// A null or empty league name hides the label. Otherwise a non-empty rounds value is
			// joined with a hyphen, so league "L" with rounds "3" reads "L-3".
			if (leagueName == null || leagueName.isEmpty()) {
				league_tv.setVisibility(View.GONE);
			} else {
				league_tv.setVisibility(View.VISIBLE);
				String rounds = match.getRounds();
				if (rounds == null || rounds.isEmpty()) {
					league_tv.setText(match.getLeagueName());
				} else {
					league_tv.setText(match.getLeagueName() + "-" + rounds);
				}
			}
			// State 0 shows the kick-off time from getTimeString and hides end_tv. State 1 shows
			// the score with end_tv hidden, and state 2 shows the score with end_tv visible. Any
			// other value changes neither view.
			switch (match.getState()) {
			case 0:
				end_tv.setVisibility(View.GONE);
				state_tv.setText(DateFormatUtils.getTimeString(match.getMatchDate()));
				break;
			case 1:
				end_tv.setVisibility(View.GONE);
				// Only getScore is checked for null. When it is null, a 0 - 0 placeholder is shown
				// and getToScore is not read.
				if (match.getScore() != null) {
					state_tv.setText(match.getScore() + " — " + match.getToScore());
				} else {
					state_tv.setText("0 - 0");
				}
				break;
			case 2:
				end_tv.setVisibility(View.VISIBLE);
				if (match.getScore() != null) {
					state_tv.setText(match.getScore() + " — " + match.getToScore());

				} else {
					state_tv.setText("0 - 0");
				}
				break;
			}
		}
	}
}
