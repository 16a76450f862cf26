/*
 * Runs the first registration screen, where a phone number, an SMS code and a password are
 * collected before moving to RegisterSecondStepActivity. Tapping send checks the number and posts
 * it to the "user_getCode" endpoint; a "0001" reply stores the returned code in match and starts a
 * 90-second countdown that locks the send button. The next-step tap compares the typed code with
 * match, checks the password length, then passes the number and the MD5Utils password result on.
 * The password-visibility and agreement toggles keep their state in view tags, and analytics page
 * calls run in onResume and onPause.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.MD5Utils;
import com.app.skzq.util.PhoneNumberVerify;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册-第一步
 */
public class RegisterFirstStepActivity extends Activity implements View.OnClickListener {

	private EditText number_edit;//手机号码
	private EditText verificationCode_edit;//验证码

	private EditText password_edit;//密码

	private Button nextStep_button;//下一步按钮
	private Button send_button;//向手机发送验证码

	private ImageView userAgreement_image;//用户协议
	private ImageView clearPassword_image;//清空密码框数据
	private ImageView passwordVisible_image;//切换明文/密文

	private Toast mToast;//吐司
	/**
	 * Phone number read at the last send tap, even if it failed validation; this value is what
	 * goes to the server and to the next step.
	 */
	private String number;
	/**
	 * Code from the "0001" reply; null means no code has been received for the current number, so
	 * the next step is refused.
	 */
	private String match;
	/**
	 * Created on the first successful send and reused by later ones; cancelled in onDestroy.
	 */
	private TimeCount timer;//计时器
	private LoadingDialog dialog;//加载框


