package com.dalvenor.app.NewsDetail;

import android.view.View;

/** An editor button that sends one kind of admin/broadcast_news request for the news. */
class BroadcastClickListener implements View.OnClickListener {
    private final NewsDetailEditActivity activity;
    private final String id;
    private final String type;

    BroadcastClickListener(NewsDetailEditActivity activity, String id, String type) {
        this.activity = activity;
        this.id = id;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        activity.broadcastNews(type, id);
    }
}
