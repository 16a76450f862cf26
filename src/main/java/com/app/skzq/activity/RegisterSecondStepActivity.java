/*
 * Registers an account from a user name and an optional avatar, using the phone number and
 * password passed in from the previous screen. The complete button checks the name, creates a
 * loading dialog and calls Register. If the server replies "0001", Register saves the login
 * credentials and parses the user. With no avatar it finishes there; otherwise SetImgAddress
 * uploads the picture and finishes from its own callbacks. decodeStream is set only by
 * onActivityResult after the album picker returns, and user is set only by a successful
 * registration reply, which SetImgAddress depends on.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.AppStore;
import com.app.skzq.util.BitmapCompressionUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 注册第二步activity
 */
public class RegisterSecondStepActivity extends Activity implements View.OnClickListener{
	
	private EditText userName_edit;
	private CircleImageView headPortrait_circleImage;
	private ImageView cameraIcon_image;//照相机图标
	
	private Toast mToast;
	private LoadingDialog dialog;
	
	/**
	 * Stays null unless an image was picked; Register tests it to decide whether an avatar upload
	 * is needed.
	 */
	private Bitmap decodeStream = null;//头像图片
	
	/**
	 * Read from the "number" and "password" intent extras in onCreate, sent as TEL and PASSWORD,
	 * and saved to preferences once registration succeeds.
	 */
	private String number;//手机号
	private String password;//密码
	/**
	 * Parsed from DATA of a successful registration reply; SetImgAddress reads its user id and
	 * later saves it with the avatar address.
	 */
	private TUser user;//用户信息实体类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_secondstep);
		number=getIntent().getStringExtra("number");
		password=getIntent().getStringExtra("password");
		initView();
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		userName_edit=(EditText) findViewById(R.id.registerSecond_userName_edit);
		headPortrait_circleImage=(CircleImageView) findViewById(R.id.registerSecond_headPortrait_circleImage);
		cameraIcon_image=(ImageView) findViewById(R.id.registerSecond_cameraIcon_image);
		
