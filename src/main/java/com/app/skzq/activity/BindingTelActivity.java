/*
 * Lets the logged-in user bind a phone number and set a password. Tapping send posts the number to
 * user_getCode as task 1. On success, updateUI stores the code the server returns and starts a
 * 90-second countdown that locks the send button. Tapping OK compares the typed code with that
 * stored code and checks that the password has at least six characters. It then posts the number,
 * user id and MD5-hashed password to user_bindTel as task 2. A success reply updates the shared
 * WelcomeActivity.USER, saves it to preferences, flags the personal page for refresh and closes
 * the screen.
 */
package com.app.skzq.activity;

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
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.MD5Utils;
import com.app.skzq.util.PhoneNumberVerify;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;

import java.util.HashMap;

/**
 * 
 * ClassName: BindingTelActivity
 * @Description: 绑定手机界面
 */
public class BindingTelActivity extends CommonActivity implements View.OnClickListener{
	private ImageView clearPassword_iv;
	private ImageView passwordVisibility_iv;
	
	/**
	 * Created on the first successful code request and then reused, so each later success restarts
	 * the same countdown rather than adding a second timer.
	 */
	private TimeCount timer;
	private Button sendCode_btn;
	private EditText number_edit;
	private EditText code_edit;
	private EditText password_edit;
	/**
	 * Number the last code was requested for; the bind request sends this value, not the field's
	 * current text.
	 */
	private String number;
	private String password;
	private Toast mToast;
	/**
	 * Verification code returned by the server for task 1; null means no code for the current
	 * number yet, which blocks the bind button.
	 */
	private String code;
	/**
	 * Parameter maps are built once on first use and reused; each request's put overwrites the
	 * TEL, USERID and PASSWORD keys.
	 */
	private HashMap<String,String> codeMap;
	private HashMap<String,String> bindMap;
	
	
	@Override
	protected void onCreate(Bundle inState) {
		// The layout is set before super.onCreate, so it is already in place when CommonActivity's
		// onCreate runs.
		setContentView(R.layout.activity_bindingtel);
		super.onCreate(inState);
		initView();
	}
	
