/*
 * Reads and writes the dashboard and topics tables through a DatabaseHandler built from the given
 * context. Dashboard rows carry a sort number: initialDashboard and saveListSort set it to each
 * row's 1-based list position, getDashboardItems returns rows ordered by it, and addToDashboard
 * inserts rows without one. Topic rows are grouped by a type string, which replaceTopics clears
 * and refills through saveTopics. Every method that uses the database opens it and closes it
 * before returning.
 */
package com.dalvenor.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvenor.app.common.Common;
import com.dalvenor.app.utilities.ImageLoader;
import com.dalvenor.app.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardHandler {

	Context context;
	DatabaseHandler dbHandler;
	
	public final static int DASHBOARD_CLASSIC = 1;
	public final static int DASHBOARD_GRID = 2;
	
	public DashboardHandler(Context context) {
		this.context = context;
		
		dbHandler = new DatabaseHandler(context);
	}
	
	/**
	 * Stores the items with sorts 1, 2, 3 and so on in list order; rows already present are kept,
	 * so an id that is already stored gains a second row.
	 */
	public void initialDashboard(ArrayList<HashMap<String, String>> gridItems) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		
		Integer i = 1;
		
		for (HashMap<String, String> gridItem : gridItems) {
			
			ContentValues values = new ContentValues();
	        values.put("id", gridItem.get("id"));
	        values.put("title", gridItem.get("title"));
	        values.put("sort", i);
	        values.put("icon", gridItem.get("icon"));
	        db.insert("dashboard", null, values);
	        
	        i++;
		}
		
		db.close();
	}
	
	
	/**
	 * Maps columns by position, 1 id, 2 title, 3 icon, 4 image, 5 count, 6 sort, skipping _id at
	 * 0, as laid out in DatabaseHandler.onCreate. SQLite puts NULL sorts first, so rows from
	 * addToDashboard lead until saveListSort numbers them; an empty table gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getDashboardItems() {
		SQLiteDatabase db = dbHandler.getReadableDatabase();

		ArrayList<HashMap<String, String>> dashboardItems = new ArrayList<HashMap<String, String>>();
		
		String selectQuery = "SELECT * FROM dashboard ORDER BY sort ASC";
 
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
        	do {
        		HashMap<String, String> dashboardItem = new HashMap<String, String>();
        		
        		dashboardItem.put("id", cursor.getString(1));
        		dashboardItem.put("title", cursor.getString(2));
        		dashboardItem.put("icon", cursor.getString(3));
        		dashboardItem.put("image", cursor.getString(4));
        		dashboardItem.put("count", cursor.getString(5));
        		dashboardItem.put("sort", cursor.getString(6));
        		
        		dashboardItems.add(dashboardItem);
        	} while(cursor.moveToNext());
		}
		db.close();
		cursor.close();
		return dashboardItems;
	}
	

	/**
	 * Builds an in-memory entry with the fixed id ADD_ITEM, a title, and empty strings for the
	 * other keys; nothing here stores it.
	 */
	public static HashMap<String, String> dashboardAddItem() {
	
		HashMap<String, String> dashboardItem = new HashMap<String, String>();
		dashboardItem.put("id", "ADD_ITEM");
		dashboardItem.put("title", "افزودن");
		dashboardItem.put("icon", "");
		dashboardItem.put("image", "");
		dashboardItem.put("count", "");
		dashboardItem.put("sort", "");
		
		return dashboardItem;
	}
	
	/**
	 * Writes each item's list position, counting from 1, into every row with that id; rows whose
	 * ids are not in the list keep their old sort. Example: ids [b, a] give b sort 1 and a sort 2.
	 */
	public void saveListSort(ArrayList<HashMap<String, String>> listData) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();

		int i = 1;
		for (HashMap<String, String> listItem : listData) {
			ContentValues values = new ContentValues();
			values.put("sort", i);
			db.update("dashboard", values, "id = ?", new String[] { String.valueOf(listItem.get("id")) });
			i++;
		}
		db.close();
	}
	
	public void removeFromDashboard(String id) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		db.delete("dashboard", "id = ?", new String[] { String.valueOf(id) });
		db.close();
	}
	
	/**
	 * Leaves sort, image and count NULL, which places the row ahead of numbered rows when read
	 * back.
	 */
	public void addToDashboard(HashMap<String, String> item) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("id", item.get("id"));
		values.put("title", item.get("title"));
		values.put("icon", item.get("icon"));
		db.insert("dashboard", null, values);
		
		db.close();
	}
	
	
	public boolean isDashboardItem(String id) {
		SQLiteDatabase db = dbHandler.getReadableDatabase();

		String selectQuery = "SELECT 1 FROM dashboard WHERE id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
		
		boolean isFavorite = false;
		if (cursor.moveToFirst()) {
			isFavorite = true;
		}
		
		cursor.close();
		db.close();
		return isFavorite;
	}

	
	/**
	 * Clears the image cache at most once per 5 * 60 * 1000 = 300000 units of
	 * Utilities.miliTime(), tracked in the lastCleanImageCache preference. A missing stamp reads
	 * as 0, so the first call clears once the clock passes 300000; the new stamp is committed
	 * right after clearing.
	 */
	public static void clearImageCache(Context context, ImageLoader mImageLoader) {
		Common common = new Common(context);
		SharedPreferences prefs = common.getSharedPreferences();
		if (prefs.getLong("lastCleanImageCache", 0) + 5 * 60 * 1000 < Utilities.miliTime()) 
		{
			mImageLoader.clearCache();
			prefs.edit().putLong("lastCleanImageCache", Utilities.miliTime()).commit();
		}
	}
	
	
	/**
	 * Topics of one type in _id order, mapped by position as 1 id, 2 title, 3 type, 4 icon.
	 */
	public ArrayList<HashMap<String, String>> getTopics(String type) {
		SQLiteDatabase db = dbHandler.getReadableDatabase();

		ArrayList<HashMap<String, String>> topicItems = new ArrayList<HashMap<String, String>>();
		
		String selectQuery = "SELECT * FROM topics WHERE type = ? ORDER BY _id ASC";
 
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(type) });

		if (cursor.moveToFirst()) {
        	do {
        		HashMap<String, String> topicItem = new HashMap<String, String>();
        		
        		topicItem.put("id", cursor.getString(1));
        		topicItem.put("title", cursor.getString(2));
        		topicItem.put("type", cursor.getString(3));
        		topicItem.put("icon", cursor.getString(4));
        		
        		topicItems.add(topicItem);
        	} while(cursor.moveToNext());
		}
		db.close();
		cursor.close();
		return topicItems;
	}
	
	/**
	 * Only the id column, with no ORDER BY, so no order is promised.
	 */
	public ArrayList<String> getTopicsID(String type) {
		SQLiteDatabase db = dbHandler.getReadableDatabase();

		ArrayList<String> topicItems = new ArrayList<String>();
		
		String selectQuery = "SELECT id FROM topics WHERE type = ?";
 
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(type) });

		if (cursor.moveToFirst()) {
        	do {
        		topicItems.add(cursor.getString(0));
        	} while(cursor.moveToNext());
		}
		db.close();
		cursor.close();
		return topicItems;
	}
	
	/**
	 * Deletes every topic of the type, then inserts the new list as a separate step; an empty list
	 * leaves the type with no topics.
	 */
	public void replaceTopics(String type, ArrayList<HashMap<String, String>> topicItems) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		db.delete("topics", "type = ?", new String[] { String.valueOf(type) });
		db.close();
		
		saveTopics(type, topicItems);
	}
	
	/**
	 * Appends without checking for existing ids.
	 */
	public void saveTopics(String type, ArrayList<HashMap<String, String>> topicItems) {
		SQLiteDatabase db = dbHandler.getWritableDatabase();
		
		for (HashMap<String, String> topicItem : topicItems) {
			ContentValues values = new ContentValues();
	        values.put("id", topicItem.get("id"));
	        values.put("title", topicItem.get("title"));
	        values.put("icon", topicItem.get("icon"));
	        values.put("type", type);
	        db.insert("topics", null, values);
		}
		
		db.close();
	}
	
}
