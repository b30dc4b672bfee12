/*
 * Reply handler for the donation product list. On success it rebuilds the button container with
 * one buy button per product, each reporting to the activity's billing listener; on failure it
 * writes the error text into the message view.
 */
package com.dalvenor.app.Activities;

import org.json.JSONObject;

/** The donation amounts, as buttons that pay them. */
class DonationProductsCallback extends ReplyCallback {
    private final DonationActivity activity;

    DonationProductsCallback(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    void done(JSONObject reply) {
        ProductButtons.show(activity.buttonsWrapper, reply, activity.billingHelper, activity.billingListener);
    }

    @Override
    void failed(String message) {
        activity.message.setText(message);
    }
}
