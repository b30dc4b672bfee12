/*
 * Shows a list of sections parsed from a cached XML file named after itemId, and opens either the
 * favorites screen or a news list when a row is tapped. itemId is a public field set by the
 * creator and carried through recreation in the saved-state bundle. With no cached XML, only a
 * toast is shown and the list stays empty.
 */
package com.dalvenor.app.main;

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
import com.dalvenor.app.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainFragment extends Fragment {

    public String itemId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the item id
        if (savedInstanceState != null && savedInstanceState.containsKey("itemId")) {
            // A saved value replaces any itemId that was set before creation.
            itemId = savedInstanceState.getString("itemId");
        }

	}

	 	
	 	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		
		View main_fragment = inflater.inflate(R.layout.main_fragment, null);
		// If itemId was never set, string concatenation makes the file name "null.xml".
		String xmlCache = Utilities.getCache(getActivity(), itemId + ".xml");

		// An empty string from the cache counts as no data.
		if(!xmlCache.equals("")) {

		ArrayList<HashMap<String, String>> menuItems = Utilities.newsListXmlToArray(xmlCache);

        MainListAdapter adapter = new MainListAdapter(getActivity(), menuItems);

        ListView lv = (ListView) main_fragment.findViewById(R.id.main_list);
        lv.setAdapter(adapter);
                
        /**
         * Listen for List Menu Item Click
         * */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
            	// Title and id are read back from the tapped row's text views, which
            	// MainListAdapter filled from the item's "title" and "id" values.
            	String title = ((TextView) view.findViewById(R.id.main_title)).getText().toString();
            	String mainId = ((TextView) view.findViewById(R.id.main_id)).getText().toString();
            	
            	if(mainId.equals("favorites")){
                	 Intent in = new Intent(getActivity(), NewsFavActivity.class);
			         startActivity(in); 
			         
			         }else {
                 Intent in = new Intent(getActivity(), NewsListActivity.class);
                 in.putExtra("id", mainId);
                 in.putExtra("title", title);
                 startActivity(in);
                	}

            	
            }
        });
	}else{
		Toast.makeText(getActivity(), R.string.no_local_cache, Toast.LENGTH_SHORT).show();
	}
	
		return main_fragment;
		
		}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so onCreate can restore it after the fragment is recreated.
        outState.putString("itemId", itemId);
    }
        
    }
