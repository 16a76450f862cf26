package com.baidu.location;

/**
 * Stand-in for Baidu's LocationClientOption (served by no registry). Of the real options only one is
 * kept: whether a result carries the address (province, city, district); off by default, as in the real
 * SDK.
 */
public class LocationClientOption {

	boolean isNeedAddress;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
