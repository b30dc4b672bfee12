package com.dalvenor.app.Activities;

import android.widget.Toast;

import org.json.JSONObject;

/** The server's record of a removal of the ads; the screen has told the user already. */
class CompleteCallback extends ReplyCallback {
    private final RemoveAdsActivity activity;

    CompleteCallback(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    void done(JSONObject reply) {
    }

    @Override
    void failed(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
