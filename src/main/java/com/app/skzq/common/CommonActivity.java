/*
 * Base activity for screens with the shared title bar: onCreate looks up the header views and
 * makes the back icon finish the activity, and getData posts form parameters to a URL and reports
 * back through the overridable updateUI and updateUINoData hooks. Each request carries a whichTask
 * number that is passed unchanged to whichever hook runs, so one subclass can tell several
 * requests apart. When asked for, a loading dialog is shown per request and dismissed when that
 * request succeeds, returns nothing or fails.
 */
package com.app.skzq.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.view.LoadingDialog;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommonActivity extends FragmentActivity {
	/** 通用header **/
	protected ImageView commonTitle_back_iv = null;
	protected TextView commonTitle_title_tv = null;

	/** 通用header **/
	protected RelativeLayout commonTitle_bg_relative;// 背景
	protected ImageView commonTitle_share_iv;// 分享
	protected ImageView title_iv;// 标题
	private LoadingDialog dialog;

	/** 发帖专用-header **/
	protected LinearLayout commonTitle_postRight_ll;// 专用右侧
	protected ImageView commonTitle_postLouzhu_img = null;
	protected ImageView commonTitle_postMore_img = null;
	protected TextView commonTitle_right_tv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The findViewById calls below need the subclass to have called setContentView before
		// super.onCreate; otherwise they return null and setting the back listener throws a
		// NullPointerException.
		super.onCreate(savedInstanceState);

		commonTitle_back_iv = (ImageView) findViewById(R.id.commonTitle_back_iv);
		commonTitle_title_tv = (TextView) findViewById(R.id.commonTitle_title_tv);
		commonTitle_postRight_ll = (LinearLayout) findViewById(R.id.commonTitle_postRight_ll);
		commonTitle_postLouzhu_img = (ImageView) findViewById(R.id.commonTitle_postLouzhu_img);
		commonTitle_postMore_img = (ImageView) findViewById(R.id.commonTitle_postMore_img);
		commonTitle_right_tv = (TextView) findViewById(R.id.commonTitle_right_tv);
		commonTitle_bg_relative = (RelativeLayout) findViewById(R.id.commonTitle_bg_relative);
		commonTitle_share_iv = (ImageView) findViewById(R.id.commonTitle_share_iv);
		title_iv = (ImageView) findViewById(R.id.commonTitle_title_iv);

		commonTitle_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				CommonActivity.this.finish();
			}
		});
	}

	/** 请求网络、取数据 **/
	protected void getData(Context context, String requestUrl, Map<String, String> paramsMap, final int whichTask,
			final boolean dialogShow) {
		/** 判断网络是否连接 **/
		if (this.isConnected(this)) {

			// 等待提示框
			if (dialogShow) {
				// A new dialog is made on every call that shows one, so the field always points to
				// the dialog of the latest request; each request dismisses its own.
				dialog = new LoadingDialog(this);
			}
			final LoadingDialog requestDialog = dialog;

			AjaxParams params = new AjaxParams();
			if (paramsMap != null) {
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					// Each map entry becomes one form field; a null map sends the POST with no
					// fields.
					params.put(entry.getKey(), entry.getValue());
				}
			}

			HttpUtils.http().post(requestUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						/** 判断是否有数据 **/
						if (t != null && !t.toString().isEmpty()) {
							// updateUI runs before the dismiss, so the dialog stays up while the
							// subclass fills the screen; if updateUI throws, the catch below calls
							// updateUINoData for the same task.
							updateUI(whichTask, t.toString());
							if (dialogShow)
								requestDialog.dismiss();
						} else {
							// A null body and an empty string both end here, e.g. a response of ""
							// calls updateUINoData(whichTask) instead of updateUI.
							updateUINoData(whichTask);
							if (dialogShow)
								requestDialog.dismiss();
							System.out.println(whichTask + "---t==null:" + (t == null) + "---isEmpty():"
									+ (t != null && t.toString().isEmpty()));
						}
					} catch (Exception e) {
						updateUINoData(whichTask);
						if (dialogShow)
							requestDialog.dismiss();

						e.printStackTrace();
						System.out.println(whichTask + "---CommonActivity-catch异常:" + t.toString());

					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Transport or HTTP failures report through the same no-data hook, with only
					// errorNo logged.
					updateUINoData(whichTask);
					if (dialogShow)
						requestDialog.dismiss();
					System.out.println(whichTask + "---CommonActivity-Error:" + errorNo);
				}
			});
		} else {
			// Offline: no request is sent and the hook runs at once; the dismiss only affects a
			// dialog left from an earlier call.
			updateUINoData(whichTask);
			if (dialog != null && dialogShow) {
				dialog.dismiss();
			}
			Toast.makeText(this, "没有网络连接，请检查后再试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Empty by default; subclasses override it to parse result for the task id they passed to
	 * getData.
	 */
	protected void updateUI(int whichtask, String result) {
	}

	protected void updateUINoData(int whichtask) {
	}

	/** 判断当前网络是否可用 **/
	private boolean isConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as disconnected, so the null case returns false instead of
		// throwing.
		return conManager.getActiveNetworkInfo() != null ? conManager
				.getActiveNetworkInfo().isConnected() : false;
	}

}
