// Stand-in for the map SDK's map-service client, written from the app's calls. It answers locally from the
// small list of real places in places.tsv (a classpath resource): search, autocomplete, nearby places, reverse
// geocoding, and a straight-line route as a KML document with drive time and taxi fare worked out from the distance.
package com.cysanix.Tmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TMapData {

	/** Places whose name contains the keyword, at most count of them. */
	public ArrayList<TMapPOIItem> findAllPOI(String keyword, int count) throws IOException, ParserConfigurationException, SAXException {
		ArrayList<TMapPOIItem> found = new ArrayList<TMapPOIItem>();
		for (TMapPOIItem item : places()) {
			if (item.name.contains(keyword) && found.size() < count) {
				found.add(item);
			}
		}
		return found;
	}

	/** Names of the places that contain the keyword. */
	public ArrayList<String> autoComplete(String keyword) throws IOException, ParserConfigurationException, SAXException {
		ArrayList<String> names = new ArrayList<String>();
		for (TMapPOIItem item : places()) {
			if (item.name.contains(keyword)) {
				names.add(item.name);
			}
		}
		return names;
	}

	/** Places within radius x 10 m of the point, nearest first, at most count of them; categories are not kept. */
	public ArrayList<TMapPOIItem> findAroundNamePOI(final TMapPoint point, String categories, int radius, int count) throws IOException, ParserConfigurationException, SAXException {
		ArrayList<TMapPOIItem> found = new ArrayList<TMapPOIItem>();
		for (TMapPOIItem item : places()) {
			if (item.getDistance(point) <= radius * 10) {
				found.add(item);
			}
		}
		found.sort((a, b) -> Double.compare(a.getDistance(point), b.getDistance(point)));
		return new ArrayList<TMapPOIItem>(found.subList(0, Math.min(count, found.size())));
	}

	/** The address of the nearest place within 5 km, or null. */
	public String convertGpsToAddress(double latitude, double longitude) throws IOException, ParserConfigurationException, SAXException {
		ArrayList<TMapPOIItem> found = findAroundNamePOI(new TMapPoint(latitude, longitude), "", 500, 1);
		return found.isEmpty() ? null : found.get(0).address;
	}

	/** The straight route as KML, with the time in seconds at 30 km/h and the Seoul taxi fare in won. */
	public Document findPathDataAll(TMapPoint start, TMapPoint end) throws IOException, ParserConfigurationException, SAXException {
		double distance = TMapPOIItem.distance(start, end);
		long totalTime = Math.round(distance * 3.6 / 30);
		long taxiFare = 4800 + (distance > 1600 ? (long) ((distance - 1600) / 131) * 100 : 0);
		String kml = "<kml><Document>"
				+ "<tmap:totalTime>" + totalTime + "</tmap:totalTime>"
				+ "<tmap:taxiFare>" + taxiFare + "</tmap:taxiFare>"
				+ "<Placemark><LineString><coordinates>"
				+ start.getLongitude() + "," + start.getLatitude() + " " + end.getLongitude() + "," + end.getLatitude()
				+ "</coordinates></LineString></Placemark></Document></kml>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(kml)));
	}

	/** Reads places.tsv: name, upper/middle/lower address name, lot numbers, latitude, longitude. */
	private ArrayList<TMapPOIItem> places() throws IOException {
		ArrayList<TMapPOIItem> list = new ArrayList<TMapPOIItem>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(TMapData.class.getResourceAsStream("/places.tsv"), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				TMapPOIItem item = new TMapPOIItem();
				item.name = f[0];
				item.upperAddrName = f[1];
				item.middleAddrName = f[2];
				item.lowerAddrName = f[3];
				item.firstNo = f[4];
				item.secondNo = f[5].isEmpty() ? null : f[5];
				item.noorLat = f[6];
				item.noorLon = f[7];
				item.address = item.getPOIAddress() + " " + item.firstNo + (item.secondNo == null ? "" : "-" + item.secondNo);
				list.add(item);
			}
		}
		return list;
	}
}
