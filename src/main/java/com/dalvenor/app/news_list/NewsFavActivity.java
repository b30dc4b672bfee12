/*
 * Shows the saved favorite news items read from the local DatabaseHandler in a plain list and
 * opens the detail screen for a tapped row. onCreate sets up the action bar with back and home
 * actions, builds a NewsListAdapter over the rows returned by getAllFavs, and the click handler
 * reads that same row list by position to fill the detail intent.
 */
package com.dalvenor.app.news_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.activities.BaseActivity;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_detail.NewsDetailActivity;
import com.dalvenor.app.utilities.Utilities;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFavActivity extends BaseActivity {

    /**
     * Built once in onCreate over the list from getAllFavs; nothing in this class reloads it or
     * notifies it of changes.
     */
    NewsListAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(Utilities.reshape(getString(R.string.favorites_title)));
        actionBar.addAction(new BackAction());
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_title_home_default));
        TextView title = (TextView) actionBar.findViewById(R.id.actionbar_title);
        title.setTypeface(Utilities.getFont(this, "yekan"));

        ListView lv = (ListView) findViewById(R.id.fav_list);
        DatabaseHandler db = new DatabaseHandler(this);
        // Each row is a string map; the click handler below reads its id, title, time and
        // taxonomyName keys.
        ArrayList<HashMap<String, String>> listItems = db.getAllFavs();
        adapter = new NewsListAdapter(this, listItems);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This plain ListView has no row ahead of the data, so position indexes listItems
                // directly, unlike the pull-to-refresh list, which subtracts one.
                HashMap<String, String> item = listItems.get(position);
                String newsId = item.get("id");
                String newsTitle = item.get("title");
                String newsTime = item.get("time");
                String newsCategory = item.get("taxonomyName");

                Intent in = new Intent(getApplicationContext(), NewsDetailActivity.class);
                in.putExtra("id", newsId);
                in.putExtra("title", newsTitle);
                in.putExtra("time", newsTime);
                // The category goes under the extra name taxonomy_name, not the row key
                // taxonomyName, the same extra name the news list sends to NewsDetailActivity.
                in.putExtra("taxonomy_name", newsCategory);
                startActivity(in);
            }
        });
    }

}
