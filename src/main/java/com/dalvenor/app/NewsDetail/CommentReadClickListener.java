/*
 * Sends a "comment_read" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class CommentReadClickListener extends BroadcastClickListener {
    CommentReadClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "comment_read");
    }
}
