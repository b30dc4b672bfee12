/*
 * Sends a "notification" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class NotificationClickListener extends BroadcastClickListener {
    NotificationClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "notification");
    }
}
