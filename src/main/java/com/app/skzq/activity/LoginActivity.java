/*
 * Shows the account login screen: a phone field and a password field, each with a clear icon shown
 * only while it holds text, and an eye icon that switches password masking. Pressing login reads
 * both fields, rejects either one being empty, hashes the password through MD5Utils, and posts it
 * with location values held in WelcomeActivity's static fields. On return code 0001 the parsed
 * user goes into WelcomeActivity.USER and SharedPreferences, other open screens are finished or
 * refreshed through their static instance fields, and the home screen starts. Every other outcome
 * dismisses the loading dialog and shows a toast.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.MD5Utils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.example.android_xw_toast.NewToast;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 账号登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Taken from the "number" extra; only a non-null, non-empty value is put into the phone field.
	 */
	private String intentNumber;        // 注册界面过来的账号
	private EditText phoneNumber_edit,password_edit;        // 账户，密码文本框
	private ImageView clearNumber_image,clearPassword_image,passwordVisible_image;        // 清除账号，密码图片和密码显示图片
	
	/**
	 * Assigned each time the login button passes its empty check, and read again in the success
	 * callback to be saved under the "number" and "password" preference keys.
	 */
	private String phoneNumber;        // 手机号
	private String passwordMd5;        //密码
	
	/**
	 * Handed to each ToastUtil.ToastShow call and replaced by that call's return value.
	 */
	private NewToast mToast;
	/**
	 * Created anew on each accepted login press and dismissed on every reply path: success, the
	 * three failure codes, a null code and onFailure.
	 */
	private LoadingDialog dialog;
	/**
	 * Set in onCreate so that other screens can reach the current login screen statically.
	 */
	public static LoginActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		intentNumber = getIntent().getStringExtra("number");
		initView();
	}
	
	private void initView(){
		phoneNumber_edit = (EditText)findViewById(R.id.login_phoneNumber_edit);
		password_edit = (EditText)findViewById(R.id.login_password_edit);
		clearNumber_image = (ImageView)findViewById(R.id.login_clearNumber_image);
		clearPassword_image = (ImageView)findViewById(R.id.login_clearPassword_image);
		passwordVisible_image = (ImageView)findViewById(R.id.login_passwordVisible_image);
		
		findViewById(R.id.login_return_image).setOnClickListener(this);
		findViewById(R.id.login_retrievePassword_text).setOnClickListener(this);
		findViewById(R.id.login_login_button).setOnClickListener(this);
		passwordVisible_image.setOnClickListener(this);
		clearNumber_image.setOnClickListener(this);
		clearPassword_image.setOnClickListener(this);
		
		// Tag 0 means masked and 1 means shown; onClick casts the tag to Integer, so it has to be
		// set before the first tap.
		passwordVisible_image.setTag(0);
		
		if(intentNumber != null && !intentNumber.isEmpty()){
			phoneNumber_edit.setText(intentNumber);
		}
		
		// 设置是否显示清除账户输入清除图标
		phoneNumber_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field hides the clear icon and turns off its clicks, while any text
				// brings it back. The watcher is added after the intent prefill, so a prefilled
				// number does not change the icon until the next edit.
				String number = phoneNumber_edit.getText().toString();
				if (number.length() > 0) {
					clearNumber_image.setVisibility(View.VISIBLE);
					clearNumber_image.setClickable(true);
				} else {
					clearNumber_image.setVisibility(View.INVISIBLE);
					clearNumber_image.setClickable(false);
				}
			}
		});
		
		// 设置是否显示清除密码输入清除图标
		password_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the phone field: any text shows and enables the password clear
				// icon, and an empty field hides and disables it.
				String password = password_edit.getText().toString();
				if (password.length() > 0) {
					clearPassword_image.setVisibility(View.VISIBLE);
					clearPassword_image.setClickable(true);
				} else {
					clearPassword_image.setVisibility(View.INVISIBLE);
					clearPassword_image.setClickable(false);
				}
			}
		});
	}
	
	/**
	 * 登录
	 */
	private void Login(){
		
		// Builds the form for "user_login": the phone number, the hashed password, and five
		// location fields read from WelcomeActivity at send time.
		AjaxParams params = new AjaxParams();
		
		params.put("TEL", phoneNumber);
		params.put("PASSWORD", passwordMd5);
		params.put("LATITUDE", WelcomeActivity.latitude);
		params.put("LONGITUDE", WelcomeActivity.lontitude);
		params.put("PROVINCE", WelcomeActivity.province);
		params.put("CITY", WelcomeActivity.city);
		params.put("DISTRICT",WelcomeActivity.district);
		
		HttpUtils.http().post(UrlUtils.url("user_login"), params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The reply's string form is parsed into ReturnData, and its RETURN_CODE picks the
				// branch; a null code goes to the else branch with the generic retry toast.
				ReturnData data = JSON.parseObject(t.toString(),ReturnData.class);
				if(data.getRETURN_CODE()!=null){
					switch (data.getRETURN_CODE()) {
					case "0001"://////成功
						// DATA is parsed into TUser for WelcomeActivity.USER and is also saved
						// unparsed under "user". Login type "0" sets this path apart from
						// LoginRegisterActivity, which saves its platform code there instead.
						TUser user = JSON.parseObject(data.getDATA(), TUser.class);
						WelcomeActivity.USER =user;
						SharedPreferencesUtil.save(LoginActivity.this, "logintype", "0");////0表示普通登录
						SharedPreferencesUtil.save(LoginActivity.this, "number", phoneNumber);
						SharedPreferencesUtil.save(LoginActivity.this, "password", passwordMd5);
						SharedPreferencesUtil.save(LoginActivity.this, "user", data.getDATA());
						SharedPreferencesUtil.save(LoginActivity.this, "keyword", user.getKeyword());
						
						Intent intent = new Intent(LoginActivity.this,MainHomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						dialog.dismiss();
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						// Finishes the login entry screen and the guess, lucky draw and prize
						// screens if they exist, and asks an existing home screen to refresh
						// before this screen finishes.
						if(LoginRegisterActivity.instance != null){
							LoginRegisterActivity.instance.finish();
						}
						if(GuessDetailsActivity.instance != null){
							GuessDetailsActivity.instance.finish();
						}
						if(LuckyDrawActivity.instance != null){
							LuckyDrawActivity.instance.finish();
						}
						if(MainHomeActivity.instance != null){
							MainHomeActivity.instance.refresh();
						}
						if(PrizeExchangeActivity.instance != null){
							PrizeExchangeActivity.instance.finish();
						}
						//标志要更新个人中心界面数据
						MainPersonalActivity.UpdatePersonal = true;
						LoginActivity.this.finish();
						return;
					case "0002"://////用户不存在
						dialog.dismiss();
						mToast = ToastUtil.ToastShow(mToast, "无此用户,请先注册", LoginActivity.this);
						return;
					case "1001"://密码错误
						dialog.dismiss();
						mToast = ToastUtil.ToastShow(mToast, "账号密码不匹配", LoginActivity.this);
						return;
					default:
						dialog.dismiss();
						mToast = ToastUtil.ToastShow(mToast, "登录失败,请重试", LoginActivity.this);
						break;
					}
					// Only the default branch reaches this log, because the three named codes
					// return early; for example, code 0002 shows its toast and never prints.
					System.out.println("RETURN_CODE():"+data.getRETURN_CODE());
				}else{
					dialog.dismiss();
					mToast = ToastUtil.ToastShow(mToast, "登录失败,请重试", LoginActivity.this);
					System.out.println("RETURN_CODE():null");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A transport failure ends the same way as an unknown code: the dialog is
				// dismissed, the retry toast is shown, and errorNo is printed.
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				mToast = ToastUtil.ToastShow(mToast, "登录失败,请重试", LoginActivity.this);
				System.out.println("errorNo:"+errorNo);
			}
		});
	}
	
	/*
	 * 点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_return_image:        ////返回图标
			finish();
			break;
		case R.id.login_clearNumber_image:        ////清除账号
			phoneNumber_edit.setText("");
			break;
		case R.id.login_passwordVisible_image:        ////密码可见不可见
			int tag = (Integer)passwordVisible_image.getTag();
			// Tag 0 switches to plain text with the visible icon and sets tag 1; tag 1 switches
			// back to masking with the invisible icon and sets tag 0.
			if(tag == 0){
				passwordVisible_image.setImageResource(R.drawable.login_password_visible);
				password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordVisible_image.setTag(1);
			}else{
				passwordVisible_image.setImageResource(R.drawable.login_password_invisible);
				password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordVisible_image.setTag(0);
			}
			// Puts the cursor after the last character once the masking has changed.
			if (password_edit.getText() != null) {
				password_edit.setSelection(password_edit.getText().length());
			}
			break;
		case R.id.login_clearPassword_image:        ////清除密码
			password_edit.setText("");
			break;
		case R.id.login_login_button:        ////登录按钮
			phoneNumber = phoneNumber_edit.getText().toString();
			String password = password_edit.getText().toString();
			// Only emptiness is checked, so a number of any length or format is sent as typed.
			if(phoneNumber.isEmpty() || password.isEmpty()){
				mToast = ToastUtil.ToastShow(mToast, "账号密码不能为空", LoginActivity.this);
			}else{
				// The dialog is created before Login so that every reply path has one to dismiss.
				dialog = new LoadingDialog(LoginActivity.this);
				// Only the hashed password is kept in a field; the plain text stays local to this
				// case.
				passwordMd5 = MD5Utils.getMD5Password(password);
				Login();
			}
			break;
		case R.id.login_retrievePassword_text:        ////找回密码界面
			startActivity(new Intent(LoginActivity.this,RetrievePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Page name "登录" pairs this onPageStart with the onPageEnd in onPause for MobclickAgent
		// page timing.
		MobclickAgent.onPageStart("登录");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录");
		MobclickAgent.onPause(this);
	}
	
}
