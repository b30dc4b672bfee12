package com.dalvenor.app.Activities;

import android.content.Context;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.common.AppConfig;

/** Remembers that the user bought the ads off (pref "ads_removed"). */
public class AdManager {

    public static void setRemoved(boolean removed) {
        MainApplication.getInstance().getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("ads_removed", removed).apply();
    }
}
