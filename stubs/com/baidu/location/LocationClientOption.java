// Stand-in for the map vendor's location service: the client's settings (only the report interval is used).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	/**
	 * These setters keep nothing here, unlike the real option.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDirect) {
	}

	public void setAddrType(String addrType) {
	}
}
