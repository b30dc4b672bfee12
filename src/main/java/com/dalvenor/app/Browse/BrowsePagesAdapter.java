/*
 * Builds one pager tab per browse category, each a fragment listing that category's stored topics.
 * The adapter passes only the category id to a new PageFragment. The fragment reads the topics
 * stored for that id and checks those already on the dashboard. On each tap it rebuilds the
 * dashboard list and hands it to the host activity.
 */
package com.dalvenor.app.Browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvenor.app.Dashboard.DashboardController;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.DashboardItem;

import java.util.ArrayList;
import java.util.HashMap;

/** One page per browse category ({id, title}): the topics of its stored list. */
public class BrowsePagesAdapter extends FragmentPagerAdapter {
    /**
     * Each map needs "id", which is passed to its page, and "title", which is shown on its tab.
     */
    private final ArrayList<HashMap<String, String>> categories;

    public BrowsePagesAdapter(FragmentManager fm, ArrayList<HashMap<String, String>> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment page = new PageFragment();
        // The id travels in the fragment's arguments so the system can rebuild the fragment with
        // it.
        Bundle arguments = new Bundle();
        arguments.putString("id", categories.get(position).get("id"));
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).get("title");
    }

    /**
     * The topics of one category, checked when they are on the dashboard; a tap puts the topic
     * on the dashboard or takes it off, and the screen gets the dashboard's new items.
     */
    public static class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Topics come from the string stored under "__def__" plus the category id; row i of
            // the list is always topics.get(i).
            final ArrayList<DashboardItem> topics = NewsParser.parseDashboardItems(
                    ApiClient.getStoredString(getActivity(), "__def__" + getArguments().getString("id")));
            final DashboardController dashboard = new DashboardController(getActivity());
            ArrayList<String> titles = new ArrayList<String>();
            for (DashboardItem topic : topics)
                titles.add(topic.getTitle());
            final ListView list = new ListView(getActivity());
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, titles));
            // Check marks are set after the adapter, from the dashboard table as it stands when
            // the page is built.
            for (int i = 0; i < topics.size(); i++)
                list.setItemChecked(i, dashboard.contains(topics.get(i).getId()));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Starts from the whole dashboard, so topics of other categories stay in the
                    // new list.
                    ArrayList<DashboardItem> items = dashboard.getItems();
                    DashboardItem topic = topics.get(position);
                    // Runs backwards so each removal leaves the earlier indexes valid and every
                    // copy goes: ids [a, b, a] with topic a leave [b].
                    for (int i = items.size() - 1; i >= 0; i--)
                        if (items.get(i).getId().equals(topic.getId()))
                            items.remove(i);
                    // In multiple-choice mode the tap has already flipped the check, so a checked
                    // row means the topic is being added, at the end of the list.
                    if (list.isItemChecked(position))
                        items.add(topic);
                    // Nothing is written to the dashboard table here; the list goes to the host
                    // activity, which must be a BaseActivity for this cast to succeed.
                    AppConfig.dashboardChanged = true;
                    ((BaseActivity) getActivity()).onDashboardItemsLoaded(items);
                }
            });
            return list;
        }
    }
}
