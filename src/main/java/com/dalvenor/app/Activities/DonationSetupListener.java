package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.BillingHelper;

/** Once the store is ready, the donations not yet completed are looked up. */
class DonationSetupListener implements BillingHelper.SetupListener {
    private final DonationActivity activity;

    DonationSetupListener(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(boolean success) {
        if (success)
            activity.billingHelper.queryInventory(activity.stateListener);
        else
            activity.showMessage("اتصال به کافه بازار برقرار نشد.");
    }
}
