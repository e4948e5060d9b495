// Stand-in for the map SDK's place item, written from the app's calls: name, address parts, lot numbers and
// coordinates as decimal text.
package com.cysanix.Tmap;

public class TMapPOIItem {

	public String name;
	public String address;
	public String noorLon;
	public String noorLat;
	public String upperAddrName;
	public String middleAddrName;
	public String lowerAddrName;
	public String firstNo;
	public String secondNo;
	public String homepageURL;

	public String getPOIName() {
		return name;
	}

	public String getPOIAddress() {
		return upperAddrName + " " + middleAddrName + " " + lowerAddrName;
	}

	public TMapPoint getPOIPoint() {
		return new TMapPoint(Double.parseDouble(noorLat), Double.parseDouble(noorLon));
	}

	/** Great-circle distance in metres from this place to the point. */
	public double getDistance(TMapPoint point) {
		return distance(getPOIPoint(), point);
	}

	static double distance(TMapPoint p, TMapPoint q) {
		double dLat = Math.toRadians(q.getLatitude() - p.getLatitude());
		double dLon = Math.toRadians(q.getLongitude() - p.getLongitude());
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p.getLatitude()))
				* Math.cos(Math.toRadians(q.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
