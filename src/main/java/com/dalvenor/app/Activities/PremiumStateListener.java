package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;

import java.util.List;

/** A premium purchase the store holds is verified and completed on the server. */
class PremiumStateListener implements StateListener {
    private final PremiumUserActivity activity;

    PremiumStateListener(PremiumUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateLoaded(boolean success, List<Purchase> owned) {
        for (final Purchase purchase : owned)
            activity.verifyPurchase(purchase, new Runnable() {
                @Override
                public void run() {
                    activity.completePurchase(purchase);
                }
            });
    }
}
