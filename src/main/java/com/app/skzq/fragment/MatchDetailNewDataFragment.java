/*
 * Shows a twelve-row comparison of two sides' match statistics for one match id. On first view
 * creation the id is read from the arguments, the row labels are built and a request of type
 * "data" is sent through the inherited getData. updateUI parses the reply into match_data and
 * calls initData to show the list, while updateUINoData swaps in the load-fail layout instead.
 * DataAdapter and its ViewHolder read the shared fields dataItem and match_data, so the label
 * order built in GetDataItem must stay aligned with the position cases in ViewHolder.initView. The
 * inflated view is kept and reused across view recreations.
 */
package com.app.skzq.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TMatch;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchDetailNewDataFragment extends CommonFragment {
	private ListView data_listview; // 数据界面的listview
	private DataAdapter dataAdapter; // 数据条目的适配器
	/**
	 * Row labels; the index of each label is the position case ViewHolder.initView uses to pick
	 * the statistic, so their order matters.
	 */
	private List<String> dataItem;

	private View view;

	/**
	 * Starts as an empty TMatch rather than null so rows drawn before any reply pass the null
	 * check in getView; a reply with another return code keeps the previous value.
	 */
	private TMatch match_data = new TMatch(); // 数据界面的数据
	private String match_id; // 球赛的id
	/**
	 * Only the match id is kept from the given match, in the arguments too, so that the system can
	 * recreate the fragment; with a null argument match_id stays null and getMatchData never sends
	 * a request.
	 */
	public MatchDetailNewDataFragment(TMatch match){
		if(null != match){
			this.match_id = match.getMatchId();
		}
		// getArguments is null until a Bundle has been set, so the Bundle is set before putString.
		setArguments(new Bundle());
		getArguments().putString("match_id", match_id);
	}

	public MatchDetailNewDataFragment(){
	}

	private RelativeLayout rl_loadfail;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in the field: only the first call reads the arguments,
		// inflates and starts loading, and later calls return the same view.
		if (null == view) {
			match_id = getArguments().getString("match_id");
			view = inflater.inflate(R.layout.fragment_matchdetail_newdata, null);
			initView();
		} else {
			// A reused view may still be attached to its previous container, and a View can have
			// only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		data_listview = (ListView) view.findViewById(R.id.fragment_matchDetailData_listview);
		rl_loadfail = (RelativeLayout) view.findViewById(R.id.rl_loadfail);
		// The retry icon in the load-fail layout rebuilds the labels and sends the request again.
		view.findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetDataItem();
				
			}
		});
		// 获取数据界面的条目
		GetDataItem();
	}

	/**
	 * Runs after each parsed reply. The adapter is created once; after onDestroyView sets it to
	 * null, the next reply builds a new one and attaches it to the cached ListView again.
	 */
	public void initData() {
		rl_loadfail.setVisibility(View.GONE);
		data_listview.setVisibility(View.VISIBLE);
		if (null == dataAdapter) {
			dataAdapter = new DataAdapter();
			data_listview.setAdapter(dataAdapter);
		} else {
			dataAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据界面的条目的操作
	 */
	private void GetDataItem() {
		// A new list replaces the field on each call; the adapter reads the field every time, so
		// it sees the new list.
		dataItem = new ArrayList<String>();
		dataItem.add("控球率");
		dataItem.add("总射门数");
		dataItem.add("射中数");
		dataItem.add("传中数");
		dataItem.add("任意球数");
		dataItem.add("角球数");
		dataItem.add("抢断数");
		dataItem.add("犯规数");
		dataItem.add("黄牌数");
		dataItem.add("红牌数");
		dataItem.add("越位数");
		dataItem.add("总传球数");
		getMatchData(); //获取数据
	}

	/**
	 * 获取 赛事数据界面的列表数据
	 */
	private void getMatchData() {
		// Sends nothing when the id is null or empty, which leaves the list and load-fail layout
		// as they were.
		if (!"".equals(match_id) && null != match_id) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("MATCHID", match_id);
			param.put("TYPE", "data");
			// Task id 1 is passed with the request; neither updateUI nor updateUINoData here reads
			// whichtask.
			getData(getActivity(), UrlUtils.url("match_getMatchById"), param, 1, false);
		}
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		// Only return code "0001" replaces match_data; any other code keeps the earlier
		// statistics, yet initData still shows the list.
		ReturnData returnData = JSONObject.parseObject(result.toString(), ReturnData.class);
		if ("0001".equals(returnData.getRETURN_CODE())) { // 正确返回数据
			match_data = JSONObject.parseObject(returnData.getDATA(), TMatch.class);
		} 
		initData();
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		// Hides the list and shows the retry layout, whose icon calls GetDataItem.
		data_listview.setVisibility(View.GONE);
		rl_loadfail.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the adapter is dropped; the cached view and its ListView survive, which is why
		// initData checks for null.
		dataAdapter = null;
	}

	@Override
	public void onResume() {
		// The page name given to onPageStart here must match the one in onPause so the analytics
		// SDK can pair the two calls.
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("赛事-数据");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("赛事-数据");
	}

	/**
	 * 数据界面的条目的适配器
	 */
	@SuppressLint("InflateParams")
	private class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always twelve rows, one per label.
			return dataItem.size();
		}

		/**
		 * Rows are addressed only by position, so no item object or id is provided.
		 */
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
			ViewHolder holder = null;
			String data = dataItem.get(position);
			// A new row is inflated and its ViewHolder stored as the tag; a recycled row reuses
			// the holder from its tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchscheduledetail_data2, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If match_data is null the row is left unbound and keeps a recycled row's old texts.
			if (null != match_data) {
				holder.initView(data, position);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView information_text, proportionLift_text, proportionRight_text; // 条目信息文本
			private ProgressBar proportionLift_progress; // 进度条

			public ViewHolder(View convertView) {
				information_text = (TextView) convertView.findViewById(R.id.matchDetailData_information_text); // 信息
				proportionLift_text = (TextView) convertView.findViewById(R.id.matchDetailData_proportionLift_text); // 信息对应的左边的文本
				proportionRight_text = (TextView) convertView.findViewById(R.id.matchDetailData_proportionRight_text); // 信息对应的右边的文本
				proportionLift_progress = (ProgressBar) convertView.findViewById(R.id.matchDetailData_proportionLift_progress); // 比例前景图
			}

			/**
			 * 初始化加载数据
			 * 
			 * @param data
			 *            当前条目数据
			 * @param position
			 *            当前条目位置
			 */
			private void initView(String data, int position) {
				information_text.setText(data);
				// Position selects the statistic; cases 0 to 11 follow the label order of
				// GetDataItem.
				switch (position) {
				case 0: // 控球率
					Double possession = match_data.getPossession();
					Double toPossession = match_data.getToPossession();
					// Possession is nullable; when either side is missing the method returns after
					// setting only the label, so a recycled row keeps its earlier numbers.
					if (null == possession || null == toPossession) {
						return;
					} else {
						proportionLift_text.setText(possession + "%");
						proportionRight_text.setText(toPossession + "%");
						// The bar is a percentage of 100. The texts show the Double as is, so 55.0
						// reads "55.0%". DecimalFormat("0") rounds half-even: 55.5 gives 56, 54.5
						// gives 54. A value outside 0 to 100 leaves the progress unchanged.
						proportionLift_progress.setMax(100);
						if (possession >= 0 && possession <= 100) {
							proportionLift_progress.setProgress(Integer.parseInt(new DecimalFormat("0").format(possession)));
						}
					}
					break;
				// Cases 1 to 11 share one pattern: the bar's maximum is the two sides' sum and its
				// progress the left side, so 12 shots against 8 gives max 20 and progress 12, a
				// bar 60% full; when both are zero, max and progress are 0.
				case 1: // 总射门数
					int totalShotNum = match_data.getTotalShotNum();
					int toTotalShotNum = match_data.getToTotalShotNum();
					proportionLift_text.setText(String.valueOf(totalShotNum));
					proportionRight_text.setText(String.valueOf(toTotalShotNum));
					proportionLift_progress.setMax(totalShotNum + toTotalShotNum);
					proportionLift_progress.setProgress(totalShotNum);
					break;
				case 2: // 射中数 shotCorrectNum
					int shotCorrectNum = match_data.getShotCorrectNum();
					int toShotCorrectNum = match_data.getToShotCorrectNum();
					proportionLift_text.setText(String.valueOf(shotCorrectNum));
					proportionRight_text.setText(String.valueOf(toShotCorrectNum));
					proportionLift_progress.setMax(shotCorrectNum + toShotCorrectNum);
					proportionLift_progress.setProgress(shotCorrectNum);
					break;
				case 3: // 传中数 crossNum
					int crossNum = match_data.getCrossNum();
					int toCrossNum = match_data.getToCrossNum();
					proportionLift_text.setText(String.valueOf(crossNum));
					proportionRight_text.setText(String.valueOf(toCrossNum));
					proportionLift_progress.setMax(crossNum + toCrossNum);
					proportionLift_progress.setProgress(crossNum);
					break;
				case 4: // 任意球数 freeKickNum
					int freeKickNum = match_data.getFreeKickNum();
					int toFreeKickNum = match_data.getToFreeKickNum();
					proportionLift_text.setText(String.valueOf(freeKickNum));
					proportionRight_text.setText(String.valueOf(toFreeKickNum));
					proportionLift_progress.setMax(freeKickNum + toFreeKickNum);
					proportionLift_progress.setProgress(freeKickNum);
					break;
				case 5: // 角球数 cornerNum int
					int cornerNum = match_data.getCornerNum();
					int toCornerNum = match_data.getToCornerNum();
					proportionLift_text.setText(String.valueOf(cornerNum));
					proportionRight_text.setText(String.valueOf(toCornerNum));
					proportionLift_progress.setMax(cornerNum + toCornerNum);
					proportionLift_progress.setProgress(cornerNum);
					break;
				case 6: // 抢断数 stealsNum
					int stealsNum = match_data.getStealsNum();
					int toStealsNum = match_data.getToStealsNum();
					proportionLift_text.setText(String.valueOf(stealsNum));
					proportionRight_text.setText(String.valueOf(toStealsNum));
					proportionLift_progress.setMax(stealsNum + toStealsNum);
					proportionLift_progress.setProgress(stealsNum);
					break;
				case 7: // 犯规数 foulNum
					int foulNum = match_data.getFoulNum();
					int toFoulNum = match_data.getToFoulNum();
					proportionLift_text.setText(String.valueOf(foulNum));
					proportionRight_text.setText(String.valueOf(toFoulNum));
					proportionLift_progress.setMax(foulNum + toFoulNum);
					proportionLift_progress.setProgress(foulNum);
					break;
				case 8: // 黄牌数 yellowCardNum
					int yellowCardNum = match_data.getYellowCardNum();
					int toYellowCardNum = match_data.getToYellowCardNum();
					proportionLift_text.setText(String.valueOf(yellowCardNum));
					proportionRight_text.setText(String.valueOf(toYellowCardNum));
					proportionLift_progress.setMax(yellowCardNum + toYellowCardNum);
					proportionLift_progress.setProgress(yellowCardNum);
					break;
				case 9: // 红牌数 redCardNum
					int redCardNum = match_data.getRedCardNum();
					int toRedCardNum = match_data.getToRedCardNum();
					proportionLift_text.setText(String.valueOf(redCardNum));
					proportionRight_text.setText(String.valueOf(toRedCardNum));
					proportionLift_progress.setMax(redCardNum + toRedCardNum);
					proportionLift_progress.setProgress(redCardNum);
					break;
				case 10: // 越位数 offsideNum
					int offsideNum = match_data.getOffsideNum();
					int toOffsideNum = match_data.getToOffsideNum();
					proportionLift_text.setText(String.valueOf(offsideNum));
					proportionRight_text.setText(String.valueOf(toOffsideNum));
					proportionLift_progress.setMax(offsideNum + toOffsideNum);
					proportionLift_progress.setProgress(offsideNum);
					break;
				case 11: // 总传球数totalPassNum
					int totalPassNum = match_data.getTotalPassNum();
					int toTotalPassNum = match_data.getToTotalPassNum();
					proportionLift_text.setText(String.valueOf(totalPassNum));
					proportionRight_text.setText(String.valueOf(toTotalPassNum));
					proportionLift_progress.setMax(totalPassNum + toTotalPassNum);
					proportionLift_progress.setProgress(totalPassNum);
					break;
				}
			}

		}

	}

}
