/*
 * Owns the SQLite database and defines its tables: bookmarks and read, used here, plus dashboard,
 * topics, users and sources. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when
 * the stored version is below 14. A bookmarks row is a favourite when type is 1, save adds type 0
 * rows for offline-only copies, and any row carries saved = 1 while its detail is cached to a
 * file. The read table records each viewed news id once with a time, and apart from the
 * inTransaction variants each method opens the database and closes it before returning.
 */
package com.dalvenor.app.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvenor.app.user.SessionManager;
import com.dalvenor.app.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases; each branch there
	 * keys on oldVersion alone.
	 */
	private static final int DATABASE_VERSION = 14;
	public static final String DATABASE_NAME = "dalvenor";

	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String TABLE_READ = "read";
	public static final String TABLE_SOURCES = "sources";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so onUpgrade can call this method to add missing
		// tables without touching existing ones.
		String CREATE_FAV_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + " (" 
							+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
							+ "nid INTEGER," 
							+ "uid INTEGER,"
							+ "title TEXT,"
							+ "time INTEGER," 
							+ "taxonomy_name TEXT,"
							+ "news_type TEXT,"
							+ "type INTEGER,"
							+ "read INTEGER,"
							+ "sync INTEGER,"
							+ "saved INTEGER DEFAULT 0"
							+ ")";
		db.execSQL(CREATE_FAV_TABLE);

		String CREATE_READ_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_READ + " (" 
	            			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
	            			+ "nid INTEGER,"
	            			+ "time INTEGER" 
	            			+ ")";
		db.execSQL(CREATE_READ_TABLE);
			
		String CREATE_DASHBOARD_TABLE = "CREATE TABLE IF NOT EXISTS dashboard (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "id TEXT not null,"
				+ "title TEXT not null,"
				+ "icon TEXT,"
				+ "image TEXT,"
				+ "count INTEGER,"
				+ "sort INTEGER"
				+ ")";
		db.execSQL(CREATE_DASHBOARD_TABLE);
		
		String CREATE_TOPICS_TABLE = "CREATE TABLE IF NOT EXISTS topics (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "id TEXT not null,"
				+ "title TEXT not null,"
				+ "type TEXT,"
				+ "icon TEXT"
				+ ")";
		db.execSQL(CREATE_TOPICS_TABLE);
		
		String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS users (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "uid TEXT not null,"
				+ "name TEXT not null,"
				+ "email TEXT not null,"
				+ "last_login INTEGER,"
				+ "last_sync INTEGER"
				+ ")";
		db.execSQL(CREATE_USERS_TABLE);
		
		String CREATE_SOURCE_TABLE = "CREATE TABLE IF NOT EXISTS sources (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "uid INTEGER not null,"
				+ "id INTEGER not null"
				+ ")";
		db.execSQL(CREATE_SOURCE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// A version-3 database gets its missing tables, loses duplicate nids in read (the lowest
		// _id per nid stays), gains read.time, and has each favorites row copied into bookmarks as
		// a read, unsynced type 1 row with uid 0 before favorites is dropped.
		if (oldVersion == 3) {
			onCreate(db);
			db.execSQL("DELETE FROM " + TABLE_READ + " WHERE _id NOT IN (SELECT MIN(_id) FROM " + TABLE_READ + " GROUP BY nid)");
			db.execSQL("ALTER TABLE " + TABLE_READ + " ADD COLUMN time INTEGER DEFAULT 0");
			
			// Move old favorites into the bookmarks table
			String selectQuery = "SELECT  * FROM favorites";
			Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	        	do {
					ContentValues values = new ContentValues();
					// The favorites columns by position: 1 nid, 2 title, 3 time, 4 taxonomy_name.
					values.put("nid", cursor.getString(1));
					values.put("uid", 0);
					values.put("title", cursor.getString(2));
					values.put("time", cursor.getString(3));
					values.put("taxonomy_name", cursor.getString(4));
					values.put("type", 1);
					values.put("read", 1);
					values.put("sync", 0);
					
					
					db.insert(TABLE_BOOKMARKS, null, values);
	        	} while (cursor.moveToNext());
	        }
	        cursor.close();
	        
	        // Drop older table if existed
	        db.execSQL("DROP TABLE IF EXISTS favorites");
		}
		
		// Branches stack: oldVersion 11 adds news_type (11 < 12), adds saved (11 < 14) and inserts
		// the dashboard row (10 < 11 < 13), while 13 adds only saved.
		if (oldVersion > 3 && oldVersion < 12) {
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD COLUMN news_type TEXT");
		}
		
		if (oldVersion > 3 && oldVersion < 14) {
			db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD COLUMN saved INTEGER DEFAULT 0");
		}

		if (oldVersion > 10 && oldVersion < 13) {
			
			ContentValues values = new ContentValues();
	        values.put("id", "election");
	        values.put("title", "انتخابات 92");
	        values.put("icon", "ic_category_folder");
	        // Sort -1 puts this row ahead of rows numbered from 1 in getDashboardItems' ascending
	        // order.
	        values.put("sort", "-1");
	        db.insert("dashboard", null, values);
	        
		}

	}

	/**
	 * True if any row for the nid, favourite or not, has saved = 1.
	 */
	public boolean isSaved(int nid) {
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT 1 FROM " + TABLE_BOOKMARKS + " WHERE nid = ? AND saved = 1";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(nid) });
		
		boolean isFavorite = false;
		if (cursor.moveToFirst()) {
			isFavorite = true;
		}
		
		cursor.close();
		db.close();
		return isFavorite;
	}
	
	/** Whether the news is among the favourites (bookmarks of type 1). */
	public boolean isFav(int nid) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE_BOOKMARKS + " WHERE nid = ? AND type = 1", new String[] { String.valueOf(nid) });
		boolean isFav = cursor.moveToFirst();
		cursor.close();
		db.close();
		return isFav;
	}

	/** Adds the news to the favourites of the logged-in user (0 for a guest). */
	public void setFav(Activity activity, int nid, String title, int time, String taxonomyName) {
		SQLiteDatabase db = this.getWritableDatabase();
		// No check for an existing row, so repeated calls add more type 1 rows; isFav stays true
		// and delFav removes them all.
		db.insert(TABLE_BOOKMARKS, null, bookmark(new ContentValues(), activity, nid, title, time, taxonomyName, 1));
		db.close();
	}

	/** A read, unsynced bookmarks row of the type, for the logged-in user (0 for a guest), added to values. */
	private static ContentValues bookmark(ContentValues values, Activity activity, int nid, String title, int time, String taxonomyName, int type) {
		// Fills the caller's object, so save can pass values already holding saved = 1 and insert
		// one complete row.
		values.put("nid", nid);
		values.put("uid", new SessionManager(activity).getUserID());
		values.put("title", title);
		values.put("time", time);
		values.put("taxonomy_name", taxonomyName);
		values.put("type", type);
		values.put("read", 1);
		values.put("sync", 0);
		return values;
	}

	public void delFav(Activity activity, int nid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes only type 1 rows, so an offline copy of the same news stays.
		db.delete(TABLE_BOOKMARKS, "nid = ? AND type = 1", new String[] { String.valueOf(nid) });
		db.close();
	}

	/** The favourites, newest first, as list rows. */
	public ArrayList<HashMap<String, String>> getAllFavs() {
		ArrayList<HashMap<String, String>> favs = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT nid, title, time, taxonomy_name, news_type FROM " + TABLE_BOOKMARKS + " WHERE type = 1 ORDER BY _id DESC", null);
		// The cursor starts before the first row, so moveToNext visits every row and an empty
		// result gives an empty list; id holds the nid, and time is humanised while timestamp
		// keeps the raw value.
		while (cursor.moveToNext()) {
			HashMap<String, String> fav = new HashMap<String, String>();
			fav.put("id", cursor.getString(0));
			fav.put("title", cursor.getString(1));
			fav.put("time", Utilities.humanTime(cursor.getString(2)));
			fav.put("timestamp", cursor.getString(2));
			fav.put("taxonomyName", cursor.getString(3));
			fav.put("newsType", cursor.getString(4));
			favs.add(fav);
		}
		cursor.close();
		db.close();
		return favs;
	}

	/** Keeps the news' detail for offline reading: its reply in the cache file, its row marked saved. */
	public void save(Activity activity, int nid, String title, int time, String taxonomyName, String xml, String cacheFileName) {
		try {
			// The file is written first; if that fails the database is left unchanged.
			Utilities.writeFile(new File(activity.getCacheDir(), cacheFileName), xml);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("saved", 1);
		// Marks every existing row for the nid as saved, and only when none exists adds a type 0
		// row. Example: a favourite keeps its one row, now saved; a news item with no row gains a
		// new type 0 row.
		if (db.update(TABLE_BOOKMARKS, values, "nid = ?", new String[] { String.valueOf(nid) }) == 0) {
			db.insert(TABLE_BOOKMARKS, null, bookmark(values, activity, nid, title, time, taxonomyName, 0));
		}
		db.close();
	}

	/** Drops the offline copy of the news. */
	public void remove(Activity activity, int nid, String cacheFileName) {
		// The file delete's result is ignored. The type 0 row goes first, so the update after it
		// only clears saved on what remains, such as a favourite row.
		new File(activity.getCacheDir(), cacheFileName).delete();
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BOOKMARKS, "nid = ? AND type = 0", new String[] { String.valueOf(nid) });
		ContentValues values = new ContentValues();
		values.put("saved", 0);
		db.update(TABLE_BOOKMARKS, values, "nid = ?", new String[] { String.valueOf(nid) });
		db.close();
	}

	public void read(Activity activity, int nid) {
		read(String.valueOf(nid));
	}

	public boolean isReaded(int nid) {return isReaded(nid, false);}
	/**
	 * With inTransaction true the database is left open, so a caller running a transaction on the
	 * helper's shared database keeps it.
	 */
	public boolean isReaded(int nid, boolean inTransaction) {
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT 1 FROM " + TABLE_READ + " WHERE nid = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(nid) });
		
		boolean isReaded = false;
		if (cursor.moveToFirst()) {
			isReaded = true;
		}
		
		cursor.close();
		
		if (!inTransaction)
			db.close();
		return isReaded;
	}
	
	public void read(String nid) {read(nid, false);}
	public void read(String nid, boolean inTransaction) {
		// Integer.parseInt throws NumberFormatException for a non-numeric nid; a row is inserted
		// only for a nid not yet present, so this method never adds a second row for one nid.
		if (!isReaded(Integer.parseInt(nid), inTransaction)) {
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("nid", nid);
			values.put("time", Utilities.time());
			db.insert(TABLE_READ, null, values);
			
			if (!inTransaction)
				db.close();
		}
	}
	
	public int readCount() {
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_READ;
		// COUNT(*) always returns one row, so count stays 0 only for an empty table.
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		
		cursor.close();
		db.close();
		return count;
	}
}
