/*
 * Stand-in for the app's own server, which can't be had: a small working replacement on the JDK's
 * com.sun.net.httpserver. It serves both API generations from the data in seed.txt (beside this
 * file) and from what clients send while it runs:
 *   <root>/api/v5/...      the newer, JSON replies (lists, details and widgets in XML)
 *   <root>/api/pro/v3/...  the older, XML replies
 * Parameters are read from the query string and from a form body alike, on every path.
 * Run: java com.dalvenor.server.NewsServer [port] (0 or none = a free port); it prints its root URL.
 */
package com.dalvenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class NewsServer {

    /** One row of seed data: its kind, then its fields in the order the seed file names them. */
    static class Row {
        final String kind;
        final Map<String, String> fields = new LinkedHashMap<String, String>();

        Row(String kind) {
            this.kind = kind;
        }

        String get(String name) {
            return fields.get(name);
        }
    }

    private final HttpServer http;
    private final List<Row> rows = new ArrayList<Row>();
    /** Registered devices: uuid -> how many times it registered. */
    private final Map<String, Integer> devices = new HashMap<String, Integer>();
    /** What the editors did to a news or tag id: "unpublish", "recommend", "breaking", "remove", ... */
    private final Map<String, List<String>> edits = new HashMap<String, List<String>>();
    /** Who likes and who dislikes a news: news id -> user ids. */
    private final Map<String, java.util.Set<String>> likes = new HashMap<String, java.util.Set<String>>();
    private final Map<String, java.util.Set<String>> dislikes = new HashMap<String, java.util.Set<String>>();
    /** Logged-in users: token -> user id. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Emails that asked for a password reset link. */
    private final List<String> resets = new ArrayList<String>();
    /** The comment mode an editor set on a news: comment_disable, comment_read or comment_read_write. */
    private final Map<String, String> commentModes = new HashMap<String, String>();

    public NewsServer(int port, File seed) throws IOException {
        load(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    /** Starts a server on the seed file of the project it runs in. */
    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port, new File("stubs/server/seed.txt"));
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.root());
    }

    /** The root URL that the app's "server" setting takes. */
    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int registrations(String uuid) {
        Integer count = devices.get(uuid);
        return count == null ? 0 : count;
    }

    /** Seed lines: "#fields kind name..." names the fields of a kind; "kind<TAB>value..." is a row. */
    private void load(File seed) throws IOException {
        Map<String, String[]> names = new HashMap<String, String[]>();
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\t");
            if (line.startsWith("#fields")) {
                names.put(parts[1], parts);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                Row row = new Row(parts[0]);
                String[] fieldNames = names.get(parts[0]);
                for (int i = 1; i < parts.length; i++)
                    row.fields.put(fieldNames[i + 1], parts[i]);
                rows.add(row);
            }
        }
    }

    List<Row> rows(String kind) {
        List<Row> result = new ArrayList<Row>();
        for (Row row : rows)
            if (row.kind.equals(kind))
                result.add(row);
        return result;
    }

    Row find(String id, String... kinds) {
        for (String kind : kinds)
            for (Row row : rows(kind))
                if (row.get("id").equals(id))
                    return row;
        return null;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // parts of a multipart body: a file's bytes are kept as ISO-8859-1 characters, one a byte
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headEnd < 0 || nameAt < 0 || nameAt > headEnd)
                    continue;
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String content = part.substring(headEnd + 4, part.length() - 2);
                boolean file = part.substring(0, headEnd).contains("filename=");
                params.put(name, file ? content : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            bytes = new byte[0];
        }
        String body = new String(bytes, StandardCharsets.UTF_8);
        for (String text : new String[] {query, body})
            if (text != null && !text.isEmpty())
                for (String pair : text.split("&")) {
                    int at = pair.indexOf('=');
                    if (at > 0)
                        params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"),
                                URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        // the older client sends no token; it keeps the session cookie its login set
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.contains("token="))
            params.putIfAbsent("token", cookie.replaceAll(".*token=([^;]*).*", "$1"));
        if (path.startsWith("/api/v5/"))
            handleJson(exchange, path.substring("/api/v5/".length()), params);
        else if (path.startsWith("/api/pro/v3/"))
            handleXml(exchange, path.substring("/api/pro/v3/".length()), params);
        else
            send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
    }

    /** The newer API. Replies are JSON objects with "status": "ok" or an error. */
    private void handleJson(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.equals("get/option")) {
            // {"status":"ok","options":{name: value}}, read by data.NewsParser.parseOptions
            StringBuilder options = new StringBuilder();
            for (Row option : rows("option"))
                options.append(options.length() == 0 ? "" : ",").append(json(option.get("name"))).append(':')
                        .append(json(option.get("value")));
            json(exchange, 200, "\"status\":\"ok\",\"options\":{" + options + "}");
        } else if (path.equals("device/register")) {
            register(exchange, params, true);
        } else if (path.startsWith("get/list/")) {
            String[] parts = path.split("/");
            list(exchange, parts[2], parts.length > 3 ? parts[3] : "", params);
        } else if (path.startsWith("get/detail/")) {
            Row news = find(path.substring("get/detail/".length()), "news");
            if (news == null || !published(news))
                xml(exchange, 404, "<detail><status>error</status><message>no such news</message></detail>");
            else
                xml(exchange, 200, "<detail><status>ok</status>" + news(news, true) + "</detail>");
        } else if (path.equals("get/newspapers")) {
            // today's newspapers, with today's date and image cache keys named after it
            String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
            StringBuilder papers = new StringBuilder();
            for (Row paper : rows("newspaper")) {
                String image = root() + "api/pro/v3/get/image/" + paper.get("id");
                papers.append("<newspaper>").append(element("title", paper.get("title")))
                        .append(element("description", paper.get("description"))).append(element("date", today))
                        .append(element("thumbnail", image)).append(element("image", image)).append(element("link", "")).append("</newspaper>");
            }
            xml(exchange, 200, "<newspapers><status>ok</status>" + element("current_date", today)
                    + element("thumb_imagecache", "newspaper_thumb_" + today) + element("large_imagecache", "newspaper_large_" + today)
                    + papers + "</newspapers>");
        } else if (path.startsWith("get/social/") && find(path.substring("get/social/".length()), "news") != null) {
            social(exchange, find(path.substring("get/social/".length()), "news"), params);
        } else if (path.matches("post/(like|unlike|dislike|undislike)/.+") && find(path.split("/")[2], "news") != null) {
            vote(exchange, path.split("/")[1], path.split("/")[2], params);
        } else if (path.matches("post/comment/[^/]+/\\d+") && find(path.split("/")[2], "news") != null) {
            comment(exchange, path.split("/")[2], path.split("/")[3], params);
        } else if (path.startsWith("get/avatar/") && avatar(path.substring("get/avatar/".length())) != null) {
            send(exchange, 200, "image/jpeg", avatar(path.substring("get/avatar/".length())));
        } else if (path.startsWith("user/")) {
            user(exchange, path.substring("user/".length()), params);
        } else if (path.equals("post/contact/form")) {
            contact(exchange, params);
        } else if (path.startsWith("get/search/")) {
            // topics whose title holds the query (form-encoded in the path)
            String query = path.substring("get/search/".length()).replace('+', ' ').trim();
            StringBuilder items = new StringBuilder();
            for (String kind : new String[] {"category", "province", "special", "source"})
                for (Row topic : rows(kind))
                    if (!query.isEmpty() && topic.get("title").contains(query))
                        items.append("<item>").append(element("id", topic.get("id"))).append(element("title", topic.get("title")))
                                .append(element("icon", root() + "api/pro/v3/get/image/" + topic.get("id"))).append("</item>");
            xml(exchange, 200, "<items><status>ok</status>" + items + "</items>");
        } else if (path.equals("get/special_news") || path.equals("get/special_news_archive")) {
            special(exchange, path.endsWith("archive"));
        } else if (path.equals("browse/categories")) {
            StringBuilder categories = new StringBuilder();
            for (Row category : rows("browse"))
                categories.append("<category>").append(element("id", category.get("id"))).append(element("title", category.get("title"))).append("</category>");
            xml(exchange, 200, "<categories><status>ok</status>" + categories + "</categories>");
        } else if (path.equals("best_users/categories")) {
            StringBuilder result = new StringBuilder();
            for (Row category : rows("category"))
                result.append(result.length() == 0 ? "" : ",").append("{\"category\":").append(json(category.get("id")))
                        .append(",\"slug\":").append(json(category.get("id"))).append(",\"title\":").append(json(category.get("title"))).append("}");
            json(exchange, 200, "\"result\":[" + result + "]");
        } else if (path.startsWith("best_users/")) {
            bestUsers(exchange, path.substring("best_users/".length()));
        } else if (path.startsWith("get/products/") || path.equals("get/most/donated") || path.startsWith("purchase/")) {
            purchases(exchange, path, params);
        } else if (path.startsWith("admin/")) {
            admin(exchange, path.split("/"), params);
        } else if (path.matches("(get|set)/poll/[^/]+") && find(path.split("/")[2], "poll") != null) {
            poll(exchange, find(path.split("/")[2], "poll"), path.startsWith("set/"), params);
        } else if (path.matches("play/audio/[^/]+/\\d+") && find(path.split("/")[2], "news") != null) {
            send(exchange, 200, "audio/wav", audio(path.split("/")[2]));
        } else if (path.matches("get/news_count/\\d+")) {
            // how many published news came after the given time (seconds)
            int count = 0;
            for (Row news : rows("news"))
                if (published(news) && Long.parseLong(news.get("time")) > Long.parseLong(path.substring("get/news_count/".length())))
                    count++;
            json(exchange, 200, "\"status\":\"ok\",\"count\":" + count);
        } else if (path.equals("report/crash")) {
            // a crash report, kept when it holds a stack trace; the app reads the plain reply "true"
            boolean kept = !params.getOrDefault("stacktrace", "").isEmpty();
            if (kept)
                synchronized (this) {
                    crashReports.add(new HashMap<String, String>(params));
                }
            send(exchange, 200, "text/plain", String.valueOf(kept).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("get/widget/")) {
            StringBuilder rows = new StringBuilder();
            for (Row row : rows("widget"))
                if (row.get("kind").equals(path.substring("get/widget/".length())))
                    rows.append("<row>").append(element("name", row.get("name"))).append(element("value", row.get("value"))).append("</row>");
            if (rows.length() == 0)
                xml(exchange, 404, "<widget><status>error</status><message>no such widget</message></widget>");
            else
                xml(exchange, 200, "<widget><status>ok</status>" + rows + "</widget>");
        } else {
            json(exchange, 404, "\"status\":\"error\",\"message\":" + json("unknown request " + path));
        }
    }

    /** The older API. Replies are XML documents. */
    private void handleXml(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.equals("register")) {
            register(exchange, params, false);
        } else if (path.startsWith("get/image/")) {
            image(exchange, path.substring("get/image/".length()));
        } else if (path.isEmpty() && "detail".equals(params.get("page")) && find(params.get("id"), "news") != null
                && published(find(params.get("id"), "news"))) {
            // the default endpoint, request chosen by the form field "page": a news with its body and
            // pictures (a photo news, newsType image, has its source's picture too)
            Row news = find(params.get("id"), "news");
            Row source = find(news.get("source"), "source");
            xml(exchange, 200, "<items><item>" + element("id", news.get("id")) + element("title", news.get("title"))
                    + element("time", news.get("time")) + element("taxonomyName", source.get("title"))
                    + element("body", "<p>" + news.get("body") + "</p>")
                    + element("image", root() + "api/pro/v3/get/image/" + news.get("category"))
                    + ("image".equals(news.get("newsType")) ? element("image", root() + "api/pro/v3/get/image/" + news.get("source")) : "")
                    + "</item></items>");
        } else if (path.isEmpty() && "user".equals(params.get("page")) && params.getOrDefault("id", "").matches("login|register")) {
            // the older login and register, answered as the newer ones (JSON); the login's token
            // is set as a session cookie too
            user(exchange, params.get("id"), params);
        } else if (path.isEmpty() && "user".equals(params.get("page")) && "flags_id".equals(params.get("id"))
                || path.matches("flag|unflag|flags")) {
            // a logged-in user's flags (type 1 bookmarks, 2 read later): flags_id lists their news
            // ids, comma-separated; flag and unflag set or clear one (nid), flags sets several (nids)
            Row user = loggedIn(params);
            if (user == null) {
                send(exchange, 403, "text/plain", "login required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Set<String> userFlags;
            synchronized (this) {
                userFlags = flags.computeIfAbsent(user.get("id") + ":" + params.getOrDefault("type", ""), key -> new LinkedHashSet<String>());
                if (path.equals("flag"))
                    userFlags.add(params.getOrDefault("nid", ""));
                else if (path.equals("unflag"))
                    userFlags.remove(params.getOrDefault("nid", ""));
                else if (path.equals("flags"))
                    userFlags.addAll(Arrays.asList(params.getOrDefault("nids", "").split(",")));
            }
            send(exchange, 200, "text/plain", (path.isEmpty() ? String.join(",", userFlags) : "ok").getBytes(StandardCharsets.UTF_8));
        } else if (path.isEmpty() && "user".equals(params.get("page")) && "save_sources".equals(params.get("id"))) {
            // the sources a logged-in user chose (sources, comma-separated)
            Row user = loggedIn(params);
            if (user == null) {
                send(exchange, 403, "text/plain", "login required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                sources.put(user.get("id"), Arrays.asList(params.getOrDefault("sources", "").split(",\\s*")));
            }
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("get/list/nids")) {
            // the given news (nids) in the older list form
            StringBuilder items = new StringBuilder();
            for (String id : params.getOrDefault("nids", "").split(",")) {
                Row row = find(id, "news");
                if (row != null && published(row))
                    items.append("<item>").append(element("id", row.get("id"))).append(element("title", row.get("title")))
                            .append(element("time", row.get("time"))).append(element("taxonomyName", find(row.get("source"), "source").get("title")))
                            .append(element("newsType", row.fields.getOrDefault("newsType", ""))).append("</item>");
            }
            xml(exchange, 200, "<items>" + items + "</items>");
        } else if (path.isEmpty() && "version".equals(params.get("page"))) {
            // the newest version; an upgrade is forced while the client is older than min_version
            int client = Integer.parseInt(params.getOrDefault("version_code", "0"));
            xml(exchange, 200, "<version>" + element("versionCode", option("latest_version"))
                    + element("versionName", option("latest_version_name")) + element("title", "نسخه " + option("latest_version_name"))
                    + element("message", option("latest_version_message"))
                    + element("forceToUpgrade", String.valueOf(client < Integer.parseInt(option("min_version"))))
                    + element("directDownload", "false") + element("downloadUrl", "") + element("cafeBazaar", "true")
                    + element("googlePlay", "true") + element("seeMore", "") + "</version>");
        } else if (path.isEmpty() && "list".equals(params.get("page")) && params.getOrDefault("id", "").matches("__def__(category|province|special|source|dashboard)")) {
            // the stored topic lists; the default dashboard is the special lists
            String kind = params.get("id").substring("__def__".length());
            StringBuilder items = new StringBuilder();
            for (Row topic : rows(kind.equals("dashboard") ? "special" : kind))
                items.append("<item>").append(element("id", topic.get("id"))).append(element("title", topic.get("title")))
                        .append(element("icon", root() + "api/pro/v3/get/image/" + topic.get("id"))).append("</item>");
            xml(exchange, 200, "<items>" + items + "</items>");
        } else if (path.isEmpty() && "list".equals(params.get("page")) && ("18990".equals(params.get("id"))
                || find(params.getOrDefault("id", ""), "category", "province", "special", "source", "candidate") != null)) {
            // a topic's news for the older lists, or the messages (list 18990), newest first, PAGE_SIZE
            // at a time (with the page's title and time for the older list screens), a topic's first
            // page with the ads after its third news: type=loadMore
            // gives those older than last_time, type=loadNew those newer than first_time
            Row term = find(params.get("id"), "category", "province", "special", "source", "candidate");
            List<Row> news = term == null ? rows("message") : termNews(term);
            news.sort((a, b) -> Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time"))));
            StringBuilder items = new StringBuilder();
            int count = 0;
            for (Row row : news) {
                long time = Long.parseLong(row.get("time"));
                String type = params.getOrDefault("type", "");
                if (count < PAGE_SIZE && (!type.equals("loadMore") || time < Long.parseLong(params.get("last_time")))
                        && (!type.equals("loadNew") || time > Long.parseLong(params.get("first_time")))) {
                    items.append("<item>").append(element("id", row.get("id"))).append(element("title", row.get("title")))
                            .append(element("time", row.get("time"))).append(element("body", row.get("body")));
                    if (term != null)
                        items.append(element("taxonomyName", find(row.get("source"), "source").get("title")))
                                .append(element("icon", root() + "api/pro/v3/get/image/" + row.get("category")))
                                .append(element("newsType", row.fields.getOrDefault("newsType", "")));
                    items.append("</item>");
                    count++;
                    if (count == 3 && term != null && (type.isEmpty() || type.equals("loadList")))
                        for (Row ad : rows("ad"))
                            items.append("<item>").append(element("type", "ads")).append(element("id", ad.get("id")))
                                    .append(element("title", ad.get("title"))).append(element("description", ad.get("description")))
                                    .append(element("site", ad.get("site"))).append(element("tel", ad.get("tel")))
                                    .append(element("link", ad.get("link"))).append("</item>");
                }
            }
            String title = term == null ? "پیام ها" : term.fields.getOrDefault("title", term.get("firstName") + " " + term.get("lastName"));
            xml(exchange, 200, "<items>" + element("title", title) + element("pageTitle", title)
                    + element("pageCreated", String.valueOf(System.currentTimeMillis() / 1000)) + items + "</items>");
        } else if (path.equals("get/election/list")) {
            // the election page: its state, banner and message, then the candidates
            Row election = rows("election").get(0);
            StringBuilder items = new StringBuilder();
            for (Row candidate : rows("candidate"))
                items.append("<item>").append(element("id", candidate.get("id"))).append(element("firstName", candidate.get("firstName")))
                        .append(element("lastName", candidate.get("lastName"))).append(element("image", root() + "api/pro/v3/get/image/" + candidate.get("id")))
                        .append(element("description", candidate.get("description"))).append(element("winner", candidate.get("winner"))).append("</item>");
            xml(exchange, 200, "<election><info>" + element("state", election.get("state")) + element("image", root() + "api/pro/v3/get/image/" + election.get("id"))
                    + element("message", election.get("message")) + "</info>" + items + "</election>");
        } else if (path.isEmpty() && "search".equals(params.get("page")) && "suggestion".equals(params.get("id"))) {
            // the topics whose title holds the query, with the count of their news; an id opens a page=list
            String query = params.getOrDefault("search_query", "").trim();
            StringBuilder items = new StringBuilder();
            for (String kind : new String[] {"category", "province", "special", "source"})
                for (Row topic : rows(kind))
                    if (query.length() >= 2 && topic.get("title").contains(query))
                        items.append("<item>").append(element("id", topic.get("id"))).append(element("title", topic.get("title")))
                                .append(element("count", String.valueOf(termNews(topic).size()))).append("</item>");
            xml(exchange, 200, "<items>" + items + "</items>");
        } else if (path.isEmpty() && "message".equals(params.get("page")) && "system".equals(params.get("id"))) {
            // the system messages newer than the client's last check
            StringBuilder items = new StringBuilder();
            for (Row message : rows("system_message"))
                if (Long.parseLong(message.get("time")) > Long.parseLong(params.getOrDefault("last_system_message_check", "0"))) {
                    items.append("<item>");
                    for (String field : new String[] {"time", "title", "text", "button", "action", "url"})
                        items.append(element(field, message.fields.getOrDefault(field, "")));
                    items.append("</item>");
                }
            xml(exchange, 200, "<items>" + items + "</items>");
        } else if (path.equals("post/form/contact")) {
            contact(exchange, params);
        } else {
            xml(exchange, 404, "<result><status>error</status><message>unknown request</message></result>");
        }
    }

    /**
     * A device registers with its uuid (fields uuid, again, and token when logged in); the count of
     * its registrations is kept. Both clients (data.ApiClient, utilities.Api) take any 2xx reply as
     * done and set the pref "registered"; the reply is {"status":"ok","registrations":n} or
     * <result><status>ok</status></result>.
     */
    private void register(HttpExchange exchange, Map<String, String> params, boolean jsonReply) throws IOException {
        String uuid = params.get("uuid");
        int count;
        synchronized (this) {
            count = uuid == null || uuid.isEmpty() ? 0 : registrations(uuid) + 1;
            if (count > 0)
                devices.put(uuid, count);
        }
        int status = count > 0 ? 200 : 400;
        if (jsonReply)
            json(exchange, status, count > 0 ? "\"status\":\"ok\",\"registrations\":" + count
                    : "\"status\":\"error\",\"message\":\"uuid missing\"");
        else
            xml(exchange, status, "<result><status>" + (count > 0 ? "ok" : "error") + "</status></result>");
    }

    static String hash(String salt, String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Row userByEmail(String email) {
        for (Row user : rows("user"))
            if (user.get("email").equalsIgnoreCase(email))
                return user;
        return null;
    }

    /** The user a request's token names, or null. */
    synchronized Row loggedIn(Map<String, String> params) {
        String id = tokens.get(params.getOrDefault("token", ""));
        return id == null ? null : find(id, "user");
    }

    private synchronized String login(HttpExchange exchange, Row user) {
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, user.get("id"));
        exchange.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/");
        return token;
    }

    /** The older client's flags: "user id:type" -> news ids. */
    private final Map<String, Set<String>> flags = new HashMap<String, Set<String>>();

    /** The sources each user chose in the older screens: user id -> source ids. */
    private final Map<String, List<String>> sources = new HashMap<String, List<String>>();

    public synchronized List<String> sources(String userId) {
        return sources.get(userId);
    }

    /** A user's flags of a type (1 bookmarks, 2 read later), as the server keeps them. */
    public synchronized Set<String> flags(String userId, int type) {
        return new LinkedHashSet<String>(flags.getOrDefault(userId + ":" + type, new LinkedHashSet<String>()));
    }

    /** Avatars users uploaded: user id -> picture bytes. */
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();

    private synchronized String avatarUrl(String userId) {
        return avatars.containsKey(userId) ? root() + "api/v5/get/avatar/" + userId : "";
    }

    public synchronized byte[] avatar(String userId) {
        return avatars.get(userId);
    }

    /** The city a user set, as "id name", or null. */
    public synchronized String city(String userId) {
        Row user = find(userId, "user");
        return user.get("city_id") == null ? null : user.get("city_id") + " " + user.get("city_name");
    }

    /** Messages sent through the contact form. */
    private final List<Map<String, String>> contactMessages = new ArrayList<Map<String, String>>();

    public synchronized List<Map<String, String>> contactMessages() {
        return new ArrayList<Map<String, String>>(contactMessages);
    }

    /** A message to the app's team (post/contact/form, and post/form/contact of the older API): name, email and message are needed. */
    private void contact(HttpExchange exchange, Map<String, String> params) throws IOException {
        boolean complete = !params.getOrDefault("name", "").isEmpty() && !params.getOrDefault("email", "").isEmpty()
                && !params.getOrDefault("message", "").isEmpty();
        if (complete)
            synchronized (this) {
                contactMessages.add(new HashMap<String, String>(params));
            }
        xml(exchange, complete ? 200 : 400, "<result><status>" + (complete ? "ok" : "error") + "</status></result>");
    }

    public synchronized List<String> resetRequests() {
        return new ArrayList<String>(resets);
    }

    /**
     * The account: user/register (name, email, mobile, password, city_name, city_id), user/login
     * (email, password) and user/forget_password (email). Replies are JSON with "status" "success"
     * or "error" and a "message"; a failed field is named by "element"; register and login give
     * "uid" and "token", login the "name" too. Passwords are kept as salted SHA-256 hashes.
     */
    private void user(HttpExchange exchange, String action, Map<String, String> params) throws IOException {
        String email = params.getOrDefault("email", "").trim();
        String password = params.getOrDefault("password", "");
        if (action.equals("register")) {
            String name = params.getOrDefault("name", "").trim();
            if (name.isEmpty() || password.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                json(exchange, 200, "\"status\":\"error\",\"element\":" + json(name.isEmpty() ? "name" : password.isEmpty() ? "password" : "email")
                        + ",\"message\":" + json(name.isEmpty() ? "نام الزامی است." : password.isEmpty() ? "کلمه عبور الزامی است." : "ایمیل وارد شده نامعتبر است."));
                return;
            }
            Row user;
            synchronized (this) {
                if (userByEmail(email) != null) {
                    json(exchange, 200, "\"status\":\"error\",\"element\":\"email\",\"message\":" + json("این ایمیل پیش از این ثبت شده است."));
                    return;
                }
                user = new Row("user");
                user.fields.put("id", String.valueOf(rows("user").size() + 1));
                user.fields.put("name", name);
                user.fields.put("email", email);
                user.fields.put("mobile", params.getOrDefault("mobile", ""));
                user.fields.put("salt", java.util.UUID.randomUUID().toString().substring(0, 8));
                user.fields.put("hash", hash(user.get("salt"), password));
                rows.add(user);
            }
            json(exchange, 200, "\"status\":\"success\",\"message\":" + json("ثبت نام انجام شد.") + ",\"uid\":" + user.get("id")
                    + ",\"token\":" + json(login(exchange, user)));
        } else if (action.equals("login")) {
            Row user = userByEmail(email);
            if (user == null || !user.get("hash").equals(hash(user.get("salt"), password)))
                json(exchange, 200, "\"status\":\"error\",\"message\":" + json("ایمیل یا کلمه عبور نادرست است."));
            else
                json(exchange, 200, "\"status\":\"success\",\"message\":" + json("خوش آمدید " + user.get("name")) + ",\"uid\":" + user.get("id")
                        + ",\"token\":" + json(login(exchange, user)) + ",\"name\":" + json(user.get("name")));
        } else if (action.equals("account") || action.startsWith("set/") || action.equals("change_password") || action.equals("upload/avatar")) {
            account(exchange, action, params);
        } else if (action.equals("forget_password")) {
            if (userByEmail(email) == null) {
                json(exchange, 200, "\"status\":\"error\",\"message\":" + json("کاربری با این ایمیل نیست."));
                return;
            }
            synchronized (this) {
                resets.add(email);
            }
            json(exchange, 200, "\"status\":\"success\",\"message\":" + json("لینک تغییر کلمه عبور به " + email + " فرستاده شد."));
        } else {
            json(exchange, 404, "\"status\":\"error\",\"message\":" + json("unknown request user/" + action));
        }
    }

    /**
     * The social state of a news: like and dislike counts, whether the token's user likes or
     * dislikes it, the comment count, the commenting mode an editor set (open, read or closed)
     * and comment_limit comments ("all", or a number) in the order sort asks for: newest first,
     * or "loved", the most answered first.
     */
    private synchronized void social(HttpExchange exchange, Row news, Map<String, String> params) throws IOException {
        String id = news.get("id");
        Row user = loggedIn(params);
        String userId = user == null ? "" : user.get("id");
        List<Row> comments = new ArrayList<Row>();
        for (Row comment : rows("comment"))
            if (comment.get("news").equals(id))
                comments.add(comment);
        String mode = commentModes.getOrDefault(id, "comment_read_write");
        StringBuilder reply = new StringBuilder("<social><status>ok</status>")
                .append(element("like_count", String.valueOf(likes.getOrDefault(id, new java.util.HashSet<String>()).size())))
                .append(element("dislike_count", String.valueOf(dislikes.getOrDefault(id, new java.util.HashSet<String>()).size())))
                .append(element("liked", String.valueOf(likes.getOrDefault(id, new java.util.HashSet<String>()).contains(userId))))
                .append(element("disliked", String.valueOf(dislikes.getOrDefault(id, new java.util.HashSet<String>()).contains(userId))))
                .append(element("commentCount", String.valueOf(comments.size())))
                .append(element("commenting", mode.equals("comment_disable") ? "closed" : mode.equals("comment_read") ? "read" : "open"));
        if ("loved".equals(params.get("sort")))
            comments.sort((a, b) -> answers(b) - answers(a));
        else
            comments.sort((a, b) -> Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time"))));
        String limit = params.getOrDefault("comment_limit", "all");
        for (Row comment : comments.subList(0, limit.equals("all") ? comments.size() : Math.min(comments.size(), Integer.parseInt(limit))))
            reply.append("<comment>").append(element("id", comment.get("id"))).append(element("user_id", comment.get("user")))
                    .append(element("user_name", find(comment.get("user"), "user").get("name")))
                    .append(element("time", comment.get("time"))).append(element("message", comment.get("message"))).append("</comment>");
        xml(exchange, 200, reply.append("</social>").toString());
    }

    private int answers(Row comment) {
        int count = 0;
        for (Row other : rows("comment"))
            if (other.get("reply_to").equals(comment.get("id")))
                count++;
        return count;
    }

    /** post/like, unlike, dislike or undislike of a news by the token's user; a like ends a dislike and back. */
    private synchronized void vote(HttpExchange exchange, String action, String id, Map<String, String> params) throws IOException {
        Row user = loggedIn(params);
        if (user == null) {
            xml(exchange, 401, "<result><status>error</status>" + element("message", "ابتدا وارد شوید.") + "</result>");
            return;
        }
        java.util.Set<String> liked = likes.computeIfAbsent(id, key -> new java.util.HashSet<String>());
        java.util.Set<String> disliked = dislikes.computeIfAbsent(id, key -> new java.util.HashSet<String>());
        if (action.equals("like") || action.equals("dislike")) {
            (action.equals("like") ? liked : disliked).add(user.get("id"));
            (action.equals("like") ? disliked : liked).remove(user.get("id"));
        } else {
            (action.equals("unlike") ? liked : disliked).remove(user.get("id"));
        }
        xml(exchange, 200, "<result><status>ok</status></result>");
    }

    public synchronized int likes(String newsId) {
        return likes.getOrDefault(newsId, new java.util.HashSet<String>()).size();
    }

    public synchronized int dislikes(String newsId) {
        return dislikes.getOrDefault(newsId, new java.util.HashSet<String>()).size();
    }

    /**
     * post/comment/&lt;news&gt;/&lt;reply_to&gt; with the message of the token's user. The reply is
     * the text "true", or "message::" and why it was refused: no user, commenting not open, or an
     * empty message.
     */
    private synchronized void comment(HttpExchange exchange, String id, String replyTo, Map<String, String> params) throws IOException {
        Row user = loggedIn(params);
        String mode = commentModes.getOrDefault(id, "comment_read_write");
        String message = params.getOrDefault("message", "").trim();
        String refusal = user == null ? "برای نوشتن نظر ابتدا وارد شوید." : !mode.equals("comment_read_write")
                ? "نظرات این خبر بسته است." : message.isEmpty() ? "متن نظر خالی است." : null;
        if (refusal == null) {
            Row comment = new Row("comment");
            comment.fields.put("id", String.valueOf(rows("comment").size() + 1));
            comment.fields.put("news", id);
            comment.fields.put("user", user.get("id"));
            comment.fields.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            comment.fields.put("reply_to", replyTo);
            comment.fields.put("message", message);
            rows.add(comment);
        }
        send(exchange, 200, "text/plain; charset=utf-8", (refusal == null ? "true" : "message::" + refusal).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The logged-in user's own account (by token): user/account (JSON profile), user/set/name,
     * mobile and gender (value; XML result), user/set/email (JSON; the user must log in again),
     * user/change_password (old_password, new_password; JSON) and user/upload/avatar (a multipart
     * "file"; the text "success").
     */
    private synchronized void account(HttpExchange exchange, String action, Map<String, String> params) throws IOException {
        Row user = loggedIn(params);
        if (user == null) {
            json(exchange, action.startsWith("set/") || action.equals("upload/avatar") ? 401 : 200,
                    "\"status\":\"error\",\"message\":" + json("ابتدا وارد شوید."));
            return;
        }
        String value = params.getOrDefault("value", "").trim();
        if (action.equals("account")) {
            int comments = 0;
            java.util.Set<String> news = new java.util.HashSet<String>();
            for (Row comment : rows("comment"))
                if (comment.get("user").equals(user.get("id"))) {
                    comments++;
                    news.add(comment.get("news"));
                }
            json(exchange, 200, "\"status\":\"success\",\"uid\":" + json(user.get("id")) + ",\"email_verfied\":\"no\",\"email\":"
                    + json(user.get("email")) + ",\"name\":" + json(user.get("name")) + ",\"mobile\":"
                    + json(user.get("mobile").isEmpty() ? " - " : user.get("mobile")) + ",\"gender\":"
                    + json(user.fields.getOrDefault("gender", " - ")) + ",\"news_count_android\":" + json(String.valueOf(news.size()))
                    + ",\"points\":" + json(String.valueOf(comments)));
        } else if (action.equals("set/email")) {
            if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || (userByEmail(value) != null && userByEmail(value) != user)) {
                json(exchange, 200, "\"status\":\"error\",\"message\":" + json(userByEmail(value) != null
                        ? "این ایمیل پیش از این ثبت شده است." : "ایمیل وارد شده نامعتبر است."));
                return;
            }
            user.fields.put("email", value);
            tokens.values().removeIf(user.get("id")::equals);
            json(exchange, 200, "\"status\":\"success\",\"message\":" + json("ایمیل تغییر کرد؛ دوباره وارد شوید."));
        } else if (action.equals("set/city")) {
            user.fields.put("city_name", params.getOrDefault("city_name", ""));
            user.fields.put("city_id", params.getOrDefault("city_id", ""));
            xml(exchange, 200, "<result><status>ok</status></result>");
        } else if (action.startsWith("set/") && java.util.Arrays.asList("name", "mobile", "gender").contains(action.substring(4))) {
            user.fields.put(action.substring(4), value);
            xml(exchange, 200, "<result><status>ok</status></result>");
        } else if (action.equals("change_password")) {
            if (!user.get("hash").equals(hash(user.get("salt"), params.getOrDefault("old_password", "")))
                    || params.getOrDefault("new_password", "").isEmpty()) {
                json(exchange, 200, "\"status\":\"error\",\"message\":" + json("کلمه عبور فعلی نادرست است."));
                return;
            }
            user.fields.put("hash", hash(user.get("salt"), params.get("new_password")));
            json(exchange, 200, "\"status\":\"success\",\"message\":" + json("کلمه عبور تغییر کرد."));
        } else if (action.equals("upload/avatar") && params.containsKey("file")) {
            avatars.put(user.get("id"), params.get("file").getBytes(StandardCharsets.ISO_8859_1));
            send(exchange, 200, "text/plain; charset=utf-8", "success".getBytes(StandardCharsets.UTF_8));
        } else {
            json(exchange, 404, "\"status\":\"error\",\"message\":" + json("unknown request user/" + action));
        }
    }

    /**
     * The special news: those the seed features or an editor recommended or marked breaking,
     * newest first; the 5 newest, or in the archive all of them.
     */
    private synchronized void special(HttpExchange exchange, boolean archive) throws IOException {
        List<Row> special = new ArrayList<Row>();
        for (Row news : rows("news")) {
            List<String> done = edits.getOrDefault(news.get("id"), new ArrayList<String>());
            boolean featured = false;
            for (Row row : rows("featured"))
                featured |= row.get("id").equals(news.get("id"));
            if (published(news) && (featured || done.contains("recommend") || done.contains("breaking")))
                special.add(news);
        }
        special.sort((a, b) -> Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time"))));
        StringBuilder reply = new StringBuilder("<special><status>ok</status>");
        for (Row news : special.subList(0, archive ? special.size() : Math.min(5, special.size())))
            reply.append("<news>").append(element("id", news.get("id"))).append(element("type", "text"))
                    .append(element("title", news.get("title"))).append(element("image", root() + "api/pro/v3/get/image/" + news.get("category")))
                    .append(element("source", find(news.get("source"), "source").get("title")))
                    .append(element("date", java.time.LocalDateTime.ofEpochSecond(Long.parseLong(news.get("time")), 0, java.time.ZoneOffset.UTC)
                            .format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")))).append("</news>");
        xml(exchange, 200, reply.append("</special>").toString());
    }

    /** The users of a category, ranked by their comments on its news: {"result": [{"name", "points"}]}. */
    private synchronized void bestUsers(HttpExchange exchange, String category) throws IOException {
        Map<String, Integer> points = new HashMap<String, Integer>();
        for (Row comment : rows("comment")) {
            Row news = find(comment.get("news"), "news");
            if (news != null && news.get("category").equals(category))
                points.merge(comment.get("user"), 1, Integer::sum);
        }
        List<String> users = new ArrayList<String>(points.keySet());
        users.sort((a, b) -> points.get(b) - points.get(a));
        StringBuilder result = new StringBuilder();
        for (String user : users)
            result.append(result.length() == 0 ? "" : ",").append("{\"name\":").append(json(find(user, "user").get("name")))
                    .append(",\"points\":").append(points.get(user)).append("}");
        json(exchange, 200, "\"result\":[" + result + "]");
    }

    /** Orders the server verified, and those it completed (each once): order id -> sku. */
    private final Map<String, String> verified = new HashMap<String, String>();
    private final Map<String, String> completed = new LinkedHashMap<String, String>();
    /** Completed donations: donor name and product title. */
    private final List<String[]> donations = new ArrayList<String[]>();

    public synchronized Map<String, String> completedOrders() {
        return new LinkedHashMap<String, String>(completed);
    }

    public synchronized boolean isPremium(String userId) {
        return "true".equals(find(userId, "user").get("premium"));
    }

    /**
     * Store purchases. get/products/&lt;kind&gt; and get/most/donated list what the seed and the
     * completed donations hold. purchase/verify checks that the token is the store's for the
     * order id, sku, purchase time and payload it is sent (the SHA-256 hex of "order|sku|time|payload")
     * and that the product exists; purchase/complete takes a verified order once, and makes the
     * token's user premium for a premium product. Replies are JSON with "status" ok or error.
     */
    private synchronized void purchases(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.startsWith("get/products/")) {
            StringBuilder products = new StringBuilder();
            for (Row product : rows("product"))
                if (product.get("kind").equals(path.substring("get/products/".length())))
                    products.append(products.length() == 0 ? "" : ",").append("{\"sku\":").append(json(product.get("id")))
                            .append(",\"title\":").append(json(product.get("title"))).append(",\"price\":").append(json(product.get("price"))).append("}");
            json(exchange, 200, "\"status\":\"ok\",\"products\":[" + products + "]");
            return;
        }
        if (path.equals("get/most/donated")) {
            StringBuilder donors = new StringBuilder();
            for (String[] donation : donations)
                donors.append(donors.length() == 0 ? "" : ",").append("{\"name\":").append(json(donation[0]))
                        .append(",\"amount\":").append(json(donation[1])).append("}");
            json(exchange, 200, "\"status\":\"ok\",\"donors\":[" + donors + "]");
            return;
        }
        String order = params.getOrDefault("order_id", "");
        String sku = params.getOrDefault("sku", "");
        Row product = find(sku, "product");
        if (path.equals("purchase/verify")) {
            String token = hash("", order + "|" + sku + "|" + params.get("purchase_time") + "|" + params.get("payload"));
            if (product == null || params.getOrDefault("payload", "").isEmpty() || !token.equals(params.get("purchase_token"))) {
                json(exchange, 200, "\"status\":\"error\",\"message\":" + json("خرید تایید نشد."));
                return;
            }
            verified.put(order, sku);
            json(exchange, 200, "\"status\":\"ok\"");
        } else if (path.equals("purchase/complete") && sku.equals(verified.get(order)) && !completed.containsKey(order)) {
            completed.put(order, sku);
            Row user = loggedIn(params);
            if (product.get("kind").equals("premium_user") && user != null)
                user.fields.put("premium", "true");
            if (product.get("kind").equals("donation"))
                donations.add(new String[] {user == null ? "ناشناس" : user.get("name"), product.get("price")});
            json(exchange, 200, "\"status\":\"ok\",\"message\":" + json("خرید «" + product.get("title") + "» ثبت شد. سپاس‌گزاریم!"));
        } else {
            json(exchange, 200, "\"status\":\"error\",\"message\":" + json("این خرید تایید نشده یا پیش از این ثبت شده است."));
        }
    }

    private synchronized boolean published(Row news) {
        return !edits.getOrDefault(news.get("id"), new ArrayList<String>()).contains("unpublish");
    }

    /**
     * The editors' requests: admin/broadcast_news/&lt;id&gt; with type (unpublish, recommend,
     * breaking, comment_disable, comment_read, comment_read_write, notification, message),
     * send_to_all, title and message; admin/remove/&lt;id&gt; and admin/remove_exclude/&lt;id&gt;
     * for a tag. Each is kept with its id; unpublished news leave the lists and details, and the
     * comment mode goes to the news' social reply. The reply is
     * &lt;result&gt;&lt;status/&gt;&lt;message/&gt;&lt;/result&gt;.
     */
    private void admin(HttpExchange exchange, String[] parts, Map<String, String> params) throws IOException {
        String action = parts[1].equals("broadcast_news") ? params.getOrDefault("type", "") : parts[1];
        String id = parts.length > 2 ? parts[parts.length - 1] : "";
        if (action.isEmpty() || id.isEmpty() || (parts[1].equals("broadcast_news") && find(id, "news") == null)) {
            xml(exchange, 404, "<result><status>error</status>" + element("message", "درخواست نامعتبر است") + "</result>");
            return;
        }
        synchronized (this) {
            edits.computeIfAbsent(id, key -> new ArrayList<String>()).add(action);
            if (action.startsWith("comment_"))
                commentModes.put(id, action);
        }
        xml(exchange, 200, "<result><status>ok</status>" + element("message", "انجام شد: " + action + " " + id) + "</result>");
    }

    private synchronized String option(String name) {
        for (Row option : rows("option"))
            if (option.get("name").equals(name))
                return option.get("value");
        return "";
    }

    /** Sets one of the seed's options, as an operator would. */
    public synchronized void setOption(String name, String value) {
        for (Row option : rows("option"))
            if (option.get("name").equals(name))
                option.fields.put("value", value);
    }

    /** The crash reports the app sent, each its form fields. */
    private final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();

    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<Map<String, String>>(crashReports);
    }

    /** Who voted in a poll: poll id -> user id -> the order of the option chosen. */
    private final Map<String, Map<String, String>> pollVoters = new HashMap<String, Map<String, String>>();

    public synchronized int pollVotes(String poll, String order) {
        for (Row option : rows("poll_option"))
            if (option.get("poll").equals(poll) && option.get("order").equals(order))
                return Integer.parseInt(option.get("votes"));
        return -1;
    }

    /**
     * A poll with its tallies and the order the user chose (empty before a vote). set/poll counts
     * the vote "value", an option's order, and refuses a vote without one or a logged-in user's
     * second vote.
     */
    private synchronized void poll(HttpExchange exchange, Row poll, boolean vote, Map<String, String> params) throws IOException {
        Row user = loggedIn(params);
        Map<String, String> voters = pollVoters.computeIfAbsent(poll.get("id"), key -> new HashMap<String, String>());
        String userVote = user == null ? "" : voters.getOrDefault(user.get("id"), "");
        List<Row> options = new ArrayList<Row>();
        Row chosen = null;
        for (Row option : rows("poll_option"))
            if (option.get("poll").equals(poll.get("id"))) {
                options.add(option);
                if (option.get("order").equals(params.get("value")))
                    chosen = option;
            }
        if (vote) {
            String refusal = chosen == null ? "گزینه‌ای انتخاب نشده است" : !userVote.isEmpty() ? "شما پیش از این رای داده‌اید" : null;
            if (refusal != null) {
                xml(exchange, 200, "<poll><status>error</status>" + element("message", refusal) + "</poll>");
                return;
            }
            chosen.fields.put("votes", String.valueOf(Integer.parseInt(chosen.get("votes")) + 1));
            userVote = chosen.get("order");
            if (user != null)
                voters.put(user.get("id"), userVote);
        }
        int total = 0;
        for (Row option : options)
            total += Integer.parseInt(option.get("votes"));
        StringBuilder reply = new StringBuilder("<poll><status>ok</status>").append(element("description", poll.get("title")))
                .append(element("user_vote", userVote)).append(element("total_votes", String.valueOf(total)));
        for (Row option : options)
            reply.append("<option>").append(element("order", option.get("order"))).append(element("title", option.get("title")))
                    .append(element("percent", String.valueOf(total == 0 ? 0 : Integer.parseInt(option.get("votes")) * 100 / total)))
                    .append("</option>");
        xml(exchange, 200, reply + "</poll>");
    }

    /** A news read aloud: one second of 8-bit mono WAV, a tone whose pitch comes from the news id. */
    static byte[] audio(String id) {
        int rate = 8000;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
        double pitch = 200 + Math.abs(id.hashCode()) % 600;
        for (int i = 0; i < rate; i++)
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / rate)));
        return wav.array();
    }

    static final int PAGE_SIZE = 10;

    /**
     * A news list, newest first, PAGE_SIZE at a time; type=loadMore with last_time gives the news
     * older than that. Type "term": the news of a category, special list (all news) or source,
     * headed by the term (an &lt;item&gt;) and its sections: "all" and the sources of its news
     * (the categories, for a source), then its widget sections; section=&lt;id&gt; keeps that one's news. Type "poll": the
     * polls, each a news whose link opens it.
     */
    private void list(HttpExchange exchange, String type, String id, Map<String, String> params) throws IOException {
        List<Row> news = new ArrayList<Row>();
        StringBuilder head = new StringBuilder();
        if (type.equals("poll")) {
            news = rows("poll");
        } else if (type.equals("user") && find(id, "user") != null) {
            // a user's page: the user (an avatar once uploaded, no cover), then the news the user wrote comments on
            Row user = find(id, "user");
            head.append("<user>").append(element("id", id)).append(element("name", user.get("name")))
                    .append(element("avatar", avatarUrl(id))).append(element("cover", "")).append("</user>");
            for (Row comment : rows("comment")) {
                Row commented = find(comment.get("news"), "news");
                if (comment.get("user").equals(id) && published(commented) && !news.contains(commented))
                    news.add(commented);
            }
        } else {
            Row term = find(id, "category", "province", "special", "source");
            if (!type.equals("term") || term == null) {
                xml(exchange, 404, "<list><status>error</status><message>no such list</message></list>");
                return;
            }
            String field = term.kind.equals("source") ? "source" : "category";
            String other = field.equals("source") ? "category" : "source";
            String section = params.getOrDefault("section", "");
            List<String> sections = new ArrayList<String>();
            int total = 0, today = 0;
            for (Row row : termNews(term)) {
                total++;
                if (Long.parseLong(row.get("time")) > System.currentTimeMillis() / 1000 - 86400)
                    today++;
                if (!sections.contains(row.get(other)))
                    sections.add(row.get(other));
                if (section.isEmpty() || section.equals(row.get(other)))
                    news.add(row);
            }
            // a source shows its statistics and website (type 1), any other term its description (2)
            String image = root() + "api/pro/v3/get/image/" + id;
            head.append("<item>").append(element("id", id)).append(element("title", term.get("title")))
                    .append(element("icon", image)).append(element("cover", image))
                    .append(element("type", term.kind.equals("source") ? "1" : "2"))
                    .append(element("description", term.fields.getOrDefault("description", "")))
                    .append(element("total_count", String.valueOf(total))).append(element("today_count", String.valueOf(today)))
                    .append(element("website", term.fields.getOrDefault("website", ""))).append("</item>");
            head.append(section("", "همه", section));
            for (String other_id : sections)
                head.append(section(other_id, find(other_id, other).get("title"), section));
            for (Row widget : rows("widget_section"))
                if (widget.get("term").equals(id))
                    head.append(section(widget.get("id"), widget.get("title"), section));
        }
        news.sort((a, b) -> Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time"))));
        StringBuilder page = new StringBuilder();
        int count = 0;
        for (Row row : news)
            if (count < PAGE_SIZE && (!"loadMore".equals(params.get("type"))
                    || Long.parseLong(row.get("time")) < Long.parseLong(params.get("last_time")))) {
                page.append(news(row, false));
                count++;
            }
        xml(exchange, 200, "<list><status>ok</status>" + head + page + "</list>");
    }

    /** The published news of a term in seed order: all of them for a special list, else those of the category, source or candidate. */
    private List<Row> termNews(Row term) {
        String field = term.kind.equals("source") || term.kind.equals("candidate") ? term.kind : "category";
        List<Row> news = new ArrayList<Row>();
        for (Row row : rows("news"))
            if (published(row) && (term.kind.equals("special") || term.get("id").equals(row.get(field))))
                news.add(row);
        return news;
    }

    private static String section(String id, String title, String selected) {
        return "<section>" + element("id", id) + element("title", title)
                + element("selected", String.valueOf(id.equals(selected))) + "</section>";
    }

    /** A news of the seed as the newer lists and details send it; a poll's link opens the poll. */
    private String news(Row row, boolean withBody) {
        java.time.LocalDateTime time = java.time.LocalDateTime.ofEpochSecond(Long.parseLong(row.get("time")), 0, java.time.ZoneOffset.UTC);
        Row source = row.get("source") == null ? null : find(row.get("source"), "source");
        StringBuilder news = new StringBuilder("<news>").append(element("id", row.get("id"))).append(element("title", row.get("title")))
                .append(element("time", row.get("time")))
                .append(element("date_code", time.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmm"))))
                .append(element("formatted_date", time.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"))))
                .append(element("source", source == null ? "" : source.get("title")));
        if (row.kind.equals("poll"))
            news.append(element("type", "poll")).append(element("link", "dalvenor://poll?id=" + row.get("id")));
        else
            news.append(element("summary", row.get("body"))).append(element("image", root() + "api/pro/v3/get/image/" + row.get("category")));
        if (withBody)
            news.append(element("body", row.get("body")));
        return news.append("</news>").toString();
    }

    static String element(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    /** The picture of a topic, source, section or candidate, or the election banner: a placeholder in a colour of its own. */
    private void image(HttpExchange exchange, String id) throws IOException {
        if (find(id, "category", "province", "special", "source", "newspaper", "election", "candidate") == null) {
            send(exchange, 404, "text/plain", "no such item".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, 100, 100);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static String json(String text) {
        StringBuilder result = new StringBuilder("\"");
        for (char c : text.toCharArray())
            result.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return result.append('"').toString();
    }

    private static void json(HttpExchange exchange, int status, String members) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", ("{" + members + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void xml(HttpExchange exchange, int status, String document) throws IOException {
        send(exchange, status, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + document).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
