package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.BillingListener;
import com.dalvenor.app.billing.Purchase;

/** A paid donation goes on to be verified; an unpaid one is told. */
class DonationBillingListener implements BillingListener {
    private final DonationActivity activity;

    DonationBillingListener(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(boolean success, Purchase purchase) {
        if (success)
            activity.verifyPurchase(purchase);
        else
            activity.showMessage(ProductButtons.NOT_PAID);
    }
}
