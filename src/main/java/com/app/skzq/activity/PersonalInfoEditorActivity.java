/*
 * Edits one profile field chosen by the flag extra: 1 for nickname, 2 for signature, 3 for
 * address. Editing starts from the value extra with a per-field length cap. Save returns the new
 * text to the caller as the "return" extra, with the flag as the result code. A nickname first
 * goes to user_checkName as task 1, and updateUI returns it only when the server answers 0001.
 * Unchanged text just closes the screen without setting a result.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;

import java.util.HashMap;

public class PersonalInfoEditorActivity extends CommonActivity{

	private Toast mToast;
	private String value;
	private EditText et;
	private int flag;
	private String retuenText;
	private Intent retuenIt;
	private HashMap<String, String> hashMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personalinfo_editor);
		super.onCreate(savedInstanceState);
		//接收传过来的data
		Intent it= getIntent();
		// flag defaults to 0 when absent, and then no title or length limit is set.
		flag=it.getIntExtra("flag", 0);
		value=it.getStringExtra("value");
		initView();
	}

	private void initView() {
		commonTitle_right_tv.setText("保存");
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		et=(EditText) findViewById(R.id.informationEditor2_et);
		//初始化view
		switch (flag) {
		case 1:
			commonTitle_title_tv.setText("昵称");
			// Limits are 12 characters for nickname, 20 for signature and 30 for address;
			// LengthFilter blocks typing past them.
			InputFilter[] filters = {new InputFilter.LengthFilter(12)};
			et.setFilters(filters);
			break;
		case 2:
			commonTitle_title_tv.setText("签名");
			InputFilter[] filters1 = {new InputFilter.LengthFilter(20)};
			et.setFilters(filters1);
			break;
		case 3:
			commonTitle_title_tv.setText("地址");
			InputFilter[] filters3 = {new InputFilter.LengthFilter(30)};
			et.setFilters(filters3);
			break;

		}
		et.setText(value);
		commonTitle_right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retuenText=et.getText().toString();
				// If the value extra was null, any text counts as changed, because equals(null) is
				// false.
				if (!retuenText.equals(value)) {//修改过信息
					retuenIt=new Intent(PersonalInfoEditorActivity.this, PersonalInfoShowActivity.class);
					switch (flag) {
					case 1:
						// An empty nickname is refused with a toast before any request is sent; an
						// empty signature or address is accepted.
						if(retuenText.isEmpty()){
							mToast=ToastUtil.ToastActivity(mToast, "昵称不能为空", PersonalInfoEditorActivity.this);
							return;
						}
						// The map is reused across saves, and only the NAME key is ever put, so
						// each save overwrites it.
						if (hashMap==null) {
							hashMap=new HashMap<String, String>();
						}
						hashMap.put("NAME", retuenText);
						getData(PersonalInfoEditorActivity.this, UrlUtils.url("user_checkName"), hashMap, 1, true);	
						break;
					case 2:
						retuenIt.putExtra("return", retuenText);
						PersonalInfoEditorActivity.this.setResult(2,retuenIt);
						finish();
						break;
					case 3:
						retuenIt.putExtra("return", retuenText);
						PersonalInfoEditorActivity.this.setResult(3,retuenIt);
						finish();
						break;
					}
					
				}else {//没修改信息，直接销毁
					finish();
				}			
			}
		});
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		switch (whichtask) {
		case 1:
			ReturnData returnData=JSON.parseObject(result, ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				// retuenIt was created in the click handler before the request, so it is set by
				// the time this reply arrives.
				retuenIt.putExtra("return", retuenText);
				PersonalInfoEditorActivity.this.setResult(1,retuenIt);
				finish();
				return;
			case "0010":
				mToast=ToastUtil.ToastActivity(mToast, "该用户名已被占用", PersonalInfoEditorActivity.this);
				return;
			}
			// Any code other than 0001 or 0010 shows a generic retry message and keeps the screen
			// open.
			mToast=ToastUtil.ToastActivity(mToast, "出现错误,请稍后重试", PersonalInfoEditorActivity.this);
			break;

		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		switch (whichtask) {
		case 1:
			// When task 1 returns no data, a network error toast appears and the screen stays open
			// so the user can save again.
			mToast=ToastUtil.ToastActivity(mToast, "网络出现异常", PersonalInfoEditorActivity.this);
			break;

		}
	}
	
}
