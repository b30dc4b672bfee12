/*
 * Runs an in-app purchase that removes ads. When AppUtils.isCafeBazaarInstalled reports the store
 * app missing, it shows a toast and finishes. Otherwise it hides the content behind a progress
 * indicator and starts a BillingHelper. The listener objects built on this activity receive the
 * billing results. verifyPurchase and completePurchase send the same purchase fields to the
 * "purchase/verify" and "purchase/complete" endpoints. onActivityResult passes results to
 * billingHelper first, and onDestroy disposes it.
 */
package com.dalvenor.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.app.Common.Analytics;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.text.Localizer;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.billing.BillingConstants;
import com.dalvenor.app.billing.BillingHelper;
import com.dalvenor.app.billing.OnBillingListener;
import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;
import com.dalvenor.app.dialogs.MessageDialog;
import com.dalvenor.app.progress.ProgressHelper;
import com.dalvenor.app.util.AppUtils;

import java.util.HashMap;

public class RemoveAdsActivity extends BaseActivity {

    Button removeAdsButton;
    ScrollView contentWrapper;
    LinearLayout container;
    TextView messageView;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        setContentView(R.layout.remove_ads);

        container = (LinearLayout) findViewById(R.id.container);
        contentWrapper = (ScrollView) findViewById(R.id.content_wrapper);
        removeAdsButton = (Button) findViewById(R.id.remove_ads_button);
        messageView = (TextView) findViewById(R.id.message);

        removeAdsButton.setText(TextFormatter.format(Localizer.localize("خرید سرویس")));
        removeAdsButton.setTypeface(TextFormatter.typeface);

        // Both branches fall through to the click listener below, so it is attached even when the
        // activity is finishing.
        if (AppUtils.isCafeBazaarInstalled(this)) {
            // The content stays GONE here, and only PurchaseInitListener, which startSetup
            // receives, holds the code that reacts to the setup result.
            ProgressHelper.show(container, ProgressHelper.style, getString(R.string.connecting_to_gateway));
            contentWrapper.setVisibility(View.GONE);
            billingHelper = new BillingHelper(this, BillingConstants.PUBLIC_KEY);
            billingHelper.setDebugMode(false);
            billingHelper.startSetup(new PurchaseInitListener(this));
        } else {
            Toast.makeText(this, TextFormatter.format("برای پرداخت آنلاین باید نرم افزار کافه بازار را نصب داشته باشید!"), Toast.LENGTH_LONG).show();
            finish();
        }

        removeAdsButton.setOnClickListener(new BuyClickListener(this));
    }

    /**
     * Field initializers run while the activity is constructed, before onCreate, so both listeners
     * already exist when billing starts.
     */
    OnBillingListener purchaseListener = new PurchaseCallbackImpl(this);
    StateListener stateListener = new BillingCallbackImpl(this);
    BillingHelper billingHelper;

    /**
     * Sends nothing when the payload is null or empty, and in that case r is not handed to any
     * callback. Otherwise every purchase field becomes a string parameter, and VerifyCallback
     * receives r.
     */
    void verifyPurchase(Purchase purchase, final Runnable r) {
        final String payload = purchase.getPayload();
        if (payload != null && !payload.equals("")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("payload", payload);
            params.put("purchase_token", purchase.getPurchaseToken());
            params.put("purchase_state", String.valueOf(purchase.getPurchaseState()));
            params.put("order_id", purchase.getOrderId());
            params.put("sku", purchase.getSku());
            params.put("type", purchase.getType());
            params.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
            Api.post("purchase/verify", params, new VerifyCallback(this, r));
        }
    }

    /**
     * The ads flag is set locally and the success dialog is shown before the server post, so
     * neither depends on the CompleteCallback response.
     */
    void completePurchase(Purchase purchase) {

        Analytics.logEvent("payment", "remove_ads", "پرداخت موفق - حذف تبلیغات", null);
        showDialog("پرداخت شما موفقیت آمیز بود. تبلیغات عددی شما حذف شد، زین پس از محیط یکپارچه نرم افزار لذت ببرید!");

        AdManager.setRemoved(true);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("payload", purchase.getPayload());
        params.put("purchase_token", purchase.getPurchaseToken());
        params.put("purchase_state", String.valueOf(purchase.getPurchaseState()));
        params.put("order_id", purchase.getOrderId());
        params.put("sku", purchase.getSku());
        params.put("type", purchase.getType());
        params.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
        Api.post("purchase/complete", params, new CompleteCallback(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleResult returns true when it consumed the result, so only results it did not claim
        // reach the superclass handler.
        if (billingHelper != null && !billingHelper.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            // Any exception from dispose is printed and swallowed so teardown still finishes.
            // Nulling the field afterwards stops a second dispose.
            try {
                billingHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
    }

    /**
     * The dialog is shown before its title, message and button text are set. DialogCloseListener
     * gets both this activity and the dialog.
     */
    void showDialog(String message) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setTitle("پیغام سیستمی");
        dialog.setMessage(message);
        dialog.setPositiveText("بستن");
        dialog.setOnCloseListener(new DialogCloseListener(this, dialog));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackScreen("حذف تبلیغات");
    }
}
