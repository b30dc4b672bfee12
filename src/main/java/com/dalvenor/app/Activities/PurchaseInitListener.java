package com.dalvenor.app.Activities;

import android.view.View;

import com.dalvenor.app.billing.BillingHelper;
import com.dalvenor.app.progress.ProgressHelper;

/** Once the store is ready, the buy button shows and an owned purchase is looked up. */
class PurchaseInitListener implements BillingHelper.SetupListener {
    private final RemoveAdsActivity activity;

    PurchaseInitListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(boolean success) {
        ProgressHelper.hideLoading(activity.container);
        activity.contentWrapper.setVisibility(View.VISIBLE);
        if (success)
            activity.billingHelper.queryInventory(activity.stateListener);
        else
            activity.showDialog("اتصال به کافه بازار برقرار نشد.");
    }
}
