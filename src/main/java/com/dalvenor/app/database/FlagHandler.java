/*
 * Keeps the current user's flagged items in the local "bookmarks" table, with types 1 (bookmark)
 * and 2 (read later), and mirrors changes to the server through Api posts. add inserts a row with
 * sync 0 and sets sync to 1 once the "flag" post succeeds, while remove deletes the row first and
 * then posts "unflag". saveFlagsOnServer pushes a batch of nids and marks them synced, and
 * retrieveFlagsFromServer fetches item details for nids and inserts the missing rows as already
 * synced. Every row is scoped by the session's user id, and the query methods open and close their
 * own database handle.
 */
package com.dalvenor.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvenor.app.common.Common;
import com.dalvenor.app.common.NewsParser;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.user.SessionManager;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class FlagHandler extends DatabaseHandler{

    /**
     * Stored in the "type" column and passed to the server, so each item can be flagged once per
     * type per user.
     */
    public static final int BOOKMARK_FLAG = 1;
    public static final int READITLATER_FLAG = 2;

    /**
     * Shared across all instances and null until assigned elsewhere, so the badge methods check it
     * before use.
     */
    public static BadgeView readItLaterBadgeView;

    private Context context;
    private SessionManager sessionManager;
    private Common common;
    Api api;

    public FlagHandler(Context context){
        super(context);
        this.context = context;
        this.sessionManager = new SessionManager(context);
        this.common = new Common(context);
        this.api = new Api(context);
    }

    /**
     * Stores the flag locally and reports it to the server with the "flag" call.
     */

    public void add(final HashMap<String, String> item, final int type) {
        // Defaults to an unread row and to reporting the flag to the server.
        add(item, type, 0, true);
    }
    /**
     * Does nothing when the item is already flagged with this type for this user, so repeated
     * calls never add duplicate rows.
     */
    public void add(final HashMap<String, String> item, final int type, int read, boolean useApi) {

        if(!isFlaged(item.get("id"),type)){

            // One-element array so the anonymous handler can swap in a reopened handle.
            final SQLiteDatabase[] db = {this.getWritableDatabase()};

            ContentValues values = new ContentValues();

            values.put("nid", item.get("id"));
            values.put("uid", String.valueOf(sessionManager.getUserID()));
            values.put("title", item.get("title"));
            values.put("time", item.get("timestamp"));
            values.put("taxonomy_name", item.get("taxonomyName"));
            values.put("news_type", item.get("newsType"));
            values.put("type", type); // Type
            values.put("read", read);
            // Starts as unsynced and stays 0 until the server acknowledges the flag.
            values.put("sync", 0);

            // The returned row id lets the success callback update exactly this row.
            final long id = db[0].insert("bookmarks", null, values);

            if (useApi) {

                HashMap<String, String> params = new HashMap<>();
                params.put("nid", item.get("id"));
                params.put("type", String.valueOf(type));

                api.post(api.getAbsoluteUrl("flag"), params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        // Runs whether the post succeeds or fails, so the handle is released in
                        // both cases.
                        db[0].close();
                    }

                    @Override
                    public void onSuccess(String response) {
                        ContentValues values = new ContentValues();
                        values.put("sync", 1);

                        // The handle may already be closed by the time the response arrives, so a
                        // fresh writable one is taken before updating.
                        if(!db[0].isOpen())
                            db[0] = getWritableDatabase();

                        db[0].update("bookmarks", values, "_id = " + id, null);
                    }

                });

            } else {
                // Without a server call the row keeps sync 0 and the handle is released at once.
                db[0].close();
            }

        }

    }

    /**
     * The local row is deleted before the server is told, and the response is ignored, so local
     * state never waits on or depends on the server outcome.
     */
    public void remove(final String nid, final int type) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("bookmarks", "nid = ? AND type = ? AND uid = ?", new String[]{nid, String.valueOf(type), String.valueOf(sessionManager.getUserID())});
        db.close();

        HashMap<String, String> params = new HashMap<>();
        params.put("nid", nid);
        params.put("type", String.valueOf(type));
        api.post(api.getAbsoluteUrl("unflag"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {

            }
        });

    }

    /**
     * True when at least one row matches the nid, type and current user; any other user's flags
     * are ignored.
     */
    public boolean isFlaged(final String nid, final int type) {

        boolean isFlaged = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT 1 FROM bookmarks WHERE nid = ? AND type = ? AND uid = ?", new String[]{nid, String.valueOf(type), String.valueOf(sessionManager.getUserID())});

        if (cursor.moveToFirst()) {
            isFlaged = true;
        }

        cursor.close();
        db.close();

        return isFlaged;

    }

    /**
     * Same match as isFlaged, with the extra condition that read is 0.
     */
    public boolean isFlagedAndUnread(final String nid, final int type) {

        boolean isFlaged = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT 1 FROM bookmarks WHERE nid = ? AND type = ? AND uid = ? AND read = 0", new String[]{nid, String.valueOf(type), String.valueOf(sessionManager.getUserID())});

        if (cursor.moveToFirst()) {
            isFlaged = true;
        }

        cursor.close();
        db.close();

        return isFlaged;

    }

    /**
     * Returns the user's flags of one type, newest first by row id; an empty list when none exist.
     */
    public ArrayList<HashMap<String, String>> getAllFlags(int type) {

        ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();

        final String selectQuery = "SELECT  * FROM bookmarks WHERE type = ? AND uid = ? ORDER BY _id DESC";

        // looping through all rows and adding to list

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type), String.valueOf(sessionManager.getUserID())});

        if (cursor.moveToFirst()) {
            do {

                HashMap<String, String> bookmarkItem = new HashMap<String, String>();

                // Reads by position: index 1 holds nid, 3 title, 4 time and 5 taxonomy_name, while
                // news_type is looked up by name.
                bookmarkItem.put("id", cursor.getString(1));
                bookmarkItem.put("title", cursor.getString(3));
                // Keeps the human-readable time for display and the raw timestamp under its own
                // key.
                bookmarkItem.put("time", Utilities.humanTime(cursor.getString(4)));
                bookmarkItem.put("timestamp", cursor.getString(4));
                bookmarkItem.put("taxonomyName", cursor.getString(5));
                bookmarkItem.put("newsType", cursor.getString(cursor.getColumnIndex("news_type")));

                menuItems.add(bookmarkItem);

            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        return menuItems;
    }

    /**
     * Sets read to 1 on the matching rows of this user and type; no rows changing is not treated
     * as an error.
     */
    public void read(String nid, int type){
        
        long updatedRows = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("read", 1);

        updatedRows = db.update("bookmarks", values, "nid = ? AND uid = ? AND type = ?", new String[] {String.valueOf(nid), String.valueOf(sessionManager.getUserID()), String.valueOf(type)});

        db.close();

    }

    /**
     * COUNT(*) always yields one row, so the result is 0 when the user has no unread flags of this
     * type.
     */
    public int getFlagsUnreadCount(int type) {

        String countQuery = "SELECT COUNT(*) FROM bookmarks WHERE type = ? AND read = 0 AND uid = ? ";
        int returnValue = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(type), String.valueOf(sessionManager.getUserID())});

        if (cursor.moveToFirst()) {
            returnValue =  cursor.getInt(0);
        }

        db.close();
        cursor.close();

        return returnValue;
    }

    /**
     * Returns only the nids, in whatever order the query yields them, since no ORDER BY is given.
     */
    public ArrayList<String> getAllFlagsNid(int type){

        ArrayList<String> nids = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery ;
        Cursor cursor;

        selectQuery = "SELECT nid FROM bookmarks WHERE type = ? AND uid = ?";
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type), String.valueOf(sessionManager.getUserID())});

        if (cursor.moveToFirst()) {
            do {
                nids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();

        return nids;
    }

    /**
     * An empty array sends nothing; otherwise the nids are posted as one comma-joined value, e.g.
     * {"12","40"} becomes "12,40".
     */
    public void saveFlagsOnServer(final String[] nids, final int type) {

        if (nids.length > 0) {

            final SQLiteDatabase[] db = {this.getWritableDatabase()};

            HashMap<String, String> params = new HashMap<>();

            params.put("nids", Utilities.joinString(nids, ","));
            params.put("type", String.valueOf(type));

            api.post(api.getAbsoluteUrl("flags"), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {

                    ContentValues values = new ContentValues();
                    values.put("sync", 1);

                    if(!db[0].isOpen())
                        db[0] = getWritableDatabase();

                    // Marks each posted nid as synced for this type and user only after the server
                    // accepts the batch.
                    for (String nid : nids) {
                        db[0].update("bookmarks", values, "nid = ? AND type = ? AND uid = ?", new String[]{nid, String.valueOf(type), String.valueOf(sessionManager.getUserID())});
                    }

                }
            });

        }

    }

    /**
     * Asks the server for full item details of the given nids and stores any that are not yet
     * flagged locally, with sync 1 because they came from the server.
     */
    public void retrieveFlagsFromServer(final String[] nids, final int type) {

        if (nids.length > 0) {

            final SQLiteDatabase[] db = {this.getWritableDatabase()};

            HashMap<String, String> params = new HashMap<>();

            params.put("noads", "true");
            params.put("nids", Utilities.joinString(nids, ","));

            api.post(api.getAbsoluteUrl("get/list/nids"), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    // A response that is not XML is skipped entirely, leaving the table and the
                    // adapter untouched.
                    if (Utilities.isXML(response)) {

                        ArrayList<HashMap<String, String>> items = NewsParser.newsListXmlToArray(response);

                        for (HashMap<String, String> item : items) {

                            if (!isFlaged(item.get("id"), type)) {

                                int read = 0;

                                // A fetched bookmark is treated as read, and read(id, true) is
                                // called as well. A read-later item is read only if isReaded
                                // reports it or it is already bookmarked, e.g. a read-later item
                                // also bookmarked is stored with read 1.
                                if (type == BOOKMARK_FLAG) {
                                    read = 1;
                                    read(item.get("id"), true);
                                } else if (isReaded(Integer.parseInt(item.get("id"))) || isFlaged(item.get("id"), BOOKMARK_FLAG)) {
                                    read = 1;
                                }

                                ContentValues values = new ContentValues();

                                values.put("nid", item.get("id"));
                                values.put("uid", String.valueOf(sessionManager.getUserID()));
                                values.put("title", item.get("title"));
                                values.put("time", item.get("timestamp"));
                                values.put("taxonomy_name", item.get("taxonomyName"));
                                values.put("news_type", item.get("newsType"));
                                values.put("type", type); // Type
                                values.put("read", read);
                                values.put("sync", 1);

                                // The helper calls in this loop open and close handles of their
                                // own, so the shared handle is checked and reopened before each
                                // insert.
                                if(!db[0].isOpen())
                                    db[0] = getWritableDatabase();

                                db[0].insert("bookmarks", null, values);

                            }

                        }

                        // Requires the handler's context to be a MainActivity, otherwise the cast
                        // throws ClassCastException; the dashboard list is refreshed after all
                        // inserts.
                        MainActivity activity = (MainActivity) context;
                        activity.dashboardBehindFragment.adapter.notifyDataSetChanged();

                    }

                }
            });

        }

    }


    /** The read-later badge is there once the side menu has drawn its row, which counts the flags itself. */
    public void badgeIncreament(int val){
        // Adds val to the static badge when one exists, and always to the count kept by Common.
        if (FlagHandler.readItLaterBadgeView != null)
            FlagHandler.readItLaterBadgeView.increment(val);
        common.badgeIncrement(val);
    }

    /**
     * Mirror of badgeIncreament: subtracts val from both counters.
     */
    public void badgeDecrement(int val){
        if (FlagHandler.readItLaterBadgeView != null)
            FlagHandler.readItLaterBadgeView.decrement(val);
        common.badgeDecrement(val);
    }

}
