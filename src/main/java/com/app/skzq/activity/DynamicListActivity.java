/*
 * Shows a paged list of posts for the userId passed in the launching Intent, and opens a post's
 * detail screen when a row is tapped. Every load goes through getListData, which sends page and
 * userId to CommonActivity.getData as task 1; the reply comes back in updateUI, or in
 * updateUINoData when the request fails. page and head_foot carry the paging state between calls.
 * Pull-to-refresh and the first load reset to page 1 and replace the list. Reaching the last row
 * asks for the next page, but only while the previous page was full.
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
import com.app.skzq.adapter.DynamicListAdapter;
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.UrlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态列表
 *
 */
public class DynamicListActivity extends CommonActivity{
	
	private PullToRefreshListView ptrList;		
	private DynamicListAdapter adapter;
	/**
	 * One-based page number sent as PAGENO. Load-more raises it, pull-to-refresh resets it to 1,
	 * and updateUI lowers it again when a later page fails.
	 */
	private int page = 1;
	/**
	 * True when the next reply replaces the list (first load or refresh), false when it is
	 * appended (load more). It is also passed on to getData.
	 */
	private boolean head_foot = true;
	private List<TPost> follow_list;
	/**
	 * Row count of the most recent page (0 for an empty one); a page shorter than 10 is taken as
	 * the last one.
	 */
	private int lastSize;
	private String userId;
	private RelativeLayout rl_nodata;
	private RelativeLayout rl_fail;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_followlist);
        super.onCreate(savedInstanceState);
        commonTitle_title_tv.setText("动态");
        userId = getIntent().getStringExtra("userId");
        initView();
    }
    
    private void initView(){
    	rl_nodata = (RelativeLayout) findViewById(R.id.rl_followlist_nodata);
    	rl_fail = (RelativeLayout) findViewById(R.id.rl_loadfail);
		TextView tv_list_fail = (TextView) findViewById(R.id.tv_list_fail);
		tv_list_fail.setText("您还没有发表过动态");
        ptrList = (PullToRefreshListView) findViewById(R.id.mainCircle_ptrList);
        // The adapter keeps this same list object, and updateUI clears and fills it in place, so
        // the field must not be reassigned to a new list.
        follow_list = new ArrayList<TPost>();
	    adapter = new DynamicListAdapter(this, follow_list);
        ptrList.setAdapter(adapter);
	    ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	    	@Override
	        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	    		head_foot = true;
	    		page = 1;
	    		getListData();
	    	}
	    });
	    
	    ptrList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
	        @Override
	        public void onLastItemVisible() {
	        	//到达底部加载更多
	        	head_foot =false;
	        	// For example, a full first page of 10 rows sets lastSize to 10, so reaching the
	        	// bottom asks for page 2. If page 2 holds 7 rows, lastSize becomes 7 and the next
	        	// scroll to the bottom only shows the toast.
	        	if(lastSize<10){
	        		Toast.makeText(DynamicListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
	        	}else{
	        		page++;
	        		getListData();
	        	}
	        }
	    });
	    
	    ptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position,
	    			long id) {
	    		// The row at position 0 is not a post, so posts are read at position - 1; position
	    		// 3 maps to follow_list.get(2).
	    		if (position > 0) {

					Intent detailIntent = new Intent(DynamicListActivity.this,
							GroupPostsActivity.class);
					detailIntent.putExtra("postid",
							follow_list.get(position - 1).getPostId());
					detailIntent.putExtra("posttitle", follow_list
							.get(position - 1).getTitle());
					detailIntent.putExtra("userlogo", follow_list
							.get(position - 1).getUserLogo());
					// The post date is passed as a string of epoch milliseconds.
					detailIntent.putExtra("time", String.valueOf(follow_list
							.get(position - 1).getPostDate().getTime()));
					detailIntent.putExtra("username", follow_list
							.get(position - 1).getUserName());
					detailIntent.putExtra("postbarname", follow_list
							.get(position - 1).getPostBarName());
					detailIntent.putExtra("readcount", follow_list
							.get(position - 1).getReadNum().toString());
					detailIntent.putExtra("replycount", follow_list
							.get(position - 1).getReplyNum().toString());
					detailIntent.putExtra("followcount", follow_list
							.get(position - 1).getFollowNum().toString());
					detailIntent.putExtra("summary", follow_list
							.get(position - 1).getSummary());
					detailIntent.putExtra("userid",
							follow_list.get(position - 1).getUserId());
					detailIntent.putExtra("postbarid",
							follow_list.get(position - 1).getPostBarId());
					// An empty image address sends an empty imgurl. Otherwise the first entry that
					// GroupListAdapter.getImgAddress returns is appended to the getImage URL.
					if (follow_list.get(position - 1).getImgAddress().equals(
							"")) {
						detailIntent.putExtra("imgurl", "");
					} else {
						detailIntent
								.putExtra(
										"imgurl",
										UrlUtils.url("getImage")
												+ GroupListAdapter
														.getImgAddress(
																follow_list
																		.get(position - 1)
																		.getImgAddress())
														.get(0));
					}
					startActivity(detailIntent);
				}
	    	}
		});
	    
	    // Retry reloads with the current page and head_foot values, not from page 1.
	    findViewById(R.id.iv_loadRefresh).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				getListData();
			}
		});
	    
	    getListData();
    }
    
    protected void getListData() {
    	String url = UrlUtils.url("post_getPostsByUserId");
		Map<String,String> params = new HashMap<String, String>();
		params.put("PAGENO", page+"");
		params.put("USERID", userId);

		// Task id 1 lets updateUI and updateUINoData tell which request a reply belongs to.
		super.getData(this, url, params, 1, head_foot);
	}

	@Override
	protected void updateUINoData(int whichtask) {		
		super.updateUINoData(whichtask);
		ptrList.onRefreshComplete();
		ptrList.setVisibility(View.GONE);
		rl_nodata.setVisibility(View.GONE);				
		// A failed request hides the list and shows the failure layout, whatever page was asked
		// for.
		rl_fail.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData data = JSONObject.parseObject(result, ReturnData.class);
		
		// Only "0001" counts as success; any other code shows the empty view on the first page.
		if("0001".equals(data.getRETURN_CODE())){
			String follows = data.getDATA();
			// A null DATA value, an empty string or "[]" each count as a page with no rows.
			if (follows != null && !"".equals(follows) && !"[]".equals(follows)) {
				rl_fail.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.GONE);
				ptrList.setVisibility(View.VISIBLE);

				List<TPost> dataList = JSONArray.parseArray(follows,
						TPost.class);
				// Replace on refresh or first load, append on load more.
				if (head_foot) {
					follow_list.clear();
				}
				lastSize = dataList.size();
				follow_list.addAll(dataList);
				adapter.notifyDataSetChanged();
				ptrList.onRefreshComplete();
			} else {
				// lastSize 0 stops further load-more. On a later page the rows already shown stay
				// as they are.
				lastSize = 0;
				if (page == 1) {
					ptrList.onRefreshComplete();
					rl_fail.setVisibility(View.GONE);
					ptrList.setVisibility(View.GONE);
					rl_nodata.setVisibility(View.VISIBLE);
				}
			}
		}else if (page == 1) {
			ptrList.onRefreshComplete();
			rl_fail.setVisibility(View.GONE);
			ptrList.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
			ptrList.onRefreshComplete();
		}else {
			// A later page that fails keeps the shown rows; it is asked for again at the next
			// load more.
			page--;
			ptrList.onRefreshComplete();
		}
	}

}
