/*
 * Sends a "comment_read_write" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class CommentReadWriteClickListener extends BroadcastClickListener {
    CommentReadWriteClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "comment_read_write");
    }
}
