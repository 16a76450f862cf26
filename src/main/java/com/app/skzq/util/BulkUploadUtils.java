package com.app.skzq.util;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class BulkUploadUtils {
	/**
	 * [多图上传] Posts the text fields and the picture files as one multipart/form-data request
	 * through {@link HttpUtils#http()}, and waits for the answer, so it must run off the main thread
	 * (the answer is delivered on it). Each file of fileMap's list under key K goes as part "K0",
	 * "K1", ... in the list's order (the parts of one request need distinct names).
	 *
	 * @return the body of the answer, or null when a file can't be opened or the request fails
	 */
	public static String formUpload(String url, Map<String, String> textMap,
			Map<String, List<String>> fileMap) {
		AjaxParams params = new AjaxParams();
		for (Map.Entry<String, String> text : textMap.entrySet()) {
			params.put(text.getKey(), text.getValue());
		}
		for (Map.Entry<String, List<String>> files : fileMap.entrySet()) {
			List<String> paths = files.getValue();
			for (int i = 0; i < paths.size(); i++) {
				try {
					params.put(files.getKey() + i, new FileInputStream(paths.get(i)));
				} catch (IOException e) {
					return null;
				}
			}
		}
		final String[] result = new String[1];
		final CountDownLatch answered = new CountDownLatch(1);
		HttpUtils.http().post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				result[0] = t.toString();
				answered.countDown();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				answered.countDown();
			}
		});
		try {
			answered.await();
		} catch (InterruptedException e) {
			return null;
		}
		return result[0];
	}
}
