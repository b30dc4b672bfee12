package com.dalvenor.app.User;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvenor.app.model.UserInfo;

/** The logged-in user, kept in the preferences "user". */
public class UserSession {

    private final SharedPreferences preferences;

    public UserSession(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return preferences.contains("token");
    }

    public UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.setId(preferences.getInt("id", 0));
        user.setName(preferences.getString("name", ""));
        user.setToken(preferences.getString("token", null));
        return user;
    }
}
