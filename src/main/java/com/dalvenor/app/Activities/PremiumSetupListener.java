/*
 * Setup callback of the premium screen's store connection. Whatever the outcome, it hides the
 * loading indicator and shows the content; then it either starts the product and inventory
 * requests or shows a connection error.
 */
package com.dalvenor.app.Activities;

import android.view.View;

import com.dalvenor.app.billing.BillingHelper;
import com.dalvenor.app.progress.ProgressHelper;

/** Once the store is ready, the products show and an owned premium purchase is looked up. */
class PremiumSetupListener implements BillingHelper.SetupListener {
    private final PremiumUserActivity activity;

    PremiumSetupListener(PremiumUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(boolean success) {
        ProgressHelper.hideLoading(activity.container);
        activity.contentWrapper.setVisibility(View.VISIBLE);
        if (success) {
            // Both requests start together. The inventory result goes to the activity's state
            // listener, apart from the buttons.
            activity.loadPremiumProducts();
            activity.billingHelper.queryInventory(activity.stateListener);
        } else {
            activity.showMessage("اتصال به کافه بازار برقرار نشد.");
        }
    }
}
