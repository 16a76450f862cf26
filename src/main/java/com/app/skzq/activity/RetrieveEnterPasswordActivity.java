/*
 * Final step of a password reset: it takes the phone number passed in the "TEL" extra, asks for
 * the new password twice, and sends the MD5 digest of that password with the number to the
 * "user_updatePassword" endpoint. The network callbacks do not change the screen themselves but
 * post messages to the handler. Message 0 dismisses the loading dialog. Message 1 finishes the
 * login and retrieve screens through their static instance fields, opens a new LoginActivity
 * carrying the number, and closes this screen. Analytics page tracking starts in onResume and ends
 * in onPause.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.app.skzq.util.MD5Utils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RetrieveEnterPasswordActivity extends Activity implements View.OnClickListener {

	private EditText password_edit,confirmPassword_edit;
	private LoadingDialog dialog;
	private String number ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_enterpassword);
		
		// getStringExtra returns null when the extra is absent, and that null is then sent
		// unchanged as the TEL parameter.
		this.number = this.getIntent().getStringExtra("TEL");
		
		this.initView();
	}
	
	private void initView(){
		
		ImageView return_image = (ImageView) this.findViewById(R.id.retrieveEnterPassword_return_image);
		Button complete_button = (Button) this.findViewById(R.id.retrieveEnterPassword_complete_button);
		password_edit = (EditText) this.findViewById(R.id.retrieveEnterPassword_password_edit);
		confirmPassword_edit = (EditText) this.findViewById(R.id.retrieveEnterPassword_confirmPassword_edit);
		
		complete_button.setOnClickListener(this);
		return_image.setOnClickListener(this);
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if( dialog != null){
					dialog.dismiss();
				}
				break;
			case 1:
				// Finishing the earlier login and retrieve screens first keeps them from staying
				// on the back stack under the new login screen.
				if(LoginActivity.instance != null){
					LoginActivity.instance.finish();
				}
				if(RetrievePasswordActivity.instance != null){
					RetrievePasswordActivity.instance.finish();
				}
				
				Intent intent = new Intent(RetrieveEnterPasswordActivity.this,LoginActivity.class);
				// The number goes out under the key "number", not the "TEL" key this screen
				// receives.
				intent.putExtra("number", number);
				
				startActivity(intent);
				RetrieveEnterPasswordActivity.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 修改密码
	 * @param password
	 */
	private void UpdatePassword(String password) {
		AjaxParams params = new AjaxParams();
		params.put("TEL", number);
		params.put("PASSWORD", password);
		
		// The password argument is already the MD5 digest made in onClick, so the plain text is
		// never placed in the request.
		HttpUtils.http().post(UrlUtils.url("user_updatePassword"), params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ReturnData data = JSON.parseObject(t.toString(),ReturnData.class);
						// Only "0001" counts as success; every other code is reported as a failed
						// change.
						switch (data.getRETURN_CODE()) {
						case "0001":
							// Both messages are queued in order, so the dialog is dismissed before
							// the handler navigates away.
							handler.sendEmptyMessage(0);
							
							Toast.makeText(RetrieveEnterPasswordActivity.this, "修改成功,请重新登录", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(1);
							
							break;
	
						default:
							handler.sendEmptyMessage(0);
							Toast.makeText(RetrieveEnterPasswordActivity.this, "修改失败,请重试", Toast.LENGTH_SHORT).show();
							System.out.println("RETURN_CODE():"+data.getRETURN_CODE());
							break;
						}
					}
	
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						handler.sendEmptyMessage(0);
						Toast.makeText(RetrieveEnterPasswordActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
						System.out.println("errorNo:"+errorNo);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrieveEnterPassword_return_image:
			this.finish();
			break;
		case R.id.retrieveEnterPassword_complete_button:
			String password = password_edit.getText().toString();
			String confirmPassword = confirmPassword_edit.getText().toString();
			
			// Checking for empty fields first stops two blank fields from passing the equality
			// test below.
			if(password.isEmpty() || confirmPassword.isEmpty()){
				Toast.makeText(this, "请正确填写密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(password.equals(confirmPassword)){
				// Each submit makes a new dialog, and message 0 dismisses whichever one was
				// assigned last.
				dialog = new LoadingDialog(this);
				
				UpdatePassword(MD5Utils.getMD5Password(password));
			}else{
				Toast.makeText(this, "两次密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one ended in onPause so the analytics visit is paired.
		MobclickAgent.onPageStart("忘记密码-重置密码");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("忘记密码-重置密码");
		MobclickAgent.onPause(this);
	}

}
