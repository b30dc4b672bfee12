package com.dalvenor.app.User;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.model.UserInfo;
import com.dalvenor.app.utilities.Utilities;

/**
 * The logged-in user, in the state the older user.SessionManager keeps: the pref "loggedInUser"
 * of the app's preferences and the user's row of the table users. So a login on either side is a
 * login on both. The newer API's token is kept beside it, in the preferences "user".
 */
public class UserSession {

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences appPreferences;
    private final DatabaseHandler database;

    public UserSession(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        appPreferences = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
        database = new DatabaseHandler(context);
    }

    public void saveUser(UserInfo user) {
        preferences.edit().putString("token", user.getToken()).apply();
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", user.getName());
        values.put("email", user.getEmail() == null ? "" : user.getEmail());
        values.put("last_login", Utilities.time());
        if (db.update("users", values, "uid = ?", new String[] { String.valueOf(user.getUid()) }) == 0) {
            values.put("uid", user.getUid());
            db.insert("users", null, values);
        }
        db.close();
        appPreferences.edit().putInt("loggedInUser", user.getUid()).commit();
    }

    /** The newer API's token of a user logged in through the older login or register. */
    public void saveToken(String token) {
        preferences.edit().putString("token", token).apply();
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
        appPreferences.edit().remove("loggedInUser").commit();
    }

    public void setName(String name) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.update("users", values, "uid = ?", new String[] { String.valueOf(getUserId()) });
        db.close();
    }

    public int getUserId() {
        return appPreferences.getInt("loggedInUser", 0);
    }

    public boolean isLoggedIn() {
        return getUserId() != 0;
    }

    public UserInfo getUser() {
        UserInfo user = new UserInfo();
        user.setId(getUserId());
        user.setName("");
        user.setEmail("");
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name, email FROM users WHERE uid = ?", new String[] { String.valueOf(getUserId()) });
        if (cursor.moveToFirst()) {
            user.setName(cursor.getString(0));
            user.setEmail(cursor.getString(1));
        }
        cursor.close();
        db.close();
        user.setToken(preferences.getString("token", null));
        return user;
    }
}
