/*
 * Lets the user edit their subscribed keywords on two ViewPager pages. The first page lists the
 * current keywords (myChannelData), and tapping one removes it. The second page takes a typed
 * keyword or offers up to 10 random keywords drawn from the server list (task 1); tapping an
 * offered keyword subscribes to it and puts an unshown keyword in its cell. The starting keywords
 * come from the comma-separated "keyword" preference. Saving joins them with commas and sends them
 * as task 2. On success the returned keyword string is stored locally, MainHomeActivity.isChange
 * is set and the screen closes.
 */
package com.app.skzq.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.SubscribeAdapter;
import com.app.skzq.adapter.SubscribePagerAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑我的订阅
 * 
 */
public class EditSubscribeActivity extends CommonActivity implements ViewPager.OnPageChangeListener{
	TextView my_subscribe_tv = null;
	TextView add_more_tv = null;
	ViewPager viewpager = null;
	TextView save = null;
	View my_subscribe_view = null;
	View add_subscribe_view = null;
	List<View> data;
	RelativeLayout something = null;
	RelativeLayout nothing = null;
	GridView my_subscribe_gridview = null;
	EditText add_edit = null;
	ImageView add_channel = null;
	LinearLayout change_subsrcibe = null;
	GridView all_subscribe_gridview = null;
	TextView add_count = null;
	InputMethodManager imm;
	/**
	 * Indices into allChannelData of the keywords on offer, replaced by a new randomCommon result
	 * on each reshuffle or server reply.
	 */
	int[] showNum = new int[10];
	
	List<String> allChannelData = null;
	List<String> showChannelData = null;
	/**
	 * Static, so one list and one adapter exist however many instances there are. onCreate
	 * replaces both with new, empty ones.
	 */
	public static List<String> myChannelData = null;
	SubscribeAdapter allChannelAdapter = null;
	public static SubscribeAdapter myChannelAdapter = null;
	
