/*
 * Holds one store receipt split into fields by position: order id, sku, purchase time, developer
 * payload and token, in entries 0 to 4. BillingHelper builds it from the arrays the store returns;
 * the getters under other names return the same fields, and the state and item type are fixed
 * values.
 */
package com.dalvenor.app.billing;

/** A purchase the store made: its order, product (sku), time, developer payload and token. */
public class Purchase {
    public static final int STATE_PURCHASED = 0;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;

    Purchase(String[] receipt) {
        orderId = receipt[0];
        sku = receipt[1];
        // Throws NumberFormatException when the third entry is not a decimal long, and an array
        // shorter than five entries throws ArrayIndexOutOfBoundsException.
        purchaseTime = Long.parseLong(receipt[2]);
        developerPayload = receipt[3];
        token = receipt[4];
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always STATE_PURCHASED, since a receipt exists only for a paid purchase.
     */
    public int getPurchaseState() {
        return STATE_PURCHASED;
    }

    public String getItemType() {
        return "inapp";
    }

    public String getType() {
        return getItemType();
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPayload() {
        return getDeveloperPayload();
    }

    public String getToken() {
        return token;
    }

    public String getPurchaseToken() {
        return getToken();
    }
}
