/*
 * Static parsers that turn the server's XML replies, and one JSON reply, into the app's models and
 * plain maps, keeping no state between calls and making a new XMLParser in each method. The list
 * parsers ask the XMLParser for every element with one tag and read each child value by name into
 * a new model, one entry per element returned. Numeric fields go through number(), which maps an
 * empty value to 0. The parsers that read a whole reply first build a DOM document and fall back
 * to empty strings, an untouched item or false when that document is null.
 */
package com.dalvenor.app.data;

import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.Model.NewspaperItem;
import com.dalvenor.app.model.Comment;
import com.dalvenor.app.model.DashboardItem;
import com.dalvenor.app.model.UserInfo;
import com.dalvenor.app.utilities.XMLParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** Turns the server's replies and the stored data into the app's models. */
public class NewsParser {

    /** The app options sent by the server: {"options": {name: value, ...}}. */
    public static class Options {
        /**
         * Filled directly by parseOptions through this private field, which the enclosing class
         * can reach; there is no setter.
         */
        private final HashMap<String, String> options = new HashMap<String, String>();

        /**
         * Gives the live map, not a copy, so changes made by the caller show in this Options.
         */
        public HashMap<String, String> getOptions() {
            return options;
        }
    }

    /**
     * Items of a list: {@code <items><item><id/><title/><icon/></item>...</items>}. A topic or
     * source page's reply describes its term so, with cover, type, description, total_count,
     * today_count and website.
     */
    public static ArrayList<DashboardItem> parseDashboardItems(String xml) {
        ArrayList<DashboardItem> items = new ArrayList<DashboardItem>();
        XMLParser parser = new XMLParser();
        for (Element element : parser.getElements(xml, "item")) {
            DashboardItem item = new DashboardItem(parser.getValue(element, "id"), parser.getValue(element, "title"),
                    parser.getValue(element, "icon"));
            // type, total_count and today_count become ints through number(): "7" gives 7, an
            // empty value gives 0, and text that is not a whole number throws
            // NumberFormatException out of this parser.
            item.setTerm(parser.getValue(element, "cover"), number(parser.getValue(element, "type")),
                    parser.getValue(element, "description"), number(parser.getValue(element, "total_count")),
                    number(parser.getValue(element, "today_count")), parser.getValue(element, "website"));
            items.add(item);
        }
        return items;
    }

    /** True when the reply is XML whose first status is "ok". */
    public static boolean isSuccess(String xml) {
        // Fully qualified because this class's own simple name, NewsParser, would shadow an import
        // of the other NewsParser.
        return com.dalvenor.app.common.NewsParser.isSuccessful(xml);
    }

    /** Today's newspapers: {@code <newspaper><title/><description/><date/><thumbnail/><image/><link/></newspaper>}. */
    public static ArrayList<NewspaperItem> parseNewspapers(String xml) {
        ArrayList<NewspaperItem> newspapers = new ArrayList<NewspaperItem>();
        XMLParser parser = new XMLParser();
        for (Element element : parser.getElements(xml, "newspaper")) {
            NewspaperItem newspaper = new NewspaperItem();
            newspaper.setTitle(parser.getValue(element, "title"));
            newspaper.setDescription(parser.getValue(element, "description"));
            newspaper.setDate(parser.getValue(element, "date"));
            newspaper.setThumbnail(parser.getValue(element, "thumbnail"));
            newspaper.setImage(parser.getValue(element, "image"));
            newspaper.setLink(parser.getValue(element, "link"));
            newspapers.add(newspaper);
        }
        return newspapers;
    }

    /** The date of the newspapers' reply and its image cache keys. */
    public static HashMap<String, String> parseDateInfo(String xml) {
        HashMap<String, String> info = new HashMap<String, String>();
        XMLParser parser = new XMLParser();
        Document document = parser.getDomElement(xml);
        // Every one of the three keys is put, so callers can read any of them without a null
        // check; each gets "" when the reply gives no document.
        for (String name : new String[] {"current_date", "thumb_imagecache", "large_imagecache"})
            info.put(name, document == null ? "" : parser.getValue(document.getDocumentElement(), name));
        return info;
    }

    /**
     * The social state of a news, {@code <social><like_count/><dislike_count/><liked/><disliked/>
     * <commentCount/></social>}, put into the item.
     */
    public static NewsItem parseSocial(String xml, NewsItem item) {
        XMLParser parser = new XMLParser();
        Document document = parser.getDomElement(xml);
        // When no document comes back, the item is returned with its earlier counts and flags
        // untouched.
        if (document != null) {
            Element social = document.getDocumentElement();
            item.setLikeCount(number(parser.getValue(social, "like_count")));
            item.setDislikeCount(number(parser.getValue(social, "dislike_count")));
            // Only the exact text "true" sets the flag; "True", "1" or an empty value all pass
            // false.
            item.setLiked(parser.getValue(social, "liked").equals("true"), false);
            item.setDisliked(parser.getValue(social, "disliked").equals("true"), false);
            item.setCommentCount(number(parser.getValue(social, "commentCount")));
        }
        return item;
    }

