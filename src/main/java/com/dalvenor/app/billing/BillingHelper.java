package com.dalvenor.app.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalvenor.app.util.AppUtils;

import ir.cafebazaar.InAppBilling;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the store's in-app billing: set up when the store app is installed, it buys,
 * lists what the app owns and consumes purchases. The store answers at once, so no result comes
 * back through the screen's onActivityResult.
 */
public class BillingHelper {

    /** Hears whether the billing could be set up. */
    public interface SetupListener {
        void onSetupFinished(boolean success);
    }

    private final Activity activity;
    private final String key;
    private boolean debug;
    private boolean ready;

    public BillingHelper(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void setDebugMode(boolean enable) {
        enableDebugLogging(enable);
    }

    private void log(String message) {
        if (debug)
            Log.d("billing", message);
    }

    public void startSetup(SetupListener listener) {
        ready = AppUtils.isCafeBazaarInstalled(activity);
        log("setup " + ready);
        listener.onSetupFinished(ready);
    }

    /** Buys the product with the developer payload. */
    public void launchPurchaseFlow(String sku, String payload, BillingListener listener) {
        String[] receipt = ready ? InAppBilling.purchase(sku, payload) : null;
        log("purchase " + sku + (receipt == null ? " not paid" : " paid"));
        listener.onPurchaseFinished(receipt != null, receipt == null ? null : new Purchase(receipt));
    }

    public void queryInventory(StateListener listener) {
        List<Purchase> owned = new ArrayList<Purchase>();
        if (ready)
            for (String[] receipt : InAppBilling.getPurchases())
                owned.add(new Purchase(receipt));
        listener.onStateLoaded(ready, owned);
    }

    public void consume(Purchase purchase, ConsumeListener listener) {
        listener.onConsumeFinished(purchase, ready && InAppBilling.consume(purchase.getToken()));
    }

    /** False: this store sends no result to the screen. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        ready = false;
    }
}
