/*
 * Handles the reply for one news detail during download. A successful reply with items caches the
 * first item under the detail key and shows it. An unsuccessful or empty reply, or a failed
 * request, moves the screen on to its next item.
 */
package com.dalvenor.app.NewsList;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Common.CacheKeys;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.common.NewsParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The detail of one news to download: kept in the cache and shown; one that fails is skipped. */
class DetailResponseCallback extends AsyncHttpResponseHandler {
    private final DownloadNewsActivity activity;
    private final String newsId;

    DetailResponseCallback(DownloadNewsActivity activity, String newsId) {
        this.activity = activity;
        this.newsId = newsId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        // Replies arriving after the screen is destroyed are dropped, so a closed screen is never
        // touched.
        if (activity.destroyed)
            return;
        String result = new String(response, StandardCharsets.UTF_8);
        ArrayList<NewsItem> items = NewsParser.parseNewsList(result);
        if (!NewsParser.isSuccessful(result) || items.isEmpty()) {
            activity.loadNextItem();
            return;
        }
        // Only the first item is kept, under "detail_" plus the news id.
        MainApplication.getCache().put(CacheKeys.detailKey(newsId), items.get(0));
        activity.showItem(items.get(0));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        if (!activity.destroyed)
            activity.loadNextItem();
    }
}
