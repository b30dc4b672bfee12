package com.dalvenor.app.User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalvenor.app.model.UserInfo;

/** The logged-in user, kept in the preferences "user". */
public class UserSession {

    private final Context context;
    private final SharedPreferences preferences;

    public UserSession(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void saveUser(UserInfo user) {
        preferences.edit().putInt("id", user.getUid()).putString("name", user.getName())
                .putString("email", user.getEmail()).putString("token", user.getToken()).apply();
    }

    /** True when a user is logged in; otherwise opens the login screen. */
    public boolean checkLogin() {
        if (isLoggedIn())
            return true;
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    public void clearUser() {
        preferences.edit().clear().apply();
    }

    public void setName(String name) {
        preferences.edit().putString("name", name).apply();
    }

    public int getUserId() {
        return preferences.getInt("id", 0);
    }

    public boolean isLoggedIn() {
        return preferences.contains("token");
    }

    public UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.setId(preferences.getInt("id", 0));
        user.setName(preferences.getString("name", ""));
        user.setEmail(preferences.getString("email", ""));
        user.setToken(preferences.getString("token", null));
        return user;
    }
}
