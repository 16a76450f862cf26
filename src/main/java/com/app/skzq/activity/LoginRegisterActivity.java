/*
 * Offers password login, registration, and sign-in through QQ, WeChat or Sina Weibo using
 * ShareSDK. A platform tap records a type code and starts authorization with this activity as
 * listener. Any completed action other than user-info posts the platform id and name as message
 * 100 to handleMessage, which creates the loading dialog and calls ThirdPartyLogin to post id,
 * name, type, channel and location to the server. On success the user is stored and other screens
 * are closed or refreshed. When THIRDPARTY is 0 and an icon URL exists, the icon is downloaded on
 * a worker thread and uploaded before the home screen opens.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.AppStore;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 登录注册界面
 */
public class LoginRegisterActivity extends Activity implements View.OnClickListener,Handler.Callback , PlatformActionListener {
	/**
	 * Message codes for handleMessage. Code 100, which carries the platform id and name, is
	 * written as a literal in onComplete and handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	/**
	 * Platform code set at the tap: "1" for QQ, "2" for WeChat, "3" for Sina Weibo. It is sent as
	 * TYPE and saved as "logintype", where the password login saves "0".
	 */
	public String type;
	
	private LoadingDialog dialog;
	/**
	 * Handed to ToastUtil.ToastActivity and replaced by its return value.
	 */
	private Toast mToast; 
	/**
	 * Icon URL stored by onComplete; the success path downloads it only when it is non-null and
	 * non-empty.
	 */
	private String imageUrl;
	/**
	 * Set in onCreate so that LoginActivity can finish this screen after a password login
	 * succeeds.
	 */
	public static LoginRegisterActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister);
		instance = this;
		// ShareSDK is initialized here, before initView wires up the platform buttons whose clicks
		// call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.loginregister_return_image).setOnClickListener(this);
		findViewById(R.id.loginregister_login_button).setOnClickListener(this);
		findViewById(R.id.loginregister_register_button).setOnClickListener(this);
		findViewById(R.id.loginRegister_sina_ll).setOnClickListener(this);
		findViewById(R.id.loginRegister_weChat_ll).setOnClickListener(this);
		findViewById(R.id.loginRegister_qq_ll).setOnClickListener(this);
	}
	
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// A user-info action only queues the auth-complete and logging-in toasts. Any other
		// completed action packs the id and name into message 100, and that message starts the
		// server login. Both branches reach the UI through UIHandler messages rather than touching
		// views here.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(plat.getName(), plat.getDb().getUserId(), res);
		}else{
			Message msg = new Message();
    		msg.what = 100;
    		// The icon URL is kept in a field rather than in the message, so the later download
    		// reads whatever the latest completion stored.
    		imageUrl = plat.getDb().getUserIcon();
    		Map<String, String> data = new HashMap<String, String>();
    		data.put("id", plat.getDb().getUserId());
    		data.put("name", plat.getDb().getUserName());
    		msg.obj = data;
    		UIHandler.sendMessage(msg, this);
		}
	}
	
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}
	
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		// Posts MSG_LOGIN with the platform name, which handleMessage formats into the logging-in
		// toast.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			// The dialog and the number field are set before ThirdPartyLogin because its request
			// reads number and every one of its callbacks dismisses the dialog.
			dialog = new LoadingDialog(this);
			@SuppressWarnings("unchecked")
			Map<String, String> data1 = (HashMap<String, String>)msg.obj;
			number = data1.get("id");
			ThirdPartyLogin(data1.get("name"));
			break;
		case MSG_USERID_FOUND: {
			System.out.println("-------MSG_USERID_FOUND-------");
		}break;
		case MSG_LOGIN: {
			Toast.makeText(this, String.format("使用%s帐号登录中…", msg.obj), Toast.LENGTH_SHORT).show();
		}break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		}break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, "认证错误", Toast.LENGTH_SHORT).show();
		}break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}break;
		}
		return false;
	}
	/**
	 * 第三方登录注册
	 */
	private void ThirdPartyLogin(String thirdPartyName) {
		// The platform id goes out as NUMBER and the display name as NAME, with device type "0",
		// the AppStore channel, and location read from WelcomeActivity statics.
		AjaxParams params = new AjaxParams();
		
		params.put("TYPE", type);
		params.put("NUMBER", number);
		params.put("LATITUDE", WelcomeActivity.latitude);
		params.put("LONGITUDE", WelcomeActivity.lontitude);
		params.put("PROVINCE", WelcomeActivity.province);
		params.put("CITY", WelcomeActivity.city);
		params.put("DISTRICT",WelcomeActivity.district);
		params.put("DEVICETYPE", "0");
		params.put("NAME", thirdPartyName);		
		params.put("CHANNEL", AppStore.channel);
		HttpUtils.http().post(UrlUtils.url("user_thirdPartyLoginWithChannel"), params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Read as a JSONObject, so RETURN_CODE, DATA and THIRDPARTY are all fetched by
				// key.
				JSONObject parseObject = JSON.parseObject(t.toString());
				if(parseObject.getString("RETURN_CODE")!=null){
					switch (parseObject.getString("RETURN_CODE")) {
					case "0001":////////////成功
						TUser user = JSON.parseObject(parseObject.getString("DATA"), TUser.class);
						WelcomeActivity.USER =user;
						// Saves the platform code as the login type and the platform id as the
						// number; unlike LoginActivity, no password is stored.
						SharedPreferencesUtil.save(LoginRegisterActivity.this, "logintype", type);
						SharedPreferencesUtil.save(LoginRegisterActivity.this, "number", number);
						String userId = user.getUserId();
						SharedPreferencesUtil.save(LoginRegisterActivity.this, "user", parseObject.getString("DATA"));
						SharedPreferencesUtil.save(LoginRegisterActivity.this, "keyword", user.getKeyword());
						//finish所有可能存在的界面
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
						// THIRDPARTY is parsed with Integer.valueOf, so a missing or non-numeric
						// value throws inside this callback. For example, "0" with an icon URL
						// goes to DownloadPic, while "0" without one, or any other number, opens
						// the home screen directly.
						boolean isThirdParty = (Integer.valueOf(parseObject.getString("THIRDPARTY"))) == 0 ? true : false;
						if(isThirdParty){////第三方
							if(imageUrl != null && !imageUrl.isEmpty()){
								DownloadPic(userId);
							}else{
								dialog.dismiss();
								System.out.println("第三方登录无头像");
								Intent intent = new Intent(LoginRegisterActivity.this,MainHomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								LoginRegisterActivity.this.finish();
							}
						}else{
							dialog.dismiss();
							System.out.println("第三方登录无头像");
							Intent intent = new Intent(LoginRegisterActivity.this,MainHomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							LoginRegisterActivity.this.finish();
						}
						return;
					default:
						dialog.dismiss();
						mToast = ToastUtil.ToastActivity(mToast, "登录失败", LoginRegisterActivity.this);
						break;
					}
					// Only the default branch reaches this log, because the success branch
					// returns.
					System.out.println("RETURN_CODE():"+parseObject.getString("RETURN_CODE"));
				}else{
					dialog.dismiss();
					mToast = ToastUtil.ToastActivity(mToast, "登录失败", LoginRegisterActivity.this);
					System.out.println("RETURN_CODE():null");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				mToast = ToastUtil.ToastActivity(mToast, "登录失败", LoginRegisterActivity.this);
				System.out.println("errorNo:"+errorNo);
			}
		});
	}
	
	/**
	 * 从网络获取图片
	 */
	private void DownloadPic(final String userId) {
	    // 子线程中加载图片
		new Thread() {
		    // Runs on its own thread because HttpURLConnection blocks. The bitmap is decoded,
		    // re-encoded as JPEG at quality 100, and passed to SetImgAddress as an in-memory
		    // stream.
		    public void run() {
		        try {
		            URL url = new URL(imageUrl);
		            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		            conn.setDoInput(true);
		            conn.connect();
		            InputStream is = conn.getInputStream();
		            Bitmap bitmap = BitmapFactory.decodeStream(is);
		            is.close();
		            
		            ByteArrayOutputStream bos = new ByteArrayOutputStream();
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		            SetImgAddress(userId,new ByteArrayInputStream(bos.toByteArray()));
		        } catch (Exception e) {
		            // Any failure while connecting, decoding or compressing skips the upload and
		            // goes straight to the home screen.
		            e.printStackTrace();
					dialog.dismiss();
					Intent intent = new Intent(LoginRegisterActivity.this,MainHomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					LoginRegisterActivity.this.finish();
		        }
		    }
		}.start();
	}
	
	/**
	 * 上传头像
	 */
	private void SetImgAddress(String userId,InputStream stream){
    	
    	// USERID comes from the TUser returned by the login, and the photo is sent as a stream
    	// part of the form post.
    	AjaxParams params = new AjaxParams();
    	
    	params.put("USERID", userId);
    	params.put("PHOTO", stream);
    	
    	HttpUtils.http().post(UrlUtils.url("uploadImage"), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The upload result is only logged. Success and failure both dismiss the dialog,
				// open the home screen and finish this screen, so the upload outcome does not hold
				// up entry.
				ReturnData data = JSON.parseObject(t.toString(), ReturnData.class);
				dialog.dismiss();
				if(data.getRETURN_CODE() != null){
					System.out.println("RETURN_CODE():"+data.getRETURN_CODE());
				}else{
					System.out.println("RETURN_CODE():null");
				}
				Intent intent = new Intent(LoginRegisterActivity.this,MainHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				LoginRegisterActivity.this.finish();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				System.out.println("errorNo:"+errorNo);
				Intent intent = new Intent(LoginRegisterActivity.this,MainHomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				LoginRegisterActivity.this.finish();
			}
		});
    }
	
	/**
	 * Platform user id copied from message 100; it is sent as NUMBER and saved under "number" on
	 * success.
	 */
	private String number;
	
	/*
	 * 点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginregister_return_image:        ////返回图标
			finish();
			break;
		case R.id.loginregister_login_button:        ////登录按钮
			startActivity(new Intent(LoginRegisterActivity.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.loginregister_register_button:        ////用户注册按钮
			startActivity(new Intent(LoginRegisterActivity.this,RegisterFirstStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.loginRegister_qq_ll:////qq
		{
    		// The type code is set before authorize so that it is already in place when the
    		// completion builds the request.
    		type = "1";
    		Platform qq = ShareSDK.getPlatform(QQ.NAME);
    		qq.SSOSetting(false);
			qq.setPlatformActionListener(this);
    		qq.authorize();
    		break;
    	}
		case R.id.loginRegister_weChat_ll:////微信
    	{
    		type = "2";
    		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
    		wechat.SSOSetting(true);
			wechat.setPlatformActionListener(this);
    		wechat.authorize();
    		break;
    	}
    	case R.id.loginRegister_sina_ll:////微博
    	{
    		type = "3";
    		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
    		sina.SSOSetting(true);
			sina.setPlatformActionListener(this);
    		sina.authorize();
    		break;
    	}
		}
	}
	
	public void onResume() {
		super.onResume();
		// Page name "登录首页" keeps this screen's MobclickAgent page timing separate from
		// LoginActivity's "登录".
		MobclickAgent.onPageStart("登录首页");
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录首页");
		MobclickAgent.onPause(this);
	}
}
