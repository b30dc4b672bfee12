package com.dalvenor.app.User;

import android.content.Context;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.common.AppConfig;

/** Where the user stands: before the intro is done, using the app as a guest, or logged in. */
public class UserStatus {
    public static final int NEW_USER = 0;
    public static final int GUEST = 1;
    public static final int REGISTERED = 2;

    private final Context context;

    public UserStatus(Context context) {
        this.context = context;
    }

    public int getStatus() {
        if (!context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).getBoolean("appStarted", false))
            return NEW_USER;
        return MainApplication.getUserSession().isLoggedIn() ? REGISTERED : GUEST;
    }
}
