/*
 * Reply handler for a donation's server verification. An ok reply consumes the purchase in the
 * store, reporting to the activity's consume listener; a failure shows the message.
 */
package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.Purchase;

import org.json.JSONObject;

/** A donation the server verified is consumed in the store. */
class DonationVerifyCallback extends ReplyCallback {
    private final DonationActivity activity;
    /**
     * Held so the consume call acts on the same purchase that was verified.
     */
    private final Purchase purchase;

    DonationVerifyCallback(DonationActivity activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    void done(JSONObject reply) {
        activity.billingHelper.consume(purchase, activity.consumeListener);
    }

    @Override
    void failed(String message) {
        activity.showMessage(message);
    }
}
