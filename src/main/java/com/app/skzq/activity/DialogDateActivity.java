/*
 * Lets the user pick a date and returns it to the caller as a "date" extra with result code 1. The
 * value is kept as text, updated on every picker change, and read when OK is pressed.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.app.skzq.R;

public class DialogDateActivity extends Activity{
	private String date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_activity);
		
		setFinishOnTouchOutside(true);
		
		initView();
	}
	private void initView(){
		// Matches the picker's initial value, so pressing OK without changing anything returns
		// this date.
		date = "2000-1-1";
		DatePicker datePicker = (DatePicker) findViewById(R.id.dialogDate_datePicker);
		datePicker.init(2000, 0, 1, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// The picker counts months from 0, so March 5, 1999 becomes "1999-3-5", without
				// zero padding.
				date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
			}
		});
		findViewById(R.id.dialogDate_ok_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returns the launching intent itself with the date added.
				Intent intent = getIntent();
				intent.putExtra("date", date);
				setResult(1, intent);
				finish();
			}
		});
	}
}
