/*
 * Converts between DashboardItem objects and the dashboard handler's rows, which are maps keyed
 * "id", "title" and "icon". Each call goes straight to the handler. This class keeps no copy of
 * the rows, so getItems reads them anew each time.
 */
package com.dalvenor.app.Dashboard;

import android.content.Context;

import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.model.DashboardItem;

import java.util.ArrayList;
import java.util.HashMap;

/** The user's dashboard tiles, kept in the database's dashboard table. */
public class DashboardController {

    private final DashboardHandler handler;

    public DashboardController(Context context) {
        handler = new DashboardHandler(context);
    }

    public void clearItems() {
        // Reads the rows once, then deletes them one by one by id.
        for (HashMap<String, String> item : handler.getDashboardItems())
            handler.removeFromDashboard(item.get("id"));
    }

    public void addItems(ArrayList<DashboardItem> items) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (DashboardItem item : items) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("id", item.getId());
            row.put("title", item.getTitle());
            // The logo URL is stored under "icon", the key getItems reads it back from.
            row.put("icon", item.getLogoUrl());
            rows.add(row);
        }
        handler.initialDashboard(rows);
    }

    public void clear() {
        clearItems();
    }

    /** The tiles in their order. */
    public ArrayList<DashboardItem> getItems() {
        ArrayList<DashboardItem> items = new ArrayList<DashboardItem>();
        // Rows come in the handler's order and become items with id, title and icon.
        for (HashMap<String, String> row : handler.getDashboardItems())
            items.add(new DashboardItem(row.get("id"), row.get("title"), row.get("icon")));
        return items;
    }

    /** Keeps the tiles in the given order. */
    public void saveItems(ArrayList<DashboardItem> items) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (DashboardItem item : items) {
            // Only ids are passed, so saveListSort gets the order alone, without titles or icons.
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("id", item.getId());
            rows.add(row);
        }
        handler.saveListSort(rows);
    }

    public void add(HashMap<String, String> item) {
        handler.addToDashboard(item);
    }

    public void remove(String id) {
        handler.removeFromDashboard(id);
    }

    public boolean contains(String id) {
        // Asks the handler on each call rather than a list held here.
        return handler.isDashboardItem(id);
    }
}
