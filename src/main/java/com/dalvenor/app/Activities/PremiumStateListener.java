/*
 * Inventory listener for the premium screen. It fetches the premium product list from the server
 * and sends each owned purchase whose sku appears there through verification and then completion,
 * the same steps a new purchase takes. Purchases of other products are left alone.
 */
package com.dalvenor.app.Activities;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;

import org.json.JSONObject;

import java.util.List;

/** A premium purchase the store holds is verified and completed on the server; its other purchases stay. */
class PremiumStateListener implements StateListener {
    private final PremiumUserActivity activity;

    PremiumStateListener(PremiumUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateLoaded(boolean success, final List<Purchase> owned) {
        // A failed request is ignored, leaving every owned purchase unprocessed.
        MainApplication.getApiClient().get("get/products/premium_user", new ReplyCallback() {
            @Override
            void done(JSONObject reply) {
                // Each purchase is final so its own Runnable completes that purchase once its
                // verification succeeds.
                for (final Purchase purchase : owned)
                    if (ProductButtons.offers(reply, purchase.getSku()))
                        activity.verifyPurchase(purchase, new Runnable() {
                            @Override
                            public void run() {
                                activity.completePurchase(purchase);
                            }
                        });
            }

            @Override
            void failed(String message) {
            }
        });
    }
}
