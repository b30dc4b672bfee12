package com.dalvenor.app.billing;

/** Hears how a purchase ended: the purchase, or null when it did not go through. */
public interface BillingListener {
    void onPurchaseFinished(boolean success, Purchase purchase);
}
