/*
 * Each DashboardItem is turned into its title, in list order, and shown in the platform's
 * one-text-line row. Only the titles are kept, so a row's position is the only link back to its
 * result.
 */
package com.dalvenor.app.NewsList;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalvenor.app.model.DashboardItem;

import java.util.ArrayList;

/** Rows of the search results: the topics' titles. */
public class SearchResultsAdapter extends ArrayAdapter<String> {

    public SearchResultsAdapter(Context context, ArrayList<DashboardItem> results) {
        super(context, android.R.layout.simple_list_item_1, titles(results));
    }

    private static ArrayList<String> titles(ArrayList<DashboardItem> results) {
        ArrayList<String> titles = new ArrayList<String>();
        for (DashboardItem result : results)
            titles.add(result.getTitle());
        return titles;
    }
}
