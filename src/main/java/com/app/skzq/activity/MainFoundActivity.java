/*
 * Shows the discover list of activities, fetched as task 1 through the inherited getData, with a
 * retry panel that reissues the same request. nowTime starts as the device clock and is replaced
 * by network time from a background thread. That value decides both the ended mask on each row and
 * the state passed to the detail screens. A row click opens a screen chosen by the activity type;
 * for the remaining types the handler works out whether the activity has not started, is running
 * or has ended before opening the guess or lucky-draw screen. The first mall entry found in the
 * list is kept in the static mall field.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TFind;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * 此类是点击首页底部按钮”发现“跳转至的Activity
 */
public class MainFoundActivity extends CommonMenuActivity implements View.OnClickListener {

	private LinearLayout loadFailed_linear;
	private TextView loadFailed_text;
	private ListView listView;

	/**
	 * Replaced by each successful response; both the adapter and the click listener index it by
	 * list position.
	 */
	private List<TFind> found_list;
	/** 网络请求的参数，加载失败后点击重试时复用 **/
	private HashMap<String, String> map;

	private long nowTime;// 当前时间，优先使用网络时间
	private LoadingDialog dialog;// 加载对话框

	/**
	 * Set by the row click and read by the handler when message 1 arrives.
	 */
	private TFind tFind;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * message 1 sent from the click listener is handled there after the click returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 竞猜与抽奖的跳转

