/*
 * Shows the card-based prize exchanges (request TYPE 1) for the current find id in two lists: a
 * list of big prizes and a grid of the rest, each row with a collection progress bar. initView
 * wires the views and sends the first page request; every response comes back through updateUI
 * under task id 1, which fills allExchange and bigPrize and refreshes the adapters. Pull-down
 * restarts at page 1, and pull-up asks for pageNum only while the last page was full. Both
 * adapters read the shared lists by position and compute progress from
 * PrizeExchangeActivity.cardMap each time a row is bound.
 */
package com.app.skzq.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.PrizeDetailsActivity;
import com.app.skzq.activity.PrizeExchangeActivity;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.NoScrollGridView;
import com.app.skzq.view.NoScrollListView;
import com.app.skzq.view.PullToRefreshView;
import com.app.skzq.view.PullToRefreshView.OnFooterRefreshListener;
import com.app.skzq.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class PrizeExchangeCardFragment extends CommonFragment implements OnFooterRefreshListener,OnHeaderRefreshListener{
	/**
	 * Set to the latest instance in onActivityCreated and null until then; nothing in this class
	 * clears it.
	 */
	public static PrizeExchangeCardFragment Pecf;
	private GridBaseAdapter gridBaseAdapter;
	private BigPrizeBaseAdapter bigPrizeBaseAdapter;
	/**
	 * Grid rows; a position in this list is the position GridBaseAdapter renders and the grid
	 * click handler reads.
	 */
	private List<TPrizeExchange> allExchange;
	/**
	 * Big-prize rows, filled only from page 1 responses; later pages never add to it.
	 */
	private List<TPrizeExchange> bigPrize;
	private PullToRefreshView refreshView;
	private NoScrollListView bigPrize_nsList;
	private NoScrollGridView prize_nsGrid;
	private DecimalFormat df;
	/**
	 * Next page to request; reset to 1 by header refresh and advanced only after a successful
	 * response, so a failed load retries the same page.
	 */
	private int pageNum = 1;
	//数据提示框
	private Toast mToast;
	/**
	 * Request parameters reused for every call; only PAGENO changes between requests.
	 */
	private HashMap<String, String> map;
	/**
	 * Starting at 0 means a pull-up before the first response reports that there is no more
	 * content.
	 */
	private int lastSize = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prizeexchange_card, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assigned before initView, so the static handle is in place before the first request is
		// sent.
		Pecf = this;
		initView();
	}
	private void initView(){
		refreshView = (PullToRefreshView) getActivity().findViewById(R.id.prizeExchangeCard_ptrView);
		bigPrize_nsList = (NoScrollListView) getActivity().findViewById(R.id.prizeExchangeCard_bigPrize_nsList);
		prize_nsGrid = (NoScrollGridView) getActivity().findViewById(R.id.prizeExchangeCard_prize_nsGrid);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		prize_nsGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(), PrizeDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The grid position matches the index into allExchange because GridBaseAdapter
				// renders that list in order.
				intent.putExtra("exchangePrize", allExchange.get(position));
				startActivity(intent);
			}
		});
		bigPrize_nsList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(), PrizeDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("exchangePrize", bigPrize.get(position));
				startActivity(intent);
			}
		});
		// A fixed '.' decimal point, as Float.parseFloat reads back what df writes.
		df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		allExchange = new ArrayList<>();
		bigPrize = new ArrayList<>();
		map = new HashMap<String, String>();
		map.put("TYPE", "1");
		map.put("PAGENO", "1");
		// Reads the find id from MainFoundActivity.mall, which must be non-null when this
		// fragment's activity is created.
		map.put("FINDID", MainFoundActivity.mall.getFindId());
		// Task id 1 routes the response to case 1 of updateUI and updateUINoData.
		getData(getActivity(), UrlUtils.url("prizeExchange_getPrizeExchanges"), map, 1,true);
	}
	@Override
	protected void updateUI(int whichtask,String result) {
		super.updateUI(whichtask,result);
		switch (whichtask) {
		case 1:
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			// Only RETURN_CODE "0001" counts as success; any other code ends both refresh
			// indicators and shows the network error toast.
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				List<TPrizeExchange> exchangeArray = JSON.parseArray(returnData.getDATA(), TPrizeExchange.class);
				int pageSize = exchangeArray.size();
				// Page 1 replaces both lists; this is the first load or a pull-down, since
				// onHeaderRefresh resets pageNum to 1.
				if(pageNum == 1){
					bigPrize.clear();
					allExchange.clear();
					// Walks backwards so removing index i never shifts an element not yet visited,
					// which leaves bigPrize in reverse server order. Example: server order A(big),
					// B, C(big) gives bigPrize [C, A] and leaves [B] for the grid.
					for(int i=exchangeArray.size()-1;i>=0;i--){
						if(exchangeArray.get(i).getIsBigPrize()==1){
							bigPrize.add(exchangeArray.get(i));
							exchangeArray.remove(i);
						}
					}
					// The big-prize adapter is created on the first successful page-1 response and
					// only notified after that.
					if(bigPrizeBaseAdapter == null){
						bigPrizeBaseAdapter = new BigPrizeBaseAdapter();
						bigPrize_nsList.setAdapter(bigPrizeBaseAdapter);
					}else{
						bigPrizeBaseAdapter.notifyDataSetChanged();
					}
				}
				// On later pages every item goes to the grid, big prizes included, because the
				// split above runs only for page 1.
				allExchange.addAll(exchangeArray);
				if(gridBaseAdapter == null){
					gridBaseAdapter = new GridBaseAdapter();
					prize_nsGrid.setAdapter(gridBaseAdapter);
				}else{
					gridBaseAdapter.notifyDataSetChanged();
				}
				// Both indicators are ended whichever one started the request, since header and
				// footer loads share task id 1.
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				pageNum++;
				// This counts the whole server page, big prizes included, so a full page of 10
				// that held a big prize still lets the next page load.
				lastSize = pageSize;
				break;
			default:
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				mToast = ToastUtil.ToastActivity(mToast, "网络异常,请重试", getActivity());
				System.out.println("RETURN_CODE()" + returnData.getRETURN_CODE());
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
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			mToast = ToastUtil.ToastActivity(mToast, "网络异常,请重试", getActivity());
			break;
		}
	}
	
	/**
	 * Rebinds the visible rows of both adapters, which recomputes each progress bar from the
	 * current cardMap; an adapter not yet created is skipped.
	 */
	public void UpdateAdapter(){
		if (gridBaseAdapter != null) {
			gridBaseAdapter.notifyDataSetChanged();
		}
		if(bigPrizeBaseAdapter != null){
			bigPrizeBaseAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting pageNum before the request makes updateUI clear and rebuild both lists when
		// the response arrives.
		pageNum = 1;
		map.put("PAGENO", Integer.toString(1));
		getData(getActivity(), UrlUtils.url("prizeExchange_getPrizeExchanges"), map, 1,false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A page shorter than 10 is taken as the last one, so no request is made; pageNum already
		// points past the last loaded page.
		if(lastSize < 10){
			refreshView.onFooterRefreshComplete();
			mToast = ToastUtil.ToastActivity(mToast, "没有内容了", getActivity());
		}else{
			map.put("PAGENO", Integer.toString(pageNum));
			getData(getActivity(), UrlUtils.url("prizeExchange_getPrizeExchanges"), map, 1,false);
		}
	}
	/**
	 * Binds allExchange; getItem returns null, so the click handler reads the list directly by
	 * position.
	 */
	private class GridBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return allExchange.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_prizeexchange, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding runs on every call, so a recycled view is fully redrawn for its new
			// position.
			holder.initView(position);
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView prize_img;
			private TextView prizeState_text;
			private TextView integral_text;
			private RelativeLayout progressbar_relative;//进度条
			private TextView collect_tv;
			private View havePb_v;
			private View nothingPb_v;
			
			public ViewHolder(View convertView){
				prize_img = (ImageView) convertView.findViewById(R.id.item_prizeexchange_prize_img);
				prizeState_text =  (TextView) convertView.findViewById(R.id.item_prizeexchange_prizeState_text);
				integral_text = (TextView) convertView.findViewById(R.id.itemPrizeexchange_integral_text);
				progressbar_relative = (RelativeLayout) convertView.findViewById(R.id.itemPrizeexchange_progressbar_relative);
				collect_tv = (TextView) convertView.findViewById(R.id.itemPrizeexchange_progressbar_collect_tv);
				havePb_v = convertView.findViewById(R.id.itemPrizeexchange_havePb_v);
				nothingPb_v = convertView.findViewById(R.id.itemPrizeexchange_nothingPb_v);
			}
			public void initView(int position){
				TPrizeExchange tPrizeExchange = allExchange.get(position);
				DownloadPicUtils.getExchangePic(tPrizeExchange.getImgAddress(), prize_img);
				prizeState_text.setText(tPrizeExchange.getPrizeName());
				int number;//集齐的卡牌个数
				// Progress is shown only once cardMap is non-null; until then this branch leaves
				// the progress views untouched.
				if(PrizeExchangeActivity.cardMap !=null){
					// cardIds is comma-separated; each id counts once if cardMap holds a non-zero
					// count for it, however many copies are owned.
					String[] cardIds = tPrizeExchange.getCardIds().split(",");
					number = 0;
					for(int i=0;i<cardIds.length;i++){
						Integer cardCount = PrizeExchangeActivity.cardMap.get(cardIds[i]);
						if(cardCount !=null && cardCount != 0){
							number++;
						}
					}
					// With nothing collected both bar segments are hidden and only the label
					// shows.
					if(number == 0){
						collect_tv.setText("未收集");
						havePb_v.setVisibility(View.GONE);
						nothingPb_v.setVisibility(View.GONE);
					}else{
						// Rounding to two decimals keeps label and bar in agreement. Example: 1 of
						// 3 cards gives 0.3333, formatted "0.33", label "已收集33%", bar weights 0.33
						// and 0.67.
						float collectedRatio = Float.parseFloat(df.format((float)number/cardIds.length));
						collect_tv.setText("已收集"+(int)(collectedRatio*100)+"%");
						havePb_v.setVisibility(View.VISIBLE);
						nothingPb_v.setVisibility(View.VISIBLE);
						// Zero width plus weights splits the row in the proportion collectedRatio
						// to 1 - collectedRatio; the parent must be a LinearLayout for these
						// params to apply.
						havePb_v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, collectedRatio));
						nothingPb_v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1-collectedRatio));
					}
					progressbar_relative.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Binds bigPrize with the same progress logic as the grid, using the big-prize row layout.
	 */
	private class BigPrizeBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return bigPrize.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bigprizeexchange, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(position);
			return convertView;
		}

		private class ViewHolder{
			private ImageView exchange_image;
			private TextView name_tv;
			private RelativeLayout progress_rl;
			private View haveProgress_v;
			private View nothingProgress_v;
			private TextView collectProgress_tv;

			public ViewHolder(View convertView) {
				exchange_image = (ImageView) convertView.findViewById(R.id.itemHeaderPrizeExchange_image);
				name_tv = (TextView) convertView.findViewById(R.id.itemHeaderPrizeExchange_name_tv);
				progress_rl = (RelativeLayout) convertView.findViewById(R.id.itemHeaderPrizeExchange_progress_rl);
				haveProgress_v = convertView.findViewById(R.id.itemHeaderPrizeExchange_haveProgress_v);
				nothingProgress_v = convertView.findViewById(R.id.itemHeaderPrizeExchange_nothingProgress_v);
				collectProgress_tv = (TextView) convertView.findViewById(R.id.itemHeaderPrizeExchange_collectProgress_tv);
			}

			public void initView(int position){
				TPrizeExchange tPrizeExchange = bigPrize.get(position);
				DownloadPicUtils.getExchangePic(tPrizeExchange.getImgAddress(), exchange_image);
				name_tv.setText(tPrizeExchange.getPrizeName());
				int number;
				if(PrizeExchangeActivity.cardMap !=null){
					String[] cardIds = tPrizeExchange.getCardIds().split(",");
					number = 0;
					float collectedRatio;
					for(int i=0;i<cardIds.length;i++){
						Integer cardCount = PrizeExchangeActivity.cardMap.get(cardIds[i]);
						if(cardCount !=null && cardCount != 0){
							number++;
						}
					}
					// Unlike the grid row, the zero case only sets the label and leaves both bar
					// segments as they are.
					if(number == 0){
						collectProgress_tv.setText("未收集");
					}else{
						collectedRatio = Float.parseFloat(df.format((float)number/cardIds.length));
						collectProgress_tv.setText("已收集"+(int)(collectedRatio*100)+"%");
						haveProgress_v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, collectedRatio));
						nothingProgress_v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1-collectedRatio));
					}
					progress_rl.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("卡牌兑换");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("卡牌兑换");
	}

}
