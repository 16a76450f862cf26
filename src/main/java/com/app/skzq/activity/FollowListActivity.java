/*
 * Shows a paged list of the users that the user in the "userId" extra follows, or of that user's
 * fans when the "isFan" extra is true. initView wires pull-to-refresh and the retry button to
 * reload page 1, reaching the last row to request the next page, and a row tap to open
 * PersonPageActivity. getListData sends PAGENO and USERID through the inherited getData as task 1,
 * and the answer comes back to updateUI or updateUINoData. The callbacks share page, lastSize and
 * head_foot: when head_foot is true the next result replaces the rows, and when it is false the
 * result is appended.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.adapter.FollowListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TTalk;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.UrlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注列表
 */

public class FollowListActivity extends CommonActivity {
	
	private PullToRefreshListView ptrList;
	private List<TTalk> follow_list;
	private FollowListAdapter adapter;
	/**
	 * Current page number, starting at 1; updateUI reads it to tell a first-page result from a
	 * later one.
	 */
	private int page = 1;
	private int lastSize;
	private boolean head_foot = true;
	private RelativeLayout rl_fail;
	private RelativeLayout rl_nodata;
	/**
	 * Read from the launching intent in onCreate; isFan picks the title, the empty-list text and
	 * the request URL.
	 */
	private boolean isFan;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_followlist);
		super.onCreate(savedInstanceState);
		isFan = getIntent().getBooleanExtra("isFan",false);
		userId = getIntent().getStringExtra("userId");
		if(isFan){
			commonTitle_title_tv.setText("粉丝");
		}else{
			commonTitle_title_tv.setText("关注");
		}
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_followlist_nodata);
		rl_fail = (RelativeLayout) findViewById(R.id.rl_loadfail);
		TextView tv_fail = (TextView) findViewById(R.id.tv_list_fail);
		if(isFan){
			tv_fail.setText("抱歉,还没有人关注您");
		}else{
			tv_fail.setText("您尚未有关注过别人");
		}
		ptrList = (PullToRefreshListView) findViewById(R.id.mainCircle_ptrList);
		follow_list=new ArrayList<TTalk>();
		adapter = new FollowListAdapter(this,follow_list);
		ptrList.setAdapter(adapter);
		
		ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh starts over at page 1 and sets head_foot so that updateUI clears
				// the old rows first.
				head_foot=true;
				page=1;
				getListData(page);
			}
		});
		
		ptrList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// head_foot false makes updateUI append the next page to the rows already shown.
				head_foot=false;
				// lastSize holds the size of the last page (0 for an empty one), so a short page
				// stops further requests. Before any data arrives it is 0, so reaching the end only
				// shows the toast.
				if(lastSize<10){
					Toast.makeText(FollowListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();					
				}else{
					// For example, after a full first page of ten rows, page becomes 2 and its
					// rows are appended.
					page+=1;
					getListData(page);
				}
				
			}
		});
		
		ptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				// The pull header of the list view takes position 0, so row positions are shifted
				// by one: a tap on the first row gives pos 1 and index 0.
				TTalk tTalk = follow_list.get(pos-1);
				if (tTalk != null) {
					Intent intent = new Intent(FollowListActivity.this,PersonPageActivity.class);
					intent.putExtra("userId", tTalk.getUserId());
					intent.putExtra("userName", tTalk.getUserName());
					intent.putExtra("summary", tTalk.getSummary());
					intent.putExtra("logo", tTalk.getImgAddress());
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads from the first page, replacing the list, as a pull-to-refresh does.
				head_foot=true;
				page=1;
				getListData(1);
			}
		});
		getListData(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载数据
	 * @param page
	 */
	private void getListData(int page) {
		// The follows endpoint is the default and isFan switches to the fans endpoint; the page
		// parameter here shadows the field of the same name.
		String url = UrlUtils.url("user_getFollows");
		if(isFan){
			url = UrlUtils.url("user_getFans");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("PAGENO", page+"");
		params.put("USERID", userId);
		// Every request from this screen is task 1, so updateUI does not check whichtask;
		// head_foot is passed as the last argument.
		getData(this, url, params, 1, head_foot);
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		ptrList.onRefreshComplete();
		ptrList.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.GONE);
		rl_fail.setVisibility(View.VISIBLE);
	}
	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
		// Only a "0001" code counts as success, and then DATA is parsed as a JSON array of TTalk
		// rows.
		if("0001".equals(returnData.getRETURN_CODE())){
			String follows = returnData.getDATA();
			// A null, empty or "[]" DATA counts as no rows.
			if(follows!=null && !"".equals(follows) && !"[]".equals(follows)){
				rl_fail.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.GONE);
				ptrList.setVisibility(View.VISIBLE);
				List<TTalk> fs = JSONArray.parseArray(follows, TTalk.class);
				// A refresh or retry replaces the rows, and a load-more keeps them and appends.
				if(head_foot)
					follow_list.clear();
				lastSize=fs.size();
				follow_list.addAll(fs);
				adapter.notifyDataSetChanged();
				ptrList.onRefreshComplete();
			}else{
				lastSize=0;
				// An empty later page keeps the rows already shown and stops further load-more
				// through lastSize 0; an empty page 1 shows the no-data layout.
				if(page==1){
					ptrList.onRefreshComplete();
					rl_fail.setVisibility(View.GONE);
					ptrList.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.VISIBLE);
				}
			}
		}else if(page==1){
			ptrList.onRefreshComplete();
			rl_fail.setVisibility(View.GONE);
			ptrList.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}else{
			// A later page that fails keeps the shown rows; it is asked for again at the next
			// load more.
			page--;
			ptrList.onRefreshComplete();
		}
	}
}
