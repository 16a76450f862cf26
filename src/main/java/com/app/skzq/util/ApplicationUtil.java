/*
 * Application subclass that, on process start, configures the Universal Image Loader, records
 * itself in a static field for getApp, and creates the location service, vibrator handle and Baidu
 * map SDK. It also lazily owns one SQLHelper, which onTerminate closes. A static list tracks
 * registered activities so that exit can finish them.
 */
package com.app.skzq.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.app.skzq.db.SQLHelper;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ApplicationUtil extends Application {

	public LocationService locationService;
	public Vibrator mVibrator;

	// 程序界面栈
	public static List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader is configured first, so ImageLoader.getInstance() is ready for every
		// later caller.
		initImageLoader(getApplicationContext());
		// getApp and getSQLHelper depend on this assignment; before onCreate runs, getApp returns
		// null.
		mAppApplication = (ApplicationUtil) getApplicationContext();
		/***
		 * 初始化定位sdk
		 */
		locationService = new LocationService(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		SDKInitializer.initialize(getApplicationContext());
	}

	public static ApplicationUtil getApp() {
		return mAppApplication;
	}

	private static ApplicationUtil mAppApplication;
	private SQLHelper sqlHelper;

	/**
	 * Creates the helper on first call from the stored application instance, so this must not run
	 * before onCreate; later calls return the same object.
	 */
	public SQLHelper getSQLHelper() {
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(mAppApplication);
		}
		return sqlHelper;
	}

	public ApplicationUtil() {
		super();
	}

	@Override
	public void onTerminate() {
		// Closes the helper only if getSQLHelper actually created one.
		if (sqlHelper != null) {
			sqlHelper.close();
		}
		super.onTerminate();
	}

	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"topnews/Cache");
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Three worker threads at priority NORM_PRIORITY - 2, that is 5 - 2 = 3, keep decoding
		// below the default priority. LIFO order serves the most recently requested image first.
		config.threadPoolSize(3);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps at most one decoded size per image URI in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		config.discCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// An explicit disc cache takes precedence over discCacheSize, so it is given the limit
		// itself; should it fail to open, the limit below holds for the default cache.
		try {
			// The limit is 50 * 1024 * 1024 = 52,428,800 bytes, and files are named by the MD5 of
			// the image URI.
			config.discCache(new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024));// 自定义缓存路径
		} catch (IOException e) {
			e.printStackTrace();
		}

		config.discCacheSize(50 * 1024 * 1024); // 50 MiB
		config.writeDebugLogs(); // 打印log信息
		ImageLoader.getInstance().init(config.build());
	}

	/** 添加Activity **/
	public static void addActivity(Activity activity) {
		// There is no duplicate check, so adding the same activity twice makes exit finish it
		// twice.
		activityList.add(activity);
	}

	/** 结束所有的Activity **/
	public static void exit() {
		// Finishes each registered activity in registration order.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

}
