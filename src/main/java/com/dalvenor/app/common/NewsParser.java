/*
 * Turns XML replies into maps or model objects for the list, detail and search screens. The older
 * list parsers read each <item> into a string map, reshape titles and taxonomy names with
 * Utilities.reshape, and catch any exception, so a bad reply returns the items read up to that
 * point and an unparsable one returns an empty list. newsDetailXmlToArray catches nothing and
 * returns null when there is nothing to read. The newer methods turn <news> elements into
 * NewsDetailModel or NewsItem objects, and isSuccessful checks a reply's status.
 */
package com.dalvenor.app.common;

import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.NewsDetail.NewsDetailModel;
import com.dalvenor.app.utilities.Utilities;
import com.dalvenor.app.utilities.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsParser {
	/**
	 * Each item keeps its id, its reshaped title and its icon.
	 */
	public static ArrayList<HashMap<String, String>> topicListXmlToArray(String xml) {
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		try {
			XMLParser objXMLParser = new XMLParser();
			Document objDom = objXMLParser.getDomElement(xml);

			if (objDom != null) {
				menuItems = new ArrayList<HashMap<String, String>>();
				NodeList items = objDom.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element objElement = (Element) items.item(i);
					map.put("id", objXMLParser.getValue(objElement, "id"));
					map.put("title", Utilities.reshape(objXMLParser.getValue(objElement, "title")));
					map.put("icon", objXMLParser.getValue(objElement, "icon"));
					menuItems.add(map);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return menuItems;
	}

	/**
	 * Each map carries the item's fields by their tag names; a missing tag gives whatever
	 * XMLParser.getValue returns for it.
	 */
	public static ArrayList<HashMap<String, String>> newsListXmlToArray(String xml) {
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

		try {
			XMLParser objXMLParser = new XMLParser();
			Document objDom = objXMLParser.getDomElement(xml);

			if (objDom != null) {
				menuItems = new ArrayList<HashMap<String, String>>();
				NodeList items = objDom.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element objElement = (Element) items.item(i);
					map.put("id", objXMLParser.getValue(objElement, "id"));
					map.put("title", Utilities.reshape(objXMLParser.getValue(objElement, "title")));

					// The time is stored twice: formatted by Utilities.humanTime under "time", and
					// raw under "timestamp".
					String newsTime = objXMLParser.getValue(objElement, "time");
					map.put("time", Utilities.humanTime(newsTime));
					map.put("timestamp", newsTime);

					map.put("taxonomyName", Utilities.reshape(objXMLParser.getValue(objElement, "taxonomyName")));
					map.put("count", objXMLParser.getValue(objElement, "count"));
					map.put("body", objXMLParser.getValue(objElement, "body"));

					map.put("icon", objXMLParser.getValue(objElement, "icon"));
					map.put("type", objXMLParser.getValue(objElement, "type"));

					map.put("site", objXMLParser.getValue(objElement, "site"));

					map.put("newsType", objXMLParser.getValue(objElement, "newsType"));
					map.put("description", objXMLParser.getValue(objElement, "description"));
					map.put("tel", objXMLParser.getValue(objElement, "tel"));
					map.put("link", objXMLParser.getValue(objElement, "link"));

					menuItems.add(map);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return menuItems;
	}

	/**
	 * Reads only the first <item>; it catches nothing, and returns null when the document is null
	 * or has no <item>.
	 */
	public static HashMap<String, Object> newsDetailXmlToArray(String xml) {

		XMLParser objXMLParser = new XMLParser();
		Document objDom = objXMLParser.getDomElement(xml);
		if (objDom == null || objDom.getElementsByTagName("item").getLength() == 0)
			return null;
		NodeList items = objDom.getElementsByTagName("item");
		HashMap<String, Object> map = new HashMap<String, Object>();
		Element objElement = (Element) items.item(0);
		map.put("id", objXMLParser.getValue(objElement, "id"));
		map.put("title", Utilities.reshape(objXMLParser.getValue(objElement, "title")));
		// The time stays raw here, unlike in newsListXmlToArray, which formats it.
		map.put("time", objXMLParser.getValue(objElement, "time"));
		map.put("taxonomyName", Utilities.reshape(objXMLParser.getValue(objElement, "taxonomyName")));

		map.put("body", objXMLParser.getValue(objElement, "body"));

		// Image elements are gathered from the whole document, not only from the first item, in
		// document order.
		NodeList imageNodes = objDom.getElementsByTagName("image");
		ArrayList<String> images = new ArrayList<String>();
		for (int i = 0; i < imageNodes.getLength(); i++) {
			Element imageElement = (Element) imageNodes.item(i);
			images.add(objXMLParser.getElementValue(imageElement));
		}
		map.put("images", images);

		return map;
	}
	
	/**
	 * The map exists before parsing starts, so a null document gives an empty map, and a
	 * DOMException returns the map with whatever had been put into it.
	 */
	public static HashMap<String, String> newsListHeaderXmlToArray(String xml) {
		HashMap<String, String> header = null;
		try{
			 header = new HashMap<String, String>();
		XMLParser objXMLParser = new XMLParser();
		Document objDom = objXMLParser.getDomElement(xml);
		
		if(objDom!=null){
			Element pageCreated = (Element) objDom.getElementsByTagName("pageCreated").item(0);
	        Element pageTitle =(Element)  objDom.getElementsByTagName("pageTitle").item(0);
	        // getTextContent joins the text of the element and all its descendants.
	        header.put("pageCreated", pageCreated.getTextContent());
	        header.put("pageTitle", pageTitle.getTextContent());
		}
		
		}catch (DOMException e) {
			e.printStackTrace();
		}
		return header;
	}

	/**
	 * Each suggestion keeps its id, its reshaped title and its count.
	 */
	public static ArrayList<HashMap<String, String>> searchSuggestionToArray(String xml) {
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		try {
			XMLParser objXMLParser = new XMLParser();
			Document objDom = objXMLParser.getDomElement(xml);

			if (objDom != null) {
				menuItems = new ArrayList<HashMap<String, String>>();
				NodeList items = objDom.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element objElement = (Element) items.item(i);
					map.put("id", objXMLParser.getValue(objElement, "id"));
					map.put("title", Utilities.reshape(objXMLParser.getValue(objElement, "title")));
					map.put("count", objXMLParser.getValue(objElement, "count")); 
					menuItems.add(map);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return menuItems;
	}

	/** True when the reply of the newer server is XML whose first status is "ok". */
	public static boolean isSuccessful(String xml) {
		XMLParser parser = new XMLParser();
		Document document = parser.getDomElement(xml);
		// getValue on the root element reads the first status in the document; a null document
		// gives false.
		return document != null && parser.getValue(document.getDocumentElement(), "status").equals("ok");
	}

	/** True when the reply of the newer server is XML whose first status is "ok". */
	public static boolean isValidResponse(String xml) {
		return isSuccessful(xml);
	}

	/** Special news: {@code <news><id/><type/><title/><image/><source/><date/></news>}. */
	public static ArrayList<NewsDetailModel> parseNews(String xml) {
		ArrayList<NewsDetailModel> news = new ArrayList<NewsDetailModel>();
		XMLParser parser = new XMLParser();
		// getElements parses the reply and returns its <news> elements; each model field is read
		// from the child of the same name.
		for (Element element : parser.getElements(xml, "news")) {
			news.add(new NewsDetailModel(parser.getValue(element, "id"), parser.getValue(element, "type"),
					parser.getValue(element, "title"), parser.getValue(element, "image"),
					parser.getValue(element, "source"), parser.getValue(element, "date")));
		}
		return news;
	}

	/** The news of a list or detail reply of the newer server: its &lt;news&gt; elements. */
	public static ArrayList<NewsItem> parseNewsList(String xml) {
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();
		XMLParser parser = new XMLParser();
		for (Element element : parser.getElements(xml, "news")) {
			NewsItem item = new NewsItem();
			item.setId(parser.getValue(element, "id"));
			item.setTitle(parser.getValue(element, "title"));
			item.setSummary(parser.getValue(element, "summary"));
			item.setBody(parser.getValue(element, "body"));
			item.setSource(parser.getValue(element, "source"));
			item.setImage(parser.getValue(element, "image"));
			item.setType(parser.getValue(element, "type"));
			// The "time" child becomes the timestamp, and "link" becomes the url.
			item.setTimestamp(parser.getValue(element, "time"));
			item.setDateCode(parser.getValue(element, "date_code"));
			item.setFormattedDate(parser.getValue(element, "formatted_date"));
			item.setUrl(parser.getValue(element, "link"));
			item.setLinkAction(parser.getValue(element, "link_action"));
			// getElementsByTagName searches all descendants, so every image element under this
			// news item is added, in document order.
			NodeList images = element.getElementsByTagName("image");
			for (int j = 0; j < images.getLength(); j++)
				item.addImage(parser.getElementValue(images.item(j)));
			items.add(item);
		}
		return items;
	}
}
