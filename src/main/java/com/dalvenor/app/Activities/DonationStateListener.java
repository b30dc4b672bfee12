package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;

import java.util.List;

/** A donation paid but not yet consumed goes on to be verified. */
class DonationStateListener implements StateListener {
    private final DonationActivity activity;

    DonationStateListener(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateLoaded(boolean success, List<Purchase> owned) {
        for (Purchase purchase : owned)
            activity.verifyPurchase(purchase);
    }
}
