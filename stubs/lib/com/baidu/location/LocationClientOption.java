package com.baidu.location;

/**
 * Stand-in for Baidu's LocationClientOption (served by no registry), with the one option the app sets:
 * whether a result carries the address (province, city, district); off until set.
 */
public class LocationClientOption {

	boolean isNeedAddress;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
