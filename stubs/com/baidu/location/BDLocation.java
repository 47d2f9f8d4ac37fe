// Stand-in for the map vendor's location service: a location fix.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
