package com.dalvenor.app.NewsList;

import com.dalvenor.app.Model.NewsItem;
import com.google.gson.reflect.TypeToken;

/** The type under which the download keeps a news item in the cache. */
class NewsItemTypeToken extends TypeToken<NewsItem> {
    NewsItemTypeToken(DownloadNewsActivity activity) {
    }
}