    /** True when the reply is XML whose first status is "ok". */
    public static boolean isValid(String xml) {
        return isSuccess(xml);
    }

    /** Whether new comments may be written: the social reply's commenting is "open". */
    public static boolean isCommentingOpen(String xml) {
        XMLParser parser = new XMLParser();
        Document document = parser.getDomElement(xml);
        // A reply that gives no document counts as closed, and so does any commenting value other
        // than exactly "open".
        return document != null && parser.getValue(document.getDocumentElement(), "commenting").equals("open");
    }

    /** The comments of a social reply: {@code <comment><id/><user_id/><user_name/><time/><message/></comment>}. */
    public static ArrayList<Comment> parseComments(String xml) {
        ArrayList<Comment> comments = new ArrayList<Comment>();
        XMLParser parser = new XMLParser();
        for (Element element : parser.getElements(xml, "comment")) {
            Comment comment = new Comment();
            comment.setId(number(parser.getValue(element, "id")));
            comment.setUserId(number(parser.getValue(element, "user_id")));
            comment.setUserName(parser.getValue(element, "user_name"));
            // time is parsed with Long.parseLong rather than number(), so an empty time throws
            // NumberFormatException instead of becoming 0; ApiClient.canPostComment compares it
            // with the current time in seconds.
            comment.setTime(Long.parseLong(parser.getValue(element, "time")));
            comment.setMessage(parser.getValue(element, "message"));
            comments.add(comment);
        }
        return comments;
    }

    /** The users of a reply: {@code <user><id/><name/><avatar/><cover/></user>}. */
    public static ArrayList<UserInfo> parseUserList(String xml) {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        XMLParser parser = new XMLParser();
        for (Element element : parser.getElements(xml, "user")) {
            UserInfo user = new UserInfo();
            // The id goes through number(), so an empty id gives uid 0.
            user.setUid(number(parser.getValue(element, "id")));
            user.setName(parser.getValue(element, "name"));
            user.setPictures(parser.getValue(element, "avatar"), parser.getValue(element, "cover"));
            users.add(user);
        }
        return users;
    }

    /** Search results: the same items as a list's. */
    public static ArrayList<DashboardItem> parseItems(String xml) {
        return parseDashboardItems(xml);
    }

    /** The browse categories: {@code <category><id/><title/></category>}. */
    public static ArrayList<HashMap<String, String>> parseCategories(String xml) {
        ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
        XMLParser parser = new XMLParser();
        for (Element element : parser.getElements(xml, "category")) {
            HashMap<String, String> category = new HashMap<String, String>();
            category.put("id", parser.getValue(element, "id"));
            category.put("title", parser.getValue(element, "title"));
            categories.add(category);
        }
        return categories;
    }

    /**
     * Empty text maps to 0; any other text must be a decimal int, else Integer.parseInt throws
     * NumberFormatException, which none of the callers here catch. A null argument throws
     * NullPointerException at isEmpty.
     */
    private static int number(String text) {
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /** Sections of a list: {@code <section><id/><title/><selected>true</selected></section>}. */
    public static ArrayList<HashMap<String, String>> parseSections(String xml) {
        ArrayList<HashMap<String, String>> sections = new ArrayList<HashMap<String, String>>();
        XMLParser parser = new XMLParser();
        for (Element element : parser.getElements(xml, "section")) {
            HashMap<String, String> section = new HashMap<String, String>();
            // Every section map holds the three keys id, title and selected, with selected kept as
            // its raw text, not a boolean.
            for (String name : new String[] {"id", "title", "selected"})
                section.put(name, parser.getValue(element, name));
            sections.add(section);
        }
        return sections;
    }

    public static Options parseOptions(String json) {
        Options result = new Options();
        try {
            // A reply without an "options" object, or one that is not JSON, throws JSONException
            // here and yields an empty Options.
            JSONObject options = new JSONObject(json).getJSONObject("options");
            Iterator<String> names = options.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Android's org.json getString turns numbers and booleans into their text, so
                // {"limit": 5} is kept as "5".
                result.options.put(name, options.getString(name));
            }
        } catch (JSONException e) {
            // A failure partway through keeps the names already read, so the result may be
            // partial; the method never returns null.
            e.printStackTrace();
        }
        return result;
    }
}
