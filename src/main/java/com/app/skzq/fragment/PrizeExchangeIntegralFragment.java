/*
 * Shows the points-based prize exchanges (request TYPE 0) for the current find id in a staggered
 * grid, each cell with its name, picture and point cost. onActivityCreated wires the views and
 * sends the first page request under task id 1. updateUI appends each successful page to
 * allExchange, which the adapter and the click handler both index by position. Pull-down reloads
 * page 1, and pull-up requests pageNum only while the previous page had at least 10 items.
 */
package com.app.skzq.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.PrizeDetailsActivity;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.PullToRefreshView;
import com.app.skzq.view.PullToRefreshView.OnFooterRefreshListener;
import com.app.skzq.view.PullToRefreshView.OnHeaderRefreshListener;
import com.etsy.android.grid.StaggeredGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class PrizeExchangeIntegralFragment extends CommonFragment implements OnFooterRefreshListener,OnHeaderRefreshListener{
	private GridBaseAdapter gridBaseAdapter;
	private List<TPrizeExchange> allExchange;
	private StaggeredGridView mGridView;
	private PullToRefreshView refreshView;
	/**
	 * Next page to request; advanced after each successful response, empty pages included.
	 */
	private int pageNum = 1;
	//数据提示框
	private Toast mToast;
	private HashMap<String, String> map;
	/**
	 * Size of the last successful page, 0 before any arrives; onFooterRefresh uses it to decide
	 * whether to load more.
	 */
	private int lastSize = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prizeexchange_integral, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshView = (PullToRefreshView) getActivity().findViewById(R.id.prizeExchangeIntegral_refreshView);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		mGridView = (StaggeredGridView) getActivity().findViewById(R.id.prizeExchangeIntegral_staggeredGridView);
		mGridView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(), PrizeDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The position indexes allExchange directly, since the adapter shows that list in
				// the same order.
				intent.putExtra("exchangePrize", allExchange.get(position));
				startActivity(intent);
			}
		});
		allExchange = new ArrayList<>();
		map = new HashMap<String, String>();
		map.put("TYPE", "0");
		map.put("PAGENO", "1");
		// MainFoundActivity.mall must be non-null when this fragment's activity is created.
		map.put("FINDID", MainFoundActivity.mall.getFindId());
		getData(getActivity(), UrlUtils.url("prizeExchange_getPrizeExchanges"), map, 1,true);
	}
	@Override
	protected void updateUI(int whichtask,String result) {
		super.updateUI(whichtask,result);
		switch (whichtask) {
		case 1:
			ReturnData returnData = JSON.parseObject(result, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				List<TPrizeExchange> exchangeArray = JSON.parseArray(returnData.getDATA(), TPrizeExchange.class);
				// An empty page leaves allExchange untouched, even on page 1, so a pull-down that
				// returns nothing keeps the old items on screen.
				lastSize = exchangeArray.size();
				if(lastSize != 0){
					if(pageNum == 1){
						allExchange.clear();
					}
					allExchange.addAll(exchangeArray);
					if(gridBaseAdapter == null){
						gridBaseAdapter = new GridBaseAdapter();
						mGridView.setAdapter(gridBaseAdapter);
					}else{
						gridBaseAdapter.notifyDataSetChanged();
					}
				}else{
					// The "no more content" toast appears only once an adapter exists, so an empty
					// first load shows nothing.
					if(gridBaseAdapter != null){
						mToast = ToastUtil.ToastActivity(mToast, "没有内容了", getActivity());
					}
				}
				// Both indicators end here because header and footer requests share task id 1.
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				pageNum++;
				break;
			default:
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				mToast = ToastUtil.ToastActivity(mToast, "网络异常,请重试", getActivity());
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
			refreshView.onFooterRefreshComplete();
			refreshView.onHeaderRefreshComplete();
			mToast = ToastUtil.ToastActivity(mToast, "网络异常,请重试", getActivity());
			break;
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A page under 10 items counts as the last one, and no request is sent.
		if(lastSize<10){
			refreshView.onFooterRefreshComplete();
			mToast = ToastUtil.ToastActivity(mToast, "没有内容了", getActivity());
		}else{
			map.put("PAGENO", Integer.toString(pageNum));
			getData(getActivity(), UrlUtils.url("prizeExchange_getPrizeExchanges"), map,1,false);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// pageNum 1 makes updateUI clear the list before adding the new page, unless that page is
		// empty.
		pageNum = 1;
		map.put("PAGENO", "1");
		getData(getActivity(), UrlUtils.url("prizeExchange_getPrizeExchanges"), map, 1,false);
	}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item is fetched before the holder is resolved, and initView takes the item
			// itself rather than a position.
			TPrizeExchange tPrizeExchange  = allExchange.get(position);
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_prizeexchange, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.initView(tPrizeExchange);
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView prize_img;//奖品图片
			private TextView prizeState_text;
			private TextView integral_text;
			public ViewHolder(View convertView){
				prize_img = (ImageView) convertView.findViewById(R.id.item_prizeexchange_prize_img);
				prizeState_text =  (TextView) convertView.findViewById(R.id.item_prizeexchange_prizeState_text);
				integral_text = (TextView) convertView.findViewById(R.id.itemPrizeexchange_integral_text);
			}

			public void initView(TPrizeExchange prizeExchange){
				DownloadPicUtils.getExchangePic(prizeExchange.getImgAddress(), prize_img);
				// The same item_prizeexchange layout serves the card grid, which never touches
				// this view; here it is made visible on every bind.
				integral_text.setVisibility(View.VISIBLE);
				prizeState_text.setText(prizeExchange.getPrizeName());
				integral_text.setText("积分:"+Integer.toString(prizeExchange.getIntegral()));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so the analytics start and end pair up.
		MobclickAgent.onPageStart("积分兑换");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("积分兑换");
	}

}
