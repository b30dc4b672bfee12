package com.dalvenor.app.Activities;

import com.dalvenor.app.billing.OnBillingListener;
import com.dalvenor.app.billing.Purchase;

/** A paid removal of the ads is verified, then completed; an unpaid one is told. */
class PurchaseCallbackImpl implements OnBillingListener {
    private final RemoveAdsActivity activity;

    PurchaseCallbackImpl(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(boolean success, final Purchase purchase) {
        if (!success) {
            activity.showDialog(ProductButtons.NOT_PAID);
            return;
        }
        activity.verifyPurchase(purchase, new Runnable() {
            @Override
            public void run() {
                activity.completePurchase(purchase);
            }
        });
    }
}
