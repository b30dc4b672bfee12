/*
 * Reply handler for the donation-completion request. An ok reply shows the server's message field;
 * otherwise the error text chosen by ReplyCallback goes to the same showMessage.
 */
package com.dalvenor.app.Activities;

import org.json.JSONObject;

/** The server's thanks for a completed donation. */
class DonationCompleteCallback extends ReplyCallback {
    private final DonationActivity activity;

    DonationCompleteCallback(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    void done(JSONObject reply) {
        // optString gives an empty string when the reply has no message field.
        activity.showMessage(reply.optString("message"));
    }

    @Override
    void failed(String message) {
        activity.showMessage(message);
    }
}