	private void initView() {
		commonTitle_title_tv.setText("绑定");
		
		number_edit = (EditText) findViewById(R.id.bindingTel_number_edit);
		sendCode_btn = (Button) findViewById(R.id.bindingTel_sendCode_btn);
		code_edit = (EditText) findViewById(R.id.bindingTel_code_edit);
		password_edit = (EditText) findViewById( R.id.bindingTel_password_edit);
		clearPassword_iv = (ImageView) findViewById(R.id.bindingTel_clearPassword_iv);
		passwordVisibility_iv = (ImageView) findViewById(R.id.bindingTel_passwordVisibility_iv);
		
		findViewById(R.id.bindingTel_ok_btn).setOnClickListener(this);
		// Tag 0 means the password is masked and 1 means it is shown; onClick reads and flips it.
		passwordVisibility_iv.setTag(0);
		passwordVisibility_iv.setOnClickListener(this);
		sendCode_btn.setOnClickListener(this);
		clearPassword_iv.setOnClickListener(this);
		
		password_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Caches the text in password for the bind check; the clear icon is visible only
				// while the field has text.
				password = password_edit.getText().toString();
				if( password.length()>0 ) {
					clearPassword_iv.setVisibility(View.VISIBLE);
				} else {
					clearPassword_iv.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void updateUI(int whichtask, String result) {
		super.updateUI(whichtask, result);
		ReturnData codeData;
		ReturnData bindData;
		switch (whichtask) {
		case 1:// 获取验证码
			codeData =  JSON.parseObject(result, ReturnData.class);
			switch (codeData.getRETURN_CODE()) {
			case "0001":
				// The code the user must type arrives in DATA and is kept for the local comparison
				// in onClick.
				code = codeData.getDATA();
				// 启动计时器
				if (timer == null)
					timer = new TimeCount(90000, 1000);
				timer.start();
				mToast = ToastUtil.ToastActivity(mToast, "发送成功", this);
				break;
			case "0003":
				mToast = ToastUtil.ToastActivity(mToast, "号码已注册,无法绑定", this);
				break;
			case "0004":
				mToast = ToastUtil.ToastActivity(mToast, "手机号不正确", this);
				break;
			default:
				mToast = ToastUtil.ToastActivity(mToast, "发送失败,请重试", this);
				System.out.println("RETURN_CODE():" + codeData.getRETURN_CODE());
				break;
			}
			break;
		case 2:
			bindData = JSON.parseObject(result, ReturnData.class);
			switch (bindData.getRETURN_CODE()) {
			case "0001":
				mToast = ToastUtil.ToastActivity(mToast, "绑定成功", this);
				// Updates the shared in-memory user first, then saves its JSON under the user key
				// so the new number persists.
				WelcomeActivity.USER.setTel( number);
				
				SharedPreferencesUtil.save(this, "user", JSON.toJSONString(WelcomeActivity.USER));
					MainPersonalActivity.UpdatePersonal = true;//信息更新标记
				finish();
				break;
			case "0003":
				mToast = ToastUtil.ToastActivity(mToast, "号码已注册,无法绑定", this);
				break;
			case "0004":
				mToast = ToastUtil.ToastActivity(mToast, "手机号不正确", this);
				break;
			default:
				mToast = ToastUtil.ToastActivity(mToast, "绑定失败", this);
				System.out.println("RETURN_CODE():" + bindData.getRETURN_CODE());
				break;
			}

			break;
		default:
			break;
		}
	}

	/* 计时器 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// The activity passes 90000 ms in total with 1000 ms ticks.
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCode_btn.setTextSize(16);
			// Whole seconds left, truncated: 89999 ms shows as 89.
			sendCode_btn.setText(millisUntilFinished / 1000 + "S后重新验证");
			sendCode_btn.setClickable(false);
		}

		@Override
		public void onFinish() {
			// Restores the text size and clickability that onTick changed.
			sendCode_btn.setTextSize(18);
			sendCode_btn.setText("重新验证");
			sendCode_btn.setClickable(true);
		}
	}

	@Override
	protected void updateUINoData(int whichtask) {
		super.updateUINoData(whichtask);
		mToast = ToastUtil.ToastActivity(mToast, "网络出现异常,请重试", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindingTel_sendCode_btn:
			// 号码变了,旧号码的验证码作废
			if (!number_edit.getText().toString().equals(number)) {
				code = null;
			}
			// number is recorded before validation, so an invalid entry still replaces the
			// previous number.
			number = number_edit.getText().toString();
			if( number.isEmpty()||(!PhoneNumberVerify.isTel(number))){
				mToast = ToastUtil.ToastActivity(mToast, "请填写正确手机号", this);
				return;
			}
			if (codeMap == null) {
				codeMap = new HashMap<String, String>();
			}
			codeMap.put("TEL", number);
			getData(this,UrlUtils.url("user_getCode"), codeMap, 1, true);
			break;
		case R.id.bindingTel_passwordVisibility_iv:// 密码可视按钮
			int VisibleTag = (Integer) passwordVisibility_iv.getTag();
			if (VisibleTag == 0) {
				passwordVisibility_iv.setImageResource(R.drawable.login_password_visible);
				password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordVisibility_iv.setTag(1);
			} else {
				passwordVisibility_iv.setImageResource(R.drawable.login_password_invisible);
				password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordVisibility_iv.setTag(0);
			}
			if (password_edit.getText() != null) {
				// Puts the cursor back at the end of the text after the transformation change.
				password_edit.setSelection(password_edit.getText().length());
			}
			break;
		case R.id.bindingTel_clearPassword_iv:// 清空密码
			password_edit.setText("");
			break;
		case R.id.bindingTel_ok_btn:// 绑定确认
			// Binding needs, in order: a code received for the current number, a typed code equal
			// to it, and a password of six or more characters.
			if( code==null){
				mToast = ToastUtil.ToastActivity(mToast, "请先发送验证码", this);
				return;
			}else
			if(code_edit.getText().toString().equals(code)){
				// password stays null until the password field has been edited
				if(password == null || password.length()<6){
					mToast = ToastUtil.ToastActivity(mToast, "密码长度不得小于6位!", this);
					return ;
				}
				if(bindMap==null){
					bindMap = new HashMap<String ,String>();
				}
				bindMap.put("TEL", number);
				bindMap.put("USERID", WelcomeActivity.USER.getUserId());
				// Only the digest from MD5Utils is sent, not the typed password.
				bindMap.put("PASSWORD", MD5Utils.getMD5Password(password));
				getData(this,UrlUtils.url("user_bindTel"), bindMap, 2, true);
			}else{
				mToast = ToastUtil.ToastActivity(mToast, "请输入正确验证码", this);
			}
			break;
		}

	}
}
