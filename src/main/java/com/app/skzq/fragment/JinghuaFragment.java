/*
 * Shows one circle's featured posts as a pull-to-refresh list, loaded page by page from the
 * post_getGoodPostsByCircle service for the circle id held in GroupListActivity.postbarid. Pulling
 * down resets to page 1 and replaces the list; reaching the last row asks for the next page and
 * appends it, with head_foot telling updateUI which to do. Only a response whose code is "0001"
 * changes the list. Tapping a row opens GroupPostsActivity with that post's fields as extras, and
 * page views are reported to MobclickAgent from onResume and onPause.
 */
package com.app.skzq.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.GroupListActivity;
import com.app.skzq.activity.GroupPostsActivity;
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.UrlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子详情 - 精华
 */
public class JinghuaFragment extends CommonFragment {
	
	PullToRefreshListView pullRefreshListview = null;
	private GroupListAdapter adapter = null;
	private List<TPost> data;
	
	/**
	 * 1-based page number; reset to 1 on refresh and incremented just before a load-more request.
	 */
	int pageNO = 1;
	/**
	 * True for a page-1 refresh whose result replaces data; false for a load-more whose result is
	 * appended.
	 */
	boolean head_foot = true;
	/**
	 * Static, so each onCreateView rebuilds it and the latest build is what is seen through the
	 * class.
	 */
	public static DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jinghua_frag, null);
		
		pullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		
		//默认图片
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_default)
		.showImageForEmptyUri(R.drawable.image_default)
		.showImageOnFail(R.drawable.image_default)
		.cacheInMemory(true)
		.considerExifParams(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		data = new ArrayList<TPost>();
		adapter = new GroupListAdapter(getActivity(), data);
		pullRefreshListview.setAdapter(adapter);
		getJinghuaData();
		
		
		pullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				head_foot = true;//刷新都是拉取第一页
				pageNO = 1;
				
				getJinghuaData();
			}
			
		});
		
		pullRefreshListview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				head_foot = false;
				// Pages are taken as 10 posts: 25 posts gives the toast, while 30 asks for page 4.
				// An empty list also passes the check and asks for page 2.
				if(data.size()%10!=0){
					// 没有更多数据了 
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					pageNO++;
					getJinghuaData();
				}
			}
			
		});
		
		
		pullRefreshListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), GroupPostsActivity.class);
				// position runs one ahead of the index in data, so row position 1 reads
				// data.get(0).
				intent.putExtra("postid", data.get(position-1).getPostId());//帖子编号
				intent.putExtra("posttitle", data.get(position-1).getTitle());//帖子标题
				intent.putExtra("userlogo", data.get(position-1).getUserLogo());//头像地址
				intent.putExtra("time", String.valueOf(data.get(position-1).getPostDate().getTime()));//用String型，将getTime()的的Long数值传过去
				intent.putExtra("username",data.get(position-1).getUserName());//用户名
				intent.putExtra("postbarname", data.get(position-1).getPostBarName());//板块名
				intent.putExtra("readcount", data.get(position-1).getReadNum().toString());//阅读量
				intent.putExtra("replycount", data.get(position-1).getReplyNum().toString());//跟帖量
				intent.putExtra("followcount", data.get(position-1).getFollowNum().toString());//点赞数
				intent.putExtra("summary", data.get(position-1).getSummary());//导语
				intent.putExtra("userid", data.get(position-1).getUserId());//用户编号
				intent.putExtra("postbarid", data.get(position-1).getPostBarId());//板块编号
				// An empty address sends an empty imgurl; otherwise only the first address from
				// GroupListAdapter.getImgAddress is joined to the getImage base URL.
				if (data.get(position-1).getImgAddress().equals("")) {//图片地址
					intent.putExtra("imgurl", "");
				} else {
					intent.putExtra("imgurl", UrlUtils.url("getImage") + GroupListAdapter.getImgAddress(data.get(position-1).getImgAddress()).get(0));
				}
				
				startActivity(intent);
				
			}
			
		});

		return view;
	}
	
	
	/*
	 * 精华
	 */
	private void getJinghuaData(){
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PAGENO", String.valueOf(pageNO));
		map.put("POSTBARID", GroupListActivity.postbarid);
		// Task id 1 is the whichtask value that updateUI checks before parsing.
		getData(getContext(), UrlUtils.url("post_getGoodPostsByCircle"), map, 1, false);
		
	}
	
	
	
	@Override
	protected void updateUI(int whichtask, String result) {
		
		if (whichtask == 1) {
			
			ReturnData returndata = JSON.parseObject(result, ReturnData.class);//解析JSON，解析后的JSONObject就放在returndata里
			
			if (returndata.getRETURN_CODE().equals("0001")) {
				
				// Clearing happens only after a successful response, so the old rows stay visible
				// while a refresh is in flight.
				if(head_foot)
					data.clear();
					
				data.addAll(JSON.parseArray(returndata.getDATA(), TPost.class));
				
				//数据已经更改，通知调用这个方法的监听者
				adapter.notifyDataSetChanged();
				pullRefreshListview.onRefreshComplete();//结束刷新状态
			}	
		} 
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("圈子详情-精华"); //统计页面
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("圈子详情-精华"); 
	}


}
