package com.dalvenor.app.data;

import com.dalvenor.app.model.DashboardItem;
import com.dalvenor.app.utilities.XMLParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** Turns the server's replies and the stored data into the app's models. */
public class NewsParser {

    /** The app options sent by the server: {"options": {name: value, ...}}. */
    public static class Options {
        private final HashMap<String, String> options = new HashMap<String, String>();

        public HashMap<String, String> getOptions() {
            return options;
        }
    }

    /** Items of a list: {@code <items><item><id/><title/><icon/></item>...</items>}. */
    public static ArrayList<DashboardItem> parseDashboardItems(String xml) {
        ArrayList<DashboardItem> items = new ArrayList<DashboardItem>();
        XMLParser parser = new XMLParser();
        Document document = parser.getDomElement(xml);
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                items.add(new DashboardItem(parser.getValue(element, "id"), parser.getValue(element, "title"),
                        parser.getValue(element, "icon")));
            }
        }
        return items;
    }

    public static Options parseOptions(String json) {
        Options result = new Options();
        try {
            JSONObject options = new JSONObject(json).getJSONObject("options");
            Iterator<String> names = options.keys();
            while (names.hasNext()) {
                String name = names.next();
                result.options.put(name, options.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
