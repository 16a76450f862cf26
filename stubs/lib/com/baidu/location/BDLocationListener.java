package com.baidu.location;

/**
 * Stand-in for Baidu's location listener (served by no registry): {@link LocationClient} calls it on the
 * main thread with each result.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
