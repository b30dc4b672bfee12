/*
 * Runs the premium upgrade screen. onCreate first sets up the advantages button. Then, if the
 * store app checked by AppUtils.isCafeBazaarInstalled is present, it hides the content behind a
 * loading indicator and starts the billing helper; otherwise it shows a toast and closes. Product
 * loading is a separate step, loadPremiumProducts, which onCreate does not call. A purchase goes
 * to the server through verifyPurchase, which passes a Runnable on to its callback, and then
 * through completePurchase. The two dialog helpers show a single button: a close button, or a
 * retry button whose click handler the caller supplies.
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
import com.dalvenor.app.billing.Purchase;
import com.dalvenor.app.billing.StateListener;
import com.dalvenor.app.dialogs.MessageDialog;
import com.dalvenor.app.progress.ProgressHelper;
import com.dalvenor.app.util.AppUtils;

import java.util.HashMap;

public class PremiumUserActivity extends BaseActivity {
	LinearLayout container;
	ScrollView contentWrapper;
	Button advantageButton;
	LinearLayout buttonsWrapper;
	TextView messageView;

	BillingHelper billingHelper;

	StateListener stateListener = new PremiumStateListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.premium_user);

		container = (LinearLayout) findViewById(R.id.container);
		contentWrapper = (ScrollView) findViewById(R.id.content_wrapper);
		advantageButton = (Button) findViewById(R.id.advantage_button);
		buttonsWrapper = (LinearLayout) findViewById(R.id.buttons_wrapper);
		messageView = (TextView) findViewById(R.id.message);

		// The label is localized first and then formatted, and it is drawn in the formatter's
		// typeface.
		advantageButton.setText(textFormatter.format(Localizer.localize("مشاهده مزیت ها")));
		advantageButton.setTypeface(textFormatter.typeface);
		advantageButton.setOnClickListener(new AdvantageClickListener(this));

		if (AppUtils.isCafeBazaarInstalled(this)) {
			// The content stays hidden until some callback hides the loading indicator again; the
			// failure branch of verifyPurchase is one place that does this.
			ProgressHelper.showLoading(container, ProgressHelper.TYPE_LOADING, getString(R.string.connecting_to_gateway));
			contentWrapper.setVisibility(View.GONE);

			billingHelper = new BillingHelper(this, BillingConstants.BILLING_KEY);
			billingHelper.enableDebugLogging(false);
			billingHelper.startSetup(new PremiumSetupListener(this));
		} else {
			Toast.makeText(this, textFormatter.format("برای پرداخت آنلاین باید نرم افزار کافه بازار را نصب داشته باشید!"), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * The products request goes out only when this method is invoked, and its result goes to
	 * PremiumProductsCallback.
	 */
	final void loadPremiumProducts() {
		api.get("get/products/premium_user", new PremiumProductsCallback(this));
	}

	/**
	 * Uses the same payload rule and the same posted fields as the donation screen, but the verify
	 * callback receives the caller's Runnable rather than the purchase. When the payload is null
	 * or empty, the toast is shown and the loading indicator is swapped back for the content.
	 */
	void verifyPurchase(final Purchase purchase, final Runnable callback) {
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

			api.post("purchase/verify", extras, new PremiumVerifyCallback(this, callback));
		} else {
			Toast.makeText(this, "خطای امنیتی در هنگام خرید رخ داده است!", Toast.LENGTH_SHORT).show();
			ProgressHelper.hideLoading(container);
			contentWrapper.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a non-empty payload leads to the purchase/complete post; here the callback receives the
	 * purchase.
	 */
	void completePurchase(final Purchase purchase) {
		if (!purchase.getDeveloperPayload().equals("")) {
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("payload", purchase.getDeveloperPayload());
			extras.put("order_id", purchase.getOrderId());
			extras.put("sku", purchase.getSku());
			extras.put("type", purchase.getItemType());
			extras.put("purchase_token", purchase.getToken());
			extras.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
			extras.put("purchase_state", String.valueOf(purchase.getPurchaseState()));

			api.post("purchase/complete", extras, new PremiumCompleteCallback(this, purchase));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the billing helper does not claim fall through to the superclass.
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
			// Clearing the field keeps later checks from using a disposed helper, even when
			// dispose threw.
			billingHelper = null;
		}
	}

	void showMessage(String messageText) {
		final MessageDialog dialog = new MessageDialog(PremiumUserActivity.this);
		dialog.show();
		dialog.setTitle("پیغام سیستمی");
		dialog.setMessage(messageText);
		dialog.getCancelButton().setVisibility(View.GONE);
		dialog.setButtonText("بستن");
		dialog.setOnButtonClickListener(new PremiumDialogCloseListener(this, dialog));
	}

	/**
	 * Unlike showMessage, the single button here is labelled for retrying, and its click goes
	 * straight to the listener the caller passes in.
	 */
	void showRetryDialog(String messageText, View.OnClickListener clickListener) {
		final MessageDialog dialog = new MessageDialog(PremiumUserActivity.this);
		dialog.show();
		dialog.setTitle("پیغام سیستمی");
		dialog.setMessage(messageText);
		dialog.getCancelButton().setVisibility(View.GONE);
		dialog.setButtonText("تلاش مجدد");
		dialog.setOnButtonClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sendScreenView("ارتقاء به کاربر ویژه");
	}
}
