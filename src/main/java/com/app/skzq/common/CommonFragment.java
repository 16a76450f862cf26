/*
 * Fragment counterpart of the activity request helper: getData checks connectivity through the
 * host activity, posts form parameters and reports to the updateUI or updateUINoData hooks with
 * the caller's whichTask. Unlike the activity version, one loading dialog is created on first need
 * and then kept in a field shared by every later request.
 */
package com.app.skzq.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.app.skzq.util.HttpUtils;
import com.app.skzq.view.LoadingDialog;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CommonFragment extends Fragment {

	private LoadingDialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** 请求网络、取数据 **/
	protected void getData(Context context, String requestUrl, Map<String, String> paramsMap, final int whichTask,
			final boolean dialogShow) {
		/** 判断网络是否连接 **/
		if (this.isConnected(getActivity())) {

			// 等待提示框
			if (dialog == null && dialogShow) {
				// Created only on the first call that asks for a dialog; later calls reuse this
				// instance.
				dialog = new LoadingDialog(getActivity());
			}

			AjaxParams params = new AjaxParams();
			if (paramsMap != null) {
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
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
							updateUI(whichTask, t.toString());
							if (dialogShow)
								dialog.dismiss();
						} else {
							updateUINoData(whichTask);
							if (dialogShow)
								dialog.dismiss();
							System.out.println(whichTask + "---t==null:" + (t == null) + "---isEmpty():"
									+ (t != null && t.toString().isEmpty()));
						}
					} catch (Exception e) {
						updateUINoData(whichTask);
						if (dialogShow)
							dialog.dismiss();

						e.printStackTrace();
						System.out.println(whichTask + "---CommonFragment-catch异常:" + t.toString());

					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					updateUINoData(whichTask);
					if (dialogShow)
						dialog.dismiss();
					System.out.println(whichTask + "---CommonFragment-Error:" + errorNo);
				}
			});
		} else {
			updateUINoData(whichTask);
			// The null check covers an offline call made before any dialog has been created.
			if (dialogShow && dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(getActivity(), "没有网络连接，请检查后再试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hooks are no-ops here; subclasses override the ones they need, keyed by whichtask.
	 */
	protected void updateUI(int whichtask, String result) {
	}

	protected void updateUINoData(int whichtask) {
	}

	/** 判断当前网络是否可用 **/
	private boolean isConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conManager.getActiveNetworkInfo() != null ? conManager
				.getActiveNetworkInfo().isConnected() : false;
	}

}
