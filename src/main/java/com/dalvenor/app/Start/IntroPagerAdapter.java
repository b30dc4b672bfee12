package com.dalvenor.app.Start;

import android.content.Intent;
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

import com.dalvenor.app.R;
import com.dalvenor.app.User.LoginActivity;
import com.dalvenor.app.User.RegisterActivity;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.DashboardItem;

import java.util.ArrayList;

/**
 * Pages of the intro, read right to left: welcome (2), topic choice (1), start (0). The start page
 * also offers login and register; the host moves on to the topics when either lets the user in.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array index is the pager position, and getCount follows the array's length, so adding a
     * layout here adds a page.
     */
    private static final int[] PAGES = {R.layout.intro_start, R.layout.intro_topics, R.layout.intro_welcome};

    public IntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment page = new PageFragment();
        Bundle arguments = new Bundle();
        // The layout id travels in the fragment's arguments, which the framework keeps when it
        // recreates the fragment.
        arguments.putInt("layout", PAGES[position]);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public static class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(getArguments().getInt("layout"), container, false);
            // The host must be a StartActivity, because the start button and topic taps call into
            // it.
            final StartActivity host = (StartActivity) getActivity();
            View startButton = view.findViewById(R.id.start_button);
            // Each view is looked up on every page, and only a page whose layout contains it gets
            // its handler.
            if (startButton != null) {
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.finishIntro();
                    }
                });
            }
            offer(view, R.id.login_button, LoginActivity.class);
            offer(view, R.id.register_button, RegisterActivity.class);
            final ListView topicsList = (ListView) view.findViewById(R.id.topics_list);
            if (topicsList != null) {
                // The stored "__def__category" string is parsed into topics. The titles are built
                // in the same order, so a list position is also the index into topics.
                final ArrayList<DashboardItem> topics =
                        NewsParser.parseDashboardItems(ApiClient.getStoredString(host, "__def__category"));
                ArrayList<String> titles = new ArrayList<String>();
                for (DashboardItem topic : topics)
                    titles.add(topic.getTitle());
                topicsList.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_multiple_choice, titles));
                topicsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Every tap rebuilds the whole checked set, so the host always receives
                        // the full current choice. Unchecking the last topic sends an empty list.
                        ArrayList<DashboardItem> chosen = new ArrayList<DashboardItem>();
                        for (int i = 0; i < topics.size(); i++)
                            if (topicsList.isItemChecked(i))
                                chosen.add(topics.get(i));
                        host.setTopics(chosen);
                    }
                });
            }
            return view;
        }

        /** A button of the page that starts the screen for its result, which the host hears. */
        private void offer(View page, int button, final Class<?> screen) {
            View buttonView = page.findViewById(button);
            if (buttonView != null) {
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login and register both start with request code 0.
                        startActivityForResult(new Intent(getActivity(), screen), 0);
                    }
                });
            }
        }
    }
}
