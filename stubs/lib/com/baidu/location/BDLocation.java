package com.baidu.location;

/**
 * Stand-in for Baidu's BDLocation (served by no registry): one result of {@link LocationClient}, with the
 * getters the app reads. The type is {@link #TypeNetWorkLocation} (161) for a position, or
 * {@link #TypeServerError} (167) when there is none, as the real service reports a failed location.
 * Province, city and district are null when the option did not ask for the address.
 */
public class BDLocation {

	static final int TypeNetWorkLocation = 161;
	static final int TypeServerError = 167;

	int locType = TypeServerError;
	double latitude;
	double longitude;
	String province;
	String city;
	String district;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
