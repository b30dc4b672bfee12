package com.dalvenor.app.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.User.UserSession;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.common.NewsParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Client of the old (XML) server: form posts to AppConfig.getLegacyBaseUrl() (the default
 * endpoint, where the fields page/id pick the request) or to a path below it, a synchronous
 * GET, device registration and the background checks started by Common.checkForAsyncOperation.
 */
public class Api {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final String[] VERSION_TAGS = { "versionCode", "versionName", "title", "message", "forceToUpgrade",
            "directDownload", "downloadUrl", "cafeBazaar", "googlePlay", "seeMore" };
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private final Context context;
    private final List<RequestHandle> requests = new ArrayList<RequestHandle>();

    public Api(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("dalvenor", Context.MODE_PRIVATE);
    }

    public String getAbsoluteUrl(String path) {
        return AppConfig.getLegacyBaseUrl() + path;
    }

    public void post(Map<String, String> params, AsyncHttpResponseHandler handler) {
        post(getAbsoluteUrl(""), params, handler);
    }

    /** A form post; a user logged in through the newer login sends its token too (the older login's session cookie names the user otherwise). */
    public void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams(params);
        UserSession session = MainApplication.getUserSession();
        String token = session.isLoggedIn() ? session.getUser().getToken() : null;
        if (token != null)
            requestParams.put("token", token);
        requests.add(client.post(url, requestParams, ApiClient.onMainThread(handler)));
    }

    /**
     * Drops the requests this Api started before its newest one. Callers call it from the
     * onStart of their newest request (which must go on) as well as when they close.
     */
    public void cancelRequests() {
        for (int i = 0; i < requests.size() - 1; i++) {
            requests.get(i).cancel(true);
        }
        if (requests.size() > 1) {
            requests.subList(0, requests.size() - 1).clear();
        }
    }

    /**
     * Synchronous request to the default endpoint with params as query string; null when it
     * fails. The reply is kept in the cache dir under pageCacheFileName(params), with its
     * time in pref "cache:&lt;name&gt;".
     */
    public String request(String method, Map<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    query.append(query.length() == 0 ? "?" : "&")
                            .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(getAbsoluteUrl("") + query).openConnection();
            connection.setRequestMethod(method.toUpperCase(Locale.US));
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            String content = Utilities.read(connection.getInputStream());
            String name = pageCacheFileName(params);
            Utilities.writeFile(new File(context.getCacheDir(), name), content);
            prefs().edit().putLong("cache:" + name, System.currentTimeMillis()).commit();
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cache file name of a request: from all params, or with pageAndIdOnly from "page" and "id"
     * alone (one name per item, e.g. a saved news detail).
     */
    public static String cacheFileName(Map<String, String> params, boolean pageAndIdOnly) {
        StringBuilder key = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!pageAndIdOnly || entry.getKey().equals("page") || entry.getKey().equals("id")) {
                key.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return Utilities.md5(key.toString()) + ".xml";
    }

    public static String pageCacheFileName(Map<String, String> params) {
        return cacheFileName(params, false);
    }

    // ---- registration and background checks ----

    /** The device id, the same that Common.getUUID keeps. */
    public String uuid() {
        String uuid = prefs().getString("uuid", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            prefs().edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /** Registers the device (fields uuid, again); sets pref "registered". */
    public void register(boolean again) {
        if (!again && prefs().getBoolean("registered", false)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", uuid());
        params.put("again", String.valueOf(again));
        post(getAbsoluteUrl("register"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                prefs().edit().putBoolean("registered", true).commit();
            }
        });
    }

    /** True when the time kept in pref key is more than interval ago. */
    private boolean due(String key, long interval) {
        return prefs().getLong(key, 0) + interval < System.currentTimeMillis();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> page(String page, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("id", id);
        return params;
    }

    /** Once a day: page=version; keeps the reply (latestVersionXML) and latestVersion, forceToUpgrade. */
    public void checkNewVersionIfNeeded() {
        if (!due("lastVersionCheck", DAY)) {
            return;
        }
        Map<String, String> params = page("version", "latest");
        params.put("version_code", String.valueOf(Utilities.getAppVersionCode(context)));
        post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (Utilities.isXML(content)) {
                    HashMap<String, String> version = versionXmlToArray(content);
                    prefs().edit().putString("latestVersionXML", content)
                            .putInt("latestVersion", (int) number(version.get("versionCode")))
                            .putBoolean("forceToUpgrade", version.get("forceToUpgrade").equals("true"))
                            .putLong("lastVersionCheck", System.currentTimeMillis()).commit();
                }
            }
        });
    }

    /** The version reply's tags (versionCode, versionName, title, message, ...); "" for missing ones. */
    public HashMap<String, String> versionXmlToArray(String xml) {
        HashMap<String, String> version = new HashMap<String, String>();
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(xml);
        for (String tag : VERSION_TAGS) {
            version.put(tag, doc == null ? "" : parser.getValue(doc.getDocumentElement(), tag));
        }
        return version;
    }

    /** Fills the new-version message (ids as in layout new_version) from versionXmlToArray. */
    public void prepareNewVersionUI(View view, HashMap<String, String> version) {
        String packageName = context.getPackageName();
        ((TextView) view.findViewById(R.id.new_version_message)).setText(Utilities.reshape(version.get("message")));
        if (!version.get("title").equals("")) {
            ((TextView) view.findViewById(R.id.title)).setText(Utilities.reshape(version.get("title")));
        }
        link(view.findViewById(R.id.direct_download), version.get("directDownload").equals("true"), version.get("downloadUrl"));
        link(view.findViewById(R.id.cafebazaar), version.get("cafeBazaar").equals("true"), "bazaar://details?id=" + packageName);
        link(view.findViewById(R.id.googleplay), version.get("googlePlay").equals("true"), "market://details?id=" + packageName);
        link(view.findViewById(R.id.changelog), !version.get("seeMore").equals(""), version.get("seeMore"));
    }

    private void link(View button, boolean shown, final String url) {
        if (!shown) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    /** Once a day: updateList. */
    public void updateListIfNeeded() {
        if (due("lastListUpdate", DAY)) {
            updateList();
        }
    }

    /** Fetches the lists __def__&lt;name&gt; and stores them as files dir/__def__&lt;name&gt;.xml (read by Utilities.readLocalXml). */
    public void updateList() {
        for (String name : new String[] { "category", "province", "special", "source", "dashboard" }) {
            final File file = new File(context.getFilesDir(), "__def__" + name + ".xml");
            post(page("list", "__def__" + name), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if (Utilities.isXML(content)) {
                        try {
                            Utilities.writeFile(file, content);
                            prefs().edit().putLong("lastListUpdate", System.currentTimeMillis()).commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Every 6 hours: page=message, id=system, asking for messages newer than pref
     * lastSystemMessageCheck; the first &lt;item&gt; (text, title, button, time, action, url)
     * opens the system message screen.
     */
    public void showMessageIfNeeded() {
        if (!due("lastSystemMessageRequest", 6 * HOUR)) {
            return;
        }
        final long lastCheck = prefs().getLong("lastSystemMessageCheck", 0);
        Map<String, String> params = page("message", "system");
        params.put("last_system_message_check", String.valueOf(lastCheck));
        post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                prefs().edit().putLong("lastSystemMessageRequest", System.currentTimeMillis()).commit();
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(content);
                Element item = doc == null ? null : (Element) doc.getElementsByTagName("item").item(0);
                if (item == null) {
                    return;
                }
                HashMap<String, String> message = new HashMap<String, String>();
                for (String tag : new String[] { "text", "title", "button", "time", "action", "url" }) {
                    message.put(tag, Utilities.reshape(parser.getValue(item, tag)));
                }
                if (number(message.get("time")) > lastCheck) {
                    Intent intent = new Intent().setClassName(context, "com.dalvenor.app.Activities.SystemMessageActivity");
                    intent.putExtra("message", message);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Every hour: loads the messages list (page=list, id=18990) and stores in pref
     * newMessagesCount how many items are newer than pref lastViewMessagesTime (seconds).
     */
    public void checkNewMessageIfNeeded() {
        if (!due("lastNewMessageCheck", HOUR)) {
            return;
        }
        post(page("list", "18990"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (Utilities.isXML(content)) {
                    long lastView = prefs().getLong("lastViewMessagesTime", 0);
                    int count = 0;
                    for (HashMap<String, String> item : NewsParser.newsListXmlToArray(content)) {
                        if (number(item.get("timestamp")) > lastView) {
                            count++;
                        }
                    }
                    prefs().edit().putInt("newMessagesCount", count)
                            .putLong("lastNewMessageCheck", System.currentTimeMillis()).commit();
                }
            }
        });
    }
}
