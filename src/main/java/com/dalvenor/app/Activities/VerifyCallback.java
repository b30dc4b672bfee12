package com.dalvenor.app.Activities;

import org.json.JSONObject;

/** A purchase the server verified goes on with what was asked next. */
class VerifyCallback extends ReplyCallback {
    private final RemoveAdsActivity activity;
    private final Runnable next;

    VerifyCallback(RemoveAdsActivity activity, Runnable next) {
        this.activity = activity;
        this.next = next;
    }

    @Override
    void done(JSONObject reply) {
        next.run();
    }

    @Override
    void failed(String message) {
        activity.showDialog(message);
    }
}