		// All three clickable views are routed to onClick, which switches on the view id.
		findViewById(R.id.registerSecond_complete_button).setOnClickListener(this);
		findViewById(R.id.registerSecond_return_image).setOnClickListener(this);
		headPortrait_circleImage.setOnClickListener(this);
	}
	
	/**
	 *注册
	 */
	private void Register(String userName){
		AjaxParams params = new AjaxParams();
		params.put("TEL", number);
		params.put("PASSWORD", password);
		params.put("NAME", userName);
		// Location values are read from static fields of WelcomeActivity, so they hold whatever
		// that screen stored earlier; DEVICETYPE is always "0".
		params.put("LATITUDE", WelcomeActivity.latitude);//纬度
		params.put("LONGITUDE", WelcomeActivity.lontitude);//经度
		params.put("PROVINCE", WelcomeActivity.province);//省
		params.put("CITY", WelcomeActivity.city);//市
		params.put("DISTRICT", WelcomeActivity.district);//区
		params.put("DEVICETYPE","0");
		params.put("CHANNEL", AppStore.channel);
		HttpUtils.http().post(UrlUtils.url("user_registerWithChannel"),
				params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData=JSON.parseObject(t.toString(),ReturnData.class);
				// Return codes are compared as strings: "0001" means success, "0010" a duplicate
				// user name, and any other code a general failure.
				switch (returnData.getRETURN_CODE()) {
				case "0001":
					user=JSON.parseObject(returnData.getDATA(), TUser.class);
					// Saving logintype "0" with the number and password lets later launches log in
					// again; UpdatePersonal is raised so the personal screen reloads.
					SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "logintype", "0");
					SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "number", number);
					SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "password", password);
					MainPersonalActivity.UpdatePersonal = true;
					// Without an avatar, the raw DATA string is stored as "user" and navigation
					// happens here. With an avatar, storing and navigation move into the upload
					// callbacks so the saved user can carry the image address.
					if(decodeStream==null){
						SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "user", returnData.getDATA());
						WelcomeActivity.USER=user;
						dialog.dismiss();
						mToast=ToastUtil.ToastActivity(mToast, "注册成功", RegisterSecondStepActivity.this);
						Intent mainActivity = new Intent(RegisterSecondStepActivity.this,MainHomeActivity.class);
						mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(mainActivity);
						// Closes any earlier screens still referenced by their static instance
						// fields, then this one, so the registration flow is left behind.
						if(RegisterFirstStepActivity.instance!=null)
							RegisterFirstStepActivity.instance.finish();
						if(LoginRegisterActivity.instance!=null)
							LoginRegisterActivity.instance.finish();
						if(GuessDetailsActivity.instance!=null)
							GuessDetailsActivity.instance.finish();
						if(LuckyDrawActivity.instance!=null)
							LuckyDrawActivity.instance.finish();
						if(PrizeExchangeActivity.instance!=null)
							PrizeExchangeActivity.instance.finish();
						finish();
					}else{
						SetImgAddress();
					}
					break;
				case "0010":
					dialog.dismiss();
					mToast=ToastUtil.ToastActivity(mToast, "用户名重复,请修改~", RegisterSecondStepActivity.this);
					break;

				default:
					dialog.dismiss();
					mToast=ToastUtil.ToastActivity(mToast, "注册失败", RegisterSecondStepActivity.this);
					System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
					break;
				}
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network-level failure: the account was not created, so only the dialog and a
				// message are handled.
				dialog.dismiss();
				mToast=ToastUtil.ToastActivity(mToast, "注册失败", RegisterSecondStepActivity.this);
				System.out.println("errorNo2:"+errorNo);
			}
			
		});
	}
	
	/**
	 * 上传头像并设置头像地址
	 */
	private void SetImgAddress(){
		AjaxParams params = new AjaxParams();
		// PHOTO is the chosen bitmap converted to a stream by BitmapCompressionUtils; the USERID
		// comes from the registration reply.
		params.put("USERID", user.getUserId());
		params.put("PHOTO", BitmapCompressionUtils.byte2InputStream(decodeStream));//头像图片
		HttpUtils.http().post(UrlUtils.url("uploadImage"),
				params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData returnData=JSON.parseObject(t.toString(),ReturnData.class);
				// Dismissed before the reply is examined, so every branch below has already hidden
				// the dialog.
				dialog.dismiss();
				// A missing return code is treated the same as a rejected upload.
				if(returnData.getRETURN_CODE()!=null){
					switch (returnData.getRETURN_CODE()) {
					case "0001":
						// On success DATA holds the image address; the whole user is then
						// serialised again instead of storing the raw registration reply.
						user.setImgAddress(returnData.getDATA());
						SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
						WelcomeActivity.USER=user;
						mToast=ToastUtil.ToastActivity(mToast, "注册成功", RegisterSecondStepActivity.this);
						break;

					default:
						// A failed upload still completes registration: the user without an image
						// address is saved and only the avatar failure is reported.
						SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
						WelcomeActivity.USER=user;
						mToast=ToastUtil.ToastActivity(mToast, "头像设置失败", RegisterSecondStepActivity.this);
						System.out.println("RETURN_CODE():"+returnData.getRETURN_CODE());
						break;
					}
				}else{
					SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
					WelcomeActivity.USER=user;
					mToast=ToastUtil.ToastActivity(mToast, "头像设置失败", RegisterSecondStepActivity.this);
					System.out.println("RETURN_CODE():null");
				}
				
				// Reached after every reply branch, so the user always moves on to the home screen
				// once the upload answers.
				Intent mainActivity = new Intent(RegisterSecondStepActivity.this,MainHomeActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mainActivity);
				if(RegisterFirstStepActivity.instance!=null)
					RegisterFirstStepActivity.instance.finish();
				if(LoginRegisterActivity.instance!=null)
					LoginRegisterActivity.instance.finish();
				finish();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				// Handled like a rejected upload: the account exists, so the user is saved and
				// navigation continues.
				SharedPreferencesUtil.save(RegisterSecondStepActivity.this, "user", JSON.toJSONString(user));
				WelcomeActivity.USER=user;
				mToast=ToastUtil.ToastActivity(mToast, "头像设置失败", RegisterSecondStepActivity.this);
				System.out.println("errorNo:"+errorNo);
				Intent mainActivity = new Intent(RegisterSecondStepActivity.this,MainHomeActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mainActivity);
				if(RegisterFirstStepActivity.instance!=null)
					RegisterFirstStepActivity.instance.finish();
				if(LoginRegisterActivity.instance!=null)
					LoginRegisterActivity.instance.finish();
				finish();
			}
			
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 matches the request code used in onClick, and 101 is the result code expected from
		// the album picker, which returns the file path in "checkedImgPaths".
		if (requestCode==100&&resultCode==101&&data!=null) {
			try {
				FileInputStream fis=new FileInputStream(data.getStringExtra("checkedImgPaths"));
				// The picked image is decoded at full size, shown in place of the placeholder, and
				// the camera icon is hidden.
				decodeStream=BitmapFactory.decodeStream(fis);
				fis.close();
				headPortrait_circleImage.setImageBitmap(decodeStream);
				cameraIcon_image.setVisibility(View.GONE);
			} catch (IOException e) {
				// If the file cannot be opened, decodeStream keeps any earlier picture.
				mToast=ToastUtil.ToastActivity(mToast, "获取头像出错", RegisterSecondStepActivity.this);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.registerSecond_return_image://返回
			finish();
			break;
		case R.id.registerSecond_headPortrait_circleImage://选择头像
			Intent intent=new Intent(RegisterSecondStepActivity.this, AlbumPicRadioActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 100);
			break;
		case R.id.registerSecond_complete_button://完成注册
			String userName=userName_edit.getText().toString();
			// Spaces are removed only for this emptiness check, and the name is sent untrimmed: "
			// " is rejected, while " ab " is sent as " ab ".
			if(userName.replace(" ", "").isEmpty()){
				mToast=ToastUtil.ToastActivity(mToast, "用户名为必填项!", RegisterSecondStepActivity.this);
			}else{
				 // A new dialog is created on each press; Register's callbacks and the upload
				 // callbacks dismiss this instance.
				 dialog = new LoadingDialog(RegisterSecondStepActivity.this);
				 Register(userName);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume for analytics, paired with the matching end and pause calls in
		// onPause.
		MobclickAgent.onPageStart("注册-第二步");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {			
		super.onPause();
		MobclickAgent.onPageEnd("注册-第二步");
		MobclickAgent.onPause(this);
	}
}
