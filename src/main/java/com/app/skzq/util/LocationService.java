/*
 * Wraps one Baidu LocationClient made from the given context. Callers register listeners, pass an
 * option through setLocationOption, then call start and stop. setLocationOption stops a running
 * client, so start must follow it for locating to resume. start and stop both check isStarted, so
 * calling either twice in a row does nothing extra.
 */
package com.app.skzq.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：包装百度定位的 LocationClient，由 ApplicationUtil 创建一次，WelcomeActivity 注册监听、设置参数并启动/停止定位。
 */
public class LocationService {
	private LocationClient client;
	/** 最后一次设置的定位参数，未设置时为 null */
	private LocationClientOption option;
	/**
	 * Built on the first call to getDefaultLocationClientOption and returned on later calls; it
	 * only reaches the client once it is passed to setLocationOption.
	 */
	private LocationClientOption defaultOption;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	/** 注册定位监听 */
	public boolean registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
		return true;
	}

	/** 注销定位监听 */
	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	/**
	 * 设置定位参数；参数为 null 时不改动，返回 false。定位已启动时先停止，之后需重新 start。
	 */
	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		if (client.isStarted()) {
			client.stop();
		}
		this.option = option;
		client.setLocOption(option);
		return true;
	}

	/** 最后一次设置的定位参数，未设置时为 null */
	public LocationClientOption getOption() {
		return option;
	}

	/** 默认定位参数：需要地址信息（省、市、区） */
	public LocationClientOption getDefaultLocationClientOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setIsNeedAddress(true);
		}
		return defaultOption;
	}

	/** 开始定位 */
	public void start() {
		if (!client.isStarted()) {
			client.start();
		}
	}

	/** 停止定位 */
	public void stop() {
		if (client.isStarted()) {
			client.stop();
		}
	}
}
