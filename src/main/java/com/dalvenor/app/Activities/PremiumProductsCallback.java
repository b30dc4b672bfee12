/*
 * Serves the premium screen in two roles. As the reply handler for the product list it builds the
 * buy buttons; as their billing listener it receives each purchase result. A paid purchase is
 * verified on the server and only then completed; an unpaid one shows the not-paid message.
 */
package com.dalvenor.app.Activities;

import android.view.View;

import com.dalvenor.app.billing.BillingListener;
import com.dalvenor.app.billing.Purchase;

import org.json.JSONObject;

/** The premium products as buttons; a paid one is verified, then completed on the server. */
class PremiumProductsCallback extends ReplyCallback implements BillingListener {
    private final PremiumUserActivity activity;

    PremiumProductsCallback(PremiumUserActivity activity) {
        this.activity = activity;
    }

    @Override
    void done(JSONObject reply) {
        ProductButtons.show(activity.buttonsWrapper, reply, activity.billingHelper, this);
    }

    @Override
    void failed(String message) {
        // On failure the user gets a retry dialog whose button asks the activity to load the
        // product list again.
        activity.showRetryDialog(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadPremiumProducts();
            }
        });
    }

    @Override
    public void onPurchaseFinished(boolean success, final Purchase purchase) {
        if (!success) {
            activity.showMessage(ProductButtons.NOT_PAID);
            return;
        }
        // Completion is wrapped in a Runnable so it runs only after verification succeeds.
        activity.verifyPurchase(purchase, new Runnable() {
            @Override
            public void run() {
                activity.completePurchase(purchase);
            }
        });
    }
}
