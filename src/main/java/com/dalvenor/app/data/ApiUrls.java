package com.dalvenor.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvenor.app.common.AppConfig;

/** The stored values that requests are built from, such as the time of the last app view. */
public class ApiUrls {

    private final SharedPreferences preferences;

    public ApiUrls(Context context) {
        preferences = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
