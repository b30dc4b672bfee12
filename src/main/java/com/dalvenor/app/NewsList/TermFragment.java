/*
 * Reads the stored lists, picks one and shows its titles in a plain ListView built in code. A tap
 * hands the term at the same index to the host, which must be a NewsListActivity.
 */
package com.dalvenor.app.NewsList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.DashboardItem;

import java.util.ArrayList;

/**
 * The term menu of a topic or source page: the terms of the stored list (categories, provinces,
 * specials or sources) that holds the page's term, argument "id"; a tap opens that term's news on
 * the page.
 */
public class TermFragment extends Fragment {
    private static final String[] LISTS = {"category", "province", "special", "source"};

    /**
     * The first non-empty list becomes the fallback. A later list replaces it only if it holds an
     * item whose id matches, so the last list holding the id wins. For example, an id found only
     * among provinces shows the provinces. An id found nowhere shows the categories if that list
     * is non-empty, and an empty result comes only when every list is empty.
     */
    private ArrayList<DashboardItem> terms(String id) {
        ArrayList<DashboardItem> terms = new ArrayList<DashboardItem>();
        for (String list : LISTS) {
            ArrayList<DashboardItem> items = NewsParser.parseDashboardItems(ApiClient.getStoredString(getActivity(), "__def__" + list));
            for (DashboardItem item : items)
                if (terms.isEmpty() || item.getId().equals(id))
                    terms = items;
        }
        return terms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, and its "id" decides the list.
        final ArrayList<DashboardItem> terms = terms(getArguments().getString("id"));
        ArrayList<String> titles = new ArrayList<String>();
        for (DashboardItem term : terms)
            titles.add(term.getTitle());
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        // Positions match terms because titles were filled in the same order.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NewsListActivity) getActivity()).openNewsSection(terms.get(position));
            }
        });
        return list;
    }
}
