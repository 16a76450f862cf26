/*
 * Asks the user to confirm an update. OK returns result code 1 with the launching intent, and
 * Cancel finishes without setting a result. Touching outside is disabled, so only these two
 * buttons close the dialog.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.app.skzq.R;

public class DialogUpdateActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_update);
		setFinishOnTouchOutside(false);
		
		initView();
	}
	private void initView(){
		Button ok_btn = (Button) findViewById(R.id.dialogUpdateActivity_ok_btn);
		Button cancel_btn = (Button) findViewById(R.id.dialogUpdateActivity_cancel_btn);
		
		ok_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setResult(1, getIntent());
				finish();
			}});
		
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		
	}
}
