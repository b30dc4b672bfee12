/*
 * Turns the election XML into plain string maps for ElectionFragment: one map for the first info
 * element and one map per item element. Both methods build a fresh DOM through XMLParser and
 * print, rather than rethrow, any exception.
 */
package com.dalvenor.app.election;

import com.dalvenor.app.utilities.Utilities;
import com.dalvenor.app.utilities.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ElectionParser {
	public static HashMap<String, String> electionInfoXmlToArray(String xml) {
		// Stays null when the parser yields no document or something throws before the map exists,
		// so callers can receive null instead of an empty map.
		HashMap<String, String> map = null;
		
		try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);

			if (doc != null) {
				NodeList nl = doc.getElementsByTagName("info");
				map = new HashMap<String, String>();

				// Only the first info element is read; any later ones are ignored.
				Element e = (Element) nl.item(0);

				// Adding each child node to HashMap key => value
				map.put("state", parser.getValue(e, "state"));
				map.put("image", parser.getValue(e, "image"));
				// Only the message goes through Utilities.reshape; state and image are stored as
				// parsed.
				map.put("message", Utilities.reshape(parser.getValue(e, "message")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	public static ArrayList<HashMap<String, String>> electionXmlToArray(String xml) {
		// Starts as an empty list, so a failed parse returns an empty list rather than null, and
		// items added before an exception are kept.
		ArrayList<HashMap<String, String>> candidates = new ArrayList<HashMap<String, String>>();
		
		try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);

			if (doc != null) {
				candidates = new ArrayList<HashMap<String, String>>();
				NodeList nl = doc.getElementsByTagName("item");

				for ( int i = 0; i < nl.getLength(); i++ ) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);

					// Adding each child node to HashMap key => value
					map.put("id", parser.getValue(e, "id"));
					map.put("firstName", Utilities.reshape(parser.getValue(e, "firstName")));
					map.put("lastName", Utilities.reshape(parser.getValue(e, "lastName")));
					map.put("image", parser.getValue(e, "image"));
					map.put("description", parser.getValue(e, "description"));
					map.put("winner", parser.getValue(e, "winner"));

					// title joins the two reshaped names with a space; the dashboard messages in
					// ElectionFragment use it.
					map.put("title", Utilities.reshape(parser.getValue(e, "firstName")) + " " + Utilities.reshape(parser.getValue(e, "lastName")));

					candidates.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return candidates;
	}
}
