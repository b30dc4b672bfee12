/*
 * Reply handler for completing a premium purchase on the server. An ok reply shows its message
 * field, or empty text if absent; a failure shows the error chosen by ReplyCallback.
 */
package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.Purchase;

import org.json.JSONObject;

/** The server's word on a completed premium purchase. */
class PremiumCompleteCallback extends ReplyCallback {
    private final PremiumUserActivity activity;
    private final Purchase purchase;

    PremiumCompleteCallback(PremiumUserActivity activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    void done(JSONObject reply) {
        activity.showMessage(reply.optString("message"));
    }

    @Override
    void failed(String message) {
        activity.showMessage(message);
    }
}
