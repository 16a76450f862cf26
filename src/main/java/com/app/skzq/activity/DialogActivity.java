/*
 * Shows a confirmation dialog whose text and OK action depend on the integer "flag" extra. With 1
 * it announces a won prize, and OK opens the draw record screen. With 2 it confirms an exchange.
 * With 3 it confirms submitting information. For flags 2 and 3, OK hands a result code back to the
 * caller instead of starting anything. Cancel always just finishes without setting a result, so
 * the caller sees the default cancelled result.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.skzq.R;

public class DialogActivity extends Activity implements View.OnClickListener{
	private Intent intent;
	private int flag;
	private int state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		
		// Touching outside must not dismiss, so the user has to choose one of the two buttons.
		setFinishOnTouchOutside(false);
		
		intent = getIntent();
		// A missing flag gives 0, which matches no case: the layout's default texts stay and OK
		// does nothing.
		flag = intent.getIntExtra("flag", 0);
		
		initView();
	}
	
	private void initView(){
		TextView msg_text = (TextView) findViewById(R.id.dialogActivity_msg_text);
		Button ok_btn = (Button) findViewById(R.id.dialogActivity_ok_btn);
		Button cancel_btn = (Button) findViewById(R.id.dialogActivity_cancel_btn);
		switch(flag){
		case 1:
			String name = intent.getStringExtra("name");
			msg_text.setText("恭喜您抽到了 "+name+"!");
			ok_btn.setText("查看奖品");
			cancel_btn.setText("知道了");
			break;
		case 2:
			// changeType 0 means the price is shown in points and 1 means in cards; any other
			// value leaves the message text untouched.
			int changeType = intent.getIntExtra("changeType", -1);
			state = intent.getIntExtra("state", -1);
			if(changeType == 0){
				int integral = intent.getIntExtra("integral", -1);
				msg_text.setText("将扣除 "+ integral +" 积分,是否兑换?");
			}else if(changeType == 1){
				int cards =  intent.getIntExtra("cards", -1);
				msg_text.setText("将扣除 "+ cards +" 张卡牌,是否兑换?");
			}
			ok_btn.setText("确认");
			cancel_btn.setText("取消");
			break;
		case 3:
			msg_text.setText("信息提交后不可更改,是否确认提交?");
			ok_btn.setText("确认");
			cancel_btn.setText("取消");
			break;
		}
		ok_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dialogActivity_ok_btn:
			Intent intentRecordDraw;
			Intent intentAddInfo;
			switch(flag){
			case 1:
				intentRecordDraw = new Intent(this, RecordDrawActivity.class);
				// Copies every extra this dialog received, such as "name", into the record
				// screen's intent.
				intentRecordDraw.putExtras(intent);
				intentRecordDraw.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentRecordDraw);
				finish();
				System.out.println(111);
				break;
			case 2:
				// Result 4 for state 1 and result 2 for state 2 tell the caller which follow-up to
				// run; any other state leaves the dialog open.
				if(state == 1){
					Intent intentPrizeDetail = new Intent(this, PrizeDetailsActivity.class);
					setResult(4, intentPrizeDetail);
					System.out.println("我要兑换了");
					finish();
				}else if(state == 2){
					intentAddInfo = new Intent(this,AddInfoActivity.class);
					setResult(2,intentAddInfo);
					finish();
				}
				break;
			case 3:
				intentAddInfo = new Intent(this, AddInfoActivity.class);
				setResult(3, intentAddInfo);
				finish();
				break;
			}
			
			break;
		case R.id.dialogActivity_cancel_btn:
			finish();
			break;
		}
	}
}