	/**
	 * Set in onCreate to the most recently created instance and never cleared here.
	 */
	public static RegisterFirstStepActivity instance;//本类实例
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_firststep);

		instance=this;

		initView();
	}

	private void initView() {
		nextStep_button =(Button) findViewById(R.id.registerFirst_nextStep_button);
		userAgreement_image =(ImageView) findViewById(R.id.registerFirst_userAgreement_image);
		send_button =(Button) findViewById(R.id.registerFirst_send_button);

		number_edit =(EditText) findViewById(R.id.registerFirst_number_edit);
		verificationCode_edit =(EditText) findViewById(R.id.registerFirst_verificationCode_edit);
		password_edit =(EditText) findViewById(R.id.registerFirst_password_edit);
		clearPassword_image =(ImageView) findViewById(R.id.registerFirst_clearPassword_image);
		passwordVisible_image =(ImageView) findViewById(R.id.registerFirst_passwordVisible_image);

		//头部的返回
		findViewById(R.id.registerFirst_return_image).setOnClickListener(this);

		clearPassword_image.setOnClickListener(this);
		passwordVisible_image.setOnClickListener(this);
		userAgreement_image.setOnClickListener(this);
		nextStep_button.setOnClickListener(this);
		send_button.setOnClickListener(this);

		// Tag 0 means the password is masked and 1 means it is shown; onClick flips it on each
		// tap.
		passwordVisible_image.setTag(0);//切换明文/密文
		// Starts at 1, meaning agreed, so the first tap on the agreement image unchecks it and
		// makes next-step unclickable.
		userAgreement_image.setTag(1);//勾选协议

		//密码框判断
		password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
									  int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows and enables the clear icon only while the field has text, so clearing an
				// empty field is never offered.
				String password=password_edit.getText().toString();
				if (password.length()>0) {
					clearPassword_image.setVisibility(View.VISIBLE);//展示清除密码按钮
					clearPassword_image.setClickable(true);//可以点击清除
				}else {
					clearPassword_image.setVisibility(View.INVISIBLE);//隐藏清除密码按钮
					clearPassword_image.setClickable(false);//不可以点击清除
				}
			}
        });
	}
	
	
	
	
	
	
	
	
	//获取验证码步骤
	private void GetCode() {
		//进行网络请求将手机号发送出去
		AjaxParams params=new AjaxParams();
		// The server replies with a RETURN_CODE, and on "0001" its DATA holds the code that the
		// next-step check compares against.
		params.put("TEL", number);
		HttpUtils.http().post(UrlUtils.url("user_getCode"), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				//解析返回数据
				ReturnData data=JSON.parseObject(t.toString(), ReturnData.class);
				// Dismissed before the code is checked, so every server reply closes the dialog;
				// onClick must create dialog before GetCode runs.
				dialog.dismiss();

				if (data.getRETURN_CODE()!=null) {
					
					switch (data.getRETURN_CODE()) {
					//数据请求成功
					case "0001":
						match=data.getDATA().toString();
						// A single timer is reused; start() restarts the 90000 ms count with 1000
						// ms ticks even if a previous count had finished.
						if (timer==null){
							timer = new TimeCount(90000, 1000);
						}
						timer.start();
						mToast=ToastUtil.ToastActivity(mToast,"发送成功",RegisterFirstStepActivity.this);
						break;
					//没有此用户
					case "0002":
						mToast=ToastUtil.ToastActivity(mToast,"无此用户,请先注册",RegisterFirstStepActivity.this);
						break;
					//该号码已注册,无法使用该手机号码进行注册
					case "0003":
						mToast=ToastUtil.ToastActivity(mToast,"号码已注册,重置密码请点击'找回密码'",RegisterFirstStepActivity.this);
						break;
					//手机号码不正确
					case "0004":
						mToast=ToastUtil.ToastActivity(mToast,"手机号不正确",RegisterFirstStepActivity.this);
						break;
					default:
						mToast=ToastUtil.ToastActivity(mToast,"发送失败,请重试",RegisterFirstStepActivity.this);
						System.out.println("RETURN_CODE():"+data.getRETURN_CODE());
						break;
					}
				}else {
					mToast=ToastUtil.ToastActivity(mToast,"发送失败,请重试",RegisterFirstStepActivity.this);
					System.out.println("RETURN_CODE():null");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				mToast=ToastUtil.ToastActivity(mToast,"发送失败,请重试",RegisterFirstStepActivity.this);
				System.out.println("errorNo:"+errorNo);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//头部的返回按钮
		case R.id.registerFirst_return_image:
			//返回上一界面
			finish();
			break;
		//向手机发送验证码
		case R.id.registerFirst_send_button:
			//记录号码并进行验证
			//号码变了,旧号码的验证码作废
			if (!number_edit.getText().toString().equals(number)) {
				// When the typed number differs from the one last sent, the old code is dropped so
				// it cannot pass the check for the new number.
				match=null;
			}
			number=number_edit.getText().toString();
			// The empty check runs first, so isTel is only called on non-empty input; a bad number
			// shows a toast and sends nothing.
			if (number.isEmpty()||!PhoneNumberVerify.isTel(number)) {
				mToast=ToastUtil.ToastActivity(mToast, "请输入正确手机号码", this);
			}else {
				dialog=new LoadingDialog(this);//加载框
				GetCode();
			}
			break;
		
		//切换明文/密文
		case R.id.registerFirst_passwordVisible_image:
			// Tag 0 switches to plain text and sets the tag to 1; any other value switches back to
			// masked and sets it to 0.
			int VisibleTag=(Integer) passwordVisible_image.getTag();
			if (VisibleTag==0) {
				passwordVisible_image.setImageResource(R.drawable.login_password_visible);//睁眼图片
				password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//将输入框的输入类型设为明文
				passwordVisible_image.setTag(1);
			}else {
				passwordVisible_image.setImageResource(R.drawable.login_password_invisible);//闭眼图片
				password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());//将输入框的输入类型设为密文
				passwordVisible_image.setTag(0);
			}
			if (password_edit.getText()!=null) {
				// Puts the cursor after the last character once the display mode has changed.
				password_edit.setSelection(password_edit.getText().length());//光标定位到末尾
			}
			break;
			
		//清空密码框内容
		case R.id.registerFirst_clearPassword_image:
			password_edit.setText("");
			break;
			
		//勾选/取消用户协议，切换下一步按钮是否可点击
		case R.id.registerFirst_userAgreement_image:
			int agreementTag=(Integer) userAgreement_image.getTag();
			// The button's clickable state follows the tag, so next-step only responds while the
			// agreement image is checked.
			if (agreementTag==0) {
				userAgreement_image.setImageResource(R.drawable.register_selected);
				nextStep_button.setBackgroundResource(R.drawable.click_login);
				nextStep_button.setClickable(true);
				userAgreement_image.setTag(1);
			}else {
				userAgreement_image.setImageResource(R.drawable.register_unchecked);
				nextStep_button.setBackgroundResource(R.drawable.register_complete_noclick);
				nextStep_button.setClickable(false);
				userAgreement_image.setTag(0);
			}
			break;
			
		//下一步按钮
		case R.id.registerFirst_nextStep_button:
			// A null match means no code has arrived yet, or the number changed after the last
			// send; this is checked before the code comparison.
			if (match==null) {
				mToast=ToastUtil.ToastActivity(mToast, "您还没有发送验证码", this);
			}else{
				// Exact string match; for example, a reply code of "4821" accepts only "4821" with
				// no surrounding spaces.
				if (verificationCode_edit.getText().toString().equals(match)) {
					//获取密码框内容
					String password=password_edit.getText().toString();
					
					//进行密码正确性判断
					if (password.isEmpty()) {
						mToast=ToastUtil.ToastActivity(mToast, "请输入密码", this);
					}else if (password.length()<6) {
						mToast=ToastUtil.ToastActivity(mToast, "密码长度不得小于六位!", this);
					}else {
					//验证成功，进入下一步
						Intent registerAddInformationIntent=new Intent(this, RegisterSecondStepActivity.class);
						// If a RegisterSecondStepActivity already sits in the task, it is brought
						// to the front instead of a new one being created.
						registerAddInformationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						registerAddInformationIntent.putExtra("number", number);
						// Only the result of MD5Utils.getMD5Password goes into the Intent, not the
						// typed password.
						registerAddInformationIntent.putExtra("password", MD5Utils.getMD5Password(password));
						startActivity(registerAddInformationIntent);
					}
				}else {
					mToast=ToastUtil.ToastActivity(mToast, "您输入的验证码不正确", this);
				}
				
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from running on this screen's views after it is
		// destroyed.
		if (timer!=null){
			timer.cancel();
		}
	}


	//计时器
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the larger text and re-enables sending once the full 90 seconds have
			// passed.
			send_button.setTextSize(18);
			send_button.setText("重新验证");
			send_button.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send_button.setTextSize(16);
			// Whole seconds left, rounded down: 45300 ms remaining shows "45S后重新验证". Setting the
			// button unclickable on each tick blocks repeat sends during the count.
			send_button.setText(millisUntilFinished / 1000 + "S后重新验证");
			send_button.setClickable(false);
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is opened here and closed in onPause, so each visit is recorded as one
		// page view.
		MobclickAgent.onPageStart("注册-第一步");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册-第一步");
		MobclickAgent.onPause(this);
	}
}
