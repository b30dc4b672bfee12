package com.dalvenor.app.billing;

/** The purchase listener under the other name some screens use. */
public interface OnBillingListener extends BillingListener {
}
