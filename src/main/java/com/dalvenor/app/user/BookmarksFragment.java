/*
 * Reuses NewsListFragment under the "bookmarks" name and fills its data from FlagHandler's
 * bookmark flags instead of loading from the network. Load-more and swipe-dismiss are turned off,
 * and an empty list shows a blank-bookmark message.
 */
package com.dalvenor.app.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvenor.app.R;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.news_list.NewsListFragment;

/**
 * Class Name : BookmarksFragment
 * Description: Uses NewsListFragment to show bookmarked items
 */

public class BookmarksFragment extends NewsListFragment {

    public BookmarksFragment() {
        super("bookmarks");
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlagHandler flagHandler = new FlagHandler(getActivity());
        // data is filled in onCreate, after the parent's onCreate, so it is already set when
        // onCreateView checks its size.
        data = flagHandler.getAllFlags(FlagHandler.BOOKMARK_FLAG);

        // Marking the data as loaded tells the parent list that nothing more needs fetching.
        setDataLoaded(true);
        setLoadMore(false);
        setSwipeDismiss(false);

    }

    /**
     * Create View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent builds the list view first; only after that is the empty case checked.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        /* Show message if no bookmark found */
        if (data.size() == 0)
            showPageMessage(getString(R.string.blank_bookmark));

        return view;
    }
}
