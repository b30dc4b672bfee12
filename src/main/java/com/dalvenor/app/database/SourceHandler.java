/*
 * Records which sources the current user has enabled, one row per source id and user id in the
 * "sources" table, and lists source ids from the "topics" table. isEnabled checks whether a row
 * exists, enableSource and disableSource add or remove single rows, and setAllSources replaces the
 * user's whole set. Each method opens and closes its own handle.
 */
package com.dalvenor.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvenor.app.user.SessionManager;

import java.util.ArrayList;

public class SourceHandler extends DatabaseHandler{

    SessionManager sessionManager;

    public SourceHandler(Context context){
        super(context);
        sessionManager = new SessionManager(context);
    }

    /**
     * True when a row exists for this source id and the current user.
     */
    public boolean isEnabled(String id) {

        boolean isEnabled = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT 1 FROM sources WHERE id = ? AND uid = ?", new String[]{id, String.valueOf(sessionManager.getUserID())});

        if (cursor.moveToFirst()) {
            isEnabled = true;
        }


        cursor.close();
        db.close();

        return isEnabled;

    }

    /**
     * Inserts without checking for an existing row, unlike setAllSources, which clears the user's
     * rows first.
     */
    public void enableSource(String id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("uid", sessionManager.getUserID());

        db.insert("sources", null, values);
        db.close();

    }

    /**
     * Removes every row for this id and user, including any repeats.
     */
    public void disableSource(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("sources", "id = ? AND uid = ?", new String[]{id, String.valueOf(sessionManager.getUserID())});
        db.close();
    }


    /**
     * Takes column index 2 of each row, so the result depends on the column order of the sources
     * table.
     */
    public ArrayList<String> getAllSources() {

        ArrayList<String> flags = new ArrayList<String>();

        final String selectQuery = "SELECT  * FROM sources WHERE uid = ?";

        // looping through all rows and adding to list

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sessionManager.getUserID())});

        if (cursor.moveToFirst()) {
            do {
                flags.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        return flags;
    }

    /**
     * Not filtered by user: returns column 1 of every topic whose type is 'source', oldest row
     * first.
     */
    public ArrayList<String> getTopicsID() {

        SQLiteDatabase db = getReadableDatabase();

        ArrayList<String> topicItems = new ArrayList<>();

        final String selectQuery = "SELECT * FROM topics WHERE type = 'source' ORDER BY _id ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                topicItems.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();

        return topicItems;
    }

    /**
     * Deletes all of the user's rows and inserts the given ids, skipping "HEADER" entries; e.g.
     * ["HEADER","a","b"] stores a and b, and an empty list leaves the user with no sources.
     */
    public void setAllSources(ArrayList<String> sources) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("sources", "uid = ?", new String[]{String.valueOf(sessionManager.getUserID())});

        for (String id : sources){

            if(!id.equals("HEADER")){

                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("uid", sessionManager.getUserID());

                db.insert("sources", null, values);

            }

        }

        db.close();

    }

}
