package com.dalvenor.app.billing;

/** The store's keys for the app. They are not in the checkout, and none is made. */
public class BillingConstants {
    public static final String BILLING_KEY = "";
    public static final String PUBLIC_KEY = BILLING_KEY;
}
