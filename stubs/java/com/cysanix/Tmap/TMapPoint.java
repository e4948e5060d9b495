// Stand-in for the map SDK's point class, written from the app's calls: a latitude and a longitude.
package com.cysanix.Tmap;

public class TMapPoint {

	private double mLatitude;
	private double mLongitude;

	public TMapPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
}
