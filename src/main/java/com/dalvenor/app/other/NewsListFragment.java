/*
 * Fragment that fetches the "latest" news list through the Api request and shows it as a menu
 * list. A tap on a row reads the title and id straight from that row's text views and opens either
 * the favourites screen or the news list screen for that id. The id field is saved into and
 * restored from the instance state bundle across recreation.
 */
package com.dalvenor.app.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.app.R;
import com.dalvenor.app.news_list.NewsFavActivity;
import com.dalvenor.app.news_list.NewsListActivity;
import com.dalvenor.app.main.MainListAdapter;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class NewsListFragment extends Fragment {
    /**
     * Written to the saved state and read back in onCreate when the bundle has the key.
     */
    public String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a bundle; on a fresh start the field keeps its current
        // value.
        if (savedInstanceState != null && savedInstanceState.containsKey("itemId")) {
            itemId = savedInstanceState.getString("itemId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Request the latest news list from the api
        Api api = new Api(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "list");
        params.put("id", "latest");
        // Called synchronously while the view is built, so the view is returned only after the
        // request finishes.
        String xmlCache = api.request("get", params);

        View main_fragment = inflater.inflate(R.layout.main_fragment, null);

        // With a null or empty reply the list gets no adapter or click listener, and only a toast
        // is shown.
        if (xmlCache != null && !xmlCache.equals("")) {
            ArrayList<HashMap<String, String>> menuItems = Utilities.newsListXmlToArray(xmlCache);
            MainListAdapter adapter = new MainListAdapter(getActivity(), menuItems);
            ListView lv = (ListView) main_fragment.findViewById(R.id.main_list);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Read the clicked item's fields
                    String news_title = ((TextView) v.findViewById(R.id.main_title)).getText().toString();
                    String news_id = ((TextView) v.findViewById(R.id.main_id)).getText().toString();
                    // The id "favorites" opens the favourites screen; any other id opens the news
                    // list with that id and title as extras.
                    if (news_id.equals("favorites")) {
                        Intent in = new Intent(getActivity(), NewsFavActivity.class);
                        startActivity(in);
                    } else {
                        Intent in = new Intent(getActivity(), NewsListActivity.class);
                        in.putExtra("id", news_id);
                        in.putExtra("title", news_title);
                        startActivity(in);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.no_local_cache, Toast.LENGTH_SHORT).show();
        }
        return main_fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so the key is always present on restore.
        outState.putString("itemId", itemId);
    }
}
