/*
 * Sends a "comment_disable" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class CommentDisableClickListener extends BroadcastClickListener {
    CommentDisableClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "comment_disable");
    }
}
