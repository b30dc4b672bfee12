/*
 * Inventory listener for the donation screen. It fetches the donation product list from the
 * server, then sends each owned purchase whose sku is listed there to verification, which leads on
 * to consumption and completion.
 */
package com.dalvenor.app.Activities;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;

import org.json.JSONObject;

import java.util.List;

/** A donation paid but not yet consumed goes on to be verified; the store's other purchases stay. */
class DonationStateListener implements StateListener {
    private final DonationActivity activity;

    DonationStateListener(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateLoaded(boolean success, final List<Purchase> owned) {
        // owned is final so the anonymous reply handler can read it. A failed request leaves every
        // owned purchase untouched.
        MainApplication.getApiClient().get("get/products/donation", new ReplyCallback() {
            @Override
            void done(JSONObject reply) {
                for (Purchase purchase : owned)
                    if (ProductButtons.offers(reply, purchase.getSku()))
                        activity.verifyPurchase(purchase);
            }

            @Override
            void failed(String message) {
            }
        });
    }
}
