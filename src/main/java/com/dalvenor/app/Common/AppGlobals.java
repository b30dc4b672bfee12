package com.dalvenor.app.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvenor.app.common.AppConfig;

import java.util.HashSet;
import java.util.Set;

/** State the whole app shares: its context, set when the app starts, and the ids of push messages already handled. */
public class AppGlobals {
    public static Context context;

    public static final String MESSAGE_IDS = "message_ids";
    public static final String NOTIFICATION_IDS = "notification_ids";

    private final SharedPreferences preferences;

    public AppGlobals(Context context) {
        preferences = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
    }

    public boolean contains(String key, String id) {
        return preferences.getStringSet(key, new HashSet<String>()).contains(id);
    }

    public void add(String key, String id) {
        Set<String> ids = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
        ids.add(id);
        preferences.edit().putStringSet(key, ids).apply();
    }
}
