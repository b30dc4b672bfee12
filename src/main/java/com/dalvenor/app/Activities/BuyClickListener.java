/*
 * Buy button of the ad-removal screen. It starts the store purchase flow for one fixed sku and
 * reports to the activity's purchase listener.
 */
package com.dalvenor.app.Activities;

import android.view.View;

/** Buys the removal of the ads. */
class BuyClickListener implements View.OnClickListener {
    /**
     * Shared with the inventory listener, which matches owned purchases against this sku.
     */
    static final String SKU = "remove_ads";
    private final RemoveAdsActivity activity;

    BuyClickListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductButtons.buy(activity.billingHelper, SKU, activity.purchaseListener);
    }
}
