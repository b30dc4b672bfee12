package com.dalvenor.app.NewsDetail;

/** The reply of admin/broadcast_news; a broadcast sent to all hid every button, so the editor closes. */
class BroadcastResponseCallback extends AdminResponseCallback {
    BroadcastResponseCallback(NewsDetailEditActivity activity, String sendAll) {
        super(activity, sendAll.equals("1"));
    }
}
