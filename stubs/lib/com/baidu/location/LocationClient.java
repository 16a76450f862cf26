package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's LocationClient (served by no registry), the device's location service. No GPS,
 * network or server is asked: each {@link #start()} reports one result, on the main thread, to the
 * listeners registered at that moment (unless stopped first). The position is the one the Java system
 * property skzq.location names, as "latitude,longitude,province,city,district" (e.g.
 * "31.2304,121.4737,上海市,上海市,黄浦区"; the address parts may be left out); without the property the
 * result is "no location" (type 167, {@link BDLocation#TypeServerError}), as the real service reports a
 * failed location. No periodic updates, coordinate types or other options.
 */
public class LocationClient {

	private static final String LOCATION_PROPERTY = "skzq.location";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Baidu's client repeats at the option's scan span when one is set; here one start gives one
	 * result.
	 */
	public void start() {
		started = true;
		final BDLocation location = locate();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** The result the setting names. */
	private BDLocation locate() {
		BDLocation location = new BDLocation();
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null || value.isEmpty()) {
			return location;
		}
		String[] parts = value.split(",", -1);
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = Double.parseDouble(parts[0].trim());
		location.longitude = Double.parseDouble(parts[1].trim());
		if (option.isNeedAddress) {
			location.province = parts.length > 2 ? parts[2] : null;
			location.city = parts.length > 3 ? parts[3] : null;
			location.district = parts.length > 4 ? parts[4] : null;
		}
		return location;
	}
}
