/*
 * Shows a group page: a header with the group's name, logo, member and post counts and a follow
 * button, and two tabs in a ViewPager backed by DongtaiFragment and JinghuaFragment. Every server
 * call goes through the inherited getData with a task id, and updateUI branches on that id: 1
 * joins, 2 leaves, 3 checks membership and 4 loads the group info. Whether the user has joined is
 * kept only as the follow button's text, "取消关注" for joined and "+ 关注" for not joined.
 * attentionClick and postClick read that text to decide which request to send.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.adapter.GroupFragmentPagerAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.fragment.DongtaiFragment;
import com.app.skzq.fragment.JinghuaFragment;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 群页 /群信息页
 */

public class GroupListActivity extends CommonActivity {
	ImageView back = null;
	TextView attention = null;
	RelativeLayout group_top_bg = null;
	CircleImageView group_icon = null;
	TextView group_name = null;
	TextView attention_people = null;
	TextView count = null;
	TextView dongtai = null;
	TextView jinghua = null;
	ViewPager viewpager = null;
	GroupFragmentPagerAdapter viewpagerAdapter = null;
	ArrayList<Fragment> myFragmentList = null;
	Intent intent;
	/**
	 * Set from the "postbarid" extra in onCreate; because it is static, it holds the id of
	 * whichever group page was created last.
	 */
	public  static String postbarid = "";
	/**
	 * Built in onCreate to show the default user logo while loading, for an empty URI and on
	 * failure; task 4 uses it for the group icon.
	 */
	public  static DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.group_list);
		super.onCreate(savedInstanceState);
		initView();
		// intent must be read before isGuan and getGroupInfo, because both take the group id from
		// it.
		intent = getIntent();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.userlogo_default)
		.showImageForEmptyUri(R.drawable.userlogo_default)
		.showImageOnFail(R.drawable.userlogo_default).cacheInMemory(true)
		.considerExifParams(true).cacheOnDisc(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		postbarid = intent.getStringExtra("postbarid");
		// isGuan reads USER's id without a null check, so the membership check runs only for a
		// logged-in user; with no user the button text is left unchanged.
		if (WelcomeActivity.USER != null) {
			isGuan();
		}
		getGroupInfo();
		// The header name comes from the "name" extra, not from the task 4 result.
		group_name.setText(intent.getStringExtra("name"));
		myFragmentList = new ArrayList<Fragment>();
		viewpagerAdapter = new GroupFragmentPagerAdapter(
				getSupportFragmentManager(), myFragmentList);
        DongtaiFragment dongtaiFragment = new DongtaiFragment();
        JinghuaFragment jinghuaFragment = new JinghuaFragment();
        // The list order sets the page index: 0 is the dongtai tab and 1 the jinghua tab, the same
        // indexes the click handlers and the listener below use.
        myFragmentList.add(dongtaiFragment);
        myFragmentList.add(jinghuaFragment);
		viewpager.setAdapter(viewpagerAdapter);
		// Keeps the two tab labels styled like dongtaiClick and jinghuaClick when the user swipes:
		// the selected tab gets white text and its pressed background.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				if(arg0==0){
					dongtai.setTextColor(0xffffffff);
					jinghua.setTextColor(0xff94c11e);
					dongtai.setBackgroundResource(R.drawable.tab_btn_left_pre);
					jinghua.setBackgroundResource(R.drawable.tab_btn_right);
				}else{
					dongtai.setTextColor(0xff94c11e);
					jinghua.setTextColor(0xffffffff);
					dongtai.setBackgroundResource(R.drawable.tab_btn_left);
					jinghua.setBackgroundResource(R.drawable.tab_btn_right_pre);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		attention = (TextView) findViewById(R.id.attention);
		group_top_bg = (RelativeLayout) findViewById(R.id.group_top_bg);
		group_icon = (CircleImageView) findViewById(R.id.group_icon);
		group_name = (TextView) findViewById(R.id.group_name);
		attention_people = (TextView) findViewById(R.id.attention_people);
		count = (TextView) findViewById(R.id.count);
		dongtai = (TextView) findViewById(R.id.dongtai);
		jinghua = (TextView) findViewById(R.id.jinghua);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

	}

	// 返回按钮
	public void backClick(View v) {
		finish();
	}

	// 关注按钮
	public void attentionClick(View v) {
		// This branch reads USER without a null check; the label becomes "取消关注" only from a task 1
		// or task 3 result, and both requests are sent only while USER is set. The leave request
		// is answered as task 2.
		if (attention.getText().toString().equals("取消关注")) {
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("POSTBARID", intent.getStringExtra("postbarid"));
			map2.put("USERID", WelcomeActivity.USER.getUserId());
			getData(this, UrlUtils.url("postBar_delectPostBar"), map2, 2,
					true);

		} else
		if(WelcomeActivity.USER==null){
			Toast.makeText(GroupListActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			Intent it = new Intent(GroupListActivity.this,LoginRegisterActivity.class);
			startActivity(it);
		}else
		{
			// The join request is answered as task 1, which switches the label on a "0001" code.
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("POSTBARID", intent.getStringExtra("postbarid"));
			map1.put("USERID", WelcomeActivity.USER.getUserId());
			map1.put("TYPE", "2");
			getData(this, UrlUtils.url("postBar_addPostBar"), map1, 1,
					true);

		}

	}

	// 发表按钮
	public void postClick(View v) {
		// 当用户还没有用账号登录
		if(WelcomeActivity.USER==null){
			Toast.makeText(GroupListActivity.this, "请先登录", Toast.LENGTH_LONG).show();
			Intent it = new Intent(GroupListActivity.this,LoginRegisterActivity.class);
			startActivity(it);
		}else
		if (attention.getText().toString().equals("取消关注")) {
			Intent it = new Intent(GroupListActivity.this, ReleaseActivity.class);
			it.putExtra("postbarid",intent.getStringExtra("postbarid"));
			it.putExtra("postbarname", intent.getStringExtra("postbarname"));
			startActivity(it);

		} else {

			// Not joined yet: sends the join request and opens the editor at once, without waiting
			// for the task 1 result.
			Map<String, String> map = new HashMap<String, String>();
			map.put("POSTBARID", intent.getStringExtra("postbarid"));
			map.put("USERID", WelcomeActivity.USER.getUserId());
			map.put("TYPE", "2");
			getData(this, UrlUtils.url("postBar_addPostBar"), map, 1,
					true);

			Intent it = new Intent(GroupListActivity.this, ReleaseActivity.class);
			it.putExtra("postbarid",intent.getStringExtra("postbarid"));
			it.putExtra("postbarname", intent.getStringExtra("postbarname"));
			startActivity(it);

		}

	}

	// 动态点击事件
	public void dongtaiClick(View v) {
		// Same styling as the page listener's branch for page 0, which may apply it again when the
		// page changes.
		viewpager.setCurrentItem(0);
		dongtai.setTextColor(0xffffffff);
		jinghua.setTextColor(0xff94c11e);
		dongtai.setBackgroundResource(R.drawable.tab_btn_left_pre);
		jinghua.setBackgroundResource(R.drawable.tab_btn_right);

	}

	// 精华点击事件
	public void jinghuaClick(View v) {
		viewpager.setCurrentItem(1);
		dongtai.setTextColor(0xff94c11e);
		jinghua.setTextColor(0xffffffff);
		dongtai.setBackgroundResource(R.drawable.tab_btn_left);
		jinghua.setBackgroundResource(R.drawable.tab_btn_right_pre);
	}

	/**
	 * Asks whether the user belongs to the group, and the answer arrives as task 3; callers must
	 * make sure USER is set.
	 */
	public void isGuan() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("POSTBARID", intent.getStringExtra("postbarid"));
		map.put("USERID", WelcomeActivity.USER.getUserId());
		getData(this, UrlUtils.url("postBar_checkUserPostBar"), map, 3,
				true);

	}
	/**
	 * Loads the group's counts and logo as task 4; it needs no logged-in user.
	 */
	public void getGroupInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("POSTBARID", intent.getStringExtra("postbarid"));
		getData(this, UrlUtils.url("postBar_getTPostBar"), map, 4,
				false);

	}
	@Override
	protected void updateUI(int whichtask, String result) {
		// super.updateUI is not called here. For tasks 1 and 2, any code other than "0001" leaves
		// the button text as it was.
		if(whichtask==1){
			ReturnData retData = JSON.parseObject(result,ReturnData.class);
			if(retData.getRETURN_CODE().equals("0001")){
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
				attention.setText("取消关注");
			}
		}else if(whichtask==2){
			ReturnData retData1 = JSON.parseObject(result,ReturnData.class);
			if(retData1.getRETURN_CODE().equals("0001")){
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				attention.setText("+ 关注");
			}
			
		}else if(whichtask==3){
			ReturnData retData2 = JSON.parseObject(result,ReturnData.class);
			// For the membership check a "0001" code means not joined, so the follow label is
			// shown; any other code, including a failure, shows the leave label.
			if(retData2.getRETURN_CODE().equals("0001")){
				attention.setText("+ 关注");
			}else{
				attention.setText("取消关注");
			}
			
		}
		else if(whichtask==4){
			ReturnData retData4 = JSON.parseObject(result,ReturnData.class);
			// DATA holds a JSON object with memberNum, postNum and logoAddress; the logo URL is
			// the getImage URL with logoAddress appended.
			JSONObject jo=JSON.parseObject(retData4.getDATA());
			attention_people.setText(jo.getString("memberNum"));
			count.setText(jo.getString("postNum"));
			ImageLoader.getInstance().displayImage(
					UrlUtils.url("getImage")
					+ jo.getString("logoAddress"),
					group_icon, GroupListActivity.options, null);
			
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so that the analytics library can record
		// visits to this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
