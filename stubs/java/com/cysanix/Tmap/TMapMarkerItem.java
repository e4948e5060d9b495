// Stand-in for the map SDK's marker, written from the app's calls: an icon at a point, shown (2) or hidden (1).
package com.cysanix.Tmap;

import android.graphics.Bitmap;

public class TMapMarkerItem {

	Bitmap icon;
	int visible = 2;
	boolean autoCalloutVisible;
	boolean canShowCallout;
	private TMapPoint mPoint = new TMapPoint(0, 0);

	public void setIcon(Bitmap bitmap) {
		icon = bitmap;
	}

	public void setAutoCalloutVisible(boolean visible) {
		autoCalloutVisible = visible;
	}

	public void setCanShowCallout(boolean show) {
		canShowCallout = show;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public void setTMapPoint(TMapPoint point) {
		mPoint = point;
	}

	public TMapPoint getTMapPoint() {
		return mPoint;
	}
}
