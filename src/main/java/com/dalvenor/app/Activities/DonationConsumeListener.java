/*
 * Store consume callback of the donation flow. A successful consume of a verified donation
 * triggers its completion on the server; a failed consume does nothing further.
 */
package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.ConsumeListener;
import com.dalvenor.app.billing.Purchase;

/** A consumed donation is completed on the server. */
class DonationConsumeListener implements ConsumeListener {
    private final DonationActivity activity;

    DonationConsumeListener(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, boolean success) {
        if (success)
            activity.completePurchase(purchase);
    }
}
