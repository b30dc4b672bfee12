package com.dalvenor.app.billing;

/** Hears that a purchase was consumed, so it can be bought again. */
public interface ConsumeListener {
    void onConsumeFinished(Purchase purchase, boolean success);
}
