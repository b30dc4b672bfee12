/*
 * Runs once for each reply to a list-page request. The news ids are appended to the activity's
 * pendingIds, and the code then either moves the paging state forward and calls loadPage again or
 * hands over to loadNextItem. It shares destroyed, pendingIds, page and listParams with the
 * activity. A reply that NewsParser does not mark successful is treated as a network failure.
 */
package com.dalvenor.app.NewsList;

import android.view.View;

import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.R;
import com.dalvenor.app.common.NewsParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A page of the list to download: its news ids join the pending ones, and the next page is asked
 * for until there are 100 or the list ends; then the news are fetched one by one.
 */
class PageResponseCallback extends AsyncHttpResponseHandler {
    private final DownloadNewsActivity activity;

    PageResponseCallback(DownloadNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        // After the activity is destroyed, the reply is dropped so no view or state of a closed
        // screen is touched.
        if (activity.destroyed)
            return;
        String result = new String(response, StandardCharsets.UTF_8);
        if (!NewsParser.isSuccessful(result)) {
            onFailure(statusCode, headers, response, null);
            return;
        }
        ArrayList<NewsItem> items = NewsParser.parseNewsList(result);
        // Ids past the 100th are skipped. For example, with 95 pending and a page of 10, only the
        // first 5 are added, and the next branch stops paging.
        for (NewsItem item : items)
            if (activity.pendingIds.size() < 100)
                activity.pendingIds.add(item.getId());
        // An empty page ends the paging even when fewer than 100 ids are pending.
        if (!items.isEmpty() && activity.pendingIds.size() < 100) {
            activity.page++;
            activity.listParams.put("type", "loadMore");
            activity.listParams.put("current_page", String.valueOf(activity.page));
            // The next request carries this page's number and the timestamp of its last item.
            activity.listParams.put("last_time", items.get(items.size() - 1).getTimestamp());
            activity.loadPage();
        } else {
            activity.loadNextItem();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        if (activity.destroyed)
            return;
        activity.messageView.setText(R.string.connection_failed_retry);
        // Showing the start button again lets a tap repeat loadPage with listParams as they stand,
        // which retries the failed page.
        activity.startDownloadButton.setVisibility(View.VISIBLE);
    }
}
