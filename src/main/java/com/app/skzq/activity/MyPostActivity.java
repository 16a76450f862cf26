/*
 * Shows a paged pull-to-refresh list of either the user's own posts or their collected posts,
 * depending on the "type" extra. Pages come from the server through the inherited getData call
 * with task 1, and updateUI either replaces or extends the shared data list, which the adapter
 * reads directly. Tapping a row records a read and opens GroupPostsActivity with the post's fields
 * as extras. Each row's edit button opens a bottom popup, storing editPostId and morePosition,
 * which the share and delete buttons then read. After a successful delete, the list reloads from
 * page one.
 */
package com.app.skzq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.fragment.DongtaiFragment;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.UrlUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的帖子或我的收藏里面的帖子
 *
 */
public class MyPostActivity extends CommonActivity {
	
	/**
	 * pageNO is a 1-based page counter. head_foot tells updateUI whether the next answer replaces
	 * the list (true, after a refresh or delete) or is appended to it (false, after a scroll to
	 * the end).
	 */
	PullToRefreshListView pullRefreshListview = null;
	private MyPostListAdapter adapter = null;
	private List<TPost> data;
	private LinearLayout layout;//编辑弹出层
	private LinearLayout bglayout;//编辑弹出层透明背景
	private RelativeLayout wx,wxc,sina,qq,qqzone,del;
	/**
	 * Set together with morePosition by the row edit button, and read only when the popup's delete
	 * and share buttons are clicked.
	 */
	private String editPostId;//要编辑的帖子id
	private TextView cancel;//编辑弹出层取消按钮
	int pageNO = 1;
	private int morePosition;//要分享或删除的那条帖子在列表中的位置
	boolean head_foot=true;
	private String url;
	public static DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mypost);
		super.onCreate(savedInstanceState);
		// The title doubles as the mode switch: the same "我的发布" test picks the list URL here and
		// the delete call in the del button.
		commonTitle_title_tv.setText(getIntent().getStringExtra("type"));
		if (commonTitle_title_tv.getText().toString().equals("我的发布")) {
			url = UrlUtils.url("post_getPostsByUserId");
		}else {
			url = UrlUtils.url("getCollections");
		}
		layout = (LinearLayout)findViewById(R.id.mypost_more_ln);
		bglayout = (LinearLayout)findViewById(R.id.mypost_bglayout);
		// Tapping the translucent background closes the popup as well as the background.
		bglayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bglayout.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}
		});
		
		pullRefreshListview = (PullToRefreshListView)findViewById(R.id.mypost_pull_refresh_list);
		// Every image slot shows the default drawable while loading, for an empty URI and on
		// failure; images are cached in memory and on disc and decoded as RGB_565.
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
		// The adapter holds this same list object, so clearing or adding here followed by
		// notifyDataSetChanged is all the adapter needs.
		data = new ArrayList<TPost>();
		adapter = new MyPostListAdapter(this,data);
		pullRefreshListview.setAdapter(adapter);
		getData();
		
		// A pull-down restarts at page one and sets head_foot so the answer replaces the current
		// rows.
		pullRefreshListview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				head_foot = true;
				pageNO = 1;
				getData();
			}
		});
		// Reaching the last row asks for the next page only when the loaded count is a multiple of
		// 10, the full page size this code assumes. With 23 rows, 23 % 10 = 3, so a toast says
		// there is no more. With 20 rows, page 3 is requested. An empty list also counts as a
		// multiple and requests the next page.
		pullRefreshListview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				head_foot = false;
				if (data.size() % 10 != 0) {
					Toast.makeText(MyPostActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}else {
					pageNO++;
					getData();
				}
				
			}
		});
		pullRefreshListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("DEVICETYPE", "0");
				map.put("NUMBER", SharedPreferencesUtil.search(MyPostActivity.this, "imei"));
				// The clicked position is one ahead of the data index in this list view, so
				// position-1 picks the post. The read count is reported with task 2, which
				// updateUI does not handle, so its answer changes nothing on screen.
				map.put("POSTID", data.get(position-1).getPostId());
				getData(MyPostActivity.this, UrlUtils.url("statistic_setPostRead"), map, 2, false);
				
				Intent intent = new Intent();
				intent.setClass(MyPostActivity.this, GroupPostsActivity.class);
				intent.putExtra("postid", data.get(position-1).getPostId());
				intent.putExtra("posttitle", data.get(position-1).getTitle());
				intent.putExtra("userlogo", data.get(position-1).getUserLogo());
				// The post time is passed as epoch milliseconds in string form.
				intent.putExtra("time", String.valueOf(data.get(position-1).getPostDate().getTime()));
				intent.putExtra("username", data.get(position-1).getUserName());
				intent.putExtra("postbarname", data.get(position-1).getPostBarName());
				intent.putExtra("readcount", data.get(position-1).getReadNum().toString());
				intent.putExtra("replycount", data.get(position-1).getReplyNum().toString());
				intent.putExtra("followcount", data.get(position-1).getFollowNum().toString());
				intent.putExtra("summary", data.get(position-1).getSummary());
				intent.putExtra("userid", data.get(position-1).getUserId());
				intent.putExtra("postbarid", data.get(position-1).getPostBarId());
				// A missing, empty or "null" image address sends an empty image URL, as getView
				// shows no picture for it. Otherwise only the first address from the '|' list is used.
				if(noImage(data.get(position-1).getImgAddress())){
					intent.putExtra("imgurl", "");
				}else{
					intent.putExtra("imgurl", UrlUtils.url("getImage")+getImgAddress(data.get(position-1).getImgAddress()).get(0));
				}
				startActivity(intent);
			}
		});
		pullRefreshListview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any scroll of the list hides the edit popup and its background.
				layout.setVisibility(View.GONE);
				bglayout.setVisibility(View.GONE);
			}
		});
		
		wx = (RelativeLayout)findViewById(R.id.mypost_more_weixin_rl);
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every share button builds its link from the post id of the row chosen through
				// the edit button, and uses the first image when there is one (none for a missing,
				// empty or "null" address, as in getView).
				if(noImage(data.get(morePosition).getImgAddress())){
					SkzqShareTool.weixin(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),"",UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}else{
					SkzqShareTool.weixin(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),UrlUtils.url("getImage")+getImgAddress(data.get(morePosition).getImgAddress()).get(0),UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}
			}
		});
			
		wxc = (RelativeLayout)findViewById(R.id.mypost_more_pengyouquan_rl);
		wxc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(noImage(data.get(morePosition).getImgAddress())){
					SkzqShareTool.pengyouquan(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),"",UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}else{
					SkzqShareTool.pengyouquan(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),UrlUtils.url("getImage")+getImgAddress(data.get(morePosition).getImgAddress()).get(0), UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}
			}
		});
		
		sina = (RelativeLayout)findViewById(R.id.mypost_more_weibo_rl);
		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(noImage(data.get(morePosition).getImgAddress())){
					// Weibo takes a single text, so the post link is appended straight after the
					// title, and there is no summary.
					SkzqShareTool.weibo(MyPostActivity.this,data.get(morePosition).getTitle() + UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId(), "");
				}else{
					SkzqShareTool.weibo(MyPostActivity.this,data.get(morePosition).getTitle() + UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId(), UrlUtils.url("getImage") + getImgAddress(data.get(morePosition).getImgAddress()).get(0));
				}
			}
		});
		
		qq = (RelativeLayout)findViewById(R.id.mypost_more_qq_rl);
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(noImage(data.get(morePosition).getImgAddress())){
					SkzqShareTool.qq(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),"",UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}else{
					SkzqShareTool.qq(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),UrlUtils.url("getImage")+getImgAddress(data.get(morePosition).getImgAddress()).get(0),UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}
			}
		});
		
		qqzone = (RelativeLayout)findViewById(R.id.mypost_more_kongjian_rl);
		qqzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(noImage(data.get(morePosition).getImgAddress())){
					SkzqShareTool.kongjian(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),"",UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}else{
					SkzqShareTool.kongjian(MyPostActivity.this,data.get(morePosition).getTitle(), data.get(morePosition).getSummary(),UrlUtils.url("getImage")+getImgAddress(data.get(morePosition).getImgAddress()).get(0),UrlUtils.url("post_getPostWithHtml")+data.get(morePosition).getPostId());
				}
			}
		});
		
		del = (RelativeLayout)findViewById(R.id.mypost_more_del_rl);
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own posts are deleted outright, while in the collections view only the
				// collection entry is removed; both use editPostId.
				if (commonTitle_title_tv.getText().toString().equals("我的发布")) {
					delPost();
				}else {
					delCollection();
				}
			}
		});
		
		cancel = (TextView)findViewById(R.id.mypost_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("afdsafsdafsadfasd");
				layout.setVisibility(View.GONE);
				bglayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * With no signed-in user, USERID is sent as an empty string. Task 1 routes the answer to
	 * updateUI or updateUINoData.
	 */
	private void getData(){
		HashMap<String, String> map = new HashMap<String, String>();
		if (WelcomeActivity.USER == null) {
			map.put("USERID", "");
		}else {
			map.put("USERID", WelcomeActivity.USER.getUserId());
		}
		map.put("PAGENO", String.valueOf(pageNO));
		getData(MyPostActivity.this, url, map, 1, false);
	}
	
	/**
	 * Copies every map entry into form parameters and posts them. Only a RETURN_CODE of "0001"
	 * shows the success toast, closes the popup and reloads. Other codes, parse errors (printed
	 * only) and network failures leave the screen unchanged.
	 */
	private void httppost(String mUrl,HashMap<String, String> mMap){
		AjaxParams params = new AjaxParams();
		if (mMap != null) {
			Iterator<Map.Entry<String, String>> iter = mMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				params.put(key, val);
			}
		}
		HttpUtils.http().post(mUrl, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					ReturnData rd = JSON.parseObject(t.toString(), ReturnData.class);
					if (rd.getRETURN_CODE().equals("0001")) {
						Toast.makeText(MyPostActivity.this, "删除成功", Toast.LENGTH_LONG).show();
						layout.setVisibility(View.GONE);
						bglayout.setVisibility(View.GONE);
						// After a successful delete, the list is reloaded from the first page, as a
						// pull-down refresh does.
						head_foot = true;
						pageNO = 1;
						getData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/**
	 * 删除自己发的帖子
	 * */
	private void delPost(){
		// editPostId is the post chosen with the row's edit button. A null user sends an empty
		// USERID, as getData does.
		HashMap<String, String> map = new HashMap<String, String>();
		if (WelcomeActivity.USER == null) {
			map.put("USERID", "");
		}else {
			map.put("USERID", WelcomeActivity.USER.getUserId());
		}
		map.put("POSTID", editPostId);
		httppost(UrlUtils.url("deletePostByUserId"), map);
	}
	
	/**
	 * 删除收藏的帖子
	 * */
	private void delCollection(){
		// Same request shape as delPost, sent to the collection-removal URL, so the post itself
		// stays on the server.
		HashMap<String, String> map = new HashMap<String, String>();
		if (WelcomeActivity.USER == null) {
			map.put("USERID", "");
		}else {
			map.put("USERID", WelcomeActivity.USER.getUserId());
		}
		map.put("POSTID", editPostId);
		httppost(UrlUtils.url("deleteCollection"), map);
	}
	
	@Override
	protected void updateUI(int whichtask, String result) {
		// When head_foot is true the list is cleared first, so a refresh or a reload after a
		// delete replaces the rows. Otherwise the parsed page is appended to what is already
		// shown.
		if (whichtask == 1) {
			ReturnData returndata = JSON.parseObject(result, ReturnData.class);
			// Only RETURN_CODE "0001" updates the list; any answer ends the refresh indicator.
			if (returndata.getRETURN_CODE().equals("0001")) {
				if (head_foot) {
					data.clear();
				}
				data.addAll(JSON.parseArray(returndata.getDATA(), TPost.class));
				adapter.notifyDataSetChanged();
				pullRefreshListview.onRefreshComplete();
			} else {
				updateUINoData(whichtask);
			}
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		// For a failed first page, pageNO is already 1 and stays so. Example: at page 2, a failed
		// request for page 3 brings pageNO back to 2.
		if (whichtask == 1) {
			pullRefreshListview.onRefreshComplete();
			// A next page that failed is asked for again on the next scroll to the end.
			if (!head_foot) {
				pageNO--;
			}
		}
	}
	
	/** A missing, empty or "null" image address: getView shows no picture for it. */
	private static boolean noImage(String imgAddress){
		// Used before getImgAddress, which would throw on a null string.
		return imgAddress == null || imgAddress.equals("") || imgAddress.equals("null");
	}

	/**
	 * 解析图片地址,多个地址以"|"分隔
	 */
	private List<String> getImgAddress(String IMGADDRESS){
		// Splits on '|' character by character. "a|b|c" gives [a, b, c]. "a||b" gives [a, "", b].
		// A leading "|" adds an empty first entry. A trailing "|" adds nothing after the last
		// part, so "a|" gives [a]. An empty string gives an empty list.
		StringBuilder sb = new StringBuilder();
		char[] c = IMGADDRESS.toCharArray();
		List<String> imgAddress = new ArrayList<String>();
		for (int i = 0; i < c.length; i++) {
			if (!String.valueOf(c[i]).equals("|")) {
				sb.append(c[i]);
				if (i == c.length-1) {
					imgAddress.add(sb.toString());
				}
			}else {
				imgAddress.add(sb.toString());
				sb.delete(0, sb.length());
			}
		}
		return imgAddress;
	}
	
	/**
	 * 我的发布的帖子,或我收藏的帖子列表的适配器
	 *
	 */
	class MyPostListAdapter extends BaseAdapter{
		/**
		 * mlist is the activity's data list itself, not a copy, so rows always reflect the latest
		 * load.
		 */
		Context mContext;
		List<TPost> mlist;
		
		public MyPostListAdapter(Context context,List<TPost> list) {
			mContext = context;
			mlist = list;
		}
		
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public TPost getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, which shift whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mypost_list_item, parent,false);
				holder = new ViewHolder();
				holder.people_icon = (ImageView)convertView.findViewById(R.id.mypost_list_item_people_icon);
				holder.people_name = (TextView)convertView.findViewById(R.id.mypost_list_item_people_name);
				holder.post_time = (TextView)convertView.findViewById(R.id.mypost_list_item_post_time);
				holder.jinghua_icon = (ImageView)convertView.findViewById(R.id.mypost_list_item_jinghua_icon);
				holder.zhiding_icon = (ImageView)convertView.findViewById(R.id.mypost_list_item_zhiding_icon);
				holder.post_title = (TextView)convertView.findViewById(R.id.mypost_list_item_post_title);
				holder.post_img1 = (ImageView)convertView.findViewById(R.id.mypost_list_item_post_img1);
				holder.post_img2 = (ImageView)convertView.findViewById(R.id.mypost_list_item_post_img2);
				holder.post_img3 = (ImageView)convertView.findViewById(R.id.mypost_list_item_post_img3);
				holder.post_counts = (TextView)convertView.findViewById(R.id.mypost_list_item_post_counts);
				holder.img_ln = (LinearLayout)convertView.findViewById(R.id.mypost_list_item_img_ln);
				holder.postEdit = (ImageView)convertView.findViewById(R.id.mypost_list_item_edit_button);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The listener is set again on every getView, so a recycled row always refers to its
			// current position rather than the one it was first built for.
			holder.postEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bglayout.setVisibility(View.VISIBLE);
					layout.startAnimation(AnimationUtils.loadAnimation(MyPostActivity.this,R.anim.footer_appear));
					layout.setVisibility(View.VISIBLE);
					// data and mlist are the same list, so this id matches the post shown in the
					// row.
					editPostId = data.get(position).getPostId();
					morePosition = position;
				}
			});
			// Up to three pictures are shown, in order. Slots without a picture are set INVISIBLE
			// rather than GONE, so the first images keep their places. With five addresses, only
			// the first three are loaded.
			if(mlist.get(position).getImgAddress() != null && !mlist.get(position).getImgAddress().equals("") && !mlist.get(position).getImgAddress().equals("null")){
				int imgCount = getImgAddress(mlist.get(position).getImgAddress()).size();
				if (imgCount == 0) {
					holder.img_ln.setVisibility(View.GONE);
				}if (imgCount == 1) {
					holder.img_ln.setVisibility(View.VISIBLE);
					holder.post_img1.setVisibility(View.VISIBLE);
					holder.post_img2.setVisibility(View.INVISIBLE);
					holder.post_img3.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1,DongtaiFragment.options,null);
				}else if (imgCount == 2) {
					holder.img_ln.setVisibility(View.VISIBLE);
					holder.post_img1.setVisibility(View.VISIBLE);
					holder.post_img2.setVisibility(View.VISIBLE);
					holder.post_img3.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1,DongtaiFragment.options,null);
					ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + getImgAddress(mlist.get(position).getImgAddress()).get(1), holder.post_img2,DongtaiFragment.options,null);
				}else if (imgCount >= 3) {
					holder.img_ln.setVisibility(View.VISIBLE);
					holder.post_img1.setVisibility(View.VISIBLE);
					holder.post_img2.setVisibility(View.VISIBLE);
					holder.post_img3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + getImgAddress(mlist.get(position).getImgAddress()).get(0), holder.post_img1,DongtaiFragment.options,null);
					ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + getImgAddress(mlist.get(position).getImgAddress()).get(1), holder.post_img2,DongtaiFragment.options,null);
					ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + getImgAddress(mlist.get(position).getImgAddress()).get(2), holder.post_img3,DongtaiFragment.options,null);
				}
			}else {
				holder.img_ln.setVisibility(View.GONE);
			}
			// A missing read count is shown as "0".
			if (mlist.get(position).getReadNum() != null && !mlist.get(position).getReadNum().equals("") && !mlist.get(position).getReadNum().equals("null")) {
				holder.post_counts.setText(""+mlist.get(position).getReadNum());
			}else {
				holder.post_counts.setText("0");
			}
			if (mlist.get(position).getTitle() != null && !mlist.get(position).getTitle().equals("") && !mlist.get(position).getTitle().equals("null")) {
				holder.post_title.setVisibility(View.VISIBLE);
				holder.post_title.setText(mlist.get(position).getTitle());
			}else {
				holder.post_title.setVisibility(View.GONE);
			}
			holder.people_name.setText(mlist.get(position).getUserName());
			// A topType of 1 shows the pinned icon, and a goodPost of 1 shows the highlighted-post
			// icon. Any other value hides them, which also clears icons left over on a recycled
			// row.
			if (mlist.get(position).getTopType() == 1) {
				holder.zhiding_icon.setVisibility(View.VISIBLE);
			}else {
				holder.zhiding_icon.setVisibility(View.GONE);
			}
			if (mlist.get(position).getGoodPost() == 1) {
				holder.jinghua_icon.setVisibility(View.VISIBLE);
			}else {
				holder.jinghua_icon.setVisibility(View.GONE);
			}
			// The avatar URL is the image endpoint followed by the stored logo path, with no empty
			// check, so a missing logo falls back to the default drawable from the options.
			ImageLoader.getInstance().displayImage(UrlUtils.url("getImage") + mlist.get(position).getUserLogo(), holder.people_icon,DongtaiFragment.options,null);
			long nowTime = System.currentTimeMillis();
			// 86400000 ms is 24 hours. Older posts show a month-day date, and newer ones show a
			// relative time from cutTime.
			if (nowTime - mlist.get(position).getPostDate().getTime() > 86400000) {
				holder.post_time.setText(transitionTime(mlist.get(position).getPostDate().getTime()));
			}else {
				//格式化日期
				holder.post_time.setText(cutTime(nowTime - mlist.get(position).getPostDate().getTime()));
			}
			return convertView;
		}
		
		/**
		 * Formats in the device's default time zone as month-day with no year, so a post from 5
		 * March of any year shows "03-05".
		 */
		public String transitionTime(long l){
			Date d = new Date(l);
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			return sdf.format(d);
		}
		public String cutTime(long time){
			String s = "";
			// Uses whole-unit integer division. 150000 ms is 0 hours and 2 minutes, so the result
			// is "2分钟前". 5400000 ms gives 1 hour, so "1小时前". Under 60000 ms, the result is "刚刚".
			// Spans of 24 hours or more fall through both branches and return "".
			if (time / 3600000 ==0) {
				if (time / 60000 == 0) {
					s = "刚刚";
				}else {
					s = time / 60000 + "分钟前";
				}
			}else if (time / 3600000 > 0 && time / 3600000 < 24) {
				s = time / 3600000 + "小时前";
			}
			return s;
		}
		
		/**
		 * Holds the row's child views, so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder{
			ImageView people_icon;
			TextView people_name;
			TextView post_time;
			ImageView jinghua_icon;//精华
			ImageView zhiding_icon;//置顶
			TextView post_title;
			ImageView post_img1,post_img2,post_img3;
			TextView post_counts;//阅读量
			LinearLayout img_ln;
			ImageView postEdit;
		}
	}
	@Override
	public void onResume() {
		// The page name opened here must match the one closed in onPause for the time on this
		// screen to be counted.
		super.onResume();
		//友盟自定义页面统计
		MobclickAgent.onPageStart("我的帖子");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		//友盟自定义页面统计
		MobclickAgent.onPageEnd("我的帖子");
		MobclickAgent.onPause(this);
	}
}
