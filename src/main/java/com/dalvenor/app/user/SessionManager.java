/*
 * Keeps the logged-in user's uid in shared preferences under loggedInUser and that user's details
 * in the users table of DatabaseHandler's SQLite database. A uid of 0, the preference default,
 * means nobody is logged in. The login screens call userIsCreated, then createUser if needed, then
 * setLoggedIn; logout removes the preference and clears the application's user session.
 */
package com.dalvenor.app.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.utilities.Utilities;

import java.util.HashMap;

public class SessionManager {
	SharedPreferences pref;
	Common common;
	DatabaseHandler databaseHandler;
	Context context;
    
    public SessionManager(Context context){
    	this.context = context;
    	common = new Common(context);
    	pref = common.getSharedPreferences();
    	databaseHandler = new DatabaseHandler(context);
    }

    /**
     * Check login method checks user login status.
     * If the user is not logged in it shows the login screen in the main screen and returns false,
     * otherwise it returns true.
     * */
    public boolean checkLogin(){
        // The cast below requires this manager to have been built with a MainActivity context
        // whenever checkLogin is called.
        boolean returnValue = true;
    	// Check login status
    	if(!this.isLoggedIn()){
            // Showing the login screen as the main screen's content
            ((MainActivity) context).switchContent(new LoginFragment(), "ورود");
            returnValue = false;
    	}
    	
    	return returnValue;
    	
    }

    public HashMap<String, String> getCurrentUser(){
    	// With nobody logged in this looks up uid 0, so the map is empty unless a users row has
    	// uid 0.
    	int uid = pref.getInt("loggedInUser", 0);
        return this.getUser(uid);
    }
    
    public void createUser(int uid, String email, String name) {
		// database handler.
		SQLiteDatabase db = databaseHandler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("email", email);
		values.put("name", name);
		values.put("last_login", Utilities.time());
		db.insert("users",null, values);

        ContentValues bookmarkValues = new ContentValues();
        bookmarkValues.put("uid", uid);
        // Bookmarks saved while logged out carry uid 0; they are handed to the newly created user,
        // so a later createUser finds none left to move.
        db.update("bookmarks",bookmarkValues,"uid = 0", null);

		// Closing database connection
		db.close();
	}

    public void updateCurrentUser(ContentValues values){
        updateUser(getUserID(), values);
    }
    
    /**
     * Update User
     * */
    public void updateUser(int uid, ContentValues values) {
        // database handler.
        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        // updateCurrentUser passes getUserID(), so with nobody logged in this targets uid 0.
        db.update("users", values, "uid = " + uid, null);

        // Closing database connection
        db.close();
    }
    
    public HashMap<String, String> getUser(int uid){
    	// database handler.
    	SQLiteDatabase db = databaseHandler.getReadableDatabase();
        
        // Select user query
        String selectQuery = "SELECT * FROM users WHERE uid = " + uid;
 
        // Values are read by column index, so the key each one gets depends on the users table's
        // column order: index 1 goes under uid, 2 under name, and so on up to last_sync at 5. If
        // no row matches, the map is returned empty.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Now build the user map
        HashMap<String, String> user = new HashMap<String, String>();
        
        // read the first row only
        if (cursor.moveToFirst()) {
            // Read data
        	user.put("uid", cursor.getString(1));
            user.put("name", cursor.getString(2));
            user.put("email", cursor.getString(3));
            user.put("last_login", cursor.getString(4));
            user.put("last_sync", cursor.getString(5));
        }
 
        // close db connection
        db.close();
        cursor.close();
        // return user
        return user;
    }
    
    public int readCount(){
    	return databaseHandler.readCount();
    }
    
    public void sync(){

    }
    
    public void logout(){
    	pref.edit().remove("loggedInUser").commit();
    	// the newer side's token goes with the login
    	MainApplication.getUserSession().clearUser();
    }
    
    public boolean userIsCreated(int uid){
    	// database handler.
        SQLiteDatabase db = databaseHandler.getReadableDatabase();
        
        // SELECT 1 only tests whether a row exists; the uid is passed as a bound argument.
        Cursor cursor = db.rawQuery("SELECT 1 FROM users WHERE uid = ?",
                new String[] {String.valueOf(uid)});
        
        boolean exists = false;
 
        if (cursor.moveToFirst()) {
            exists = true;
        }
        cursor.close();
        db.close();
 
        return exists;
    }
    
    public boolean isLoggedIn(){
        boolean returnValue = false;
        int uid = pref.getInt("loggedInUser", 0);
        if(uid != 0){
        	returnValue = true;
        }

        return returnValue; 
    }

    public int getUserID(){
        return pref.getInt("loggedInUser", 0);
    }
    
    public void setLoggedIn(int uid){
    	// commit() writes the uid before updateCurrentUser reads it back through getUserID(), so
    	// last_login is stamped on the new user's row, not the previous one.
    	pref.edit().putInt("loggedInUser", uid).commit();
		ContentValues values = new ContentValues();
		values.put("last_login", Utilities.time());
		updateCurrentUser(values);
    }
    
}
