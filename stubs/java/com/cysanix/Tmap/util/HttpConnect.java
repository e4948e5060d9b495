// Stand-in for the map SDK's XML helper, written from the app's calls.
package com.cysanix.Tmap.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HttpConnect {

	/** The text of the first element named tag inside element, or null when there is none. */
	public static String getContentFromNode(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent() : null;
	}
}
