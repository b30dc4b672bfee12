/*
 * Sends a "recommend" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class RecommendClickListener extends BroadcastClickListener {
    RecommendClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "recommend");
    }
}
