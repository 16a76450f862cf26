/*
 * Lets the user pick a gender from two text options and returns it to the caller. A tap stores "男"
 * or "女" under the "gender" extra, sets result code 1 or 2, and closes the dialog.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.skzq.R;

/**
 * 打开性别选择dialog页面
 */

public class GenderDialogActivity extends Activity implements View.OnClickListener {

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.dialogactivity_gender);
        initView();
    }
	
	/**
	 * 初始化界面
	 */
	private void initView()
	{
		findViewById(R.id.dialogActivityGender_boy_text).setOnClickListener(this);
		findViewById(R.id.dialogActivityGender_girl_text).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogActivityGender_boy_text:
			// The launching intent is reused, so the caller gets back its own extras plus
			// "gender".
			Intent intentBoy = getIntent().putExtra("gender", "男");
			setResult(1, intentBoy);
			finish();
			break;
		case R.id.dialogActivityGender_girl_text:
			Intent intentGirl = getIntent().putExtra("gender", "女");
			setResult(2, intentGirl);
			finish();
			break;
		default:
			break;
		}
	}
}
