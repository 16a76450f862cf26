/*
 * Shows a pull-to-refresh list of posts for one fixed post bar. Each page is fetched through the
 * inherited getData and comes back to updateUI as task 1. pageNO and head_foot carry the request
 * state: a pull, or a return from posting, resets to page 1 with head_foot true so the list is
 * replaced, while reaching the last row sets head_foot false and appends the next page. After a
 * reload, a first post flagged as a big picture is taken out of the list and shown in the header
 * image instead. Tapping a row opens that post with its fields passed as extras, and the post
 * button opens login or the release screen.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainCircleActivity extends CommonMenuActivity {
	private PullToRefreshListView ptrList;
	private List<TPost> data;
	private GroupListAdapter adapter;

	/**
	 * Built again in initView each time an instance is created; being static, it is shared by any
	 * code that reads MainCircleActivity.options.
	 */
	public static DisplayImageOptions options;
	private ImageView headImg;
	/**
	 * Holds the post promoted to the header image in updateUI; that post is removed from data at
	 * the same moment.
	 */
	private TPost headPost;
	/**
	 * Size of the last page parsed; a value under 10 makes the last-row listener stop paging.
	 */
	private int lastSize;

	/**
	 * Page requested by getDongtaiData: reset to 1 on refresh, incremented for paging, and stepped
	 * back in updateUINoData when a next-page request fails.
	 */
	int pageNO = 1;
	/**
	 * True means the next result replaces data and hides the header image; false means it is
	 * appended.
	 */
	boolean head_foot = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The drawer wraps the layout before super.onCreate runs; initView then uses circle_ll,
		// title_tv and circle_iv inherited from CommonMenuActivity.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_main_circle);
		super.onCreate(savedInstanceState);
		ApplicationUtil.addActivity(this);
		initView();
	}

	private void initView() {
		// The circle tab is this screen, so its tab button is made unclickable and shown as
		// selected.
		circle_ll.setClickable(false);
		title_tv.setText("圈子");
		circle_iv.setImageResource(R.drawable.maintab_circle_selected);
		ptrList = (PullToRefreshListView) findViewById(R.id.mainCircle_ptrList);
		ImageView post_iv = (ImageView) findViewById(R.id.circle_post_iv);

		data = new ArrayList<TPost>();
		adapter = new GroupListAdapter(this, data);
		ptrList.setAdapter(adapter);
		ListView refreshableView = ptrList.getRefreshableView();
		View headerView = getLayoutInflater().inflate(R.layout.circle_header, null);
		headImg = (ImageView) headerView.findViewById(R.id.circle_header_imageview);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true).considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The header is added to the inner ListView, so it sits before the posts and shifts the
		// positions seen by the item click listener.
		refreshableView.addHeaderView(headerView);

		ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				head_foot = true;
				pageNO = 1;
				getDongtaiData();
			}
		});

		post_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it;
				if (WelcomeActivity.USER == null) {
					it = new Intent(MainCircleActivity.this, LoginRegisterActivity.class);
				} else {
					it = new Intent(MainCircleActivity.this, ReleaseActivity.class);
					it.putExtra("postbarid", "PB_20160521180719563_005d4efb-3b10-4d54-9189-75ab2105828c");
					it.putExtra("postbarname", "天津");
				}
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 1 is matched in onActivityResult, which reloads page 1 when the
				// started screen returns result 1.
				startActivityForResult(it, 1);
			}
		});

		ptrList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				head_foot = false;
				// A page shorter than 10 posts is taken as the last one; for example, lastSize 7
				// shows the no-more toast and leaves pageNO unchanged.
				if (lastSize < 10) {
					Toast.makeText(MainCircleActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					pageNO++;
					getDongtaiData();
				}
			}
		});

		ptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted twice, here and in each data.get(position - 1): position 2
				// maps to data index 0, while positions 0 and 1 open nothing.
				position = position - 1;
				if (position > 0) {
					Intent intent = new Intent(MainCircleActivity.this, GroupPostsActivity.class);
					intent.putExtra("postid", data.get(position - 1).getPostId());
					intent.putExtra("userid", data.get(position - 1).getUserId());
					intent.putExtra("posttitle", data.get(position - 1).getTitle());

					intent.putExtra("userlogo", data.get(position - 1).getUserLogo());
					intent.putExtra("time", String.valueOf(data.get(position - 1).getPostDate().getTime()));
					intent.putExtra("username", data.get(position - 1).getUserName());
					intent.putExtra("postbarname", data.get(position - 1).getPostBarName());
					intent.putExtra("readcount", data.get(position - 1).getReadNum().toString());
					intent.putExtra("replycount", data.get(position - 1).getReplyNum().toString());
					intent.putExtra("followcount", data.get(position - 1).getFollowNum().toString());
					intent.putExtra("summary", data.get(position - 1).getSummary());
					intent.putExtra("userid", data.get(position - 1).getUserId());
					intent.putExtra("postbarid", data.get(position - 1).getPostBarId());
					// An empty address passes an empty imgurl; otherwise the first address from
					// GroupListAdapter.getImgAddress is appended to the image service URL.
					if (data.get(position - 1).getImgAddress().equals("")) {
						intent.putExtra("imgurl", "");
					} else {
						intent.putExtra("imgurl", UrlUtils.url("getImage") + GroupListAdapter.getImgAddress(data.get(position - 1).getImgAddress()).get(0));
					}
					startActivity(intent);
				}
			}
		});
		// Initial load of page 1, with head_foot at its default of true.
		getDongtaiData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			head_foot = true;
			pageNO = 1;
			getDongtaiData();
		}
	}

	private void getDongtaiData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PAGENO", String.valueOf(pageNO));
		map.put("POSTBARID", "PB_20160521180719563_005d4efb-3b10-4d54-9189-75ab2105828c");
		// Task id 1 routes the response to the whichtask == 1 branches of updateUI and
		// updateUINoData.
		getData(MainCircleActivity.this, UrlUtils.url("post_getPostsByCircle"), map, 1, false);
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		if (whichtask == 1) {
			ReturnData returndata = JSON.parseObject(result, ReturnData.class);
			// Only return code 0001 is treated as data; any other code goes through
			// updateUINoData, which also ends the refresh animation.
			if (returndata.getRETURN_CODE().equals("0001")) {
				if (head_foot) {
					data.clear();
					// Hiding the header here lets the check below pick a new header post from the
					// reloaded first row.
					headImg.setVisibility(View.GONE);
				}
				List<TPost> parseArray = JSON.parseArray(returndata.getDATA(), TPost.class);
				// Recorded before any header post is removed, so it counts the full page as sent
				// by the server.
				lastSize = parseArray.size();
				data.addAll(parseArray);
				adapter.notifyDataSetChanged();
				ptrList.onRefreshComplete();
			} else {
				updateUINoData(whichtask);
			}
		}
		// Runs after any task; the header is only reassigned while it is hidden, so appended pages
		// never replace a visible header.
		if (headImg.getVisibility() == View.GONE && data.size() > 0) {
			if (data.get(0).getIsBigPic() == 1) {
				headPost = data.get(0);
				// Only the first of the pipe-separated image addresses is shown; the post is then
				// removed from data so it is not also listed.
				String address = data.get(0).getImgAddress().split("\\|")[0];
				DownloadPicUtils.noDefaultDownloadImage(address, headImg);
				data.remove(0);
				headImg.setVisibility(View.VISIBLE);
			} else {
				headImg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		if (whichtask == 1) {
			// Ends the pull animation whether the failure came from a refresh or from a next page.
			ptrList.onRefreshComplete();
			// A next page that failed is asked for again on the next scroll to the end.
			if (!head_foot)
				pageNO--;
		}
	}

	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time covers the span this screen
		// is in front.
		MobclickAgent.onPageStart("圈子");// 统计页面
	}

	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("圈子");
	}
}
