/*
 * Runs a donation screen backed by in-app billing. If the store app checked by
 * AppUtils.isCafeBazaarInstalled is present, onCreate starts the billing helper and requests the
 * donation products and most-donated data from the api. If that app is absent, it shows a toast
 * and closes. A purchase is posted to the server twice: once to verify it and once to complete it,
 * each time with the same set of purchase fields. The listener objects are built with this
 * activity; onDestroy disposes billingHelper and clears the field.
 */
package com.dalvenor.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.app.Common.Analytics;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.billing.BillingConstants;
import com.dalvenor.app.billing.BillingHelper;
import com.dalvenor.app.billing.BillingListener;
import com.dalvenor.app.billing.ConsumeListener;
import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;
import com.dalvenor.app.dialogs.MessageDialog;
import com.dalvenor.app.progress.ProgressHelper;
import com.dalvenor.app.util.AppUtils;

import java.util.HashMap;

public class DonationActivity extends BaseActivity {
	LinearLayout container;
	ScrollView contentWrapper;
	TextView mostDonated;
	LinearLayout buttonsWrapper;
	TextView message;
	
	BillingHelper billingHelper;
	
	/**
	 * These three listeners are created with the activity instance and each receives this
	 * activity. They are separate from the setup listener and the api callbacks, which are created
	 * when needed.
	 */
	BillingListener billingListener = new DonationBillingListener(this);
	StateListener stateListener = new DonationStateListener(this);
	ConsumeListener consumeListener = new DonationConsumeListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donation);

		container = (LinearLayout) findViewById(R.id.container);
		contentWrapper = (ScrollView) findViewById(R.id.content_wrapper);
		mostDonated = (TextView) findViewById(R.id.most_donated);
		buttonsWrapper = (LinearLayout) findViewById(R.id.buttons_wrapper);
		message = (TextView) findViewById(R.id.message);

		if (AppUtils.isCafeBazaarInstalled(this)) {
			billingHelper = new BillingHelper(this, BillingConstants.BILLING_KEY);
			billingHelper.enableDebugLogging(false);
			billingHelper.startSetup(new DonationSetupListener(this));

			// Both api requests are sent from onCreate itself, not from the setup listener passed
			// just above.
			api.get("get/products/donation", new DonationProductsCallback(this));
			api.get("get/most/donated", new MostDonatedCallback(this));
		} else {
			Toast.makeText(this, textFormatter.format("برای پرداخت آنلاین باید نرم افزار کافه بازار را نصب داشته باشید!"), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Verification needs a developer payload that is neither null nor empty. With one, the
	 * payload, token, state, order id, sku, type and time are posted as strings to
	 * purchase/verify, and the callback gets the purchase. Without one, a toast is shown and the
	 * loading indicator in container is replaced by the content again, so the screen is not left
	 * blocked.
	 */
	void verifyPurchase(final Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		if (payload != null && !payload.equals("")) {
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("payload", payload);
			extras.put("purchase_token", purchase.getToken());
			extras.put("purchase_state", String.valueOf(purchase.getPurchaseState()));
			extras.put("order_id", purchase.getOrderId());
			extras.put("sku", purchase.getSku());
			extras.put("type", purchase.getItemType());
			extras.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));

			api.post("purchase/verify", extras, new DonationVerifyCallback(this, purchase));
		} else {
			Toast.makeText(this, "خطای امنیتی در هنگام خرید رخ داده است!", Toast.LENGTH_SHORT).show();

			ProgressHelper.hideLoading(container);
			contentWrapper.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the same purchase fields to purchase/complete. When the payload is empty, nothing is
	 * sent and the screen is left as it is.
	 */
	final void completePurchase(Purchase purchase) {
		if (!purchase.getDeveloperPayload().equals("")) {
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("payload", purchase.getDeveloperPayload());
			extras.put("order_id", purchase.getOrderId());
			extras.put("sku", purchase.getSku());
			extras.put("type", purchase.getItemType());
			extras.put("purchase_token", purchase.getToken());
			extras.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
			extras.put("purchase_state", String.valueOf(purchase.getPurchaseState()));

			api.post("purchase/complete", extras, new DonationCompleteCallback(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first chance at the result; only results it does not claim
		// are passed to the superclass.
		if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingHelper != null) {
			try {
				billingHelper.dispose();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Clearing the field makes onActivityResult treat the helper as gone, even when
			// dispose threw.
			billingHelper = null;
		}
	}

	void showMessage(String messageText) {
		final MessageDialog dialog = new MessageDialog(DonationActivity.this);
		dialog.show();
		dialog.setTitle("پیغام سیستمی");
		dialog.setMessage(messageText);
		dialog.getCancelButton().setVisibility(View.GONE);
		dialog.setButtonText("بستن");
		dialog.setOnButtonClickListener(new DonationDialogCloseListener(this, dialog));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sendScreenView("حمایت مالی");
	}
}
