package com.dalvenor.app.common;

import android.content.Context;

import com.dalvenor.app.Application.MainApplication;

import java.util.HashMap;

/**
 * Global flags of the app and the server it talks to.
 * The server root is the setting {@link #SERVER_KEY} in the prefs "dalvenor";
 * unset, each generation keeps the host its code names.
 */
public class AppConfig {
    public static final String PREFS = "dalvenor";
    public static final String SERVER_KEY = "server";

    public static HashMap<String, String> options = new HashMap<String, String>();
    public static boolean dashboardChanged;
    public static boolean isCafeBazaar;
    public static boolean cityChanged;

    private static String server(String defaultHost) {
        return MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(SERVER_KEY, defaultHost);
    }

    /** Base of the newer (JSON) requests, ending in "/". */
    public static String getBaseUrl() {
        return server("http://api.newsreader.example/") + "api/v5/";
    }

    /** Base of the older (XML) requests, ending in "/". */
    public static String getLegacyBaseUrl() {
        return server("http://news.example/") + "api/pro/v3/";
    }
}
