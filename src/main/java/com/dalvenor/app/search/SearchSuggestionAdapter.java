package com.dalvenor.app.search;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of search suggestions: the title, with the count of its news under it. */
public class SearchSuggestionAdapter extends SimpleAdapter {

	public SearchSuggestionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		super(context, items, android.R.layout.simple_list_item_2, new String[] { "title", "count" },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
