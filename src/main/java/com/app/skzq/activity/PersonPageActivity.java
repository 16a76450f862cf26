/*
 * Shows another user's profile: a header with avatar, name, summary and counts, a follow/unfollow
 * button, and one pull-to-refresh list that switches between the user's posts and their follows or
 * fans. Each request goes through getData with a task number from 1 to 6, and updateUI branches on
 * that number to fill the header, set the button, or swap the list's adapter. The isFollow flag is
 * set only when a list reply is applied, and it tells the item-click handler whether rows are
 * posts (opening GroupPostsActivity) or users (opening another PersonPageActivity). initView
 * requests the counts, then the follow state when applicable, then the posts list.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.adapter.DynamicListAdapter;
import com.app.skzq.adapter.FollowListAdapter;
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.bean.TTalk;
import com.app.skzq.bean.TUser;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonPageActivity extends CommonActivity implements
		View.OnClickListener {

	/**
	 * This one list serves all three tabs; updateUI replaces its adapter instead of keeping a
	 * separate list per tab.
	 */
	private PullToRefreshListView ptrList;

	private TextView tv_dynamics, tv_follows, tv_fans;
	private View v_dynamic, v_focus, v_fans;
	private TextView userName_tv, summary_tv;
	private Button bt_focus;
	private CircleImageView headPortrait_ci;

	private String userId;// 用户ID
	private LoadingDialog dialog;
	private boolean isFollow;// ture是关注列表，否则是动态列表
	/**
	 * Decides in onClick whether the button calls deleteFocus or setFocus; only the replies to
	 * tasks 2, 3 and 4 change it.
	 */
	private boolean isFocus; // 是否关注

	private String userName;
	private String summary;
	private String logo;
	/**
	 * ID of the signed-in user, read from WelcomeActivity.USER; it stays null when nobody is
	 * signed in, and that hides the follow button.
	 */
	private String mine_id;

	/**
	 * Backing lists are refilled in place with clear and addAll, so adapters built over them keep
	 * seeing the same list objects.
	 */
	private List<TTalk> follow_list = new ArrayList<TTalk>();
	private FollowListAdapter fl_adapter;
	private List<TPost> dynamic_list = new ArrayList<TPost>();
	private DynamicListAdapter dl_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before calling super.onCreate, so its views already exist when the
		// base onCreate runs.
		setContentView(R.layout.activity_personpage);
		super.onCreate(savedInstanceState);
		// The summary extra sent by a follow-list click is not read here; the summary shown comes
		// from the task 1 reply.
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		logo = getIntent().getStringExtra("logo");
		if (null != WelcomeActivity.USER)
			mine_id = WelcomeActivity.USER.getUserId();
		initView();
	}

	/** 初始化控件并显示用户简述信息 **/
	private void initView() {
		headPortrait_ci = (CircleImageView) findViewById(R.id.mainPersonal_headPortrait_ci);
		userName_tv = (TextView) findViewById(R.id.mainPersonal_userName_tv);
		summary_tv = (TextView) findViewById(R.id.mainPersonal_summary_tv);
		tv_dynamics = (TextView) findViewById(R.id.tv_dynamics);
		tv_follows = (TextView) findViewById(R.id.tv_follow);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		bt_focus = (Button) findViewById(R.id.bt_focus);
		v_dynamic = (View) findViewById(R.id.v_line_dynamic);
		v_focus = (View) findViewById(R.id.v_line_focus);
		v_fans = (View) findViewById(R.id.v_line_fans);
		ptrList = (PullToRefreshListView) findViewById(R.id.lv_personpage);
		ptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is skipped and each row is read at position-1, so position 1 maps to
				// the first entry; isFollow picks which list the rows come from.
				if (!isFollow && position > 0) {
					Intent intent = new Intent(PersonPageActivity.this,
							GroupPostsActivity.class);
					intent.putExtra("postid", dynamic_list.get(position-1).getPostId());
					intent.putExtra("posttitle", dynamic_list.get(position-1).getTitle());
					intent.putExtra("userlogo", dynamic_list.get(position-1).getUserLogo());
					// The post date goes out as epoch milliseconds in string form, and the counts
					// as strings.
					intent.putExtra("time",
							String.valueOf(dynamic_list.get(position-1).getPostDate().getTime()));
					intent.putExtra("username", dynamic_list.get(position-1).getUserName());
					intent.putExtra("postbarname", dynamic_list.get(position-1).getPostBarName());
					intent.putExtra("readcount", dynamic_list.get(position-1).getReadNum().toString());
					intent.putExtra("replycount", dynamic_list.get(position-1).getReplyNum().toString());
					intent.putExtra("followcount", dynamic_list.get(position-1).getFollowNum().toString());
					intent.putExtra("summary", dynamic_list.get(position-1).getSummary());
					intent.putExtra("userid", dynamic_list.get(position-1).getUserId());
					intent.putExtra("postbarid", dynamic_list.get(position-1).getPostBarId());
					// An empty image address sends an empty URL; otherwise the first address
					// returned by GroupListAdapter.getImgAddress is appended to the getImage
					// endpoint.
					if(dynamic_list.get(position-1).getImgAddress().equals("")){
						intent.putExtra("imgurl", "");
					}else{
						intent.putExtra("imgurl", UrlUtils.url("getImage")+ GroupListAdapter.getImgAddress(dynamic_list.get(position-1).getImgAddress()).get(0));
					}
				
					startActivity(intent);
				} else if (isFollow && position > 0) {
					// Clicking a follow or fan opens a new instance of this same activity for that
					// user, so profile pages stack on top of each other.
					TTalk t = follow_list.get(position-1);
					if (null != t) {
						Intent intent = new Intent(PersonPageActivity.this,
								PersonPageActivity.class);
						intent.putExtra("userId", t.getUserId());
						intent.putExtra("userName", t.getUserName());
						intent.putExtra("summary", t.getSummary());
						intent.putExtra("logo", t.getImgAddress());
						startActivity(intent);
					}
				}
			}
		});

		// The avatar comes from the logo extra, so it shows before any reply arrives.
		DownloadPicUtils.matchDownloadImage(logo, headPortrait_ci);
		findViewById(R.id.rl_dynamics).setOnClickListener(this);
		findViewById(R.id.rl_follows).setOnClickListener(this);
		findViewById(R.id.rl_fans).setOnClickListener(this);
		findViewById(R.id.commonTitle_back_iv1).setOnClickListener(this);
		getFansCount();
		// The follow button is hidden when nobody is signed in or the page is the user's own; only
		// otherwise is the follow state requested and the button made clickable.
		if (null == mine_id || userId.equals(mine_id)) {
			bt_focus.setVisibility(View.GONE);
		} else {
			getFocus();
			bt_focus.setOnClickListener(this);
		}
		getDynamicList();
	}

	private void getDynamicList() {
		String url = UrlUtils.url("post_getPostsByUserId");
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", userId);
		// Only page 1 is requested, and each reply replaces the whole list.
		params.put("PAGENO", "1");
		getData(PersonPageActivity.this, url, params,5, false);
	}

	/** 获取关注关系 **/
	private void getFocus() {
		String url = UrlUtils.url("user_checkFollow");
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", mine_id);
		params.put("TOUSERID", userId);
		// The reply, task 2, sets both the button text and isFocus.
		getData(PersonPageActivity.this, url, params,2, false);
	}

	/** 获取关注和粉丝数量 **/
	private void getFansCount() {
		// Without a userId the counts are not requested, so the header keeps its layout defaults.
		if (null != userId) {
			String url = UrlUtils.url("user_getPersonalDataNum");
			Map<String, String> params = new HashMap<String, String>();
			params.put("USERID", userId);
			getData(PersonPageActivity.this, url, params,1, false);
		}
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData json = null;
		switch (whichtask) {
		case 1:   //获取信息：关注、动态、粉丝
			json = JSON.parseObject(result, ReturnData.class);
			// Only a 0001 reply updates the header; the name shown comes from the intent extra,
			// not from this reply.
			if ("0001".equals(json.getRETURN_CODE())) {
				String resultTemp = json.getDATA();
				TUser user = JSONObject.parseObject(resultTemp, TUser.class);
				if (null != user) {
					summary = user.getUser().getSummary();
					summary_tv.setText(summary);
					userName_tv.setText(userName);
					tv_dynamics.setText(user.getPostNum() + "");
					tv_follows.setText("" + user.getFollowNum());
					tv_fans.setText("" + user.getFansNum());
				}
			}
			break;
		case 2:   //获取关注关系
			json = JSON.parseObject(result, ReturnData.class);
			// For the follow check, 0001 means not yet following and 0008 means already following;
			// any other code leaves the button text and isFocus as they were, and isFocus starts
			// false.
			if ("0001".equals(json.getRETURN_CODE())) {
				bt_focus.setText("+关注");
				isFocus = false;
			}else if("0008".equals(json.getRETURN_CODE())){		
				bt_focus.setText("已关注");
				isFocus = true;
			}
			break;
		case 3: //设置关注
			json = JSON.parseObject(result, ReturnData.class);
			if ("0001".equals(json.getRETURN_CODE())) {
				bt_focus.setText("已关注");
				isFocus = true;
			}
			break;
		case 4: //删除关注
			json = JSON.parseObject(result, ReturnData.class);
			if ("0001".equals(json.getRETURN_CODE())) {
				bt_focus.setText("+关注");
				isFocus = false;
			}
			break;
		case 5:   //获取动态列表
			json = JSON.parseObject(result, ReturnData.class);
			if ("0001".equals(json.getRETURN_CODE())) {
				List<TPost> posts = JSONArray.parseArray(json.getDATA(),
						TPost.class);
				dynamic_list.clear();
				dynamic_list.addAll(posts);
				// The adapter is built once over dynamic_list and reused; setAdapter is still
				// called each time because the follows or fans tab may have swapped in fl_adapter.
				if (null == dl_adapter) {
					dl_adapter = new DynamicListAdapter(this, dynamic_list);
				}
				ptrList.setAdapter(dl_adapter);
				// isFollow changes only here and in task 6, after the new rows are in place.
				isFollow = false;
				dl_adapter.notifyDataSetChanged();
			}
			break;
		case 6:   //获取关注列表,更新
			json = JSON.parseObject(result, ReturnData.class);
			if ("0001".equals(json.getRETURN_CODE())) {
				List<TTalk> list = JSONArray.parseArray(json.getDATA(),
						TTalk.class);
				follow_list.clear();
				follow_list.addAll(list);
				// As with posts, one FollowListAdapter over follow_list serves both the follows
				// and the fans replies.
				if (null == fl_adapter) {
					fl_adapter = new FollowListAdapter(this, follow_list);
				}
				ptrList.setAdapter(fl_adapter);
				isFollow = true;
				fl_adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_dynamics:   //关注、动态、粉丝
			v_dynamic.setVisibility(View.VISIBLE);
			v_focus.setVisibility(View.INVISIBLE);
			v_fans.setVisibility(View.INVISIBLE);
			// isFollow changes when the reply sets its adapter, so clicks until then still open
			// the rows shown.
			getDynamicList();
			break;
		case R.id.rl_follows:
			v_focus.setVisibility(View.VISIBLE);
			v_dynamic.setVisibility(View.INVISIBLE);
			v_fans.setVisibility(View.INVISIBLE);
			// Follows and fans both reply as task 6, so whichever reply arrives last fills the
			// list.
			getFollowsList();
			break;
		case R.id.rl_fans:
			v_fans.setVisibility(View.VISIBLE);
			v_dynamic.setVisibility(View.INVISIBLE);
			v_focus.setVisibility(View.INVISIBLE);
			getFansList();
			break;
		case R.id.commonTitle_back_iv1:   //返回
			finish();
			break;
		case R.id.bt_focus:    //关注、取消
			// The request sent depends on isFocus as the last reply set it; the button keeps its
			// old text until the task 3 or 4 reply returns 0001.
			if (isFocus) {
				deleteFocus();
			} else {
				setFocus();
			}
			break;
		}

	}

	/** 获取粉丝列表 **/
	private void getFansList() {
		// Fans and follows use different endpoints but share task 6 and the same handling in
		// updateUI.
		String url = UrlUtils.url("user_getFans");
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", userId);
		params.put("PAGENO", "1");
		getData(PersonPageActivity.this, url, params,6, false);
	}

	/** 获取关注列表 **/
	private void getFollowsList() {
		String url = UrlUtils.url("user_getFollows");
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", userId);
		params.put("PAGENO", "1");
		getData(PersonPageActivity.this, url, params,6, false);
	}

	/** 设置关注 **/
	private void setFocus() {
		String url = UrlUtils.url("user_addFollow");
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", mine_id);
		params.put("TOUSERID", userId);
		getData(PersonPageActivity.this, url, params,3, false);
	}

	/** 取消关注 **/
	private void deleteFocus() {
		String url = UrlUtils.url("user_deleteFollow");
		Map<String, String> params = new HashMap<String, String>();
		params.put("USERID", mine_id);
		params.put("TOUSERID", userId);
		getData(PersonPageActivity.this, url, params,4, false);
	}

}
