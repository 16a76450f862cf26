/*
 * First step of a password reset: it checks the typed phone number with PhoneNumberVerify.isTel
 * and requests a code from "updatePassWordGetCode". When the result code is "0001", the server's
 * DATA is kept in match. The Next button compares the typed code with match locally and, on
 * equality, opens RetrieveEnterPasswordActivity with the number as "TEL". A 90-second
 * CountDownTimer holds the send button unclickable between requests. The static instance lets the
 * next screen finish this one after a successful reset.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.PhoneNumberVerify;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RetrievePasswordActivity extends Activity implements
		View.OnClickListener {

	private EditText number_edit, verificationCode_edit;
	private Button send_button;
	private LoadingDialog dialog;
	private String number;
	private TimeCount timer;
	private Toast mToast;
	/**
	 * Set in onCreate so that RetrieveEnterPasswordActivity can finish this screen once the
	 * password has changed.
	 */
	public static RetrievePasswordActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);

		instance = this;

		this.initView();
	}

	private void initView() {

		Button nextStep_button = (Button) this
				.findViewById(R.id.retrievePassword_nextStep_button);
		ImageView return_image = (ImageView) this
				.findViewById(R.id.retrievePassword_return_image);
		number_edit = (EditText) this
				.findViewById(R.id.retrievePassword_number_edit);
		verificationCode_edit = (EditText) this
				.findViewById(R.id.retrievePassword_verificationCode_edit);
		send_button = (Button) this
				.findViewById(R.id.retrievePassword_send_button);

		send_button.setOnClickListener(this);
		nextStep_button.setOnClickListener(this);
		return_image.setOnClickListener(this);
	}

	/**
	 * Holds the code the server returned for the current number; null means no code has arrived
	 * yet or the number has changed since the last request.
	 */
	private String match = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void GetCode() {
		AjaxParams params = new AjaxParams();
		params.put("TEL", number);

		HttpUtils.http().post(UrlUtils.url("updatePassWordGetCode"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ReturnData data = JSON.parseObject(t.toString(),
								ReturnData.class);
						switch (data.getRETURN_CODE()) {
						case "0001":
							// The DATA value is turned into a string here, and the Next button
							// compares it exactly against the typed code.
							match = data.getDATA().toString();

							handler.sendEmptyMessage(0);
							// The timer is created once and restarted on each successful send;
							// start() begins again from the full 90 seconds.
							if (timer == null) {
								timer = new TimeCount(90000, 1000);
							}
							timer.start();
							Toast.makeText(RetrievePasswordActivity.this,
									"验证码发送成功", Toast.LENGTH_SHORT).show();
							break;

						default:
							handler.sendEmptyMessage(0);
							Toast.makeText(RetrievePasswordActivity.this,
									"验证码发送失败,请重试", Toast.LENGTH_SHORT).show();
							System.out.println("RETURN_CODE():"
									+ data.getRETURN_CODE());
							break;
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						handler.sendEmptyMessage(0);
						Toast.makeText(RetrievePasswordActivity.this, "网络不稳定",
								Toast.LENGTH_SHORT).show();
						System.out.println("errorNo1:" + errorNo);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrievePassword_return_image:
			this.finish();
			break;
		case R.id.retrievePassword_send_button:
			// 号码变了,旧号码的验证码作废
			if (!number_edit.getText().toString().equals(number)) {
				match = null;
			}
			// number is updated before validation, so an invalid entry still replaces the previous
			// number.
			number = number_edit.getText().toString();

			if (number.isEmpty()) {
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_LONG).show();
				return;
			}
			if (!PhoneNumberVerify.isTel(number)) {
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_LONG).show();
				return;
			}

			dialog = new LoadingDialog(this);

			GetCode();
			break;
		case R.id.retrievePassword_nextStep_button:
			// Next is refused until a code has arrived for the current number. ToastUtil hands
			// back the toast it showed, and that toast is kept for reuse.
			if (match == null) {
				mToast = ToastUtil.ToastActivity(mToast, "请发送验证码", this);
				return;
			}

			// The comparison is an exact, case-sensitive string match with no trimming.
			if (match.equals(verificationCode_edit.getText().toString())) {
				Intent intent = new Intent(RetrievePasswordActivity.this,
						RetrieveEnterPasswordActivity.class);

				// This screen stays open after a successful check and is finished later through
				// instance.
				intent.putExtra("TEL", number);

				startActivity(intent);

			} else {
				Toast.makeText(this, "验证码不正确,请重新输入", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling the timer stops later ticks from changing send_button after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the count ends, the button goes back to the larger text size and can be clicked
			// again.
			send_button.setTextSize(18);
			send_button.setText("重新验证");
			send_button.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_button.setTextSize(16);
			// Integer division drops the fraction, so 45,500 ms left shows as "45S后重新验证".
			send_button.setText(millisUntilFinished / 1000 + "S后重新验证");
			send_button.setClickable(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("忘记密码");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码");
		MobclickAgent.onPause(this);
	}
}
