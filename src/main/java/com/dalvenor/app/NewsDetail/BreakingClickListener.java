/*
 * Sends a "breaking" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class BreakingClickListener extends BroadcastClickListener {
    BreakingClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "breaking");
    }
}