				int activityState;// 活动状态（0,1,2）
				// Boundaries count as running: with start 100 and end 200, a nowTime of 100 or 200
				// gives state 1, 99 gives 0 and 201 gives 2.
				if (nowTime < tFind.getStartDate().getTime()) {// 0 活动未开始
					activityState = 0;
				} else if (nowTime > tFind.getEndDate().getTime()) {// 2 活动已结束
					activityState = 2;
				} else {// 1 活动进行中
					activityState = 1;
				}
				dialog.dismiss();// 隐藏加载动画
				// For types other than 1 and 2, this switch does nothing, and the only effect of
				// the message is the dismissed dialog.
				switch (tFind.getType()) {
				case 1:// 竞猜
					Intent guessIntent = new Intent(MainFoundActivity.this, GuessDetailsActivity.class);
					guessIntent.putExtra("find", tFind);
					guessIntent.putExtra("activityState", activityState);
					// 跳转
					guessIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(guessIntent);
					break;
				case 2:// 抽奖
					Intent luckDrawIntent = new Intent(MainFoundActivity.this, LuckyDrawActivity.class);
					luckDrawIntent.putExtra("find", tFind);
					luckDrawIntent.putExtra("activityState", activityState);
					// The lucky-draw screen also receives nowTime, while the guess screen gets
					// only the state.
					luckDrawIntent.putExtra("nowTime", nowTime);
					// 跳转
					luckDrawIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(luckDrawIntent);
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	// 列表中一张图片的高度
	private int viewHeight = -1;
	/**
	 * Static, so the first type-3 entry stays readable from other classes; it is only written when
	 * a non-empty list is loaded.
	 */
	public static TFind mall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_main_found);
		super.onCreate(savedInstanceState);
		ApplicationUtil.addActivity(this);
		// Set before the thread starts, so rows and the handler have a time even if the network
		// call has not finished.
		nowTime = System.currentTimeMillis();// 没有得到网络时间的情况下备用
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Overwrites nowTime with whatever the call returns; rows already drawn keep the
				// mask state derived from the earlier value.
				nowTime = DateFormatUtils.getNetworkTime();//从网络获取当前时间
			}
		}).start();
		initView();
	}

	/**
	 * 初始化视图部件
	 */
	private void initView() {
		found_iv.setImageResource(R.drawable.maintab_found_selected);
		title_tv.setText("发现");
		found_ll.setClickable(false);
		
		listView = (ListView) findViewById(R.id.mainFound_list);
		// 加载失败提示，点击后重新请求
		loadFailed_linear = (LinearLayout) findViewById(R.id.mainFound_loadFailed_linear);
		loadFailed_text = (TextView) findViewById(R.id.mainFound_loadFailed_text);
		loadFailed_linear.setOnClickListener(this);
		// 请求参数
		map = new HashMap<String, String>();
		// Only page 1 is ever requested, and the retry click reuses this same map.
		map.put("PAGENO", "1");
		getData(MainFoundActivity.this, UrlUtils.url("find_getFinds"), map, 1, true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// No header is added to this list, so position indexes found_list directly.
				tFind = found_list.get(position);
				//商城点击事件
				if (tFind.getType()==3) {
					Intent intent=new Intent(MainFoundActivity.this,PrizeExchangeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}else if(tFind.getType()==4){//猜比分
					Intent intent = new Intent(MainFoundActivity.this, GuessScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("find", tFind);
					intent.putExtra("nowTime", nowTime);
					startActivity(intent);
				}else if(tFind.getType() == 5){
					Intent intent;
					//猜大小
					if(WelcomeActivity.USER==null){//用户没有登陆
						intent = new Intent(MainFoundActivity.this, LoginRegisterActivity.class);
					}else{
						intent = new Intent(MainFoundActivity.this, GuessGameActivity.class);
						// Only the find id is passed; the game screen gets neither the find object
						// nor nowTime.
						intent.putExtra("findId", tFind.getFindId());
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}else{//竞猜和抽奖活动
					// Types 1 and 2, and any type outside 3 to 5, end up here.
					dialog = new LoadingDialog(MainFoundActivity.this);
					handler.sendEmptyMessage(1);
				}
			}
		});
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		// The result is parsed before the task id is checked.
		ReturnData data = JSON.parseObject(result, ReturnData.class);
		switch (whichtask) {
		case 1:
			switch (data.getRETURN_CODE()) {
			case "0001":
				found_list = JSONObject.parseArray(data.getDATA(), TFind.class);
				// An empty list shows the no-activity text and makes the panel unclickable, so
				// tapping it does not retry.
				if (found_list.size() == 0) {
					loadFailed_text.setText("暂无活动");
					loadFailed_linear.setVisibility(View.VISIBLE);
					loadFailed_linear.setClickable(false);
				} else {
					listView.setAdapter(new MyBaseAdapter());
					loadFailed_linear.setVisibility(View.GONE);
					// Stops at the first type-3 entry; if there is none, mall keeps whatever it
					// held before.
					for (int i = 0; i < found_list.size(); i++) {
						if (found_list.get(i).getType()==3) {
							mall=found_list.get(i);
							break;
						}
					}
				}
				return;

			default:
				break;
			}
			// Any code other than 0001 shows the retry panel, which stays clickable unless an
			// earlier empty result made it unclickable.
			loadFailed_linear.setVisibility(View.VISIBLE);
			System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
			return;
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		switch (whichtask) {
		case 1:
			loadFailed_linear.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainFound_loadFailed_linear:
			// 重新请求数据
			getData(MainFoundActivity.this, UrlUtils.url("find_getFinds"), map, 1, true);
			break;
		}
	}

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads found_list at call time; the adapter is only set after a non-empty list has
			// been parsed.
			return found_list.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads found_list by position, so it does not depend on getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TFind tFind = found_list.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MainFoundActivity.this).inflate(R.layout.item_main_found, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.initView(tFind);
			return convertView;
		}

		private class ViewHolder {
			private ImageView found_iv;
			private TextView name_text;
			private View mask;
			private TextView end_tv;

			public ViewHolder(View convertView) {
				found_iv = (ImageView) convertView.findViewById(R.id.iteMainFound_found_iv);
				name_text = (TextView) convertView.findViewById(R.id.iteMainFound_name_text);
				mask = convertView.findViewById(R.id.iteMainFound_mask);
				end_tv = (TextView) convertView.findViewById(R.id.iteMainFound_end_tv);
				// 图片和遮罩的高度取图片宽度的0.48倍
				found_iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// viewHeight is shared by every holder and set once, from the first image
						// laid out; for example, a width of 1000 gives 480, and later rows reuse
						// that height.
						if (viewHeight == -1) {
							viewHeight = (int) (found_iv.getWidth() * 0.48);
						}
						ViewGroup.LayoutParams params = found_iv.getLayoutParams();
						params.height = viewHeight;
						found_iv.setLayoutParams(params);
						ViewGroup.LayoutParams mParams = mask.getLayoutParams();
						mParams.height = viewHeight;
						mask.setLayoutParams(mParams);
					}
				});
			}

			private void initView(TFind tFind) {
				DownloadPicUtils.homeDownloadImage(tFind.getImgAddress(), found_iv);
				// A row is masked as ended from the end time onward; a nowTime equal to the end
				// date already shows the mask.
				if (nowTime >= tFind.getEndDate().getTime()) {
					mask.setVisibility(View.VISIBLE);
					end_tv.setVisibility(View.VISIBLE);
				} else {
					mask.setVisibility(View.GONE);
					end_tv.setVisibility(View.GONE);
				}
				name_text.setText(tFind.getTitle());
			}

		}
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发现"); // 统计页面
		// onResume and onPause pair the session-time calls, just as onPageStart and onPageEnd pair
		// the page statistics.
		MobclickAgent.onResume(this); // 统计时长
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发现");
		MobclickAgent.onPause(this); // 统计时长
	}
}
