/*
 * Lets the user pick one of seven report reasons and, for the last reason only, see a text field
 * in the list footer. The submit button sends the reason, the text, the post and target ids and
 * the user id to report_publish as task 1. updateUI turns the return code into a toast and closes
 * the screen on success.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.ReportAdapter;
import com.app.skzq.bean.ReportInfo;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章举报
 */
public class ReportActivity extends CommonActivity {
	ReportAdapter adapter = null;
	/**
	 * Order matters: onItemClick treats position 6, the last entry, as the one that shows the text
	 * field.
	 */
	String[] data = new String[] { "广告", "重复", "色情低俗", "与事实不符", "内容格式有误",
			"文章疑似抄袭", "其他问题" };
	List<ReportInfo> mlist = null;
	
	ListView listview = null;
	View footview = null;
	EditText et = null;
	Intent it;
	/**
	 * Stays empty until an item is tapped, and is sent as it is.
	 */
	String report = ""; // 举报类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.report);
		super.onCreate(savedInstanceState);
		it = getIntent();
		listview = (ListView) findViewById(R.id.listview);
		footview = getLayoutInflater().inflate(R.layout.report_list_foot, null);
		et = (EditText) footview.findViewById(R.id.et);
		
		mlist = new ArrayList<ReportInfo>();
		for (int i = 0; i < data.length; i++) {
			ReportInfo info = new ReportInfo();
			// String flag for single selection: "1" marks the chosen row, "0" all others.
			info.setIsChecked("0");
			info.setReportText(data[i]);
			mlist.add(info);
		}
		adapter = new ReportAdapter(this, mlist);
		
		// The footer is added before setAdapter, which older ListView versions require.
		listview.addFooterView(footview);
		listview.setAdapter(adapter);
		commonTitle_title_tv.setText("举报文章内容");
		
		commonTitle_right_tv.setText("提交");
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		// 选择
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// All rows are cleared before the tapped one is marked, so at most one is checked.
				for (int i = 0; i < mlist.size(); i++) {
					mlist.get(i).setIsChecked("0");
				}
				mlist.get(position).setIsChecked("1");
				if(position==6){
					et.setVisibility(View.VISIBLE);
					// Scrolls toward the end of the list so the text field comes into view.
					listview.setSelection(listview.getBottom());
				}else{
					// Hiding the field keeps its text, and the submit button still sends it as
					// CONTENT.
					et.setVisibility(View.GONE);
				}
				report = mlist.get(position).getReportText();
				adapter.notifyDataSetChanged();
			}
		});
		// 举报
		commonTitle_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("TOUSERID",it.getStringExtra("touserid"));
				map.put("POSTID",it.getStringExtra("postid"));
				map.put("REPORT",report);
				map.put("CONTENT",et.getText().toString());
				// When not logged in an empty USERID is sent; the server's "0002" answer is
				// handled in updateUI as a login prompt.
				if(WelcomeActivity.USER==null){
					map.put("USERID","");
				}else{
					map.put("USERID",WelcomeActivity.USER.getUserId());
				}
				getData(ReportActivity.this, UrlUtils.url("report_publish"), map, 1, true);
				
			}
		});
	}
	@Override
	protected void updateUI(int whichtask, String result) {
		if(whichtask==1){
			ReturnData data = JSON.parseObject(result,ReturnData.class);
			// "0001" closes the screen, "0002" asks the user to log in, and any other code shows a
			// network message.
			if(data.getRETURN_CODE().equals("0001")){
				Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
				finish();
			}else if(data.getRETURN_CODE().equals("0002")){
				Toast.makeText(ReportActivity.this, "请登录再举报", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ReportActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();

		MobclickAgent.onPageStart("举报");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("举报");
		MobclickAgent.onPause(this);
	}
	
}
