package com.dalvenor.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvenor.app.utilities.Utilities;

public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 13;
	public static final String DATABASE_NAME = "dalvenor";

	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String TABLE_READ = "read";
	public static final String TABLE_SOURCES = "sources";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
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
							+ "sync INTEGER"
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
		
		if (oldVersion > 3 && oldVersion < 12) {
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD COLUMN news_type TEXT");
		}
		
		if (oldVersion > 10 && newVersion == 13) {
			
			ContentValues values = new ContentValues();
	        values.put("id", "election");
	        values.put("title", "انتخابات 92");
	        values.put("icon", "ic_category_folder");
	        values.put("sort", "-1");
	        db.insert("dashboard", null, values);
	        
		}

	}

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
	
	public boolean isReaded(int nid) {return isReaded(nid, false);}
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
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		
		cursor.close();
		db.close();
		return count;
	}
}
