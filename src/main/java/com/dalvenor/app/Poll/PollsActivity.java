/*
 * Shows the poll list by reusing NewsListActivity with the list type set to TYPE_POLL.
 */
package com.dalvenor.app.Poll;

import android.os.Bundle;

import com.dalvenor.app.NewsList.NewsListActivity;
import com.dalvenor.app.NewsList.NewsListExtra;

public class PollsActivity extends NewsListActivity implements NewsListExtra {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the type is already in place when the base class's
        // onCreate runs.
        setListType(TYPE_POLL);
        super.onCreate(savedInstanceState);
    }
}
