/*
 * Holds the list-type value for poll lists; PollsActivity implements this interface so it can use
 * TYPE_POLL without a prefix.
 */
package com.dalvenor.app.NewsList;

public interface NewsListExtra {
    String TYPE_POLL = "poll";
}
