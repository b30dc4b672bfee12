/*
 * Sends a "message" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class MessageClickListener extends BroadcastClickListener {
    MessageClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "message");
    }
}
