// Stand-in for the map SDK's path line, written from the app's calls: points, colour and width for TMapView to draw.
package com.cysanix.Tmap;

import java.util.ArrayList;

public class TMapPolyLine {

	final ArrayList<TMapPoint> points = new ArrayList<TMapPoint>();
	int lineColor = 0xFF0000FF;
	float lineWidth = 5;

	public void addLinePoint(TMapPoint point) {
		points.add(point);
	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}
}
