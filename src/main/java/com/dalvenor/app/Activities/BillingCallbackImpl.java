/*
 * Inventory listener for the ad-removal screen. Each purchase the store reports as owned whose sku
 * equals the remove_ads product is sent to the activity for server verification.
 */
package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;

import java.util.List;

/** A removal of the ads the store holds is verified and completed. */
class BillingCallbackImpl implements StateListener {
    private final RemoveAdsActivity activity;

    BillingCallbackImpl(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateLoaded(boolean success, List<Purchase> owned) {
        for (final Purchase purchase : owned)
            if (purchase.getSku().equals(BuyClickListener.SKU))
                activity.verifyPurchase(purchase, new Runnable() {
                    @Override
                    public void run() {
                        activity.completePurchase(purchase);
                    }
                });
    }
}