	/**
	 * Keywords added since the add page was last entered, shown as a "+n" badge. It is reset by
	 * addClick and by every page change.
	 */
	int addCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_subscribe);
		super.onCreate(savedInstanceState);
		commonTitle_title_tv.setText("我的订阅");
		initView();
		viewpager.addView(my_subscribe_view);
		viewpager.addView(add_subscribe_view);
		
		data = new ArrayList<>();
		data.add(my_subscribe_view);
		data.add(add_subscribe_view);
		viewpager.setAdapter(new SubscribePagerAdapter(data));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(this);
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_edit.getWindowToken(), 0);
		allChannelData = new ArrayList<>();
		myChannelData = new ArrayList<>();
		showChannelData = new ArrayList<>();
		// showChannelData backs the add grid. Refills must mutate this list in place because the
		// adapter keeps it.
		allChannelAdapter = new SubscribeAdapter(this, showChannelData, "add");;
		myChannelAdapter = new SubscribeAdapter(this, myChannelData, "my");
		
		//获取本地我的订阅
		if (!SharedPreferencesUtil.search(this, "keyword").equals("")) {
			getLocalKeyword(SharedPreferencesUtil.search(this, "keyword"));
		}
		all_subscribe_gridview.setAdapter(allChannelAdapter);
		my_subscribe_gridview.setAdapter(myChannelAdapter);
		
		// The starting empty or non-empty view follows the "keyword" Intent extra. Later,
		// onPageSelected decides from the size of myChannelData.
		if (getIntent().getStringExtra("keyword").equals("")) {
			nothing.setVisibility(View.VISIBLE);
			something.setVisibility(View.GONE);
		}else {
			nothing.setVisibility(View.GONE);
			something.setVisibility(View.VISIBLE);
		}
		
		
		add_edit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}		
			@Override
			public void afterTextChanged(Editable s) {
				// The add button shows only while text is present. Clearing the field also hides
				// the keyboard.
				if (s.length()>0) {
					add_channel.setVisibility(View.VISIBLE);
				}else {
					add_channel.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(add_edit.getWindowToken(), 0);
				}
			}
		});
		
		add_channel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Duplicates are found by exact string match. With ["a","b"] subscribed, adding
				// "b" shows "已订阅过了" and adds nothing. An empty list skips the check.
				if (myChannelData.size()!=0) {
					
					boolean isAdd = true;
					
					for (int i = 0; i < myChannelData.size(); i++) {
						if (myChannelData.get(i).equals(add_edit.getText().toString())) {
							Toast.makeText(EditSubscribeActivity.this, "已订阅过了", Toast.LENGTH_SHORT).show();
							isAdd = false;
							break;
						}
						isAdd = true;
					}
					if (isAdd) {
						myChannelData.add(add_edit.getText().toString());						
						Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
						add_edit.setText("");
						addCount ++;
						add_count.setVisibility(View.VISIBLE);
						add_count.setText("+"+addCount);
					}	
				}else {
					myChannelData.add(add_edit.getText().toString());						
					Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
					add_edit.setText("");
					addCount ++;
					add_count.setVisibility(View.VISIBLE);
					add_count.setText("+"+addCount);
				}
			}
		});
		
		all_subscribe_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (myChannelData.size()!=0) {
					boolean isAdd = true;
					for (int i = 0; i < myChannelData.size(); i++) {
						if (myChannelData.get(i).equals(showChannelData.get(position))) {
							Toast.makeText(EditSubscribeActivity.this, "已订阅过了", Toast.LENGTH_SHORT).show();
							isAdd = false;
							break;
						}
						isAdd = true;
					}
					if (isAdd) {
						myChannelData.add(showChannelData.get(position));
						Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
						addCount ++;
						add_count.setVisibility(View.VISIBLE);
						add_count.setText("+"+addCount);
						// The tapped cell is swapped for a keyword not yet on offer, so one that
						// has just been subscribed to drops out of view. If none are left, the
						// same keyword stays.
						showChannelData.set(position, getRestOne(showChannelData.get(position)));
						allChannelAdapter.notifyDataSetChanged();
					}				
				}else {
					myChannelData.add(showChannelData.get(position));
					addCount ++;
					add_count.setVisibility(View.VISIBLE);
					add_count.setText("+"+addCount);
					Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
					showChannelData.set(position, getRestOne(showChannelData.get(position)));
					allChannelAdapter.notifyDataSetChanged();
				}				
			}
		});
		
		my_subscribe_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removal takes effect at once, but only in memory; the server is updated only by
				// saveClick.
				myChannelData.remove(position);
				myChannelAdapter.notifyDataSetChanged();				
			}
		});
		
	}

	private void initView(){
		my_subscribe_tv = (TextView) findViewById(R.id.my_subscribe_tv);
		add_more_tv = (TextView) findViewById(R.id.add_more_tv);
		save = (TextView) findViewById(R.id.save);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The two page layouts are inflated here without a parent, and their child views are found
		// inside them, not in the activity layout.
		my_subscribe_view = getLayoutInflater().inflate(R.layout.my_subscribe, null);
		add_subscribe_view = getLayoutInflater().inflate(R.layout.add_subscribe, null);
		something = (RelativeLayout) my_subscribe_view.findViewById(R.id.something);
		nothing = (RelativeLayout) my_subscribe_view.findViewById(R.id.nothing);
		my_subscribe_gridview = (GridView) my_subscribe_view.findViewById(R.id.my_subscribe_gridview);
		add_edit = (EditText) add_subscribe_view.findViewById(R.id.add_edit);
		add_channel = (ImageView) add_subscribe_view.findViewById(R.id.add_channel);
		change_subsrcibe = (LinearLayout) add_subscribe_view.findViewById(R.id.change_subsrcibe);
		all_subscribe_gridview = (GridView) add_subscribe_view.findViewById(R.id.all_subscribe_gridview);
		add_count = (TextView) findViewById(R.id.add_count);
	}
	
	public void mysubscribetvClick(View view){
		viewpager.setCurrentItem(0);
	}
	
	public void addmoretvClick(View view){
		viewpager.setCurrentItem(1);
	}
	
	public void changeSubsrcibe(View view){
		showChannelData.clear();
		// Up to 10 keywords are offered; with fewer, all of them.
		showNum = randomCommon(0, allChannelData.size(), Math.min(10, allChannelData.size()));
		for (int i = 0; i < showNum.length; i++) {
			showChannelData.add(allChannelData.get(showNum[i]));
		}
		allChannelAdapter.notifyDataSetChanged();
	}
	
	public void saveClick(View view){
		if (myChannelData.size()!=0) {
			StringBuilder keywordBuilder = new StringBuilder();
			for (int i = 0; i < myChannelData.size(); i++) {
				// No comma follows the last entry: ["a","b","c"] becomes "a,b,c".
				if (i == myChannelData.size() -1) {
					keywordBuilder.append(myChannelData.get(i));
				}else {
					keywordBuilder.append(myChannelData.get(i));
					keywordBuilder.append(",");
				}
			}
			saveAllSubscribeData(keywordBuilder.toString());
		}else {
			Toast.makeText(this, "还没订阅任何内容", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Styles the tabs the same way onPageSelected does for page 1, and also fetches the full
	 * keyword list.
	 */
	public void addClick(View view){
		addCount = 0;
		viewpager.setCurrentItem(1);
		my_subscribe_tv.setTextColor(0xff94c11e);
		my_subscribe_tv.setBackgroundColor(0xffffffff);
		add_more_tv.setTextColor(0xffffffff);
		add_more_tv.setBackgroundColor(0xff94c11e);
		getAllSubscribeData();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Page 0 hides the badge and picks the empty or list view from myChannelData. Page 1
		// fetches the full keyword list again on every visit.
		addCount = 0;
		if (arg0 == 0) {
			my_subscribe_tv.setTextColor(0xffffffff);
			my_subscribe_tv.setBackgroundColor(0xff94c11e);
			add_more_tv.setTextColor(0xff94c11e);
			add_more_tv.setBackgroundColor(0xffffffff);
			add_count.setVisibility(View.GONE);
			if (myChannelData.size() != 0) {
				something.setVisibility(View.VISIBLE);
				nothing.setVisibility(View.GONE);
			}else {
				something.setVisibility(View.GONE);
				nothing.setVisibility(View.VISIBLE);
			}
			myChannelAdapter.notifyDataSetChanged();
		}else {
			my_subscribe_tv.setTextColor(0xff94c11e);
			my_subscribe_tv.setBackgroundColor(0xffffffff);
			add_more_tv.setTextColor(0xffffffff);
			add_more_tv.setBackgroundColor(0xff94c11e);
			getAllSubscribeData();
		}
	}
	
	/**
	 * Splits on commas. "a,b" gives "a" and "b". "a,,b" also adds an empty keyword between them. A
	 * trailing comma adds nothing after it, so "a," gives only "a".
	 */
	private void getLocalKeyword(String keyword){
		StringBuilder keywordBuilder = new StringBuilder();
		char[] keywordChar = keyword.toCharArray();
		for (int i = 0; i < keywordChar.length; i++) {
			if (!String.valueOf(keywordChar[i]).equals(",")) {
				keywordBuilder.append(keywordChar[i]);
				if (i == keywordChar.length -1) {
					myChannelData.add(keywordBuilder.toString());
				}
			}else {
				myChannelData.add(keywordBuilder.toString());
				keywordBuilder.delete(0, keywordBuilder.length());
			}
		}
		myChannelAdapter.notifyDataSetChanged();
	}
	
	private void getAllSubscribeData(){
		Map<String,String> params = new HashMap<String, String>();
		getData(this, UrlUtils.url("user_getAllKeyword"), params, 1, true);
	}
	
	private void saveAllSubscribeData(String myKeyword){
		Map<String,String> params = new HashMap<String, String>();
		params.put("KEYWORD", myKeyword);
		params.put("USERID", WelcomeActivity.USER.getUserId());
		// The user id is read from the static WelcomeActivity.USER.
		getData(this, UrlUtils.url("user_setKeyword"), params, 2, true);
	}
	
	@Override
	protected void updateUI(int whichtask, String result) {
		if (whichtask == 1) {
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				try {
					// DATA is read again with org.json as an array of objects, and each object's
					// "name" is kept; optString gives "" when it is absent.
					JSONArray jsonarray = new JSONObject(result).optJSONArray("DATA");
					allChannelData.clear();
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jo = (JSONObject)jsonarray.opt(i);
						allChannelData.add(jo.optString("name"));
					}
					showChannelData.clear();
					showNum = randomCommon(0, allChannelData.size(), Math.min(10, allChannelData.size()));
					for (int i = 0; i < showNum.length; i++) {
						showChannelData.add(allChannelData.get(showNum[i]));
					}
					allChannelAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if (whichtask == 2) {					
			ReturnData data = JSON.parseObject(result, ReturnData.class);
			if (data.getRETURN_CODE().equals("0001")) {
				// DATA is parsed as a TUser, and its keyword string is stored under "keyword" for
				// the next time the screen opens.
				SharedPreferencesUtil.save(this, "keyword", JSON.parseObject(data.getDATA(), TUser.class).getKeyword());
				Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
				finish();
				MainHomeActivity.isChange = true;
			}
		}
	}

	/**
	 * Returns n distinct ints in [min, max), drawn by retrying on repeats; returns null when n
	 * exceeds max - min, the count of values in the range.
	 */
	public static int[] randomCommon(int min, int max, int n){
	    int[] result = null;
	    // randomCommon(0, 4, 4) returns a shuffle of 0..3, and randomCommon(0, 3, 5) returns null.
	    // As n nears the range size, more draws hit repeats and are retried.
	    if (n > max - min || max < min) {
	        return null;
	    }
	    result = new int[n];
	    int count = 0;
	    while(count < n) {
	        // Math.random() is in [0, 1), so num lies in [min, max).
	        int num = (int) (Math.random() * (max - min)) + min;
	        boolean flag = true;
	        // only compare against values already picked
	        for (int j = 0; j < count; j++) {
	            if(num == result[j]){
	                flag = false;
	                break;
	            }
	        }
	        if(flag){
	            result[count] = num;
	            count++;
	        }
	    }
	    return result;
	}
	
	/**
	 * Picks at random one keyword from allChannelData that is not currently shown. When every
	 * keyword is shown it returns current, the keyword that was to be replaced.
	 */
	private String getRestOne(String current){
		// Builds the keywords that are not on offer. If showChannelData is empty the inner loop
		// never runs, isAdd stays false, and current is returned.
		List<String> realAllChannelData = new ArrayList<>();
		for (int i = 0; i < allChannelData.size(); i++) {
			boolean isAdd = false;
			for (int j = 0; j < showChannelData.size(); j++) {
				if (allChannelData.get(i).equals(showChannelData.get(j))) {
					isAdd = false;
					break;
				}else {
					isAdd = true;
				}
			}
			if (isAdd ) {
				realAllChannelData.add(allChannelData.get(i));
			}
		}
		if (realAllChannelData.isEmpty()) {
			return current;
		}
		// The expression reduces to Math.random() * size, an index in [0, size); for 3 candidates
		// it is 0, 1 or 2.
		int rand = (int) (0+Math.random()*(((realAllChannelData.size()+0)+1)- 1));
		return realAllChannelData.get(rand);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Reports this page to MobclickAgent analytics. onPageStart here is paired with onPageEnd
        // in onPause under the same name.
        MobclickAgent.onPageStart("首页-我的订阅"); 
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页-我的订阅");
        MobclickAgent.onPause(this);
    }
}
