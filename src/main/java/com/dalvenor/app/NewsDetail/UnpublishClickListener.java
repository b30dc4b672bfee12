/*
 * Sends an "unpublish" broadcast request for the news when tapped.
 */
package com.dalvenor.app.NewsDetail;

class UnpublishClickListener extends BroadcastClickListener {
    UnpublishClickListener(NewsDetailEditActivity activity, String id) {
        super(activity, id, "unpublish");
    }
}
